// Stand-in for the Mastercard gateway SDK's GatewayMap: a map whose set() chains.
package com.mastercard.gateway.android.sdk;

import java.util.LinkedHashMap;

public class GatewayMap extends LinkedHashMap<String, Object> {
    public GatewayMap set(String path, Object value) {
        put(path, value);
        return this;
    }
}
