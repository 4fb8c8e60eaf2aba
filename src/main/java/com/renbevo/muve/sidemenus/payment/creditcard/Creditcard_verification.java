/*
 * Fragment that collects three entries from the user and sends them, with the selected card, to
 * the server to verify ownership of that card. onCreateView inflates the layout once and findViews
 * wires the fields, the host toolbar buttons and the focus chain, in which a NextTextWatcher moves
 * focus between the three boxes. Tapping verify joins the entries into pinNumber and calls
 * RestClient.verifyCard. The reply arrives through the ApiHitListener callbacks, each of which
 * first hides the progress dialog. setLeftmenuHandler and setCreditCardModal must be called before
 * the view is created, because onCreateView and findViews read them.
 */
package com.renbevo.muve.sidemenus.payment.creditcard;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.torveNex.CustomEditText;
import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.R;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.modals.CreditCardVerifyModelRest;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;

public class Creditcard_verification extends BaseFragment implements View.OnClickListener, ApiHitListener {
    LeftmenuHandler leftmenuHandler;
    ImageView iv_menubtn, iv_menubackbtn;
    CustomEditText et_digit1, et_digit2, et_digit3;
    CustomTextview stop_fraud_offer_text, tv_card_verify_btn, tv_msg_with_card_number;
    /**
     * Cached root view: it is inflated only on the first onCreateView and reused on later calls,
     * so the layout survives onDestroyView.
     */
    View view;


    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    RestClient restClient;

    CreditCardModal creditCardModal;

    public void setCreditCardModal(CreditCardModal creditCardModal) {
        this.creditCardModal = creditCardModal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null)
            view = inflater.inflate(R.layout.fragment_creditcard_verification, container, false);
        findViews();
        iv_menubackbtn.setVisibility(View.VISIBLE);
        iv_menubtn.setVisibility(View.GONE);
        // leftmenuHandler has no null check, so it must be set before the fragment's view is
        // created.
        leftmenuHandler.setHeader("VERIFY CARD OWNERSHIP");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reverses the toolbar swap done in onCreateView, so the host shows its menu button again
        // once this screen goes away.
        iv_menubackbtn.setVisibility(View.GONE);
        iv_menubtn.setVisibility(View.VISIBLE);
    }


    /**
     * Joined value of the three boxes, assigned in onClick just before verifyCard sends it.
     */
    String pinNumber;

    private void findViews() {

        stop_fraud_offer_text = (CustomTextview) view.findViewById(R.id.stop_fraud_offer_text);
        stop_fraud_offer_text.setText("Get LKR 3 off your first ride.");

        restClient = new RestClient(getActivity(), this);
        // These icons are looked up in the activity, not in this fragment's layout, because they
        // belong to the host toolbar.
        iv_menubtn = (ImageView) getActivity().findViewById(R.id.iv_menubtn);
        iv_menubackbtn = (ImageView) getActivity().findViewById(R.id.iv_menubackbtn);

        et_digit1 = (CustomEditText) view.findViewById(R.id.et_digit1);
        et_digit2 = (CustomEditText) view.findViewById(R.id.et_digit2);
        et_digit3 = (CustomEditText) view.findViewById(R.id.et_digit3);
        // The first box gets focus and the soft keyboard is forced open, so the user can type
        // straight away.
        et_digit1.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_digit1, InputMethodManager.SHOW_FORCED);

        // Each watcher gets its own box, the next box and the previous one; the first box has no
        // previous and the last has no next, which ends the chain at both sides.
        et_digit1.addTextChangedListener(new NextTextWatcher(et_digit1, et_digit2, null));
        et_digit2.addTextChangedListener(new NextTextWatcher(et_digit2, et_digit3, et_digit1));
        et_digit3.addTextChangedListener(new NextTextWatcher(et_digit3, null, et_digit2));
        et_digit1.setOnClickListener(this);
        et_digit2.setOnClickListener(this);
        et_digit3.setOnClickListener(this);
        tv_card_verify_btn = (CustomTextview) view.findViewById(R.id.tv_card_verify_btn);
        tv_card_verify_btn.setOnClickListener(this);
        tv_msg_with_card_number = (CustomTextview) view.findViewById(R.id.tv_msg_with_card_number);
        tv_msg_with_card_number.setText(R.string.add_card_refundable_amount_note);
        // Only numbers longer than four characters get the card-specific note; for example
        // "4111111111111111" (length 16) gives substring(12, 16) = "1111". Otherwise the generic
        // note set above stays.
        if (creditCardModal != null) {
            String card_numer = creditCardModal.getNumber();
            if (card_numer != null && card_numer.length() > 4) {
                int card_length = card_numer.length();
                String lastfour = card_numer.substring(card_length - 4, card_length);
                String formatted_string = getString(R.string.add_card_refundable_amount_note_with_card, lastfour);
                tv_msg_with_card_number.setText(formatted_string);
            }
        }
    }

    private void verifyCard() {
        restClient.showProgDialog();
        // The request is asynchronous; its outcome reaches onSuccessResponse, onFailResponse,
        // onRestError or networkNotAvailable.
        restClient.verifyCard(creditCardModal, pinNumber);
    }

    @Override
    public void onSuccessResponse(int resultID, Object result) {
        restClient.hideProgDialog();
        // The result is cast to String; a reply that is not valid JSON is reported as a failure
        // with code 200.
        String response = (String) result;
        if (Utils.checkValidJSON(response)) {
            // 70: verify card request
            if (resultID == 70) {
                Gson gson = new Gson();
                CreditCardVerifyModelRest creditCardVerifyModal = gson.fromJson(response, CreditCardVerifyModelRest.class);
                if (creditCardVerifyModal.isError()) {
                    restClient.showErrorDialog(creditCardVerifyModal.getMessage());
                    if (creditCardVerifyModal.getData() != null) {
                        // attempts is compared as the string "2". Only that value closes the
                        // screen after the error dialog; any other value keeps the user here to
                        // try again.
                        if (creditCardVerifyModal.getData().getAttempts() != null && creditCardVerifyModal.getData().getAttempts().equals("2")) {
                            getActivity().onBackPressed();
                        }
                    }
                } else {
                    Utils.showToast(getContext(), creditCardVerifyModal.getMessage());
                    // On success the screen is popped first and the listener is then given the
                    // card id. getData() is not null-checked on this path.
                    getActivity().onBackPressed();
                    if (creditCardVerificationListner != null) {
                        creditCardVerificationListner.onVerified(creditCardVerifyModal.getData().getId());
                    }
                }
            }
        } else restClient.showFailresponse("Error", 200, result);
    }

    @Override
    public void onFailResponse(int resultID, int errorCode, Object responseObj) {
        restClient.hideProgDialog();
        restClient.showFailresponse("Error", errorCode, responseObj);

    }

    @Override
    public void onRestError(int resultID, Exception e) {
        restClient.hideProgDialog();
        // Unknown-host and closed-connection errors are shown as the connectivity message; any
        // other exception goes to the generic exception display.
        if (e instanceof UnknownHostException || e instanceof ConnectionClosedException) {
            String msg = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(msg);
        } else
            restClient.showExcption("Error ", e);

    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_card_verify_btn) {

            String amount1 = et_digit1.getText().toString().trim();
            String amount2 = et_digit2.getText().toString().trim();
            String amount3 = et_digit3.getText().toString().trim();

            // Because of trim, a box that holds only whitespace counts as empty. Example: "1", "2"
            // and "3" give pinNumber "123".
            if (amount1 != null && !amount1.isEmpty() && amount2 != null && !amount2.isEmpty() && amount3 != null && !amount3.isEmpty()) {
                pinNumber = amount1 + amount2 + amount3;
                verifyCard();
                Utils.hideKeyboard(getActivity());
            } else {
                restClient.showErrorDialog("Please enter valid amount.");
            }

        }

    }

    private CreditCardVerificationListner creditCardVerificationListner;

    public void setCreditCardVerificationListner(CreditCardVerificationListner creditCardVerificationListner) {
        this.creditCardVerificationListner = creditCardVerificationListner;
    }

    /**
     * Invoked only on a successful verification, with the card id taken from the response data.
     */
    public interface CreditCardVerificationListner {
        public void onVerified(String card_id);
    }

    /**
     * Static, so it holds no reference to the fragment, only to the boxes it is given.
     */
    public static class NextTextWatcher implements TextWatcher {
        EditText next, previous, selft;


        public NextTextWatcher(EditText selft, EditText next, EditText previous) {
            this.selft = selft;
            this.next = next;

            this.previous = previous;

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A non-empty box moves focus to the next one and selects its text, so new typing
            // replaces it. Clearing a box moves focus back; for example, typing in box 2 jumps to
            // box 3, and emptying box 2 jumps to box 1.
            if (editable.toString().length() > 0) {
                if (next != null) {
                    next.requestFocus();
                    next.selectAll();
                }
            } else {
                if (previous != null) previous.requestFocus();
            }
        }
    }
}
