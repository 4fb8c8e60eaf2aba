/*
 * Drives the drawer's Payment screen end to end against the test server: listing a stored card,
 * adding one through the card form or a card.io scan, verifying it with a three-digit code, and
 * editing or deleting it. Most tests either start from a rider who already has one card on the
 * server (openWithOneCard) or open the form from an empty list (fillNewCard). They then check both
 * the screen and the server's "cards" list. The static Gateway.succeedForTests flag decides
 * whether a save gets past the gateway step, so tests that need success set it first.
 */
package com.renbevo.muve.sidemenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.koushikdutta.ion.Ion;
import com.mastercard.gateway.android.sdk.Gateway;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.sidemenus.payment.SideMenuPaymentFragment;
import com.renbevo.muve.sidemenus.payment.creditcard.Creditcard_Frag;
import com.renbevo.muve.sidemenus.payment.creditcard.Creditcard_verification;
import com.renbevo.muve.sidemenus.payment.creditcard.EditCreditcard_Frag;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer "Payment": card list, adding, verifying and editing a card. */
public class PaymentCardsTest extends AccountScreens {

    /**
     * Runs after every test so that a test which set the flag can't make a later test's save
     * succeed.
     */
    @After
    public void resetGateway() {
        Gateway.succeedForTests = false;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> serverCards() {
        // Reads the server user's "cards" entry back as a list of per-card maps; the cast is
        // unchecked, so a different shape fails only when a caller reads from it.
        return (List<Map<String, Object>>) serverUser().get("cards");
    }

    /** The payment screen of a rider who added one card earlier. */
    private void openWithOneCard() {
        // Order matters: the card is created on the server before launch, so the payment screen's
        // first load finds it, and the wait ends when the list holds exactly that one card.
        rider = loginNewRider();
        addServerCard();
        launch();
        openPayments();
        waitFor(() -> cardList().getAdapter().getCount() == 1);
    }

    /** A card the rider added earlier (gateway session + add_card, as the app's add flow sends them). */
    private void addServerCard() {
        // Captures an id of the form SESSION followed by word characters from the session reply;
        // assertTrue(m.find()) fails the setup if no such id came back.
        Matcher m = Pattern.compile("\"id\":\"(SESSION\\w+)\"").matcher(call("POST", "card_gateway_session").toString());
        assertTrue(m.find());
        // The captured session id is sent as TokenCustomerID, and the reply must contain
        // "error":false or the test stops before the screen is opened.
        assertTrue(call("POST", "add_card", "TokenCustomerID", m.group(1), "card_type", "VISA").toString().contains("\"error\":false"));
    }

    private ListView cardList() {
        return screen().getView().findViewById(R.id.lv_creditcards);
    }

    private View cardRow(int position) {
        ListView list = cardList();
        // Builds the row straight from the adapter with no recycled view, so rows can be checked
        // even if the ListView hasn't laid them out.
        return list.getAdapter().getView(position, null, list);
    }

    private void openPayments() {
        tap(R.id.ll_payments);
        waitScreen(SideMenuPaymentFragment.class);
    }

    private void type(int id, String text) {
        ((EditText) screen().getView().findViewById(id)).setText(text);
    }

    /** Payment → add card, with the form filled as the user does (expiry from the month picker). */
    private void fillNewCard(String number) {
        tap(R.id.ll_addcard);
        waitScreen(Creditcard_Frag.class);
        // The form is filled only once the server counts at least one gateway session and Ion has
        // no pending requests for the activity, so typing doesn't race the screen's own start-up
        // calls.
        waitFor(() -> (int) serverUser().get("sessions") > 0 && Ion.getDefault(main).getPendingRequestCount(main) == 0);
        type(R.id.tv_cardnumber, number);
        tap(R.id.tv_card_exp_date);
        // The expiry comes from the month picker's default, accepted with its OK button as a user
        // would, instead of being typed.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.tv_ok).performClick();
        idle();
        type(R.id.tv_card_cvv, "123");
        type(R.id.tv_card_type, app.getString(R.string.text_card_type_personal));
    }

    @Test
    public void paymentRowListsTheRidersCards() {
        openWithOneCard();
        String number = (String) serverCards().get(0).get("number");
        // The row must show the last four digits of the server's stored number, e.g. "1111" for a
        // number ending in 1111.
        assertTrue(shows(cardRow(0), number.substring(number.length() - 4)));
        // The card list is also cached in the "creditcards" preference, which must contain the
        // full stored number.
        assertTrue(AppPrefs.getStringKeyvaluePrefs(app, "creditcards").contains(number));
    }

    @Test
    public void addCardIsRefusedWhileTheGatewayIsUnpaidAndAddedOnceItAnswers() {
        openMain();
        openPayments();
        fillNewCard("4111 1111 1111 1111");
        tap(R.id.tv_card_savebtn);
        // With the flag still false, the save stops at the gateway dialog and no card reaches the
        // server.
        waitDialog("Payment gateway not available");
        assertTrue(serverCards().isEmpty());

        Gateway.succeedForTests = true;
        // The same filled form is saved again without retyping, so only the flag differs between
        // the two taps.
        tap(R.id.tv_card_savebtn);
        waitFor(() -> screen() instanceof Creditcard_verification);
        assertEquals(1, serverCards().size());
        assertTrue("visa".equalsIgnoreCase((String) serverCards().get(0).get("cardType")));
        assertTrue(AppPrefs.getStringKeyvaluePrefs(app, "creditcards").contains((String) serverCards().get(0).get("number")));
    }

    @Test
    public void addCardRefusesMissingAndInvalidNumbers() {
        openMain();
        openPayments();
        fillNewCard("");
        tap(R.id.tv_card_savebtn);
        // An empty number gets the missing-number message.
        waitDialog(app.getString(R.string.text_validation_card_number));
        // This number differs from the accepted one only in its last digit, so it has the right
        // length and must still be refused as invalid.
        type(R.id.tv_cardnumber, "4111 1111 1111 1112");
        tap(R.id.tv_card_savebtn);
        waitDialog(app.getString(R.string.text_validation_valid_card_number));
        assertTrue(serverCards().isEmpty());
    }

    @Test
    public void verifyCardWithTheChargedAmount() {
        Gateway.succeedForTests = true;
        openMain();
        openPayments();
        fillNewCard("4111 1111 1111 1111");
        tap(R.id.tv_card_savebtn);
        Creditcard_verification verification = waitScreen(Creditcard_verification.class);
        Map<String, Object> card = serverCards().get(0);
        String number = (String) card.get("number");
        assertTrue(shows(verification.getView(), number.substring(number.length() - 4)));
        // String.valueOf copes with the code being stored either as a number or as text.
        String code = String.valueOf(card.get("code"));
        // For a three-digit code this is the code plus one, with 999 wrapping to 100: 500 gives
        // 401 % 900 + 100 = 501, and 999 gives 900 % 900 + 100 = 100. The guess therefore always
        // has three digits and is always wrong.
        String wrong = String.valueOf((Integer.parseInt(code) - 99) % 900 + 100);

        // Each digit goes into its own box.
        type(R.id.et_digit1, wrong.substring(0, 1));
        type(R.id.et_digit2, wrong.substring(1, 2));
        type(R.id.et_digit3, wrong.substring(2, 3));
        tap(R.id.tv_card_verify_btn);
        waitDialog("not correct");
        // A wrong code leaves the card PENDING on the server.
        assertEquals("PENDING", serverCards().get(0).get("status"));

        type(R.id.et_digit1, code.substring(0, 1));
        type(R.id.et_digit2, code.substring(1, 2));
        type(R.id.et_digit3, code.substring(2, 3));
        tap(R.id.tv_card_verify_btn);
        waitFor(() -> "Card verified".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("VERIFIED", serverCards().get(0).get("status"));
        // After the toast, the verification screen gives way to the payment list, whose adapter
        // reloads asynchronously, so the test waits for its first item to read VERIFIED.
        idle();
        assertTrue(screen() instanceof SideMenuPaymentFragment);
        waitFor(() -> "VERIFIED".equals(((CreditCardModal) cardList().getAdapter().getItem(0)).getStatus()));
    }

    @Test
    public void editCardFromTheListSavesTheChangeAndAsksForVerification() {
        openWithOneCard();
        // The back-stack depth is recorded so the test can check that the edit screen adds exactly
        // one entry.
        int before = main.getmFragmentManager().getBackStackEntryCount();
        cardRow(0).findViewById(R.id.iv_card_edit_img).performClick();
        waitScreen(EditCreditcard_Frag.class);
        assertEquals(before + 1, main.getmFragmentManager().getBackStackEntryCount());
        type(R.id.tv_card_holder_name, "Asha K Perera");
        type(R.id.tv_card_cvv, "123");
        type(R.id.tv_country_name, "Sri Lanka");
        type(R.id.tv_state, "Western");
        type(R.id.tv_city, "Colombo");
        type(R.id.tv_zip_code, "00100");
        type(R.id.tv_address, "1 Galle Road");
        tap(R.id.tv_card_exp_date);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Picks the second entry (position 1) of the card-type list dialog; the server then stores
        // useType "B".
        tap(R.id.tv_card_type);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_items)).performItemClick(null, 1, 1);
        idle();
        tap(R.id.tv_card_savebtn);
        waitScreen(Creditcard_verification.class);
        Map<String, Object> card = serverCards().get(0);
        // The holder name is stored upper-cased.
        assertEquals("ASHA K PERERA", card.get("first"));
        assertEquals("Colombo", card.get("city"));
        assertEquals("B", card.get("useType"));
        // A saved edit puts the card back to PENDING and leads to the verification screen.
        assertEquals("PENDING", card.get("status"));
    }

    @Test
    public void backFromAddCardReturnsToTheCardsAndThenLeavesThem() {
        openMain();
        openPayments();
        tap(R.id.ll_addcard);
        waitScreen(Creditcard_Frag.class);
        tap(R.id.tv_card_cancelbtn);
        waitScreen(SideMenuPaymentFragment.class);
        // A single back press from the list after cancelling must leave an empty back stack, so
        // neither the form nor a second list may remain underneath.
        main.onBackPressed();
        idle();
        assertEquals(0, main.getmFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void deleteOnTheEditScreenReturnsToTheCardsWithoutTheCard() {
        openWithOneCard();
        cardRow(0).findViewById(R.id.iv_card_edit_img).performClick();
        waitScreen(EditCreditcard_Frag.class);
        tap(R.id.iv_credit_card_delete_btn);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_yesbtn).performClick();
        // Waits both for the confirmation dialog to close and for the list screen, because
        // deletion and navigation finish after the click.
        waitFor(() -> !confirm.isShowing() && screen() instanceof SideMenuPaymentFragment);
        assertTrue(serverCards().isEmpty());
        main.onBackPressed();
        idle();
        assertEquals(0, main.getmFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aScannedCardCanBeSaved() {
        Gateway.succeedForTests = true;
        openMain();
        openPayments();
        tap(R.id.ll_addcard);
        waitScreen(Creditcard_Frag.class);
        tap(R.id.txtCardScanBtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtProceedScan).performClick();
        idle();
        // The scanner activity's result is fed back by hand: RESULT_OK with a card.io CreditCard
        // holding the number, expiry 7/2030 and CVV 123.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4111111111111111", 7, 2030, "123", null, null)));
        idle();
        // The scan supplies number, expiry and CVV, but the card type still has to be typed.
        type(R.id.tv_card_type, app.getString(R.string.text_card_type_personal));
        // The save waits until a gateway session exists on the server.
        waitFor(() -> (int) serverUser().get("sessions") > 0);
        tap(R.id.tv_card_savebtn);
        waitScreen(Creditcard_verification.class);
        assertEquals(1, serverCards().size());
    }
}
