package com.renbevo.muve.dialogs;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbevo.muve.modals.AvgRatingModalrest;
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.modals.CreditCardResponse;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * PaymentMethodSelectionDialog with the local methods before its verified cards and "Add New
 * Card" row: Cash, Points, Corporate (only when corporate booking is allowed) and mCash. The ids
 * of the local methods are the ones the rest of the app uses for them (-2 cash, -1 points, -3
 * corporate, -4 mCash).
 */
public class PaymentMethodSelectionDialogSL extends PaymentMethodSelectionDialog {

    public PaymentMethodSelectionDialogSL(Context context, CreditCardModal creditCardModal, PaymentMethodSelectionDialogListner paymentMethodSelectionDialogListner) {
        super(context, creditCardModal, paymentMethodSelectionDialogListner);
    }

    @Override
    public void getRiderCards() {
        super.getRiderCards();
        addLocalMethods(AppPrefs.getStringKeyvaluePrefs(context, "creditcards"));
    }

    @Override
    public void onSuccessResponse(int requestId, Object Response) {
        super.onSuccessResponse(requestId, Response);
        if (requestId == 48 && isShowing()) {
            addLocalMethods((String) Response);
        }
    }

    /**
     * Puts the local methods first whenever the list was filled without them. Free rides and
     * points come from the card response, "0" when unknown.
     */
    private void addLocalMethods(String cardList) {
        if (creditCardmodalList.get(0).isCash()) {
            return;
        }
        AvgRatingModalrest.RefData refData = null;
        if (Utils.checkValidJSON(cardList)) {
            try {
                refData = new Gson().fromJson(cardList, CreditCardResponse.class).getRefdata();
            } catch (JsonSyntaxException jse) {
                // malformed data leaves the points unknown
            }
        }
        List<CreditCardModal> localMethods = new ArrayList<>();
        localMethods.add(localMethod("-2", "Cash"));
        CreditCardModal points = localMethod("-1", "Points");
        points.setFreeRides(refData != null ? refData.getChapchapride() : "0");
        points.setWalletMoney(refData != null ? refData.getChapchapmoney() : "0");
        localMethods.add(points);
        if (AppPrefs.getBooleanKeyvaluePrefs(context, "corporate_booking")) {
            localMethods.add(localMethod("-3", "Company"));
        }
        localMethods.add(localMethod("-4", "mCash"));
        creditCardmodalList.addAll(0, localMethods);
        paymentMethodSelectionAdapter.notifyDataSetChanged();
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
}
