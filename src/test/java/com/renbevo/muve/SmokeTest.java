package com.renbevo.muve;

import android.app.Activity;
import android.content.Intent;
import com.renbevo.muve.activities.*;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTestBase {
    @Test public void splash() {
        Activity a = Robolectric.buildActivity(SplashActivityNew.class).setup().get();
        waitFor(() -> false == false);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("NEXT: " + nextStarted(a));
    }
    @Test public void home() { System.out.println("HOME " + texts(Robolectric.buildActivity(HomeActivity.class).setup().get())); }
    @Test public void main() throws Exception {
        loginNewRider();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 50; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(100); }
        System.out.println("MAIN " + texts(a));
    }
}
