package com.renbevo.muve.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevo.muve.AppTestBase;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.HomeActivity;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.activities.SplashActivityNew;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: the launcher screen, then every screen it opens. Prints what each
 * screen shows and saves the last one to target/start/last-screen.png.
 * Run: mvn -B test -Dtest=StartApp (both cases) or -Dtest=StartApp#withStoredLogin
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h840dp")
public class StartApp extends AppTestBase {
    /** This class runs in a sandbox of its own (native graphics): free the ports if it started the server. */
    @AfterClass
    public static void freePorts() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Native graphics looks up its Java classes on first use; this makes the first use happen here on the main thread
     * instead of on Ion's image thread, where a lookup failure aborts the JVM.
     */
    @Before
    public void loadNativeGraphics() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    }

    @Test
    public void fromFreshData() throws Exception {
        assertEquals(HomeActivity.class, start().getClass());
    }

    @Test
    public void withStoredLogin() throws Exception {
        loginNewRider();
        Activity main = start();
        assertEquals(MainActivity.class, main.getClass());
        // the device's part: run the started services and give a GPS fix
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
        }
        simulateFix(6.9271, 79.8612);
        TextView pickup = main.findViewById(R.id.tv_pickupaddress);
        waitFor(() -> texts(main).contains("Tuk") && pickup.getTag() != null);
        MainActivity m = (MainActivity) main;
        assertTrue(m.getMapHandler().getCustomMapFragment().getGoogleMap() != null);
        System.out.println("map: " + m.getMapHandler().getCustomMapFragment().getGoogleMap().markers.size() + " markers");
        System.out.println("pickup: " + pickup.getText());
        // Each cab type's images download and decode (on the device's graphics), and the four tiles fit across the screen.
        waitFor(() -> m.getMapHandler().getCabtype().getVechilemodalArrayList().stream().allMatch(c -> m.getMapHandler().getCabTypeImage(c.getSelectedImageFileName()) != null
                && m.getMapHandler().getCabTypeImage(c.getUnSelectedImageFileName()) != null));
        RecyclerView tiles = main.findViewById(R.id.rv_cabtypes);
        assertEquals(4, tiles.getChildCount());
        assertTrue(tiles.getChildAt(3).getRight() <= tiles.getWidth());
        show(main);
    }

    /** Launches the splash screen and follows each activity started, returning the last one. */
    private Activity start() throws Exception {
        Activity current = Robolectric.buildActivity(SplashActivityNew.class).setup().get();
        show(current);
        for (int hop = 0; hop < 5; hop++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            show(current);
        }
        return current;
    }

    private void show(Activity activity) throws Exception {
        List<String> shown = texts(activity);
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + shown);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start/last-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
