/*
 * Runs the screen for adding a payment card: it collects the card number, expiry, CVV, card
 * purpose, holder name and a billing location, checks them, writes the card into a payment gateway
 * session and then asks the backend to register the card. When the view is first built, findViews
 * asks RestClient for a gateway session id; that reply comes back through onSuccessResponse and is
 * stored in masterCardSessionId, which saveCard needs before it sends anything. A save runs
 * saveCard, then the gateway updateSession callback, then restClient.addNewCard, and the backend
 * reply opens the card verification screen. Card scanning goes through a confirmation dialog and
 * then the card.io activity, whose result fills the card fields. The selection dialogs and the
 * keyboard Next actions move focus from one field to the next.
 */
package com.renbevo.muve.sidemenus.payment.creditcard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.torveNex.CreditCardEditText;
import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.mastercard.gateway.android.sdk.Gateway;
import com.mastercard.gateway.android.sdk.GatewayCallback;
import com.mastercard.gateway.android.sdk.GatewayMap;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.dialogs.CardScanInfoDialogFragment;
import com.renbevo.muve.dialogs.MonthYearPickerDialog;
import com.renbevo.muve.dialogs.SelectionDialog;
import com.renbevo.muve.dialogs.SelectionDialogWithSearch;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.AesResponseModel;
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.modals.CreditCardResponse;
import com.renbevo.muve.modals.MastercardSessionResponse;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.CountriesUtils;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own click, editor-action, scan-confirmation and REST listener; RestClient is
 * built with this fragment as its listener, so every server reply and error returns to the
 * callbacks further down.
 */
public class Creditcard_Frag extends BaseFragment implements CardScanInfoDialogFragment.ProceedToScanLitener, View.OnClickListener, ApiHitListener, TextView.OnEditorActionListener {

    private static final String TAG = Creditcard_Frag.class.getSimpleName();
    /**
     * tv_card_exp_date shows the expiry as text, but it also holds a Calendar in its tag. saveCard
     * reads the tag, not the text, so any code that fills this field must also set the tag.
     */
    EditText mEdtCardNo, tv_card_exp_date, tv_card_cvv, tv_card_type, tv_card_holder_name;
    ImageView iv_menubtn;
    ImageView iv_menubackbtn;
    LeftmenuHandler leftmenuHandler;
    RestClient restClient;
    EditText tv_country_name, tv_state, tv_city, tv_zip_code, tv_address;
    CheckBox cb_default;
    TextView tv_card_savebtn, tv_card_cancelbtn;
    /**
     * Gets the card list returned by the backend before the verification screen opens; it may stay
     * null, and the call site checks for that.
     */
    AddNewCardListner addNewCardListner;
    /**
     * Not used here; it is only passed on to the Creditcard_verification fragment that opens after
     * a successful add.
     */
    private Creditcard_verification.CreditCardVerificationListner creditCardVerificationListner;
    private CustomTextview mTxtCardScanBtn;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated, wired and the session
     * id requested only once per fragment instance, even when the fragment comes back from the
     * back stack.
     */
    View v;
    /**
     * Both request codes go through the same scan-result handling in onActivityResult.
     */
    public static final int REQUEST_SCAN_CODE = 111;
    public static final int REQUEST_AUTOTEST_CODE = 112;
    private MainActivity mActivity;
    CountriesUtils countriesUtils;

    /**
     * The AES values are set from the Base64 fields of the AES reply in onSuccessResponse.
     */
    private String aesKey;
    private String aesIv;
    private int aesBit;
    /**
     * Set only by a session reply whose result is SUCCESS; saveCard stops with an error while this
     * is null or empty.
     */
    private String masterCardSessionId;
    /**
     * Set once onAutotest starts a scan; nothing here sets it back, so from then on every scan
     * result schedules another autotest run.
     */
    private boolean autotestMode;
    /**
     * When true, an AES reply that carries data runs saveCard again.
     */
    private boolean callAddCardApi;

    public interface AddNewCardListner {
        void addNewCard(List<CreditCardModal> mCreditcard_modals);
    }

    public AddNewCardListner getAddNewCardListner() {
        return addNewCardListner;
    }

    public void setAddNewCardListner(AddNewCardListner addNewCardListner) {
        this.addNewCardListner = addNewCardListner;
    }

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    /**
     * mActivity must already be set by onAttach, because the header handler and the menu buttons
     * both come from it. The layout is inflated and wired only when v is null. The back button is
     * shown and the menu button hidden on every call, and onDestroyView reverses this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setLeftmenuHandler(mActivity.getLeftmenuHandler());
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_creditcard, container, false);
            findViews();
        }
        iv_menubackbtn.setVisibility(View.VISIBLE);
        iv_menubtn.setVisibility(View.GONE);
        leftmenuHandler.setHeader("ADD CARD");
        return v;
    }

    /**
     * Undoes the header button swap from onCreateView so the activity's menu button comes back,
     * and closes the keyboard this screen may have opened.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        iv_menubackbtn.setVisibility(View.GONE);
        iv_menubtn.setVisibility(View.VISIBLE);
        Utils.hideKeyboard(getActivity());
    }

    /**
     * Looks up and wires every view, creates the RestClient and, as its last step, requests the
     * gateway session. Because it runs only on first inflation, a reused view does not request a
     * new session.
     */
    private void findViews() {
        restClient = new RestClient(getActivity(), this);
        mEdtCardNo = (EditText) v.findViewById(R.id.tv_cardnumber);
        mEdtCardNo.setOnEditorActionListener(this);
        // Returning false from onCreateActionMode cancels the text selection action mode, so no
        // copy, cut or paste toolbar appears on the card number field.
        mEdtCardNo.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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
        tv_card_exp_date = v.findViewById(R.id.tv_card_exp_date);
        tv_card_cvv = v.findViewById(R.id.tv_card_cvv);
        tv_card_cvv.setOnEditorActionListener(this);
        // Same blocking of the copy and paste toolbar for the CVV field.
        tv_card_cvv.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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

        tv_card_type = v.findViewById(R.id.tv_card_type);
        tv_card_holder_name = v.findViewById(R.id.tv_card_holder_name);
        tv_card_holder_name.setOnEditorActionListener(this);
        tv_card_savebtn = v.findViewById(R.id.tv_card_savebtn);
        tv_card_cancelbtn = v.findViewById(R.id.tv_card_cancelbtn);

        tv_country_name = v.findViewById(R.id.tv_country_name);
        // The country is filled in ahead of time, so the state and city pickers work without the
        // user first choosing a country.
        tv_country_name.setText("Sri Lanka");
        tv_country_name.setOnClickListener(this);
        tv_state = v.findViewById(R.id.tv_state);
        tv_state.setOnClickListener(this);
        tv_zip_code = v.findViewById(R.id.tv_zip_code);
        tv_zip_code.setOnEditorActionListener(this);
        tv_address = v.findViewById(R.id.tv_address);
        tv_address.setOnEditorActionListener(this);
        tv_city = v.findViewById(R.id.tv_city);
        tv_city.setOnClickListener(this);
        cb_default = v.findViewById(R.id.cb_default);
        mTxtCardScanBtn = v.findViewById(R.id.txtCardScanBtn);
        mTxtCardScanBtn.setOnClickListener(this);
        // The scan button is hidden on API level 15 and lower and shown on anything newer.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mTxtCardScanBtn.setVisibility(View.GONE);
        } else {
            mTxtCardScanBtn.setVisibility(View.VISIBLE);
        }
        tv_card_savebtn.setOnClickListener(this);
        tv_card_cancelbtn.setOnClickListener(this);
        tv_card_type.setOnClickListener(this);
        tv_card_exp_date.setOnClickListener(this);
        // The menu and back buttons belong to the activity layout, not this fragment's view, so
        // they are looked up on mActivity.
        if (mActivity != null) {
            iv_menubtn = mActivity.findViewById(R.id.iv_menubtn);
            iv_menubackbtn = mActivity.findViewById(R.id.iv_menubackbtn);
        }
        // CVV is often reached by code (the date picker and the IME chain), which does not always
        // bring up the keyboard, so the keyboard is forced up whenever the field gains focus.
        tv_card_cvv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    InputMethodManager imm =
                            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(tv_card_cvv, InputMethodManager.SHOW_FORCED);
                }
            }
        });
        // Created only once and reused by the country, state and city pickers.
        if (countriesUtils == null) {
            if (null != mActivity) countriesUtils = new CountriesUtils(mActivity);
        }
        // Set card holder name
        Ridermodal.UserDetail userDetail = AppPrefs.getuserDetail(getContext());
        if (userDetail != null) {
            String userName = userDetail.getFirstname() + " " + userDetail.getLastname();
            tv_card_holder_name.setText(userName);
        }

        // The reply is handled by the session branch in onSuccessResponse, which fills
        // masterCardSessionId.
        restClient.getCombankSessionId();
    }

    /**
     * The cast means this fragment can only be attached to MainActivity; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    /**
     * Sends each click to its handler by view id; ids that are not listed are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_card_exp_date:
                showDatePicker(tv_card_exp_date);
                break;
            case R.id.tv_country_name:
                showCountries();
                break;
            case R.id.tv_state:
                showStates();
                break;
            case R.id.tv_city:
                showCities();
                break;
            case R.id.tv_card_type:
                showCridtCardType();
                break;
            case R.id.tv_card_savebtn:
                saveCard();
                break;
            case R.id.tv_card_cancelbtn:
                mActivity.onBackPressed();
                break;
            case R.id.txtCardScanBtn:
                loadScanInfoDialog();
                break;
            default:

                break;
        }

    }

    /**
     * Shows the scan information dialog with this fragment as its listener; its proceed action
     * calls onProceedScan, which starts scanCard.
     */
    private void loadScanInfoDialog() {
        if (null != mActivity) {
            FragmentManager manager = mActivity.getSupportFragmentManager();
            CardScanInfoDialogFragment.getInstance(this).show(manager, "CardScanInfoDialogFragment");
        }
    }

    /**
     * Handles only the two scan request codes, and only when the result carries a scan extra; a
     * cancelled scan without one changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN_CODE || requestCode == REQUEST_AUTOTEST_CODE) {
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                getCardDetails(resultCode, data);
            }
        }
    }

    /**
     * Fills the card number, expiry and CVV from the scan. The expiry text is month/four-digit
     * year, and the tag is a Calendar set to day 1 of that month, with the month reduced by one
     * because Calendar months start at zero: month 3 and year 2027 give "3/2027" and 1 March 2027.
     * If either value is zero, the text and tag both stay as they were.
     */
    private void getCardDetails(int resultCode, Intent data) {
        CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
        if (scanResult != null) {
            mEdtCardNo.setText(scanResult.getFormattedCardNumber());
            if (scanResult.expiryMonth != 0 && scanResult.expiryYear != 0) {
                tv_card_exp_date.setText(scanResult.expiryMonth + "/" + scanResult.expiryYear);
                Calendar calendar = Calendar.getInstance();
                calendar.set(scanResult.expiryYear, scanResult.expiryMonth - 1, 1);
                tv_card_exp_date.setTag(calendar);
            }
            if (scanResult.cvv != null)
                tv_card_cvv.setText(scanResult.cvv);
        }
        // In autotest mode another autotest scan starts 500 ms after each result is handled.
        if (autotestMode)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAutotest(null);
                }
            }, 500);
    }

    /**
     * Starts card.io with expiry and CVV required and manual entry turned off, so only a scanned
     * card can come back.
     */
    private void scanCard() {
        if (null == mActivity) return;
        Intent scanIntent = new Intent(mActivity, CardIOActivity.class)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true)
                .putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true)
                .putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, true);
        startActivityForResult(scanIntent, REQUEST_SCAN_CODE);
    }

    /**
     * Starts card.io with every extra field turned off and an auto-accept debug extra; the flag is
     * set after launch so that getCardDetails keeps chaining runs.
     */
    public void onAutotest(View v) {
        Intent scanIntent = new Intent(mActivity, CardIOActivity.class)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false)
                .putExtra("io.card.payment.intentSenderIsPayPal", false)
                .putExtra("debug_autoAcceptResult", true);
        startActivityForResult(scanIntent, REQUEST_AUTOTEST_CODE);
        autotestMode = true;
    }

    /**
     * Runs only while the fragment is attached and visible. Options come from a string array
     * resource; an empty array shows an error instead of a dialog.
     */
    private void showCridtCardType() {
        if (getActivity() != null && isVisible()) {
            Utils.hideKeyboard(getActivity());
            String[] creditCardType = getResources().getStringArray(R.array.credit_card_type);
            ArrayList<String> list = new ArrayList<>();
            for (String str : creditCardType) {
                list.add(str);
            }
            if (list.size() > 0) {
                SelectionDialog selectionDialog = new SelectionDialog(getActivity(), "Select Card Purpose", list, new SelectionDialog.SelectionDialogListner() {
                    @Override
                    public void itemSelected(Dialog dialog, int pos, Object obj) {
                        dialog.dismiss();
                        String item = (String) obj;
                        tv_card_type.setText(item);
                        // The tag records the purpose enum. Only an exact match with the personal
                        // string gives TYPE_PERSONAL; any other choice is stored as TYPE_BUSINESS.
                        if (item.equals(getString(R.string.text_card_type_personal))) {
                            tv_card_type.setTag(CreditCardModal.UsedType.TYPE_PERSONAL);
                        } else {
                            tv_card_type.setTag(CreditCardModal.UsedType.TYPE_BUSINESS);
                        }
                        // After a purpose is chosen, focus moves on to the zip code.
                        tv_zip_code.requestFocus();
                        tv_zip_code.performClick();
                    }
                });
                selectionDialog.show();
            } else {
                restClient.showErrorDialog("No card purpose found.");
            }

        }
    }

    /**
     * Shows the month and two-digit year, so month "07" and year "2027" display as "07/27". The
     * tag set to Calendar(2027, 6, 1) keeps the full year for saveCard.
     */
    private void showDatePicker(final View clickedView) {
        Utils.hideKeyboard(getActivity());
        MonthYearPickerDialog monthYearPickerDialog = new MonthYearPickerDialog(getContext(), new MonthYearPickerDialog.MonthYearPickerListner() {
            @Override
            public void onOkButtonClicked(Dialog dialog, String month, String year) {
                dialog.dismiss();
                ((EditText) clickedView).setText(month + "/" + year.substring(2));
                Calendar calendar = Calendar.getInstance();
                calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, 1);
                clickedView.setTag(calendar);
                // Moves straight on to the CVV: focus, click and touch focus are requested, and
                // then the keyboard is forced up.
                tv_card_cvv.requestFocus();
                tv_card_cvv.callOnClick();
                tv_card_cvv.requestFocusFromTouch();
                InputMethodManager imm =
                        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(tv_card_cvv, InputMethodManager.SHOW_FORCED);
            }
        });
        monthYearPickerDialog.show();
    }

    /**
     * Choosing a country clears state and city, because both depend on the country, and then moves
     * focus to the zip code with the keyboard shown.
     */
    public void showCountries() {
        Utils.hideKeyboard(getActivity());
        ArrayList<String> countries = countriesUtils.getCountries();
        SelectionDialogWithSearch selectionDialog = new SelectionDialogWithSearch(getContext(),
                getString(R.string.selection_select_country), countries,
                new SelectionDialogWithSearch.SelectionDialogListner() {
                    @Override
                    public void itemSelected(Dialog dialog, int pos, String obj) {
                        dialog.dismiss();
                        tv_country_name.setText(obj);
                        tv_state.setText("");
                        tv_city.setText("");
                        tv_zip_code.requestFocus();
                        tv_zip_code.performClick();
                        InputMethodManager imm =
                                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(tv_zip_code, InputMethodManager.SHOW_FORCED);
                    }
                }, true);
        selectionDialog.show();
    }

    /**
     * Needs a non-empty country, or an error is shown. Choosing a state clears the city, and the
     * click on the city field opens the city picker right away through onClick.
     */
    private void showStates() {
        Utils.hideKeyboard(mActivity);
        String countryName = tv_country_name.getText().toString();
        if (countryName != null && !countryName.isEmpty()) {
            ArrayList<String> states = countriesUtils.getStates(countryName);
            SelectionDialogWithSearch selectionDialog = new SelectionDialogWithSearch(mActivity, "Select State", states,
                    new SelectionDialogWithSearch.SelectionDialogListner() {
                        @Override
                        public void itemSelected(Dialog dialog, int pos, String obj) {
                            dialog.dismiss();
                            tv_state.setText(obj);
                            tv_city.setText("");
                            tv_city.performClick();
                        }
                    }, false);
            selectionDialog.show();
        } else {
            restClient.showErrorDialog("Please select country first.");
        }
    }

    /**
     * Needs both a country and a state; each missing value has its own error message, checked
     * country first.
     */
    private void showCities() {
        Utils.hideKeyboard(mActivity);
        String countryName = tv_country_name.getText().toString();
        if (countryName != null && !countryName.isEmpty()) {
            String stateName = tv_state.getText().toString();
            if (stateName != null && !stateName.isEmpty()) {
                ArrayList<String> cities = countriesUtils.getCities(countryName, stateName);
                SelectionDialogWithSearch selectionDialog = new SelectionDialogWithSearch(getContext(),
                        "Select City", cities, new SelectionDialogWithSearch.SelectionDialogListner() {
                    @Override
                    public void itemSelected(Dialog dialog, int pos, String obj) {
                        dialog.dismiss();
                        tv_city.setText(obj);
                        tv_address.requestFocus();
                        tv_address.performClick();
                        InputMethodManager imm =
                                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(tv_address, InputMethodManager.SHOW_FORCED);
                    }
                }, false);
                selectionDialog.show();
            } else {
                restClient.showErrorDialog("Please select state.");
            }
        } else {
            restClient.showErrorDialog("Please select country.");
        }

    }

    /**
     * Checks fields in a fixed order and returns at the first failure, so only one error appears
     * at a time. The order is: non-empty number, expiry, CVV, purpose and name, then the number
     * check, then detection of the card type. A type of "Unknown" fails in the same way as an
     * invalid number.
     */
    private void saveCard() {
        String cardNumber = mEdtCardNo.getText().toString();
        if (!Utils.checkValidString(cardNumber)) {
            restClient.showErrorDialog(getString(R.string.text_validation_card_number));
            return;
        }
        String cardExpiry = tv_card_exp_date.getText().toString();
        if (!Utils.checkValidString(cardExpiry)) {
            restClient.showErrorDialog(getString(R.string.text_validation_card_expiry));
            return;
        }
        String cvv = tv_card_cvv.getText().toString();
        if (!Utils.checkValidString(cvv)) {
            restClient.showErrorDialog(getString(R.string.text_validation_cvv));
            return;
        }
        String cardType = tv_card_type.getText().toString();
        if (!Utils.checkValidString(cardType)) {
            restClient.showErrorDialog(getString(R.string.text_validation_card_type));
            return;
        }

        String cardHolderName = tv_card_holder_name.getText().toString();
        if (!Utils.checkValidString(cardHolderName)) {
            restClient.showErrorDialog(getString(R.string.text_validation_card_holder_name));
            return;
        }

        if (!CreditCardEditText.CardUtils.isValidCardNumber(cardNumber)) {
            restClient.showErrorDialog(getString(R.string.text_validation_valid_card_number));
            return;
        }
        final String actualCardNumberType = CreditCardEditText.CardUtils.getPossibleCardType(cardNumber);
        if (actualCardNumberType.equals("Unknown")) {
            restClient.showErrorDialog(getString(R.string.text_validation_valid_card_number));
            return;
        }
        Utils.hideKeyboard(mActivity);
        // The spaces and hyphens that the formatted or scanned number may contain are removed
        // before it is sent.
        String trimmedCardNumber = CreditCardEditText.CardUtils.removeSpacesAndHyphens(cardNumber);
        // The expiry is rebuilt from the Calendar tag, not from the shown text, so both the picker
        // form "07/27" and the scan form "7/2027" become "07/2027".
        Calendar calendar = (Calendar) tv_card_exp_date.getTag();
        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/yyyy");
        cardExpiry = simpleDateFormat.format(date);
        // The progress dialog stays open through the gateway call and the backend add call; it is
        // closed in onError, onSuccessResponse or the REST failure callbacks.
        restClient.showProgDialog();

        if (masterCardSessionId != null && !masterCardSessionId.isEmpty()) {
            com.mastercard.gateway.android.sdk.Gateway gateway = new com.mastercard.gateway.android.sdk.Gateway();
            gateway.setMerchantId("YOUR_MERCHANT_ID");
            gateway.setRegion(com.mastercard.gateway.android.sdk.Gateway.Region.MTF);

            // Card fields are sent using the gateway's dotted key paths. The name is upper-cased,
            // and the year is cut to two digits: "07/2027" gives month "07" and year "27".
            GatewayMap request = new GatewayMap()
                    .set("sourceOfFunds.provided.card.nameOnCard", cardHolderName.toUpperCase())
                    .set("sourceOfFunds.provided.card.number", trimmedCardNumber)
                    .set("sourceOfFunds.provided.card.securityCode", cvv)
                    .set("sourceOfFunds.provided.card.expiry.month", cardExpiry.split("/")[0])
                    .set("sourceOfFunds.provided.card.expiry.year", cardExpiry.split("/")[1].substring(2, 4));

            // Writes the card into the existing gateway session. On success, the backend is sent
            // only the session id, used as the token customer id, along with the detected card
            // type and the default flag; the raw card number is not sent to it.
            gateway.updateSession(masterCardSessionId, "52", request, new GatewayCallback() {
                @Override
                public void onSuccess(GatewayMap response) {
                    CreditCardModal creditCardModal = new CreditCardModal();
                    // The default checkbox becomes the string "YES" or "NO", as the modal expects.
                    String is_default = cb_default.isChecked() ? "YES" : "NO";
                    creditCardModal.setIsdefault(is_default);
                    creditCardModal.setTokenCustomerID(masterCardSessionId);
                    creditCardModal.setCard_type(actualCardNumberType);

                    restClient.addNewCard(creditCardModal);
                }

                // A gateway failure ends the save: the progress dialog closes and the throwable's
                // message is shown.
                @Override
                public void onError(Throwable throwable) {
                    // handle error response
                    restClient.hideProgDialog();
                    restClient.showErrorDialog(throwable.getMessage());
                }
            });
        } else {
            restClient.hideProgDialog();
            restClient.showErrorDialog("Something went wrong. please try again.");
        }
    }

    /**
     * Closes the progress dialog, casts the content to String and runs the status-code branches
     * only when the body is valid JSON; other bodies go to the else branch at the end.
     */
    @Override
    public void onSuccessResponse(int statusCode, Object content) {
        restClient.hideProgDialog();
        String response = (String) content;
        if (Utils.checkValidJSON(response)) {
            // Reply to the add card call. A parse failure, an error flag or an empty card list
            // each show a message; otherwise the listener gets the list and the verification
            // screen opens for the first card.
            if (statusCode == 47) {
                Gson gson = new Gson();
                CreditCardResponse creditCardResponse = null;
                try {
                    creditCardResponse = gson.fromJson(response, CreditCardResponse.class);
                } catch (JsonSyntaxException exp) {
                    // malformed response is treated as no response
                }
                // A malformed or empty body ends here with an error message.
                if (creditCardResponse == null) {
                    restClient.showErrorDialog(getString(R.string.text_error_card_added));
                    return;
                }
                if (creditCardResponse.isError()) {
                    restClient.showErrorDialog(creditCardResponse.getMessage());
                } else {
                    List<CreditCardModal> creditCardList = creditCardResponse.getData();
                    if (creditCardList == null || creditCardList.size() == 0) {
                        restClient.showErrorDialog(getString(R.string.text_error_card_added));
                        return;
                    }
                    if (getAddNewCardListner() != null) getAddNewCardListner().addNewCard(creditCardList);
                    // The verification fragment is given the same header handler and verification
                    // listener this fragment holds, so it can update the header and report its
                    // result.
                    Creditcard_verification creditcard_verification = new Creditcard_verification();
                    creditcard_verification.setLeftmenuHandler(leftmenuHandler);
                    creditcard_verification.setCreditCardModal(creditCardList.get(0));
                    creditcard_verification.setCreditCardVerificationListner(creditCardVerificationListner);
                    mActivity.addFragment(creditcard_verification, false, false, 0);
                }
            }
            // AES reply: it returns without a message when the body is null or flagged as an
            // error. Each of the three values is Base64-decoded into a string, and the bit size is
            // parsed as an int.
            if (statusCode == 75) {
                Gson gson = new Gson();
                AesResponseModel aesResponseModel = gson.fromJson(response, AesResponseModel.class);
                if (aesResponseModel == null) {
                    return;
                }
                if (aesResponseModel.getError()) {
                    return;
                }
                if (aesResponseModel.getData() != null) {
                    AesResponseModel.Data data = aesResponseModel.getData();
                    try {
                        // If the bit value cannot be decoded or parsed, 128 is used instead.
                        aesBit = Integer.parseInt(new String(Base64.decode(data.getAESCRYPT_BIT(), Base64.DEFAULT)));
                    } catch (Exception exp) {
                        aesBit = 128;
                    }
                    aesIv = new String(Base64.decode(data.getAESCRYPT_IV(), Base64.DEFAULT));
                    aesKey = new String(Base64.decode(data.getAESCRYPT_KEY(), Base64.DEFAULT));
                    if (callAddCardApi) {
                        saveCard();
                    }
                }
            }
            // get sessionId
            if (statusCode == 82) {
                Gson gson = new Gson();
                MastercardSessionResponse sessionResponse = gson.fromJson(response, MastercardSessionResponse.class);
                // The session id is stored only when the result equals SUCCESS, ignoring case; any
                // other reply leaves the old value, so saveCard keeps refusing.
                if (sessionResponse != null && sessionResponse.getResult() != null && sessionResponse.getResult().equalsIgnoreCase("SUCCESS")) {
                    masterCardSessionId = sessionResponse.getSession().getId();
                }
            }
        } else {
            // For a body that is not JSON, status 69 runs saveCard again; any other status is
            // shown as a failure using code 200.
            if (statusCode == 69) {
                restClient.hideProgDialog();
                saveCard();
            } else {
                restClient.showFailresponse("Error", 200, content);
            }
        }
    }

    /**
     * Server failure: closes the progress dialog and shows the failure with the error code from
     * the server.
     */
    @Override
    public void onFailResponse(int statusCode, int errorCode, Object response) {
        restClient.hideProgDialog();
        restClient.showFailresponse("Error", errorCode, response);
    }

    /**
     * Unknown host and closed connection errors show the no-internet message; any other exception
     * is shown with its details.
     */
    @Override
    public void onRestError(int errorCode, Exception exp) {
        restClient.hideProgDialog();
        if (exp instanceof UnknownHostException || exp instanceof ConnectionClosedException) {
            String msg = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(msg);
        } else {
            restClient.showExcption("Error ", exp);
        }

    }

    /**
     * Closes the progress dialog before showing the no-network message, so it does not stay on
     * screen.
     */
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

    /**
     * Called by the scan information dialog once the user agrees to scan.
     */
    @Override
    public void onProceedScan() {
        scanCard();
    }

    /**
     * Keyboard Next steps through the form in this order: the card number opens the expiry picker,
     * CVV moves to the holder name, and the holder name opens the purpose dialog. The zip code
     * opens the state picker, and the address closes the keyboard. Returning true consumes the
     * action; any other action or field returns false so the default handling applies.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (textView.getId()) {
            case R.id.tv_cardnumber:
                if (EditorInfo.IME_ACTION_NEXT == i) {
                    mEdtCardNo.clearFocus();
                    tv_card_exp_date.performClick();
                    return true;
                }
                break;
            case R.id.tv_card_cvv:
                if (EditorInfo.IME_ACTION_NEXT == i) {
                    tv_card_cvv.clearFocus();
                    tv_card_holder_name.requestFocus();
                    return true;
                }
                break;
            case R.id.tv_card_holder_name:
                if (EditorInfo.IME_ACTION_NEXT == i) {
                    tv_card_holder_name.clearFocus();
                    tv_zip_code.requestFocus();
                    // Focus is put on the zip code before the purpose dialog opens, so the
                    // keyboard lands there once the dialog closes.
                    tv_card_type.performClick();
                    return true;
                }
                break;
            case R.id.tv_zip_code:
                if (EditorInfo.IME_ACTION_NEXT == i) {
                    tv_zip_code.clearFocus();
                    showStates();
                    return true;
                }
                break;
            case R.id.tv_address:
                if (EditorInfo.IME_ACTION_NEXT == i) {
                    tv_address.clearFocus();
                    Utils.hideKeyboard(getActivity(), tv_address);
                    return true;
                }
                break;
        }
        return false;
    }
}
