/*
 * Contact-us form that checks that subject and comment are filled, then posts them with the stored
 * user's email and id through RestClient. A progress dialog stays up until a result arrives.
 * Results come back through the ApiHitListener callbacks, and each one hides the dialog first; on
 * success the screen closes with a back press. While its view exists, the fragment swaps the
 * activity's menu button for a back button and restores both in onDestroyView.
 */
package com.renbevo.muve.sidemenus.contact.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.BaseApiModal;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;

public class Contact_Frag extends BaseFragment implements View.OnClickListener,ApiHitListener{

    ImageView iv_menubackbtn;
    ImageView iv_menubtn;

    LeftmenuHandler leftmenuHandler;

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    View rootView;
    EditText et_subject,et_feedback;
    TextView tv_submit_btn;
    RestClient restClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The host is cast to MainActivity, so attaching this fragment to any other activity
        // throws ClassCastException.
        setLeftmenuHandler(((MainActivity) getActivity()).getLeftmenuHandler());


        // Views and the RestClient are created once; a recreated view reuses rootView, so text
        // already typed into the fields is kept.
        if(rootView==null){
            rootView=inflater.inflate(R.layout.fragment_contact, container, false);
            findViews();
        }

        // These buttons live in the activity layout, not in rootView, so they are looked up on
        // each view creation.
        iv_menubtn= (ImageView) getActivity().findViewById(R.id.iv_menubtn);
        iv_menubackbtn= (ImageView) getActivity().findViewById(R.id.iv_menubackbtn);
        iv_menubackbtn.setVisibility(View.VISIBLE);
        iv_menubtn.setVisibility(View.GONE);

        leftmenuHandler.setHeader("CONTACT US");

        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the toggle made in onCreateView and relies on both buttons having been found
        // there.
        iv_menubackbtn.setVisibility(View.GONE);
        iv_menubtn.setVisibility(View.VISIBLE);
    }

    private void findViews() {

        // This fragment is the listener, so each request made through this client reports back to
        // the callbacks below.
        restClient=new RestClient(getActivity(),this);
        tv_submit_btn= (TextView) rootView.findViewById(R.id.tv_submit_btn);
        et_subject= (EditText) rootView.findViewById(R.id.et_subject);
        et_feedback= (EditText) rootView.findViewById(R.id.et_feedback);

        tv_submit_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit_btn:
                submitMessage();
                break;

            default:
                break;
        }
    }


    public void submitMessage(){
        Ridermodal.UserDetail userDetail = AppPrefs.getuserDetail(getActivity());
        // Without a stored user, the tap does nothing and shows no message.
        if(userDetail==null)return;

        String subject=et_subject.getText().toString();
        String comment=et_feedback.getText().toString();


        String msg=null;
        // Subject is checked first, so with both fields blank only the subject message is shown.
        if(!Utils.checkValidString(subject)){
            msg="Please enter subject.";
        }
        else if(!Utils.checkValidString(comment)){
            msg="Please enter comment.";
        }
        if(msg!=null){
            restClient.showErrorDialog(msg);
        }


        else{
            Utils.hideKeyboard(getActivity());
            // The dialog stays up until one of the four callbacks hides it.
            restClient.showProgDialog("Wait...");
            restClient.submitContactUs(subject,comment,userDetail.getEmail(),userDetail.getUserid());
        }

    }



    @Override
    public void onSuccessResponse(int requestCode, Object Response) {

        // The cast assumes the client hands back the raw body as a String.
        String response = (String) Response;
        restClient.hideProgDialog();
        if (Utils.checkValidJSON(response)) {
            // request code of the contact-us submission
            if (requestCode == 64) {
                Gson gson = new Gson();
                BaseApiModal contactmodal = gson.fromJson(response,BaseApiModal.class);

                // The error flag in the body, not the HTTP result, decides between an error dialog
                // and a toast.
                if (contactmodal.isError()) {
                    restClient.showErrorDialog(contactmodal.getMessage());
                } else {
                    restClient.showToast(contactmodal.getMessage());
                    // The fragment may be detached by the time the reply arrives; otherwise the
                    // back press leaves the form.
                    if (getActivity() != null){
                        Utils.hideKeyboard(getActivity());
                        getActivity().onBackPressed();
                    }

                }


            }
        } else {
            // A reply whose body is not valid JSON is reported as a failure with code 200.
            restClient.showFailresponse("Error", 200, Response);
        }

    }

    @Override
    public void onFailResponse(int requestCode, int failCode, Object result) {
        restClient.hideProgDialog();
        restClient.showFailresponse("Error", failCode, result);

    }
    @Override
    public void onRestError(int requestCode, Exception arg0) {
        restClient.hideProgDialog();
        // An unknown host or a closed connection shows the internet message; any other exception
        // goes to the generic handler.
        if (arg0 instanceof UnknownHostException || arg0 instanceof ConnectionClosedException) {
            // getActivity is null if the fragment was detached before the error arrived.
            if (getActivity() != null) {
                String error = getResources().getString(R.string.internetmsg);
                restClient.showErrorDialog(error);
            }
        } else {
            restClient.showExcption("Error",arg0);
        }

    }

    @Override
    public void networkNotAvailable() {
        // Hides the progress dialog before showing the no-network notice.
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }


}
