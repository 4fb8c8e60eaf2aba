/*
 * Fragment page that lists the other promotions with pull-to-refresh, while the parent promotions
 * fragment fetches the data. A swipe asks the parent to reload; the parent pushes the results back
 * through notifyData and stops the spinner through setRefreshing. The inflated view is kept across
 * view re-creation, and init builds a new adapter over the same list field each time, so data
 * already pushed survives.
 */
package com.renbevo.muve.sidemenus.promos.otherpromos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renbevo.muve.R;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.RooozPrmotionResponseModal;
import com.renbevo.muve.sidemenus.promos.SideMenuPromotionsFragment;
import com.renbevo.muve.sidemenus.promos.adapters.RooozPromotionAdapter;

import java.util.ArrayList;
import java.util.List;

public class OtherPromos extends BaseFragment {

    private View view;

    ListView lv_roooz_promotion;
    RooozPromotionAdapter adapter;
    TextView tv_no_pomotion;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Owned by this fragment and handed to the adapter by reference; notifyData changes it in
     * place.
     */
    List<RooozPrmotionResponseModal.PromotionData> list = new ArrayList<>();

    /**
     * Replaces the shown items with alist; a null or empty alist leaves the list blank so the
     * empty text shows. Calls made before the view exists are dropped.
     */
    public void notifyData(List<RooozPrmotionResponseModal.PromotionData> alist) {
        if (adapter == null) {
            return;
        }
        list.clear();
        if (alist != null && alist.size() > 0) {
            list.addAll(alist);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until init has found the refresh layout.
     */
    public void setRefreshing(boolean isRefreshing) {
        if(swipe_refresh_layout==null){return;}
        swipe_refresh_layout.setRefreshing(isRefreshing);
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once; later calls return the same view, so its state is kept.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_roooz_promotion, container, false);
        } else if (view.getParent() != null) {
            // Back from another screen, the kept view is still in the promotions pager.
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // Runs on every call, so the listener and adapter are set again on the reused view.
        init();
        return view;
    }

    private void init() {
        swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // The parent must be a SideMenuPromotionsFragment, since the swipe casts to it to reload.
        swipe_refresh_layout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        ((SideMenuPromotionsFragment)getParentFragment()).getOtherPromotion();
                    }
                }
        );
        lv_roooz_promotion = (ListView) view.findViewById(R.id.lv_roooz_promotion);
        tv_no_pomotion = (TextView) view.findViewById(R.id.tv_no_pomotion);
        // With no rows, the list shows the no-promotion text instead.
        lv_roooz_promotion.setEmptyView(tv_no_pomotion);

        adapter = new RooozPromotionAdapter(getActivity(), list);
        lv_roooz_promotion.setAdapter(adapter);
    }


}
