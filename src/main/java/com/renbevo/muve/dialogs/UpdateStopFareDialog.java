package com.renbevo.muve.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Tells the rider the fare after the stops of a running ride were changed: a MessageDialog whose OK
 * closes it.
 */
public class UpdateStopFareDialog extends MessageDialog {

    public UpdateStopFareDialog(Context context, String fareText) {
        // The text is the new subtotal with its currency, e.g. "LKR 1,250.00".
        super(context, fareText == null || fareText.isEmpty()
                ? "Your stops have been updated."
                : "Your stops have been updated. The new fare is " + fareText, new MessageDialogListner() {
            @Override
            public void buttonClick(Dialog dig, View v) {
                dig.dismiss();
            }
        });
    }
}
