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
import com.renbevo.muve.R;

/**
 * Tells the rider the fare after the stops of a running ride were changed. OK dismisses it.
 */
public class UpdateStopFareDialog extends Dialog implements View.OnClickListener {

    Context context;
    String fareText;
    CustomTextview tv_message, tv_okbtn;

    public UpdateStopFareDialog(Context context, String fareText) {
        super(context);
        this.context = context;
        this.fareText = fareText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_message, null);
        setContentView(view);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.windowAnimations = R.style.Error_dialog_style;
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.setTitle(null);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        tv_message = (CustomTextview) view.findViewById(R.id.tv_message);
        tv_okbtn = (CustomTextview) view.findViewById(R.id.tv_okbtn);
        // The text is the new subtotal with its currency, e.g. "LKR 1,250.00".
        tv_message.setText(fareText == null || fareText.isEmpty()
                ? "Your stops have been updated."
                : "Your stops have been updated. The new fare is " + fareText);
        tv_okbtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_okbtn) {
            dismiss();
        }
    }
}
