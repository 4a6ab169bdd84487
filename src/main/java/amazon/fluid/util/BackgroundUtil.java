/*
 * Sets a view's background drawable through View.setBackground.
 */
package amazon.fluid.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Sets view backgrounds.
 */
public final class BackgroundUtil {

    private BackgroundUtil() {
    }

    public static void setBackground(final View view, final Drawable background) {
        view.setBackground(background);
    }
}
