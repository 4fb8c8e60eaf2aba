/*
 * Shows the rider's wallet balance and offers top-ups, either for a typed amount or through the
 * preset 50, 100 and 200 buttons. Each choice opens EwayPayCreditCardDialog with the amount as a
 * string. The balance comes from the stored user detail. On first creation, an average-rating
 * request refreshes that stored detail and the balance from its refdata. When the dialog reports a
 * successful recharge, onWalletRechargeSuccess adds the amount to the stored balance, saves it and
 * redraws. The check history link opens WalletHistory_Frag.
 */
package com.renbevo.muve.sidemenus.payment.wallet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torveNex.CustomEditText;
import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.dialogs.EwayPayCreditCardDialog;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.AvgRatingModalrest;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

public class Wallet_Frag extends BaseFragment implements View.OnClickListener,ApiHitListener,EwayPayCreditCardDialog.EwayPayCreditCardListner
{
    View v;

    LeftmenuHandler leftmenuHandler;

    TextView tv_wallet_amount,tv_aud50,tv_aud100,tv_aud200,tv_paynowbtn,tv_checkhistory;
    EditText et_amount;
    /**
     * These preset amounts are in the same string form that the payment dialog takes.
     */
    public static final String WALLET_RECHARGE_50 = "50";
    public static final String WALLET_RECHARGE_100 = "100";
    public static final String WALLET_RECHARGE_200 = "200";
    RestClient restClient;
    /**
     * Changed in memory and saved back to prefs after a rating response and after each recharge.
     */
    private Ridermodal.UserDetail userDetail;

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler1)
    {
        this.leftmenuHandler = leftmenuHandler1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reloaded every time the view is created, so a new instance sees the balance saved by an
        // earlier one.
        userDetail = AppPrefs.getuserDetail(getActivity());

        setLeftmenuHandler(((MainActivity)getActivity()).getLeftmenuHandler());

        if (v == null)
        {
            v = inflater.inflate(R.layout.frag_wallet, container, false);

            findViews();
            setData();
            callGetAvgrating();
        }
        return v;
    }

    private void findViews()
    {

        restClient = new RestClient(getActivity(),this);
        // The fields are typed as plain TextView and EditText while the layout holds the custom
        // subclasses.
        tv_wallet_amount = (CustomTextview)v.findViewById(R.id.tv_wallet_amount);
        tv_aud50 = (CustomTextview)v.findViewById(R.id.tv_aud50);
        tv_aud100 = (CustomTextview)v.findViewById(R.id.tv_aud100);
        tv_aud200 = (CustomTextview)v.findViewById(R.id.tv_aud200);
        et_amount = (CustomEditText)v.findViewById(R.id.et_amount);
        tv_paynowbtn = (CustomTextview)v.findViewById(R.id.tv_paynowbtn);
        tv_checkhistory = (CustomTextview)v.findViewById(R.id.tv_checkhistory);

        tv_checkhistory.setOnClickListener(this);
        tv_paynowbtn.setOnClickListener(this);
        tv_aud50.setOnClickListener(this);
        tv_aud100.setOnClickListener(this);
        tv_aud200.setOnClickListener(this);
    }

    private void setData()
    {
        if(userDetail!=null)
        {
            // When no user detail is stored, the layout's default text stays in place.
            tv_wallet_amount.setText(Utils.getValidDecimalFormatWallet(userDetail.getChapchapmoney()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_checkhistory:
                ((MainActivity)getActivity()).addFragment(new WalletHistory_Frag(), true, false, 0);
                break;

            case R.id.tv_paynowbtn:
            {
                String amount = et_amount.getText().toString();
                // An amount rejected by Utils.checkValidString gets the missing-amount message,
                // and no dialog opens.
                if(!Utils.checkValidString(amount))
                {
                    restClient.showErrorDialog(getString(R.string.text_validation_amount));
                    return;
                }

                // Unparseable text leaves 0.0, so "abc" gets the same invalid-amount error as "0"
                // or "-5".
                double amountD = 0.0;
                try
                {
                    amountD = Double.parseDouble(amount);
                }catch (NumberFormatException ex){}

                if(amountD<=0)
                {
                    restClient.showErrorDialog(getString(R.string.text_validation_valid_amount));
                    return;
                }
                // The dialog receives the typed text unchanged, for example "25.50", and reports
                // back to onWalletRechargeSuccess on this fragment.
                new EwayPayCreditCardDialog(getActivity(),amount,this);
            }
                break;


            case R.id.tv_aud50:
                new EwayPayCreditCardDialog(getActivity(),"50",this);
                break;

            case R.id.tv_aud100:
                new EwayPayCreditCardDialog(getActivity(),"100",this);
                break;

            case R.id.tv_aud200:
                new EwayPayCreditCardDialog(getActivity(),"200",this);
                break;
        }
    }


    /*****
     * Call get average rating
     ****/
    private void callGetAvgrating() {
        // The answer arrives in onSuccessResponse as request 23.
        restClient.callAVgRating();
    }






    @Override
    public void onSuccessResponse(int requestId, Object response) {

        // The response is assumed to be a String, and any other type makes this cast throw.
        String responseString = (String)response;
        // 23: average rating request
        if(requestId==23&& Utils.checkValidString(responseString))
        {
            AvgRatingModalrest avgRatingModalrest = null;
            try
            {
                Gson gson = new Gson();
               // A parse failure is swallowed and leaves the model null.
               avgRatingModalrest = gson.fromJson(responseString, AvgRatingModalrest.class);
            }catch (JsonSyntaxException ex){}



            // Skipped when parsing failed, no user detail is stored or the fragment is detached.
            // Otherwise the rating, outstanding balance and language are updated and the whole
            // user detail is saved back. The ride and money values are updated only when refdata
            // is present.
            if(avgRatingModalrest!=null&&userDetail!=null&&getActivity()!=null)
            {
                userDetail.setAvg_rating(avgRatingModalrest.getData());

                AvgRatingModalrest.RefData refData =  avgRatingModalrest.getRefdata();
                if(refData!=null)
                {
                    userDetail.setChapchapride(refData.getChapchapride());
                    userDetail.setChapchapmoney(refData.getChapchapmoney());
                }
                userDetail.setOutstanding_balance(avgRatingModalrest.getOutstanding_balance());
                // The language is stored as "1" whatever the response holds.
                userDetail.setLanguage("1");


                AppPrefs.saveUserdetail(getActivity(),userDetail);

                // The label is redrawn only while the fragment is visible. Otherwise the saved
                // balance appears the next time this fragment is created.
                if(refData!=null&&getActivity()!=null&& Wallet_Frag  .this.isVisible())
                {
                    tv_wallet_amount.setText(Utils.getValidDecimalFormatWallet(refData.getChapchapmoney()));
                }
            }
        }
    }

    /**
     * Failed rating requests are ignored, and the stored balance stays as it was.
     */
    @Override
    public void onFailResponse(int requestId, int statuscode, Object response) {

    }

    @Override
    public void onRestError(int requestId, Exception ex) {

    }

    @Override
    public void networkNotAvailable() {

    }

    @Override
    public void onWalletRechargeSuccess(Dialog dialog, String amount) {

        // The dialog is dismissed before the balance is updated.
        dialog.dismiss();

        // Both strings must parse as doubles, or a NumberFormatException escapes. For example, a
        // stored "10.5" plus "50" gives 60.5, which is saved as "60.5". A whole sum such as 60 is
        // saved as "60.0", and Utils formats it for display.
        double currentWallet = Double.parseDouble(userDetail.getChapchapmoney());
        double walletRechargeAmount = Double.parseDouble(amount);


        double totalWallet = currentWallet+walletRechargeAmount;

        userDetail.setChapchapmoney(String.valueOf(totalWallet));
        AppPrefs.saveUserdetail(getActivity(),userDetail);
        if(getActivity()!=null)
        {
            // The label refresh and field clearing are posted to the UI thread. When the fragment
            // is detached they are skipped, but the new balance is already saved.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setData();
                    et_amount.setText("");
                }
            });
        }
    }

    /**
     * Trip payments are not handled on this screen.
     */
    @Override
    public void onTripPaySuccess(Dialog dialog, String tripId, String transactionId) {

    }

}
