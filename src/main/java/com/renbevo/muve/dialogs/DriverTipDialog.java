/*
 * Asks for a tip amount and reports it to a listener as a plain number string. A TextWatcher keeps
 * the currency symbol from Utils in front of whatever the user types. "No thanks" reports "0".
 * Proceed strips the symbol, checks that something is left and that it parses to a positive
 * number, and then either shows an error through RestClient or reports the amount. Neither button
 * dismisses the dialog; the listener receives it to do so.
 */
package com.renbevo.muve.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.Utils;

public class DriverTipDialog extends Dialog implements android.view.View.OnClickListener {
    Context context;
    MyApplication myapp;
    DriverTipDialogListner driverTipDialogListner;
    DriverTipDialog dia;
    EditText et_tipamount;
    TextView tv_proceed,tv_nothanxs;
    RestClient restClient;
    public DriverTipDialog(Context context, DriverTipDialogListner driverTipDialogListner) {
        super(context);
        this.context = context;
        this.driverTipDialogListner = driverTipDialogListner;
        dia = this;
        myapp = (MyApplication) context.getApplicationContext();
        // Built without a response listener; here it only shows validation error dialogs.
        restClient=new RestClient(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(
                R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_drivertip, null);
        setContentView(view);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.windowAnimations = R.style.Error_dialog_style;
        wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        wmlp.width = LayoutParams.MATCH_PARENT;

        setTitle(null);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(null);


        et_tipamount = (EditText) view.findViewById(R.id.et_tipamount);
        tv_nothanxs = (TextView) view.findViewById(R.id.tv_nothanxs);
        tv_proceed = (TextView) view.findViewById(R.id.tv_proceed);

        tv_nothanxs.setOnClickListener(this);
        tv_proceed.setOnClickListener(this);

        // keeps the currency symbol in front of the entered amount
        et_tipamount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // Whitespace is trimmed before the checks, so text made only of spaces counts as
                // empty and is left alone.
                String str=s.toString().trim();
                if(str.isEmpty())
                {

                }
                else
                {

                    // When only the symbol remains, e.g. after the digits are deleted, the field
                    // is cleared so the user does not have to erase the symbol by hand.
                    if (str.equals(Utils.getCurruncySymbol(context).trim()))
                    {
                        et_tipamount.setText("");
                        et_tipamount.setSelection(0);
                    }
                    else if(!str.startsWith(Utils.getCurruncySymbol(context))){
                        str=Utils.getCurruncySymbol(context)+" "+str;
                        et_tipamount.setText(str);
                        et_tipamount.setSelection(str.length());
                    }

                }


            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_nothanxs:

                if (driverTipDialogListner != null) {
                    // Declining is reported as a tip of "0", not through a separate callback.
                    driverTipDialogListner.onTipAdded(this,"0");

                }
                break;
            case R.id.tv_proceed:

                String amount=et_tipamount.getText().toString();
                // Removes every occurrence of the symbol and trims, e.g. "$ 12.50" becomes
                // "12.50". Text of a single character is left as it is.
                if(amount.startsWith(Utils.getCurruncySymbol(context)) && amount.length()>1)
                    amount=amount.replace(Utils.getCurruncySymbol(context),"").trim();

                // Empty input gets the missing-tip message; input that is present but not a
                // positive number gets the incorrect-amount message.
                if (!Utils.checkValidString(amount)) {
                    restClient.showErrorDialog(context.getString(R.string.text_validation_tip_amount));
                } else if (!checkValidAmount(amount)) {
                    restClient.showErrorDialog(context.getString(R.string.text_validation_incorrect_tip_amount));
                } else {

                    if (driverTipDialogListner != null) {
                        driverTipDialogListner.onTipAdded(this, amount);
                    }
                }
                break;
        }
    }


    /**
     * Accepts only text that Double.parseDouble reads as a value above zero: "2.5" passes, while
     * "0", "-3" and "abc" fail. Null gives false.
     */
    private boolean checkValidAmount(String strdecimal) {

        boolean isvalid = false;
        if (strdecimal != null) {
            try {
                double amount = Double.parseDouble(strdecimal);
                if(amount>0)
                    isvalid = true;
            } catch (NumberFormatException nfe) {
                isvalid = false;
            }
        }
        return isvalid;
    }


    public interface DriverTipDialogListner {

        void onTipAdded(Dialog dialog,String tip);

    }
}
