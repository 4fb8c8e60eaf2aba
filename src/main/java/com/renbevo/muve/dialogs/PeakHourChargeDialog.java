/*
 * Builds a yes/no confirm dialog whose text gives the peak-hour base fare and per-km charge of the
 * selected cab type. getPeakMessage runs once in onCreate, and a tap on either button reaches
 * DialogButtonListner along with the tapped view.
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
import com.renbevo.muve.R;
import com.renbevo.muve.modals.PeakhourChargeRest;
import com.renbevo.muve.modals.VechileModalFull;
import com.renbevo.muve.utilities.Utils;

/**
 * Warns that peak-hour rates apply to the chosen cab type and asks Yes/No. Both buttons go to the
 * listener, which dismisses the dialog; only tv_yesbtn continues.
 */
public class PeakHourChargeDialog extends Dialog implements View.OnClickListener {

    /**
     * Used to get the layout inflater in onCreate.
     */
    Context context;
    PeakhourChargeRest.PeakhourChargeModal peakhourChargeModal;
    String cabTypeId;
    DialogButtonListner dialogButtonListner;
    CustomTextview confirm_message, tv_nobtn, tv_yesbtn;

    public PeakHourChargeDialog(Context context, PeakhourChargeRest.PeakhourChargeModal peakhourChargeModal, String cabTypeId, DialogButtonListner dialogButtonListner) {
        super(context);
        this.context = context;
        this.peakhourChargeModal = peakhourChargeModal;
        this.cabTypeId = cabTypeId;
        this.dialogButtonListner = dialogButtonListner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects a window feature requested after
        // content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.confirm_message_dialog, null);
        setContentView(view);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.windowAnimations = R.style.Error_dialog_style;
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        setTitle(null);
        // Back closes the dialog without calling the listener; an outside tap does nothing.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        confirm_message = (CustomTextview) view.findViewById(R.id.confirm_message);
        tv_nobtn = (CustomTextview) view.findViewById(R.id.tv_nobtn);
        tv_yesbtn = (CustomTextview) view.findViewById(R.id.tv_yesbtn);
        confirm_message.setText(getPeakMessage());
        tv_nobtn.setOnClickListener(this);
        tv_yesbtn.setOnClickListener(this);
    }

    /**
     * The peak list holds the cab types with their peak-hour rates; the one matching cabTypeId is
     * shown. Without a match only the general warning is shown.
     */
    private String getPeakMessage() {
        String message = "Peak hour charges apply at the selected time.";
        // If any of these is null, only the general warning is shown.
        if (peakhourChargeModal != null && peakhourChargeModal.getCabtype() != null && cabTypeId != null) {
            for (VechileModalFull.Vechilemodal vechilemodal : peakhourChargeModal.getCabtype()) {
                // Ids are compared with equals; the first matching cab type wins because of the
                // break.
                if (cabTypeId.equals(vechilemodal.getId())) {
                    // Example: a match named "Sedan" gives the Sedan line, then the base fare and
                    // per-km lines, then the question.
                    message = "Peak hour charges apply for " + vechilemodal.getName() + " at the selected time."
                            + "\nBase fare: " + Utils.getValidDecimalFormat(vechilemodal.getBase_fare())
                            + "\nPer km: " + Utils.getValidDecimalFormat(vechilemodal.getPer_km_charge());
                    break;
                }
            }
        }
        // The question is added to both the general and the cab-specific text.
        return message + "\nDo you want to continue?";
    }

    @Override
    public void onClick(View v) {
        if (dialogButtonListner != null) {
            // The tapped view is passed so the caller can tell the yes and no buttons apart by id.
            dialogButtonListner.ButtonClick(this, v);
        }
    }

    public interface DialogButtonListner {
        void ButtonClick(Dialog dialog, View view);
    }
}
