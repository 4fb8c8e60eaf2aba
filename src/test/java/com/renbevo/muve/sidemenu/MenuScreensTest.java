package com.renbevo.muve.sidemenu;

import android.app.Dialog;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.renbevo.muve.R;
import com.renbevo.muve.sidemenus.myrides.RideHIstory_Completed;
import com.renbevo.muve.sidemenus.myrides.RideHIstroy_Upcoming;
import com.renbevo.muve.sidemenus.myrides.RideHistory_Frag;
import com.renbevo.muve.sidemenus.myrides.RideHistory_canceled;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuScreensTest extends MenuTestBase {

    @Test
    public void rideHistoryShowsPastUpcomingAndCancelledRidesAndCancelsAnUpcomingOne() {
        loginNewRider();
        completedTrip("Fort station");
        String upcoming = book("Galle Face", true);
        call("POST", "cancel_pending_ride", "booking_id", book("Town hall", false));
        openMain();
        RideHistory_Frag history = open(R.id.ll_myrides, RideHistory_Frag.class);
        ListView past = page(history, RideHIstory_Completed.class);
        waitFor(() -> past.getAdapter().getCount() == 1);
        assertTrue(texts(row(past, 0)).contains("Fort station"));

        TabLayout tabs = history.getView().findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        ListView next = page(history, RideHIstroy_Upcoming.class);
        waitFor(() -> next.getAdapter().getCount() == 1);
        assertTrue(texts(row(next, 0)).toString(), texts(row(next, 0)).contains(upcoming));
        row(next, 0).findViewById(R.id.tv_cancel_trip).performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.tv_yesbtn);
        waitFor(() -> next.getAdapter().getCount() == 0);
        assertEquals("Your ride request was cancelled", ShadowToast.getTextOfLatestToast());

        tabs.getTabAt(2).select();
        ListView cancelled = page(history, RideHistory_canceled.class);
        waitFor(() -> cancelled.getAdapter().getCount() == 2);
        assertTrue(texts(row(cancelled, 0)) + "" + texts(row(cancelled, 1)), texts(row(cancelled, 0)).contains("Town hall"));
    }

    private static ListView page(RideHistory_Frag history, Class<?> tab) {
        return history.getChildFragmentManager().getFragments().stream().filter(tab::isInstance).findFirst().get()
                .getView().findViewById(R.id.lv_data);
    }
}
