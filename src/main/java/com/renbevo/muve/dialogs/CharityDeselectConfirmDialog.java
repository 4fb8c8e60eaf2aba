/*
 * Asks the user to confirm deselecting a single charity cause and, on yes, sends the
 * charities-and-causes update through RestClient. The dialog is its own ApiHitListener, so the
 * request's outcome comes back to the four callbacks below. Each of them first hides the progress
 * dialog that callClearCharity showed. Only a parsed, non-error response tells the listener and
 * closes the dialog. Other outcomes leave it open, in most cases with an error message.
 */
package com.renbevo.muve.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.CharityModelRest;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;

public class CharityDeselectConfirmDialog extends Dialog implements View.OnClickListener, ApiHitListener {

	Context context;
	CustomTextview confirm_message, tv_nobtn, tv_yesbtn;
	CharityClearListner charityClearListner;
	MyApplication myapp;
	RestClient restClient;
	CharityModelRest.Cause cause;
	/**
	 * The cause is read in onCreate for its name, so it must not be null.
	 */
	public CharityDeselectConfirmDialog(Context context, CharityModelRest.Cause cause ,CharityClearListner charityClearListner) {
		super(context);
		this.context=context;
		this.charityClearListner=charityClearListner;
		restClient = new RestClient(context, this);
		myapp=(MyApplication) context.getApplicationContext();
		this.cause = cause;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.color.color_transprent);


		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parentLayout = inflater.inflate(R.layout.dialog_charity_deselect, null);
		setContentView(parentLayout);
		WindowManager.LayoutParams window_params = getWindow().getAttributes();
		window_params.windowAnimations = R.style.Error_dialog_style;
		window_params.gravity = Gravity.CENTER;
		window_params.width = WindowManager.LayoutParams.MATCH_PARENT;

		setTitle(null);
		setCancelable(true);
		// Back cancels but an outside tap does not. With the cancel listener cleared, a cancel is
		// not reported to the caller.
		setCanceledOnTouchOutside(false);
		setOnCancelListener(null);

		confirm_message = (CustomTextview) parentLayout.findViewById(R.id.confirm_message);
		confirm_message.setText("Are you sure you want to deselect "+ cause.getCause_name() +" ?");

		tv_nobtn=(CustomTextview) parentLayout.findViewById(R.id.tv_nobtn);
		tv_yesbtn=(CustomTextview) parentLayout.findViewById(R.id.tv_yesbtn);


		tv_nobtn.setOnClickListener(this);
		tv_yesbtn.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_nobtn:
			dismiss();
			break;
		case R.id.tv_yesbtn:
			callClearCharity();
			break;
		}

	}

	/**
	 * Passes the JSON empty array "[]", so no cause is sent with the request.
	 */
	private void callClearCharity() {
		restClient.showProgDialog();
		restClient.updateCharitiesAndCauses("[]");
	}

	@Override
	public void onSuccessResponse(int requestCode, Object result) {

		restClient.hideProgDialog();
		String response=(String) result;
		// A body failing checkValidJSON is reported as a failure under status 200, because the
		// transport call itself succeeded.
		if(Utils.checkValidJSON(response)){
			switch (requestCode) {
			// update charities and causes request
			case 66:
				Gson gson = new Gson();
				CharityModelRest charityModelRest = null;
				try {
					charityModelRest = gson.fromJson(response, CharityModelRest.class);
				} catch (JsonSyntaxException e) {
					charityModelRest = null;
				}
				// A JsonSyntaxException was turned into null above. The dialog then stays open and
				// nothing is shown.
				if (charityModelRest == null) {
					return;
				}
				if (charityModelRest.isError()) { 
					restClient.showErrorDialog(charityModelRest.getMessage());
					return;
				} else {
					if(charityClearListner!=null){
						// The listener gets this dialog before dismiss runs. The server's parsed
						// model is not passed on.
						charityClearListner.clearSuccess(CharityDeselectConfirmDialog.this);
					}
					dismiss();
				}
				break;

			}
		}else{
			restClient.showFailresponse("Error in updating charity", 200, result);
		}

	}

	@Override
	public void onFailResponse(int requestCode, int code, Object failreponse) {
		restClient.hideProgDialog();
		restClient.showFailresponse("Error in updating charity", code, failreponse);
	}

	@Override
	public void onRestError(int requestCode, Exception lastError) {
		restClient.hideProgDialog();
		// Host-lookup failures and closed connections get the app's no-internet text. All other
		// exceptions go to showExcption.
		if(lastError instanceof UnknownHostException || lastError instanceof ConnectionClosedException){
			String st=context.getResources().getString(R.string.internetmsg);
			restClient.showErrorDialog(st);
		}else{
			restClient.showExcption("Error in updating charity", lastError);
		} 
	}

	@Override
	public void networkNotAvailable() {
		restClient.hideProgDialog();
		restClient.netNotAvail();
	}



	public interface CharityClearListner{
		void clearSuccess(Dialog dia);
	}




}
