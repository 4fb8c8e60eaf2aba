/*
 * Hosts two promotion tabs in a ViewPager and fetches a tab's list from the server each time that
 * tab is selected, passing the result to the child fragment held by the adapter. init builds the
 * adapter with RooozPromos at position 0 and OtherPromos at 1, links the tabs, and posts a delayed
 * load for position 0, because the page listener reports only later selections. Request types 57
 * and 58 route responses to those two positions, and every callback clears the matching child's
 * refresh indicator. mActivity, set in onAttach and cleared in onDetach, makes callbacks that
 * arrive after detachment do nothing. Tapping the bottom layout opens Invites_Frag.
 */
package com.renbevo.muve.sidemenus.promos;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.adapters.ViewPagerAdapter;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.RooozPrmotionResponseModal;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.promos.otherpromos.OtherPromos;
import com.renbevo.muve.sidemenus.promos.rooozpromos.RooozPromos;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;

public class SideMenuPromotionsFragment extends BaseFragment implements ApiHitListener,View.OnClickListener {
    RestClient restClient;
    private MainActivity mActivity;

    TabLayout tabLayout;
    ViewPager viewpager;
    ViewPagerAdapter adapter;
    LinearLayout bottomlay;

    private View view;
    private LeftmenuHandler leftmenuHandler;

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainActivity mainactivity = (MainActivity) getActivity();
        leftmenuHandler = mainactivity.getLeftmenuHandler();
        // The view is kept, so init and the first load run once; returning to this fragment reuses
        // the existing tabs and only resets the header.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_side_menu_promotions,
                    container, false);
            init();
        }
        leftmenuHandler.setHeader("PROMOTIONS");
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    private void init() {
        // mActivity is already set because onAttach runs before onCreateView.
        restClient = new RestClient(mActivity, this);
        bottomlay = view.findViewById(R.id.bottomlay);
        bottomlay.setOnClickListener(this);

        tabLayout = view.findViewById(R.id.tabLayout);
        viewpager = view.findViewById(R.id.viewpager);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                handlePosition(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        setupTabs();

        // The 100 ms delay lets the pager create its first child before the load; handlePosition
        // itself returns if the adapter is missing.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                handlePosition(0);
            }
        }, 100);

    }

    private void setupTabs() {
        setupViewPager(viewpager);
        tabLayout.setupWithViewPager(viewpager);
    }

    private void setupViewPager(ViewPager viewpager) {
        // The notify and refresh methods cast getItem(0) and getItem(1) to RooozPromos and
        // OtherPromos, so the order here must match them.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFrag(new RooozPromos(), getString(R.string.text_title_roooz_promotion));
        adapter.addFrag(new OtherPromos(), getString(R.string.text_title_other_promotion));
        viewpager.setAdapter(adapter);
    }

    /**
     * Each selection sends a new request, so swiping back to a tab reloads it; positions other
     * than 0 and 1 are ignored.
     */
    private void handlePosition(int position) {
        if (adapter == null) return;
        switch (position) {
            case 0:
                getRooozPromotion();
                break;
            case 1:
                getOtherPromotion();
                break;
        }
    }

    private void notifyRooozPromotions(RooozPrmotionResponseModal promoModel) {
        // A response arriving while the fragment is detached or not visible is dropped without
        // updating the child.
        if (mActivity == null || !isVisible()) return;
        RooozPromos rooozPromos = (RooozPromos) adapter.getItem(0);
        rooozPromos.notifyData(promoModel.getData());
    }

    private void notifyOtherPromotions(RooozPrmotionResponseModal promoModel) {
        if (mActivity == null || !isVisible()) return;
        OtherPromos otherPromos = (OtherPromos) adapter.getItem(1);
        otherPromos.notifyData(promoModel.getData());
    }


    @Override
    public void onSuccessResponse(int requestType, Object response) {
        // After onDetach the response is ignored, including the dialog and refresh cleanup.
        if (mActivity == null) {
            return;
        }
        restClient.hideProgDialog();
        String responseString = (String) response;

        switch (requestType) {

            case 57:
                // The indicator is cleared before parsing, so it stops even when the body is not
                // valid JSON.
                setRooozPromotionRefreshing(false);
                if (Utils.checkValidJSON(responseString)) {

                    RooozPrmotionResponseModal promoModel = (new Gson()).fromJson(responseString, RooozPrmotionResponseModal.class);

                    if (promoModel.isError()) {
                        restClient.showErrorDialog(promoModel.getMessage());
                    } else {
                        notifyRooozPromotions(promoModel);
                    }
                } else {
                    // An unparseable body is reported as a failure with status 200, since the HTTP
                    // call itself succeeded.
                    restClient.showFailresponse("Error", 200, response);
                }
                break;

            case 58:
                setOtherszPromotionRefreshing(false);
                if (Utils.checkValidJSON(responseString)) {

                    RooozPrmotionResponseModal promoModel = (new Gson()).fromJson(responseString, RooozPrmotionResponseModal.class);

                    if (promoModel.isError()) {
                        restClient.showErrorDialog(promoModel.getMessage());
                    } else {
                        notifyOtherPromotions(promoModel);
                    }
                } else {
                    restClient.showFailresponse("Error", 200, response);
                }
                break;

        }

    }


    @Override
    public void onFailResponse(int requestType, int responseCode, Object response) {
        if (mActivity == null) {
            return;
        }
        restClient.hideProgDialog();
        // Any request type other than 57 is treated as the other-promotions request.
        if (requestType == 57) {
            setRooozPromotionRefreshing(false);
        } else {
            setOtherszPromotionRefreshing(false);
        }
        restClient.showFailresponse("Error", responseCode, response);
    }

    @Override
    public void onRestError(int requestType, Exception e) {
        if (mActivity == null) {
            return;
        }
        restClient.hideProgDialog();
        if (requestType == 57) {
            setRooozPromotionRefreshing(false);
        } else {
            setOtherszPromotionRefreshing(false);
        }
        // Unknown host and closed connection count as connectivity problems and show the internet
        // message; any other exception is shown as is.
        if (e instanceof UnknownHostException
                || e instanceof ConnectionClosedException) {
            String msg = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(msg);
        } else {
            restClient.showExcption("Error", e);
        }
    }

    @Override
    public void networkNotAvailable() {
        // These run before the mActivity check, but each setter checks mActivity itself, so
        // nothing happens after detachment.
        setRooozPromotionRefreshing(false);
        setOtherszPromotionRefreshing(false);
        if (mActivity == null) {
            return;
        }
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottomlay:
                mActivity.addFragment(new Invites_Frag(), true, false, 0);
                break;
        }
    }


    /**
     * The indicator is switched on before the request and switched off in whichever callback
     * answers it.
     */
    public void getRooozPromotion() {
        setRooozPromotionRefreshing(true);
        restClient.getRooozPromotions();
    }

    public void getOtherPromotion() {
        setOtherszPromotionRefreshing(true);
        restClient.getOtherPromotions();
    }

    /**
     * Requires init to have built the adapter; does nothing once the fragment is detached.
     */
    public void setRooozPromotionRefreshing(boolean val) {
        if (mActivity != null) {
            RooozPromos rooozpromo = (RooozPromos) adapter.getItem(0);
            rooozpromo.setRefreshing(val);
        }
    }

    public void setOtherszPromotionRefreshing(boolean val) {
        if (mActivity != null) {
            Fragment f = adapter.getItem(1);
            // Position 1 is checked for null before the cast, while position 0 in the method above
            // is used without that check.
            if (f != null) {
                OtherPromos otherPromos = (OtherPromos) f;
                otherPromos.setRefreshing(val);
            }
        }
    }

}
