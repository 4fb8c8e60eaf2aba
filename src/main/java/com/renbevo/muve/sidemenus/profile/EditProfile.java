/*
 * Shows the signed-in rider's saved profile, lets them edit email, names, country, province and
 * picture, and sends the edited profile to the server through RestClient. The view is inflated
 * only once, then findViews wires the listeners and setData fills the fields from the UserDetail
 * held in AppPrefs. The country and city fields keep the chosen Citymodal as their view tag, and
 * callUpdateprofile reads ids and codes from those tags. Server replies come back through the
 * ApiHitListener callbacks. A successful update with request code 8 refreshes and saves the cached
 * detail, goes back, and notifies the listener. Picked pictures arrive in onActivityResult through
 * the DialogChoosePicture stored on the image view's tag.
 */
package com.renbevo.muve.sidemenus.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torveNex.CustomEditText;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.koushikdutta.ion.Ion;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.dialogs.SelectionDialog;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.CityListmodal;
import com.renbevo.muve.modals.CityListmodal.Citymodal;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.DialogChoosePicture;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class EditProfile extends BaseFragment implements View.OnClickListener, ApiHitListener, TextView.OnEditorActionListener {

    /**
     * Inflated view cached across onCreateView calls, so fields keep their edits when the
     * fragment's view is recreated.
     */
    View v;
    CustomEditText et_firstname, et_lastname, et_mobilenumber, et_country, et_city, et_email;
    ImageView iv_profilepic;
    ProgressBar pb_iamge;
    /**
     * Cached profile. It is re-read from AppPrefs on every onCreateView, and onSuccessResponse
     * updates it in place and saves it.
     */
    Ridermodal.UserDetail userDetail;
    RestClient restClient;
    LinearLayout ll_updabtn, ll_cancelbtn;
    LeftmenuHandler leftmenuHandler;
    /**
     * Notified only after a successful update, once the fragment has already called onBackPressed.
     */
    ProfileUpdateListner profileUpdateListner;

    /**
     * Optional; when it is left null, a successful update just navigates back with no
     * notification.
     */
    public void setProfileUpdateListner(ProfileUpdateListner profileUpdateListner) {
        this.profileUpdateListner = profileUpdateListner;
    }

    public interface ProfileUpdateListner {
        public void profileChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userDetail = AppPrefs.getuserDetail(getActivity());
        // The host activity must be MainActivity, otherwise this cast throws ClassCastException.
        leftmenuHandler = ((MainActivity) getActivity()).getLeftmenuHandler();

        // setData runs only on the first inflation, so returning to a reused view does not
        // overwrite what the user typed.
        if (v == null) {
            v = inflater.inflate(R.layout.frag_editprofile, container, false);
            findViews();
            setData();
        }

        // The header is set on every creation because another screen may have changed it while
        // this one was away.
        leftmenuHandler.setHeader("Update Profile");
        return v;

    }

    private void findViews() {
        // Passing this as the listener routes every request made here, states and profile update
        // alike, to the four callback methods below.
        restClient = new RestClient(getActivity(), this);

        et_email = (CustomEditText) v.findViewById(R.id.et_email);

        iv_profilepic = (ImageView) v.findViewById(R.id.iv_profilepic);
        pb_iamge = (ProgressBar) v.findViewById(R.id.pb_iamge);
        et_firstname = (CustomEditText) v.findViewById(R.id.et_firstname);
        et_lastname = (CustomEditText) v.findViewById(R.id.et_lastname);

        // Only the last-name field gets an editor listener, so the keyboard's Done key on it
        // submits the form.
        et_lastname.setOnEditorActionListener(this);

        et_mobilenumber = (CustomEditText) v.findViewById(R.id.et_mobilenumber);

        et_country = (CustomEditText) v.findViewById(R.id.et_country);
        et_city = (CustomEditText) v.findViewById(R.id.et_city);

        ll_updabtn = (LinearLayout) v.findViewById(R.id.ll_updabtn);
        ll_cancelbtn = (LinearLayout) v.findViewById(R.id.ll_cancelbtn);

        // Country and city are not typed. Tapping them opens pickers that set both the text and
        // the tag.
        et_country.setOnClickListener(this);
        et_city.setOnClickListener(this);
        ll_updabtn.setOnClickListener(this);
        ll_cancelbtn.setOnClickListener(this);
        iv_profilepic.setOnClickListener(this);
    }

    private void setData() {
        if (userDetail != null) {
            et_email.setText(userDetail.getEmail());
            et_firstname.setText(userDetail.getFirstname());
            et_lastname.setText(userDetail.getLastname());

            // The number shown joins the mobile country code, when present, with the phone, e.g.
            // "44" and "7000" become "447000" before formatting.
            String mobilenum = "";
            if (Utils.checkValidString(userDetail.getCountry_mobile_code())) {
                mobilenum += userDetail.getCountry_mobile_code();
            }

            mobilenum += userDetail.getPhone();
            et_mobilenumber.setText(Utils.getFormatedNumber(mobilenum));
            // A value equal to this text_zero string is treated like an empty id, meaning no
            // suburb or country is set.
            String zero = getString(R.string.text_zero);
            Citymodal cityy;
            if (Utils.checkValidString(userDetail.getSuburb()) && !userDetail.getSuburb().equals(zero)) {
                Citymodal citymodal = new Citymodal();
                citymodal.setId(userDetail.getSuburb());
                citymodal.setName(userDetail.getSuburb_name());

                et_city.setText(citymodal.getName());
                // The city tag only needs the id and name, since callUpdateprofile only reads the
                // id from it.
                et_city.setTag(citymodal);

            } else {
                et_city.setText("");
                et_city.setTag(null);
            }

            if (Utils.checkValidString(userDetail.getCountry()) && !userDetail.getCountry().equals(zero)) {
                Citymodal citymodal = new Citymodal();
                citymodal.setId(userDetail.getCountry());
                citymodal.setName(userDetail.getCountryname());
                // The country tag also carries the mobile and country codes, because
                // callUpdateprofile copies both from the tag into the request.
                citymodal.setCountry_mobile_code(userDetail.getCountry_mobile_code());
                citymodal.setCountry_code(userDetail.getCountry_code());
                et_country.setText(citymodal.getName());
                et_country.setTag(citymodal);
                // Kept so the saved country's province list can be requested after the image load
                // has started.
                cityy = citymodal;
            } else {
                et_country.setText("");
                et_country.setTag(null);
                cityy = null;
            }

            // Falls back to the server's placeholder image when the profile has no image URL.
            String imageurl = getActivity().getString(R.string.web_url) + "img/noimage.png";
            if (Utils.checkValidString(userDetail.getImage())) {
                imageurl = userDetail.getImage();
            }

            pb_iamge.setVisibility(View.VISIBLE);
            // Ion loads asynchronously, so the callback may run after the fragment has left its
            // activity.
            Ion.with(getActivity())
                    .load(imageurl)
                    .withBitmap().asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap bitmap) {
                            pb_iamge.setVisibility(View.GONE);
                            // The spinner is hidden first. The rest needs activity resources and
                            // is skipped once the fragment is detached.
                            if (getActivity() == null)
                                return;

                            // A failed load yields a null bitmap together with an exception, and
                            // the launcher icon is shown instead.
                            if (bitmap != null) {
                                Bitmap circularBitmap = Utils.getCircleimg(bitmap, getActivity().getResources().getDimensionPixelSize(R.dimen.profile_pic_size));
                                iv_profilepic.setImageBitmap(circularBitmap);
                            } else {
                                iv_profilepic.setImageResource(R.drawable.ic_launcher_round);
                            }
                        }
                    });

            // Requests the provinces for the saved country so the city picker has data without the
            // user re-selecting the country.
            if (cityy != null) {
                getStates(cityy.getId());
            }
        }
    }

    private void getStates(String id) {
        // This progress dialog is hidden by whichever callback the request ends in.
        restClient.showProgDialog("wait...");
        restClient.getStates(id);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.et_city:
                showCities();
                break;
            case R.id.et_country:
                showCountries();
                break;
            case R.id.iv_profilepic:
                // The picked image is named after the user id so each rider's file is distinct.
                String newFileNAme = "profile_" + userDetail.getUserid();
                DialogChoosePicture dialogChoosePicture = new DialogChoosePicture(getActivity(), DialogChoosePicture.CHOOSE_IMAGE, newFileNAme, this);
                // The dialog is stored on the image view so onActivityResult can retrieve it.
                // Without this, the activity result would be ignored.
                iv_profilepic.setTag(R.string.dialogkey, dialogChoosePicture);
                dialogChoosePicture.showDialog();
                break;

            case R.id.ll_cancelbtn:
                // Any view in the window supplies a usable window token, so the email field is
                // used for both buttons.
                hideSoftKeyboard(et_email);
                getActivity().onBackPressed();
                break;
            case R.id.ll_updabtn:
                hideSoftKeyboard(et_email);
                callUpdateprofile();
                break;
        }
    }

    /**
     * Reads the country list cached as JSON under "countries". An unparseable-as-error reply, a
     * null list or an empty list all show the same no-country message.
     */
    public void showCountries() {
        Utils.hideKeyboard(getActivity());
        String cities = AppPrefs.getStringKeyvaluePrefs(getActivity(), "countries");

        if (Utils.checkValidString(cities)) {
            Gson gson = new Gson();
            CityListmodal cityListmodal = gson.fromJson(cities, CityListmodal.class);
            if (cityListmodal.isError() || cityListmodal.getData() == null || cityListmodal.getData().size() < 1) {
                restClient.showErrorDialog(getString(R.string.text_no_country_found));
            } else {

                // Builds a separate ArrayList of the parsed countries for the dialog.
                ArrayList<Citymodal> mlist = new ArrayList<>();
                for (Citymodal citymodal : cityListmodal.getData()) {
                    mlist.add(citymodal);
                }

                SelectionDialog<Citymodal> citymodalSelectionDialog = new SelectionDialog<>(getActivity(), getString(R.string.selection_select_country), mlist, new SelectionDialog.SelectionDialogListner() {
                    @Override
                    public void itemSelected(Dialog dialog, int position, Object o) {
                        dialog.dismiss();
                        Citymodal citymodal = (Citymodal) o;
                        et_country.setText(citymodal.getName());
                        et_country.setTag(citymodal);

                        // The previous province belongs to the old country, so it is cleared
                        // before the new country's provinces are fetched.
                        et_city.setText("");
                        et_city.setTag(null);

                        getStates(citymodal.getId());
                    }
                });
                citymodalSelectionDialog.show();
            }
        } else {
            restClient.showErrorDialog(getString(R.string.text_no_country_found));

        }
    }

    /**
     * A country must be chosen first, because provinces are listed per country and the tag is the
     * only record of the choice.
     */
    private void showCities() {
        if (et_country.getTag() == null) {
            restClient.showErrorDialog(getString(R.string.text_validation_country));
            return;
        }
        // Reads the province list cached as JSON under "cities". An empty, error or null list
        // shows the no-state message.
        String cities = AppPrefs.getStringKeyvaluePrefs(getActivity(), "cities");

        if (Utils.checkValidString(cities)) {
            Gson gson = new Gson();
            CityListmodal cityListmodal = gson.fromJson(cities, CityListmodal.class);
            if (cityListmodal.isError() || cityListmodal.getData() == null || cityListmodal.getData().size() < 1) {
                restClient.showErrorDialog(getString(R.string.text_no_state_found));
            } else {
                SelectionDialog<Citymodal> citymodalSelectionDialog = new SelectionDialog<>(getActivity(), "Select Province", cityListmodal.getData(), new SelectionDialog.SelectionDialogListner() {
                    @Override
                    public void itemSelected(Dialog dialog, int position, Object o) {
                        dialog.dismiss();
                        Citymodal citymodal = (Citymodal) o;
                        et_city.setText(citymodal.getName());
                        et_city.setTag(citymodal);
                    }
                });
                citymodalSelectionDialog.show();
            }
        } else {
            restClient.showErrorDialog(getString(R.string.text_no_state_found));

        }
    }

    /**
     * Needs an attached activity, since getActivity is dereferenced without a check.
     */
    public void hideSoftKeyboard(View editView) {

        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
    }

    private void callUpdateprofile() {
        // Builds a fresh request object rather than editing the cached detail, so a rejected or
        // failed update leaves the cache unchanged.
        Ridermodal.UserDetail updateUserDetail = new Ridermodal.UserDetail();
        updateUserDetail.setEmail(et_email.getText().toString().trim());
        updateUserDetail.setFirstname(et_firstname.getText().toString().trim());
        updateUserDetail.setLastname(et_lastname.getText().toString().trim());
        // The phone is sent as the displayed text, including any formatting added in setData.
        updateUserDetail.setPhone(et_mobilenumber.getText().toString().trim());
        // Suburb and country get display names here only temporarily. After validation they are
        // replaced with ids taken from the tags.
        updateUserDetail.setSuburb(et_city.getText().toString().trim());
        updateUserDetail.setCountry(et_country.getText().toString().trim());


        // This path exists only after a picture was picked and converted in onActivityResult.
        // Otherwise no new picture is sent.
        if (iv_profilepic.getTag(R.string.imagepathkey) != null) {
            updateUserDetail.setNewprofilepicpath((String) iv_profilepic.getTag(R.string.imagepathkey));
        }

        // Emptiness is checked before format, so at most one error dialog appears per attempt and
        // the email pattern always sees a non-empty string.
        if (!checkEmpty(updateUserDetail) || !checkValid(updateUserDetail))
            return;

        Utils.hideKeyboard(getActivity());

        // Language is not editable here, so it is copied from the cached profile.
        updateUserDetail.setLanguage(userDetail.getLanguage());
        // A missing tag sends an empty id, which clears the value on the server side of this
        // request.
        if (et_city.getTag() != null) {
            Citymodal citymodal = (Citymodal) et_city.getTag();
            updateUserDetail.setSuburb(citymodal.getId());
        } else {
            updateUserDetail.setSuburb("");
        }

        if (et_country.getTag() != null) {
            Citymodal citymodal = (Citymodal) et_country.getTag();
            updateUserDetail.setCountry(citymodal.getId());
            updateUserDetail.setCountry_mobile_code(citymodal.getCountry_mobile_code());
            updateUserDetail.setCountry_code(citymodal.getCountry_code());
        } else {
            updateUserDetail.setCountry("");
            updateUserDetail.setCountry_mobile_code("");
            updateUserDetail.setCountry_code("");
        }

        // The request object is kept on the update button's tag.
        ll_updabtn.setTag(updateUserDetail);
        restClient.showProgDialog("Wait...");
        // The reply is expected back in onSuccessResponse with request code 8.
        restClient.updateProfile2(updateUserDetail);
    }

    @Override
    public void onSuccessResponse(int requestCode, Object result) {
        // Every reply hides the progress dialog first, including replies to the states request.
        restClient.hideProgDialog();
        String jsonresponse = (String) result;
        // A body that is not valid JSON is reported with status 200, since the HTTP call itself
        // succeeded.
        if (Utils.checkValidJSON(jsonresponse)) {

            // Only request code 8 is handled, and any other code falls through with no further
            // action.
            switch (requestCode) {
                // profile update request
                case 8:

                    Gson gson = new Gson();

                    // The fragment may have detached while the request was in flight, and
                    // getActivity is needed below.
                    if (getActivity() == null)
                        return;
                    Ridermodal ridermodal = gson.fromJson(jsonresponse, Ridermodal.class);
                    if (ridermodal.isError()) {
                        restClient.showErrorDialog(ridermodal.getMessage());
                    } else {

                        Ridermodal.UserDetail updatedUserDetail = ridermodal.getData();
                        if (updatedUserDetail == null) {

                            restClient.showErrorDialog("user modal not parsed");
                            return;
                        } else {
                            // Fields are copied one by one onto the cached detail, so fields the
                            // reply does not carry, such as the user id and phone, keep their
                            // cached values.
                            userDetail.setOutstanding_balance(updatedUserDetail.getOutstanding_balance());
                            userDetail.setFirstname(updatedUserDetail.getFirstname());
                            userDetail.setLastname(updatedUserDetail.getLastname());
                            userDetail.setEmail(updatedUserDetail.getEmail());
                            userDetail.setSuburb(updatedUserDetail.getSuburb());
                            userDetail.setSuburb_name(updatedUserDetail.getSuburb_name());
                            userDetail.setCountry(updatedUserDetail.getCountry());
                            userDetail.setCountryname(updatedUserDetail.getCountryname());
                            userDetail.setCountry_mobile_code(updatedUserDetail.getCountry_mobile_code());
                            userDetail.setCountry_code(updatedUserDetail.getCountry_code());
                            userDetail.setImage(updatedUserDetail.getImage());
                            userDetail.setLanguage("1");
                        }

                        if (getActivity() == null)
                            return;

                        // Saved before navigating back, so whatever screen reads AppPrefs next
                        // sees the new profile.
                        AppPrefs.saveUserdetail(getActivity(), userDetail);

                        restClient.showToast(ridermodal.getMessage());
                        // Navigation happens before the listener call, so the listener runs after
                        // this fragment is popped.
                        getActivity().onBackPressed();
                        if(profileUpdateListner!=null){
                            profileUpdateListner.profileChanged();
                        }
                    }

                    break;
            }
        } else {
            restClient.showFailresponse("Error in Update Profile", 200, result);
        }
    }

    @Override
    public void onFailResponse(int requestCode, int httpstatuscode, Object result) {
        restClient.hideProgDialog();
        restClient.showFailresponse("Error", httpstatuscode, result);

    }

    @Override
    public void onRestError(int requestCode, Exception exception) {
        // Unknown-host and closed-connection errors get the internet message. Every other
        // exception goes to the generic exception display.
        restClient.hideProgDialog();
        String msg = "Error";
        if (exception instanceof UnknownHostException ||
                exception instanceof ConnectionClosedException) {
            msg = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(msg);

        } else {
            restClient.showExcption(msg, exception);
        }

    }

    @Override
    public void networkNotAvailable() {
        // The progress dialog is hidden before reporting, otherwise it would stay up when the
        // request never starts.
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }


    /**
     * Checks email, first name and last name in that order. The first empty one shows its dialog
     * and returns false.
     */
    private boolean checkEmpty(Ridermodal.UserDetail myuserDetail) {
        if (!Utils.checkValidString(myuserDetail.getEmail())) {
            restClient.showErrorDialog(getString(R.string.text_validation_email));
            return false;
        }
        if (!Utils.checkValidString(myuserDetail.getFirstname())) {
            restClient.showErrorDialog(getString(R.string.text_validation_firstname));
            return false;
        }
        if (!Utils.checkValidString(myuserDetail.getLastname())) {
            restClient.showErrorDialog(getString(R.string.text_validation_lastname));
            return false;
        }
        return true;


    }

    private boolean checkValid(Ridermodal.UserDetail myuserDetail) {
        // Uses Android's built-in email address pattern. The whole string must match, not just a
        // part of it.
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(myuserDetail.getEmail()).matches()) {
            restClient.showErrorDialog(getString(R.string.text_validation_valid_email));
            return false;
        }
        return true;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, so the current picture and path tag stay
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {

            // Pixel sizes from resources. The display bitmap uses the profile size, and the saved
            // file uses the separate converted width and height.
            int bitmaprequiredsize = (int) getResources().getDimension(R.dimen.profile_pic_size);

            int fileconvesrionSize = (int) getResources().getDimension(R.dimen.converted_imagesize);
            int fileconvesrionSizeHeight = (int) getResources().getDimension(R.dimen.converted_imagesize_height);

            DialogChoosePicture dialogChoosePicture = (DialogChoosePicture) iv_profilepic.getTag(R.string.dialogkey);
            // Null when the picture dialog was never opened from onClick, and then the result is
            // ignored.
            if (dialogChoosePicture != null) {

                // gallery pick result
                if (requestCode == 1233) {
                    if (data != null) {
                        Uri selectedimageUri = data.getData();
                        dialogChoosePicture.setImgUri(selectedimageUri);
                    }
                }


                try {
                    // The decoded bitmap only drives the preview. The uploaded file is the resized
                    // copy written by convertFileandSave.
                    Bitmap bitmap = dialogChoosePicture.getBitmap(bitmaprequiredsize, bitmaprequiredsize, true);
                    if (bitmap != null) {


                        dialogChoosePicture.convertFileandSave(fileconvesrionSize, fileconvesrionSizeHeight, "Profilepic_" + userDetail.getUserid());
                        Bitmap circularBitmap2 = Utils.getCircleimg(bitmap, getActivity().getResources().getDimensionPixelSize(R.dimen.profile_pic_size));
                        iv_profilepic.setImageBitmap(circularBitmap2);
                        // Storing the converted path here is what makes callUpdateprofile include
                        // the new picture in the request.
                        iv_profilepic.setTag(R.string.imagepathkey, dialogChoosePicture.getFileconvertedPath());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    restClient.showToast("File not found.");
                } catch (InvalidObjectException e) {
                    e.printStackTrace();
                    restClient.showToast("Image dimension not found.");
                } catch (IOException e) {
                    e.printStackTrace();
                    restClient.showToast("IOException in getbimap");
                } catch (Exception e) {
                    e.printStackTrace();
                    restClient.showToast("Excption in getbitmap");
                }
            }

        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The keyboard is hidden for any editor action. Returning true in both branches consumes
        // every action, and only Done on the last-name field submits the form.
        hideSoftKeyboard(textView);
        if (textView.getId() == R.id.et_lastname) {
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                callUpdateprofile();
            }
            return true;
        }
        return true;

    }
}
