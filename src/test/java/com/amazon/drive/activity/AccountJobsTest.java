/*
 * Drives the account flows through real activities on the host runner. It covers where the
 * launcher goes with and without an account, a failed and a successful sign-in, the continue offer
 * for an account already on the device, sign-out from settings, and the account-changed broadcast.
 * StandIns.server() and StandIns.signIn() prepare the server and account. Background work is
 * pumped by await, which idles the main looper and runs started services until a condition holds.
 */
package com.amazon.drive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.identity.IdentityManager;
import com.amazon.drive.testing.HostRunner;
import com.amazon.drive.testing.StandIns;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Jobs: launch and route, sign in, sign out, account change. */
@RunWith(HostRunner.class)
public class AccountJobsTest {

    /**
     * Polls up to 2000 times, 25 ms apart, each round idling the main looper and running started
     * services. The condition is checked before each round, so one already true costs nothing. The
     * closing assertTrue fails the test if it never holds.
     */
    private static void await(final Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            StandIns.runStartedServices();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    private static Intent launcherIntent() {
        // Builds the intent the launcher itself would send, so MainActivity is started through its
        // launch entry.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void theLauncherRoutesToSignInWithoutAnAccountAndToAllFilesWithOne() throws Exception {
        StandIns.server();
        final ActivityController<MainActivity> signedOut = Robolectric.buildActivity(MainActivity.class, launcherIntent());
        // With no account, MainActivity finishes during create and starts SignInActivity.
        assertTrue(signedOut.create().get().isFinishing());
        assertEquals(SignInActivity.class.getName(),
                shadowOf(signedOut.get()).getNextStartedActivity().getComponent().getClassName());

        StandIns.signIn();
        // With an account, the activity stays open. Its list fragment only appears in
        // main_container after background work, so that is awaited.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        assertFalse(main.isFinishing());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getFragmentManager().findFragmentById(R.id.main_container) != null;
            }
        });
    }

    @Test
    public void signInRegistersSetsUpTheAccountAndOpensMainButAFailureStays() throws Exception {
        StandIns.server();
        final Intent intent = SignInActivity.newIntentWithStartTime(RuntimeEnvironment.getApplication(), 0L);
        final SignInActivity failing = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        // Only the next registration fails, so the second activity's click below succeeds.
        MAPAccountManager.failNextRegistration(MAPAccountManager.RegistrationError.NETWORK_FAILURE);
        failing.findViewById(R.id.sign_in_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed registration leaves the sign-in screen open and registers no account.
        assertFalse(failing.isFinishing());
        assertNull(new MAPAccountManager(failing).getAccount());

        final SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        activity.findViewById(R.id.sign_in_button).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        final IdentityManager identityManager = ApplicationScope.getIdentityManager();
        // Success both registers the account and makes isCloudDriveAccount true before
        // MainActivity is started.
        assertNotNull(new MAPAccountManager(activity).getAccount());
        assertTrue(identityManager.isCloudDriveAccount());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeviceAccountShowsContinueWithTheProfileEmail() throws Exception {
        StandIns.server().setEmail("pat@example.com");
        // An account already registered on the device makes the sign-in screen show the continue
        // layout at once. The profile email only fills in after the server answers, hence the
        // wait.
        MAPAccountManager.preRegisterAccount(RuntimeEnvironment.getApplication(), "acct-device");
        final SignInActivity activity = Robolectric.buildActivity(SignInActivity.class,
                SignInActivity.newIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sso_layout).getVisibility());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "pat@example.com".equals(
                        ((TextView) activity.findViewById(R.id.sso_email_text)).getText().toString());
            }
        });
    }

    @Test
    public void signOutFromSettingsDeregistersAndReturnsToSignIn() throws Exception {
        StandIns.server();
        final String account = StandIns.signIn();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        final PreferenceFragment settings =
                (PreferenceFragment) main.getFragmentManager().findFragmentById(R.id.main_container);
        // Calls the sign-out preference's click listener directly instead of clicking a view.
        settings.findPreference("sign_out").getOnPreferenceClickListener()
                .onPreferenceClick(settings.findPreference("sign_out"));
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation dialog is taken as the last fragment added, and its positive button
        // confirms sign-out.
        final DialogFragment dialog = (DialogFragment) main.getFragmentManager().getFragments().get(
                main.getFragmentManager().getFragments().size() - 1);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.isFinishing();
            }
        });
        assertNull(new MAPAccountManager(main).getAccount());
        final Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK on the sign-in intent drops the signed-in screens from the back stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Deregistration completes in the background after the activity finishes, so it is awaited
        // separately. After it, the stored account no longer matches the one signed in.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ApplicationScope.getIdentityManager().isAccountRegistered();
            }
        });
        assertFalse(account.equals(ApplicationScope.getIdentityManager().getMAPAccountSharedPref()));
    }

    @Test
    public void theAccountChangeBroadcastStoresTheSignInServicesAccount() throws Exception {
        final IdentityManager identityManager = ApplicationScope.getIdentityManager();
        MAPAccountManager.preRegisterAccount(RuntimeEnvironment.getApplication(), "acct-other");
        // The broadcast is limited to the app's package. Its receiver stores the account now
        // registered, "acct-other", as the shared-preference account.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MAPAccountManager.ACCOUNT_CHANGED_ACTION)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "acct-other".equals(identityManager.getMAPAccountSharedPref());
            }
        });
    }
}
