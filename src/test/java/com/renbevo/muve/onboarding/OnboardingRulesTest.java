/*
 * Drives the login, registration and mobile-number screens with input the app must refuse, and
 * checks the dialog each refusal shows. Fields are filled and buttons clicked through the
 * OnboardingBase helpers. waitDialog blocks until the expected text appears, whether the check is
 * local, a server reply or the missing network.
 */
package com.renbevo.muve.onboarding;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.renbevo.muve.R;
import com.renbevo.muve.activities.EnterMobileNumberActivity;
import com.renbevo.muve.activities.LoginActivity;
import com.renbevo.muve.activities.RegisterActivity;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/** Rules on the onboarding paths: validation, server error replies, no network. */
public class OnboardingRulesTest extends OnboardingBase {

    /**
     * Sets both login fields before pressing the button, so each call replaces whatever the
     * previous attempt typed.
     */
    private static void login(LoginActivity a, String user, String password) {
        type(a, R.id.et_email, user);
        type(a, R.id.et_password, password);
        a.findViewById(R.id.ll_loginbtn).performClick();
    }

    @Test
    public void loginAndRegistrationValidateFields() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // An empty user field gives the email-or-phone message, and an address without a domain
        // ending gives the valid-email message.
        login(login, "", "Secret#123");
        waitDialog(login.getString(R.string.text_validation_email_phone));
        login(login, "asha@example", "Secret#123");
        waitDialog(login.getString(R.string.text_validation_valid_email));

        String phone = newPhone();
        RegisterActivity r = launch(RegisterActivity.class, new Intent()
                .putExtra("mobileNumber", phone).putExtra("mobile_code", "+94").putExtra("socialuser", ""));
        type(r, R.id.et_firstname, "Asha");
        type(r, R.id.et_lastname, "Perera");
        type(r, R.id.et_email, "asha" + phone + "@example.org");
        // "secret12" has eight characters but no special character, so registration refuses it
        // with the password-rule dialog.
        type(r, R.id.et_password, "secret12");
        r.findViewById(R.id.ll_registerbtn).performClick();
        waitDialog("Your password must contain 8 or more characters");
        waitFor(() -> !AppPrefs.getStringKeyvaluePrefs(app, "cities").isEmpty()); // the screen's own lookups end
    }

    @Test
    public void serverErrorReplyIsShown() {
        Ridermodal rider = registeredRider();
        EnterMobileNumberActivity e = launch(EnterMobileNumberActivity.class, new Intent().putExtra("socialuser", ""));
        // The phone of a rider already registered is sent again, so the dialog shows the server's
        // already-registered reply.
        type(e, R.id.et_mobilenumber, rider.getData().getPhone());
        e.findViewById(R.id.ll_nextlay).performClick();
        waitDialog("This mobile number is already registered");
    }

    @Test
    public void noNetworkShowsTheErrorDialog() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // Robolectric's ConnectivityManager shadow marks the default network inactive, so the
        // login click stops at the no-internet dialog.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        login(login, "asha@example.org", "Secret#123");
        waitDialog(login.getString(R.string.internetmsg));
    }
}
