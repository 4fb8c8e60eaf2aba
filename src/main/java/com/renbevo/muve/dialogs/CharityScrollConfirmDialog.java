/*
 * Shows a one-button notice about the charity list and, when OK is tapped, tells its listener and
 * then closes. Back cancels it without notifying the listener, and a tap outside is ignored.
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

public class CharityScrollConfirmDialog extends Dialog implements View.OnClickListener  {

	Context context;
	CustomTextview tv_okbtn;
	CharityScrollListner charityScrollListner;
	MyApplication myapp;
	public CharityScrollConfirmDialog(Context context, CharityScrollListner charityScrollListner) {
		super(context);
		this.context=context;
		this.charityScrollListner=charityScrollListner;
		myapp=(MyApplication) context.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.color.color_transprent);


		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parentLayout = inflater.inflate(R.layout.dialog_charity_scroll, null);
		setContentView(parentLayout);
		WindowManager.LayoutParams window_params = getWindow().getAttributes();
		window_params.windowAnimations = R.style.Error_dialog_style;
		window_params.gravity = Gravity.CENTER;
		window_params.width = WindowManager.LayoutParams.MATCH_PARENT;

		setTitle(null);
		setCancelable(true);
		// An outside tap cannot close it, so OK and back are the only ways out. The cancel
		// listener is cleared, so back reports nothing.
		setCanceledOnTouchOutside(false);
		setOnCancelListener(null);



		tv_okbtn=(CustomTextview) parentLayout.findViewById(R.id.tv_okbtn);
		tv_okbtn.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_okbtn:
			// A null listener is allowed; the dialog still dismisses after the check.
			if(charityScrollListner!=null){
				charityScrollListner.onCharityScroll(CharityScrollConfirmDialog.this);
			}
			dismiss();

			break;
		}

	}





	/**
	 * Receives the dialog itself. It is called just before dismiss, so the dialog is still open
	 * during the call.
	 */
	public interface CharityScrollListner{
		void onCharityScroll(Dialog dia);
	}




}
