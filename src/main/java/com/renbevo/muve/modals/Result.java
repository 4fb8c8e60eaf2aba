package com.renbevo.muve.modals;

/**
 * Generic response envelope with a typed data payload.
 */
public class Result<T> {
    Boolean error;
    Integer code;
    String message;
    T data;

    public T getData() {
        return data;
    }
}
