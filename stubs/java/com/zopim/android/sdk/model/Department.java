// Stand-in for the Zopim chat SDK's Department (the stand-in account has none).
package com.zopim.android.sdk.model;

public class Department {
    public enum Status {
        ONLINE, OFFLINE
    }

    private String name;
    private Status status;

    public Department() {
    }

    public Department(String name, Status status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public Status getStatus() {
        return status;
    }
}
