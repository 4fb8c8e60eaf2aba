/*
 * Tests of the drawer's profile screens, driven through MainActivity the way a user taps them.
 * Each test signs in a fresh rider, opens Profile_Frag from the drawer header, then edits fields
 * and taps buttons. Results are checked in three places: the shown fragment, the fake server's
 * account via serverUser(), and a real login call. Refusals are checked through the dialog text
 * the screen shows, and the server record must stay unchanged.
 */
package com.renbevo.muve.sidemenu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.renbevo.muve.R;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.sidemenus.profile.ChangePassword_Frag;
import com.renbevo.muve.sidemenus.profile.EditProfile;
import com.renbevo.muve.sidemenus.profile.Profile_Frag;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer: book a ride, profile, edit profile, change password, and a refused session. */
public class AccountProfileTest extends AccountScreens {

    /**
     * Signs in a new rider, starts the main screen, taps the profile header, and waits until
     * Profile_Frag fills the full-size container.
     */
    private Profile_Frag openProfile() {
        openMain();
        tap(R.id.view_profile_header);
        return waitScreen(Profile_Frag.class);
    }

    /**
     * Writes into a field of whatever fragment screen() currently returns, so it must be called
     * only after waitScreen has confirmed the right screen. The cast fails if the id is not an
     * EditText.
     */
    private void type(int id, String text) {
        ((EditText) screen().getView().findViewById(id)).setText(text);
    }

    @Test
    public void bookRideRowLeavesTheMenuScreenForTheMap() {
        openProfile();
        tap(R.id.ll_bookride);
        // An empty back stack means the menu screen was popped rather than covered. The map must
        // be visible again.
        assertEquals(0, main.getmFragmentManager().getBackStackEntryCount());
        assertTrue(main.getMapHandler().checkMapvisible());
    }

    @Test
    public void profileShowsTheServersProfile() {
        rider = loginNewRider();
        // The last argument, 3, is the value the free-ride field must show later.
        server.setBalance(rider.getData().getPhone(), 0, 3);
        // The main screen is started only after the balance is set, so the profile loads the new
        // value.
        launch();
        tap(R.id.view_profile_header);
        Profile_Frag p = waitScreen(Profile_Frag.class);
        // The profile fills in from a server reply, so the test waits for it instead of asserting
        // at once.
        waitFor(() -> shows(p.getView().findViewById(R.id.tv_freeride), "3"));
        assertTrue(shows(p.getView(), "Asha Perera"));
        assertTrue(shows(p.getView(), rider.getData().getEmail()));
        assertTrue(p.getView().findViewById(R.id.tv_change_password).isShown());
        // For this rider the change-password link is shown and the pay button is hidden.
        assertFalse(p.getView().findViewById(R.id.tv_paybtn).isShown());
    }

    @Test
    public void editProfileChangesTheServerProfile() {
        openProfile();
        tap(R.id.iv_editprofile);
        waitScreen(EditProfile.class);
        // Prefixing the rider's own email gives a new address that is still unique to this rider.
        String email = "new" + rider.getData().getEmail();
        type(R.id.et_firstname, "Nimal");
        type(R.id.et_email, email);
        // Waits for the countries list to reach prefs before opening the picker, so the picker has
        // rows to choose from.
        waitFor(() -> !AppPrefs.getStringKeyvaluePrefs(app, "countries").isEmpty());
        tap(R.id.et_country);
        ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.lv_items);
        // row() builds the view from the adapter when the list has not laid it out yet. Picking
        // row 1 is expected to set the +91 code checked below.
        countries.performItemClick(row(countries, 1), 1, 1);
        tap(R.id.ll_updabtn);
        waitFor(() -> screen() instanceof Profile_Frag && shows(screen().getView(), "Nimal Perera"));
        assertEquals("+91", AppPrefs.getuserDetail(app).getCountry_mobile_code());
        assertEquals("Nimal", serverUser().get("firstname"));
        assertEquals(email, serverUser().get("email"));
        assertEquals(email, AppPrefs.getuserDetail(app).getEmail());
        assertTrue(shows(main.findViewById(R.id.tv_username), "Nimal Perera"));
        // Logging in with "0" plus the phone and the unchanged password shows that editing the
        // profile left the login working.
        assertTrue(post("login", "email", "0" + rider.getData().getPhone(), "password", "Secret#123").contains("\"error\":false"));
    }

    @Test
    public void editProfileRefusesEmptyNameBadEmailAndTakenEmail() {
        // nanoTime keeps this email unique across runs, so the second account can claim it.
        String taken = "taken" + System.nanoTime() + "@example.org";
        // The phone is "6" followed by a number in 10000000..99999999. For example, nanoTime %
        // 90000000 = 5 gives "610000005", always nine digits.
        post("register", "email", taken, "password", "Secret#123", "firstname", "B", "lastname", "C",
                "phone", "6" + (System.nanoTime() % 90000000 + 10000000), "country_mobile_code", "+94", "loginfrom", "N");
        openProfile();
        tap(R.id.iv_editprofile);
        waitScreen(EditProfile.class);
        // Empty first name: the first validation to fire.
        type(R.id.et_firstname, "");
        tap(R.id.ll_updabtn);
        waitDialog(app.getString(R.string.text_validation_firstname));
        type(R.id.et_firstname, "Nimal");
        // The email has no @, so the format check refuses it before any server call.
        type(R.id.et_email, "nimal.example.org");
        tap(R.id.ll_updabtn);
        waitDialog(app.getString(R.string.text_validation_valid_email));
        // A well-formed email that the other account owns, so only the server can refuse it.
        type(R.id.et_email, taken);
        tap(R.id.ll_updabtn);
        waitDialog("already used");
        // After all three refusals the server still holds the original first name and the screen
        // stays on EditProfile.
        assertEquals("Asha", serverUser().get("firstname"));
        assertTrue(screen() instanceof EditProfile);
    }

    @Test
    public void changePasswordMakesTheNewPasswordWork() {
        openProfile();
        tap(R.id.tv_change_password);
        waitScreen(ChangePassword_Frag.class);
        type(R.id.et_oldpass, "Secret#123");
        type(R.id.et_newpass, "Better#456");
        type(R.id.et_newpasscnfirm, "Better#456");
        tap(R.id.tv_savebtn);
        // A successful save returns to the profile screen.
        waitFor(() -> screen() instanceof Profile_Frag);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        // The new password logs in and the old one is refused, proving the server changed it.
        assertTrue(post("login", "email", rider.getData().getEmail(), "password", "Better#456").contains("\"error\":false"));
        assertTrue(post("login", "email", rider.getData().getEmail(), "password", "Secret#123").contains("\"error\":true"));
    }

    @Test
    public void changePasswordRefusesEmptyMismatchedWeakWrongOldPasswordAndNoNetwork() {
        openProfile();
        tap(R.id.tv_change_password);
        waitScreen(ChangePassword_Frag.class);
        // With every field empty, the old-password check fires first.
        tap(R.id.tv_savebtn);
        waitDialog(app.getString(R.string.text_validation_old_password));
        type(R.id.et_oldpass, "Secret#123");
        type(R.id.et_newpass, "Better#456");
        type(R.id.et_newpasscnfirm, "Better#457");
        tap(R.id.tv_savebtn);
        waitDialog(app.getString(R.string.text_validation_invalid_confirm_password));
        // After a mismatch the screen clears the new-password field, so both fields are typed
        // again below.
        assertEquals("", ((EditText) screen().getView().findViewById(R.id.et_newpass)).getText().toString());
        // "short" has 5 characters, under the 8 the rule asks for.
        type(R.id.et_newpass, "short");
        type(R.id.et_newpasscnfirm, "short");
        tap(R.id.tv_savebtn);
        waitDialog("8 or more characters");
        // Passes the local checks, so the server is what refuses the wrong old password.
        type(R.id.et_oldpass, "Wrong#123");
        type(R.id.et_newpass, "Better#456");
        type(R.id.et_newpasscnfirm, "Better#456");
        tap(R.id.tv_savebtn);
        waitDialog("old password is incorrect");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks every network the shadow knows as disconnected, so the screen's connectivity check
        // fails before it sends anything.
        for (NetworkInfo n : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    n.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        tap(R.id.tv_savebtn);
        waitDialog(app.getString(R.string.internetmsg));
        // None of the refused attempts reached the server, so its password is still the original.
        assertEquals("Secret#123", serverUser().get("password"));
    }
}
