/*
 * Shows a cab type's seating, pickup wait and estimated fare range in a panel added to the
 * activity's root layout, with an arrow placed over the given cab view rectangle. The constructor
 * inflates the views at once; show() positions the arrow, attaches the panel once and fills its
 * data, and updateCabData() refreshes it only while it is attached. Touching the panel posts a
 * delayed dismiss message, which show() cancels. The activity must be a MainActivity, because the
 * device rectangle and the map handler come from it.
 */
package com.renbevo.muve.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.modals.DistanceMatrixModal;
import com.renbevo.muve.modals.VechileModalFull;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.MapHandler;
import com.renbevo.muve.utilities.Utils;

import java.util.List;

/**
 * Panel with cab type details shown over the activity's root layout
 */

public class CabTypeDetailDialogNew implements View.OnClickListener, View.OnTouchListener
{
    /**
     * Distance and minutes from the last fare estimate. Both are reset to 0 on every setData and
     * passed as strings to the fare detail dialog.
     */
    double distanceValue = 0.0;
    double timeValue     = 0.0;

    TextView       tv_cabdetail_basefare,tv_cabdetail_people,tv_cabdetail_pickup;
    ImageView      iv_cabdetail_arrow,iv_currentlocation,iv_fare_detail;
    RestClient     restClient;
    MyApplication  myapp;
    Activity       activity;
    ViewGroup      rootLayout;
    View           layout;
    RelativeLayout rl_cab_type_detail_lay, ll_fareestimatelay;
    Rect cabViewRect, deviceRect;

    MapHandler mapHandler;
    CabTypeDetailDialogNew               dia;
    VechileModalFull.Vechilemodal        vechilemodal;
    CabTypeDetailDialogListner           cabTypeDetailDialogListner;

    public CabTypeDetailDialogNew(Activity activity, Rect cabViewRect,VechileModalFull.Vechilemodal vechilemodal,
                                  CabTypeDetailDialogListner cabTypeDetailDialogListner)
    {
        this.activity=activity;
        this.cabViewRect=cabViewRect;
        this.vechilemodal = vechilemodal;
        this.cabTypeDetailDialogListner = cabTypeDetailDialogListner;
        dia = this;
        myapp = (MyApplication) activity.getApplicationContext();
        restClient = new RestClient(activity);
        // The cast throws ClassCastException for any other activity type.
        MainActivity mainActivity = (MainActivity) activity;
        deviceRect = mainActivity.getDeviceRect();
        mapHandler = mainActivity.getMapHandler();
        // Views are inflated here, so show() and setData() work right after construction.
        onCreate();
    }

    public void setCabViewRect(Rect cabViewRect)
    {
        // The new rectangle takes effect on the next show(), where setupArrow reads it.
        this.cabViewRect = cabViewRect;
    }

    public void setVechilemodal(VechileModalFull.Vechilemodal vechilemodal)
    {
        // Setting a new vehicle does not redraw the panel; call show() or updateCabData()
        // afterwards.
        this.vechilemodal = vechilemodal;
    }

    public void setCabTypeDetailDialogListner(CabTypeDetailDialogListner cabTypeDetailDialogListner)
    {
        this.cabTypeDetailDialogListner = cabTypeDetailDialogListner;
    }

    public interface CabTypeDetailDialogListner {
        void onCurrentLocationClick();
    }

    public void show(){
        // Drops any dismiss still pending from a touch on the panel, so a show right after a touch
        // is not undone 150 ms later.
        handler.removeMessages(1);
        setupArrow();
        // Attaching only when the view has no parent lets repeated show() calls refresh the data
        // without adding the view twice.
        if (layout.getParent() == null){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rootLayout.addView(layout, params);
        }
        setData();
    }

    public void updateCabData(){
        if (layout.getParent() != null){
            setData();
        }
    }

    public boolean isVisible(){
        // Visibility is judged by attachment to a parent, not by the view's visibility flag.
        return layout.getParent() != null;
    }

    public void dismiss(){
        // The removal runs on the UI thread, so dismiss() may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.removeView(layout);
            }
        });
    }


    protected void onCreate()
    {
        // inflate the panel; it is added to the root view in show()
        rootLayout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        layout = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_catype_detail, null);
        // Touches on the panel schedule a delayed dismiss through onTouch.
        layout.setOnTouchListener(this);

        rl_cab_type_detail_lay = (RelativeLayout) layout.findViewById(R.id.rl_cab_type_detail_lay);
        ll_fareestimatelay  = (RelativeLayout) layout.findViewById(R.id.ll_fareestimatelay);
        tv_cabdetail_people = (TextView) layout.findViewById(R.id.tv_cabdetail_people);
        tv_cabdetail_basefare = (TextView) layout.findViewById(R.id.tv_cabdetail_basefare);
        tv_cabdetail_pickup = (TextView) layout.findViewById(R.id.tv_cabdetail_pickup);
        iv_cabdetail_arrow = (ImageView) layout.findViewById(R.id.iv_cabdetail_arrow);
        iv_currentlocation = (ImageView) layout.findViewById(R.id.iv_currentlocation);
        iv_fare_detail = (ImageView) layout.findViewById(R.id.iv_fare_detail);
        iv_fare_detail.setOnClickListener   (this);
        iv_currentlocation.setOnClickListener(this);


    }

    public void setupArrow(){
        // The arrow sits 30% of the way across the cab view. It is clamped between 1% of the
        // device width and 96% of the device width minus 30dp. Example: a device width of 1080
        // with 30dp converting to 90 px gives a maximum of 950.4 and a minimum of 10.8. A cab view
        // at left 900 with width 200 gives 960, which is clamped to 950.4.
        float arrowx = cabViewRect.left+(cabViewRect.width()*0.3f);
        float maxArrowx = (deviceRect.width() - Utils.dp2px(activity, 30)) * 0.96f;
        float minArrowx = (deviceRect.width() * 0.01f);
        if (arrowx > maxArrowx){
            arrowx = maxArrowx;
        }
        if (arrowx < minArrowx){
            arrowx = minArrowx;
        }
        float bottomMargin = Utils.dp2px(activity, 2); // arrow and bottom margin
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) iv_cabdetail_arrow.getLayoutParams();
        arrowParams.width = Utils.dp2px(activity, 30);
        // The height is 60% of the width, for example 54 px when the width is 90 px. The negative
        // top margin pulls the arrow up by 2dp.
        arrowParams.height = (int) (((float)arrowParams.width)*0.6f);
        arrowParams.setMargins((int) arrowx, (int) -bottomMargin, 0, 0);
        iv_cabdetail_arrow.setLayoutParams(arrowParams);

        // Lifts the detail box 120dp from the bottom of its parent.
        float cabTypeDetailBottomY = Utils.dp2px(activity, 120);
        RelativeLayout.LayoutParams cabDetailParams = (RelativeLayout.LayoutParams) rl_cab_type_detail_lay.getLayoutParams();
        cabDetailParams.setMargins(0, 0, 0, (int) cabTypeDetailBottomY);
        rl_cab_type_detail_lay.setLayoutParams(cabDetailParams);
    }


    public void setData()
    {
        // Seating capacity is compared as text against the zero and one string resources. Zero
        // shows not available, and one shows the singular label. Any other valid value shows a
        // range: for "4", the one resource, a dash, 4 and the plural label.
        if (Utils.checkValidString(vechilemodal.getSeating_capacity()))
        {
            if (vechilemodal.getSeating_capacity().equals(activity.getString(R.string.text_zero)))
            {
                tv_cabdetail_people.setText(R.string.text_not_avaliable);
            }
            else if (vechilemodal.getSeating_capacity().equals(activity.getString(R.string.text_one)))
            {
                tv_cabdetail_people.setText(vechilemodal.getSeating_capacity() + " " +activity.getString(R.string.text_passenger));
            }
            else
            {
                tv_cabdetail_people.setText(activity.getString(R.string.text_one) + "-" + vechilemodal.getSeating_capacity() + " " +activity.getString(R.string.text_passengers));
            }
        }
        else
        {
            tv_cabdetail_people.setText(R.string.text_not_avaliable);
        }

        if (vechilemodal.getCabAvaliabletimevalue() > 0){

            // The available-time value is divided by 60 and rounded. For example, 150 gives 3 with
            // the plural label and 89 gives 1 with the singular label. Values from 1 to 29 round
            // to 0, which also takes the singular label. A value of 0 or less shows not available.
            int val =  Math.round(vechilemodal.getCabAvaliabletimevalue()/60f);
            if(val <= 1) {
                tv_cabdetail_pickup.setText(String.valueOf(val) + " " + activity.getString(R.string.text_minute));
            }else{
                tv_cabdetail_pickup.setText(String.valueOf(val) + " " + activity.getString(R.string.text_minutes));
            }
        }else{
            tv_cabdetail_pickup.setText(R.string.text_not_avaliable);
        }

        if (mapHandler != null && mapHandler.getEstimateFareModal() != null){

            // These are reset first, so a missing or failed estimate leaves 0 for the fare detail
            // dialog rather than the values from an earlier call.
            distanceValue = 0;
            timeValue = 0;
            DistanceMatrixModal distanceMatrixModal = mapHandler.getEstimateFareModal();

            // Only the first row's first element is used. If any check fails, the fare section is
            // hidden.
            if (distanceMatrixModal.isSuccess() &&
                    distanceMatrixModal.getRows() != null &&
                    distanceMatrixModal.getRows().size() > 0 &&
                    distanceMatrixModal.getRows().get(0).getElements() != null &&
                    distanceMatrixModal.getRows().get(0).getElements().size() > 0){

                List<DistanceMatrixModal.Rows.Elements> elements = distanceMatrixModal.getRows().get(0).getElements();

                if (elements != null &&
                    elements.size() > 0 &&
                    elements.get(0).isSuccess())
                {
                    DistanceMatrixModal.Rows.Elements.Duration duration = elements.get(0).getDuration();
                    DistanceMatrixModal.Rows.Elements.Distance distance = elements.get(0).getDistance();

                    if(duration != null && distance != null)
                    {
                        // The distance value is divided by 1000, and the duration is rounded up to
                        // whole minutes with a minimum of 1. For example, 4200 and 125 give 4.2
                        // and 3.
                        distanceValue = (distance.getValue() / 1000d);
                        double totalSec = duration.getValue();
                        timeValue = Math.ceil(totalSec / (60d));
                        if(timeValue <= 0){ timeValue = 1; }

                        String estimateFare = getEstimateFare(vechilemodal, distanceValue, timeValue);
                        if(Utils.checkValidString(estimateFare)) {
                            tv_cabdetail_basefare.setText(Utils.addCurruncySymbol(activity, estimateFare));
                        }else{
                            tv_cabdetail_basefare.setText(R.string.text_not_avaliable);
                        }
                        ll_fareestimatelay.setVisibility(View.VISIBLE);
                    }else{
                        ll_fareestimatelay.setVisibility(View.GONE);
                    }
                }else{
                    ll_fareestimatelay.setVisibility(View.GONE);
                }
            }else{
                ll_fareestimatelay.setVisibility(View.GONE);
            }
        }else{
            ll_fareestimatelay.setVisibility(View.GONE);
        }
    }

    private String getEstimateFare(VechileModalFull.Vechilemodal vechilemodal, double distance, double timeMins)
    {
        // The fare is the base fare, plus the per-km charge times the distance, plus the waiting
        // charge times the minutes. It is then raised to the minimum charge if it falls below it.
        double per_km = vechilemodal.getPer_km_charge();
        double basefare = vechilemodal.getBase_fare();
        double per_mins = vechilemodal. getWaiting_charge();

        double estimate_fare = basefare + (per_km * distance) + (per_mins * timeMins) ;

        double minimum_fare = vechilemodal.getMinimum_charge();
        if (estimate_fare < minimum_fare){
            estimate_fare = minimum_fare;
        }

        // A zero fare returns an empty string, which setData shows as not available.
        if (estimate_fare == 0){
            return "";
        }

        float fareDeductionSmall = 0.2f;
        float fareAdditionSmall = 0.2f;
        float fareDeductionLarge = 0.15f;
        float fareAdditionLarge = 0.15f;

        double minFare;
        double maxFare;
        // Fares up to 25 get a ±20% band, and larger fares get ±15%. Example: base 5, per-km 2
        // over a distance of 5, and waiting 0.5 for 10 minutes gives 20, so the range is 16 to 24.
        // A fare of 40 gives 34 to 46.
        if(estimate_fare <= 25){
            minFare = estimate_fare - (fareDeductionSmall*estimate_fare);
            maxFare = estimate_fare + (fareAdditionSmall*estimate_fare);
        }else {
            minFare = estimate_fare - (fareDeductionLarge*estimate_fare);
            maxFare = estimate_fare + (fareAdditionLarge*estimate_fare);
        }
        // If the lower bound is below the minimum charge, it is raised to that charge. For
        // example, a minimum of 18 turns 16 - 24 into 18 - 24.
        if((minimum_fare - minFare)>0) {
            minFare = minFare + (minimum_fare - minFare);
        }
        // A lower bound of 0 or less returns an empty string.
        if (minFare > 0) {
            return Utils.getValidDecimalFormat(minFare) + " - " + Utils.getValidDecimalFormat(maxFare);
        }
        else{
            return "";
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_fare_detail:

                // Passes the distance and minutes from the last setData, which are 0.0 when no
                // estimate was available.
                new CabTypeFareDetailDialog(activity, vechilemodal, String.valueOf(distanceValue), String.valueOf(timeValue)).show();
              break;

            case R.id.iv_currentlocation:
                if (cabTypeDetailDialogListner != null) cabTypeDetailDialogListner.onCurrentLocationClick();
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view == layout) {
            // Each touch on the panel posts message 1 to dismiss it after 150 ms. Returning false
            // leaves the touch unconsumed, so it still reaches the view's other handling.
            handler.sendEmptyMessageDelayed(1, 150);
        }
        return false;
    }

    /**
     * Bound to the looper of the thread that builds this object. Message 1 removes the panel, and
     * show() clears any pending ones.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == 1){
                dismiss();
            }
        }
    };

}
