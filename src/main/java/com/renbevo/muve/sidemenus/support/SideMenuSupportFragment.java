/*
 * Support screen of the side menu: four cards lead to the web help centre, the rider service
 * agreement page, a contact fragment and a live chat fragment. On creation it also passes the
 * stored user's name, email and phone to the Zopim chat SDK and sets the menu header. Child help
 * pages call goToHelpDetail, which opens a progress dialog and starts a RestClient request. The
 * RestClient replies through the ApiHitListener callbacks here; these close the dialog, and for a
 * good help-detail reply they parse it with Gson and push a HelpDetailFragment.
 */
package com.renbevo.muve.sidemenus.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.HelpDetailResponseModal;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.contact.contacts.Contact_Frag;
import com.renbevo.muve.sidemenus.contact.livechat.LiveChat_Frag2;
import com.renbevo.muve.sidemenus.support.helpdetail.HelpDetailFragment;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

import java.net.UnknownHostException;

public class SideMenuSupportFragment extends BaseFragment implements ApiHitListener, View.OnClickListener {

    CardView card_live_chat, card_contact_us, card_help_centre, card_policies;
    /**
     * Set in onAttach by casting the host context, so this fragment can only be attached to a
     * MainActivity.
     */
    private MainActivity mActivity;
    /**
     * Optional; if it is not set before onCreateView, the header is left unchanged.
     */
    private LeftmenuHandler leftmenuHandler;
    RestClient restClient;
    private View view;

    public SideMenuSupportFragment() {

    }


    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_side_menu_support, container, false);
        init();
        setupZophimChatDetail();
        if (leftmenuHandler != null) {
            leftmenuHandler.setHeader("HELP");

        }
        return view;
    }

    private void setupZophimChatDetail() {
        Ridermodal.UserDetail detail = AppPrefs.getuserDetail(mActivity);
        // With no stored user detail, nothing is sent to the chat SDK.
        if (detail == null) {
            return;
        }
        String fullName = detail.getFullName();
        String email = detail.getEmail();
        String phone = detail.getPhone();

        ZopimChat.setVisitorInfo(new VisitorInfo.Builder()
                .name(fullName)
                .email(email)
                .phoneNumber(phone)
                .build());


    }

    private void init() {
        // The fragment is its own listener, so every reply to a request made through this client
        // arrives in the callbacks below.
        restClient = new RestClient(mActivity, this);
        card_contact_us = (CardView) view.findViewById(R.id.card_contact_us);
        card_contact_us.setOnClickListener(this);
        card_live_chat = (CardView) view.findViewById(R.id.card_live_chat);
        card_live_chat.setOnClickListener(this);
        card_help_centre = (CardView) view.findViewById(R.id.card_help_centre);
        card_help_centre.setOnClickListener(this);
        card_policies = (CardView) view.findViewById(R.id.card_policies);
        card_policies.setOnClickListener(this);

        Utils.hideKeyboard(mActivity);
    }



    @Override
    public void onSuccessResponse(int requestCode, Object response) {
        // Every callback closes the progress dialog first, so the one opened by goToHelpDetail is
        // closed whatever the outcome.
        restClient.hideProgDialog();

        // 51: help title detail request
        if (requestCode == 51) {
            String jsondata = (String) response;
            if (Utils.checkValidJSON(jsondata)) {
                Gson gson = new Gson();
                HelpDetailResponseModal modal = null;
                // A JSON syntax error is swallowed here; modal then stays null, and the raw reply
                // text is shown as the error below.
                try {
                    modal = gson.fromJson(jsondata, HelpDetailResponseModal.class);
                } catch (JsonSyntaxException ex) {
                }

                if (modal == null) {
                    restClient.showErrorDialog(jsondata);
                } else {
                    // A well-formed reply can still carry an error flag; its message is then shown
                    // instead of opening the detail screen.
                    if (modal.isError()) {
                        restClient.showErrorDialog(modal.getMessage());
                    } else {
                        HelpDetailFragment fragment = new HelpDetailFragment();
                        fragment.setHelpDetail(modal.getData());
                        mActivity.addFragment(fragment, true, false, 0);
                    }

                }
            } else {
                // Non-JSON text still arrived through the success path, so it is reported as a
                // failure with the fixed code 200.
                restClient.showFailresponse("Error", 200, response);
            }
        }
    }

    @Override
    public void onFailResponse(int requestCode, int errorCode, Object response) {
        restClient.hideProgDialog();
        // Only request code 51 gets a message; for any other code the dialog is just closed.
        if (requestCode == 51) {
            restClient.showFailresponse("Error", errorCode, response);
        }

    }

    @Override
    public void onRestError(int requestCode, Exception exception) {
        restClient.hideProgDialog();
        if (requestCode == 51) {
            // An unknown host or a closed connection is treated as lost connectivity and shows the
            // app's internet message; any other exception goes to showExcption.
            if (exception instanceof UnknownHostException || exception instanceof ConnectionClosedException) {
                String msg = getResources().getString(R.string.internetmsg);
                restClient.showErrorDialog(msg);
            } else {
                restClient.showExcption("Error", exception);
            }
        }
    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();

    }


    /**
     * Called by child help pages such as HelpPage1; the reply arrives in onSuccessResponse or a
     * failure callback, which closes the dialog opened here.
     */
    public void goToHelpDetail(String titleid) {
        restClient.showProgDialog("Wait...");
        restClient.gethelpTitleDetail(titleid);

    }

    @Override
    public void onClick(View view) {
        // Both web cards append a different path to the same base from R.string.web_url and open
        // it through ACTION_VIEW; the other two cards push fragments onto the activity.
        switch (view.getId()) {

            case R.id.card_help_centre:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.web_url) + "help")));
                break;
            case R.id.card_contact_us:
                goToContactUs();
                break;
            case R.id.card_live_chat:
                goToLiveChat();
                break;
            case R.id.card_policies:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.web_url) + "help/rider-service-agreement?app=1")));
                break;
        }
    }

    private void goToLiveChat() {
        LiveChat_Frag2 frag = new LiveChat_Frag2();
        mActivity.addFragment(frag, true, false, 0);
    }

    private void goToContactUs() {
        Contact_Frag frag = new Contact_Frag();
        mActivity.addFragment(frag, true, false, 0);
    }
}
