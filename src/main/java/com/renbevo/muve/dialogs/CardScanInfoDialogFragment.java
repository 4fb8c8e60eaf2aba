/*
 * Hosts a custom-layout AlertDialog that asks the user to confirm before a card scan, with a
 * proceed and a cancel label. Proceed tells the listener given to getInstance and then closes.
 * Cancel closes without telling anyone.
 */
package com.renbevo.muve.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renbevo.muve.R;

public class CardScanInfoDialogFragment extends DialogFragment  implements View.OnClickListener {

    /**
     * Held per instance. A dialog restored by the system has none and only closes.
     */
    private ProceedToScanLitener mLisLitener;
    /**
     * Use this factory rather than the constructor, because only here is the listener attached.
     */
    public static CardScanInfoDialogFragment getInstance(ProceedToScanLitener lis) {
        CardScanInfoDialogFragment frg = new CardScanInfoDialogFragment();
        frg.mLisLitener=lis;
        return frg;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.txtProceedScan:
                proceedScan();
                break;
            case R.id.txtScanCancel:
                dismiss();
                break;
        }
    }

    private void proceedScan() {
        // With a null listener the callback is skipped, but the dialog still closes.
        if(mLisLitener!=null)
            mLisLitener.onProceedScan();
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        View v= getActivity().getLayoutInflater().inflate(R.layout.dialog_card_scan_info,null);
        builder.setView(v);
        v.findViewById(R.id.txtProceedScan).setOnClickListener(this);
        v.findViewById(R.id.txtScanCancel).setOnClickListener(this);
        return builder.create();
    }
    public interface ProceedToScanLitener {
        void onProceedScan();
    }
}
