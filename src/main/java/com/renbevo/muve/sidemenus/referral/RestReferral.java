/*
 * Wraps the referral earnings breakdown request for a caller that supplies an InitializeData
 * callback. The caller invokes requestEarningBreakdown with a date range, and RestClient reports
 * back to onSuccessResponse. That method parses the JSON into Result<ReferralBreakdown>, keeps it,
 * and hands its data to the callback. The failure, error and no-network callbacks have empty
 * bodies.
 */
package com.renbevo.muve.sidemenus.referral;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbevo.muve.modals.Result;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.referral.model.ReferralBreakdown;
import com.renbevo.muve.utilities.Utils;

public class RestReferral implements ApiHitListener {
    private Context mContext;
    private RestClient mRestClient;
    /**
     * Last parsed response; it is null until a request with code 80 returns valid JSON, and
     * getResult reads it.
     */
    private Result<ReferralBreakdown> mBreakdownResponse;
    private InitializeData mInitializeAdapter;

    public static RestReferral getInstance(Context context, InitializeData mInitializeAdapter) {
        return new RestReferral(context, mInitializeAdapter);
    }

    public RestReferral(Context context, InitializeData mInitializeAdapter) {
        this.mContext = context;
        mRestClient = new RestClient(mContext, this);
        this.mInitializeAdapter = mInitializeAdapter;
    }

    /**
     * Returns at once; the result arrives later through onSuccessResponse, which only handles
     * request code 80.
     */
    public void requestEarningBreakdown(String fromDate, String toDate) {
        mRestClient.onRequestReferralEarningBreakdown(fromDate, toDate);
    }

    @Override
    public void networkNotAvailable() {

    }

    @Override
    public void onSuccessResponse(int requestCode, Object result) {
        String response = (String) result;
        Gson gson = new Gson();
        switch (requestCode) {
            // referral earning breakdown request
            case 80:
                if (Utils.checkValidJSON(response)) {
                    // A TypeToken is needed because a plain Class literal cannot carry the
                    // ReferralBreakdown type argument through generic erasure.
                    mBreakdownResponse = gson.fromJson(response, new TypeToken<Result<ReferralBreakdown>>() {
                    }.getType());
                    // The callback is skipped when none was given or when Gson returns null.
                    if (mInitializeAdapter != null && mBreakdownResponse != null) {
                        mInitializeAdapter.setAdapter(mBreakdownResponse.getData());
                    }
                } else {
                    // A non-JSON body is reported through showFailresponse, with 200 passed as the
                    // error code.
                    mRestClient.showFailresponse("Error", 200, result);
                }
                break;
        }
    }

    @Override
    public void onFailResponse(int requestCode, int errorCode, Object body) {

    }

    @Override
    public void onRestError(int requestCode, Exception error) {

    }

    /**
     * Valid only after a successful response; before that mBreakdownResponse is null and this
     * throws NullPointerException.
     */
    public ReferralBreakdown getResult() {
        return mBreakdownResponse.getData();
    }

    interface InitializeData {
        void setAdapter(ReferralBreakdown data);
    }
}
