/*
 * Drives MainActivity under Robolectric and checks the background jobs that run around its launch
 * and lifecycle: the kill-switch dialog, the ratings nudge banner, the near-quota banner, the
 * campaign dialog, the access-rule refresh with a one-time cache wipe, session and launch metrics,
 * and pending migrations. setUp signs in and marks the first-run upload banner as answered, so the
 * banner container is free for the banners under test. tearDown puts the server's kill switch,
 * splash and quota back, so each test starts from the same server state. Most tests build the
 * activity, then wait on a Callable condition with JobHost.await or let work finish with
 * JobHost.settle. Time-windowed checks are triggered again by backdating a stored timestamp past
 * its window and cycling pause/resume.
 */
package com.amazon.drive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.amazon.drive.R;
import com.amazon.drive.banner.RatingsNudgeManager;
import com.amazon.client.metrics.GenericMetricsServiceAdapter;
import com.amazon.device.crashmanager.CrashDetectionHelper;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cache.CacheManager;
import com.amazon.drive.cds.DriveMixtapeMigrationService;
import com.amazon.drive.cds.QuotaNotificationManager;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.model.UserAction;
import com.amazon.drive.service.BusinessMetricsHelperService;
import com.amazon.mixtape.account.AccountContextFactory;
import com.amazon.drive.kill.KillSwitchManager;
import com.amazon.drive.metric.CustomerEngagement;
import com.amazon.drive.testing.HostRunner;
import com.amazon.drive.testing.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.storage.StorageStandIn;

/** Around MainActivity: kill switch, nudge, quota banner, campaign, access rules, cache wipe, metrics. */
@RunWith(HostRunner.class)
public class EngagementJobsTest {
    private Application mApp;
    /**
     * Server object shared by setUp, the tests and tearDown; tests change its kill switch, splash,
     * quota, files and access rules, and read the bodies posted to it.
     */
    private StorageStandIn mServer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The server must exist before signIn so the signed-in account talks to it.
        mServer = StandIns.server();
        StandIns.signIn();
        // The first-run upload banner was answered earlier, so the banner holder starts empty.
        ApplicationScope.getUserSpecificSharedPreferences().edit().putBoolean("initial_upload_banner_shown", true).commit();
    }

    @After
    public void tearDown() {
        mServer.setKillSwitch(false);
        mServer.setSplash(null, null);
        // The L suffix keeps this in long arithmetic: 5 * 1024^3 = 5,368,709,120 bytes, which
        // would overflow an int.
        mServer.setQuota(5L * 1024 * 1024 * 1024);
    }

    /**
     * Searches only inside the banner container, so a banner that is not currently shown gives
     * null; callers treat null as "not shown".
     */
    private static View banner(final MainActivity main, final int id) {
        return main.findViewById(R.id.banner_container).findViewById(id);
    }

    private static void click(final View banner, final int button) {
        banner.findViewById(button).performClick();
        // Advances the main looper two seconds so work posted with a delay after the click, such
        // as the next banner or a started activity, runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    private static Callable<Boolean> dialogShows() {
        return new Callable<Boolean>() {
            public Boolean call() {
                // With no dialog created yet this is null, and the instanceof check makes the
                // condition false instead of throwing.
                final Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof AlertDialog && dialog.isShowing();
            }
        };
    }

    private static Callable<Boolean> bannerShows(final MainActivity main, final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return banner(main, id) != null;
            }
        };
    }

    @Test
    public void killedAppShowsTheDialogWhoseConfirmationClosesTheApp() throws Exception {
        mServer.setKillSwitch(true);
        // setup() runs create, start and resume, so the kill-switch check starts from the launch
        // itself.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobHost.await(dialogShows());
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final SecurityManager previous = System.getSecurityManager();
        // Turns System.exit into an exception carrying its status, so the test can see the exit
        // without the JVM stopping.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(final Permission perm) { }

            @Override
            public void checkExit(final int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Reached only when the click returns without calling System.exit.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally so later tests do not run under the exit-blocking manager.
            System.setSecurityManager(previous);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void freshKillSwitchCacheIsNotAskedUntilItsWindowEnds() throws Exception {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        // A cached "not killed" answer stamped now is still inside CACHE_EXPIRATION_WINDOW, so the
        // server's kill flag must not be fetched on this launch.
        prefs.edit().putBoolean("is_app_killed", false).putLong("last_update", KillSwitchManager.now()).commit();
        mServer.setKillSwitch(true);
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        JobHost.settle();
        assertFalse(prefs.getBoolean("is_app_killed", false));
        assertNull(ShadowDialog.getLatestDialog());

        // One millisecond past the window makes the cache stale, and the resume after pause checks
        // again, this time picking up the server's kill flag.
        prefs.edit().putLong("last_update", KillSwitchManager.now() - KillSwitchManager.CACHE_EXPIRATION_WINDOW - 1).commit();
        controller.pause().resume();
        JobHost.await(dialogShows());
        assertTrue(prefs.getBoolean("is_app_killed", false));
    }

    /** Launches the app; the nudge banner, if it came after its delay, else null (and the app is left). */
    private View nudgeOnLaunch() throws Exception {
        // Each call builds a new activity, so each counts as one more launch.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View nudge = null;
        // Up to 60 rounds; each runs started services, sleeps 50 ms of real time for background
        // threads, and advances the looper 15 seconds for the nudge delay, so at most about 3
        // seconds of real time and 900 seconds of looper time.
        for (int i = 0; i < 60 && nudge == null; i++) {
            StandIns.runStartedServices();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
            nudge = banner(controller.get(), R.id.nudge_banner);
        }
        if (nudge == null) {
            // An activity without a nudge is torn down here; one that has a nudge is left running
            // for the caller to click.
            controller.pause().stop().destroy();
        }
        return nudge;
    }

    /** The engagement record the nudge reads. */
    private static CustomerEngagement nudgeEngagement() throws Exception {
        // Reads the private static field through reflection (get(null) works because it is
        // static), so the test can edit the same preferences the nudge decides from.
        final Field field = RatingsNudgeManager.class.getDeclaredField("customerEngagement");
        field.setAccessible(true);
        return (CustomerEngagement) field.get(null);
    }

    private static long daysAgo(final int days) {
        // For example, daysAgo(4) is the current time minus 345,600,000 ms.
        return System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
    }

    /** This account's state: the first-run banner answered, cold boot done, the counters' version stored. */
    private static SharedPreferences.Editor seed() {
        // Returns the editor uncommitted so callers can chain more changes and commit once.
        return ApplicationScope.getUserSpecificSharedPreferences().edit().putString("nudge_app_version", "1.9.1")
                .putBoolean("initial_upload_banner_shown", true).putBoolean("cold_boot_finished", true);
    }

    @Test
    public void nudgeComesAfterLaunchesAndEngagementAndLeadsToFeedback() throws Exception {
        seed().commit();
        // Without a first-engagement time the account counts as never engaged.
        nudgeEngagement().sharedPreferences.edit().remove("first_engaged_millis").commit();
        assertNull(nudgeOnLaunch());
        assertNull(nudgeOnLaunch());
        // The third launch, but no engagement yet; then engaged, but only just now.
        assertNull(nudgeOnLaunch());
        nudgeEngagement().record();
        assertNull(nudgeOnLaunch());
        // Engaged four days ago, and again now.
        nudgeEngagement().sharedPreferences.edit().putLong("first_engaged_millis", daysAgo(4)).commit();
        nudgeEngagement().record();
        final View nudge = nudgeOnLaunch();
        final MainActivity main = (MainActivity) nudge.getContext();
        // The negative button on the nudge swaps it for the feedback banner.
        click(nudge, R.id.banner_negative_button);
        click(banner(main, R.id.nudge_feedback_banner), R.id.banner_positive_button);
        // With no customer marketplace, feedback goes out as ACTION_SENDTO; with one, it opens the
        // app's own send-feedback action.
        assertEquals(SettingsWebViewActivity.getCustomerMarketplace() == null ? Intent.ACTION_SENDTO
                : "com.amazon.drive.VIEW_SEND_FEEDBACK", shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(ApplicationScope.getUserSpecificSharedPreferences().getBoolean("nudge_acknowledged", false));
    }

    @Test
    public void nudgeWaitsForColdBootAndAnEmptyAccountAndLaterDefersIt() throws Exception {
        // Engaged four days ago and five launches counted, so only cold boot and the account
        // contents decide here.
        nudgeEngagement().sharedPreferences.edit().putLong("first_engaged_millis", daysAgo(4)).commit();
        seed().remove("cold_boot_finished").putInt("num_launches_since_last_displayed_nudge", 5).commit();
        // Cold boot not done.
        assertNull(nudgeOnLaunch());
        // Syncing the added file lets cold boot finish, but the account now holds a file.
        mServer.addFile(mServer.rootId(), "a.txt", new byte[] {1});
        JobHost.runSync();
        // Cold boot done, but the account holds a file.
        assertNull(nudgeOnLaunch());
        assertTrue(com.amazon.drive.service.ColdBootHelperService.isColdBootFinished());

        // Another account, not yet synced: later defers the nudge, rate acknowledges it.
        StandIns.signIn();
        // Counters live in per-account preferences, so the new account is seeded again.
        seed().putInt("num_launches_since_last_displayed_nudge", 5).commit();
        View nudge = nudgeOnLaunch();
        // The positive button on the nudge leads to the rate banner, whose negative button defers
        // the nudge.
        click(nudge, R.id.banner_positive_button);
        click(banner((MainActivity) nudge.getContext(), R.id.nudge_rate_banner), R.id.banner_negative_button);
        // The launch counter is set to 5 again before each launch, so only the time since the last
        // display decides the result.
        seed().putInt("num_launches_since_last_displayed_nudge", 5).commit();
        // Shown again only two weeks later.
        assertNull(nudgeOnLaunch());
        seed().putInt("num_launches_since_last_displayed_nudge", 5)
                .putLong("time_last_displayed_millis_nudge", daysAgo(15)).commit();
        nudge = nudgeOnLaunch();
        final MainActivity main = (MainActivity) nudge.getContext();
        click(nudge, R.id.banner_positive_button);
        click(banner(main, R.id.nudge_rate_banner), R.id.banner_positive_button);
        // Rating opens the store page through a market: URI.
        assertEquals("market://details?id=com.amazon.drive", shadowOf(main).getNextStartedActivity().getDataString());
        seed().putInt("num_launches_since_last_displayed_nudge", 5).commit();
        // Once rated, no later launch shows the nudge, even with the launch counter met.
        assertNull(nudgeOnLaunch());
    }

    @Test
    public void nearQuotaBannerLeadsToManageStorageAndQuotaIsReadOncePerWindow() throws Exception {
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        final SharedPreferences user = ApplicationScope.getUserSpecificSharedPreferences();
        // The stored check time shows that the first quota check has run; with the 5 GB quota from
        // tearDown it shows no banner.
        JobHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return user.contains("last_quota_check_time");
            }
        });
        // 5 GB free: no banner. 100 MB free: none yet either, within the 5-minute window.
        mServer.setQuota(100L * 1024 * 1024);
        controller.pause().resume();
        JobHost.settle();
        assertNull(banner(main, R.id.near_quota_warning_banner));
        // Backdating one millisecond past QUOTA_CHECK_WINDOW lets the next resume read the lowered
        // quota.
        user.edit().putLong("last_quota_check_time",
                System.currentTimeMillis() - QuotaNotificationManager.QUOTA_CHECK_WINDOW - 1).commit();
        controller.pause().resume();
        JobHost.await(bannerShows(main, R.id.near_quota_warning_banner));
        // On this banner the negative button opens manage storage.
        click(banner(main, R.id.near_quota_warning_banner), R.id.banner_negative_button);
        assertEquals("com.amazon.drive.VIEW_MANAGE_STORAGE", shadowOf(main).getNextStartedActivity().getAction());
    }

    private static int campaigns(final MainActivity main) {
        int count = 0;
        // Counts only CampaignDialogFragment instances, so other fragments on the activity do not
        // change the result.
        for (final android.app.Fragment fragment : main.getFragmentManager().getFragments()) {
            count += fragment instanceof CampaignDialogFragment ? 1 : 0;
        }
        return count;
    }

    @Test
    public void campaignShowsItsPageOncePerInterval() throws Exception {
        mServer.setSplash("spring", "http://campaign.example/spring");
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        JobHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return campaigns(main) == 1;
            }
        });
        // The newest fragment is taken to be the campaign that was just added.
        final CampaignDialogFragment campaign = (CampaignDialogFragment) main.getFragmentManager().getFragments().get(
                main.getFragmentManager().getFragments().size() - 1);
        assertEquals("http://campaign.example/spring",
                shadowOf((WebView) campaign.getView().findViewById(R.id.campaign_webview)).getLastLoadedUrl());
        // A resume inside the refresh interval must not add a second campaign dialog.
        controller.pause().resume();
        JobHost.settle();
        assertEquals(1, campaigns(main));
        // Five minutes plus one millisecond ago puts the last refresh just outside the interval.
        ApplicationScope.getUserSpecificSharedPreferences().edit().putLong("last_campaign_refresh",
                System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5) - 1).commit();
        controller.pause().resume();
        JobHost.await(new Callable<Boolean>() {
            public Boolean call() {
                // The first dialog is still attached, so a new showing raises the count to 2.
                return campaigns(main) == 2;
            }
        });
    }

    @Test
    public void startRefreshesAccessRulesAndWipesTheCachesOnce() throws Exception {
        // The readOnly rule allows only MOVE, so once the rules are fetched DELETE must be
        // disallowed for such nodes.
        mServer.setAccessRules("[{\"ruleId\":\"readOnly\",\"allowedNodeActions\":[\"MOVE\"]}]");
        // The cache directory is a private static field, read through reflection so a file can be
        // planted inside it.
        final Field dir = CacheManager.class.getDeclaredField("mAppCacheDir");
        dir.setAccessible(true);
        final File cached = new File((File) dir.get(null), "original/n1/preview.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        Robolectric.buildActivity(MainActivity.class).setup();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        JobHost.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both jobs, the rules refresh and the one-time cleanup flag, before
                // checking the file.
                return ApplicationScope.getNodeActionLookup().disallowedUserActionsForNode("readOnly", false)
                        .contains(UserAction.DELETE) && prefs.getBoolean("ONE_TIME_CACHE_CLEANUP_COMPLETE", false);
            }
        });
        assertFalse(cached.exists());
        // Done once: a later start keeps the cache.
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        Robolectric.buildActivity(MainActivity.class).setup();
        JobHost.settle();
        assertTrue(cached.exists());
    }

    @Test
    public void sessionEventsArePublishedWhenTheLastActivityStops() throws Exception {
        // The file is synced first so the metrics service can resolve the node id it is given.
        final String file = mServer.addFile(mServer.rootId(), "m.txt", new byte[] {1});
        JobHost.runSync();
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final ActivityController<LegalSettingsActivity> legal = Robolectric.buildActivity(LegalSettingsActivity.class).setup();
        mApp.startService(BusinessMetricsHelperService.newFileFolderIntent(mApp,
                new java.util.ArrayList<String>(java.util.Collections.singletonList(file)), BusinessMetric.Moved, "Move"));
        JobHost.settle();
        // The posts already made set the baseline; the session must add exactly one.
        final int published = mServer.posted("fls-na.amazon.com").size();
        // MainActivity is still started, so stopping only the legal screen must not publish.
        legal.pause().stop();
        JobHost.settle();
        assertEquals(published, mServer.posted("fls-na.amazon.com").size());
        // Stopping the last started activity ends the session and triggers one publish.
        main.pause().stop();
        JobHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return mServer.posted("fls-na.amazon.com").size() == published + 1;
            }
        });
        // The new post sits at index published, right after the baseline posts.
        final String body = mServer.posted("fls-na.amazon.com").get(published);
        // The one body carries the whole session: start, the legal screen view, the file move and
        // the end.
        assertTrue(body, body.contains("SessionStart") && body.contains("LegalView") && body.contains("FileMove")
                && body.contains("SessionEnd"));
    }

    @Test
    public void launchRecordsOperationalMetricsAndSetsUpCrashReports() throws Exception {
        // Cleared first so events left by earlier tests cannot satisfy the wait.
        GenericMetricsServiceAdapter.clearRecordedEvents();
        Robolectric.buildActivity(MainActivity.class).setup();
        JobHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return GenericMetricsServiceAdapter.getRecordedEvents().toString().contains("APP_LAUNCHED");
            }
        });
        assertTrue(GenericMetricsServiceAdapter.getRecordedEvents().toString().contains("BOOT_TIME"));
        assertEquals(31, CrashDetectionHelper.getInstance().mDeviceId.length());
    }

    @Test
    public void pendingMigrationRunsFromTheSyncAndRecordsTheNewState() throws Exception {
        // The per-account database that holds the migration queue and the metadata states.
        final SQLiteDatabase db = AccountContextFactory.getContextForAccountId(mApp,
                ApplicationScope.getIdentityManager().getMAPAccountSharedPref()).getWritableDatabase();
        db.execSQL("INSERT INTO pending_migrations (migration_id) VALUES (1)");
        // Baseline count, so the check below only needs a new state to be added.
        final long states = DatabaseUtils.queryNumEntries(db, "account_metadata_states");
        JobHost.runSync();
        // peek leaves the intent queued, so runStartedServices below still runs the service.
        final Intent migration = shadowOf(mApp).peekNextStartedService();
        assertEquals(DriveMixtapeMigrationService.class.getName(), migration.getComponent().getClassName());
        StandIns.runStartedServices();
        // Running the service empties the queue and records at least one new metadata state.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "pending_migrations"));
        assertTrue(DatabaseUtils.queryNumEntries(db, "account_metadata_states") > states);
    }
}
