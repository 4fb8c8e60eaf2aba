/*
 * Shows a centred, full-width popup that breaks a ride estimate into distance, time, base fare,
 * per-km charge and per-minute waiting charge. The vehicle fare record and the distance and time
 * strings come in through the constructor or the setters. onCreate builds the window, binds the
 * text views and fills them once through setData. The OK label is the only control wired up, and
 * it just closes the dialog.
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
import android.widget.TextView;

import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.VechileModalFull;
import com.renbevo.muve.utilities.Utils;

public class CabTypeFareDetailDialog extends Dialog implements View.OnClickListener {
	
	Context context;
	TextView tv_okbtn,tv_totaldistance,tv_totaltime,tv_basefare,tv_km_charges,tv_time_charges;
	String distanceValue,timeValue;
	VechileModalFull.Vechilemodal vechilemodal;
	CabTypeFareDetailDialog dia;
	MyApplication myapp;

	public CabTypeFareDetailDialog(Context context, VechileModalFull.Vechilemodal vechilemodal,String distanceValue, String timeValue) {
		super(context);
		this.context=context;
		this.vechilemodal = vechilemodal;
		this.distanceValue = distanceValue;
		this.timeValue = timeValue;
		myapp=(MyApplication) context.getApplicationContext();
	}

	/**
	 * These setters only change the stored value. setData reads it only from onCreate, which runs
	 * once when the dialog is first shown, so call them before the first show() for the change to
	 * appear.
	 */
	public void setVechilemodal(VechileModalFull.Vechilemodal vechilemodal) {
		this.vechilemodal = vechilemodal;
	}

	public void setDistanceValue(String distanceValue) {
		this.distanceValue = distanceValue;
	}

	public void setTimeValue(String timeValue) {
		this.timeValue = timeValue;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.color.color_transprent);


		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parentLayout = inflater.inflate(R.layout.dialog_cabtype_fare_detail, null);
		setContentView(parentLayout);
		WindowManager.LayoutParams window_params = getWindow().getAttributes();
		window_params.windowAnimations = R.style.Error_dialog_style;
		window_params.gravity = Gravity.CENTER;
		window_params.width = WindowManager.LayoutParams.MATCH_PARENT;

		setTitle(null);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setOnCancelListener(null);



		tv_totaldistance=(TextView) parentLayout.findViewById(R.id.tv_totaldistance);
		tv_totaltime=(TextView) parentLayout.findViewById(R.id.tv_totaltime);
		tv_basefare=(TextView) parentLayout.findViewById(R.id.tv_basefare);
		tv_km_charges=(TextView) parentLayout.findViewById(R.id.tv_km_charges);
		tv_time_charges=(TextView) parentLayout.findViewById(R.id.tv_time_charges);

		tv_okbtn=(TextView) parentLayout.findViewById(R.id.tv_okbtn);
		tv_okbtn.setOnClickListener(this);
		setData();


	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_okbtn:
			dismiss();

			break;
		}

	}

	private void setData() {

		// Distance goes through the shared decimal formatter, while time is shown as given. A
		// string rejected by checkValidString falls back to zero text instead of being shown raw.
		if(Utils.checkValidString(distanceValue)){
			tv_totaldistance.setText(Utils.getValidDecimalFormat(distanceValue)+" Km");
		}else{
			tv_totaldistance.setText("0.00 Km");

		}
		if(Utils.checkValidString(timeValue)){
			// Time is appended unformatted, so "15" is shown as "15 Min".
			tv_totaltime.setText(timeValue+" Min");
		}else{
			tv_totaltime.setText("0 Min");
		}
		// With no vehicle record, the three fare views keep whatever text the layout gives them.
		if(vechilemodal!=null){
			tv_basefare.setText(Utils.addCurruncySymbol(context, Utils.getValidDecimalFormat(vechilemodal.getBase_fare())));
			tv_km_charges.setText(Utils.addCurruncySymbol(context, Utils.getValidDecimalFormat(vechilemodal.getPer_km_charge())));
			// "/Min" is joined to the formatted amount before the currency symbol is added, so
			// addCurruncySymbol receives the whole suffixed string.
			tv_time_charges.setText(Utils.addCurruncySymbol(context, Utils.getValidDecimalFormat(vechilemodal.getAdditional_waiting_charge_min())+"/Min"));
		}


	}

}
