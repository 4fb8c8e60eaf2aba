/*
 * Shows the terms body in the admin-alert layout under a fixed title, with tv_ok closing the
 * dialog. Nothing is reported back to the caller.
 */
package com.renbevo.muve.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torveNex.CustomTextview;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.AboutModalRest;

/**
 * Shows the terms and conditions (HTML body, rendered as About_Frag renders the about text) with a
 * close button.
 */
public class TermsConditionsDialog extends Dialog implements View.OnClickListener {

    Context context;
    AboutModalRest.AboutModal terms;
    CustomTextview tv_admin_alert_title, tv_message, tv_ok;

    public TermsConditionsDialog(Context context, AboutModalRest.AboutModal terms) {
        super(context);
        this.context = context;
        this.terms = terms;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android refuses window features once content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_adminalert, null);
        setContentView(view);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.windowAnimations = R.style.Error_dialog_style;
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        setTitle(null);
        setCancelable(true);
        // Back and outside taps also close the dialog.
        setCanceledOnTouchOutside(true);

        tv_admin_alert_title = (CustomTextview) view.findViewById(R.id.tv_admin_alert_title);
        tv_message = (CustomTextview) view.findViewById(R.id.tv_message);
        tv_ok = (CustomTextview) view.findViewById(R.id.tv_ok);
        tv_admin_alert_title.setText("Terms & Conditions");
        // With no terms or no body the message view keeps the layout's own text.
        if (terms != null && terms.getBody() != null) {
            // HTML tags in the body become styled text instead of being shown literally.
            tv_message.setText(Html.fromHtml(terms.getBody()));
        }
        // Long terms scroll inside the message view.
        tv_message.setMovementMethod(new ScrollingMovementMethod());
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // tv_ok is the only view given this listener, so every call takes this branch.
        if (v.getId() == R.id.tv_ok) {
            dismiss();
        }
    }
}
