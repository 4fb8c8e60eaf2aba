package com.renbevo.muve.utilities;

import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.SocilaData;

/**
 * Analytics events for logins and sign-ups. No analytics service is set up here, so the events
 * are only written to the debug log.
 */
public class FabricEventHelper {

    public static void sendSocialLoginSuccess(SocilaData socilaData) {
        if (socilaData != null) {
            Utils.printLog("Event: login via " + socilaData.getLoginfrom());
        }
    }

    public static void sendFinalRegisterSuccess(Ridermodal.UserDetail userDetail) {
        if (userDetail != null) {
            Utils.printLog("Event: sign-up via " + userDetail.getLoginfrom());
        }
    }
}
