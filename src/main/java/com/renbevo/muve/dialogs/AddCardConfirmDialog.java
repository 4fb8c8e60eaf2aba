/*
 * Shows a title-less confirmation dialog with a transparent background, inflated from the add-card
 * layout. Its cancel and OK buttons both go to this class's onClick. OK calls the listener before
 * dismissing, while cancel only dismisses.
 */
package com.renbevo.muve.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.renbevo.muve.R;

/**
 * Dialog asking the user to confirm adding a card
 */

public class AddCardConfirmDialog extends Dialog implements View.OnClickListener
{
    /**
     * Given at construction and called without a null check, so a null listener makes the OK tap
     * throw.
     */
    private AddCardConfirmListener mAddCardConfirmListener;
    private Context context;

    /**
     * Interface on click listener
     */

    public interface AddCardConfirmListener
    {
        void onAddCardConfirm();
    }

    public AddCardConfirmDialog(Context context, AddCardConfirmListener mAddCardConfirmListener)
    {
        super(context);
        this.mAddCardConfirmListener = mAddCardConfirmListener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView below, because requesting
        // window features after content is set throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.color_transprent);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.add_card_confirm, null);
        setContentView(view);

        findViewById(R.id.txtAddCardCancel).setOnClickListener(this);
        findViewById(R.id.txtAddCardOk).setOnClickListener(this);
    }


    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.txtAddCardCancel)
        {
            this.dismiss();
        }
        else if (view.getId() == R.id.txtAddCardOk)
        {
            // The listener runs first, and then the dialog closes.
            mAddCardConfirmListener.onAddCardConfirm();
            this.dismiss();
        }


    }

}
