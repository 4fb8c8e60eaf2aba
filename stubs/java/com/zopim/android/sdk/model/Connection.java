// Stand-in for the Zopim chat SDK's Connection state.
package com.zopim.android.sdk.model;

public final class Connection {
    public enum Status {
        NO_CONNECTION, CONNECTING, CONNECTED, CLOSED
    }

    private final Status status;

    public Connection(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
