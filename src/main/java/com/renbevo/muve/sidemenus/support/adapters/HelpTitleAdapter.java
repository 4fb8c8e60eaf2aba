/*
 * ListView adapter that shows one text row per help title from a list of HelpCatTitle items. It
 * keeps a ViewHolder in each row's tag, so a recycled row skips inflation and view lookup and only
 * has its text set again.
 */
package com.renbevo.muve.sidemenus.support.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbevo.muve.R;
import com.renbevo.muve.modals.HelpCatResponseModal;
import com.renbevo.muve.utilities.Utils;

import java.util.List;

public class HelpTitleAdapter extends BaseAdapter {
    Context _context;
    List<HelpCatResponseModal.HelpCatTitle> list;
    LayoutInflater inflater;

    public HelpTitleAdapter(Context _context, List<HelpCatResponseModal.HelpCatTitle> list) {
        this._context = _context;
        this.list = list;
        inflater = LayoutInflater.from(_context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list builds no rows for it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list contents change.
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            ViewHolder holder = new ViewHolder();
            view = holder.getView();
            view.setTag(holder);
        }
        // Reached for both new and recycled rows; the tag set above is what makes the cast valid.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.setData(i);
        return view;
    }

    class ViewHolder {
        TextView tv_tilte_name;

        public View getView() {
            View view = inflater.inflate(R.layout.item_adapter_help_titles, null);
            tv_tilte_name = (TextView) view.findViewById(R.id.tv_tilte_name);
            return view;
        }

        public void setData(int i) {
            HelpCatResponseModal.HelpCatTitle helpTitle = list.get(i);
            if (Utils.checkValidString(helpTitle.getTitlename())) {
                tv_tilte_name.setText(helpTitle.getTitlename());
            } else {
                // Clearing the text is needed because a recycled row would otherwise keep the
                // previous item's title.
                tv_tilte_name.setText("");
            }
        }
    }
}
