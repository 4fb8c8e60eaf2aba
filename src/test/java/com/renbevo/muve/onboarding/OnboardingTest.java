/*
 * Walks a rider through onboarding as a user would. Each test launches a screen, types into its
 * fields, clicks, and follows the intent the screen starts into the next screen. Requests go to
 * the server provided by the base class, so each test uses fresh numbers from newPhone and checks
 * what ends up in AppPrefs, such as the saved user and access token. Screens started for a result
 * are run on their own, and their results are handed back with receiveResult. waitStarted and
 * waitFor cover the app's asynchronous calls.
 */
package com.renbevo.muve.onboarding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.ChangeMobileNumberActivity;
import com.renbevo.muve.activities.EnterMobileNumberActivity;
import com.renbevo.muve.activities.HomeActivity;
import com.renbevo.muve.activities.LoginActivity;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.activities.OnlyVerifyMobileNumberActivity;
import com.renbevo.muve.activities.PasswordResetActivity;
import com.renbevo.muve.activities.RegisterActivity;
import com.renbevo.muve.activities.VerifyMobileNumberActivity;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Onboarding: welcome, login, social login, registration, verification, password reset, 401. */
public class OnboardingTest extends OnboardingBase {

    /**
     * LoginManager.signedInAccount is static, so without this reset the Facebook account set by
     * one test would still be signed in for the next.
     */
    @After
    public void resetSignIn() {
        LoginManager.signedInAccount = null;
    }

    /**
     * Returns null when no auth data is stored, which lets tests assert that no session was saved.
     */
    private static String token(android.content.Context c) {
        Ridermodal.OauthTokenDetails auth = AppPrefs.getAuthData(c);
        return auth == null ? null : auth.getAccess_token();
    }

    @Test
    public void welcomeChoicesOpenRegistrationOrLogin() {
        // A pickup is stored before launch and the list is empty afterwards, which shows that
        // opening HomeActivity clears recent pickups.
        app.getDatabaseHandler().AddPickupEntry(new Gson().fromJson("{\"fulladdress\":\"Old\",\"description\":\"Old\"}",
                com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment.LocationmodalFull.Locationmodal.class));
        HomeActivity home = launch(HomeActivity.class, new Intent());
        assertTrue(app.getDatabaseHandler().getPickupLocation().isEmpty());

        home.findViewById(R.id.tv_create_new_account).performClick();
        Intent enter = nextStarted(home);
        assertEquals(EnterMobileNumberActivity.class.getName(), enter.getComponent().getClassName());
        // Creating an account passes an empty socialuser, unlike the Facebook path, which passes
        // the account as JSON.
        assertEquals("", enter.getStringExtra("socialuser"));
        home.findViewById(R.id.tv_sign_in).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void backFromTheReopenedVerificationStaysOnLogin() {
        // With the OTP-page flags set in prefs, HomeActivity goes straight to LoginActivity, and
        // LoginActivity then reopens the verification screen for the saved user.
        String user = new Gson().toJson(registeredRider().getData());
        AppPrefs.setBooleanKeyvaluePrefs(app, "IS_IN_OTP_PAGE", true);
        AppPrefs.setStringKeyvaluePrefs(app, "IS_IN_OTP_PAGE_USER_DETAIL", user);
        Intent toLogin = nextStarted(launch(HomeActivity.class, new Intent()));
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        assertEquals(OnlyVerifyMobileNumberActivity.class.getName(), nextStarted(login.get()).getComponent().getClassName());
        // Pausing and resuming the login screen starts nothing further, so the verification screen
        // is reopened only once.
        login.pause().resume();
        assertNull(nextStarted(login.get()));
    }

    @Test
    public void logInWithEmailOrPhoneAndPassword() {
        Ridermodal rider = registeredRider();
        String email = rider.getData().getEmail();
        LoginActivity login = launch(LoginActivity.class, new Intent());

        // unknown account (code 9): both fields cleared, the server's message shown
        type(login, R.id.et_email, "nobody.known@example.org");
        type(login, R.id.et_password, "Secret#123");
        login.findViewById(R.id.ll_loginbtn).performClick();
        waitDialog("No account found for nobody.known@example.org");
        assertEquals("", text(login, R.id.et_email));
        assertEquals("", text(login, R.id.et_password));

        // wrong password (code 2): only the password is cleared
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, "Wrong#123");
        login.findViewById(R.id.ll_loginbtn).performClick();
        waitDialog("The password is not correct");
        assertEquals(email, text(login, R.id.et_email));
        assertEquals("", text(login, R.id.et_password));

        // local phone number with the leading 0
        type(login, R.id.et_email, "0" + rider.getData().getPhone());
        type(login, R.id.et_password, "Secret#123");
        login.findViewById(R.id.ll_loginbtn).performClick();
        // A successful login ends on MainActivity, with a non-empty token and the rider's email
        // saved as the user detail.
        waitStarted(login, MainActivity.class);
        assertFalse(token(app).isEmpty());
        assertEquals(email, AppPrefs.getuserDetail(app).getEmail());
    }

    @Test
    public void facebookUserNotRegisteredAddsMobileNumberAndGetsIn() throws Exception {
        String email = "fb" + newPhone() + "@example.org";
        // With this account signed in, tapping the Facebook icon for an email the server does not
        // know leads to EnterMobileNumberActivity. That screen receives the account as socialuser
        // JSON, with loginfrom F.
        LoginManager.signedInAccount = new JSONObject().put("id", "fb1").put("email", email)
                .put("first_name", "Nimal").put("last_name", "Silva");
        HomeActivity home = launch(HomeActivity.class, new Intent());
        home.findViewById(R.id.iv_facebook).performClick();
        Intent enter = waitStarted(home, EnterMobileNumberActivity.class);
        Ridermodal.UserDetail social = new Gson().fromJson(enter.getStringExtra("socialuser"), Ridermodal.UserDetail.class);
        assertEquals(email, social.getEmail());
        assertEquals("Nimal", social.getFirstname());
        assertEquals("F", social.getLoginfrom());

        // the social user skips the profile form: verifying the number registers and opens the app
        Intent verify = sendOtp(enter, newPhone());
        VerifyMobileNumberActivity v = launch(VerifyMobileNumberActivity.class, verify);
        // The OTP comes back in the verify intent's extras, so the test types it straight in.
        type(v, R.id.pin_view, verify.getStringExtra("otp"));
        v.findViewById(R.id.ll_donelay).performClick();
        waitStarted(v, MainActivity.class);
        assertEquals(email, AppPrefs.getuserDetail(app).getEmail());
        assertFalse(token(app).isEmpty());
    }

    @Test
    public void enterMobileNumberSendsOtpAndOpensVerification() {
        String phone = newPhone();
        Intent verify = sendOtp(new Intent().putExtra("socialuser", ""), phone);
        // Sending the number shows a wait toast. The verify intent carries the local number
        // without the 0 that was typed, the +94 code and a four-digit OTP.
        assertEquals("Please wait until OTP is received.", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, verify.getStringExtra("mobileNumber"));
        assertEquals("+94", verify.getStringExtra("mobile_code"));
        assertTrue(verify.getStringExtra("otp").matches("\\d{4}"));
    }

    @Test
    public void verifyOtpOpensProfileForm() {
        String phone = newPhone();
        Intent verify = sendOtp(new Intent().putExtra("socialuser", ""), phone);
        String otp = verify.getStringExtra("otp");
        VerifyMobileNumberActivity v = launch(VerifyMobileNumberActivity.class, verify);
        // The verify screen shows its OTP in a toast on launch, and pressing back does not finish
        // the activity.
        assertEquals("OTP: " + otp, ShadowToast.getTextOfLatestToast());
        v.onBackPressed();
        assertFalse(v.isFinishing());

        // a wrong code: the server's message, PIN cleared
        type(v, R.id.pin_view, otp.equals("1111") ? "2222" : "1111");
        v.findViewById(R.id.ll_donelay).performClick();
        waitDialog("The OTP is not correct");
        assertEquals("", text(v, R.id.pin_view));

        type(v, R.id.pin_view, otp);
        v.findViewById(R.id.ll_donelay).performClick();
        // The right code opens RegisterActivity with the same number, because a user without a
        // social account still fills in the profile form.
        Intent register = waitStarted(v, RegisterActivity.class);
        assertEquals(phone, register.getStringExtra("mobileNumber"));
    }

    @Test
    public void profileFormRegistersAndOpensApp() {
        String phone = newPhone();
        RegisterActivity r = launch(RegisterActivity.class, new Intent()
                .putExtra("mobileNumber", phone).putExtra("mobile_code", "+94").putExtra("socialuser", ""));
        // Waits until the cities lookup is stored and the country field's tag is set, so the
        // country and state pickers have data before they are used.
        waitFor(() -> !AppPrefs.getStringKeyvaluePrefs(app, "cities").isEmpty() && r.findViewById(R.id.et_country).getTag() != null);
        assertEquals("Sri Lanka", text(r, R.id.et_country));
        r.findViewById(R.id.et_state).performClick();
        // The state picker opens a dialog list, and clicking position 0 chooses its first state.
        ListView states = ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
        states.performItemClick(null, 0, 0);
        type(r, R.id.et_firstname, "Asha");
        type(r, R.id.et_lastname, "Perera");
        type(r, R.id.et_email, "asha" + phone + "@example.org");
        type(r, R.id.et_password, "Secret#123");
        r.findViewById(R.id.ll_registerbtn).performClick();
        waitStarted(r, MainActivity.class);
        assertEquals("asha" + phone + "@example.org", AppPrefs.getuserDetail(app).getEmail());
        assertFalse(token(app).isEmpty());
        // Logging in on the server with 0 plus the phone and the new password succeeds, so the
        // account really exists there.
        assertTrue(post("login", "email", "0" + phone, "password", "Secret#123").contains("\"error\":false"));
    }

    /** Runs the verify screen that LoginActivity started for a result, as the user does, and hands the result back. */
    private static void verifyAsStarted(LoginActivity login, Intent started, String type) {
        // A missing verificationType extra counts as V.
        assertEquals(type, started.getStringExtra("verificationType") == null ? "V" : started.getStringExtra("verificationType"));
        OnlyVerifyMobileNumberActivity v = launch(OnlyVerifyMobileNumberActivity.class, started);
        // Resending shows the new OTP in a toast, and substring(5) drops the five characters of
        // "OTP: " to leave the code.
        v.findViewById(R.id.tv_resendcode).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("OTP: "));
        type(v, R.id.pin_view, ShadowToast.getTextOfLatestToast().substring(5));
        v.findViewById(R.id.ll_donelay).performClick();
        waitFor(v::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
        // Feeds the verify screen's result intent back to LoginActivity as an activity result,
        // which lets the login go on.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, shadowOf(v).getResultIntent());
    }

    @Test
    public void unverifiedNumberIsVerifiedThenLoginGoesOn() {
        Ridermodal rider = registeredRider();
        // The account state set on the server makes login start verification of type V instead of
        // opening the app.
        server.setAccount(rider.getData().getEmail(), false, false);
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.et_email, rider.getData().getEmail());
        type(login, R.id.et_password, "Secret#123");
        login.findViewById(R.id.ll_loginbtn).performClick();
        verifyAsStarted(login, waitStarted(login, OnlyVerifyMobileNumberActivity.class), "V");
        waitStarted(login, MainActivity.class);
        assertFalse(token(app).isEmpty());
    }

    @Test
    public void twoFactorLoginAsksForTheOtpBeforeSavingTheUser() {
        Ridermodal rider = registeredRider();
        server.setAccount(rider.getData().getEmail(), true, true);
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.et_email, rider.getData().getEmail());
        type(login, R.id.et_password, "Secret#123");
        login.findViewById(R.id.ll_loginbtn).performClick();
        // With this account state, login asks for type T verification and saves neither the user
        // detail nor a token until the OTP is accepted.
        Intent started = waitStarted(login, OnlyVerifyMobileNumberActivity.class);
        assertNull(AppPrefs.getuserDetail(app));
        assertNull(token(app));
        verifyAsStarted(login, started, "T");
        waitStarted(login, MainActivity.class);
        assertEquals(rider.getData().getEmail(), AppPrefs.getuserDetail(app).getEmail());
    }

    @Test
    public void forgotPasswordResetsAndNewPasswordLogsIn() {
        Ridermodal rider = registeredRider();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_forgotpassword).performClick();
        // The forgot-password dialog takes the rider's number with a leading 0, and sending it
        // opens PasswordResetActivity with the OTP as an extra.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_mobilenumber)).setText("0" + rider.getData().getPhone());
        d.findViewById(R.id.tv_send).performClick();
        Intent resetIntent = waitStarted(login, PasswordResetActivity.class);

        PasswordResetActivity reset = launch(PasswordResetActivity.class, resetIntent);
        type(reset, R.id.pin_view, resetIntent.getStringExtra("otp"));
        // "newpass99" has no special character and is refused with the password-rule dialog.
        // "Newpass#456" is accepted, closes the screen and shows a toast.
        type(reset, R.id.et_newpassword, "newpass99");
        type(reset, R.id.et_cnfrmpassword, "newpass99");
        reset.findViewById(R.id.ll_donelay).performClick();
        waitDialog("8 or more characters with at least 1 digit, 1 special character");
        type(reset, R.id.et_newpassword, "Newpass#456");
        type(reset, R.id.et_cnfrmpassword, "Newpass#456");
        reset.findViewById(R.id.ll_donelay).performClick();
        waitFor(reset::isFinishing);
        assertEquals("Your password was changed", ShadowToast.getTextOfLatestToast());
        // Logging in on the server with the new password succeeds, so the reset reached the
        // account.
        assertTrue(post("login", "email", rider.getData().getEmail(), "password", "Newpass#456").contains("\"error\":false"));
    }

    @Test
    public void changeMobileNumberDuringRegistration() {
        String first = newPhone();
        String second = newPhone();
        VerifyMobileNumberActivity v = launch(VerifyMobileNumberActivity.class, sendOtp(new Intent().putExtra("socialuser", ""), first));
        v.findViewById(R.id.tv_changenumber).performClick();
        // Change number is started for a result, so its intent is taken from the for-result queue
        // rather than from nextStarted.
        Intent change = shadowOf(v).getNextStartedActivityForResult().intent;
        ChangeMobileNumberActivity c = launch(ChangeMobileNumberActivity.class, change);
        assertEquals(first, text(c, R.id.et_mobilenumber));
        type(c, R.id.et_mobilenumber, second);
        c.findViewById(R.id.ll_nextlay).performClick();
        waitFor(c::isFinishing);
        Intent result = shadowOf(c).getResultIntent();

        // A partial PIN is typed before the result arrives, to show that the new number clears it.
        type(v, R.id.pin_view, "12");
        shadowOf(v).receiveResult(change, shadowOf(c).getResultCode(), result);
        assertEquals("", text(v, R.id.pin_view));
        assertTrue(text(v, R.id.tv_verifymsg).contains(second));
        // The result intent carries the OTP for the new number, and verifying it hands the second
        // number to RegisterActivity.
        type(v, R.id.pin_view, result.getStringExtra("otp"));
        v.findViewById(R.id.ll_donelay).performClick();
        assertEquals(second, waitStarted(v, RegisterActivity.class).getStringExtra("mobileNumber"));
    }

    @Test
    public void unauthorisedSessionOpensLoginOnceWithTheMessage() {
        loginNewRider();
        // An access token the server rejects is saved over the real one, so MainActivity's
        // requests come back unauthorised.
        AppPrefs.saveAuthData(app, new Gson().fromJson("{\"access_token\":\"expired-token\"}", Ridermodal.OauthTokenDetails.class));
        MainActivity main = launch(MainActivity.class, new Intent());
        Intent login = waitStarted(main, LoginActivity.class);
        assertNull(token(app));
        // Waits until main has no pending Ion request, then checks that no later intent is another
        // LoginActivity, so several failing requests open login only once.
        waitFor(() -> Ion.getDefault(main).getPendingRequestCount(main) == 0);
        for (Intent i; (i = nextStarted(main)) != null; ) {
            assertNotEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        }

        // Launching login with the intent main started shows the unauthorised message dialog.
        launch(LoginActivity.class, login);
        waitDialog("Unauthorized: sign in again");
    }
}
