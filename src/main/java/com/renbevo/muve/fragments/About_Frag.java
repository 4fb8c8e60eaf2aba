/*
 * Shows the About page and a terms-and-conditions dialog from two REST calls made through
 * RestClient, which reports back through the ApiHitListener callbacks. The view is inflated once
 * and reused, so the About request goes out only the first time onCreateView runs, and a click on
 * the terms row starts the second request. Response code 15 marks the About call, and every other
 * code is handled as the terms call. Success and failure bodies pass through the same checks, with
 * blank, unparseable, error-flagged or data-less responses each shown as a dialog.
 */
package com.renbevo.muve.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.R;
import com.renbevo.muve.dialogs.TermsConditionsDialog;
import com.renbevo.muve.modals.AboutModalRest;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;

public class About_Frag extends BaseFragment implements View.OnClickListener, ApiHitListener {

    View v;
    WebView wv_aboutweb;
    RestClient restClient;
    CustomTextview tv_about;
    LinearLayout ll_termsandcond;
    LeftmenuHandler leftmenuHandler;

    /**
     * Must be called before onCreateView, which sets the header through this handler on every
     * call.
     */
    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler){
        this.leftmenuHandler=leftmenuHandler;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caching the view means a recreated fragment view reuses the loaded content and sends no
        // second About request.
        if(v==null) {
            v = inflater.inflate(R.layout.frag_about, container, false);
            findViews();
            callAbout();
        }
        leftmenuHandler.setHeader("About Us");
        return v;
    }

    private void findViews() {
        // The RestClient reports results back to this fragment, which implements ApiHitListener.
        restClient=new RestClient(getActivity(),this);
        wv_aboutweb=(WebView)v.findViewById(R.id.wv_aboutweb);
        wv_aboutweb.getSettings().setLoadsImagesAutomatically(true);
        wv_aboutweb.getSettings().setJavaScriptEnabled(true);
        wv_aboutweb.getSettings().setBuiltInZoomControls(false);
        wv_aboutweb.getSettings().setDisplayZoomControls(false);
        wv_aboutweb.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        wv_aboutweb.setBackgroundColor(Color.TRANSPARENT);
        tv_about=(CustomTextview)v.findViewById(R.id.tv_about);
        ll_termsandcond=(LinearLayout)v.findViewById(R.id.ll_termsandcond);
        ll_termsandcond.setOnClickListener(this);
    }

    private void callAbout() {
        // Each request shows a progress dialog that every callback hides before handling the
        // result.
        restClient.showProgDialog("Wait...");
        restClient.callAbout();
    }

    @Override
    public void onSuccessResponse(int responsecode, Object response) {
        restClient.hideProgDialog();
        // Code 15 is the About call; any other code is assumed to be the terms call.
        if(responsecode==15){
            String data=(String)response;
            handleResponse(responsecode,data);
        }
        else{
            String data=(String)response;
            handleTermsResponse(data);
        }
    }

    @Override
    public void onFailResponse(int responsecode, int responseErrorCode, Object response) {

        restClient.hideProgDialog();
        // Failure bodies are parsed like success bodies, so an error-flagged JSON reply shows its
        // server message.
        if(responsecode==15){
            String data=(String)response;
            handleResponse(responsecode,data);
        }
        else{
            String data=(String)response;
            handleTermsResponse(data);
        }
    }

    @Override
    public void onRestError(int responsecode, Exception exception) {
        restClient.hideProgDialog();
        // Host-lookup and closed-connection errors show the internet message, and any other
        // exception is shown with a title naming the request that failed.
        if (exception instanceof UnknownHostException || exception instanceof ConnectionClosedException) {
            String msg = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(msg);
        } else {
            String erorrTitle = responsecode==15?"Error in About":"Error in TermsConditions";
            restClient.showExcption(erorrTitle, exception);
        }
    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    private void handleResponse(int responsecode, String response) {
        if(responsecode==15){
            if(!Utils.checkValidString(response)){
                restClient.showBlankresponse("Erorr in About",200);
                return;
            }
            AboutModalRest aboutModalRest=null;
            try {
                aboutModalRest = new Gson().fromJson(response, AboutModalRest.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if(aboutModalRest==null){
                restClient.showErrorDialog("Parsing error");
                return;
            }

            if(aboutModalRest.isError()){
                restClient.showErrorDialog(aboutModalRest.getMessage());
                return;
            }
            AboutModalRest.AboutModal aboutModal=aboutModalRest.getData();
            if(aboutModal==null){
                restClient.showErrorDialog("Internal parsing error");
                return;
            }
            // The body is loaded as HTML into the WebView with an empty base URL, and the same
            // body is also rendered into tv_about through Html.fromHtml.
            String body= aboutModal.getBody().isEmpty()?"":aboutModal.getBody();
            wv_aboutweb.loadDataWithBaseURL("",body,"text/html","UTF-8","");
            tv_about.setText(Html.fromHtml(aboutModal.getBody()));
        }
    }

    private void handleTermsResponse(String response) {
        if(!Utils.checkValidString(response)){
            restClient.showBlankresponse("Erorr in TermsConditions",200);
            return;
        }
        AboutModalRest aboutModalRest=null;
        try {
            aboutModalRest = new Gson().fromJson(response, AboutModalRest.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if(aboutModalRest==null){
            restClient.showErrorDialog("Parsing error");
            return;
        }

        if(aboutModalRest.isError()){
            restClient.showErrorDialog(aboutModalRest.getMessage());
            return;
        }
        AboutModalRest.AboutModal aboutModal=aboutModalRest.getData();
        if(aboutModal==null){
            restClient.showErrorDialog("Internal parsing error");
            return;
        }
        // The terms text arrives in the same AboutModal shape as the About page and is handed
        // whole to the dialog.
        TermsConditionsDialog termsConditionsDialog=new TermsConditionsDialog(getActivity(),aboutModal);
        termsConditionsDialog.show();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.ll_termsandcond){
           callTermsConditions();
        }
    }

    /**
     * Started only by a click on the terms row.
     */
    private void callTermsConditions() {
        restClient.showProgDialog("Wait...");
        restClient.callTermsConditions();
    }
}
