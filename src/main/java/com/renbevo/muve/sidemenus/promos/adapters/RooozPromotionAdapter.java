/*
 * Turns a list of promotion records into ListView rows that show a title and an optional banner
 * image, and opens a full-size image dialog when a banner is tapped. getView reuses a recycled row
 * through its ViewHolder tag, then setData fills that row for the current position. The image is
 * fetched asynchronously with Ion. A per-bind token kept in the holder lets the code drop a late
 * download for a row that has since been rebound. The adapter reads the caller's list directly, so
 * callers change that list and then notify the adapter.
 */
package com.renbevo.muve.sidemenus.promos.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renbevo.muve.R;
import com.renbevo.muve.dialogs.CarImageDialog;
import com.renbevo.muve.modals.RooozPrmotionResponseModal;
import com.renbevo.muve.utilities.Utils;

import java.util.List;

public class RooozPromotionAdapter extends BaseAdapter {

    Context _context;
    List<RooozPrmotionResponseModal.PromotionData> list;
    LayoutInflater inflater;


    public RooozPromotionAdapter(Context context, List<RooozPrmotionResponseModal.PromotionData> list) {
        this._context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows its empty view instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the rows carry no stable identifier.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a fresh row is inflated and tagged with its holder; a recycled row already carries
        // one, which the cast below relies on.
        if (view == null) {
            ViewHolder viewHolder = new ViewHolder();
            view = viewHolder.getView();
            view.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.setData(position);
        // A new listener is set on every bind so that a click reads the row's current position,
        // not the one the row was first built for. Only items with a non-empty large image open
        // the dialog.
        viewHolder.iv_promotions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RooozPrmotionResponseModal.PromotionData promotionData=list.get(position);
                if(Utils.checkValidString(promotionData.getLarge_image())){
                    new CarImageDialog(_context,promotionData.getLarge_image()).show();
                }
            }
        });

        return view;
    }

    /**
     * Holds the child views of one row and the token of the image load last started for it.
     */
    class ViewHolder {

        TextView tv_tilte_name, tv_des, tv_datetime;
        ImageView iv_promotions;
        ProgressBar pb_imageview;
        RelativeLayout rl_image_lay;
        /**
         * Identity token of the latest image load; each setData replaces it, so only the newest
         * callback may touch the row.
         */
        Object imageRequest;

        public View getView() {
            View view = inflater.inflate(R.layout.item_adapter_roooz_promotions, null);

            tv_tilte_name = (TextView) view.findViewById(R.id.tv_tilte_name);
            tv_des = (TextView) view.findViewById(R.id.tv_des);
            tv_datetime = (TextView) view.findViewById(R.id.tv_datetime);
            iv_promotions = (ImageView) view.findViewById(R.id.iv_promotions);
            rl_image_lay = (RelativeLayout) view.findViewById(R.id.rl_image_lay);
            pb_imageview = (ProgressBar) view.findViewById(R.id.pb_imageview);

            return view;
        }

        public void setData(int position) {
            final RooozPrmotionResponseModal.PromotionData promotionData = list.get(position);

            // The title hides when empty but its text is still set, so a recycled row never keeps
            // the previous item's title.
            if(Utils.checkValidString(promotionData.getTitle())){
                tv_tilte_name.setVisibility(View.VISIBLE);
            }else{
                tv_tilte_name.setVisibility(View.GONE);
            }
            tv_tilte_name.setText(promotionData.getTitle());

            // Description and date are filled in but stay hidden in this layout.
            tv_des.setVisibility(View.GONE);
            tv_des.setText(promotionData.getDescription());
            tv_datetime.setVisibility(View.GONE);
            tv_datetime.setText(Utils.getDateTimeFromServerString(promotionData.getCreated()));

            // The old bitmap is cleared first so a recycled row shows no stale image while the new
            // one loads.
            iv_promotions.setImageDrawable(null);
            final Object request = new Object();
            imageRequest = request;
            if (Utils.checkValidString(promotionData.getImage())) {
                rl_image_lay.setVisibility(View.VISIBLE);
                pb_imageview.setVisibility(View.VISIBLE);
                Ion.with(_context)
                        .load(promotionData.getLarge_image())
                        .withBitmap()
                        .asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap result) {
                                // If the row was rebound during the load, for example scrolled
                                // from item 3 to item 12, the tokens differ and this result is
                                // dropped.
                                if (request != imageRequest) {
                                    return;
                                }
                                pb_imageview.setVisibility(View.GONE);
                                // On a failed load the spinner still hides and the image stays
                                // empty.
                                if (result != null) {
                                    iv_promotions.setImageBitmap(result);
                                }
                            }
                        });
            } else {
                // Items without an image collapse the whole image area, spinner included.
                rl_image_lay.setVisibility(View.GONE);
            }

        }
    }
}
