package amazon.fluid.util;

import amazon.fluid.R;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;

/**
 * Font-related support.
 */
public final class FontSupport {

    private static final String TAG = FontSupport.class.getSimpleName();

    private static final boolean DEBUG = false;

    private static final boolean DEBUG_ANDROID_FONTS = false;

    /**
     * Used for {@link android.app.Application#registerActivityLifecycleCallbacks}
     */
    private static AutoApplySupportedFontsActivityListener sActivityListener;

    private FontSupport() {
        // Don't allow instantiation.
    }

    /**
     * Applies fonts that are support by the current device.
     *
     * @param theme The theme to which the supported fonts should be applied
     */
    public static void applySupportedFonts(Resources.Theme theme) {
        // The fallback font style is applied only on devices outside the manufacturer check and
        // only on API 16 or later. force=true overwrites font attributes the theme already sets.
        if (needApplySupportedFonts() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            theme.applyStyle(
                    R.style.Internal_Fluid_Font_AndroidFallback,
                    true // Override each attribute with the new value
            );
        }
    }

    /**
     * Automatically applies fonts that are supported by the current device to all Activities.
     *
     * @param application The Application used to register the font-applying Activity listener
     */
    public static void autoApplySupportedFonts(Application application) {
        if (needApplySupportedFonts()) {
            // A single listener instance is kept, so it can be unregistered again on later calls.
            if (sActivityListener == null) {
                sActivityListener = new AutoApplySupportedFontsActivityListener();
            }
            // Unregistering before registering keeps exactly one registration, so repeated calls
            // never apply fonts twice per activity.
            application.unregisterActivityLifecycleCallbacks(sActivityListener);
            application.registerActivityLifecycleCallbacks(sActivityListener);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean needApplySupportedFonts() {
        // This is an exact, case-sensitive match on the manufacturer string; any other value,
        // including other casing, gets the fallback fonts.
        return !Build.MANUFACTURER.equals("Amazon");
    }

    /**
     * Debug aid: logs the strings the theme resolves for the thin, light and regular font
     * attributes. One TypedValue is reused for all three.
     */
    public static void dumpFontThemeAttrs(Resources.Theme theme) {

        TypedValue out = new TypedValue();

        theme.resolveAttribute(R.attr.f_fontFamilyThin, out, true);
        Log.d(TAG, "?attr/f_fontFamilyThin = " + out.string);

        theme.resolveAttribute(R.attr.f_fontFamilyLight, out, true);
        Log.d(TAG, "?attr/f_fontFamilyLight = " + out.string);

        theme.resolveAttribute(R.attr.f_fontFamilyRegular, out, true);
        Log.d(TAG, "?attr/f_fontFamilyRegular = " + out.string);
    }

    /**
     * Applies the supported fonts onto all new Activities.
     * This listener is registered via {@link Application#registerActivityLifecycleCallbacks}.
     */
    @SuppressWarnings("WeakerAccess")
    public static class AutoApplySupportedFontsActivityListener
            implements Application.ActivityLifecycleCallbacks {

        /**
         * Fonts are applied to each activity's theme when it is created.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            applySupportedFonts(activity.getTheme());
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
