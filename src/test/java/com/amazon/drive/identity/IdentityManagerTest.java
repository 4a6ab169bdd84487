/*
 * Tests IdentityManager against the account-manager and token classes. newIdentityManager builds
 * an instance and waits for its constructor's background sync. One test checks how per-account
 * preference keys are formed and guarded. The other checks that an access token exists only once
 * an account is registered. Each test gets its own instance, but both share the application's
 * default SharedPreferences.
 */
package com.amazon.drive.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.TokenManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdentityManagerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

    private IdentityManager newIdentityManager() throws Exception {
        // Built the way ApplicationScope.getIdentityManager builds it.
        final IdentityManager identityManager = new IdentityManager(new MAPAccountManager(mContext), mPrefs,
                new TokenManagement(mContext), mContext.getPackageName());
        // The constructor's account sync runs on AsyncTask's serial executor; wait until it is done.
        final FutureTask<Void> barrier = new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() {
                return null;
            }
        });
        // A no-op task queued behind the sync on the same serial executor can run only after the
        // sync has. get() blocks until then, so the tests do not race the constructor's work.
        AsyncTask.SERIAL_EXECUTOR.execute(barrier);
        barrier.get();
        return identityManager;
    }

    @Test
    public void getKeyForAccountNestsTheKeyAndRejectsAnEmptyKeyOrAccount() throws Exception {
        final IdentityManager identityManager = newIdentityManager();
        try {
            // With no account stored there is nothing to prefix the key with, so the call throws
            // IllegalStateException instead of returning a bare key.
            identityManager.getKeyForAccount("is_cd_account");
            fail("no account stored");
        } catch (IllegalStateException expected) {
        }
        identityManager.addMAPAccountSharedPref("abc");
        try {
            // An account is stored by now, so this failure comes only from the empty key.
            identityManager.getKeyForAccount("");
            fail("empty key");
        } catch (IllegalArgumentException expected) {
        }
        // Account abc and key is_cd_account are joined with an underscore, giving
        // abc_is_cd_account.
        assertEquals("abc_is_cd_account", identityManager.getKeyForAccount("is_cd_account"));
    }

    @Test
    public void accessTokenIsTheSignedInAccountsAndMissingWithoutOne() throws Exception {
        final IdentityManager identityManager = newIdentityManager();
        try {
            identityManager.getAccessToken();
            fail("no account signed in");
        } catch (IdentityManager.NoAccessTokenException expected) {
        }
        // Registering acct-1 with the account manager is all it takes: with no further call on
        // identityManager, the token read back is token-acct-1.
        MAPAccountManager.preRegisterAccount(mContext, "acct-1");
        assertEquals("token-acct-1", identityManager.getAccessToken());
    }
}
