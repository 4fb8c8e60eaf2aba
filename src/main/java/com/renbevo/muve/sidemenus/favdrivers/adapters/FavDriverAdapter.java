/*
 * Fills a ListView with favourite-driver rows from a caller-supplied list, showing name, phone
 * number, a rating bar with its text form, and a circular photo loaded asynchronously with Ion.
 * Each row view keeps a ViewHolder in its tag. getView creates a holder only for a fresh row, then
 * always calls setData, so recycled rows are rebound. Every row's unfavourite icon shares one
 * click listener from the fragment's ItemClicks, which learns the row from the position stored in
 * the icon's tag.
 */
package com.renbevo.muve.sidemenus.favdrivers.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.FavDriverModalRest;
import com.renbevo.muve.sidemenus.favdrivers.FavDriver_Frag;
import com.renbevo.muve.utilities.Utils;

import java.util.ArrayList;

public class FavDriverAdapter extends BaseAdapter {
    Context _context;
    LayoutInflater inflater;
    /**
     * Only the caller's list reference is kept, so the caller's later changes appear after
     * notifyDataSetChanged. A null list gives zero rows.
     */
    ArrayList<FavDriverModalRest.FavDriverModal> list;
    FavDriver_Frag.ItemClicks itemClicks;

    public FavDriverAdapter(Context _context, ArrayList<FavDriverModalRest.FavDriverModal> list, FavDriver_Frag.ItemClicks itemClicks) {
        this._context = _context;
        this.list = list;
        this.itemClicks = itemClicks;
        inflater = LayoutInflater.from(_context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // With no row to reuse, a view is inflated and its holder stored in the tag for later
        // reuse.
        if(convertView == null)
        {
            ViewHolder holder = new ViewHolder();
            convertView = holder.getView();
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Runs for fresh and recycled rows alike, so every shown field of a reused row is
        // overwritten for the new position.
        holder.setData(position);

        return convertView;
    }

    class ViewHolder
    {
        ImageView iv_driverimg;
        ImageView iv_unfavdriver;
        TextView tv_driver_name;
        TextView tv_driver_city;
        TextView tv_driverrating;
        RatingBar rb_driverratingbar;
        ProgressBar pb_image;
        /**
         * URL of the latest image requested for this holder. A load callback whose URL differs is
         * dropped.
         */
        String loading_url;

        public View getView() {

           View v= inflater.inflate(R.layout.item_adapter_favdriver,null);

           iv_driverimg= v.findViewById(R.id.iv_driverimg);
           iv_unfavdriver= v.findViewById(R.id.iv_unfavdriver);
           tv_driver_name= v.findViewById(R.id.tv_driver_name);
           tv_driver_city= v.findViewById(R.id.tv_driver_city);
           tv_driverrating= v.findViewById(R.id.tv_driverrating);
           rb_driverratingbar= v.findViewById(R.id.rb_driverratingbar);
           pb_image= v.findViewById(R.id.pb_image);

           return v;
        }

        public void setData(int position) {

            // The shared listener reads this tag to know which row was tapped. A recycled row
            // would otherwise report its old position.
            iv_unfavdriver.setTag(position);
            iv_unfavdriver.setOnClickListener(itemClicks.getUnfavDriverClick());

            FavDriverModalRest.FavDriverModal modal= FavDriverAdapter.this.list.get(position);

            tv_driver_name.setText(modal.getFullName());
            tv_driver_city.setText(modal.getPhone_number());
            rb_driverratingbar.setRating(modal.getRatingInFloat());
            tv_driverrating.setText(Utils.getValidRatingDecimalFormat(modal.getRatingInFloat()));

            String image_url = modal.getImage();
            // When Utils.checkValidString rejects the URL, a placeholder path under the web_url
            // string is used, so every row starts a load.
            image_url = Utils.checkValidString(image_url) ? image_url :
                    _context.getString(R.string.web_url) + "img/noimage.png";

            pb_image.setVisibility(View.VISIBLE);

            final String requested_url = image_url;
            loading_url = requested_url;

            Ion.with(_context)
                    .load(image_url)
                    .withBitmap()
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap bitmap) {

                            // A row rebound to another image since this load started keeps its newer state.
                            if (!requested_url.equals(loading_url))
                                return;

                            pb_image.setVisibility(View.GONE);

                            if (bitmap != null) {
                                // The bitmap is made circular at the pixel size of the
                                // action_bar_heigth dimension. A null bitmap from a failed load
                                // shows the launcher icon instead.
                                Bitmap circle_img = Utils.getCircleimg(bitmap, _context.getResources().getDimensionPixelSize(R.dimen.action_bar_heigth));
                                iv_driverimg.setImageBitmap(circle_img);
                            } else
                                iv_driverimg.setImageResource(R.drawable.ic_launcher_round);
                        }

                    });
        }
    }
}
