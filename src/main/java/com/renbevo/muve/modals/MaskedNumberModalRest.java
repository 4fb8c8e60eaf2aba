/*
 * Wraps a reply whose data object carries just one phone number, kept as a string.
 */
package com.renbevo.muve.modals;

public class MaskedNumberModalRest extends BaseApiModal {
    MaskedNumber data;

    public MaskedNumber getData() {
        return data;
    }

    public static class MaskedNumber {
        String twilio_number;

        public String getTwilio_number() {
            return twilio_number;
        }
    }
}
