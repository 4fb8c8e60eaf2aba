/*
 * Hosts a two-page pager, with the contact form first and live chat second, and binds a tab strip
 * to it. Each onCreateView sends the stored user's name, email and phone to the Zopim visitor
 * info, builds the pager and sets the header through the left-menu handler. For that reason
 * setLeftmenuHandler has to be called before the view is created. Back presses and the chat-loaded
 * check reach into the page at index 1, but only while that page is current. The REST listener
 * methods have empty bodies.
 */
package com.renbevo.muve.sidemenus.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renbevo.muve.R;
import com.renbevo.muve.adapters.ViewPagerAdapter;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.contact.contacts.Contact_Frag;
import com.renbevo.muve.sidemenus.contact.livechat.LiveChat_Frag2;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

public class SideMenuContactFragment extends Fragment implements ApiHitListener {

    private LeftmenuHandler leftmenuHandler;


    /**
     * This class never sets the handler itself, so a null handler makes onCreateView throw at the
     * setHeader call.
     */
    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    private View view;
    RestClient restClient;
    TabLayout tabLayout;
    ViewPager viewpager;
    ViewPagerAdapter adapter;

    public SideMenuContactFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated once and reused when the view is recreated, but init still runs
        // each time and gives the pager a new adapter.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_side_menu_contact, container, false);
        }

        setupZophimChatDetail();
        init();
        leftmenuHandler.setHeader("Contacts");


        return view;
    }

    private void setupZophimChatDetail() {
        Ridermodal.UserDetail userDetail = AppPrefs.getuserDetail(getActivity());
        // With no stored user, the visitor info is left as it was.
        if (userDetail != null) {


            String fullname=userDetail.getFullName();
            String email=userDetail.getEmail();
            String phon=userDetail.getPhone();


            ZopimChat.setVisitorInfo(new VisitorInfo.Builder()
                    .name(fullname)
                    .email(email)
                    .phoneNumber(phon)
                    .build());
        }

    }


    private void init() {
        restClient = new RestClient(getActivity(), this);

        tabLayout= (TabLayout) view.findViewById(R.id.tabLayout);
        viewpager= (ViewPager) view.findViewById(R.id.viewpager);
        // Only onPageSelected does anything: it passes the new index to handlePosition.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                handlePosition(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        Utils.hideKeyboard(getActivity());
        setupTabs();
        // ViewPager does not fire onPageSelected for the page shown first, so index 0 is handled
        // here directly.
        handlePosition(0);
    }

    private void setupTabs() {
        setupViewPager(viewpager);
        // This runs after the adapter is attached, so the tab strip is built from that adapter's
        // pages.
        tabLayout.setupWithViewPager(viewpager);
    }

    private void handlePosition(int position) {

    }


    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Page order is fixed, with index 0 the form and index 1 the chat; onBackPress and
        // isChatTabLoaded hard-code index 1.
        adapter.addFrag(new Contact_Frag(), getString(R.string.text_title_contact));
        adapter.addFrag(new LiveChat_Frag2(), getString(R.string.text_title_live_chat));
        viewPager.setAdapter(adapter);
    }

    public boolean onBackPress() {
        if(viewpager.getCurrentItem()==1){
            // instantiateItem is used to reach the chat page at index 1, and that page's answer
            // decides whether the back press was consumed.
            LiveChat_Frag2 chat_frag2= (LiveChat_Frag2) adapter.instantiateItem(viewpager, 1);
            return chat_frag2.onBackPress();
        }
        // Returning false tells the caller that the press was not handled here.
        return  false;
    }

    /** True when the live chat tab is shown and its chat is loaded. */
    public boolean isChatTabLoaded() {
        return viewpager.getCurrentItem() == 1 && ((LiveChat_Frag2) adapter.instantiateItem(viewpager, 1)).isChatLoaded();
    }


    @Override
    public void onSuccessResponse(int requestCode, Object Response) {

    }

    @Override
    public void onFailResponse(int requestCode, int failCode, Object result) {

    }

    @Override
    public void onRestError(int requestCode, Exception arg0) {

    }


    @Override
    public void networkNotAvailable() {

    }
}
