/*
 * Shows a full-screen, semi-dark popup that downloads one image from a URL with Ion and displays
 * it, with a progress spinner while loading and a close icon. onCreate sets up the window and
 * views and registers a show listener, so the download starts only once the dialog is on screen. A
 * blank URL or a failed download closes the dialog and shows a short toast.
 */
package com.renbevo.muve.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.utilities.Utils;

public class CarImageDialog extends Dialog {

	Context context;
	CarImageDialog dia;
	ImageView iv_carimg,iv_close_btn; 
	String url="";
	MyApplication myapp;
	ProgressBar pb_iamge;

	public CarImageDialog(Context context, String url) {
		super(context);
		this.context=context;
		dia=this;
		this.url=url;
		myapp=(MyApplication) context.getApplicationContext();  
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.color.color_semiblack);


		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parentLayout = inflater.inflate(R.layout.dialog_carimg, null);
		setContentView(parentLayout);
		WindowManager.LayoutParams window_params = getWindow().getAttributes();
		window_params.windowAnimations = R.style.Error_dialog_style;
		window_params.gravity = Gravity.CENTER;
		window_params.width = WindowManager.LayoutParams.MATCH_PARENT;
		window_params.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		setTitle(null); 
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setOnCancelListener(null);
		// onShow fires after onCreate has returned, so the views looked up below are already bound
		// by the time loadImage uses them.
		setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				loadImage(); 
			}
		});

		iv_close_btn = (ImageView) parentLayout.findViewById(R.id.iv_close_btn);
		iv_carimg=(ImageView) parentLayout.findViewById(R.id.iv_carimg);  
		pb_iamge=(ProgressBar)parentLayout.findViewById(R.id.pb_iamge);


		iv_close_btn.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				// This isShowing check, and those in loadImage, keep dismiss and the error toasts
				// from running on a dialog that is already closed.
				if(isShowing()){
					dismiss();
				}
			}
		}); 

	}

	private void loadImage() { 
		if(Utils.checkValidString(url)){
			pb_iamge.setVisibility(View.VISIBLE);
			Ion.with(context).load(url)
			  .withBitmap()
			  .asBitmap()
			  .setCallback(new FutureCallback<Bitmap>() {
			      @Override
			      public void onCompleted(Exception e, Bitmap result) {
			    	  // The spinner is hidden on both outcomes. A null bitmap stands for any load
			    	  // error; the exception itself is not inspected.
			    	  pb_iamge.setVisibility(View.GONE);
			    	  if(result!=null){
			    		  iv_carimg.setImageBitmap(result);
			    	  }else{
			    		  // If the user closed the dialog before the download ended, no toast is
			    		  // shown.
			    		  if(isShowing()){
			    			  dismiss();
			    			  Toast.makeText(context, "Error in file load", Toast.LENGTH_SHORT).show();
			    		  } 
			    	  }
			      }
			  });
		}else{
			if(isShowing()){
				dismiss();
				Toast.makeText(context, "URL is Blank", Toast.LENGTH_SHORT).show();
			} 
		}

	}
}
