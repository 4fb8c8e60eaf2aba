package com.renbevo.muve.modals;

/**
 * Common response envelope. Declares no data field: subclasses declare their own with differing
 * types, and Gson rejects a JSON name declared twice in one hierarchy.
 */
public class BaseApiModal {
    int code;
    boolean error;
    String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
