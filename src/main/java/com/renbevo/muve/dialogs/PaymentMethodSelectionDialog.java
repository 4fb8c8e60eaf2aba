/*
 * Shows a bottom-anchored list of the rider's verified payment cards and reports the user's choice
 * to a listener. Construction reads the card list cached in preferences under "creditcards", keeps
 * only entries whose status is "VERIFIED", appends an "Add New Card" entry, starts a network
 * request for the card list and shows the dialog at once. A successful response with requestId 48
 * rebuilds the same list through the same filter, and the adapter is then notified. Tapping the
 * last row asks the listener for a new card, and tapping any other row hands that card to the
 * listener.
 */
package com.renbevo.muve.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.adapters.PaymentMethodSelectionAdapter;
import com.renbevo.muve.modals.AvgRatingModalrest;
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.modals.CreditCardResponse;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own REST callback and list click handler, so responses and taps land in the methods
 * below.
 */
public class PaymentMethodSelectionDialog extends Dialog implements ApiHitListener,AdapterView.OnItemClickListener {
    Context context;
    ListView lv_creditcards;
    ImageView iv_cancel_btn;
    PaymentMethodSelectionDialogListner paymentMethodSelectionDialogListner;
    /**
     * Handed to the adapter once and then only cleared and refilled in place, never reassigned.
     * After each refill its last element is the "Add New Card" entry, and onItemClick depends on
     * that order.
     */
    List<CreditCardModal> creditCardmodalList = new ArrayList<>();
    RestClient restClient;
    MyApplication myapp;
    PaymentMethodSelectionDialog dia;
    PaymentMethodSelectionAdapter paymentMethodSelectionAdapter;
    /**
     * The adapter and the selected card are set before getRiderCards runs, because getRiderCards
     * calls show(), which runs onCreate, which attaches the adapter to the ListView.
     */
    public PaymentMethodSelectionDialog(Context context, CreditCardModal creditCardModal,PaymentMethodSelectionDialogListner paymentMethodSelectionDialogListner) {
        super(context);
        this.context = context;
        this.paymentMethodSelectionDialogListner = paymentMethodSelectionDialogListner;
        dia = this;
        restClient = new RestClient(context, this);
        myapp = (MyApplication) context.getApplicationContext();
        paymentMethodSelectionAdapter = new PaymentMethodSelectionAdapter(this.context,creditCardmodalList);
        paymentMethodSelectionAdapter.setSelectedCard(creditCardModal);

        getRiderCards();
    }

    /**
     * If the cached JSON is invalid, cannot be parsed or is flagged as an error, the list is not
     * cleared and only the add-card entry is appended. Example: cached cards with statuses
     * VERIFIED, PENDING, VERIFIED give [card1, card3, Add New Card].
     */
    public void getRiderCards() {
        String cardList = AppPrefs.getStringKeyvaluePrefs(context, "creditcards");
        if (Utils.checkValidJSON(cardList)) {
            Gson gson = new Gson();
            CreditCardResponse creditCardResponse = null;
            try {
                creditCardResponse = gson.fromJson(cardList, CreditCardResponse.class);
            } catch (JsonSyntaxException jse) {
                // malformed cached data is ignored
            }
            if (creditCardResponse != null && !creditCardResponse.isError()) {
                creditCardResponse.getRefdata();
                creditCardmodalList.clear();
                List<CreditCardModal> creditCardModal1List = creditCardResponse.getData();
                if (creditCardModal1List != null) {
                    if (creditCardModal1List.size() > 0) {
                        for (CreditCardModal creditCardModal : creditCardModal1List) {
                            if(creditCardModal.getStatus().equals("VERIFIED")){
                                creditCardmodalList.add(creditCardModal);
                            }

                        }
                    }
                }


            }
        }

        // Inserting at index size() appends, so the add-card entry ends up last.
        creditCardmodalList.add(creditCardmodalList.size(), addCard());
        // The reply comes back through onSuccessResponse, onFailResponse, onRestError or
        // networkNotAvailable.
        this.restClient.getMyCardList();
        // Shows the dialog immediately with the cached cards, without waiting for the network
        // reply.
        this.show();
    }

    /* builds the wallet entry */
    private CreditCardModal addWallet(AvgRatingModalrest.RefData refData) {
        // "0" is used for both counts when refData is null.
        String freeRide = "0";
        String walletMoney = "0";
        if (refData != null) {
            freeRide = refData.getChapchapride();
            walletMoney = refData.getChapchapmoney();
        }
        CreditCardModal creditCardModal = new CreditCardModal();
        // Marked by id "0", the number text "WALLET" and the wallet flag.
        creditCardModal.setId("0");
        creditCardModal.setNumber("WALLET");
        creditCardModal.setWallet(true);
        creditCardModal.setFreeRides(freeRide);
        creditCardModal.setWalletMoney(walletMoney);

        return creditCardModal;
    }


    private CreditCardModal addCard() {
        CreditCardModal creditCardModal =new CreditCardModal();
        // onItemClick finds this entry by its position as the last row, not by this "-1" id.
        creditCardModal.setId("-1");
        creditCardModal.setNumber("Add New Card");
        return creditCardModal;

    }
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to be called before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_payment_method_selection, null);
        setContentView(view);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.windowAnimations = R.style.Error_dialog_style;
        // The window's own attributes object is changed here to anchor the dialog to the bottom
        // edge at full width, using the animation style set just above.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        setTitle(null);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Clears any cancel listener, so cancelling only closes the dialog and the listener is not
        // told.
        setOnCancelListener(null);
        iv_cancel_btn = (ImageView) view.findViewById(R.id.iv_cancel_btn);
        lv_creditcards = (ListView) view.findViewById(R.id.lv_creditcards);
        lv_creditcards.setOnItemClickListener(this);
        lv_creditcards.setAdapter(paymentMethodSelectionAdapter);
        iv_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                dismiss();
            }
        });

    }

    @Override
    public void onSuccessResponse(int requestId, Object Response) {
        // The progress dialog is hidden before the isShowing check, so it is cleared even when
        // this dialog has already been dismissed.
        restClient.hideProgDialog();
        // No list update is made once the dialog is no longer showing.
        if (!isShowing())
            return;
        String responseString = (String) Response;
        // Only requestId 48 is handled. Any other id is ignored once progress is hidden.
        if (requestId == 48) {
            if (Utils.checkValidJSON(responseString)) {
                Gson gson = new Gson();
                CreditCardResponse creditCardResponse = null;
                try {
                    creditCardResponse = gson.fromJson(responseString, CreditCardResponse.class);
                } catch (JsonSyntaxException jse) {
                    // malformed response is ignored
                }
                // A body that is valid JSON but fails to parse leaves the current list and adapter
                // untouched.
                if (creditCardResponse == null) {
                    return;
                }
                if (!creditCardResponse.isError()) {
                    creditCardResponse.getRefdata();
                    // Replaces the cached rows with fresh verified cards, so a card that is no
                    // longer verified drops out.
                    creditCardmodalList.clear();
                    List<CreditCardModal> creditCardModal1List = creditCardResponse.getData();
                    if (creditCardModal1List != null) {
                        if (creditCardModal1List.size() > 0) {
                            for (CreditCardModal creditCardModal : creditCardModal1List) {
                                if(creditCardModal.getStatus().equals("VERIFIED")){
                                    creditCardmodalList.add(creditCardModal);
                                }
                            }
                        }
                    }
                    creditCardmodalList.add(creditCardmodalList.size(), addCard());
                    // The null check covers a callback that arrives before the adapter exists.
                    if(paymentMethodSelectionAdapter!=null){
                        paymentMethodSelectionAdapter.notifyDataSetChanged();
                    }
                } else {
                    restClient.showErrorDialog(creditCardResponse.getMessage());
                }
            } else {
                // A non-JSON body is reported as a failure, using 200 as the status code.
                restClient.showFailresponse("Error", 200, Response);
            }
        }


    }

    @Override
    public void onFailResponse(int requestId, int failureCode, Object Response) {
        restClient.hideProgDialog();
        restClient.showFailresponse("Error ", failureCode, Response);
    }

    @Override
    public void onRestError(int requestId, Exception e) {
        restClient.hideProgDialog();
        // Unknown-host and connection-closed errors get the localized internet message. Every
        // other exception goes through the generic handler.
        if (e instanceof UnknownHostException || e instanceof ConnectionClosedException) {
            String error = context.getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(error);
        } else {
            restClient.showExcption("Error ", e);
        }

    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        // Hands the no-network case to the RestClient after the progress dialog is hidden.
        restClient.netNotAvail();
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need to access the
     * data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: with [cardA, cardB, Add New Card], position 2 asks for a new card and position
        // 0 passes cardA. Neither branch dismisses the dialog. The listener receives it and can
        // close it.
        if(position == creditCardmodalList.size()-1){
            if(paymentMethodSelectionDialogListner !=null){
                paymentMethodSelectionDialogListner.onNewCardSelected(this);
            }
        }else{
            CreditCardModal creditCardModal = creditCardmodalList.get(position);
            if(paymentMethodSelectionDialogListner !=null){
                paymentMethodSelectionDialogListner.onPaymentMethodSelected(this,creditCardModal);
            }

        }
    }

    /**
     * Both callbacks pass the dialog itself, so the listener decides when it closes.
     */
    public interface PaymentMethodSelectionDialogListner{
        void onPaymentMethodSelected(Dialog dialog,CreditCardModal creditCardModal);
        void onNewCardSelected(Dialog dialog);
    }
}
