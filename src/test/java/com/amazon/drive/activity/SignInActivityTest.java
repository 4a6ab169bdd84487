/*
 * Checks how SignInActivity's sign-in button reacts to two registration errors forced through
 * MAPAccountManager. A plain failure leaves neither an account nor the stored account preference,
 * while ACCOUNT_ALREADY_EXISTS ends signed in, with the preference holding that account.
 */
package com.amazon.drive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.amazon.drive.testing.HostRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class SignInActivityTest {

    /**
     * Builds a fresh SignInActivity on each call, so the second attempt starts from a new screen.
     */
    private static void clickSignIn(Context context) {
        final SignInActivity activity = Robolectric.buildActivity(SignInActivity.class,
                SignInActivity.newIntent(context, false)).setup().get();
        activity.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void aFailedRegistrationStaysSignedOutButAnExistingAccountSignsIn() {
        final Context context = RuntimeEnvironment.getApplication();

        // The forced error covers only the next registration, so it is set again right before each
        // click.
        MAPAccountManager.failNextRegistration(MAPAccountManager.RegistrationError.REGISTER_FAILED);
        clickSignIn(context);
        assertNull(new MAPAccountManager(context).getAccount());
        assertNull(ApplicationScope.getIdentityManager().getMAPAccountSharedPref());

        MAPAccountManager.failNextRegistration(MAPAccountManager.RegistrationError.ACCOUNT_ALREADY_EXISTS);
        clickSignIn(context);
        final String account = new MAPAccountManager(context).getAccount();
        assertNotNull(account);
        assertEquals(account, ApplicationScope.getIdentityManager().getMAPAccountSharedPref());
    }
}
