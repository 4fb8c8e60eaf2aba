package com.renbevo.muve.activities;

import android.content.Intent;
import android.os.Bundle;

import com.renbevo.muve.utilities.Utils;

/**
 * The number screen of EnterMobileNumberActivity, opened from VerifyMobileNumberActivity for a
 * result: the new number gets an OTP, then the number, code, OTP and social user go back as
 * extras ("mobileNumber", "mobile_code", "otp", "socialuser").
 */
public class ChangeMobileNumberActivity extends EnterMobileNumberActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current number and code are the starting values.
        String mobile_code = getIntent().getStringExtra("mobile_code");
        if (Utils.checkValidString(mobile_code)) {
            tv_country_code.setText(mobile_code);
        }
        String mobileNumber = getIntent().getStringExtra("mobileNumber");
        if (Utils.checkValidString(mobileNumber)) {
            et_mobilenumber.setText(mobileNumber);
        }
    }

    /**
     * Sends the new number back to the verify screen instead of opening another one.
     */
    @Override
    void goToVerifyMobileNumber(String otp) {
        Bundle bundle = new Bundle();
        bundle.putString("mobileNumber", Utils.getFormatedNumber(et_mobilenumber.getText().toString().trim()));
        bundle.putString("mobile_code", tv_country_code.getText().toString().trim());
        bundle.putString("otp", otp);
        bundle.putString("socialuser", socialuser);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
