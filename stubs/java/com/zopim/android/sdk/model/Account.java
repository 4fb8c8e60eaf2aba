// Stand-in for the Zopim chat SDK's Account: online or offline (see ZopimChatApi.accountOnline).
package com.zopim.android.sdk.model;

public final class Account {
    public enum Status {
        ONLINE, OFFLINE
    }

    private final Status status;

    public Account(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
