// Stand-in for the Mastercard payment gateway SDK (billing): updateSession answers unpaid (an error) on the
// main looper. Only test code may set succeedForTests to make it answer success; nothing else sets it.
package com.mastercard.gateway.android.sdk;

import android.os.Handler;
import android.os.Looper;

public class Gateway {
    public enum Region {
        ASIA_PACIFIC, EUROPE, NORTH_AMERICA, MTF
    }

    /** Set only by tests. */
    public static boolean succeedForTests;

    private String merchantId;
    private Region region;

    public Gateway setMerchantId(String merchantId) {
        this.merchantId = merchantId;
        return this;
    }

    public Gateway setRegion(Region region) {
        this.region = region;
        return this;
    }

    public void updateSession(final String sessionId, final String apiVersion, final GatewayMap payload, final GatewayCallback callback) {
        final boolean succeed = succeedForTests;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (succeed) {
                    callback.onSuccess(new GatewayMap().set("session.id", sessionId).set("session.updateStatus", "SUCCESS"));
                } else {
                    callback.onError(new GatewayException("Payment gateway not available: session not updated."));
                }
            }
        });
    }
}
