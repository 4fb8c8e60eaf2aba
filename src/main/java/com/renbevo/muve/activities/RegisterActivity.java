/*
 * Drives rider sign-up: it collects email, password, names, country, province and an optional
 * referral code, checks them, and sends them with the phone number and dialing code passed in the
 * launching intent. Country and province lists come from preference-cached JSON under "countries"
 * and "cities", refreshed through RestClient, whose replies all return through onSuccessResponse
 * and are told apart by request code. The flag isInitCall links the automatic state fetch made at
 * startup to that handler, so a cache-only refresh does not open the picker. A successful
 * registration saves the returned user, referral and auth data, then replaces the task with
 * MainActivity.
 */
package com.renbevo.muve.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torveNex.CustomEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.dialogs.SelectionDialog;
import com.renbevo.muve.modals.CityListmodal;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;

public class RegisterActivity extends Activity implements View.OnClickListener, ApiHitListener, TextView.OnEditorActionListener {

    CustomEditText et_email, et_password, et_firstname, et_lastname,et_refferal_code,et_country,et_state;
    TextView tv_agree_terms_and_conditions;
    LinearLayout ll_registerbtn;
    ImageView iv_viewpassword;
    /**
     * Tint applied to the eye icon while the password is shown in plain text; null filter means
     * hidden.
     */
    PorterDuffColorFilter viewPasswordFilter;
    RestClient restClient;
    String mobileNumber;
    String mobile_code;
    /**
     * socialUser is parsed from the intent's "socialuser" JSON and stays null if absent or
     * malformed; ridermodal is rebuilt in every onResume and filled by callRegister.
     */
    Ridermodal.UserDetail socialUser, ridermodal;
    /**
     * Set true just before a fetch whose reply should only refresh the cache, read and cleared by
     * the response handler.
     */
    boolean isInitCall = false;
    MyApplication myApplication;

    /**
     * Returns false for null or empty input, otherwise true only when the whole text matches
     * Patterns.PHONE, not just a substring.
     */
    public static final boolean isValidPhoneNumber(CharSequence target) {
        if (target == null || TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.PHONE.matcher(target).matches();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: views must exist before findViews, findViews creates restClient
        // and the fields that setData uses, and setData parses socialUser before setSocialData
        // reads it.
        super.onCreate(savedInstanceState);
        myApplication =(MyApplication)getApplication();
        myApplication.callGetCountries();
        myApplication.callGetHelpCat();
        setupStatusBar();
        setContentView(R.layout.activity_register);
        findViews();
        setData();
        setSocialData();
    }

    private void setupStatusBar() {
        // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears any fullscreen or hide-navigation flags
        // left on the decor view.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        int indigo = getResources().getColor(R.color.color_brand_purpal);
        // Window.setStatusBarColor exists only from Lollipop, hence the version guard.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(indigo);
        }
    }

    private void setData() {
        // Blocking long-press, together with the action-mode callbacks in findViews, keeps the
        // copy and paste menu off the password field.
        et_password.setLongClickable(false);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mobileNumber = b.getString("mobileNumber");
            mobile_code = b.getString("mobile_code");
            String json = b.getString("socialuser");
            // On malformed JSON the exception is swallowed and socialUser stays null, so no social
            // prefill happens.
            if (Utils.checkValidString(json)) {
                try {
                    Gson gson = new Gson();
                    socialUser = gson.fromJson(json, Ridermodal.UserDetail.class);
                } catch (JsonSyntaxException ex) {

                }
            }
        }

        setSriLankaAsDefalult();
       String refferal_code= AppPrefs.getStringKeyvaluePrefs(this,"REFERRAL_CODE");
        // A stored referral code is shown and locked so it cannot be edited; with none stored the
        // field is explicitly re-enabled.
        if (refferal_code!=null && !refferal_code.isEmpty()){
            et_refferal_code.setText(refferal_code);
            et_refferal_code.setEnabled(false);
            et_refferal_code.setFocusable(false);
            et_refferal_code.setFocusableInTouchMode(false);

        }else {
            et_refferal_code.setEnabled(true);
            et_refferal_code.setFocusable(true);
            et_refferal_code.setFocusableInTouchMode(true);
        }
    }

    private void setSocialData() {
        if (socialUser != null) {
            if (Utils.checkValidString(socialUser.getEmail())) {
                et_email.setText(socialUser.getEmail());
                // The social email is locked because it identifies the social account; names stay
                // editable.
                et_email.setEnabled(false);
                et_email.setFocusable(false);
            }
            if (Utils.checkValidString(socialUser.getFirstname())) {
                et_firstname.setText(socialUser.getFirstname());
            }
            if (Utils.checkValidString(socialUser.getLastname())) {
                et_lastname.setText(socialUser.getLastname());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh model on each resume means values from an earlier attempt are not carried over;
        // callRegister relies on this being non-null, which holds because onResume runs before any
        // click.
        ridermodal = new Ridermodal.UserDetail();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Utils.printLog("Refreshed token received");
        // The token saved here is read back by callRegister as the device token sent with the
        // registration.
        AppPrefs.saveDeviceToken(this, refreshedToken);
    }

    private void findViews() {
        viewPasswordFilter = new PorterDuffColorFilter(getResources().getColor(R.color.show_password_color), PorterDuff.Mode.SRC_ATOP);
        restClient = new RestClient(this, this);
        iv_viewpassword = (ImageView) findViewById(R.id.iv_viewpassword);

        et_email = (CustomEditText) findViewById(R.id.et_email);
        // Returning false from onCreateActionMode stops the text-selection toolbar, so copy, cut
        // and paste are unavailable on this field.
        et_email.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        et_password = (CustomEditText) findViewById(R.id.et_password);
        et_password.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        et_firstname = (CustomEditText) findViewById(R.id.et_firstname);
        et_firstname.setOnEditorActionListener(this);
        et_lastname = (CustomEditText) findViewById(R.id.et_lastname);
        et_lastname.setOnEditorActionListener(this);
        et_refferal_code=(CustomEditText)findViewById(R.id.et_refferal_code);
        et_refferal_code.setOnEditorActionListener(this);
        et_country=(CustomEditText)findViewById(R.id.et_country);
        et_state=(CustomEditText)findViewById(R.id.et_state);
        ll_registerbtn = (LinearLayout) findViewById(R.id.ll_registerbtn);

        et_state.setOnClickListener(this);
        et_country.setOnClickListener(this);
        ll_registerbtn.setOnClickListener(this);
        iv_viewpassword.setOnClickListener(this);
        String privacyUrl = getResources().getString(R.string.app_privacy_policy_url);
        String serviceUrl = getResources().getString(R.string.app_service_agreement_url);
        // The format string receives the privacy URL then the service URL; LinkMovementMethod must
        // be set for the anchors produced by Html.fromHtml to respond to taps.
        String concat = String.format(getResources().getString(R.string.text_register_by_clicking_on),privacyUrl,serviceUrl);
        tv_agree_terms_and_conditions = (TextView) findViewById(R.id.tv_agree_terms_and_conditions);
        tv_agree_terms_and_conditions.setMovementMethod(LinkMovementMethod.getInstance());
        tv_agree_terms_and_conditions.setText(Html.fromHtml(concat));

        et_firstname.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("")) { // for backspace
                    return source;
                }
                // The whole inserted chunk must be ASCII letters, so typing "a" passes but pasting
                // "Ann-Marie" or "José" is rejected entirely and nothing is inserted.
                if (source.toString().matches("[a-zA-Z]+")) {
                    return source;
                }
                return "";
            }
        }});

        et_lastname.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("")) { // for backspace
                    return source;
                }
                if (source.toString().matches("[a-zA-Z]+")) {
                    return source;
                }
                return "";
            }
        }});
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {

            case R.id.et_country:
                showCountries();
                break;
            case R.id.et_state:
                showCities();
                break;
            case R.id.iv_viewpassword:
                // A null transformation means the password is currently visible, so this branch
                // hides it and removes the tint; the other branch reveals it and tints the icon.
                if (et_password.getTransformationMethod() == null) {
                    et_password.setTransformationMethod(new PasswordTransformationMethod());
                    iv_viewpassword.setColorFilter(null);
                } else {
                    et_password.setTransformationMethod(null);
                    iv_viewpassword.setColorFilter(viewPasswordFilter);
                }
                // Changing the transformation method resets the cursor, so it is moved back to the
                // end of the text.
                et_password.setSelection(et_password.getText().toString().length());
                break;

            case R.id.ll_registerbtn:
                callRegister();

                break;

        }

    }

    private void callRegister() {
        // Without a phone number or dialing code from the intent the tap is silently ignored; no
        // dialog is shown.
        if (!Utils.checkValidString(mobileNumber)) {
            return;
        }

        if (!Utils.checkValidString(mobile_code)) {
            return;
        }

        ridermodal.setEmail(et_email.getText().toString().trim());
        // The password is not trimmed, so leading or trailing spaces count toward the password
        // rules.
        ridermodal.setPassword(et_password.getText().toString());
        ridermodal.setFirstname(et_firstname.getText().toString().trim());
        ridermodal.setLastname(et_lastname.getText().toString().trim());
        ridermodal.setPhone(mobileNumber);
        ridermodal.setCountry_mobile_code(mobile_code);

        // The password rule is checked here and again in checkValid; this earlier check shows the
        // dialog without clearing the field.
        if (!Utils.checkValidPassword(ridermodal.getPassword())) {

            restClient.showErrorDialog("Your password must contain 8 or more characters with at least 1 digit, 1 special character and a letter.");
            return;
        }
        if (et_email.equals("")) {
            if (!Utils.checkValidEmail(et_email.getText().toString())) {
                restClient.showErrorDialog("Please enter valid e-mail");
                return;
            }
        }

        // The tag holds the Citymodal chosen in the picker or preselected by
        // setSriLankaAsDefalult; an untagged field leaves country unset and checkEmpty later
        // rejects it.
        CityListmodal.Citymodal countrymodal=(CityListmodal.Citymodal)et_country.getTag();
        if(countrymodal!=null) {
            ridermodal.setCountry(countrymodal.getId());
            ridermodal.setCountry_code(countrymodal.getCountry_code());
        }
        CityListmodal.Citymodal citymodal=(CityListmodal.Citymodal)et_state.getTag();
        if(citymodal!=null)
            ridermodal.setSuburb(citymodal.getId());
        ridermodal.setReferal_code(et_refferal_code.getText().toString());

        // Social sign-ups also send the profile image and login source taken from the social
        // account.
        if (socialUser != null) {

            ridermodal.setImage(socialUser.getImage());

            ridermodal.setLoginfrom(socialUser.getLoginfrom());

        }

        // The && short-circuits, so the user sees at most one validation dialog per tap, and
        // checkValid runs only when every required field is present.
        if(checkEmpty(ridermodal) && checkValid(ridermodal)){

            Utils.hideKeyboard(this);
            ridermodal.setDevice_id(AppPrefs.getDeviceId(this));
            ridermodal.setDevice_token(AppPrefs.getDeviceToken(this));
            // The submitted model is stored on the button so the success handler can copy its
            // device id and token onto the user returned by the server.
            ll_registerbtn.setTag(ridermodal);
            Utils.hideKeyboard(this);
            restClient.showProgDialog("Wait...");
            restClient.finalRegister(ridermodal);
        }
    }

    @Override
    public void onSuccessResponse(int requestCode, Object response) {
        restClient.hideProgDialog();
        String resp = (String) response;
        // A non-JSON body is reported as a failure with code 200, since the HTTP call itself
        // succeeded.
        if (!Utils.checkValidJSON(resp)) {
            restClient.showFailresponse("Error in Register", 200, response);
            return;
        }
        // This branch handles a reply that parses to Ridermodal with user data; an error flag or
        // missing data stops before anything is saved.
        if (requestCode == 40) {
            Ridermodal ridermodal = new Gson().fromJson(resp, Ridermodal.class);
            if (ridermodal.isError()) {
                restClient.showErrorDialog(ridermodal.getMessage());
                return;
            }
            Ridermodal.UserDetail userDetail = ridermodal.getData();

            if (userDetail == null) {
                restClient.showErrorDialog("user modal not parsed");
                return;
            }

            Ridermodal.UserDetail oldData = (Ridermodal.UserDetail) ll_registerbtn.getTag();
            userDetail.setDevice_id(oldData.getDevice_id());
            userDetail.setDevice_token(oldData.getDevice_token());

            // Language is forced to "1" on the saved user regardless of what the server returned.
            userDetail.setLanguage("1");

            AppPrefs.saveUserdetail(this, userDetail);

            AppPrefs.saveReferralData(this,ridermodal.getReferaldetails());

            AppPrefs.saveAuthData(this,ridermodal.getOauth());
            goToapp();
        } else if (requestCode == 45) {
            // isInitCall is true only for the automatic state fetch made on opening. In that
            // case the automatic state fetch just fills the cache. After a user picks a country,
            // the state picker reopens with the new list.
            if (isInitCall) {
                isInitCall = false;
                AppPrefs.setStringKeyvaluePrefs(this, "cities", resp);

            } else {
                // Both branches refresh the "cities" cache; only this one reopens the state picker
                // via performClick, which routes to showCities.
                isInitCall = false;
                AppPrefs.setStringKeyvaluePrefs(this, "cities", resp);
                et_state.performClick();
            }
        }
        else if (requestCode == 53) {

            // After the countries list is cached, the default country is selected again, which now
            // parses the cache and triggers the automatic state fetch.
            AppPrefs.setStringKeyvaluePrefs(this, "countries", resp);
            setSriLankaAsDefalult();
            et_state.setText("");
            et_state.setTag(null);

        }
    }

    @Override
    public void onFailResponse(int requestCode, int errorCode, Object response) {
        restClient.hideProgDialog();
        restClient.showFailresponse("Error in Register", errorCode, response);
    }

    @Override
    public void onRestError(int requestCode, Exception exception) {
        restClient.hideProgDialog();
        // Unresolved hosts and dropped connections get the generic no-internet message; any other
        // exception is shown with its details.
        if (exception instanceof UnknownHostException || exception instanceof ConnectionClosedException) {
            String Message = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(Message);
        } else {
            restClient.showExcption("Error in Register", exception);
        }
    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    private void goToapp() {
        Intent intent1 = new Intent(RegisterActivity.this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK empties the back stack, so pressing back from MainActivity
        // cannot return to registration.
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent1);
        finish();
    }



    /**
     * Checks run in form order and stop at the first missing value, showing one dialog for it.
     */
    private boolean checkEmpty(Ridermodal.UserDetail ridermodal) {
        if (!Utils.checkValidString(ridermodal.getEmail())) {
            restClient.showErrorDialog(getString(R.string.text_validation_email));
            return false;
        }
        if (!Utils.checkValidString(ridermodal.getPassword())) {
            restClient.showErrorDialog(getString(R.string.text_validation_password));
            return false;
        }
        if (!Utils.checkValidString(ridermodal.getFirstname())) {
            restClient.showErrorDialog(getString(R.string.text_validation_firstname));
            return false;
        }
        if (!Utils.checkValidString(ridermodal.getLastname())) {
            restClient.showErrorDialog(getString(R.string.text_validation_lastname));
            return false;
        }
        if (!Utils.checkValidString(ridermodal.getCountry())) {
            restClient.showErrorDialog("Please select country");
            return false;
        }
        if (!Utils.checkValidString(ridermodal.getSuburb())) {
            restClient.showErrorDialog("Please select province");
            return false;
        }

        return true;

    }

    private boolean checkValid(Ridermodal.UserDetail ridermodal) {
        if (!Patterns.EMAIL_ADDRESS.matcher(ridermodal.getEmail()).matches()) {
            restClient.showErrorDialog(getString(R.string.text_validation_valid_email));
            return false;
        }


        // Unlike the check in callRegister, this one also clears the password field before showing
        // the dialog.
        if (!Utils.checkValidPassword(ridermodal.getPassword())) {
            et_password.setText("");
            restClient.showErrorDialog("Your password must contain 8 or more characters with at least 1 digit, 1 special character and a letter.");
            return false;
        }
        if (!Utils.checkValidString(ridermodal.getFirstname())) {
            et_firstname.setText("");
            restClient.showErrorDialog("First name is invalid");
            return false;
        }
        if (!Utils.checkValidString(ridermodal.getLastname())) {
            et_lastname.setText("");
            restClient.showErrorDialog("Last name is invalid");
            return false;
        }
        return true;

    }

    // Preselects the country with dialing code +94, or fetches the country list if none is cached
    public void setSriLankaAsDefalult(){
        // With no cached list, countries are fetched and the reply re-enters this method through
        // the response handler.
        String json = AppPrefs.getStringKeyvaluePrefs(this, "countries");
        if (Utils.checkValidString(json)) {
            Gson gson = new Gson();
            CityListmodal citymodal = gson.fromJson(json, CityListmodal.class);
            if (!citymodal.isError() && citymodal.getData() != null && citymodal.getData().size() > 0) {
                // The loop has no break, so if several entries carry the code the last one wins;
                // each match also clears the province.
                for (CityListmodal.Citymodal mrowcitymodal : citymodal.getData()) {
                    if(mrowcitymodal.getCountry_mobile_code().equals("+94")){
                        et_country.setText(mrowcitymodal.getName());
                        et_country.setTag(mrowcitymodal);
                        et_state.setText("");
                        et_state.setTag(null);
                    }
                }
                // The preselected country's states are fetched automatically, only to fill the cache.
                CityListmodal.Citymodal defaultCountry = (CityListmodal.Citymodal) et_country.getTag();
                // If no entry matched, the tag keeps any earlier selection, which may be null, in
                // which case no states are fetched.
                if (defaultCountry != null) {
                    isInitCall = true;
                    getStates(defaultCountry.getId());
                }

            } else {
                // A cached list with an error flag or no rows is not refetched; the user just sees
                // the no-country dialog.
                restClient.showErrorDialog(getString(R.string.text_no_country_found));
            }
        } else {
            isInitCall = true;
            restClient.getCountries();
        }
    }

    public void showCountries() {
        Utils.hideKeyboard(this);

        String json = AppPrefs.getStringKeyvaluePrefs(this, "countries");
        if (Utils.checkValidString(json)) {
            Gson gson = new Gson();
            CityListmodal citymodal = gson.fromJson(json, CityListmodal.class);
            if (!citymodal.isError() && citymodal.getData() != null && citymodal.getData().size() > 0) {
                ArrayList<CityListmodal.Citymodal> data = new ArrayList<>();
                for (CityListmodal.Citymodal mrowcitymodal : citymodal.getData()) {
                    data.add(mrowcitymodal);
                }

                // Picking a country clears the province and fetches that country's states;
                // isInitCall stays false, so the reply reopens the state picker.
                SelectionDialog<CityListmodal.Citymodal> selectionDialog = new SelectionDialog<CityListmodal.Citymodal>(this, getString(R.string.selection_select_country), data, new SelectionDialog.SelectionDialogListner() {
                    @Override
                    public void itemSelected(Dialog mdialog, int position, Object selectedItem) {
                        mdialog.dismiss();
                        CityListmodal.Citymodal selectedCity = (CityListmodal.Citymodal) selectedItem;
                        et_country.setText(selectedCity.getName());
                        et_country.setTag(selectedCity);
                        et_state.setText("");
                        et_state.setTag(null);
                        getStates(selectedCity.getId());
                    }
                });
                selectionDialog.show();
            } else {
                restClient.showErrorDialog(getString(R.string.text_no_country_found));
            }
        } else {
            // The picker is never opened without a cached list; the user sees the no-country
            // dialog instead.
            restClient.showErrorDialog(getString(R.string.text_no_country_found));
        }

    }

    private void getStates(String cityId) {
        // The progress dialog is dismissed by whichever RestClient callback arrives for this
        // request.
        restClient.showProgDialog("wait...");
        restClient.getStates(cityId);
    }

    private void showCities() {
        // Provinces depend on the country, so the picker refuses to open until one is chosen.
        if (et_country.getTag() == null) {
            restClient.showErrorDialog(getString(R.string.text_validation_country));
            return;
        }
        // The "cities" cache holds the states from the most recent fetch, which follows the
        // country currently selected.
        String json = AppPrefs.getStringKeyvaluePrefs(this, "cities");
        if (Utils.checkValidString(json)) {
            Gson gson = new Gson();
            CityListmodal citymodal = gson.fromJson(json, CityListmodal.class);
            if (!citymodal.isError() && citymodal.getData() != null && citymodal.getData().size() > 0) {

                SelectionDialog<CityListmodal.Citymodal> selectionDialog = new SelectionDialog<CityListmodal.Citymodal>(this, getString(R.string.selection_select_state), citymodal.getData(), new SelectionDialog.SelectionDialogListner() {
                    @Override
                    public void itemSelected(Dialog mdialog, int position, Object selectedItem) {
                        mdialog.dismiss();
                        CityListmodal.Citymodal selectedCity = (CityListmodal.Citymodal) selectedItem;
                        et_state.setText(selectedCity.getName());
                        et_state.setTag(selectedCity);
                        // Focus moves to the referral field and the keyboard is forced open if any
                        // of its editability flags is set; a locked field skips this.
                        if(et_refferal_code.isEnabled() || et_refferal_code.isFocusable() || et_refferal_code.isFocusableInTouchMode()){
                            et_refferal_code.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                    }
                });
                selectionDialog.show();
            } else {
                restClient.showErrorDialog(getString(R.string.text_no_state_found));
            }
        } else {
            restClient.showErrorDialog(getString(R.string.text_no_state_found));
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        int viewId=textView.getId();
        switch (viewId){
            case R.id.et_firstname:
                // Next on first name moves straight to last name; returning true consumes the
                // action so the default focus move does not also run.
                if (EditorInfo.IME_ACTION_NEXT == actionId) {
                    et_firstname.clearFocus();
                    et_lastname.requestFocus();
                    return true;
                }

                break;
            case R.id.et_lastname:
                if (EditorInfo.IME_ACTION_NEXT == actionId) {
                    // Next on last name opens the country picker through onClick, since country is
                    // not typed.
                    et_country.performClick();
                    return true;
                }
                break;
            case R.id.et_refferal_code:
                if (EditorInfo.IME_ACTION_NEXT == actionId) {
                    // The referral field is last, so Next just closes the keyboard.
                    Utils.hideKeyboard(this);
                    return true;
                }
                break;

        }

        // Any other action or view returns false so the default editor behavior runs.
        return false;
    }
}
