package com.renbevo.muve.modals;

/**
 * Corporate self-booking status.
 */
public class SimpleResponse extends BaseApiModal {
    SelfBookingResponseData data;

    public SelfBookingResponseData getData() {
        return data;
    }

    /**
     * is_self_book "0" means not a corporate rider.
     */
    public static class SelfBookingResponseData {
        String is_self_book;

        public String getIs_self_book() {
            return is_self_book;
        }
    }
}
