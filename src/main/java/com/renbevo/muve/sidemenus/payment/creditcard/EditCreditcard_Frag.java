/*
 * Edits a saved card. setCreditCardModal must be called before the view is built, because setData
 * fills the form from that model. The user changes fields through pickers and text inputs. Save
 * first asks the server for the IP address, and only the reply to that request runs validation and
 * submits the update. Pickers put the chosen text in each field; card type and expiry also store
 * an object in the view tag, which saveCard reads back. Replies come back through the
 * ApiHitListener callbacks, told apart by request code. The activity's header buttons are switched
 * on in onCreateView and switched back in onDestroyView.
 */
package com.renbevo.muve.sidemenus.payment.creditcard;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torveNex.CustomEditText;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.dialogs.MonthYearPickerDialog;
import com.renbevo.muve.dialogs.SelectionDialog;
import com.renbevo.muve.dialogs.SelectionDialogWithSearch;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.modals.CreditCardResponse;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.payment.creditcard.adapters.CreditcardListAdapter;
import com.renbevo.muve.utilities.CountriesUtils;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditCreditcard_Frag extends BaseFragment implements View.OnClickListener, ApiHitListener, TextView.OnEditorActionListener {
    /**
     * Root view, kept across onCreateView calls so that returning to this fragment reuses the
     * filled form instead of inflating and refilling it.
     */
    View v;
    TextView tv_card_savebtn, tv_card_cancelbtn;
    EditText tv_card_holder_name, tv_card_exp_date;
    EditText tv_card_type, tv_cardnumber;
    EditText tv_address, tv_city, tv_country_name, tv_state, tv_card_cvv;
    EditText tv_zip_code;
    CheckBox cb_default;
    ImageView iv_menubackbtn, iv_menubtn, iv_credit_card_delete_btn;
    LeftmenuHandler leftmenuHandler;
    RestClient restClient;
    private MainActivity mActivity;
    CountriesUtils countriesUtils;
    /**
     * Card as it was before editing. saveCard copies its id into the new model and compares
     * against it to decide whether a request is needed at all.
     */
    CreditCardModal creditCardModal;
    OnEditCardListner onEditCardListner;
    /**
     * Receives delete requests from the header delete button, which passes it the original card
     * model.
     */
    CreditcardListAdapter.OnCardRequestListner cardRequestListner;
    /**
     * Not used here directly; it is handed on to the verification screen opened after an update
     * comes back with status PENDING.
     */
    private Creditcard_verification.CreditCardVerificationListner creditCardVerificationListner;

    public CreditCardModal getCreditCardModal() {
        return creditCardModal;
    }

    public void setCreditCardModal(CreditCardModal creditCardModal) {
        this.creditCardModal = creditCardModal;
    }

    public OnEditCardListner getOnEditCardListner() {
        return onEditCardListner;
    }

    public void setOnEditCardListner(OnEditCardListner onEditCardListner) {
        this.onEditCardListner = onEditCardListner;
    }

    public void setOnCardRequestListner(CreditcardListAdapter.OnCardRequestListner cardRequestListner) {
        this.cardRequestListner = cardRequestListner;
    }

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, not only the first, because the header handler comes from
        // the activity that currently hosts the fragment.
        setLeftmenuHandler(((MainActivity) getActivity()).getLeftmenuHandler());
        // findViews and setData run only on first inflation, so user edits survive a trip through
        // the back stack.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_edit_creditcard, container, false);
            findViews();
            setData();

        }

        // These header views belong to the activity, not to this layout, so their visibility is
        // reset every time the view is shown.
        iv_menubackbtn.setVisibility(View.VISIBLE);
        iv_credit_card_delete_btn.setVisibility(View.VISIBLE);
        iv_menubtn.setVisibility(View.GONE);

        // setheader name
        leftmenuHandler.setHeader("UPDATE CARD");

        return v;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the activity header for the screen underneath; without this the back arrow and
        // delete icon would stay visible after leaving.
        iv_menubackbtn.setVisibility(View.GONE);
        iv_credit_card_delete_btn.setVisibility(View.GONE);
        iv_menubtn.setVisibility(View.VISIBLE);
        Utils.hideKeyboard(getActivity());

    }

    private void findViews() {
        // The RestClient reports results to this fragment, so every request it makes ends in
        // onSuccessResponse, onFailResponse, onRestError or networkNotAvailable.
        restClient = new RestClient(getActivity(), EditCreditcard_Frag.this);
        tv_card_cvv = (EditText) v.findViewById(R.id.tv_card_cvv);
        tv_cardnumber = (EditText) v.findViewById(R.id.tv_cardnumber);
        tv_card_holder_name = (EditText) v.findViewById(R.id.tv_card_holder_name);
        tv_card_holder_name.setOnEditorActionListener(this);
        tv_card_exp_date = (EditText) v.findViewById(R.id.tv_card_exp_date);
        tv_card_type = (EditText) v.findViewById(R.id.tv_card_type);

        cb_default = (CheckBox) v.findViewById(R.id.cb_default);

        tv_card_savebtn = (TextView) v.findViewById(R.id.tv_card_savebtn);
        tv_card_cancelbtn = (TextView) v.findViewById(R.id.tv_card_cancelbtn);

        tv_card_savebtn.setOnClickListener(this);
        tv_card_cancelbtn.setOnClickListener(this);
        tv_card_type.setOnClickListener(this);
        tv_card_exp_date.setOnClickListener(this);


        // Looked up in the activity, not in v, because the header is part of the activity layout.
        iv_menubtn = (ImageView) getActivity().findViewById(R.id.iv_menubtn);
        iv_menubackbtn = (ImageView) getActivity().findViewById(R.id.iv_menubackbtn);

        tv_country_name = (EditText) v.findViewById(R.id.tv_country_name);
        tv_country_name.setOnClickListener(this);

        tv_state = (EditText) v.findViewById(R.id.tv_state);
        tv_state.setOnClickListener(this);

        tv_zip_code = (EditText) v.findViewById(R.id.tv_zip_code);

        tv_address = (EditText) v.findViewById(R.id.tv_address);

        tv_city = (EditText) v.findViewById(R.id.tv_city);
        tv_city.setOnClickListener(this);

        // Uses mActivity, which onAttach sets; Android calls onAttach before onCreateView, so the
        // field is already set when this runs.
        iv_credit_card_delete_btn = (ImageView) mActivity.findViewById(R.id.iv_credit_card_delete_btn);
        iv_credit_card_delete_btn.setOnClickListener(this);

    }

    private void setData() {
        if (countriesUtils == null) {
            countriesUtils = new CountriesUtils(EditCreditcard_Frag.this.getContext());
        }

        // With no model set, every field stays as the layout defines it.
        if (getCreditCardModal() != null) {
            tv_card_holder_name.setText(creditCardModal.getName());

            CreditCardModal.UsedType cardType = creditCardModal.getUsed_type();
            // The tag, not the text, is what saveCard turns into the used type, so the tag is
            // cleared together with the text.
            if (cardType == null) {
                tv_card_type.setText("");
                tv_card_type.setTag(null);
            } else {
                tv_card_type.setText(cardType.displayName);
                tv_card_type.setTag(cardType);
            }

            // The Calendar parsed from the stored expiry string goes into the tag, and saveCard
            // formats that Calendar into month and year. When parsing gives null, the text is
            // blanked so the empty-expiry check stops the save.
            Calendar expiryCalendar = Utils.getCalendraObjectFrom_M_Y(creditCardModal.getExpiryDate());
            if (expiryCalendar == null) {
                tv_card_exp_date.setTag(expiryCalendar);
                tv_card_exp_date.setText("");
            } else {
                tv_card_exp_date.setTag(expiryCalendar);
                tv_card_exp_date.setText(creditCardModal.getExpiryDate());
            }

            // A default card cannot be unmarked here: the checkbox is ticked and locked. A
            // non-default card can be made default.
            if (creditCardModal.getIsdefault().equalsIgnoreCase("yes")) {
                cb_default.setChecked(true);
                cb_default.setEnabled(false);
            } else {
                cb_default.setChecked(false);
                cb_default.setEnabled(true);
            }


            String cntry = creditCardModal.getAddress_country();
            tv_country_name.setText(cntry);
            String zipCode = creditCardModal.getAddress_postcode();
            tv_zip_code.setText(zipCode);
            String state = creditCardModal.getAddress_state();
            tv_state.setText(state);
            String city = creditCardModal.getAddress_city();
            tv_city.setText(city);
            String address = creditCardModal.getAddress_line1();
            tv_address.setText(address);
            String cardNumber = creditCardModal.getNumber();
            tv_cardnumber.setText(cardNumber);
            String cvv = creditCardModal.getCVN();
            tv_card_cvv.setText(cvv);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_card_savebtn:
                // the public IP is fetched first and passed on to saveCard
                restClient.showProgDialog();
                // Request code 69 tags this call, so onSuccessResponse can tell the IP reply apart
                // and pass it to saveCard.
                restClient.fetchDataFromUrl(getString(R.string.web_url) + "ip", 69);
                break;
            case R.id.tv_card_cancelbtn:
                getActivity().onBackPressed();
                break;
            case R.id.tv_city:
                showCities();
                break;
            case R.id.tv_country_name:
                showCountries();
                break;
            case R.id.tv_state:
                showStates();
                break;
            case R.id.tv_card_type:
                showCridtCardType();
                break;
            case R.id.tv_card_exp_date:
                showDatePicker(tv_card_exp_date);
                break;
            case R.id.iv_credit_card_delete_btn:
                // The original model is sent, not the edited fields, so deletion targets the card
                // by its stored data.
                cardRequestListner.onDeleteRequest(creditCardModal);
                break;
            default:
                break;
        }
    }

    private void showCridtCardType() {
        // Stops a dialog from opening when the fragment is detached or hidden, for example after a
        // delayed click.
        if (getActivity() == null || !isVisible())
            return;
        String[] types = getResources().getStringArray(R.array.credit_card_type);
        ArrayList<String> cardTypes = new ArrayList<>();
        for (String t : types) {
            cardTypes.add(t);
        }
        // Only an empty card type array in resources leads to the error branch.
        if (cardTypes.size() > 0) {
            SelectionDialog<String> dialog = new SelectionDialog<>(getActivity(), getString(R.string.selection_select_card_type), cardTypes, new SelectionDialog.SelectionDialogListner<String>() {
                @Override
                public void itemSelected(Dialog dialog, int position, String item) {
                    dialog.dismiss();
                    String type = item;
                    tv_card_type.setText(type);
                    // Only the localized personal label maps to TYPE_PERSONAL; any other entry
                    // from the array is stored as TYPE_BUSINESS.
                    if (type.equals(getString(R.string.text_card_type_personal))) {
                        tv_card_type.setTag(CreditCardModal.UsedType.TYPE_PERSONAL);
                    } else {
                        tv_card_type.setTag(CreditCardModal.UsedType.TYPE_BUSINESS);
                    }
                    // Moves the user on to the next field after a type is chosen.
                    tv_zip_code.requestFocus();
                    tv_zip_code.performClick();
                }
            });

            dialog.show();
        } else {
            restClient.showErrorDialog(getString(R.string.text_no_card_type_found));
        }
    }

    private void showDatePicker(final View clickedView) {
        Utils.hideKeyboard(getActivity());

        MonthYearPickerDialog monthYearPickerDialog = new MonthYearPickerDialog(getContext(), new MonthYearPickerDialog.MonthYearPickerListner() {
            @Override
            public void onOkButtonClicked(Dialog dialog, String month, String year) {
                dialog.dismiss();
                ((CustomEditText) clickedView).setText(month + "/" + year.substring(2));
                Calendar c = Calendar.getInstance();
                // Example: month "07" becomes Calendar month 6, day 1 of the chosen year. saveCard
                // later formats it as MM/yyyy, giving back "07" and the four-digit year.
                c.set(Integer.parseInt(year), Integer.parseInt(month) - 1/*month starts from 0*/, 1/*date*/);
                clickedView.setTag(c);
                tv_card_cvv.requestFocus();
            }
        });
        monthYearPickerDialog.show();


    }

    public void showCountries() {
        Utils.hideKeyboard(getActivity());
        ArrayList<String> countries = countriesUtils.getCountries();
        new SelectionDialogWithSearch(getContext(), getString(R.string.selection_select_country),countries,
                new SelectionDialogWithSearch.SelectionDialogListner() {
                    @Override
                    public void itemSelected(Dialog dialog, int position, String item) {
                        dialog.dismiss();
                        // A new country makes the earlier state and city invalid, so both are
                        // cleared and must be picked again.
                        tv_country_name.setText(item);
                        tv_state.setText("");
                        tv_city.setText("");
                    }
                },true).show();
    }

    private void showStates() {
        Utils.hideKeyboard(getActivity());
        String country = tv_country_name.getText().toString();
        // States are looked up by country name, so a country is required first.
        if (country == null || country.isEmpty()) {
            restClient.showErrorDialog("Please select country first.");
            return;
        }
        ArrayList<String> states = countriesUtils.getStates(country);
        new SelectionDialogWithSearch(getContext(), "Select State",states,
                new SelectionDialogWithSearch.SelectionDialogListner() {
                    @Override
                    public void itemSelected(Dialog dialog, int position, String item) {
                        dialog.dismiss();
                        tv_state.setText(item);
                        // The city list depends on the state, so the earlier city is cleared.
                        tv_city.setText("");
                    }
                },false).show();
    }

    private void showCities() {
        Utils.hideKeyboard(getActivity());
        String country = tv_country_name.getText().toString();
        if (country == null || country.isEmpty()) {
            restClient.showErrorDialog("Please select country.");
            return;
        }
        String state = tv_state.getText().toString();
        if (state == null || state.isEmpty()) {
            restClient.showErrorDialog("Please select state.");
            return;
        }
        // Cities are looked up by both country and state, which is why both checks above must pass
        // first.
        ArrayList<String> cities = countriesUtils.getCities(country, state);
        new SelectionDialogWithSearch(getContext(), "Select City",cities,
                new SelectionDialogWithSearch.SelectionDialogListner() {
                    @Override
                    public void itemSelected(Dialog dialog, int position, String item) {
                        dialog.dismiss();
                        tv_city.setText(item);
                    }
                },false).show();
    }

    /**
     * Called only from the reply to the IP request. Each required field is checked in order, and
     * the first failure shows its message and stops without sending anything.
     */
    private void saveCard(String ipAddress) {
        String cardHolderName = tv_card_holder_name.getText().toString();
        if (!Utils.checkValidString(cardHolderName)) {
            restClient.showErrorDialog(getString(R.string.text_validation_card_holder_name));
            return;
        }
        String cardType = tv_card_type.getText().toString();
        if (!Utils.checkValidString(cardType)) {
            restClient.showErrorDialog(getString(R.string.text_validation_card_type));
            return;
        }
        String expDate = tv_card_exp_date.getText().toString();
        if (!Utils.checkValidString(expDate)) {
            restClient.showErrorDialog(getString(R.string.text_validation_card_expiry));
            return;
        }

        String cvv = tv_card_cvv.getText().toString();
        if (!Utils.checkValidString(cvv)) {
            restClient.showErrorDialog(getString(R.string.text_validation_cvv));
            return;
        }
        String country = tv_country_name.getText().toString();
        if (!Utils.checkValidString(country)) {
            restClient.showErrorDialog("Please Select country.");
            return;
        }
        String zip = tv_zip_code.getText().toString();
        if (!Utils.checkValidString(zip) && zip.length() <= 6) {
            restClient.showErrorDialog("Please enter valid Zip code.");
            return;
        }
        String state = tv_state.getText().toString();
        if (!Utils.checkValidString(state)) {
            restClient.showErrorDialog("Please select state.");
            return;
        }
        String city = tv_city.getText().toString();
        if (!Utils.checkValidString(city)) {
            restClient.showErrorDialog("Please select city.");
            return;
        }

        String address = tv_address.getText().toString();
        if (!Utils.checkValidString(address)) {
            restClient.showErrorDialog("Please enter address.");
            return;
        }

        // The expiry is read from the tag (a Calendar set by setData or the picker), not from the
        // two-digit text. Formatting as MM/yyyy and splitting on "/" gives the month and the
        // four-digit year.
        Date date = ((Calendar) tv_card_exp_date.getTag()).getTime();
        SimpleDateFormat format = new SimpleDateFormat("MM/yyyy");
        String dateS = format.format(date);

        CreditCardModal cardModal = new CreditCardModal();
        cardModal.setIsdefault(cb_default.isChecked() ? "YES" : "NO");
        // Keeps the server id of the card being edited, so the update applies to that card.
        cardModal.setId(creditCardModal.getId());
        cardModal.setFirstName(cardHolderName.toUpperCase());
        cardModal.setLastName("");
        cardModal.setName(cardHolderName.toUpperCase());
        cardModal.setExpiryMonth(dateS.split("/")[0]);
        cardModal.setExpiryYear(dateS.split("/")[1]);
        cardModal.setUsed_type((CreditCardModal.UsedType) tv_card_type.getTag());

        cardModal.setAddress_line1(address);
        cardModal.setAddress_city(city);
        cardModal.setAddress_country(country);
        cardModal.setAddress_postcode(zip);
        cardModal.setAddress_state(state);
        cardModal.setCVN(cvv);

        Utils.hideKeyboard(getActivity());

        // Only these three comparisons decide whether to call the server. If all match, the screen
        // closes without a request. Otherwise UpdateCard is told whether the PayPal part is
        // unchanged, along with the IP address.
        boolean isPaypalTokenSame = cardModal.checkPaypalEqual(creditCardModal);
        boolean isUseTypeSame = cardModal.checkUseTypeEqual(creditCardModal);
        boolean isDefaultSame = cardModal.getIsdefault().equalsIgnoreCase(creditCardModal.getIsdefault());

        if (isPaypalTokenSame && isUseTypeSame && isDefaultSame) {
            getActivity().onBackPressed();
        } else {
            restClient.showProgDialog("Wait...");
            restClient.UpdateCard(cardModal, isPaypalTokenSame,ipAddress);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is MainActivity; the cast throws if it is any other activity.
        mActivity = ((MainActivity) context);
    }

    @Override
    public void onSuccessResponse(int requestCode, Object result) {
        restClient.hideProgDialog();

        String response = (String) result;
        boolean isvalidjson = Utils.checkValidJSON(response);

        // The IP endpoint replies with plain text, not JSON. A non-JSON body is used as the
        // address only for request 69; for any other code it is shown as an error.
        if (!isvalidjson) {
            if (requestCode == 69) {
                restClient.hideProgDialog();
                String ipAddress = response;
                saveCard(ipAddress);
            } else {
                restClient.showFailresponse("Error", 200, result);
            }
        } else {
            // Code 54 replies are parsed as a CreditCardResponse. If the JSON does not match that
            // shape, the parse yields null and the method returns without showing anything.
            if (requestCode == 54) {
                Gson gson = new Gson();
                CreditCardResponse creditCardResponse = null;
                try {
                    creditCardResponse = gson.fromJson(response, CreditCardResponse.class);
                } catch (JsonSyntaxException ignored) {
                }
                if (creditCardResponse == null) {
                    return;
                }
                if (creditCardResponse.isError()) {
                    restClient.showErrorDialog(creditCardResponse.getMessage());
                } else {
                    restClient.showToast(creditCardResponse.getMessage());
                    List<CreditCardModal> ccList = creditCardResponse.getData();
                    // The listener gets the returned list before navigation, so the card list
                    // screen can update. An empty or missing list counts as a failed update.
                    if (ccList != null && ccList.size() != 0) {
                        if (getOnEditCardListner() != null) {
                            getOnEditCardListner().onEditCard(ccList);
                        }
                        // Only the first returned card's status is checked. PENDING opens the
                        // verification screen on top; any other status returns to the previous
                        // screen.
                        if (ccList.get(0).getStatus() != null && ccList.get(0).getStatus().equals("PENDING")) {
                            Creditcard_verification creditcard_verification = new Creditcard_verification();
                            creditcard_verification.setLeftmenuHandler(leftmenuHandler);
                            creditcard_verification.setCreditCardModal(ccList.get(0));
                            creditcard_verification.setCreditCardVerificationListner(getCreditCardVerificationListner());
                            mActivity.addFragment(creditcard_verification, true, false, 0);
                        } else {
                            mActivity.onBackPressed();
                        }

                    } else {
                        restClient.showErrorDialog(getString(R.string.text_error_card_update));
                    }
                }
            }
        }

    }

    @Override
    public void onFailResponse(int requestCode, int statusCode, Object result) {
        restClient.hideProgDialog();
        restClient.showFailresponse("Error", statusCode, result);
    }

    @Override
    public void onRestError(int requestCode, Exception error) {
        restClient.hideProgDialog();
        // Lookup failures and dropped connections are shown as the connectivity message; every
        // other exception goes through the generic exception display.
        if (error instanceof UnknownHostException || error instanceof ConnectionClosedException) {
            Resources resources = getResources();
            String internetMsg = resources.getString(R.string.internetmsg);
            restClient.showErrorDialog(internetMsg);
        } else
            restClient.showExcption("Error ", error);
    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    public Creditcard_verification.CreditCardVerificationListner getCreditCardVerificationListner() {
        return creditCardVerificationListner;
    }

    public void setCreditCardVerificationListner(Creditcard_verification.CreditCardVerificationListner creditCardVerificationListner) {
        this.creditCardVerificationListner = creditCardVerificationListner;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        boolean consumed = false;
        switch (view.getId()) {
            case R.id.tv_card_holder_name: {
                // Pressing Next on the name field opens the card type picker instead of moving
                // focus, because the type field is filled only through that dialog.
                if (EditorInfo.IME_ACTION_NEXT == actionId) {
                    Utils.hideKeyboard(getActivity(), tv_card_holder_name);
                    tv_card_type.performClick();
                    consumed = true;
                }
                break;
            }
            case R.id.tv_card_cvv: {
                if (EditorInfo.IME_ACTION_NEXT == actionId) {
                    tv_state.performClick();
                    consumed = true;
                }
                break;
            }
        }
        // Returning false lets the system apply the default handling for any other action or view.
        return consumed;
    }

    /**
     * Callback given the card list the server returns after a successful update.
     */
    public interface OnEditCardListner {
        public void onEditCard(List<CreditCardModal> creditCardModalList);
    }

}
