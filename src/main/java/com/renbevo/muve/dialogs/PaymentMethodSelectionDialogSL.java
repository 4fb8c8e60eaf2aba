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
 * The payment picker with the local methods: Cash, Points, Corporate (only when corporate booking
 * is allowed) and mCash, then the verified cards and the "Add New Card" row last. The ids of the
 * local methods are the ones the rest of the app uses for them (-2 cash, -1 points, -3
 * corporate, -4 mCash). Like PaymentMethodSelectionDialog, the constructor loads the list and
 * shows the dialog itself; a pick does not dismiss it.
 */
public class PaymentMethodSelectionDialogSL extends Dialog implements ApiHitListener, AdapterView.OnItemClickListener {
    Context context;
    ListView lv_creditcards;
    ImageView iv_cancel_btn;
    PaymentMethodSelectionDialogListner paymentMethodSelectionDialogListner;
    List<CreditCardModal> creditCardmodalList = new ArrayList<>();
    RestClient restClient;
    PaymentMethodSelectionAdapter paymentMethodSelectionAdapter;

    public PaymentMethodSelectionDialogSL(Context context, CreditCardModal creditCardModal, PaymentMethodSelectionDialogListner paymentMethodSelectionDialogListner) {
        super(context);
        this.context = context;
        this.paymentMethodSelectionDialogListner = paymentMethodSelectionDialogListner;
        restClient = new RestClient(context, this);
        paymentMethodSelectionAdapter = new PaymentMethodSelectionAdapter(this.context, creditCardmodalList);
        paymentMethodSelectionAdapter.setSelectedCard(creditCardModal);
        getRiderCards();
    }

    public void getRiderCards() {
        String cardList = AppPrefs.getStringKeyvaluePrefs(context, "creditcards");
        CreditCardResponse creditCardResponse = null;
        if (Utils.checkValidJSON(cardList)) {
            try {
                creditCardResponse = new Gson().fromJson(cardList, CreditCardResponse.class);
            } catch (JsonSyntaxException jse) {
                // malformed cached data is ignored
            }
        }
        fillList(creditCardResponse);
        // Cached cards are shown straight away and replaced when the server list arrives.
        this.restClient.getMyCardList();
        this.show();
    }

    /**
     * Local methods first, then the verified cards of the response (if any), then the add-card
     * row, which the adapter and onItemClick expect last.
     */
    private void fillList(CreditCardResponse creditCardResponse) {
        creditCardmodalList.clear();
        creditCardmodalList.add(localMethod("-2", "Cash"));
        CreditCardModal points = localMethod("-1", "Points");
        // Free rides and points come from the cached/server card response, "0" when unknown.
        AvgRatingModalrest.RefData refData = creditCardResponse != null ? creditCardResponse.getRefdata() : null;
        points.setFreeRides(refData != null ? refData.getChapchapride() : "0");
        points.setWalletMoney(refData != null ? refData.getChapchapmoney() : "0");
        creditCardmodalList.add(points);
        if (AppPrefs.getBooleanKeyvaluePrefs(context, "corporate_booking")) {
            creditCardmodalList.add(localMethod("-3", "Company"));
        }
        creditCardmodalList.add(localMethod("-4", "mCash"));
        if (creditCardResponse != null && !creditCardResponse.isError() && creditCardResponse.getData() != null) {
            for (CreditCardModal creditCardModal : creditCardResponse.getData()) {
                if ("VERIFIED".equals(creditCardModal.getStatus())) {
                    creditCardmodalList.add(creditCardModal);
                }
            }
        }
        creditCardmodalList.add(addCard());
    }

    private CreditCardModal localMethod(String id, String label) {
        CreditCardModal creditCardModal = new CreditCardModal();
        creditCardModal.setId(id);
        // The adapter shows the last 8 characters of the number, so the label is padded to 8.
        creditCardModal.setNumber(String.format("%8s", label));
        creditCardModal.setCash("-2".equals(id));
        creditCardModal.setWallet("-1".equals(id));
        creditCardModal.setIsPaymentMethodCorporate("-3".equals(id));
        creditCardModal.setIsPaymentMethodMCash("-4".equals(id));
        return creditCardModal;
    }

    private CreditCardModal addCard() {
        CreditCardModal creditCardModal = new CreditCardModal();
        creditCardModal.setId("-1");
        creditCardModal.setNumber("Add New Card");
        return creditCardModal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_payment_method_selection, null);
        setContentView(view);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.windowAnimations = R.style.Error_dialog_style;
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        setTitle(null);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        iv_cancel_btn = (ImageView) view.findViewById(R.id.iv_cancel_btn);
        lv_creditcards = (ListView) view.findViewById(R.id.lv_creditcards);
        lv_creditcards.setOnItemClickListener(this);
        lv_creditcards.setAdapter(paymentMethodSelectionAdapter);
        iv_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onSuccessResponse(int requestId, Object Response) {
        restClient.hideProgDialog();
        if (!isShowing())
            return;
        String responseString = (String) Response;
        if (requestId == 48) {
            if (Utils.checkValidJSON(responseString)) {
                CreditCardResponse creditCardResponse = null;
                try {
                    creditCardResponse = new Gson().fromJson(responseString, CreditCardResponse.class);
                } catch (JsonSyntaxException jse) {
                    // malformed response is ignored
                }
                if (creditCardResponse == null) {
                    return;
                }
                if (!creditCardResponse.isError()) {
                    fillList(creditCardResponse);
                    paymentMethodSelectionAdapter.notifyDataSetChanged();
                } else {
                    restClient.showErrorDialog(creditCardResponse.getMessage());
                }
            } else {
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
        if (e instanceof UnknownHostException || e instanceof ConnectionClosedException) {
            restClient.showErrorDialog(context.getResources().getString(R.string.internetmsg));
        } else {
            restClient.showExcption("Error ", e);
        }
    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (paymentMethodSelectionDialogListner == null) {
            return;
        }
        if (position == creditCardmodalList.size() - 1) {
            paymentMethodSelectionDialogListner.onNewCardSelected(this);
        } else {
            paymentMethodSelectionDialogListner.onPaymentMethodSelected(this, creditCardmodalList.get(position));
        }
    }

    public interface PaymentMethodSelectionDialogListner {
        void onPaymentMethodSelected(Dialog dialog, CreditCardModal paymentMethod);

        void onNewCardSelected(Dialog dialog);
    }
}
