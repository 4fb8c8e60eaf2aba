/*
 * Lets the rider pick a pickup, drop or stop point and hands the chosen Locationmodal to a
 * LocationSeletionListner. Typed text goes to Places autocomplete, and the predictions replace the
 * recent list. A tapped prediction, or the current-location row, starts a detail or address
 * request whose reply arrives in onSuccess. The fields showingRecent and selectedPrediction tell
 * onItemClick and onSuccess which of these paths is running. onCreateView reads openFor for the
 * header and the recent list, so setOpenFor and the listener must be set before the view is first
 * created.
 */
package com.renbevo.muve.bookings.newbooking.pikupdrop_selections;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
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
import com.torveNex.CustomEditText;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pickup, drop or stop picker: place search, current location, saved home/work, recent pickups or
 * drops, and pick on map. A pick from this screen pops it and then tells the listener; the map row
 * only tells the listener and leaves popping to the caller.
 */
public class LocationSeletionFragment extends BaseFragment implements Places.PlacesListner,
        AdapterView.OnItemClickListener, View.OnClickListener, View.OnLongClickListener {

    /** 0 = pickup, 1 = drop (stops use 1 as well). */
    int openFor = 0;
    /**
     * Root view built once and reused by every later onCreateView, so the typed text, the list and
     * the flags are kept while another screen covers this one.
     */
    View v;
    MyApplication myApplication;
    LeftmenuHandler leftmenuHandler;
    MapHandler mapHandler;
    RestClient restClient;
    /**
     * Shared instance from getInstance; each request sets this fragment as its listener again
     * first, so the reply is delivered here.
     */
    Places places;
    LocationSeletionListner locationSeletionListner;

    ImageView iv_menubtn, iv_menubackbtn;
    CustomEditText et_address;
    LinearLayout ll_current_locationlay, ll_homelay, ll_worklay, ll_mapselectionlay;
    TextView tv_home_address, tv_work_address;
    ListView lv_places;
    PlaceAdapter adapter;
    ArrayList<LocationmodalFull.Locationmodal> locationmodalArrayList = new ArrayList<>();
    /** True while the list holds recent (complete) locations, false while it holds predictions. */
    boolean showingRecent = true;
    /** The prediction whose detail is being fetched. */
    LocationmodalFull.Locationmodal selectedPrediction;
    /**
     * Device position read when the current-location row is tapped; onSuccess copies it onto the
     * address reply.
     */
    LatLng currentLatlng;

    /**
     * 0 selects the pickup header and recent pickups; any other value selects drop.
     */
    public void setOpenFor(int openFor) {
        this.openFor = openFor;
    }

    public void setLocationSeletionListner(LocationSeletionListner locationSeletionListner) {
        this.locationSeletionListner = locationSeletionListner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up and listeners attached only on the first call; a second pass would
        // add a second text watcher.
        if (v == null) {
            myApplication = (MyApplication) getActivity().getApplication();
            leftmenuHandler = ((MainActivity) getActivity()).getLeftmenuHandler();
            mapHandler = ((MainActivity) getActivity()).getMapHandler();
            v = inflater.inflate(R.layout.fragment_location_selection, container, false);
            findViews();
        }
        // The view is hidden while a point is picked on the map; it shows again when it comes back.
        v.setVisibility(View.VISIBLE);
        // Home and work rows are read from the database on every show.
        setHomeWork();
        // Recent rows are reloaded only when they were showing, so predictions from an unfinished
        // search stay on screen.
        if (showingRecent) {
            showRecent();
        }
        leftmenuHandler.setHeader(openFor == 0 ? "PICKUP LOCATION" : "DROP LOCATION");
        iv_menubtn.setVisibility(View.GONE);
        iv_menubackbtn.setVisibility(View.VISIBLE);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The menu and back buttons belong to the activity layout, so the swap made in
        // onCreateView must be undone here or the back button stays visible.
        iv_menubtn.setVisibility(View.VISIBLE);
        iv_menubackbtn.setVisibility(View.GONE);
    }

    private void findViews() {
        // Looked up on the activity, not on v, because these buttons are in the shared header.
        iv_menubtn = (ImageView) getActivity().findViewById(R.id.iv_menubtn);
        iv_menubackbtn = (ImageView) getActivity().findViewById(R.id.iv_menubackbtn);
        // In this fragment restClient is used only for progress, toast and error dialogs.
        restClient = new RestClient(getActivity());
        places = Places.getInstance(getContext(), this);

        et_address = (CustomEditText) v.findViewById(R.id.et_address);
        ll_current_locationlay = (LinearLayout) v.findViewById(R.id.ll_current_locationlay);
        ll_homelay = (LinearLayout) v.findViewById(R.id.ll_homelay);
        ll_worklay = (LinearLayout) v.findViewById(R.id.ll_worklay);
        ll_mapselectionlay = (LinearLayout) v.findViewById(R.id.ll_mapselectionlay);
        tv_home_address = (TextView) v.findViewById(R.id.tv_home_address);
        tv_work_address = (TextView) v.findViewById(R.id.tv_work_address);
        lv_places = (ListView) v.findViewById(R.id.lv_places);

        ll_current_locationlay.setOnClickListener(this);
        ll_homelay.setOnClickListener(this);
        ll_worklay.setOnClickListener(this);
        ll_homelay.setOnLongClickListener(this);
        ll_worklay.setOnLongClickListener(this);
        ll_mapselectionlay.setOnClickListener(this);

        adapter = new PlaceAdapter(getActivity(), locationmodalArrayList);
        lv_places.setAdapter(adapter);
        lv_places.setOnItemClickListener(this);

        et_address.addTextChangedListener(new TextWatcher() {
            // Trimmed text before each edit, compared in afterTextChanged.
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
                // An edit that only adds or removes outer spaces, such as typing a space after
                // "Main", leaves the trimmed text the same and sends no request.
                if (changedtext.equals(beforechange)) {
                    return;
                }
                // Clearing the search brings the recent locations back.
                if (changedtext.isEmpty()) {
                    showRecent();
                } else {
                    // Set again before each request because the Places instance is shared.
                    places.setPlacesListner(LocationSeletionFragment.this);
                    places.getAutocomplete(changedtext);
                }
            }
        });
    }

    /** Saved home and work addresses are kept as the rows' tags (null when not set). */
    private void setHomeWork() {
        LocationmodalFull.Locationmodal home = myApplication.getDatabaseHandler().getHomeWorkEntry(SetupHomeWork.OPEN_FOR_HOME);
        LocationmodalFull.Locationmodal work = myApplication.getDatabaseHandler().getHomeWorkEntry(SetupHomeWork.OPEN_FOR_WORK);
        // onClick and onLongClick read these tags: a non-null tag is picked directly, a null one
        // opens the setup screen.
        ll_homelay.setTag(home);
        ll_worklay.setTag(work);
        tv_home_address.setText(home != null ? home.getFulladdress() : "Set home location");
        tv_work_address.setText(work != null ? work.getFulladdress() : "Set work location");
    }

    private void showRecent() {
        showingRecent = true;
        // openFor 0 reads recent pickups, any other value reads recent drops.
        List<LocationmodalFull.Locationmodal> recent = openFor == 0
                ? myApplication.getDatabaseHandler().getPickupLocation()
                : myApplication.getDatabaseHandler().getDropLocation();
        locationmodalArrayList.clear();
        // A null result from the database is treated as an empty list.
        if (recent != null) {
            locationmodalArrayList.addAll(recent);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Utils.hideKeyboard(getActivity());
        // position indexes locationmodalArrayList, the list the adapter shows, so whatever the
        // list holds now decides the row.
        LocationmodalFull.Locationmodal modal = locationmodalArrayList.get(position);
        // Recent rows already carry coordinates and are returned as they are.
        if (showingRecent) {
            locationSelected(modal);
        } else {
            // A prediction has no position yet; its detail arrives in onSuccess.
            selectedPrediction = modal;
            // The dialog is hidden in onSuccess or onError when the detail reply comes back.
            restClient.showProgDialog("Getting Detail...");
            places.setPlacesListner(this);
            places.getPlaceDetail(modal.getPlaceId(), null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_current_locationlay:
                // Null until the map fragment has a position fix.
                currentLatlng = mapHandler.getCustomMapFragment().getCurrentLatlng();
                if (currentLatlng == null) {
                    restClient.showToast("Current location not available.");
                    return;
                }
                // With selectedPrediction cleared, the DETAIL_REQUEST reply takes the
                // current-location branch in onSuccess instead of the prediction branch.
                selectedPrediction = null;
                restClient.showProgDialog("Getting Detail...");
                places.setPlacesListner(this);
                places.getAddressFromlatlng(currentLatlng.latitude, currentLatlng.longitude);
                break;
            case R.id.ll_homelay:
            case R.id.ll_worklay:
                // Tag is the saved entry set in setHomeWork.
                if (view.getTag() != null) {
                    locationSelected((LocationmodalFull.Locationmodal) view.getTag());
                } else {
                    // With no entry saved, a tap opens setup with no previous entry.
                    openSetupHomeWork(view.getId() == R.id.ll_homelay ? SetupHomeWork.OPEN_FOR_HOME : SetupHomeWork.OPEN_FOR_WORK,
                            null);
                }
                break;
            case R.id.ll_mapselectionlay:
                Utils.hideKeyboard(getActivity());
                // The caller runs the map pick; this screen stays (hidden) until the caller or back
                // removes it.
                v.setVisibility(View.GONE);
                // Without a listener the view is still hidden and nothing else happens.
                if (locationSeletionListner != null) {
                    locationSeletionListner.openLocationFromMap();
                }
                break;
        }
    }

    /** A long press on home or work changes the saved address. */
    @Override
    public boolean onLongClick(View view) {
        // The current tag, possibly null, is passed as the entry being replaced.
        openSetupHomeWork(view.getId() == R.id.ll_homelay ? SetupHomeWork.OPEN_FOR_HOME : SetupHomeWork.OPEN_FOR_WORK,
                (LocationmodalFull.Locationmodal) view.getTag());
        // Returning true consumes the long press, so the row's click is not also delivered.
        return true;
    }

    private void openSetupHomeWork(String type, LocationmodalFull.Locationmodal previous) {
        SetupHomeWork setupHomeWork = new SetupHomeWork();
        setupHomeWork.setOpenFor(type);
        setupHomeWork.setPreviousLocationModel(previous);
        // SetupHomeWork stores the entry and pops itself before calling back; the rows are
        // refreshed when this view is shown again.
        setupHomeWork.setHomeWorkSeletionListner(new SetupHomeWork.HomeWorkSeletionListner() {
            @Override
            public void homeWorkSelected(String type, LocationmodalFull.Locationmodal selected) {
                // The callback can arrive after this fragment left the activity, or before its
                // view exists; the rows are then left for the next onCreateView.
                if (getActivity() != null && v != null) {
                    setHomeWork();
                }
            }
        });
        ((MainActivity) getActivity()).addFragment2(setupHomeWork, true, false, 0);
    }

    /** Pops this screen first, then hands the pick to the listener. */
    private void locationSelected(LocationmodalFull.Locationmodal modal) {
        // onBackPressed pops this screen, and its onDestroyView restores the menu button before
        // the listener runs.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        // With no listener the screen still closes and the pick is dropped.
        if (locationSeletionListner != null) {
            locationSeletionListner.LocationSelected(modal);
        }
    }

    @Override
    public void onSuccess(int requestType, LocationmodalFull modalsfull) {
        // Hidden for every reply; autocomplete requests never show the dialog, so this has no
        // effect there.
        restClient.hideProgDialog();
        // A reply that arrives after this fragment is detached is ignored.
        if (modalsfull == null || getActivity() == null) {
            return;
        }
        // An autocomplete error only empties the list; a detail or address error shows the reply's
        // message.
        if (modalsfull.isError()) {
            if (requestType == Places.AUTO_REQUEST) {
                // A reply for text that was cleared meanwhile is dropped.
                if (et_address.getText().toString().trim().isEmpty()) {
                    return;
                }
                // showingRecent keeps its value; with the list empty there is no row to tap.
                locationmodalArrayList.clear();
                adapter.notifyDataSetChanged();
            } else {
                restClient.showErrorDialog(modalsfull.getMessage());
            }
            return;
        }
        if (requestType == Places.AUTO_REQUEST) {
            // A reply for text that was cleared meanwhile is dropped.
            if (et_address.getText().toString().trim().isEmpty()) {
                return;
            }
            // From now on a row tap fetches details instead of returning the row.
            showingRecent = false;
            locationmodalArrayList.clear();
            if (modalsfull.getAutoCompletePredications() != null) {
                locationmodalArrayList.addAll(modalsfull.getAutoCompletePredications());
            }
            adapter.notifyDataSetChanged();
        } else if (requestType == Places.DETAIL_REQUEST && selectedPrediction != null) {
            LocationmodalFull.Locationmodal modal = modalsfull.getData();
            if (modal == null) {
                restClient.showErrorDialog("Location modal is null");
                return;
            }
            // As in SetupHomeWork: the prediction text without its last segment (the country)
            // becomes the address, and the place id comes from the prediction.
            String fulladdress = selectedPrediction.getDescription();
            // Example: "5 Main St, Springfield, USA" gives "5 Main St, Springfield"; text with no
            // comma, or with its only comma at index 0, is kept whole.
            int index = fulladdress.lastIndexOf(",");
            if (index > 0) {
                fulladdress = fulladdress.substring(0, index).trim();
            }
            modal.setFulladdress(fulladdress);
            modal.setDescription(fulladdress);
            modal.setPlaceId(selectedPrediction.getPlaceId());
            locationSelected(modal);
        } else if (requestType == Places.DETAIL_REQUEST) {
            // The current location's address (getAddressFromlatlng also reports DETAIL_REQUEST).
            LocationmodalFull.Locationmodal modal = modalsfull.getData();
            if (modal == null) {
                restClient.showErrorDialog("Location modal is null");
                return;
            }
            // The device position, not the geocoded one, is the chosen point.
            if (currentLatlng != null) {
                modal.setLatitude(currentLatlng.latitude);
                modal.setLongitude(currentLatlng.longitude);
            }
            // Description is set to the geocoded address so the row text and later lists show it.
            modal.setDescription(modal.getFulladdress());
            locationSelected(modal);
        }
    }

    @Override
    public void onError(int requestType, Exception e) {
        restClient.hideProgDialog();
        if (getActivity() == null) {
            return;
        }
        // An unknown host or closed connection is reported as the internet message; other
        // exceptions go to showExcption.
        if (e instanceof UnknownHostException || e instanceof ConnectionClosedException) {
            restClient.showErrorDialog(getResources().getString(R.string.internetmsg));
        } else {
            restClient.showExcption("Excption", e);
        }
    }

    @Override
    public void networkError() {
        // The progress dialog may be showing from a detail or address request, so it is hidden
        // before the network notice.
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    /**
     * Two-line rows as in SetupHomeWork: the text before the first comma over the rest.
     */
    class PlaceAdapter extends ArrayAdapter<LocationmodalFull.Locationmodal> {
        PlaceAdapter(Context context, List<LocationmodalFull.Locationmodal> objects) {
            super(context, R.layout.item_adapter_locationselectionhomwwork, R.id.tv_place, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or recycles the row and fills tv_place with toString(), which
            // is overwritten below.
            View view = super.getView(position, convertView, parent);
            LocationmodalFull.Locationmodal modal = getItem(position);
            TextView tv_place = (TextView) view.findViewById(R.id.tv_place);
            TextView tv_place1 = (TextView) view.findViewById(R.id.tv_place1);
            // Description is used when checkValidString accepts it, otherwise fulladdress.
            String address = Utils.checkValidString(modal.getDescription()) ? modal.getDescription() : modal.getFulladdress();
            // Example: "12 High St, Leeds, UK" shows "12 High St" over "Leeds, UK"; with no comma
            // both lines show the same text.
            int index = address.indexOf(",");
            if (index < 0) {
                tv_place.setText(address.trim());
                tv_place1.setText(address.trim());
            } else {
                tv_place.setText(address.substring(0, index).trim());
                tv_place1.setText(address.substring(index + 1).trim());
            }
            return view;
        }
    }

    /**
     * LocationSelected gets the final pick; openLocationFromMap asks the caller to run the map
     * pick.
     */
    public interface LocationSeletionListner {
        void LocationSelected(LocationmodalFull.Locationmodal data);

        void openLocationFromMap();
    }

    /**
     * Result of a Places request: one place (detail, address) or the autocomplete predictions.
     */
    public static class LocationmodalFull {
        /**
         * When error is set, message holds the text shown for detail and address failures.
         */
        boolean error;
        String message;
        Locationmodal data;
        /**
         * Filled for AUTO_REQUEST replies; may be null, which onSuccess treats as no predictions.
         */
        ArrayList<Locationmodal> autoCompletePredications;

        public boolean isError() {
            return error;
        }

        public void setError(boolean error) {
            this.error = error;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Locationmodal getData() {
            return data;
        }

        public void setData(Locationmodal data) {
            this.data = data;
        }

        public ArrayList<Locationmodal> getAutoCompletePredications() {
            return autoCompletePredications;
        }

        public void setAutoCompletePredications(ArrayList<Locationmodal> autoCompletePredications) {
            this.autoCompletePredications = autoCompletePredications;
        }

        /**
         * One place. Text fields start empty, not null, because the local tables store them in
         * NOT NULL columns; utc_offset -1 means unknown.
         */
        public static class Locationmodal {
            /**
             * Coordinates stay 0 until set; predictions have none until their detail is fetched.
             */
            double latitude;
            double longitude;
            String fulladdress = "";
            String description = "";
            String placeId = "";
            String country = "";
            String countryFull = "";
            String state = "";
            String stateFull = "";
            String type = "";
            long utc_offset = -1;

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public String getFulladdress() {
                return fulladdress;
            }

            public void setFulladdress(String fulladdress) {
                this.fulladdress = fulladdress;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public String getPlaceId() {
                return placeId;
            }

            public void setPlaceId(String placeId) {
                this.placeId = placeId;
            }

            public String getCountry() {
                return country;
            }

            public void setCountry(String country) {
                this.country = country;
            }

            public String getCountryFull() {
                return countryFull;
            }

            public void setCountryFull(String countryFull) {
                this.countryFull = countryFull;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }

            public String getStateFull() {
                return stateFull;
            }

            public void setStateFull(String stateFull) {
                this.stateFull = stateFull;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public long getUtc_offset() {
                return utc_offset;
            }

            public void setUtc_offset(long utc_offset) {
                this.utc_offset = utc_offset;
            }
        }
    }
}
