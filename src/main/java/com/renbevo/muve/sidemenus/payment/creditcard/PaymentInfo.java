/*
 * Looks through a card list response and returns true if at least one card has status "verified",
 * compared without regard to case; it returns false for a null or empty list.
 */
package com.renbevo.muve.sidemenus.payment.creditcard;

import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.modals.CreditCardResponse;

import java.util.List;

public class PaymentInfo {

    public boolean checkActiveCards(CreditCardResponse creditCardResponse) {
        boolean status = false;
        List<CreditCardModal> ccList = creditCardResponse.getData();
        if (ccList != null && ccList.size() > 0) {
            // The loop does not stop at the first match; the result is the same either way.
            for (int i = 0; i < ccList.size(); i++) {
                CreditCardModal creditCardModal = ccList.get(i);
                if (creditCardModal.getStatus().toLowerCase().equals("verified")) {
                    status = true;
                }
            }
        }
        return status;
    }
}
