package com.renbevo.muve.sidemenu;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.renbevo.muve.AppTestBase;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.modals.Ridermodal;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Opens the rider's main screen and its side-menu screens the way the user does. */
public abstract class AccountScreens extends AppTestBase {
    protected MainActivity main;
    protected Ridermodal rider;

    /** A new rider signed in, on the main screen. */
    protected MainActivity openMain() {
        rider = loginNewRider();
        return launch();
    }

    /** Starts the main screen for the rider already signed in. */
    protected MainActivity launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of the activity (drawer row, toolbar icon) or of the shown screen. */
    protected void tap(int id) {
        Fragment shown = screen();
        View v = shown == null || shown.getView() == null ? null : shown.getView().findViewById(id);
        if (v == null) {
            v = main.findViewById(id);
        }
        v.performClick();
        idle();
    }

    /** The screen in the full-size container. */
    protected Fragment screen() {
        main.getmFragmentManager().executePendingTransactions();
        return main.getFullFragment();
    }

    protected <T extends Fragment> T waitScreen(Class<T> type) {
        waitFor(() -> type.isInstance(screen()));
        return type.cast(screen());
    }

    protected static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? java.util.Collections.emptyList() : texts(d.getWindow().getDecorView());
    }

    /** Waits until a shown dialog has a text containing the part; then the user closes it. */
    protected static void waitDialog(String part) {
        try {
            waitFor(() -> dialogTexts().stream().anyMatch(t -> t.contains(part)));
        } catch (AssertionError e) {
            throw new AssertionError("no dialog with \"" + part + "\"; shown: " + dialogTexts());
        }
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    protected static boolean shows(View root, String part) {
        return texts(root).stream().anyMatch(t -> t.contains(part));
    }

    /** Reads a field of the server replacement's state (what the bank or the back office sees). */
    protected static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void set(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls the server replacement with this rider's bearer token, as the app's signed-in calls do. */
    protected String bearer(String path, String... fields) {
        return postWithToken(rider.getOauth().getAccess_token(), path, fields);
    }

    /** The server's record of this rider. */
    protected Object serverUser() {
        for (Object u : (List<?>) field(field(server, "api"), "users")) {
            if (rider.getData().getUserid().equals(field(u, "userid"))) {
                return u;
            }
        }
        throw new AssertionError("no user");
    }
}
