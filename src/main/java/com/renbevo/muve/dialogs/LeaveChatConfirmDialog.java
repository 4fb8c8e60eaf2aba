/*
 * Asks the user to confirm leaving the chat. Tapping either choice dismisses the dialog first.
 * Only the yes view calls the listener, with 2 as its second argument, so a tap on no leaves the
 * listener uncalled.
 */
package com.renbevo.muve.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.renbevo.muve.R;

public class LeaveChatConfirmDialog extends Dialog implements View.OnClickListener {
private Context context;
private LeaveLiveChatListener mLeaveChatListener;

    public LeaveChatConfirmDialog(Context context, LeaveLiveChatListener mLeaveChatListener) {
        super(context);
        this.mLeaveChatListener=mLeaveChatListener;
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.leave_chat_confirm, null);
        setContentView(contentView);
        // The dialog's own findViewById finds these views only because setContentView has already
        // run.
        findViewById(R.id.txtLeaveChatNo).setOnClickListener(this);
        findViewById(R.id.txtLeaveChatYes).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        dismiss();
        if(v.getId()==R.id.txtLeaveChatYes){
            mLeaveChatListener.onConfirmLeaveChat(this,2);
        }


    }

    /**
     * Receives this dialog and an int; the only call shown passes 2.
     */
    public interface LeaveLiveChatListener {
    public void onConfirmLeaveChat(Dialog dialog, int yesNo);

    }

}
