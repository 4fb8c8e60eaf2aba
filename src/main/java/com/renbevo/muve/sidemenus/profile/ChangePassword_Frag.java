/*
 * Shows a change-password form inside the main activity and sends the change to the server. The
 * inflated view is kept in a field, and findViews wires up its controls, listeners and RestClient
 * only on the first onCreateView. Three eye icons toggle masking on the three fields. Save runs
 * local checks, puts the new password on the save button's tag and calls
 * RestClient.changePassword. The RestClient reports back through the ApiHitListener callbacks
 * below, and on success the stored user detail gets the tagged password before the screen closes.
 */
package com.renbevo.muve.sidemenus.profile;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torveNex.CustomEditText;
import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.dialogs.ForgotPasswordDialog;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;

public class ChangePassword_Frag extends BaseFragment implements View.OnClickListener, ApiHitListener {
    View v;
    CustomEditText et_oldpass, et_newpass, et_newpasscnfirm;
    LeftmenuHandler leftmenuHandler;
    CustomTextview tv_savebtn, tv_cancelbtn;

    PorterDuffColorFilter viewPasswordFilter;
    ImageView iv_viewpassword, iv_viewconfirmpassword, iv_viewconfirmnewpassword;

    RestClient restClient;

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs on every onCreateView and overwrites any handler given through setLeftmenuHandler;
        // the cast requires the host activity to be a MainActivity.
        leftmenuHandler = ((MainActivity) getActivity()).getLeftmenuHandler();

        // Because the view is cached, findViews runs once per fragment instance and listeners are
        // not registered again when the view is re-created.
        if (v == null) {
            v = inflater.inflate(R.layout.frag_changepassword, container, false);
            findViews();
        }

        leftmenuHandler.setHeader("Change Password");
        return v;
    }


    private void findViews() {
        // The fragment passes itself as listener, so every request made through this client
        // returns to onSuccessResponse, onFailResponse, onRestError or networkNotAvailable.
        restClient = new RestClient(getActivity(), this);

        viewPasswordFilter=new PorterDuffColorFilter(getResources().getColor(R.color.show_password_color), PorterDuff.Mode.SRC_ATOP);
        et_oldpass = (CustomEditText) v.findViewById(R.id.et_oldpass);
        et_newpass = (CustomEditText) v.findViewById(R.id.et_newpass);
        et_newpasscnfirm = (CustomEditText) v.findViewById(R.id.et_newpasscnfirm);
        tv_savebtn = (CustomTextview) v.findViewById(R.id.tv_savebtn);
        tv_cancelbtn = (CustomTextview) v.findViewById(R.id.tv_cancelbtn);
        iv_viewpassword = (ImageView) v.findViewById(R.id.iv_viewpassword);
        iv_viewconfirmpassword = (ImageView) v.findViewById(R.id.iv_viewconfirmpassword);
        iv_viewconfirmnewpassword = (ImageView) v.findViewById(R.id.iv_viewconfirmnewpassword);

        tv_cancelbtn.setOnClickListener(this);
        tv_savebtn.setOnClickListener(this);
        iv_viewpassword.setOnClickListener(this);
        iv_viewconfirmpassword.setOnClickListener(this);
        iv_viewconfirmnewpassword.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancelbtn:
                getActivity().onBackPressed();
                break;

            case R.id.tv_savebtn:
                callChangepassword();
                break;

            case R.id.iv_viewpassword:
                // A null transformation means the text is currently visible. Clicking masks it and
                // clears the tint; otherwise it unmasks the text and tints the icon. Long click is
                // disabled in both states.
                if (et_oldpass.getTransformationMethod() == null) {
                    et_oldpass.setTransformationMethod(new PasswordTransformationMethod());
                    et_oldpass.setLongClickable(false);
                    iv_viewpassword.setColorFilter(null);
                } else {
                    et_oldpass.setTransformationMethod(null);
                    et_oldpass.setLongClickable(false);
                    iv_viewpassword.setColorFilter(viewPasswordFilter);
                }
                break;

            case R.id.iv_viewconfirmpassword:
                // Despite its id, this icon toggles the new-password field; the confirm field is
                // handled by iv_viewconfirmnewpassword.
                if (et_newpass.getTransformationMethod() == null) {
                    et_newpass.setTransformationMethod(new PasswordTransformationMethod());
                    et_newpass.setLongClickable(false);
                    iv_viewconfirmpassword.setColorFilter(null);
                } else {
                    et_newpass.setTransformationMethod(null);
                    et_newpass.setLongClickable(false);
                    iv_viewconfirmpassword.setColorFilter(viewPasswordFilter);
                }
                break;

            case R.id.iv_viewconfirmnewpassword:
                if (et_newpasscnfirm.getTransformationMethod() == null) {
                    et_newpasscnfirm.setTransformationMethod(new PasswordTransformationMethod());
                    et_newpasscnfirm.setLongClickable(false);
                    iv_viewconfirmnewpassword.setColorFilter(null);
                } else {
                    et_newpasscnfirm.setTransformationMethod(null);
                    et_newpasscnfirm.setLongClickable(false);
                    iv_viewconfirmnewpassword.setColorFilter(viewPasswordFilter);
                }
                break;


        }
    }



    /**
     * Each check shows a dialog and returns, so only the first failure is reported. For example,
     * an empty old password stops here even if the new fields don't match.
     */
    private void callChangepassword() {

        String oldPassword = et_oldpass.getText().toString();
        String newPassword = et_newpass.getText().toString();
        String confirmPassword = et_newpasscnfirm.getText().toString();

        if (oldPassword.isEmpty()) {
            restClient.showErrorDialog(getString(R.string.text_validation_old_password));
            return;
        }

        if (newPassword.isEmpty()) {
            restClient.showErrorDialog(getString(R.string.text_validation_new_password));
            return;
        }

        if (confirmPassword.isEmpty()) {
            restClient.showErrorDialog(getString(R.string.text_validation_confirm_password));
            return;
        }

        // On a mismatch both new-password fields are cleared, while the old password is kept.
        if (!newPassword.equals(confirmPassword)) {
            et_newpass.setText("");
            et_newpasscnfirm.setText("");
            restClient.showErrorDialog(getString(R.string.text_validation_invalid_confirm_password));
            return;
        }

        // Strength is checked only after the two entries match, so the rule text appears only for
        // a matching pair.
        if (!Utils.checkValidPassword(newPassword)) {
            restClient.showErrorDialog("Your password must contain 8 or more characters with at least 1 digit, 1 special character and a letter.");
            return;
        }

        // The tag is the only link from this request to onSuccessResponse, which reads the tag
        // back to update the stored user detail.
        tv_savebtn.setTag(newPassword);
        Utils.hideKeyboard(getActivity());
        // Each of the four listener callbacks hides this dialog first.
        restClient.showProgDialog("Wait...");
        restClient.changePassword(oldPassword,newPassword);
    }

    @Override
    public void onSuccessResponse(int requestCode, Object response) {
        restClient.hideProgDialog();
        String responseString = (String) response;

        // A body that isn't valid JSON is reported as a failure with status 200, even though the
        // request succeeded at the HTTP level.
        if (Utils.checkValidJSON(responseString)) {
            // Only request code 6 is handled; any other code ends here after the dialog is hidden,
            // with no message.
            if (requestCode == 6)
            {
                ForgotPasswordDialog.Responsemodel forgotpassword = new Gson().fromJson(responseString, ForgotPasswordDialog.Responsemodel.class);

                // When the server flags an error, stored details are left unchanged and the form
                // stays open.
                if(forgotpassword.isError())
                {
                    restClient.showErrorDialog(forgotpassword.getMessage());
                    return;
                }

                String newPassword = (String) tv_savebtn.getTag();
                // Stores the new password in the saved user detail so the local copy follows the
                // server change.
                Ridermodal.UserDetail userDetail = AppPrefs.getuserDetail(getActivity());
                userDetail.setPassword(newPassword);
                userDetail.setLanguage("1");
                AppPrefs.saveUserdetail(getActivity(), userDetail);
                restClient.showToast(forgotpassword.getMessage());

                // Leaves the screen only after a successful change; every failure path keeps the
                // user on the form.
                getActivity().onBackPressed();


            }
        }
        else {
            restClient.showFailresponse("Error in Change password", 200, response);
        }
    }

    @Override
    public void onFailResponse(int requestCode, int statusCode, Object response) {
        restClient.hideProgDialog();
        restClient.showFailresponse("Error in Change password", statusCode, response);
    }

    @Override
    public void onRestError(int requestCode, Exception ex) {
        restClient.hideProgDialog();
        // A host that can't be reached or a closed connection shows the generic internet message;
        // any other exception is shown with the change-password context.
        if (ex instanceof UnknownHostException || ex instanceof ConnectionClosedException)
            restClient.showErrorDialog(getResources().getString(R.string.internetmsg));
        else
            restClient.showExcption("Error in Change password", ex);
    }

    @Override
    public void networkNotAvailable() {
        // Hides the progress dialog first so it doesn't stay over the no-network notice.
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }
}
