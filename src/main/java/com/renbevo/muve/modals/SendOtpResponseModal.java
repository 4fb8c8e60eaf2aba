package com.renbevo.muve.modals;

/**
 * OTP send / resend / forgot-password reply. otp, OTP and data are three separate keys, each read
 * by a different caller.
 */
public class SendOtpResponseModal extends BaseApiModal {
    String data;
    String otp;
    String OTP;

    public String getData() {
        return data;
    }

    public String getOtp() {
        return otp;
    }

    public String getOTP() {
        return OTP;
    }
}
