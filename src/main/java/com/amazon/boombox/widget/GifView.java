package com.amazon.boombox.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.boombox.Attributes;
import com.bumptech.glide.Glide;

/**
 * Shows a GIF and plays its animation. Its first child is the ImageView that shows the frames; one
 * is added when the layout gives none.
 */
public class GifView extends FrameLayout {

    private Uri mUri;

    public GifView(final Context context) {
        this(context, null);
    }

    public GifView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            final String uri = attrs.getAttributeValue(Attributes.PACKAGE_NAME, Attributes.ATTR_URI);
            if (uri != null) {
                mUri = Uri.parse(uri);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mUri != null) {
            setImageUri(mUri);
        }
    }

    private ImageView getImageView() {
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ImageView)) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(imageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return (ImageView) getChildAt(0);
    }

    /**
     * Loads the GIF in the background and starts its animation once it is decoded.
     */
    public void setImageUri(final Uri uri) {
        mUri = uri;
        Glide.with(getContext()).load(uri).asGif().into(getImageView());
    }
}
