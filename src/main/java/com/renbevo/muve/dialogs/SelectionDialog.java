/*
 * Shows a list of any item type in a bottom-anchored dialog built from the search-dialog layout,
 * with the search box and OK button hidden. An ArrayAdapter shows the caller's list as passed, and
 * a tap reports the position and that item from the same list to SelectionDialogListner.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torveNex.CustomTextview;
import com.renbevo.muve.R;

import java.util.List;

/**
 * A bottom list picker with a header, like SelectionDialogWithSearch without the search box. Rows
 * show each item's toString(). A row tap goes to the listener, which dismisses the dialog.
 */
public class SelectionDialog<T> extends Dialog implements AdapterView.OnItemClickListener {

    Context context;
    String title;
    List<T> items;
    SelectionDialogListner<T> listner;
    CustomTextview tv_diaheader;
    ListView lv_items;

    public SelectionDialog(Context context, String title, List<T> items, SelectionDialogListner<T> listner) {
        super(context);
        this.context = context;
        this.title = title;
        this.items = items;
        this.listner = listner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as adding content first makes the request fail.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.color.color_transprent);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_selectiondialogwithsearch, null);
        setContentView(view);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.windowAnimations = R.style.Error_dialog_style;
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        setTitle(null);
        setCancelable(true);
        // Back and outside taps close the dialog without calling the listener.
        setCanceledOnTouchOutside(true);

        tv_diaheader = (CustomTextview) view.findViewById(R.id.tv_diaheader);
        // A null title gives an empty header.
        tv_diaheader.setText(title == null ? "" : title);
        // The shared layout's search box and OK button are not used here.
        view.findViewById(R.id.et_search).setVisibility(View.GONE);
        view.findViewById(R.id.okbtn).setVisibility(View.GONE);
        lv_items = (ListView) view.findViewById(R.id.lv_items);
        // The adapter is given the caller's list itself, so row text comes from each item's
        // toString() in tv_item.
        lv_items.setAdapter(new ArrayAdapter<T>(context, R.layout.item_adapter_selectiondia, R.id.tv_item, items));
        lv_items.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listner != null) {
            // position indexes items directly because the adapter shows that same list.
            listner.itemSelected(this, position, items.get(position));
        }
    }

    public interface SelectionDialogListner<T> {
        void itemSelected(Dialog dialog, int position, T item);
    }
}
