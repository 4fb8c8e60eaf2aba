/*
 * Asks the user to confirm switching support from one charity cause to another, and on yes sends
 * the charities-and-causes update through RestClient. The dialog is its own ApiHitListener, so the
 * request's outcome returns to the four callbacks below. Each of them first hides the progress
 * dialog shown when the request started. Only a parsed, non-error response notifies the listener,
 * passing the server's model and the newly chosen cause, and closes the dialog. Other outcomes
 * leave it open, in most cases with an error message.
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

public class CharityChangeConfirmDialog extends Dialog implements View.OnClickListener, ApiHitListener {

	Context context;
	CustomTextview confirm_message, tv_nobtn, tv_yesbtn;
	CharityChangeListner charityChangeListner;
	MyApplication myapp;
	RestClient restClient;
	CharityModelRest.Cause newCause,previousCause;
	/**
	 * Both causes are dereferenced in onCreate to build the message, so neither may be null.
	 */
	public CharityChangeConfirmDialog(Context context, CharityModelRest.Cause previousCause, CharityModelRest.Cause newCause,CharityChangeListner charityChangeListner) {
		super(context);
		this.context=context;
		this.charityChangeListner=charityChangeListner;
		restClient = new RestClient(context, this);
		myapp=(MyApplication) context.getApplicationContext();
		this.newCause = newCause;
		this.previousCause = previousCause;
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
		// Back still cancels but a tap outside does not. The cancel listener is cleared, so a
		// cancel reports nothing to the caller.
		setCanceledOnTouchOutside(false);
		setOnCancelListener(null);

		confirm_message = (CustomTextview) parentLayout.findViewById(R.id.confirm_message);
		confirm_message.setText("If you choose to support "+newCause.getCause_name()+", you will no longer be supporting "+previousCause.getCause_name()+". Do you wish to continue?");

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
	 * Sends the JSON empty array "[]". The new cause itself is not in the request; it reaches the
	 * caller only through the listener on success.
	 */
	private void callClearCharity() {
		restClient.showProgDialog();
		restClient.updateCharitiesAndCauses("[]");
	}

	@Override
	public void onSuccessResponse(int requestCode, Object result) {

		restClient.hideProgDialog();
		String response=(String) result;
		// A body that fails checkValidJSON goes to the else branch. It is reported as a failure
		// with status 200, since the HTTP call itself succeeded.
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
					// Gson errors were turned into null above. This return then leaves the dialog
					// open with nothing shown.
					if (charityModelRest == null) {
						return;
					}
					// A server-reported error keeps the dialog open, so yes can be pressed again.
					if (charityModelRest.isError()) { 
						restClient.showErrorDialog(charityModelRest.getMessage());
						return;
					} else {
						if(charityChangeListner!=null){
							charityChangeListner.onCharityChange(CharityChangeConfirmDialog.this, charityModelRest,newCause);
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
		// Unknown-host and closed-connection errors are shown as the app's no-internet message.
		// Any other exception goes to showExcption with the charity error title.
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



	public interface CharityChangeListner{
		void onCharityChange(Dialog dia, CharityModelRest charityModelRest, CharityModelRest.Cause newCause);
	}




}
