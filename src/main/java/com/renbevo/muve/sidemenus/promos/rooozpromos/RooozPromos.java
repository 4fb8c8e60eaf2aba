/*
 * Fragment page that lists the promotions loaded by the parent's getRooozPromotion call, with
 * pull-to-refresh. A swipe asks the parent to reload; the parent hands results to notifyData and
 * ends the spinner with setRefreshing. The view is inflated once and kept, while init binds a new
 * adapter to the same list field on each view creation.
 */
package com.renbevo.muve.sidemenus.promos.rooozpromos;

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

public class RooozPromos extends BaseFragment {
    private View view;

    ListView lv_roooz_promotion;
    RooozPromotionAdapter adapter;
    TextView tv_no_pomotion;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Shared by reference with the adapter; notifyData clears and refills it in place.
     */
    List<RooozPrmotionResponseModal.PromotionData> list = new ArrayList<>();

    /**
     * An empty or null alist clears the rows. Nothing happens before init has created the adapter.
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


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Later calls reuse the kept view, so inflation happens only once.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_roooz_promotion, container, false);
        } else if (view.getParent() != null) {
            // Back from another screen, the kept view is still in the promotions pager.
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // Runs on every call, rebinding the listener and a new adapter on the kept view.
        init();
        return view;
    }

    /**
     * Safe to call before the view exists; it simply returns.
     */
    public void setRefreshing(boolean isRefreshing) {
        if(swipe_refresh_layout==null){return;}
        swipe_refresh_layout.setRefreshing(isRefreshing);
    }


    private void init() {
        swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // A swipe casts the parent to SideMenuPromotionsFragment, so this page must live inside
        // one.
        swipe_refresh_layout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        ((SideMenuPromotionsFragment)getParentFragment()).getRooozPromotion();
                    }
                }
        );
        lv_roooz_promotion = (ListView) view.findViewById(R.id.lv_roooz_promotion);
        tv_no_pomotion = (TextView) view.findViewById(R.id.tv_no_pomotion);
        // The no-promotion text shows whenever the adapter reports zero rows.
        lv_roooz_promotion.setEmptyView(tv_no_pomotion);
        adapter = new RooozPromotionAdapter(getActivity(), list);
        lv_roooz_promotion.setAdapter(adapter);
    }

}
