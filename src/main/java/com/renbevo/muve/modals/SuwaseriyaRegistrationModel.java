package com.renbevo.muve.modals;

/**
 * Registration reply of the ambulance service.
 */
public class SuwaseriyaRegistrationModel {
    String app_id;

    public String getApp_id() {
        return app_id;
    }
}
