/*
 * Covers the drawer's promotions screen with its two tab pages, the invite screen's share chooser,
 * and the referral earnings screens. The referral test first builds data on the test server: a new
 * friend registers with the rider's referral code and completes one cash trip. That trip is what
 * makes the summary show one referee, one trip and earnings above zero. The breakdown part then
 * changes the date range through DatePickerDialog and reads back a CSV the screen writes to the
 * app's files directory.
 */
package com.renbevo.muve.sidemenu;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.sidemenus.promos.Invites_Frag;
import com.renbevo.muve.sidemenus.promos.SideMenuPromotionsFragment;
import com.renbevo.muve.sidemenus.referral.EarningsBreakdownFragment;
import com.renbevo.muve.sidemenus.referral.ReferralFragment;
import com.robinhood.ticker.TickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Drawer: promotions (both tabs), invites, referral earnings. */
public class PromoReferralTest extends AccountScreens {

    /**
     * Both tab pages use the same list id, so one helper counts rows on either page.
     */
    private static int count(View page) {
        ListView list = page.findViewById(R.id.lv_roooz_promotion);
        return list.getAdapter().getCount();
    }

    @Test
    public void promotionsShowBothTabs() {
        openMain();
        tap(R.id.ll_offer);
        SideMenuPromotionsFragment promos = waitScreen(SideMenuPromotionsFragment.class);
        // Advances the main looper by 200 ms so work the screen schedules with a delay runs before
        // the child pages are read.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Child fragment 0 is the first tab's page, and its list fills asynchronously.
        View first = promos.getChildFragmentManager().getFragments().get(0).getView();
        waitFor(() -> count(first) > 0);
        ListView list = first.findViewById(R.id.lv_roooz_promotion);
        assertTrue(shows(list.getAdapter().getView(0, null, list), "off"));

        TabLayout tabs = promos.getView().findViewById(R.id.tabLayout);
        // Selecting the second tab brings up child fragment 1, which is read after idle().
        tabs.getTabAt(1).select();
        idle();
        View other = promos.getChildFragmentManager().getFragments().get(1).getView();
        waitFor(() -> count(other) > 0);
    }

    @Test
    public void inviteSharesTheReferralCodeAndAppLinks() {
        openMain();
        tap(R.id.ll_offer);
        waitScreen(SideMenuPromotionsFragment.class);
        tap(R.id.bottomlay);
        Invites_Frag invites = waitScreen(Invites_Frag.class);
        waitFor(() -> shows(invites.getView(), "Invite friends"));
        tap(R.id.tv_invitefrndbtn);
        // The invite button starts a chooser, and the actual share intent sits inside it under
        // EXTRA_INTENT.
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must carry the rider's referral code and both store links.
        assertTrue(text.contains(rider.getData().getReferal_code()));
        assertTrue(text.contains(app.getString(R.string.android_rider_app_tiny_url)));
        assertTrue(text.contains(app.getString(R.string.ios_rider_app_tiny_url)));
        // Invites and then promotions are popped, which must leave an empty back stack.
        main.onBackPressed();
        waitScreen(SideMenuPromotionsFragment.class);
        main.onBackPressed();
        idle();
        assertEquals(0, main.getmFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void referralEarningsShowSummaryBreakdownAndCsvDownload() throws Exception {
        rider = loginNewRider();
        // For a non-negative nanoTime, the remainder plus 10000000 lies between 10000000 and
        // 99999999. The phone is therefore "5" followed by eight digits, and the email changes
        // with it, so each run registers a new friend.
        String phone = "5" + (System.nanoTime() % 90000000 + 10000000);
        // Registering with the rider's referral code is what links the friend to the rider.
        Ridermodal friend = new Gson().fromJson(post("register", "email", "friend" + phone + "@example.org", "password", "Secret#123",
                "firstname", "Kamal", "lastname", "Silva", "phone", phone, "country_mobile_code", "+94", "loginfrom", "N",
                "referal_code", rider.getData().getReferal_code()), Ridermodal.class);
        // The friend books with their own access token, not the rider's session.
        Matcher m = Pattern.compile("\"booking_id\":\"(\\d+)\"").matcher(postWithToken(friend.getOauth().getAccess_token(), "book_cab",
                "cab_type", "1", "latitude_from", "6.9271", "longitude_from", "79.8612", "latitude_to", "6.9000", "longitude_to", "79.8700",
                "pickupaddress", "Fort", "dropaddress", "Bambalapitiya", "payment_method", "CASH"));
        assertTrue(m.find());
        server.accept(m.group(1));
        server.startTrip(m.group(1));
        server.complete(m.group(1));
        launch();

        tap(R.id.lilReferral);
        ReferralFragment referral = waitScreen(ReferralFragment.class);
        // The ticker animates to its value, so the test waits until it reads "1".
        waitFor(() -> "1".equals(((TickerView) referral.getView().findViewById(R.id.txtNoOfReferees)).getText()));
        assertEquals("1", ((TickerView) referral.getView().findViewById(R.id.txtTotalTrips)).getText());
        assertTrue(Double.parseDouble(((TickerView) referral.getView().findViewById(R.id.txtTotalEarnings)).getText()) > 0);
        // The shown code is "R-" followed by the rider's user id.
        assertTrue(shows(referral.getView().findViewById(R.id.txtReferralCode), "R-" + rider.getData().getUserid()));

        tap(R.id.conLayoutEarningBreakdown);
        EarningsBreakdownFragment breakdown = waitScreen(EarningsBreakdownFragment.class);
        waitFor(() -> shows(breakdown.getView().findViewById(R.id.txtTotalReferees), "1"));
        // The From date starts on the first day of a month, in yyyy-MM-dd form.
        assertTrue(texts(breakdown.getView().findViewById(R.id.conLayoutFrom)).get(0).matches("\\d{4}-\\d{2}-01"));
        tap(R.id.txtFrom);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (2020, 0, 5) is 5 January 2020, shown as "2020-01-05".
        picker.updateDate(2020, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shows(breakdown.getView().findViewById(R.id.txtFrom), "2020-01-05"));
        // The referee's trip falls inside the widened range, so the list holds one entry.
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) breakdown.getView().findViewById(R.id.recRefereeList)).getAdapter().getItemCount());
        tap(R.id.btnDownloadCsv);
        // The download is read back from the files directory under the fragment's FILE_NAME_CSV
        // name, and it must contain the friend's full name followed by a comma.
        String csv = new String(Files.readAllBytes(new File(main.getFilesDir(), EarningsBreakdownFragment.FILE_NAME_CSV).toPath()));
        assertTrue(csv.contains("Kamal Silva,"));
        // A range of one day: To may be the same day as From.
        tap(R.id.txtTo);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shows(breakdown.getView().findViewById(R.id.txtTo), "2020-01-05"));
    }
}
