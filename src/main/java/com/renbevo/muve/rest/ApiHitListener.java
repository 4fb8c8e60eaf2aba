package com.renbevo.muve.rest;

/**
 * Receives the results of RestClient calls. requestCode is the apiId of the call; a response is
 * the body as a String.
 */
public interface ApiHitListener {

    void onSuccessResponse(int requestCode, Object response);

    void onFailResponse(int requestCode, int statusCode, Object response);

    void onRestError(int requestCode, Exception e);

    void networkNotAvailable();
}
