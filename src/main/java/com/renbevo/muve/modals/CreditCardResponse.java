/*
 * Extends BaseApiModal with the list of payment entries and the reference data returned alongside
 * it, and picks the default entry out of that list.
 */
package com.renbevo.muve.modals;

import java.util.List;

public class CreditCardResponse extends BaseApiModal {
    AvgRatingModalrest.RefData refdata;
    List<CreditCardModal> data;

    public List<CreditCardModal> getData() {
        return data;
    }

    public void setData(List<CreditCardModal> data) {
        this.data = data;
    }

    public AvgRatingModalrest.RefData getRefdata() {
        return refdata;
    }

    public void setRefdata(AvgRatingModalrest.RefData refdata) {
        this.refdata = refdata;
    }
    /**
     * Returns the first card whose isdefault equals "yes", ignoring case, or null when the list is
     * null, empty or has no match. An entry with a null isdefault throws.
     */
    public synchronized CreditCardModal getDefaultCard() {
        if (null != data && data.size() != 0) {
            for (CreditCardModal item : data) {
                if (item.getIsdefault().equalsIgnoreCase("yes")) {
                    return item;
                }
            }
        }
        return null;
    }
}
