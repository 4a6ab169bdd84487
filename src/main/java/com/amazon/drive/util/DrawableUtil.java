package com.amazon.drive.util;

import android.graphics.drawable.Drawable;
import android.os.Build;

import com.amazon.drive.application.ApplicationScope;

public final class DrawableUtil {
    /**
     * Get a resource drawable with the necessary api
     * level check as getDrawable(int) is not available
     * before api level 21
     *
     * @param id the identifier of the resource
     * @return Drawable
     */
    public static Drawable getDrawable(final int id) {
        // ApplicationScope.mContext must be set. Context.getDrawable applies the context's theme,
        // while the Resources fallback takes no theme.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                ApplicationScope.mContext.getDrawable(id)
                : ApplicationScope.mContext.getResources().getDrawable(id);
    }
}
