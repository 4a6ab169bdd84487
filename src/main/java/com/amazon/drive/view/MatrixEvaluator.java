/*
 * Each animation frame calls evaluate with its fraction; it reads both matrices into arrays,
 * blends them and writes the result into one reused matrix.
 */
package com.amazon.drive.view;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

/**
 * Animates a matrix by moving each of its nine values in a straight line.
 */
public class MatrixEvaluator implements TypeEvaluator<Matrix> {

    private final float[] mStartValues = new float[9];
    private final float[] mEndValues = new float[9];
    /**
     * The same matrix comes back every frame, so a caller keeping a result must copy it.
     */
    private final Matrix mMatrix = new Matrix();

    @Override
    public Matrix evaluate(final float fraction, final Matrix startValue, final Matrix endValue) {
        startValue.getValues(mStartValues);
        endValue.getValues(mEndValues);
        for (int i = 0; i < 9; i++) {
            // At fraction 0.5, a scale of 1 going to 3 gives 2.
            mEndValues[i] = mStartValues[i] + fraction * (mEndValues[i] - mStartValues[i]);
        }
        mMatrix.setValues(mEndValues);
        return mMatrix;
    }
}
