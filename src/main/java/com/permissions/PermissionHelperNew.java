package com.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renbevo.muve.dialogs.PremissionErroDialog;

/**
 * Runtime permission checks and requests. Request codes: 1224 call, 1225 location, 1228 phone
 * state. The listener given with a request is kept per request code and called from
 * onSpecificRequestPermissionsResult, which the hosting activity or fragment must forward. A
 * listener stays stored until the next request with the same code.
 */
public class PermissionHelperNew {
    public static final int CALL_REQUEST = 1224;
    public static final int LOCATION_REQUEST = 1225;
    public static final int PHONE_STATE_REQUEST = 1228;

    /**
     * Set when the user is sent to the app's system settings; the activity checks it on resume.
     */
    public static boolean requestingPermissionFromSetting = false;
    public static int requestingPermissionFromSettingCode;

    private static final SparseArray<OnSpecificPermissionGranted> listeners = new SparseArray<>();

    private static String[] getPermissions(int requestCode) {
        switch (requestCode) {
            case CALL_REQUEST:
                return new String[]{Manifest.permission.CALL_PHONE};
            case PHONE_STATE_REQUEST:
                return new String[]{Manifest.permission.READ_PHONE_STATE};
            default:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
    }

    private static boolean hasPermissions(Context context, int requestCode) {
        for (String permission : getPermissions(requestCode)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasLocationPermission(Context context) {
        return hasPermissions(context, LOCATION_REQUEST);
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermissions(context, PHONE_STATE_REQUEST);
    }

    /**
     * Each need* method returns true when the permission is missing and a request was made, and
     * false when it is already granted.
     */
    public static boolean needLocationPermission(Activity activity, OnSpecificPermissionGranted listener) {
        return request(activity, null, LOCATION_REQUEST, listener);
    }

    public static boolean needPhoneStatePermission(Activity activity, OnSpecificPermissionGranted listener) {
        return request(activity, null, PHONE_STATE_REQUEST, listener);
    }

    public static boolean needCallPermission(Activity activity, OnSpecificPermissionGranted listener) {
        return request(activity, null, CALL_REQUEST, listener);
    }

    /**
     * The request goes through the fragment, which must forward its onRequestPermissionsResult.
     */
    public static boolean needCallPermission(Fragment fragment, OnSpecificPermissionGranted listener) {
        return request(fragment.getActivity(), fragment, CALL_REQUEST, listener);
    }

    private static boolean request(Activity activity, Fragment fragment, int requestCode, OnSpecificPermissionGranted listener) {
        if (hasPermissions(activity, requestCode)) {
            return false;
        }
        listeners.put(requestCode, listener);
        requestPermissions(activity, fragment, requestCode);
        return true;
    }

    private static void requestPermissions(Activity activity, Fragment fragment, int requestCode) {
        if (fragment != null) {
            fragment.requestPermissions(getPermissions(requestCode), requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, getPermissions(requestCode), requestCode);
        }
    }

    /**
     * Calls the listener stored for the request code: granted when every permission was granted;
     * otherwise "never ask again" when the system would no longer show its dialog.
     */
    public static void onSpecificRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        OnSpecificPermissionGranted listener = listeners.get(requestCode);
        if (listener == null || permissions == null || permissions.length == 0) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                boolean neverAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                listener.onPermissionGranted(false, neverAskAgain, permissions[i], requestCode);
                return;
            }
        }
        listener.onPermissionGranted(true, false, permissions[0], requestCode);
    }

    /**
     * Explains that the permission is needed and offers the app's settings page. For a mandatory
     * permission, cancelling closes the activity.
     */
    public static void showNeverAskAlert(final Activity activity, final boolean mandatory, final int requestCode) {
        new PremissionErroDialog(activity, getReason(requestCode) + " Please allow it in the app settings.", new PremissionErroDialog.PremissionErroDialogListner() {
            @Override
            public void clickOnok(Dialog dialog) {
                dialog.dismiss();
                requestingPermissionFromSetting = true;
                requestingPermissionFromSettingCode = requestCode;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }

            @Override
            public void clickOncancel(Dialog dialog) {
                dialog.dismiss();
                if (mandatory) {
                    activity.finish();
                }
            }
        }).show();
    }

    public static void showSpecificDenyAlert(Activity activity, String permission, int requestCode, boolean mandatory) {
        showSpecificDenyAlert(activity, permission, requestCode, mandatory, null);
    }

    /**
     * Explains the denied permission and asks again (through the fragment when given); the
     * listener of the last request for the code gets the result. For a mandatory permission,
     * cancelling closes the activity.
     */
    public static void showSpecificDenyAlert(final Activity activity, String permission, final int requestCode, final boolean mandatory, final Fragment fragment) {
        new PremissionErroDialog(activity, getReason(requestCode), new PremissionErroDialog.PremissionErroDialogListner() {
            @Override
            public void clickOnok(Dialog dialog) {
                dialog.dismiss();
                requestPermissions(activity, fragment, requestCode);
            }

            @Override
            public void clickOncancel(Dialog dialog) {
                dialog.dismiss();
                if (mandatory) {
                    activity.finish();
                }
            }
        }).show();
    }

    private static String getReason(int requestCode) {
        switch (requestCode) {
            case CALL_REQUEST:
                return "Call permission is needed to call your driver.";
            case PHONE_STATE_REQUEST:
                return "Phone permission is needed to call for an ambulance.";
            default:
                return "Location permission is needed to find your pickup location.";
        }
    }

    public interface OnSpecificPermissionGranted {
        void onPermissionGranted(boolean isGranted, boolean isNeverAskAgain, String permission, int requestCode);
    }
}
