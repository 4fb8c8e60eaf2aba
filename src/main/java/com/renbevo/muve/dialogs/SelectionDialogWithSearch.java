/*
 * Shows a bottom-anchored list of strings with a search box that narrows it to entries starting
 * with the typed text, ignoring case, and reports the choice through SelectionDialogListner. The
 * constructor puts the same list in both dataList and searchDataList. Each text change builds a
 * new searchDataList from dataList and sets a new DataAdapter, so row positions always index
 * searchDataList. The OK button is hidden when onlySearch is true; otherwise it returns the typed
 * text with position 0. The header is filled from msg each time the dialog is shown.
 */
package com.renbevo.muve.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torveNex.CustomEditText;
import com.torveNex.CustomTextview;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;

import java.util.ArrayList;

/**
 * SelectionDialogWithSearch
 * <p>
 * <p>
 * SelectionDialogWithSearch is a picker dialog showing the passed list of values, searchable by prefix
 */
public class SelectionDialogWithSearch extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    Context context;
    SelectionDialogWithSearch dia;
    MyApplication myapp;
    CustomEditText et_search;
    CustomTextview tv_diaheader;
    ListView lv_items;
    CustomTextview okbtn;
    boolean onlySearch;
    ArrayList<String> dataList, searchDataList;
    String msg = "";
    SelectionDialogListner listner;

    public SelectionDialogWithSearch(Context context, String msg, ArrayList<String> dataList, SelectionDialogListner listner, boolean onlySearch) {
        super(context);

        /* Storing the context of the activity which is calling the dialog*/
        this.context = context;
        this.dia = this;
        this.dataList = dataList;
        // Both fields start as the same list, so a tap before any typing looks up the full list.
        this.searchDataList = dataList;
        this.listner = listner;
        this.msg = msg;
        this.onlySearch = onlySearch;
        this.myapp = (MyApplication) context.getApplicationContext();
    }

    /**
     * msg is read in the show listener, so a new value appears only the next time the dialog is
     * shown.
     */
    public void setMessage(String msg) {

        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* To Hide the title bar of the dialog */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        /* To Set the background of the dialog as transparent */
        this.getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /* Inflating the dialog_selectiondialogwithsearch layout as the content of the dialog */
        View view = inflater.inflate(R.layout.dialog_selectiondialogwithsearch, null);
        setContentView(view);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.windowAnimations = R.style.Error_dialog_style;
        // Anchors the dialog to the bottom of the screen instead of centering it.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        setTitle(null);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(null);
        // Setting the header on show rather than in onCreate lets a setMessage call made after
        // creation still take effect.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                tv_diaheader.setText(msg.isEmpty() ? "" : msg);

            }
        });


        tv_diaheader = (CustomTextview) view.findViewById(R.id.tv_diaheader);
        lv_items = (ListView) view.findViewById(R.id.lv_items);

        DataAdapter adapter = new DataAdapter(context, dataList);
        lv_items.setAdapter(adapter);
        lv_items.setOnItemClickListener(this);
        et_search = (CustomEditText) view.findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For dataList ["Paris","panama","Rome"], typing "PA" lowercases to "pa" and keeps
                // "Paris" and "panama", so tapping row 1 returns "panama". Empty text keeps every
                // entry, because every string starts with "".
                searchDataList = new ArrayList<String>();
                for (String str : dataList) {
                    if (str.toLowerCase().startsWith(s.toString().toLowerCase())) {
                        searchDataList.add(str);
                    }
                }
                // A new adapter is set on each change instead of filtering the existing one, which
                // keeps it aligned with searchDataList.
                DataAdapter adapter = new DataAdapter(context, searchDataList);
                lv_items.setAdapter(adapter);
            }
        });

        okbtn = (CustomTextview) view.findViewById(R.id.okbtn);
        okbtn.setOnClickListener(this);
        if (onlySearch) {
            okbtn.setVisibility(View.GONE);
        }else
        {
            okbtn.setVisibility(View.VISIBLE);
        }
        et_search.performClick(); /*Lets give the focus for searching*/

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.okbtn) {
            if (!onlySearch) {
                // Passes position 0 and the raw, untrimmed search text whatever the list shows,
                // and leaves closing to the listener.
                listner.itemSelected(this, 0, et_search.getText().toString());
            } else {
                dismiss();
            }
        }

    }

    /**
     * This is a callback for the selected item from the  list
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Reads from searchDataList, which always backs the adapter currently set on the list.
        if (listner != null)
            listner.itemSelected(dia, position, searchDataList.get(position));
    }

    /**
     * SelectionDialogListner
     * <p>
     * <p>
     * SelectionDialogListner interface used to return the selected value in the caller activity
     */
    public interface SelectionDialogListner {
        void itemSelected(Dialog selectionDialogWithSearch, int position, String text);
    }

/*Adapter for the list*/
    class DataAdapter extends ArrayAdapter {

        public DataAdapter(Context context, ArrayList<String> dataList) {
            // Each string fills the tv_item view inside the item_adapter_selectiondia row layout.
            super(context, R.layout.item_adapter_selectiondia, R.id.tv_item, dataList);
        }
    }

}
