package com.renbevo.muve.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renbevo.muve.AppTestBase;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.EnterMobileNumberActivity;
import com.renbevo.muve.activities.VerifyMobileNumberActivity;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;

/** Helpers shared by the start and onboarding tests: screens, dialogs and riders as a user meets them. */
public abstract class OnboardingBase extends AppTestBase {
    private static int phones;

    protected static String newPhone() {
        return "7" + (10000000 + (System.nanoTime() / 1000 + 7919L * phones++) % 89999999);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Waits until the app starts the given screen and returns its intent. */
    protected static Intent waitStarted(Activity a, Class<?> target) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = nextStarted(a); i != null; i = nextStarted(a)) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A rider registered on the server and not logged in on the device. */
    protected Ridermodal registeredRider() {
        Ridermodal rider = loginNewRider();
        AppPrefs.clearPrefsdata(app);
        return rider;
    }

    protected static String json(Object o) {
        return new Gson().toJson(o);
    }

    /** Enters a number on EnterMobileNumberActivity and returns the intent that opens the OTP screen. */
    protected static Intent sendOtp(Intent enter, String phone) {
        EnterMobileNumberActivity e = launch(EnterMobileNumberActivity.class, enter);
        type(e, R.id.et_mobilenumber, "0" + phone);
        e.findViewById(R.id.ll_nextlay).performClick();
        return waitStarted(e, VerifyMobileNumberActivity.class);
    }
}
