package com.renbevo.muve.perfrences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbevo.muve.modals.CheckFareModal;
import com.renbevo.muve.modals.ReferralmodalRest;
import com.renbevo.muve.modals.Ridermodal;

/**
 * The app's stored values, in one SharedPreferences file. Objects are kept as Gson JSON; missing
 * strings read as "" and missing objects as null.
 */
public class AppPrefs {

    private static final String PREFS_NAME = "rider_prefs";

    private static final String KEY_USER = "user_detail";
    private static final String KEY_AUTH = "auth_data";
    private static final String KEY_REFERRAL = "referral_data";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_CONFIG = "config_data";
    private static final String KEY_COUNTRY_CODE = "current_country_code";
    private static final String KEY_COUNTRY_NAME = "current_country_name";
    /**
     * The fare request saved by RideDetail_Frag when the booking was made.
     */
    private static final String KEY_CHECK_FARE_MODEL = "CHECK_FARE_MODEL";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static <T> T getObject(Context context, String key, Class<T> type) {
        String json = getStringKeyvaluePrefs(context, key);
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * A null value removes the key.
     */
    public static void setStringKeyvaluePrefs(Context context, String key, String value) {
        if (value == null) {
            prefs(context).edit().remove(key).apply();
        } else {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public static String getStringKeyvaluePrefs(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setBooleanKeyvaluePrefs(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanKeyvaluePrefs(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void saveUserdetail(Context context, Ridermodal.UserDetail userDetail) {
        setStringKeyvaluePrefs(context, KEY_USER, userDetail == null ? null : new Gson().toJson(userDetail));
    }

    /**
     * A new copy on each call; null when no user is stored.
     */
    public static Ridermodal.UserDetail getuserDetail(Context context) {
        return getObject(context, KEY_USER, Ridermodal.UserDetail.class);
    }

    public static void saveAuthData(Context context, Ridermodal.OauthTokenDetails oauth) {
        setStringKeyvaluePrefs(context, KEY_AUTH, oauth == null ? null : new Gson().toJson(oauth));
    }

    public static Ridermodal.OauthTokenDetails getAuthData(Context context) {
        return getObject(context, KEY_AUTH, Ridermodal.OauthTokenDetails.class);
    }

    public static void saveReferralData(Context context, ReferralmodalRest.Referralmodal referral) {
        setStringKeyvaluePrefs(context, KEY_REFERRAL, referral == null ? null : new Gson().toJson(referral));
    }

    public static ReferralmodalRest.Referralmodal getReferralData(Context context) {
        return getObject(context, KEY_REFERRAL, ReferralmodalRest.Referralmodal.class);
    }

    public static void saveDeviceToken(Context context, String fcmToken) {
        setStringKeyvaluePrefs(context, KEY_DEVICE_TOKEN, fcmToken);
    }

    public static String getDeviceToken(Context context) {
        return getStringKeyvaluePrefs(context, KEY_DEVICE_TOKEN);
    }

    /**
     * Written by Utils.saveDeviceid.
     */
    public static void saveDeviceId(Context context, String deviceId) {
        setStringKeyvaluePrefs(context, KEY_DEVICE_ID, deviceId);
    }

    public static String getDeviceId(Context context) {
        return getStringKeyvaluePrefs(context, KEY_DEVICE_ID);
    }

    /**
     * Raw body of the configuration call (api 83).
     */
    public static void saveConfigData(Context context, String json) {
        setStringKeyvaluePrefs(context, KEY_CONFIG, json);
    }

    public static void setCurrentCountry(Context context, String countryCode, String countryName) {
        prefs(context).edit().putString(KEY_COUNTRY_CODE, countryCode).putString(KEY_COUNTRY_NAME, countryName).apply();
    }

    /**
     * The country name (e.g. "Sri Lanka"); "" when unset.
     */
    public static String getCurrentCountry(Context context) {
        return getStringKeyvaluePrefs(context, KEY_COUNTRY_NAME);
    }

    /**
     * The fare request of the current booking; an empty request when none is stored.
     */
    public static CheckFareModal getCheckFareModal(Context context) {
        CheckFareModal modal = getObject(context, KEY_CHECK_FARE_MODEL, CheckFareModal.class);
        return modal != null ? modal : new CheckFareModal();
    }

    /**
     * Clears the session and every cached value. The device id and FCM token belong to the device,
     * so they are kept.
     */
    public static void clearPrefsdata(Context context) {
        String deviceId = getDeviceId(context);
        String deviceToken = getDeviceToken(context);
        prefs(context).edit().clear().putString(KEY_DEVICE_ID, deviceId).putString(KEY_DEVICE_TOKEN, deviceToken).apply();
    }
}
