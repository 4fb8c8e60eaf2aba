/*
 * Shows the stored user's profile in editable fields and lets the user pick a city from a cached
 * list, choose a new profile picture, and validate the form. It also handles the profile-update
 * response. onCreateView reloads the stored detail each time but inflates and fills the view only
 * once, because the root view is kept in a field. The picture dialog is kept as a tag on the image
 * view so onActivityResult can reach the same instance, and the converted file path becomes a
 * second tag that callUpdateprofile reads. On a successful response the returned record is merged
 * with locally held fields, saved to prefs, the screen is popped and the listener is told.
 */
package com.renbevo.muve.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.torveNex.CustomEditText;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.koushikdutta.ion.Ion;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.dialogs.SelectionDialog;
import com.renbevo.muve.modals.CityListmodal;
import com.renbevo.muve.modals.LangListmodal;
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

public class EditprofileFirst extends BaseFragment implements View.OnClickListener, ApiHitListener {

    /**
     * Root view kept across onCreateView calls; it is null only before the first inflation, which
     * is what gates findViews and setData.
     */
    View v;
    CustomEditText et_firstname, et_lastname, et_mobilenumber, et_language, et_city, et_email;
    ImageView iv_profilepic;
    LinearLayout ll_updabtn;
    RestClient restClient;
    ProfileUpdateListner profileUpdateListner;
    /**
     * Reloaded from prefs on every onCreateView; it also supplies the user id for picture file
     * names and the fields copied onto the server record in onSuccessResponse.
     */
    Ridermodal.UserDetail userDetail;
    LeftmenuHandler leftmenuHandler;
    ProgressBar pb_iamge;

    public void setProfileUpdateListner(ProfileUpdateListner profileUpdateListner) {
        this.profileUpdateListner = profileUpdateListner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the null check so a changed stored profile is picked up even when the view
        // is reused, though the fields are only filled on first inflation.
        userDetail = AppPrefs.getuserDetail(getActivity());
        leftmenuHandler = ((MainActivity) getActivity()).getLeftmenuHandler();
        // findViews and setData run only for a fresh view, so edits typed before the view was last
        // destroyed are not overwritten by stored values.
        if (v == null) {
            v = inflater.inflate(R.layout.frag_editprofile, container, false);
            findViews();
            setData();
        }
        // The header and hidden menu are applied on every onCreateView, and onDestroyView makes
        // the menu visible again, so the two calls stay paired.
        leftmenuHandler.setHeader("Edit Profile");
        leftmenuHandler.setMenuVisiblity(false);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        leftmenuHandler.setMenuVisiblity(true);
    }

    private void findViews() {
        // This fragment is passed as the listener, so request results arrive in onSuccessResponse,
        // onFailResponse, onRestError or networkNotAvailable below.
        restClient = new RestClient(getActivity(), this);
        et_email = (CustomEditText) v.findViewById(R.id.et_email);
        iv_profilepic = (ImageView) v.findViewById(R.id.iv_profilepic);
        pb_iamge = (ProgressBar) v.findViewById(R.id.pb_iamge);
        et_firstname = (CustomEditText) v.findViewById(R.id.et_firstname);
        et_lastname = (CustomEditText) v.findViewById(R.id.et_lastname);
        et_mobilenumber = (CustomEditText) v.findViewById(R.id.et_mobilenumber);
        et_language = (CustomEditText) v.findViewById(R.id.et_mobilenumber);
        et_city = (CustomEditText) v.findViewById(R.id.et_city);
        ll_updabtn = (LinearLayout) v.findViewById(R.id.ll_updabtn);
        et_language.setOnClickListener(this);
        et_city.setOnClickListener(this);
        ll_updabtn.setOnClickListener(this);
        iv_profilepic.setOnClickListener(this);

    }

    private void setData() {
        if (userDetail != null) {
            et_email.setText(userDetail.getEmail());
            et_firstname.setText(userDetail.getFirstname());
            et_lastname.setText(userDetail.getLastname());
            et_mobilenumber.setText(userDetail.getPhone());
            // The tag carries the full city model so callUpdateprofile can later send its id
            // instead of the displayed name; when no match is found, both text and tag stay empty.
            CityListmodal.Citymodal citymodal = Utils.getCity(getActivity(), userDetail.getCity());
            if (citymodal != null) {
                et_city.setText(citymodal.getName());
                et_city.setTag(citymodal);
            }
            LangListmodal.Langmodal langmodal = Utils.getLang(getActivity(), userDetail.getLanguage());
            if (langmodal != null) {
                et_language.setText(langmodal.getName());
                et_language.setTag(langmodal);
            }
            // The placeholder URL is built from the web_url string; the user's own image replaces
            // it only when checkValidString accepts it.
            String imgp = getActivity().getString(R.string.web_url) + "img/noimage.png";
            if (Utils.checkValidString(userDetail.getImage())) {
                imgp = userDetail.getImage();
            }

            // The spinner is shown before the async load and hidden first thing in the callback,
            // so it clears whether the load succeeded or failed.
            pb_iamge.setVisibility(View.VISIBLE);
            Ion.with(getActivity()).load(imgp).withBitmap().asBitmap().
                    setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            pb_iamge.setVisibility(View.GONE);

                            if (result != null) {
                                // The loaded bitmap is cropped to a circle sized to
                                // profile_pic_size in pixels.
                                Bitmap croppedBitmap = Utils.getCircleimg(result, iv_profilepic.getResources().getDimensionPixelSize(R.dimen.profile_pic_size));
                                iv_profilepic.setImageBitmap(croppedBitmap);
                            } else {
                                // A null result, from an error or an empty body, falls back to the
                                // launcher icon.
                                iv_profilepic.setImageResource(R.drawable.ic_launcher_round);
                            }


                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_updabtn:
                callUpdateprofile();
                break;
            case R.id.iv_profilepic:

                // The name is built from the stored user id, for example id 42 gives "profile_42",
                // so userDetail must be loaded before the picture is tapped.
                String fileName = "profile_" + userDetail.getUserid();
                DialogChoosePicture dialogChoosePicture = new DialogChoosePicture(getActivity(), DialogChoosePicture.CHOOSE_IMAGE, fileName, this);
                // Stored under dialogkey so onActivityResult can get back this same dialog and its
                // picked image after the picker returns.
                iv_profilepic.setTag(R.string.dialogkey, dialogChoosePicture);
                dialogChoosePicture.showDialog();
                break;

            case R.id.et_city:
                showCities();
                break;


        }
    }


    private void showCities() {
        // The city list is cached in prefs as a JSON string under "cities" and parsed with Gson on
        // each tap.
        String cities = AppPrefs.getStringKeyvaluePrefs(getActivity(), "cities");
        if (Utils.checkValidString(cities)) {
            Gson gson = new Gson();
            CityListmodal model = gson.fromJson(cities, CityListmodal.class);
            // A parsed model flagged as an error, with null data or an empty list, gets the same
            // "no city" dialog as a missing or invalid pref string.
            if (model.isError() || model.getData() == null || model.getData().size() <= 0) {
                restClient.showErrorDialog(getString(R.string.text_no_city_found));
            } else {
                SelectionDialog dialog = new SelectionDialog(getActivity(), getString(R.string.selection_select_city), model.getData(), new SelectionDialog.SelectionDialogListner() {
                    @Override
                    public void itemSelected(Dialog dialog, int which, Object object) {
                        // The dialog is dismissed before the fields are updated; the chosen model
                        // is kept as the tag so its id can be sent later.
                        dialog.dismiss();
                        CityListmodal.Citymodal citymodal = (CityListmodal.Citymodal) object;
                        et_city.setText(citymodal.getName());
                        et_city.setTag(citymodal);
                    }
                });
                dialog.show();
            }
        } else {
            restClient.showErrorDialog(getString(R.string.text_no_city_found));
        }

    }

    /**
     * Same flow as showCities, using the "languages" pref key, the language messages and
     * et_language for the result.
     */
    private void showLanguages() {
        String cities = AppPrefs.getStringKeyvaluePrefs(getActivity(), "languages");
        if (Utils.checkValidString(cities)) {
            Gson gson = new Gson();
            LangListmodal model = gson.fromJson(cities, LangListmodal.class);
            if (model.isError() || model.getData() == null || model.getData().size() <= 0) {
                restClient.showErrorDialog(getString(R.string.text_no_lang_found));
            } else {
                SelectionDialog dialog = new SelectionDialog(getActivity(), getString(R.string.selection_select_language), model.getData(), new SelectionDialog.SelectionDialogListner() {
                    @Override
                    public void itemSelected(Dialog dialog, int which, Object object) {
                        dialog.dismiss();
                        LangListmodal.Langmodal langmodal = (LangListmodal.Langmodal) object;
                        et_language.setText(langmodal.getName());
                        et_language.setTag(langmodal);
                    }
                });
                dialog.show();
            }
        } else {
            restClient.showErrorDialog(getString(R.string.text_no_lang_found));
        }

    }


    /**
     * Builds a new detail from the trimmed field text and the optional new picture path, then runs
     * checkEmpty and checkValid; each check shows its own error dialog and stops the method.
     */
    private void callUpdateprofile() {
        Ridermodal.UserDetail rider_detail = new Ridermodal.UserDetail();
        rider_detail.setEmail(et_email.getText().toString().trim());
        rider_detail.setFirstname(et_firstname.getText().toString().trim());
        rider_detail.setLastname(et_lastname.getText().toString().trim());
        rider_detail.setPhone(et_mobilenumber.getText().toString().trim());
        // The displayed name is set first so checkEmpty can tell whether any city was entered at
        // all.
        rider_detail.setCity(et_city.getText().toString().trim());
        // This tag is set only after onActivityResult has converted and saved a picked image, so
        // without a new picture no path is set.
        if (iv_profilepic.getTag(R.string.imagepathkey) != null) {
            rider_detail.setNewprofilepicpath((String) iv_profilepic.getTag(R.string.imagepathkey));
        }
        // Short-circuit order means checkValid runs only when nothing is empty, so the user sees
        // one dialog at a time.
        if (checkEmpty(rider_detail) == false || checkValid(rider_detail) == false) {
            return;
        }
        Utils.hideKeyboard(getActivity());
        // The tag holds the city model set in setData or in the selection dialog; its id replaces
        // the name. Without one, the typed name stays.
        if (et_city.getTag() != null) {
            CityListmodal.Citymodal citymodal = (CityListmodal.Citymodal) et_city.getTag();
            rider_detail.setCity(citymodal.getId());
        }
        // The finished detail is kept as a tag on the update button.
        ll_updabtn.setTag(rider_detail);
        Utils.hideKeyboard(getActivity());
    }


    @Override
    public void onSuccessResponse(int requestCode, Object responseBody) {
        restClient.hideProgDialog();
        String response = (String) responseBody;
        if (Utils.checkValidJSON(response)) {
            if (requestCode == 8) {
                Gson gson = new Gson();
                Ridermodal modal = gson.fromJson(response, Ridermodal.class);

                if (modal.isError()) {
                    restClient.showErrorDialog(modal.getMessage());
                    return;
                }
                Ridermodal.UserDetail data = modal.getData();
                if (data == null) {
                    restClient.showErrorDialog("user modal not parsed");
                    return;
                }
                // These values are copied from the previously stored detail onto the returned
                // record, so the saved record keeps the old local values rather than what the
                // response held for them.
                data.setDevice_id(userDetail.getDevice_id());
                data.setDevice_token(userDetail.getDevice_token());
                data.setPassword(userDetail.getPassword());
                data.setAvg_rating(userDetail.getAvg_rating());
                data.setEnd_ride_flag(userDetail.getEnd_ride_flag());
                data.setReferal_code(userDetail.getReferal_code());
                data.setCan_change_password(userDetail.getCan_change_password());
                // Language is saved as "1" whatever was chosen on screen.
                data.setLanguage("1");
                AppPrefs.saveUserdetail(getActivity(), data);
                restClient.showToast(modal.getMessage());
                // The fragment is popped before the listener is notified, so profileChanged runs
                // after the back navigation has been requested.
                getActivity().onBackPressed();

                if (profileUpdateListner != null) {
                    profileUpdateListner.profileChanged();
                }

            }

        } else {
            restClient.showFailresponse("Error in Update Profile", 200, responseBody);
        }

    }

    @Override
    public void onFailResponse(int requestCode, int statusCode, Object responseBody) {
        restClient.hideProgDialog();
        // Shows the HTTP status and body under the same "Error in Update Profile" title as a
        // malformed success response.
        restClient.showFailresponse("Error in Update Profile", statusCode, responseBody);

    }

    @Override
    public void onRestError(int requestCode, Exception ex) {
        restClient.hideProgDialog();
        // Unknown host and closed connection are treated as connectivity problems and get the
        // plain internet message; any other exception is shown with its details.
        if (ex instanceof UnknownHostException || ex instanceof ConnectionClosedException) {
            String newtowrkerror = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(newtowrkerror);
        } else {
            restClient.showExcption("Error in Update Profile", ex);
        }
    }

    @Override
    public void networkNotAvailable() {
        // Hides any progress first so the no-network message is not left under a spinner.
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    /**
     * Fields are checked in a fixed order (email, first name, last name, phone, language, city),
     * and only the first failing field's message is shown.
     */
    private boolean checkEmpty(Ridermodal.UserDetail rider_detail) {

        if (Utils.checkValidString(rider_detail.getEmail()) == false) {
            restClient.showErrorDialog(getString(R.string.text_validation_email));
            return false;
        }

        if (Utils.checkValidString(rider_detail.getFirstname()) == false) {
            restClient.showErrorDialog(getString(R.string.text_validation_firstname));
            return false;
        }
        if (Utils.checkValidString(rider_detail.getLastname()) == false) {
            restClient.showErrorDialog(getString(R.string.text_validation_lastname));
            return false;
        }
        if (Utils.checkValidString(rider_detail.getPhone()) == false) {
            restClient.showErrorDialog(getString(R.string.text_validation_mobilenumber));
            return false;
        }
        if (Utils.checkValidString(rider_detail.getLanguage()) == false) {
            restClient.showErrorDialog(getString(R.string.text_validation_language));
            return false;
        }
        if (Utils.checkValidString(rider_detail.getCity()) == false) {
            restClient.showErrorDialog(getString(R.string.text_validation_city));
            return false;
        }
        return true;
    }

    /**
     * Runs only after checkEmpty, so the email is non-empty here; a failed pattern match reuses
     * the same message as a missing email.
     */
    private boolean checkValid(Ridermodal.UserDetail rider_detail) {
        if (Patterns.EMAIL_ADDRESS.matcher(rider_detail.getEmail()).matches() == false) {
            restClient.showErrorDialog(getString(R.string.text_validation_email));
            return false;
        }
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK, such as a cancelled picker, leaves the current picture
        // and path tag unchanged.
        if (resultCode == Activity.RESULT_OK) {

            int ImageWidth = (int) getResources().getDimension(R.dimen.profile_pic_size);
            // The preview is a square of profile_pic_size, while the saved file uses the separate
            // converted_imagesize width and height.
            int Imagehieght = ImageWidth;

            int imagew = (int) getResources().getDimension(R.dimen.converted_imagesize);
            int imageh = (int) getResources().getDimension(R.dimen.converted_imagesize_height);

            DialogChoosePicture dialogChoosePicture = (DialogChoosePicture) iv_profilepic.getTag(R.string.dialogkey);
            if (dialogChoosePicture != null) {
                // Only for request code 1233 is the image URI taken from the returned intent; for
                // other codes the dialog relies on its own stored state.
                if (requestCode == 1233) {
                    if (data != null) {
                        dialogChoosePicture.setImgUri(data.getData());
                    }
                }
                try {
                    Bitmap mbitmap = dialogChoosePicture.getBitmap(ImageWidth, Imagehieght, true);
                    if (mbitmap != null) {
                        // The converted file is saved as "Profilepic_" plus the user id; its path
                        // is tagged below for callUpdateprofile to send.
                        dialogChoosePicture.convertFileandSave(imagew, imageh, "Profilepic_" + userDetail.getUserid());
                        Bitmap croppedBitmap = Utils.getCircleimg(mbitmap, getActivity().getResources().getDimensionPixelSize(R.dimen.profile_pic_size));

                        iv_profilepic.setImageBitmap(croppedBitmap);
                        iv_profilepic.setTag(R.string.imagepathkey, dialogChoosePicture.getFileconvertedPath());
                    }
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                    restClient.showToast("File not found.");
                } catch (InvalidObjectException ex) {
                    ex.printStackTrace();
                    restClient.showToast("Image dimension not found.");
                } catch (IOException ex) {
                    ex.printStackTrace();
                    restClient.showToast("IOException in getbimap");
                } catch (Exception e) {
                    e.printStackTrace();
                    restClient.showToast("Excption in getbitmap");
                }
            }
        }
    }


    /**
     * Implemented by the caller through setProfileUpdateListner; profileChanged fires only after a
     * successful update has been saved to prefs.
     */
    public interface ProfileUpdateListner {
        void profileChanged();
    }
}
