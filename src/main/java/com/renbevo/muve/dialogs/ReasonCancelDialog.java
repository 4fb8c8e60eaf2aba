/*
 * Lets the user choose one of five preset cancellation reasons and optionally add a detail. Each
 * preset marks itself with rounded_corner3, resets the other four to rounded_corner2 and stores
 * its own label in reasonText. Technical issue shows et_technical_issue and Other shows et_reason;
 * every choice hides the other field and clears both. Go passes the dialog, the Go view and the
 * composed reason to the listener without closing the dialog. Cancel dismisses the dialog and
 * never reaches the listener.
 */
package com.renbevo.muve.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.torveNex.CustomEditText;
import com.torveNex.CustomTextview;
import com.renbevo.muve.R;
import com.renbevo.muve.utilities.Utils;

public class ReasonCancelDialog extends Dialog implements View.OnClickListener {

    /**
     * The five preset reason buttons; the selected one's label becomes reasonText.
     */
    CustomTextview btn_wait_time, btn_no_longer_required, btn_technical_issue, btn_driver_not_in_route;
    CustomTextview btn_other, tv_go, tv_cancel;
    /**
     * Optional detail fields: et_reason is shown for Other, et_technical_issue for Technical
     * issue.
     */
    CustomEditText et_reason, et_technical_issue;

    /**
     * Stays empty until a preset is tapped; Go then reports an empty reason.
     */
    String reasonText = "";
    Context context;
    ReasonCancelListener reasonCancelListener;

    public ReasonCancelDialog(Context context, ReasonCancelListener reasonCancelListener) {
        super(context);
        this.context = context;
        this.reasonCancelListener = reasonCancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View full = inflater.inflate(R.layout.dialog_reason_cancel, null);
        setContentView(full);
        WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
        windowLayoutParams.windowAnimations = R.style.Error_dialog_style;
        windowLayoutParams.gravity = Gravity.CENTER;
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        setTitle(null);
        setCancelable(true);
        // Back press closes the dialog, but an outside tap does not; no cancel listener is set.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(null);
        tv_go = (CustomTextview) full.findViewById(R.id.tv_go);
        tv_cancel = (CustomTextview) full.findViewById(R.id.tv_cancel);

        et_reason = (CustomEditText) full.findViewById(R.id.et_reason);
        tv_go.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        et_technical_issue = (CustomEditText) full.findViewById(R.id.et_technical_issue);
        // Both detail fields start hidden, and only the matching preset reveals one.
        et_reason.setVisibility(View.GONE);
        et_technical_issue.setVisibility(View.GONE);
        btn_wait_time = (CustomTextview) full.findViewById(R.id.btn_wait_time);
        btn_no_longer_required = (CustomTextview) full.findViewById(R.id.btn_no_longer_required);
        btn_technical_issue = (CustomTextview) full.findViewById(R.id.btn_technical_issue);
        btn_driver_not_in_route = (CustomTextview) full.findViewById(R.id.btn_driver_not_in_route);
        btn_other = (CustomTextview) full.findViewById(R.id.btn_other);
        btn_wait_time.setOnClickListener(this);
        btn_no_longer_required.setOnClickListener(this);
        btn_technical_issue.setOnClickListener(this);
        btn_driver_not_in_route.setOnClickListener(this);
        btn_other.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                ReasonCancelDialog.this.dismiss();
                break;
            // Each preset case repeats the same steps: highlight itself, reset the other four,
            // record its label, set field visibility and clear both detail fields.
            case R.id.btn_wait_time:
                btn_wait_time.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner3));
                btn_no_longer_required.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                btn_technical_issue.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                btn_driver_not_in_route.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                btn_other.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                reasonText = btn_wait_time.getText().toString();
                et_reason.setVisibility(View.GONE);
                et_technical_issue.setVisibility(View.GONE);
                // Clearing both fields on every choice drops detail typed under an earlier choice,
                // so at most one field can hold text when Go is pressed.
                et_technical_issue.setText("");
                et_reason.setText("");
                break;
            case R.id.btn_no_longer_required:
                btn_wait_time.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                btn_no_longer_required.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner3));
                btn_technical_issue.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                btn_driver_not_in_route.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                btn_other.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                reasonText = btn_no_longer_required.getText().toString();
                et_reason.setVisibility(View.GONE);
                et_technical_issue.setVisibility(View.GONE);
                et_technical_issue.setText("");
                et_reason.setText("");
                break;
            case R.id.btn_technical_issue:
                btn_wait_time.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                btn_no_longer_required.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                btn_technical_issue.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner3));
                btn_driver_not_in_route.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                btn_other.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                reasonText = btn_technical_issue.getText().toString();
                et_reason.setVisibility(View.GONE);
                // The only preset that shows the technical-issue field.
                et_technical_issue.setVisibility(View.VISIBLE);
                et_technical_issue.setText("");
                et_reason.setText("");
                break;
            case R.id.btn_driver_not_in_route:
                btn_wait_time.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                btn_no_longer_required.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                btn_technical_issue.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                btn_driver_not_in_route.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner3));
                btn_other.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                reasonText = btn_driver_not_in_route.getText().toString();
                et_reason.setVisibility(View.GONE);
                et_technical_issue.setVisibility(View.GONE);
                et_technical_issue.setText("");
                et_reason.setText("");
                break;
            case R.id.btn_other:
                btn_wait_time.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                btn_no_longer_required.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                btn_technical_issue.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                btn_driver_not_in_route.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner2));
                btn_other.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner3));
                // The only preset that shows the free-text reason field.
                et_reason.setVisibility(View.VISIBLE);
                et_technical_issue.setVisibility(View.GONE);
                et_technical_issue.setText("");
                et_reason.setText("");
                reasonText = btn_other.getText().toString();
                break;
            case R.id.tv_go:
                if (reasonCancelListener != null) {
                    // With no preset chosen, the listener still gets the click, but with an empty
                    // reason.
                    if (!Utils.checkValidString(reasonText)) {
                        reasonCancelListener.buttonClick(this, view, "");
                        break;
                    } else {
                        // Joins the label and the detail with " : ", and the technical-issue field
                        // is checked first. For a label X and et_reason holding "late", the result
                        // is "X : late"; with both fields empty it is just "X".
                        String reason = reasonText + (Utils.checkValidString(et_technical_issue.getText().toString()) ? " : " + et_technical_issue.getText().toString() : Utils.checkValidString(et_reason.getText().toString()) ? " : " + et_reason.getText().toString() : "");
                        reasonCancelListener.buttonClick(this, view, reason);
                    }
                }
                break;
        }
    }

    /**
     * Called only for Go; the view argument is the Go button.
     */
    public interface ReasonCancelListener {
        void buttonClick(Dialog dialog, View view, String reason);
    }

}
