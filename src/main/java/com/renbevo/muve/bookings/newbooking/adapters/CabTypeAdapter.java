/*
 * Lists vehicle types in a RecyclerView and tracks which one the user picked. Each row shows the
 * type name and an icon taken from MapHandler's image cache, or downloaded with Ion and added to
 * that cache. Once a type is picked, its row switches to the selected icon and a pointer, and the
 * other rows show the wait in minutes. Before any pick, every row shows a dotted placeholder. A
 * tap on a row, or setSelectedCabTypeBaseOnId, stores the selection and rebinds every row; a tap
 * also reports the choice to CabTypeSelectedListner.
 */
package com.renbevo.muve.bookings.newbooking.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.VechileModalFull;
import com.renbevo.muve.utilities.MapHandler;

import java.util.ArrayList;

public class CabTypeAdapter extends RecyclerView.Adapter<CabTypeAdapter.CabTypeViewHolder>{
    ArrayList<VechileModalFull.Vechilemodal> vechilemodalArrayList;
    MapHandler mapHandler;
    Context context;
    /**
     * A null value means nothing has been picked yet, and every row binds in its placeholder
     * state.
     */
    VechileModalFull.Vechilemodal selectedcabType;
    CabTypeSelectedListner cabTypeSelectedListner;
    PorterDuffColorFilter cabColorFilter = new PorterDuffColorFilter(Color.parseColor("#ff6f00"), PorterDuff.Mode.SRC_ATOP);


    public CabTypeAdapter(MapHandler mapHandler, ArrayList<VechileModalFull.Vechilemodal> vechilemodalArrayList,CabTypeSelectedListner cabTypeSelectedListner){
        this.mapHandler=mapHandler;
        this.vechilemodalArrayList=vechilemodalArrayList;
        this.cabTypeSelectedListner=cabTypeSelectedListner;

    }
    public VechileModalFull.Vechilemodal getSelectedcabType(){
        return selectedcabType;
    }
    @Override
    public CabTypeAdapter.CabTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This context comes from the parent and is used by setData for Ion loads and resource
        // lookups.
        context=parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_cabtype, parent, false);
        return new CabTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CabTypeAdapter.CabTypeViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        // A null list simply yields zero rows.
        return vechilemodalArrayList==null?0:vechilemodalArrayList.size();
    }
    public void setSelectedCabTypeBaseOnId(String id){
        // The lock is the list object itself. The first model whose id equals the argument becomes
        // the selection and the loop stops. If no id matches, the selection is unchanged and no
        // refresh happens.
        synchronized (vechilemodalArrayList){
            for (VechileModalFull.Vechilemodal vechilemodal:vechilemodalArrayList){
                if(vechilemodal.getId().equals(id)){
                    selectedcabType=vechilemodal;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }
    class CabTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout ll_cabtype_lay;
        ImageView iv_cabtype,cab_pointer;
        TextView tv_cabtype_name,tv_cabtype_avaliable;
        ProgressBar pb_cabtype;

        public CabTypeViewHolder(View itemView) {
            super(itemView);
            ll_cabtype_lay=(LinearLayout)itemView.findViewById(R.id.ll_cabtype_lay);
            iv_cabtype=(ImageView)itemView.findViewById(R.id.iv_cabtype);
            cab_pointer=(ImageView)itemView.findViewById(R.id.cab_pointer);
            tv_cabtype_name=(TextView)itemView.findViewById(R.id.tv_cabtype_name);
            tv_cabtype_avaliable=(TextView)itemView.findViewById(R.id.tv_cabtype_avaliable);
            pb_cabtype=(ProgressBar)itemView.findViewById(R.id.pb_cabtype);
        }

        public void setData(int position) {
            // The position is stored as a tag so that onClick can find the tapped model.
            ll_cabtype_lay.setTag(position);
            ll_cabtype_lay.setOnClickListener(this);
            VechileModalFull.Vechilemodal vechilemodal=vechilemodalArrayList.get(position);
            tv_cabtype_name.setText(vechilemodal.getName());
            // The unselected image file name serves both as the cache key and as the download
            // source.
            Bitmap bitmap = mapHandler.getCabTypeImage(vechilemodal.getUnSelectedImageFileName());
            if (bitmap != null) {
                pb_cabtype.setVisibility(View.GONE);
                iv_cabtype.setImageBitmap(bitmap);
            } else {

                // While the download runs, a spinner and a generic icon are shown.
                pb_cabtype.setVisibility(View.VISIBLE);
                iv_cabtype.setImageResource(R.mipmap.cab_type_icon_other);
                Ion.with(context).load(vechilemodal.getUnSelectedImageFileName()).withBitmap().asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap result) {
                                if (result != null) {
                                    // The bitmap is cached even when the checks below skip
                                    // updating this view, so the next bind finds it.
                                    mapHandler.addToCabTypeImages(vechilemodal.getUnSelectedImageFileName(), result);
                                }
                                // By the time the callback arrives, the holder may have been
                                // rebound to another position, or this row may have become the
                                // selected one. In either case the view is left alone, so a late
                                // unselected icon cannot overwrite the newer content.
                                if (getAdapterPosition() != position || (selectedcabType != null && vechilemodal.getId().equals(selectedcabType.getId()))) {
                                    return;
                                }
                                pb_cabtype.setVisibility(View.GONE);
                                if (result != null) {
                                    iv_cabtype.setImageBitmap(result);
                                } else {
                                    // A failed download falls back to the launcher icon.
                                    iv_cabtype.setImageResource(R.drawable.ic_launcher_round);
                                }
                            }
                        });
            }
            // A row ends up in one of three states: selected, not selected after some type was
            // picked, or nothing picked yet.
            if(selectedcabType!=null){
                // if user already clicked/selected any cab type.
                if(vechilemodal.getId().equals(selectedcabType.getId())){
                    tv_cabtype_avaliable.setVisibility(View.INVISIBLE);
                    cab_pointer.setVisibility(View.VISIBLE);
                    // The selected icon uses its own file name as its cache key, separate from the
                    // unselected icon.
                    Bitmap bitmapSelected = mapHandler.getCabTypeImage(vechilemodal.getSelectedImageFileName());

                    if (bitmapSelected != null) {
                        pb_cabtype.setVisibility(View.GONE);
                        iv_cabtype.setImageBitmap(bitmapSelected);
                        iv_cabtype.setColorFilter(null);
                    } else {
                        pb_cabtype.setVisibility(View.VISIBLE);
                        Ion.with(context).load(vechilemodal.getSelectedImageFileName()).withBitmap().asBitmap()
                                .setCallback(new FutureCallback<Bitmap>() {
                                    @Override
                                    public void onCompleted(Exception e, Bitmap result) {
                                        // If this load fails, the row keeps whichever unselected
                                        // or generic icon was already set above.
                                        pb_cabtype.setVisibility(View.GONE);
                                        if (result != null) {
                                            iv_cabtype.setImageBitmap(result);
                                            mapHandler.addToCabTypeImages(vechilemodal.getSelectedImageFileName(),result);
                                        }

                                    }
                                });
                    }
                }else{
                    // Once a type has been picked, the rows that were not picked show their wait
                    // time instead of the dots.
                    setAvailableTime(vechilemodal);
                    iv_cabtype.setColorFilter(null);
                    cab_pointer.setVisibility(View.INVISIBLE);

                }
            }else{
                tv_cabtype_avaliable.setVisibility(View.VISIBLE);
                iv_cabtype.setColorFilter(null);
                cab_pointer.setVisibility(View.INVISIBLE);
                // Before any pick, every row shows the dots in gray instead of a time.
                tv_cabtype_avaliable.setText("•••");
                tv_cabtype_avaliable.setTextColor(context.getResources().getColor(R.color.color_gray_dark));
            }
        }


        public void setAvailableTime(VechileModalFull.Vechilemodal vechilemodal){
            tv_cabtype_avaliable.setVisibility(View.VISIBLE);
            // The value is divided by 60 to get minutes and rounded. For example, 150 gives 2.5
            // and shows "3 minutes", 90 gives 1.5 and shows "2 minutes", and 20 gives 0.33, which
            // rounds to 0 and is raised to 1. A negative value shows "not available".
            if(vechilemodal.getCabAvaliabletimevalue()>=0){
                float floatValueInMins=vechilemodal.getCabAvaliabletimevalue()/60f;
                int timeInMins=Math.round(floatValueInMins);
                // Waits under 30 seconds round to 0, so this shows "1 minute" instead of "0".
                if(timeInMins==0) timeInMins=1;
                if(timeInMins<=1) {
                    tv_cabtype_avaliable.setText(String.valueOf(timeInMins) + " " + context.getString(R.string.text_minute));
                }else{
                    tv_cabtype_avaliable.setText(String.valueOf(timeInMins) + " " + context.getString(R.string.text_minutes));
                }
                tv_cabtype_avaliable.setTextColor(context.getResources().getColor(R.color.color_default_purple));
            }else {
                tv_cabtype_avaliable.setTextColor(context.getResources().getColor(R.color.color_gray_dark));
                tv_cabtype_avaliable.setText(R.string.text_not_avaliable);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_cabtype_lay:
                    if (v.getTag() != null) {
                        // The tag holds the Integer position set in setData, read back through its
                        // string form.
                        int pos = Integer.parseInt(String.valueOf(v.getTag()));
                        selectedcabType = vechilemodalArrayList.get(pos);
                        // Every row is rebound, so the previously selected row reverts and the new
                        // one gets its selected icon and pointer.
                        notifyDataSetChanged();
                        if(cabTypeSelectedListner!=null){
                          cabTypeSelectedListner.onCabTypeSelected(selectedcabType);
                        }
                    }
                    break;
            }
        }
    }
    /**
     * This is supplied by the caller and receives the model that was just tapped, after the rows
     * have been refreshed.
     */
    public interface CabTypeSelectedListner{
        void onCabTypeSelected(VechileModalFull.Vechilemodal vechilemodal);
    }
}
