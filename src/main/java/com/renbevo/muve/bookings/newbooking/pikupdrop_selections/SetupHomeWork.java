/*
 * Lets the user choose a home or work location, either by typing an address and picking an
 * autocomplete suggestion or by resolving a point on the map. Typing and the keyboard search
 * action send autocomplete requests to the Places object, with this fragment registered as the
 * listener first. onSuccess refills the list that the adapter shows. Clicking a suggestion stores
 * it in the edit text's tag and requests place detail; that reply is merged with the stored
 * suggestion and saved through addressSelected. Map mode starts in callChangeFromMap and keeps the
 * resolved address in tv_map_address's tag for getMapAddress, and onBackPress leaves it.
 */
package com.renbevo.muve.bookings.newbooking.pikupdrop_selections;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torveNex.CustomEditText;
import com.torveNex.CustomTextview;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.MapHandler;
import com.renbevo.muve.utilities.Places;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Home work set up location
 */

public class SetupHomeWork extends BaseFragment implements Places.PlacesListner,
        AdapterView.OnItemClickListener, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * openFor is only ever compared with OPEN_FOR_HOME, so any value other than "Home" gets the
     * work header and icons.
     */
    public final static String OPEN_FOR_HOME = "Home";
    public final static String OPEN_FOR_WORK = "Work";
    /**
     * Decides the header, the icons and the type written into the saved model and passed to the
     * listener; defaults to home.
     */
    String openFor = OPEN_FOR_HOME;
    MyApplication myApplication;
    View v;
    ImageView iv_menubtn, iv_menubackbtn;
    RelativeLayout rl_mainlayout, rl_autodata_lay;

    /**
     * This same list instance backs the adapter, so onSuccess clears and refills it in place and
     * then calls notifyDataSetChanged; onItemClick indexes it by the clicked position.
     */
    ArrayList<LocationSeletionFragment.LocationmodalFull.Locationmodal> locationmodalArrayList = new ArrayList<>();
    AutocompleteAdapter adapter;
    LinearLayout ll_current_locationlay, ll_dropaddresslay,ll_mapaddresslay;
    CustomEditText et_address;
    ImageView iv_locationicon, iv_locationicon1;
    TextView tv_map_address;
    ListView lv_places;
    Places places;
    RestClient restClient;
    MapHandler mapHandler;
    LeftmenuHandler leftmenuHandler;
    HomeWorkSeletionListner locationSeletionListner;
    /**
     * Shown as the starting map address when map mode opens and handed to the map handler; may be
     * null.
     */
    LocationSeletionFragment.LocationmodalFull.Locationmodal previousLocationModel;


    public void setPreviousLocationModel(LocationSeletionFragment.LocationmodalFull.Locationmodal previousLocationModel) {
        this.previousLocationModel = previousLocationModel;
    }

    public void setHomeWorkSeletionListner(HomeWorkSeletionListner locationSeletionListner) {
        this.locationSeletionListner = locationSeletionListner;
    }

    /**
     * Must be called before the first onCreateView, because findViews sets the icons only once;
     * the header, by contrast, is re-read on every onCreateView.
     */
    public void setOpenFor(String openFor) {
        this.openFor = openFor;
    }

    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached, so lookups, listeners and the adapter are built once even
        // if the fragment's view is created again. The header and menu buttons below are still
        // refreshed on every call.
        if (v == null) {
            myApplication = (MyApplication) getActivity().getApplication();
            setLeftmenuHandler(((MainActivity) getActivity()).getLeftmenuHandler());
            mapHandler = ((MainActivity) getActivity()).getMapHandler();
            v = inflater.inflate(R.layout.dialog_setuphomework, container, false);
            findViews();
        }
        if(openFor.equals(OPEN_FOR_HOME)) {
            leftmenuHandler.setHeader("HOME LOCATION");
        }
        else {
            leftmenuHandler.setHeader("WORK LOCATION");
        }
        // While this fragment is shown, the activity's menu button is swapped for the back button;
        // onDestroyView swaps them back.
        iv_menubtn.setVisibility(View.GONE);
        iv_menubackbtn.setVisibility(View.VISIBLE);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        iv_menubtn.setVisibility(View.VISIBLE);
        iv_menubackbtn.setVisibility(View.GONE);
    }

    private void findViews() {

        // These two buttons belong to the activity layout, not to the fragment's view.
        iv_menubtn = (ImageView) getActivity().findViewById(R.id.iv_menubtn);
        iv_menubackbtn = (ImageView) getActivity().findViewById(R.id.iv_menubackbtn);

        restClient = new RestClient(getActivity());
        places = Places.getInstance(getContext(), this);

        rl_mainlayout = (RelativeLayout) v.findViewById(R.id.rl_mainlayout);
        rl_autodata_lay = (RelativeLayout) v.findViewById(R.id.rl_autodata_lay);

        ll_current_locationlay = (LinearLayout) v.findViewById(R.id.ll_current_locationlay);
        ll_current_locationlay.setOnClickListener(this);
        ll_mapaddresslay = (LinearLayout) v.findViewById(R.id.ll_mapaddresslay);

        iv_locationicon1 = (ImageView) v.findViewById(R.id.iv_locationicon1);
        tv_map_address = (TextView) v.findViewById(R.id.tv_map_address);


        ll_dropaddresslay = (LinearLayout) v.findViewById(R.id.ll_dropaddresslay);
        iv_locationicon = (ImageView) v.findViewById(R.id.iv_locationicon);
        et_address = (CustomEditText) v.findViewById(R.id.et_address);
        et_address.setOnEditorActionListener(this);

        // A request is sent only when the trimmed text actually changed. For example, going from
        // "Main St" to "Main St " trims to the same value and sends nothing. The untrimmed text is
        // what gets sent.
        et_address.addTextChangedListener(new TextWatcher() {
            String beforechange = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforechange = s.toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String changedtext = s.toString().trim();
                if (!changedtext.equals(beforechange)) {
                    // The listener is set again before each request so that the reply reaches this
                    // fragment's onSuccess or onError.
                    places.setPlacesListner(SetupHomeWork.this);
                    places.getAutocomplete(s.toString());
                }
            }
        });
        lv_places = (ListView) v.findViewById(R.id.lv_places);
        // The adapter wraps locationmodalArrayList directly, with R.id.tv_place as the text view
        // that ArrayAdapter fills by default.
        adapter = new AutocompleteAdapter(getActivity(), R.layout.item_adapter_locationselectionhomwwork, R.id.tv_place, locationmodalArrayList);
        lv_places.setAdapter(adapter);
        lv_places.setOnItemClickListener(this);
        // Icons are picked here once from openFor, which is why setOpenFor has to come first.
        if(openFor.equals(OPEN_FOR_HOME)){
            iv_locationicon.setImageResource(R.drawable.icon_home);
            iv_locationicon1.setImageResource(R.drawable.icon_home);
        }else{
            iv_locationicon.setImageResource(R.drawable.icon_work);
            iv_locationicon1.setImageResource(R.drawable.icon_work);
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Utils.hideKeyboard(getActivity());
        LocationSeletionFragment.LocationmodalFull.Locationmodal modal = locationmodalArrayList.get(position);
        if (modal != null) {
            // The tag holds the chosen prediction until the detail reply arrives, when onSuccess
            // takes its description and place id from it.
            et_address.setTag(modal);
            // The progress dialog is closed again in onSuccess, onError or networkError.
            restClient.showProgDialog("Getting Detail...");
            places.getPlaceDetail(modal.getPlaceId(), null);
        }
    }

    /**
     * Adapter showing autocomplete place suggestions
     */
    public class AutocompleteAdapter extends ArrayAdapter<LocationSeletionFragment.LocationmodalFull.Locationmodal> {
        public AutocompleteAdapter(Context context, int resource, int textViewResourceId, List<LocationSeletionFragment.LocationmodalFull.Locationmodal> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override

        public LocationSeletionFragment.LocationmodalFull.Locationmodal getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            LocationSeletionFragment.LocationmodalFull.Locationmodal modal = getItem(position);
            CustomTextview tv_address = (CustomTextview) view.findViewById(R.id.tv_place);
            CustomTextview tv_address1 = (CustomTextview) view.findViewById(R.id.tv_place1);
            String address = modal.getDescription();
            // Splits at the first comma into a title and a subtitle. For "12 Main St, Springfield,
            // IL", the title is "12 Main St" and the subtitle is "Springfield, IL". With no comma,
            // index equals the length, and both lines show the whole text.
            int index = address.indexOf(",");
            if (index < 0) {
                index = address.length();
            }
            tv_address.setText(address.substring(0, index).trim());
            if (index < address.length()) {
                tv_address1.setText(address.substring(index + 1, address.length()).trim());
            } else {
                tv_address1.setText(address.trim());
            }
            return view;
        }
    }

    public void setAddressFromMap(Location location) {
        // Only acts while the fragment is attached and visible. The old map address is cleared
        // first, so getMapAddress reports no address until the lookup reply arrives. The lookup
        // itself runs only in map mode.
        if (getActivity()!=null && isVisible() && location != null && places != null) {
            tv_map_address.setTag(null);
            tv_map_address.setText("");
            if(mapHandler.getLocationChangeOnMapHandler().isLocationChangeonMapEnable()) {
                places.setPlacesListner(this);
                places.getAddressFromlatlng(location.getLatitude(), location.getLongitude());
            }
        }
    }

    @Override
    public void onSuccess(int requestType, LocationSeletionFragment.LocationmodalFull modalsfull) {
        // The dialog is hidden for every reply type, including autocomplete replies that never
        // showed one.
        restClient.hideProgDialog();
        if (modalsfull != null) {
            if (modalsfull.isError()) {
                // A failed autocomplete just empties the suggestion list without a message;
                // failures of other request types show the returned message.
                if (requestType == Places.AUTO_REQUEST) {
                    locationmodalArrayList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    restClient.showErrorDialog(modalsfull.getMessage());
                }
            } else {
                if (requestType == Places.AUTO_REQUEST) {
                    ArrayList<LocationSeletionFragment.LocationmodalFull.Locationmodal> autoCompletePredications = modalsfull.getAutoCompletePredications();
                    locationmodalArrayList.clear();
                    // An empty or missing prediction list still clears the old suggestions and
                    // shows the reply's message as a toast.
                    if (autoCompletePredications != null && autoCompletePredications.size() > 0) {
                        locationmodalArrayList.addAll(autoCompletePredications);
                    } else {
                        restClient.showToast(modalsfull.getMessage());
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                else if (requestType == Places.OSM_ADDRESS_REQUEST || requestType == Places.DETAIL_REQUEST
                        || requestType == Places.ADDRESS_REQUEST) {
                    LocationSeletionFragment.LocationmodalFull.Locationmodal modal = modalsfull.getData();
                    if (modal == null) {
                        restClient.showErrorDialog("Location modal is null");
                        return;
                    }
                    // In map mode the resolved address is only parked in the tag for getMapAddress
                    // and is not saved here. Otherwise the reply is the detail for a clicked
                    // suggestion.
                    if (mapHandler.getLocationChangeOnMapHandler().isLocationChangeonMapEnable()) {
                        modal.setType(openFor);
                        tv_map_address.setText(modal.getFulladdress());
                        tv_map_address.setTag(modal);
                    }else {
                        LocationSeletionFragment.LocationmodalFull.Locationmodal oldmodal=null;
                        if(et_address.getTag()!=null){
                            oldmodal = (LocationSeletionFragment.LocationmodalFull.Locationmodal) et_address.getTag();
                        }
                        // Stops with an error dialog if no suggestion was stored by onItemClick.
                        if (oldmodal == null) {
                            restClient.showErrorDialog("Location modal is null");
                            return;
                        }
                        String fulladdress = oldmodal.getDescription();
                        // Drops the last comma-separated part of the suggestion text. For example,
                        // "12 Main St, Springfield, USA" becomes "12 Main St, Springfield". Text
                        // with no comma, or with a comma only at position 0, is kept whole.
                        int indext = fulladdress.lastIndexOf(",");
                        if (indext > 0) {
                            fulladdress = fulladdress.substring(0, indext).trim();
                        }
                        modal.setFulladdress(fulladdress);
                        modal.setDescription(fulladdress);
                        modal.setPlaceId(oldmodal.getPlaceId());
                        modal.setType(openFor);
                        addressSelected(modal);
                    }
                }

            }
        }
    }


    @Override
    public void onError(int requesttype, Exception e) {
        restClient.hideProgDialog();
        // Unknown-host and closed-connection failures show the internet message resource; any
        // other exception is shown with its details.
        if (e instanceof UnknownHostException || e instanceof ConnectionClosedException) {
            String old_messagestr = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(old_messagestr);
        } else {
            restClient.showExcption("Excption", e);
        }
    }

    @Override
    public void networkError() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    public LocationSeletionFragment.LocationmodalFull.Locationmodal getMapAddress() {
        // Returns null, after showing an error dialog, when no map address has been resolved or
        // pre-filled yet.
        LocationSeletionFragment.LocationmodalFull.Locationmodal modal = (LocationSeletionFragment.LocationmodalFull.Locationmodal) tv_map_address.getTag();
        if (modal == null) {
            restClient.showErrorDialog("Please choose address.");
        }
        return modal;
    }

    public void addressSelected(LocationSeletionFragment.LocationmodalFull.Locationmodal modal) {
        // The entry is written to the database first, then the fragment is popped with
        // onBackPressed. The listener is notified afterwards with openFor as the type.
        myApplication.getDatabaseHandler().AddHomeWorkEntry(modal);
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        if(locationSeletionListner!=null){
            locationSeletionListner.homeWorkSelected(openFor,modal);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Only the current-location row is wired to this handler, and it switches the screen
            // into map mode.
            case R.id.ll_current_locationlay :
                callChangeFromMap();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        int id = v.getId();
        switch (id) {
            case R.id.et_address:
                // Only the search action on the address field is consumed, returning true; other
                // actions or views return false.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    Editable editable = et_address.getText();
                    String address = editable.toString();
                    if (Utils.checkValidString(address)) {
                        Utils.hideKeyboard(getActivity());
                        places.setPlacesListner(SetupHomeWork.this);
                        places.getAutocomplete(address);
                    } else {
                        restClient.showToast("Please enter address.");
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    public boolean onBackPress(){
        boolean retbool  = false;
        // Returns true only when it handled back by leaving map mode. In that case it restores the
        // suggestion layout, clears the map address and cancels the map change. Otherwise nothing
        // changes and it returns false.
        if(mapHandler.getLocationChangeOnMapHandler().isLocationChangeonMapEnable()){
            retbool = true;
            ll_current_locationlay.setVisibility(View.VISIBLE);
            rl_autodata_lay.setVisibility(View.VISIBLE);
            ll_mapaddresslay.setVisibility(View.GONE);
            tv_map_address.setText("");
            tv_map_address.setTag(null);
            mapHandler.getLocationChangeOnMapHandler().cancelLocationChangeOnMap();
            rl_mainlayout.setBackgroundColor(getResources().getColor(R.color.color_white_dull));
            rl_mainlayout.setClickable(true);
        }
        return retbool;
    }

    public void callChangeFromMap(){
        if(getActivity()!=null) {
            // Pre-filling with the previous model lets getMapAddress return it even if the map is
            // never moved.
            if(previousLocationModel!=null) {
                tv_map_address.setText(previousLocationModel.getFulladdress());
                tv_map_address.setTag(previousLocationModel);
            }else{
                tv_map_address.setText("");
                tv_map_address.setTag(null);
            }
            // The main layout is made transparent and non-clickable for map mode; onBackPress
            // restores its dull white background and clickability.
            rl_mainlayout.setBackgroundColor(getResources().getColor(R.color.color_transprent));
            rl_mainlayout.setClickable(false);

            ll_mapaddresslay.setVisibility(View.VISIBLE);
            ll_current_locationlay.setVisibility(View.GONE);
            rl_autodata_lay.setVisibility(View.GONE);
            mapHandler.needHomeWorkChangeOnMap(previousLocationModel);
        }
    }

    /**
     * Receives openFor as the type, together with the model that addressSelected has just saved.
     */
    public interface HomeWorkSeletionListner{
        void homeWorkSelected(String type,LocationSeletionFragment.LocationmodalFull.Locationmodal selected);
    }
}
