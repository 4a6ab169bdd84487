/*
 * Checks the settings screen and the web pages it opens, under Robolectric: the settings tab's
 * entries and the intents they start, the manage-storage page with the subscription refresh sent
 * when it closes, the marketplace-dependent legal and help pages, and the log upload that help and
 * feedback trigger. setMarketplace writes the sign-up marketplace into the endpoints cache's
 * shared preferences. pageOf builds a SettingsWebViewActivity for an intent and returns the URL
 * its web view last loaded, so most tests set a marketplace, fire an entry and compare the page.
 * awaitLogUploads confirms log uploads by polling the server's posts and the recorded metrics.
 */
package com.amazon.drive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.webkit.WebView;

import standin.storage.StorageStandIn;

import com.amazon.client.metrics.GenericMetricsServiceAdapter;
import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.DriveUploadService;
import com.amazon.drive.fragment.SettingsFragment;
import com.amazon.drive.testing.HostRunner;
import com.amazon.drive.testing.StandIns;
import com.amazon.drive.util.CopyrightUtil;
import com.amazon.drive.util.feedback.HelpAndFeedbackUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.concurrent.Callable;

/** The settings tab, manage storage, help and feedback, legal pages. */
@RunWith(HostRunner.class)
public class SettingsJobsTest {

    /**
     * Only the main looper is idled; started services are not run here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setMarketplace(final String marketplace) {
        // commit writes synchronously, so an activity built right after sees the new marketplace.
        ApplicationScope.getEndpointsCache().mSharedPreferences.edit()
                .putString("marketplaceAtSignUp", marketplace).commit();
    }

    private static String pageOf(final Intent intent) {
        final SettingsWebViewActivity activity =
                Robolectric.buildActivity(SettingsWebViewActivity.class, intent).setup().get();
        // The shadow records the last URL given to the web view, so the page is compared without
        // being fetched.
        return shadowOf((WebView) activity.findViewById(R.id.settings_webview)).getLastLoadedUrl();
    }

    @Test
    public void settingsTabShowsTheEntriesAndOpensTheirPages() throws Exception {
        StandIns.server();
        StandIns.signIn();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Selecting the settings navigation item directly swaps SettingsFragment into the main
        // container without tapping a menu.
        main.onNavigationItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_settings));
        idle();
        final SettingsFragment settings = (SettingsFragment) main.getFragmentManager().findFragmentById(R.id.main_container);
        assertEquals("1.9.1.147.0-google", settings.findPreference("version").getSummary());
        assertEquals(CopyrightUtil.getCopyrightString(), settings.findPreference("copyright_notice").getSummary());
        assertTrue(settings.findPreference("copyright_notice").getSummary().toString()
                .contains(String.valueOf(Math.max(2016, Calendar.getInstance().get(Calendar.YEAR)))));
        // No su binary on this host: no rooted-device warning.
        assertNull(settings.findPreference("root_disclaimer"));
        assertNotNull(settings.findPreference("sign_out"));
        assertNotNull(settings.findPreference("upload_on_wan"));

        final PreferenceScreen screen = settings.getPreferenceScreen();
        // onPreferenceTreeClick is called directly in place of a tap, and each entry's started
        // activity is then read from the shadow in order.
        settings.onPreferenceTreeClick(screen, settings.findPreference("manage_storage"));
        assertEquals("com.amazon.drive.VIEW_MANAGE_STORAGE", shadowOf(main).getNextStartedActivity().getAction());
        settings.onPreferenceTreeClick(screen, settings.findPreference("legal"));
        assertEquals(LegalSettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // With the US marketplace the help entry opens the help web view.
        setMarketplace("ATVPDKIKX0DER");
        settings.onPreferenceTreeClick(screen, settings.findPreference("help_and_feedback"));
        assertEquals("com.amazon.drive.VIEW_HELP_AND_FEEDBACK", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void manageStorageOpensTheMarketplacePageAndClosingRefreshesTheSubscription() throws Exception {
        StandIns.signIn();
        setMarketplace("A1PA6795UKMFR9");
        final ActivityController<SettingsWebViewActivity> controller = Robolectric.buildActivity(
                SettingsWebViewActivity.class, new Intent("com.amazon.drive.VIEW_MANAGE_STORAGE")).setup();
        assertEquals("https://www.amazon.de/gp/drive/mobile-storage?deviceType=android&language=en_US",
                shadowOf((WebView) controller.get().findViewById(R.id.settings_webview)).getLastLoadedUrl());
        // Pausing, stopping and destroying the activity is what sends refresh_subscription to
        // DriveUploadService.
        controller.pause().stop().destroy();
        final Intent refresh = shadowOf(controller.get()).getNextStartedService();
        assertEquals(DriveUploadService.class.getName(), refresh.getComponent().getClassName());
        assertEquals("refresh_subscription", refresh.getAction());
    }

    @Test
    public void marketplaceChoosesThePageAndUnknownOnesFallBackToTheUs() throws Exception {
        StandIns.signIn();
        setMarketplace("A1VC38T7YXB528");
        assertEquals("https://www.amazon.co.jp/privacy?pop-up=1", pageOf(new Intent("com.amazon.drive.VIEW_PRIVACY_POLICY")));
        // A marketplace the app does not know falls back to the default pages, as the US one
        // would.
        setMarketplace("UNKNOWN");
        assertEquals("https://www.amazon.com/cd/cookies?pop-up=1", pageOf(new Intent("com.amazon.drive.VIEW_COOKIES_POLICY")));
    }

    @Test
    public void legalEntriesOpenTheirPages() throws Exception {
        StandIns.signIn();
        setMarketplace("ATVPDKIKX0DER");
        final LegalSettingsActivity legal = Robolectric.buildActivity(LegalSettingsActivity.class).setup().get();
        assertEquals("Legal", legal.getSupportActionBar().getTitle());
        final PreferenceScreen screen = ((PreferenceFragment) legal.getFragmentManager()
                .findFragmentById(R.id.legal_settings_fragment)).getPreferenceScreen();
        final String[] pages = {"https://www.amazon.com/cd/tou/?pop-up=1", "https://www.amazon.com/privacy?pop-up=1",
                "https://www.amazon.com/cd/3pl?pop-up=1", "https://www.amazon.com/cd/cookies?pop-up=1"};
        // performClick(PreferenceScreen) is not public, so reflection is used to tap each legal
        // entry in turn.
        final java.lang.reflect.Method click = Preference.class.getDeclaredMethod("performClick", PreferenceScreen.class);
        click.setAccessible(true);
        // The screen must hold exactly as many entries as pages, in the same order.
        assertEquals(pages.length, screen.getPreferenceCount());
        for (int i = 0; i < pages.length; i++) {
            click.invoke(screen.getPreference(i), screen);
            assertEquals(pages[i], pageOf(shadowOf(legal).getNextStartedActivity()));
        }
    }

    @Test
    public void feedbackGoesByMarketplace() throws Exception {
        StandIns.server();
        StandIns.signIn();
        final Activity activity = Robolectric.buildActivity(LegalSettingsActivity.class).setup().get();
        // A known marketplace other than the US: the send-feedback web view.
        HelpAndFeedbackUtil.getHelpIntent(activity, "A1F83G8C2ARO7P");
        final Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://digprjsurvey.amazon.com/csad/contactus/feedback/on/CloudDriveCantilever/AndroidDrive",
                pageOf(feedback));
        // No marketplace: an e-mail with a 14-character log code.
        HelpAndFeedbackUtil.getHelpIntent(activity, null);
        final Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(activity.getString(R.string.feedback_email_US), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // (?s) lets .* cross line breaks, so the 14-character code can sit on any line of the
        // body.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*[A-Z0-9]{14}.*"));
        // Sending feedback without a marketplace also uploads the log once.
        awaitLogUploads(1);
    }

    @Test
    public void reachingTheHelpExitPageUploadsTheLog() throws Exception {
        StandIns.server();
        StandIns.signIn();
        final WebView view = (WebView) Robolectric.buildActivity(SettingsWebViewActivity.class,
                new Intent("com.amazon.drive.VIEW_HELP_AND_FEEDBACK")).setup().get().findViewById(R.id.settings_webview);
        // Calling onPageStarted with the thank-you page's address stands in for reaching the exit
        // page, which starts the log upload.
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://www.amazon.com/help/thankyouphone?dtsSessionId=S1", null);
        final String body = awaitLogUploads(1);
        // The upload body begins with a two-line header before the log text.
        assertTrue(body.startsWith("MFBS/1.0 1\nContent-Encoding: text\n"));
        // The payload is the device log, the web view client's own lines among them.
        assertTrue(body.contains("Cookies set for .vendor.example"));
    }

    /** Waits for the log stand-in to hold that many uploads, and the app to count the last; returns it. */
    private static String awaitLogUploads(final int count) throws Exception {
        final StorageStandIn server = StandIns.server();
        JobHost.await(new Callable<Boolean>() {
            public Boolean call() {
                // The wait needs both the post count and a recorded DET_LOG_UPLOAD_SUCCESS, so it
                // ends only once the app has seen the upload succeed, not merely sent it.
                return server.posted("logs.example").size() == count
                        && GenericMetricsServiceAdapter.getRecordedEvents().toString().contains("DET_LOG_UPLOAD_SUCCESS");
            }
        });
        // count - 1 is the last post, the one this wait was for, so count must be at least 1.
        return server.posted("logs.example").get(count - 1);
    }
}
