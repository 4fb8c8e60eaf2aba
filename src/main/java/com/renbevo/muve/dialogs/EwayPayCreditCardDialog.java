/*
 * Shows a dialog listing the rider's saved cards, and uses the chosen card either to recharge the
 * wallet or to pay for a trip, depending on which constructor built it. Both constructors call
 * getRiderCards at once. It reads the cached card list from preferences and shows the dialog only
 * if that yields cards; otherwise it asks the server through RestClient, and onSuccessResponse
 * fills the same list and shows the dialog. In trip mode a pseudo-card for the wallet is put at
 * the top of the list, and a preset card id skips the list and pays straight away. Results reach
 * the caller through EwayPayCreditCardListner, after the stored outstanding balance is updated and
 * any visible profile screen is refreshed.
 */
package com.renbevo.muve.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.adapters.PayCreditCardAdapter;
import com.renbevo.muve.modals.AvgRatingModalrest;
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.modals.CreditCardResponse;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.WalletRechargeResponse;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.profile.Profile_Frag;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * The dialog is its own ApiHitListener, so every RestClient call it makes reports back to the four
 * callbacks below.
 */
public class EwayPayCreditCardDialog extends Dialog implements ApiHitListener {

    ImageView iv_cancel_btn;
    TextView tv_paidAmount;
    ListView lv_creditcards;
    Context context;
    EwayPayCreditCardListner ewayPayCreditCardListner;

    /**
     * Filled from the cache or the server before show(). The first show() triggers onCreate, which
     * hands this list to the adapter.
     */
    List<CreditCardModal> creditCardmodalList=new ArrayList<>();
    PayCreditCardAdapter payCreditCardAdapter;
    EwayPayCreditCardDialog dia;
    String amount="";
    String bookingId="";
    String tipAmount="";

    /**
     * The default "0" keeps the wallet constructor on the card-list path in getRiderCards.
     */
    String cc_id="0";
    /**
     * Chooses between wallet recharge (true) and trip payment (false). It decides what the pay
     * button does, which amount is displayed and which listener method is called.
     */
    boolean openForWallet=false;
    RestClient restClient;
    MyApplication myapp;



    /**
     * Wallet-recharge mode: there is no booking, tip or preset card, so cc_id stays "0" and the
     * card list is always loaded. The amount is the recharge sum sent to rechargeWallet.
     */
    public EwayPayCreditCardDialog(Context context, String amount, EwayPayCreditCardListner ewayPayCreditCardListner) {
        super(context);
        this.context=context;
        this.openForWallet=true;
        this.ewayPayCreditCardListner=ewayPayCreditCardListner;
        this.dia=this;
        this.amount=amount;


        // The client is bound to this dialog so that its replies arrive in onSuccessResponse and
        // the other callbacks. It must exist before getRiderCards, which may use it at once.
        restClient = new RestClient(context, this);
        myapp = (MyApplication) context.getApplicationContext();


        // Runs inside the constructor, so the caller does not call show(); the dialog shows itself
        // once cards are available.
        getRiderCards();
    }


    /**
     * Trip-payment mode: any cc_id other than "0" pays with that card at once. The amount and
     * tipAmount are summed for display and for the wallet check, while only bookingId and
     * tipAmount go to tripPay.
     */
    public EwayPayCreditCardDialog(Context context,String cc_id,String bookingId,String amount,String tipAmount,
                                   EwayPayCreditCardListner ewayPayCreditCardListner) {
        super(context);
        this.context=context;
        this.openForWallet=false;
        this.ewayPayCreditCardListner=ewayPayCreditCardListner;
        this.dia=this;
        this.cc_id=cc_id;
        this.amount=amount;
        this.bookingId=bookingId;
        this.tipAmount=tipAmount;


        restClient = new RestClient(context, this);
        myapp = (MyApplication) context.getApplicationContext();


        // With a preset cc_id this starts the payment without the dialog ever being shown.
        getRiderCards();
    }

    /**
     * Either shows the card chooser or, for a preset card, starts the trip payment.
     */
    public void getRiderCards()
    {

        // "0" means no card chosen yet: list the cards so the user can pick one
        if (cc_id.equals("0")) {

            String key_creditcards = "creditcards";
            AvgRatingModalrest.RefData refdata = null;


            // The cached card list is read first. A value that fails the JSON check, fails to
            // parse or carries the error flag leaves the list as it was, which is empty on the
            // first call.
            String sta = AppPrefs.getStringKeyvaluePrefs(context, key_creditcards);

            boolean isvalid = Utils.checkValidJSON(sta);

            if (isvalid) {

                Gson gson = new Gson();
                CreditCardResponse responseData = null;

                try {
                    responseData = gson.fromJson(sta, CreditCardResponse.class);
                } catch (JsonSyntaxException e) {

                }

                if (responseData == null) {
                } else {

                    if (responseData.isError()) {

                    } else {
                        // The refdata holds the wallet figures used by addWallet below. It stays
                        // null unless a non-error cached response is parsed.
                        refdata = responseData.getRefdata();
                        creditCardmodalList.clear();
                        List<CreditCardModal> response = responseData.getData();
                        if (response != null && response.size() > 0) {
                            creditCardmodalList.addAll(response);

                        }
                    }
                }
            }


            // nothing cached, fetch the card list from the server
            if (creditCardmodalList.size() == 0) {
                // The server reply comes back in onSuccessResponse, which rebuilds the list and
                // shows the dialog.
                restClient.showProgDialog("Wait...");
                restClient.getMyCardList();
            } else {
                if (!openForWallet) {
                    // The wallet entry goes in at index 0 only in trip mode, and only after the
                    // emptiness check, so a cache with no real cards still triggers a server
                    // fetch.
                    creditCardmodalList.add(0, addWallet(refdata));
                }
                // show() leads to onCreate, which binds the filled list to the adapter.
                this.show();
            }
        }
        else
        {
            CreditCardModal modal=new CreditCardModal();
            modal.setId(cc_id);

            callTripPay(modal);
        }
    }

    /**
     * Builds the wallet pseudo-card with id "-1". Free rides and wallet money come from refdata,
     * or are "0" each when refdata is null, so callTripPay's balance check then sees a zero
     * balance.
     */
    private CreditCardModal addWallet(AvgRatingModalrest.RefData refdata)
    {
        String freeR="0";
        String wM="0";
        if(refdata!=null)
        {
            freeR=refdata.getChapchapride();
            wM=refdata.getChapchapmoney();
        }

        CreditCardModal modal=new CreditCardModal();
        modal.setId("-1");
        modal.setNumber("WALLET");
        modal.setWallet(true);
        modal.setFreeRides(freeR);
        modal.setWalletMoney(wM);

        return modal;
    }


    /**
     * Runs on the first show(). It builds the views and the adapter over creditCardmodalList, so
     * the list must be filled before then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature can only be requested before content is added, which is why this comes
        // before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.dialog_eway_paycredit_card, null);
        this.setContentView(contentView);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.windowAnimations = R.style.Error_dialog_style;
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.setTitle(null);
        this.setCancelable(true);
        // The back key cancels the dialog, but a touch outside it does not.
        this.setCanceledOnTouchOutside(false);
        this.setOnCancelListener(null);

        // The amount label is set on every show. Show listeners run after onCreate has finished,
        // so tv_paidAmount has been found by then.
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {


                if(openForWallet)
                {
                    tv_paidAmount.setText(context.getString(R.string.text_amount)+"   :   "+
                            Utils.addCurruncySymbol(context,amount));
                }
                else
                {

                    // Amount and tip are parsed separately, and a bad value counts as 0. For
                    // example, amount "12.5" with tip "" gives 12.5 before getValidDecimalFormat
                    // and the currency symbol are applied.
                    double dtotle=0;
                    try
                    {
                        dtotle+=Double.parseDouble(amount);
                    }
                    catch (NumberFormatException nfe)
                    {

                    }
                    try
                    {
                        dtotle+=Double.parseDouble(tipAmount);
                    }
                    catch (NumberFormatException nfe)
                    {

                    }

                    tv_paidAmount.setText(context.getString(R.string.text_amount)+"   :   "+
                            Utils.addCurruncySymbol(context,Utils.getValidDecimalFormat(String.valueOf(dtotle))));
                }

            }
        });




        iv_cancel_btn =  contentView.findViewById(R.id.iv_cancel_btn);
        tv_paidAmount =  contentView.findViewById(R.id.tv_paidAmount);
        lv_creditcards =  contentView.findViewById(R.id.lv_creditcards);

        // Each row's pay button routes by mode: wallet mode recharges with that card, and trip
        // mode pays the booking with it.
        payCreditCardAdapter=new PayCreditCardAdapter(context, creditCardmodalList, new PayCreditCardAdapter.OnPayClickListner() {
            @Override
            public void onPayButtonClick(CreditCardModal creditcard) {

                if(openForWallet)
                {
                    callWalletRecharge(creditcard);
                }
                else
                {
                    callTripPay(creditcard);


                }

            }
        });
        lv_creditcards.setAdapter(payCreditCardAdapter);


        iv_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });



    }



    /**
     * Recharges the wallet by the full amount using the chosen card's id; the reply is handled in
     * onSuccessResponse.
     */
    private void callWalletRecharge(CreditCardModal creditcard)
    {
        // The cast requires the dialog to have been built with an Activity context.
        Utils.hideKeyboard((Activity) context,iv_cancel_btn);

        restClient.showProgDialog("Wait...");
        restClient.rechargeWallet(amount,creditcard.getId());

    }

    /**
     * Pays the booking with the given card. For the wallet entry it first checks the balance, and
     * if fare plus tip exceeds it, it shows an error dialog and sends nothing.
     */
    private void callTripPay(CreditCardModal creditcard)
    {
        Utils.hideKeyboard((Activity) context,iv_cancel_btn);

        // the wallet must cover fare plus tip
        if(creditcard.isWallet())
        {
            // An unparseable amount or tip counts as 0. Amount "20" and tip "5" give 25, so a
            // wallet money of "24.50" fails the check while "25" passes, because only a strictly
            // larger total is rejected.
            float totalAmount=0;

            try
            {
                totalAmount+=Float.parseFloat(amount);
            }
            catch (NumberFormatException nfe)
            {

            }

            try
            {
                totalAmount+=Float.parseFloat(tipAmount);
            }
            catch (NumberFormatException nfe)
            {

            }


            if(totalAmount>(Double.parseDouble(creditcard.getWalletMoney())))
            {
                restClient.showErrorDialog(context.getString(R.string.text_validation_wallet_payment_method));
                return;
            }

        }

        // Only the booking, tip and card id are sent; the fare amount is used solely for the
        // display and the wallet check.
        restClient.showProgDialog("Wait...");
        restClient.tripPay(bookingId,tipAmount,creditcard.getId());
    }


    /**
     * Every RestClient reply lands here. The progress dialog is hidden first, the reply is treated
     * as a JSON string, and the branch is chosen by request code.
     */
    @Override
    public void onSuccessResponse(int requestCode, Object response) {

        restClient.hideProgDialog();

        String res=(String)response;

        // Code 48 is handled as a card-list reply and rebuilt the same way as the cached list in
        // getRiderCards.
        if(requestCode==48)
        {
            boolean isvalid=Utils.checkValidJSON(res);

            if(isvalid)
            {
                Gson gson=new Gson();
                CreditCardResponse responseData=null;

                try {
                    responseData=gson.fromJson(res, CreditCardResponse.class);
                }catch (JsonSyntaxException e)
                {

                }

                if(responseData==null)
                {
                    // A reply that fails to parse, or fails the JSON check further down, goes to
                    // showFailresponse with code 200 as a generic failure.
                    restClient.showFailresponse("Error",200,response);
                }
                else
                {


                    if(responseData.isError())
                    {
                        restClient.showErrorDialog(responseData.getMessage());
                    }
                    else
                    {
                        AvgRatingModalrest.RefData refData=responseData.getRefdata();

                        creditCardmodalList.clear();
                        List<CreditCardModal> response1=responseData.getData();
                        if(response1!=null && response1.size()>0)
                        {
                            creditCardmodalList.addAll(response1);

                        }

                        // Once the wallet entry is added, the list cannot be empty in trip mode.
                        // The check below can therefore stop only wallet mode, and only when the
                        // server returned no cards.
                        if(!openForWallet) {
                            creditCardmodalList.add(0, addWallet(refData));
                        }

                        if (creditCardmodalList == null || creditCardmodalList.size() == 0) {
                            restClient.showErrorDialog(context.getString(R.string.text_info_creditcard));
                            return;
                        }

                        this.show();
                    }
                }

            }else
            {
                restClient.showFailresponse("Error",200,response);
            }


        }
        else if(requestCode==49)
        {

            // Code 49 is handled as a wallet-recharge reply. Success updates the stored balance,
            // shows the server's message and, in wallet mode only, passes the reply data to
            // onWalletRechargeSuccess.
            boolean isvalid=Utils.checkValidJSON(res);

            if(isvalid)
            {
                Gson gson = new Gson();
                WalletRechargeResponse responseData = null;

                try {
                    responseData = gson.fromJson(res, WalletRechargeResponse.class);
                } catch (JsonSyntaxException e) {

                }

                if (responseData == null) {
                    restClient.showFailresponse("Error",200,response);
                } else {

                    if (responseData.isError()) {
                        restClient.showErrorDialog(responseData.getMessage());

                    } else {

                        updateOutStandingBalance(responseData.getOutstanding_balance());

                        restClient.showToast(responseData.getMessage());

                        // Nothing here dismisses the dialog; the listener receives it as its first
                        // argument.
                        if(ewayPayCreditCardListner!=null && openForWallet)
                        {
                            ewayPayCreditCardListner.onWalletRechargeSuccess(EwayPayCreditCardDialog.this,responseData.getData());
                        }
                    }
                }

            }
            else
            {
                restClient.showFailresponse("Error",200,response);
            }
        }
        else if(requestCode==50)
        {

            // Code 50 is handled as a trip-payment reply and is parsed with the same
            // WalletRechargeResponse type.
            boolean isvalid=Utils.checkValidJSON(res);

            if(isvalid)
            {
                Gson gson = new Gson();
                WalletRechargeResponse responseData = null;

                try {
                    responseData = gson.fromJson(res, WalletRechargeResponse.class);
                } catch (JsonSyntaxException e) {

                }

                if (responseData == null) {
                    restClient.showFailresponse("Error",200,response);
                } else {

                    if (responseData.isError()) {

                        // An error reply with code 1 is treated as success. The balance is updated
                        // and onTripPaySuccess fires just as for a normal payment, with a fixed
                        // toast instead of the server's message.
                        if(responseData.getCode()==1)
                        {
                            //already paid
                            updateOutStandingBalance(responseData.getOutstanding_balance());

                            restClient.showToast("Payment already received.");

                            if(ewayPayCreditCardListner!=null && !openForWallet)
                            {
                                ewayPayCreditCardListner.onTripPaySuccess(EwayPayCreditCardDialog.this,bookingId,tipAmount);
                            }

                        }
                        else
                        {
                            restClient.showErrorDialog(responseData.getMessage());
                        }

                    } else {

                        updateOutStandingBalance(responseData.getOutstanding_balance());

                        restClient.showToast(responseData.getMessage());

                        if(ewayPayCreditCardListner!=null && !openForWallet)
                        {
                            ewayPayCreditCardListner.onTripPaySuccess(EwayPayCreditCardDialog.this,bookingId,tipAmount);
                        }
                    }
                }

            }
            else
            {
                restClient.showFailresponse("Error",200,response);
            }
        }

    }

    /**
     * Server-side failures of every request share this handler: it hides the progress dialog, then
     * shows the failure with its token-error code.
     */
    @Override
    public void onFailResponse(int requestCode, int access_token_error, Object responseString) {

        restClient.hideProgDialog();
        restClient.showFailresponse("Error ", access_token_error, responseString);
    }

    @Override
    public void onRestError(int access_token_error, Exception error) {

        restClient.hideProgDialog();

        // An unknown host or a closed connection shows the internet message; any other exception
        // goes to showExcption.
        if (error instanceof UnknownHostException || error instanceof ConnectionClosedException) {
            String message = context.getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(message);
        } else {
            restClient.showExcption("Error ", error);
        }
    }

    @Override
    public void networkNotAvailable() {

        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    /**
     * Each callback receives this dialog first. onTripPaySuccess also carries the booking and tip
     * that were sent, and onWalletRechargeSuccess carries the data string from the recharge reply.
     */
    public interface EwayPayCreditCardListner
    {
        void onTripPaySuccess(Dialog dialog,String bookingId,String tipAmount);
        void onWalletRechargeSuccess(Dialog dialog,String data);
    }


    /**
     * Writes the new outstanding balance into the saved user details, and tells the profile screen
     * to refresh if it sits in the full-screen container. It does nothing when no user details are
     * saved.
     */
    public void updateOutStandingBalance(float outBalance)
    {
        Ridermodal.UserDetail userDetail = AppPrefs.getuserDetail(context);
        if (userDetail == null) {
            return;
        }

        userDetail.setOutstanding_balance(outBalance);

        AppPrefs.saveUserdetail(context, userDetail);

        // This cast requires the context to be a MainActivity.
        FragmentManager manager = ((MainActivity) context).getmFragmentManager();

        Fragment fragment = manager.findFragmentById(R.id.frag_container_full);
        if (fragment != null && fragment instanceof Profile_Frag) {
            Profile_Frag profileFrag = (Profile_Frag) fragment;
            profileFrag.profileChanged();
        }
    }
}
