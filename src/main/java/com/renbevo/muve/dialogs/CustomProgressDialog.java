/*
 * Progress dialog that adds nothing to the platform ProgressDialog; its onCreate only calls the
 * superclass.
 */
package com.renbevo.muve.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public class CustomProgressDialog extends ProgressDialog{

    public CustomProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



}
