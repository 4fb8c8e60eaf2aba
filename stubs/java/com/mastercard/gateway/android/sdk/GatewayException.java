// Stand-in for the Mastercard gateway SDK's error type.
package com.mastercard.gateway.android.sdk;

public class GatewayException extends Exception {
    public GatewayException(String message) {
        super(message);
    }
}
