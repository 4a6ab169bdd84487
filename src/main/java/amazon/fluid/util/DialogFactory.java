package amazon.fluid.util;

import amazon.fluid.R;
import amazon.fluid.app.AlertDialog;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;

/**
 * Used to create various dialog boxes used across applications.
 *
 */
public final class DialogFactory {

    static final String LOG_TAG = DialogFactory.class.getSimpleName();

    /**
     * Shared by every cancel or close button in this class. It calls cancel() rather than
     * dismiss(), so an OnCancelListener set on the dialog also fires.
     */
    private static final DialogInterface.OnClickListener DEFAULT_CANCEL_LISTENER =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };

    /**
     * Binary units: GIGA = 1024^3, MEGA = 1024^2, KILO = 1024. getSize and the download limit
     * message both divide by these.
     */
    private static final long GIGA = 1073741824L;
    private static final long MEGA = 1048576L;
    private static final long KILO = 1024L;

    private DialogFactory() {
        // Don't allow instantiation.
    }

    /**
     * Builds a dialog.
     *
     * @param builder
     *            builder for a base context, used to construct the dialog
     * @param title
     *            title of the dialog
     * @param msg
     *            msg of the dialog
     * @param positiveText
     *            text to be displayed for the positive button
     * @param positiveListener
     *            what the positive button does when you click it
     */
    private static void buildDialog(AlertDialog.Builder builder, String title, String msg,
            String positiveText, OnClickListener positiveListener) {

        // The three overloads chain. Each one sets the buttons of the shorter one and then adds
        // one more, so a dialog has one, two or three buttons depending on the overload used.
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveText, positiveListener);
    }

    /**
     * Builds a dialog.
     *
     * @param builder
     *            builder for a base context, used to construct the dialog
     * @param title
     *            title of the dialog
     * @param msg
     *            msg of the dialog
     * @param positiveText
     *            text to be displayed for the positive button
     * @param positiveListener
     *            what the positive button does when you click it
     * @param negativeText
     *            text to be displayed for the negative button
     * @param negativeListener
     *            what the negative button does when you click it
     */
    private static void buildDialog(AlertDialog.Builder builder, String title, String msg,
            String positiveText, OnClickListener positiveListener, String negativeText,
            OnClickListener negativeListener) {

        buildDialog(builder, title, msg, positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
    }

    /**
     * Builds a dialog.
     *
     * @param builder
     *            builder for a base context, used to construct the dialog
     * @param title
     *            title of the dialog
     * @param msg
     *            msg of the dialog
     * @param positiveText
     *            text to be displayed for the positive button
     * @param positiveListener
     *            what the positive button does when you click it
     * @param negativeText
     *            text to be displayed for the negative button
     * @param negativeListener
     *            what the negative button does when you click it
     * @param neutralText
     *            text to be displayed for the neutral button
     * @param neutralListener
     *            what the neutral button does when you click it
     */
    private static void buildDialog(AlertDialog.Builder builder, String title, String msg,
            String positiveText, OnClickListener positiveListener, String negativeText,
            OnClickListener negativeListener, String neutralText, OnClickListener neutralListener) {

        buildDialog(builder, title, msg, positiveText, positiveListener, negativeText,
                negativeListener);
        // The neutral button is the third button. Only the no-network dialog uses it, for its
        // cancel action.
        builder.setNeutralButton(neutralText, neutralListener);
    }

    /**
     * Starts the given String intent.
     *
     * @param context
     *            the activity context to start the intent in
     * @param intentString
     *            the intent to start.
     */
    private static void startIntent(Context context, String intentString) {
        // intentString is used as an intent action, so the resolved activity depends on the action
        // string in resources. FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context;
        // without it startActivity throws there.
        try {
            Intent nextActivity = new Intent(intentString);
            nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(nextActivity);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "Couldn't find activity", e);
        }
    }

    /**
     * @param context
     *            the activity context to start the intent in
     * @return context specific device-name to customise dialog Message.
     * */
    private static String getDeviceName(Context context) {
        // The device name comes from a resource. It is substituted into several messages so each
        // build can show its own wording.
        final Resources res = context.getResources();
        return res.getString(R.string.f_device);
    }

    /**
     * The demo-unavailable message takes the device name as its only format argument.
     */
    private static String getDisabledFeatureMessage(Resources res, Context context) {
        return res.getString(R.string.f_feature_unavailable_in_demo,getDeviceName(context));
    }

    /**
     * A whole-number size paired with its localized unit label, as produced by getSize.
     */
    private static class Size {
        private String mUnit;
        private long mSize;
    }

    /**
     * Converts the given size in bytes to the appropriate unit (KB, MB, or GB).
     *
     * @param context
     *            current activity context.
     * @param size
     *            the size in bytes to convert to the appropriate units.
     * @return an object containing the converted size and the appropriate unit as a String.
     */
    private static Size getSize(Context context, long size) {
        // Integer division truncates. 5,242,880 bytes gives 5 MB, 1,610,612,736 bytes (1.5 GB)
        // gives 1 GB, and 1,023 bytes gives 0 KB. Anything below KILO, and any negative input,
        // takes the KB branch.
        final Size outSize = new Size();
        final Resources resources = context.getResources();

        // Checks run from the largest unit down, so exactly 1,073,741,824 bytes reports as 1 GB
        // rather than 1024 MB.
        if (size >= GIGA) {
            outSize.mSize = size / GIGA;
            outSize.mUnit = resources.getString(R.string.f_gigabyteShort);
        } else if (size >= MEGA) {
            outSize.mSize = size / MEGA;
            outSize.mUnit = resources.getString(R.string.f_megabyteShort);
        } else {
            outSize.mSize = size / KILO;
            outSize.mUnit = resources.getString(R.string.f_kilobyteShort);
        }

        return outSize;
    }

    /**
     * Creates an airplane mode enable dialog.
     *
     * @param context
     *            the activity context to start the intent in
     * @return an airplane mode enable dialog
     */
    public static AlertDialog createAirplaneModeDialog(final Context context) {

        // The positive button opens the airplane-mode settings action; the negative button
        // cancels.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Resources resources = context.getResources();

        OnClickListener positiveClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The action string is read from resources at click time, not when the dialog is
                // built.
                startIntent(context, context.getResources().getString(
                        R.string.f_airplane_mode_intent));
            }
        };

        buildDialog(builder, resources.getString(R.string.f_airplane_mode_title), resources
                .getString(R.string.f_airplane_mode_message, getDeviceName(context)), resources
                .getString(R.string.f_airplane_mode_disable), positiveClickListener, resources
                .getString(R.string.f_airplane_mode_cancel), DEFAULT_CANCEL_LISTENER);

        // create() only builds the dialog; the caller must show it.
        return builder.create();
    }
    /**
     * Creates a data toggle dialog telling the user that cellular data is disabled. Clicking the
     * positive button in the dialog will lead you to the settings where you can enable it.
     *
     * @param context
     *            the activity context to start the intent in
     * @return a data toggle dialog telling the user that cellular connection is disabled.
     */
    public static AlertDialog createCellularDataDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Resources resources = context.getResources();

        OnClickListener positiveClickListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same settings action is reused by the no-network dialog's negative button.
                startIntent(context, context.getResources().getString(  R.string.f_cellular_data_disabled_intent));
            }
        };

        buildDialog(builder, resources.getString(R.string.f_cellular_data_disabled_title),
                resources.getString(R.string.f_cellular_data_disabled_message), resources
                        .getString(R.string.f_cellular_data_disabled_enable),
                positiveClickListener, resources.getString(android.R.string.cancel),
                DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }



    /**
     * Creates a dialog telling the user that they don't have enough storage space to perform the
     * requested operation.
     *
     * @param context
     *            the activity context to start the intent in
     * @param application
     *            the name of the application that needs the extra storage space.
     * @param requiredSpace
     *            the size in bytes of the requested operation.
     * @param directory
     *            the directory where the requested operation is supposed to store data.
     *
     * @return a dialog telling the user that they don't have enough storage space to perform the
     *         requested operation.
     */
    public static AlertDialog createLowStorageDialog(final Context context, String application,
            long requiredSpace, File directory) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Resources resources = context.getResources();

        // Each size is scaled on its own, so the two units can differ, e.g. "500 MB required, 2 GB
        // remaining".
        Size requiredSize = getSize(context, requiredSpace);
        long requiredStorage = requiredSize.mSize;
        String requiredUnit = requiredSize.mUnit;
        // Free space is read once, when the dialog is built, and is not refreshed while it is
        // open. A path that names no partition yields 0 and is shown as 0 KB. A null directory
        // throws a NullPointerException.
        Size usableSize = getSize(context, directory.getUsableSpace());
        long remainingStorage = usableSize.mSize;
        String remainingUnit = usableSize.mUnit;

        // The format arguments are positional: application, required amount, required unit,
        // remaining amount, remaining unit, device name. Their order must match the placeholders
        // in the resource.
        String msg = resources.getString(R.string.f_low_storage_message_detailed, application,
                requiredStorage, requiredUnit, remainingStorage, remainingUnit,
                getDeviceName(context));

        OnClickListener accept = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(R.string.f_low_storage_intent));
            }
        };

        buildDialog(builder, resources.getString(R.string.f_low_storage_title), msg,
                resources.getString(R.string.f_manage_storage), accept,
                resources.getString(R.string.f_low_storage_close), DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates a dialog telling the user they need to register an account in order to perform the
     * requested operation.
     *
     * @param context
     *            the activity context to start the intent in
     * @return a dialog telling the user they need to register an account in order to perform
     *         the requested operation.
     */
    public static AlertDialog createNoAccountDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Resources resources = context.getResources();

        OnClickListener accept = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(R.string.f_register_intent));
            }
        };

        buildDialog(builder, resources.getString(R.string.f_register_maintext), resources
                .getString(R.string.f_register_subtext, getDeviceName(context)), resources
                .getString(R.string.f_register), accept, resources.getString(R.string.f_cancel),
                DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates a message asking the user to enable data roaming.
     *
     * @param context
     *            the activity context to start the intent in
     * @return a message asking the user to enable data roaming.
     */
    public static AlertDialog createNoDataRoamingDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Resources resources = context.getResources();

        OnClickListener accept = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(
                        R.string.f_no_data_roaming_intent));
            }
        };

        buildDialog(builder, resources.getString(R.string.f_no_data_roaming_title), resources
                .getString(R.string.f_no_data_roaming_message), resources.getString(R.string
                .f_no_data_roaming_enable), accept, resources.getString(android.R.string.cancel),
                DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates a message asking the user to enable LBS so we can find out where they are located.
     *
     * @param context
     *            the activity context to start the intent in
     * @return a message asking the user to enable LBS so we can find out where they are located.
     */
    public static AlertDialog createNoLBSDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Resources resources = context.getResources();

        OnClickListener accept = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(
                        R.string.f_no_lbs_intent));
            }
        };

        buildDialog(builder, resources.getString(R.string.f_no_lbs_title),
                resources.getString(R.string.f_no_lbs_message, getDeviceName(context)),
                resources.getString(R.string.f_no_lbs_enable), accept,
                resources.getString(R.string.f_no_lbs_cancel), DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates a dialog telling the user they're not connected to the network.
     *
     * @param context
     *            the activity context to start the intent in
     * @return a message telling the user they're not connected to the network.
     */
    public static AlertDialog createNoNetworkConnectionDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Resources resources = context.getResources();

        OnClickListener accept = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(R.string.f_wifi_settings_intent));
            }
        };


        // Here the negative button does not cancel. It opens cellular data settings under the
        // "enable" label, and cancelling moves to the neutral button.
        OnClickListener negative = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(R.string.f_cellular_data_disabled_intent));
            }
        };

        // Button order: positive opens Wi-Fi settings, negative opens cellular data settings,
        // neutral cancels.
        buildDialog(builder, resources.getString(R.string.f_no_network_title), resources
                .getString(R.string.f_no_network_message), resources
                .getString(R.string.f_wifi_settings), accept, resources
                .getString(R.string.f_cellular_data_disabled_enable), negative,
                resources.getString(R.string.f_cancel), DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates a dialog telling the user they're not connected to the network.
     *
     * @param context
     *            the activity context to start the intent in
     * @return a message telling the user they're not connected to the network.
     */
    public static AlertDialog createNoNetworkConnectionDialogThirdPartyDevice(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Resources resources = context.getResources();

        OnClickListener accept = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike createNoNetworkConnectionDialog, this version opens the general settings
                // action and has only two buttons.
                startIntent(context, context.getResources().getString(R.string.f_settings_intent));
            }
        };

        buildDialog(builder, resources.getString(R.string.f_no_network_title), resources
                .getString(R.string.f_no_network_message), resources
                .getString(R.string.f_settings), accept, resources
                .getString(R.string.f_cancel), DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates a dialog telling the user that they need Wi-Fi.
     *
     * @param context
     *            the activity context to start the intent in
     * @return a dialog telling the user that they need Wi-Fi.
     */
    public static AlertDialog createNoWifiDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final Resources resources = context.getResources();

        String title = resources.getString(R.string.f_no_wifi_title);
        String message = resources.getString(R.string.f_no_wifi_message);
        OnClickListener accept = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(R.string.f_wifi_settings_intent));
            }
        };
        buildDialog(builder, title, message,
                resources.getString(R.string.f_wifi_settings), accept,
                resources.getString(R.string.f_no_wifi_cancel), DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates a dialog telling the user that in-app purchasing has been disabled
     * in the demo version
     *
     * @param context
     *            the activity context
     * @return a dialog telling the user that the demo feature has been disabled
     */
    public static AlertDialog createPurchasingDisabledDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Resources resources = context.getResources();

        // The only button is the OK button. It uses the cancel listener, so pressing OK counts as
        // a cancel for any OnCancelListener.
        buildDialog(builder,
                resources.getString(R.string.f_purchasing_disabled_title),
                resources.getString(R.string.f_purchasing_disabled_message, getDeviceName(context)),
                resources.getString(R.string.f_demo_dialog_ok), DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates a dialog that warns the user that streaming on WAN networks is not good. Clicking the
     * positive button in the dialog leads you to the wi-fi settings page.
     *
     * @param context
     *            the activity context to start the intent in
     * @return a dialog telling the user that streaming on WAN networks is not good.
     */
    public static AlertDialog createWanStreamingDialog(final Context context) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Resources resources = context.getResources();

        OnClickListener accept = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(R.string.f_wifi_settings_intent));

            }
        };

        buildDialog(builder, resources.getString(R.string.f_wan_warning_notification_title), resources
                .getString(R.string.f_wan_streaming_not_recommended_body), resources
                .getString(R.string.f_wifi_settings), accept, resources
                .getString(R.string.f_wan_warning_notification_cancel),
                DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

    /**
     * Creates a dialog telling the user about the maximum download size over mobile data.
     * Clicking the positive button in the dialog leads you to the wi-fi settings page.
     *
     * @param context
     *            the activity context to start the intent in
     * @return a dialog telling the user about the mobile data download limit.
     */
    public static AlertDialog createDownloadHardLimitDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Resources resources = context.getResources();

        OnClickListener accept = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startIntent(context, context.getResources().getString(R.string.f_wifi_settings_intent));
            }
        };

        String message = null;
        // A null result means no limit is known, and the message falls back to the
        // unspecified-limit text.
        Long limitObject = DownloadManager.getMaxBytesOverMobile(context);

        if (limitObject != null) {
            // The limit is shown in whole MiB, truncated. For example, 52,428,800 bytes shows as
            // 50 and 1,000,000 bytes shows as 0.
            long limit = limitObject / MEGA;
            message = resources.getString(R.string.f_wan_warning_hard_limit_message, limit);
        } else {
            message = resources.getString(R.string. f_wan_warning_hard_limit_message_unspecified);
        }

        buildDialog(builder, resources.getString(R.string.f_wan_warning_notification_title), message,
                resources.getString(R.string.f_wifi_settings), accept,
                resources.getString(R.string.f_wan_warning_notification_cancel),
                DEFAULT_CANCEL_LISTENER);

        return builder.create();
    }

}
