package com.renbevo.muve.modals;

/**
 * Mobile-cash payment page reply; statusCode 1000 is success.
 */
public class MCashResponse {
    int statusCode;
    String url;

    public int getStatusCode() {
        return statusCode;
    }

    public String getUrl() {
        return url;
    }
}
