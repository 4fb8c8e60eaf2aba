package com.renbevo.muve.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Tells the rider that the driver has reached one of the stops: a MessageDialog whose OK closes it.
 */
public class StopReachedDialog extends MessageDialog {

    public StopReachedDialog(Context context, String reachedAddress) {
        // A missing address still tells the rider that a stop was reached.
        super(context, reachedAddress == null || reachedAddress.isEmpty()
                ? "Your driver has reached your stop."
                : "Your driver has reached your stop: " + reachedAddress, new MessageDialogListner() {
            @Override
            public void buttonClick(Dialog dig, View v) {
                dig.dismiss();
            }
        });
    }
}
