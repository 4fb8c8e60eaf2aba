/*
 * Shows a centred yes/no prompt with a caller-supplied message and passes each choice to a
 * ConfirmDialogListner. Neither button closes the dialog: it hands itself to the listener, which
 * decides whether to dismiss it. Back cancels it with no callback, and an outside tap is ignored.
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
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
	
	Context context;
	String msg;
	ConfirmDialogListner confirmDialogListner;
	CustomTextview txtMsg, tv_nobtn, tv_yesbtn;
	ConfirmDialog dia;
	MyApplication myapp;

	public ConfirmDialog(Context context, String msg, ConfirmDialogListner confirmDialogListner) {
		super(context);
		this.context=context;
		this.msg=msg;
		this.confirmDialogListner=confirmDialogListner;
		dia=this;
		myapp=(MyApplication) context.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.color.color_transprent);


		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parentLayout = inflater.inflate(R.layout.dialog_confirm, null);
		setContentView(parentLayout);
		WindowManager.LayoutParams window_params = getWindow().getAttributes();
		// This uses a different window animation style from the other dialogs in this package.
		window_params.windowAnimations = R.style.ForgotPassword_dialog_style;
		window_params.gravity = Gravity.CENTER;
		window_params.width = WindowManager.LayoutParams.MATCH_PARENT;

		setTitle(null);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setOnCancelListener(null);


		txtMsg=(CustomTextview) parentLayout.findViewById(R.id.txtMsg);
		txtMsg.setText(msg);
		tv_nobtn=(CustomTextview) parentLayout.findViewById(R.id.txtNoButton);
		tv_yesbtn=(CustomTextview) parentLayout.findViewById(R.id.txtYesButton);


		tv_nobtn.setOnClickListener(this);
		tv_yesbtn.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {

		// Neither branch calls dismiss, so a listener that does not dismiss leaves the dialog on
		// screen.
		switch (v.getId()) {
		case R.id.txtNoButton:
			confirmDialogListner.noButtonClicked(ConfirmDialog.this);
			break;
		case R.id.txtYesButton:
			confirmDialogListner.yesButtonClicked(ConfirmDialog.this);
			break;
		}

	}



	/**
	 * Both methods receive the dialog, so the implementer can either dismiss it or keep it
	 * showing.
	 */
	public interface ConfirmDialogListner{
		void noButtonClicked(Dialog dia);
		void yesButtonClicked(Dialog dia);
	}




	

}
