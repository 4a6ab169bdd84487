package com.amazon.drive.util.feedback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import com.amazon.drive.R;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.util.DetLogUtil;
import com.amazon.drive.util.DeviceUtil;
import com.amazon.drive.util.LogcatUtil;

import java.util.Locale;
import java.util.Random;

/**
 * Utility methods for displaying the Help & Feedback options.
 * <p />
 * <ul>
 * <li>Send Feedback: for a known marketplace opens the in-app feedback web view. Otherwise
 * generates a unique log code, launches an email intent to the feedback email with the log code
 * prefilled and uploads the logs.</li>
 * <li>Help: opens the in-app help web view for the US marketplace. Otherwise, opens the Feedback
 * flow.</li>
 * </ul>
 */
public final class HelpAndFeedbackUtil {
    /** Un-instantiable util class. */
    private HelpAndFeedbackUtil() {
    }

    /**
     * Launches the feedback web view, or the {@link android.content.Intent#ACTION_SENDTO} action
     * for sending email to the feedback email with log code and device configuration prefilled.
     * 1. Generated a private unique log code.
     * 2. uses intent to launch email client with prefilled fields.
     * 3. upload logs corresponding to above log code.
     * @param activity the {@link Activity} from within which the action is performed
     * @param marketplace the marketplace string of the currently logged-in user
     */
    public static void sendFeedback(Activity activity, String marketplace) {
        Intent sendFeedback;
            // Any non-null marketplace takes the web view branch; the email branch runs only when
            // the marketplace is null.
            if (HelpAndFeedbackWebViewUtil.shouldUseCantileverFeedback(marketplace)) {
                // When offline, a dialog is shown and nothing is launched.
                if (NoNetworkDialogFragment.createAndShowIfNoNetwork(activity)) {
                    return;
                }
                // Send Feedback handled by the in-app Help and Feedback web view
                sendFeedback = HelpAndFeedbackWebViewUtil.SEND_FEEDBACK_INTENT;
            } else {
                // Usual email way
                // Generate private unique 14 character log code.
                final String lCharacters = "0123456789";
                final String ucCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                // 26 letters plus 10 digits give 36 characters, so a 14-character code has 36^14
                // possible values.
                final String charactersValid = (ucCharacters + lCharacters);
                final int charactersValidSize = charactersValid.length();
                final int logCodeLength = 14;
                final StringBuilder logCodeStringBuilder = new StringBuilder();
                final Random random = new Random();
                for (int i = 0; i < logCodeLength; i++) {
                    // Each character is drawn on its own and uniformly from the 36.
                    logCodeStringBuilder.append(charactersValid.charAt(random.nextInt(charactersValidSize)));
                }
                final String logCode = logCodeStringBuilder.toString();

                Resources resources = activity.getResources();
                String emailTo;
                // A marketplace not listed below, and a null one, both use the US address.
                if (marketplace != null) {
                    switch (marketplace) {
                        case "ATVPDKIKX0DER":
                            emailTo = resources.getString(R.string.feedback_email_US);
                            break;
                        case "A1F83G8C2ARO7P":
                            emailTo = resources.getString(R.string.feedback_email_UK);
                            break;
                        case "A2EUQ1WTGCTBG2":
                            Locale locale = Locale.getDefault();
                            // Locales are matched with equals, so only the exact locale picks the
                            // French address; a locale with a different country falls through to
                            // the other branch.
                            if (locale.equals(Locale.CANADA_FRENCH) || locale.equals(Locale.FRENCH)) {
                                emailTo = resources.getString(R.string.feedback_email_CA_fr);
                            } else {
                                emailTo = resources.getString(R.string.feedback_email_CA);
                            }
                            break;
                        case "A39IBJ37TRP1C6":
                        case "A1RNPCQ4K8U27I":
                            emailTo = resources.getString(R.string.feedback_email_AU);
                            break;
                        case "A1PA6795UKMFR9":
                            emailTo = resources.getString(R.string.feedback_email_DE);
                            break;
                        case "A1VC38T7YXB528":
                            // Locale.ENGLISH has no country, so a locale such as en_US does not
                            // match and gets the other address.
                            if (Locale.getDefault().equals(Locale.ENGLISH)) {
                                emailTo = resources.getString(R.string.feedback_email_JP_en);
                            } else {
                                emailTo = resources.getString(R.string.feedback_email_JP);
                            }
                            break;
                        case "AAHKV2X7AFYLW":
                            emailTo = resources.getString(R.string.feedback_email_CN);
                            break;
                        case "A13V1IB3VIYZZH":
                            if (Locale.getDefault().equals(Locale.ENGLISH)) {
                                emailTo = resources.getString(R.string.feedback_email_FR_en);
                            } else {
                                emailTo = resources.getString(R.string.feedback_email_FR);
                            }
                            break;
                        case "APJ6JRA9NG5V4":
                        case "A3HOBANJMCMD83":
                            emailTo = resources.getString(R.string.feedback_email_IT);
                            break;
                        case "A1RKKUPIHCS9HS":
                        case "AJZF8LZ1EJVJN":
                            emailTo = resources.getString(R.string.feedback_email_ES);
                            break;
                        case "A2Q3Y263D00KWC":
                        case "AZXD3QD5B39HD":
                            emailTo = resources.getString(R.string.feedback_email_BR);
                            break;
                        default:
                            emailTo = resources.getString(R.string.feedback_email_US);
                    }
                } else {
                    emailTo = resources.getString(R.string.feedback_email_US);
                }
                // The arguments must stay in the order of the placeholders in the
                // feedback_email_device_attributes resource.
                final String deviceAttributes = activity.getResources().getString(R.string.feedback_email_device_attributes,
                        Build.VERSION.RELEASE, Build.VERSION.SDK_INT, "1.9.1.147.0-google",
                        -1, Build.BRAND, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT,
                        DeviceUtil.getDeviceUUID(activity));

                sendFeedback = new Intent(Intent.ACTION_SENDTO)
                        .setData(Uri.parse(resources.getString(R.string.intent_data_scheme_mailto)))
                        .putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo})
                        .putExtra(Intent.EXTRA_CC, new String[]{resources.getString(R.string.feedback_email_CC)})
                        .putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.feedback_subject))
                        .putExtra(Intent.EXTRA_TEXT,
                                resources.getString(R.string.feedback_email_body, deviceAttributes, logCode));

                // Uploading the logs asynchronously with the
                // same logCode that is sent in the feedback email
                DetLogUtil.uploadLogsAsync(logCode, LogcatUtil.getLogFileName(LogcatUtil.LogType.FEEDBACK));
            }
        // Both branches end by launching the chosen intent.
        activity.startActivity(sendFeedback);
    }

    /**
     * Launches the in-app help web view for the US marketplace, or else the feedback flow.
     * @param activity the {@link Activity} from within which the action is performed
     * @param marketplace the marketplace string of the currently logged-in user
     */
    public static void getHelpIntent(Activity activity, String marketplace) {
        // Only the marketplace accepted by shouldUseCantileverHelp gets the help view; any other
        // one goes to the feedback flow.
        if (HelpAndFeedbackWebViewUtil.shouldUseCantileverHelp(marketplace)) {
            activity.startActivity(HelpAndFeedbackWebViewUtil.HELP_AND_FEEDBACK_INTENT);
        } else {
            HelpAndFeedbackUtil.sendFeedback(activity, marketplace);
        }
    }
}
