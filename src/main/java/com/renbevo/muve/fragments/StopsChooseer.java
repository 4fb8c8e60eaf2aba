/*
 * Lets the user edit a route made of a pickup, up to three intermediate stops and a drop location,
 * all held in one StopsAddressListModel that is injected before the view is built. When the view
 * is created and after every change, setData calls arrangeStops to move the drop into the first
 * free stop slot, then redraws each slot row from the model. Tapping a row opens
 * LocationSeletionFragment, whose listener writes the chosen place back into the model. On done,
 * setStopsInOrder turns the last filled stop back into the drop. In edit mode the route goes to
 * the server through RestClient and the ApiHitListener callbacks; otherwise it goes straight to
 * MapHandler.
 */
package com.renbevo.muve.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.bookings.newbooking.pikupdrop_selections.LocationSeletionFragment;
import com.renbevo.muve.dialogs.UpdateStopFareDialog;
import com.renbevo.muve.modals.CheckFareModal;
import com.renbevo.muve.modals.NotificationModal;
import com.renbevo.muve.modals.StopsAddressListModel;
import com.renbevo.muve.modals.UpdateStopsModelRest;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.MapHandler;
import com.renbevo.muve.utilities.Utils;

public class StopsChooseer extends Fragment implements View.OnClickListener, ApiHitListener {
    /**
     * Root of the inflated layout; findViews looks up every row and button inside it.
     */
    View view;
    /**
     * Built in findViews with this fragment as listener, so the changeStops reply comes back
     * through onSuccessResponse, onFailResponse, onRestError or networkNotAvailable below.
     */
    RestClient restClient;
    CustomTextview et_pickup_address;
    CustomTextview et_drop_address;
    ImageView add_new_stop_1;
    ImageView add_new_stop_2;
    ImageView add_new_stop_3;

    ImageView clear_stop_1;
    ImageView clear_stop_2;
    ImageView clear_stop_3;

    LinearLayout ll_stop_wrapper_1;
    LinearLayout ll_stop_wrapper_2;
    LinearLayout ll_stop_wrapper_3;

    LinearLayout ll_dropaddresslay;

    CustomTextview et_stop_1_address;
    CustomTextview et_stop_2_address;
    CustomTextview et_stop_3_address;

    LinearLayout stop_1;
    LinearLayout stop_2;
    LinearLayout stop_3;

    LinearLayout action_button_wrapper_1;
    LinearLayout action_button_wrapper_2;
    LinearLayout action_button_wrapper_3;

    CustomTextview btn_done;
    /**
     * Set in onAttach by casting the host context, so the fragment can only be attached to a
     * MainActivity; any other host throws ClassCastException there.
     */
    MainActivity mActivity;
    private LeftmenuHandler leftmenuHandler;

    /**
     * Must be set before onCreateView, because findViews calls setHeader on it straight away.
     */
    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
        this.leftmenuHandler = leftmenuHandler;
    }

    private StopsAddressListModel stopsAddressListModel;

    /**
     * Stores the caller's instance itself, not a copy. setData, arrangeStops, the clear handlers
     * and setStopsInOrder all change it in place, and that same object is later handed to
     * MapHandler.
     */
    public void setStopsAddressListModel(StopsAddressListModel stopsAddressListModel) {
        this.stopsAddressListModel = stopsAddressListModel;

    }

    private MapHandler mapHandler;

    /**
     * Loaded in findViews from the local database by bookingId, so setBookingId must be called
     * before the view is created for this lookup to use the right id.
     */
    NotificationModal.NotificationModalDetail notificationModalDetaildb;

    /**
     * Must be set before the done button or a map-based address pick is used; both paths call into
     * it without a null check.
     */
    public void setMapHandler(MapHandler mapHandler) {
        this.mapHandler = mapHandler;
    }

    /**
     * These two icons belong to the activity's toolbar, not to this fragment's layout. They are
     * swapped in onCreateView and swapped back in onDestroy.
     */
    ImageView iv_menubtn;
    ImageView iv_menubackbtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_stops_chooseer, container,
                false);
        // findViews must come first, because setData writes text and visibility into the views it
        // looks up.
        findViews();
        setData();
        // Looked up through the activity, since these views sit outside this fragment's own
        // layout. The back icon replaces the menu icon while this screen is open.
        iv_menubtn = getActivity().findViewById(R.id.iv_menubtn);
        iv_menubackbtn = getActivity().findViewById(R.id.iv_menubackbtn);
        iv_menubackbtn.setVisibility(View.VISIBLE);
        iv_menubtn.setVisibility(View.GONE);
        return view;
    }

    /**
     * Rebuilds the whole stops screen from the model. If no model was injected, nothing is touched
     * and the rows keep the visibility set in the layout file.
     */
    private void setData() {
        if (stopsAddressListModel != null) {
            // Runs first, so the drop has moved into a stop slot if one is free. After this call
            // getDropLocation() is non-null only when all three stops were already filled.
            arrangeStops();
            if (stopsAddressListModel.getPickupLocation() != null) {
                String pickupAddress = stopsAddressListModel.getPickupLocation().getFulladdress();
                et_pickup_address.setText(stopsAddressListModel.getPickupLocation().getFulladdress());
                et_pickup_address.setTag(stopsAddressListModel.getPickupLocation());
            }
            // Every text is cleared and every icon and row is hidden, so each call starts from the
            // same blank state. The branches below turn back on only what the model holds, which
            // makes repeated calls after edits idempotent.
            et_drop_address.setText("");
            et_stop_1_address.setText("");
            et_stop_2_address.setText("");
            et_stop_3_address.setText("");
            add_new_stop_1.setVisibility(View.GONE);
            add_new_stop_2.setVisibility(View.GONE);
            add_new_stop_3.setVisibility(View.GONE);

            clear_stop_1.setVisibility(View.GONE);
            clear_stop_2.setVisibility(View.GONE);
            clear_stop_3.setVisibility(View.GONE);

            ll_dropaddresslay.setVisibility(View.GONE);
            ll_stop_wrapper_1.setVisibility(View.GONE);
            ll_stop_wrapper_2.setVisibility(View.GONE);
            ll_stop_wrapper_3.setVisibility(View.GONE);
            // Each filled stop shows its row with a clear icon and reveals the next row empty for
            // input. Example: stop1 = A, stop2 = B, stop3 and drop null gives rows 1 and 2 filled
            // with clear icons, row 3 shown empty at the else branch further down, and the drop
            // row hidden.
            if (stopsAddressListModel.getStop1() != null) {
                et_stop_1_address.setTag(stopsAddressListModel.getStop1());
                et_stop_1_address.setText(stopsAddressListModel.getStop1().getAddress());
                add_new_stop_1.setVisibility(View.GONE);
                clear_stop_1.setVisibility(View.VISIBLE);
                ll_stop_wrapper_1.setVisibility(View.VISIBLE);
                add_new_stop_2.setVisibility(View.GONE);
                clear_stop_2.setVisibility(View.GONE);
                ll_stop_wrapper_2.setVisibility(View.VISIBLE);
                ll_stop_wrapper_3.setVisibility(View.GONE);
                ll_dropaddresslay.setVisibility(View.GONE);
                if (stopsAddressListModel.getStop2() != null) {
                    et_stop_2_address.setTag(stopsAddressListModel.getStop2());
                    et_stop_2_address.setText(stopsAddressListModel.getStop2().getAddress());
                    add_new_stop_2.setVisibility(View.GONE);
                    clear_stop_2.setVisibility(View.VISIBLE);
                    ll_stop_wrapper_2.setVisibility(View.VISIBLE);
                    add_new_stop_3.setVisibility(View.GONE);
                    clear_stop_3.setVisibility(View.GONE);
                    ll_stop_wrapper_3.setVisibility(View.VISIBLE);
                    ll_dropaddresslay.setVisibility(View.GONE);
                    // With all three stop slots used, the separate drop row is shown as the place
                    // for a final address, and it is filled if a drop location exists.
                    if (stopsAddressListModel.getStop3() != null) {
                        et_stop_3_address.setTag(stopsAddressListModel.getStop3());
                        et_stop_3_address.setText(stopsAddressListModel.getStop3().getAddress());
                        add_new_stop_3.setVisibility(View.GONE);
                        clear_stop_3.setVisibility(View.VISIBLE);
                        ll_stop_wrapper_3.setVisibility(View.VISIBLE);
                        ll_dropaddresslay.setVisibility(View.VISIBLE);
                        if (stopsAddressListModel.getDropLocation() != null) {
                            et_drop_address.setTag(stopsAddressListModel.getDropLocation());
                            et_drop_address.setText(stopsAddressListModel.getDropLocation().getFulladdress());
                            ll_dropaddresslay.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Here the drop is shown in row 3 as if it were the third stop, with its
                        // Locationmodal kept as the row's tag.
                        if (stopsAddressListModel.getDropLocation() != null) {
                            et_stop_3_address.setText(stopsAddressListModel.getDropLocation().getFulladdress());
                            et_stop_3_address.setTag(stopsAddressListModel.getDropLocation());
                            add_new_stop_3.setVisibility(View.GONE);
                            clear_stop_3.setVisibility(View.VISIBLE);
                            ll_stop_wrapper_3.setVisibility(View.VISIBLE);
                            ll_dropaddresslay.setVisibility(View.VISIBLE);
                        } else {
                            ll_stop_wrapper_3.setVisibility(View.VISIBLE);
                            ll_dropaddresslay.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Here the drop is shown in row 2 as if it were the second stop, and row 3 is
                    // revealed after it.
                    if (stopsAddressListModel.getDropLocation() != null) {
                        et_stop_2_address.setText(stopsAddressListModel.getDropLocation().getFulladdress());
                        et_stop_2_address.setTag(stopsAddressListModel.getDropLocation());
                        add_new_stop_2.setVisibility(View.GONE);
                        clear_stop_3.setVisibility(View.VISIBLE);
                        ll_stop_wrapper_2.setVisibility(View.VISIBLE);
                        ll_stop_wrapper_3.setVisibility(View.VISIBLE);
                    } else {
                        ll_stop_wrapper_2.setVisibility(View.VISIBLE);
                        ll_stop_wrapper_3.setVisibility(View.GONE);
                        ll_dropaddresslay.setVisibility(View.GONE);
                    }
                }
            } else {
                // With no first stop, a drop is shown in row 1 and row 2 is opened for the next
                // entry. With neither, only an empty row 1 appears, and it has no clear icon
                // because there is nothing to clear.
                if (stopsAddressListModel.getDropLocation() != null) {
                    et_stop_1_address.setText(stopsAddressListModel.getDropLocation().getFulladdress());
                    et_stop_1_address.setTag(stopsAddressListModel.getDropLocation());
                    ll_stop_wrapper_1.setVisibility(View.VISIBLE);
                    ll_stop_wrapper_2.setVisibility(View.VISIBLE);
                    ll_stop_wrapper_3.setVisibility(View.GONE);
                    ll_dropaddresslay.setVisibility(View.GONE);
                    add_new_stop_1.setVisibility(View.GONE);
                    clear_stop_1.setVisibility(View.VISIBLE);
                } else {
                    add_new_stop_1.setVisibility(View.GONE);
                    clear_stop_1.setVisibility(View.GONE);
                    ll_stop_wrapper_1.setVisibility(View.VISIBLE);
                    ll_stop_wrapper_2.setVisibility(View.GONE);
                    ll_stop_wrapper_3.setVisibility(View.GONE);
                    ll_dropaddresslay.setVisibility(View.GONE);
                }
            }

        }
    }

    // Moves the drop location into the first free stop slot.
    private void arrangeStops() {
        // Works only when a drop exists. The drop's double coordinates become strings by
        // concatenation with an empty string, because WayPointModel stores them as strings.
        // Arrived starts as "NO". Example: stop1 = A, stop2 null, drop = X gives stop2 = X and
        // drop null. If all three stops are filled, the empty branch keeps X as the drop.
        if (stopsAddressListModel.getDropLocation() != null) {
            StopsAddressListModel.WayPointModel point = new StopsAddressListModel.WayPointModel();
            point.setLongitude(stopsAddressListModel.getDropLocation().getLongitude() + "");
            point.setLatitude(stopsAddressListModel.getDropLocation().getLatitude() + "");
            point.setArrived("NO");
            point.setAddress(stopsAddressListModel.getDropLocation().getFulladdress());
            if (stopsAddressListModel.getStop1() != null) {
                if (stopsAddressListModel.getStop2() != null) {
                    if (stopsAddressListModel.getStop3() != null) {

                    } else {
                        stopsAddressListModel.setStop3(point);
                        stopsAddressListModel.setDropLocation(null);
                    }
                } else {
                    stopsAddressListModel.setStop2(point);
                    stopsAddressListModel.setDropLocation(null);
                }
            } else {
                stopsAddressListModel.setStop1(point);
                stopsAddressListModel.setDropLocation(null);
            }

        }
    }

    /**
     * Needs onAttach to have run (mActivity and context) and leftmenuHandler and bookingId to be
     * set, since it uses all of them before touching any view.
     */
    private void findViews() {
        leftmenuHandler.setHeader("CHOOSE STOPS");
        myApplication = (MyApplication) mActivity.getApplication();
        // The Context stored in onAttach is passed here. This fragment is registered as the
        // response listener for every request this client sends.
        restClient = new RestClient(context, this);
        notificationModalDetaildb = myApplication.getDatabaseHandler().getsingleBooking(getBookingId());
        // Every address row and icon is wired to this fragment's onClick, which picks the action
        // by view id.
        et_pickup_address = (CustomTextview) view.findViewById(R.id.et_pickup_address);
        et_pickup_address.setOnClickListener(this);
        et_drop_address = (CustomTextview) view.findViewById(R.id.et_drop_address);
        et_drop_address.setOnClickListener(this);
        add_new_stop_1 = (ImageView) view.findViewById(R.id.add_new_stop_1);
        add_new_stop_1.setOnClickListener(this);
        // Each add and clear icon is paired with its label view through Utils.wordFollowsIcon.
        Utils.wordFollowsIcon(add_new_stop_1, view.findViewById(R.id.tv_add_new_stop_1_word));
        add_new_stop_2 = (ImageView) view.findViewById(R.id.add_new_stop_2);
        add_new_stop_2.setOnClickListener(this);
        Utils.wordFollowsIcon(add_new_stop_2, view.findViewById(R.id.tv_add_new_stop_2_word));
        add_new_stop_3 = (ImageView) view.findViewById(R.id.add_new_stop_3);
        add_new_stop_3.setOnClickListener(this);
        Utils.wordFollowsIcon(add_new_stop_3, view.findViewById(R.id.tv_add_new_stop_3_word));
        clear_stop_1 = (ImageView) view.findViewById(R.id.clear_stop_1);
        clear_stop_1.setOnClickListener(this);
        Utils.wordFollowsIcon(clear_stop_1, view.findViewById(R.id.tv_clear_stop_1_word));
        clear_stop_2 = (ImageView) view.findViewById(R.id.clear_stop_2);
        clear_stop_2.setOnClickListener(this);
        Utils.wordFollowsIcon(clear_stop_2, view.findViewById(R.id.tv_clear_stop_2_word));
        clear_stop_3 = (ImageView) view.findViewById(R.id.clear_stop_3);
        clear_stop_3.setOnClickListener(this);
        Utils.wordFollowsIcon(clear_stop_3, view.findViewById(R.id.tv_clear_stop_3_word));
        ll_stop_wrapper_1 = (LinearLayout) view.findViewById(R.id.ll_stop_wrapper_1);
        ll_stop_wrapper_1.setOnClickListener(this);
        ll_stop_wrapper_2 = (LinearLayout) view.findViewById(R.id.ll_stop_wrapper_2);
        ll_stop_wrapper_2.setOnClickListener(this);
        ll_stop_wrapper_3 = (LinearLayout) view.findViewById(R.id.ll_stop_wrapper_3);
        ll_stop_wrapper_3.setOnClickListener(this);

        ll_dropaddresslay = (LinearLayout) view.findViewById(R.id.ll_dropaddresslay);

        et_stop_1_address = (CustomTextview) view.findViewById(R.id.et_stop_1_address);
        et_stop_1_address.setOnClickListener(this);

        et_stop_2_address = (CustomTextview) view.findViewById(R.id.et_stop_2_address);
        et_stop_2_address.setOnClickListener(this);

        et_stop_3_address = (CustomTextview) view.findViewById(R.id.et_stop_3_address);
        et_stop_3_address.setOnClickListener(this);

        stop_1 = (LinearLayout) view.findViewById(R.id.stop_1);
        stop_2 = (LinearLayout) view.findViewById(R.id.stop_2);
        stop_3 = (LinearLayout) view.findViewById(R.id.stop_3);

        action_button_wrapper_1 = (LinearLayout) view.findViewById(R.id.action_button_wrapper_1);
        action_button_wrapper_2 = (LinearLayout) view.findViewById(R.id.action_button_wrapper_2);
        action_button_wrapper_3 = (LinearLayout) view.findViewById(R.id.action_button_wrapper_3);

        btn_done = (CustomTextview) view.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(this);
    }

    Context context;

    /**
     * Keeps the context for RestClient and AppPrefs, and casts it to MainActivity for navigation
     * calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        mActivity = (MainActivity) context;
    }

    MyApplication myApplication;

    /**
     * Reverts the toolbar icon swap made in onCreateView, so the main screen gets its menu icon
     * back.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        iv_menubackbtn.setVisibility(View.GONE);
        iv_menubtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // A single handler for all wired views, chosen by resource id. Ids not listed fall through
        // and nothing happens.
        switch (v.getId()) {
            // Shows a clear icon for row 1 and opens row 2 with empty text for the next stop. The
            // model is not changed until an address is picked.
            case R.id.add_new_stop_1: {
                add_new_stop_1.setVisibility(View.GONE);
                clear_stop_1.setVisibility(View.VISIBLE);
                ll_stop_wrapper_2.setVisibility(View.VISIBLE);
                add_new_stop_2.setVisibility(View.GONE);
                clear_stop_2.setVisibility(View.GONE);
                et_stop_2_address.setText("");
                break;
            }
            // Same as the row 1 case, one slot further: row 3 is opened empty.
            case R.id.add_new_stop_2: {
                add_new_stop_2.setVisibility(View.GONE);
                clear_stop_2.setVisibility(View.VISIBLE);
                ll_stop_wrapper_3.setVisibility(View.VISIBLE);
                add_new_stop_3.setVisibility(View.GONE);
                clear_stop_3.setVisibility(View.GONE);
                et_stop_3_address.setText("");
                break;
            }
            // Opens the separate drop row once the third stop has been marked as added.
            case R.id.add_new_stop_3: {
                add_new_stop_3.setVisibility(View.GONE);
                clear_stop_3.setVisibility(View.VISIBLE);

                ll_dropaddresslay.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.btn_done: {
                // The edit path never calls onBackPressed here. Leaving the screen and updating
                // the map happen only in onSuccessResponse, after the server replies.
                if (isEdit) {
                    // This must run before the request because sendChangeStopsRequest reads the
                    // drop location, and the last filled stop becomes the drop only here. With no
                    // stops and no drop set, getDropLocation() is still null, so no request is
                    // sent.
                    setStopsInOrder();
                    if (stopsAddressListModel.getDropLocation() == null) {
                        restClient.showErrorDialog("Error in edit stops");
                        return;
                    }
                    sendChangeStopsRequest();
                    return;
                }
                // stopsAdded is true only when a stop remains after setStopsInOrder has moved the
                // last one into the drop. Example: stops A, B and no drop gives drop = B, stop1 =
                // A, so it is true. Only A gives drop = A, stop1 null, so it is false.
                if (stopsAddressListModel != null) {
                    setStopsInOrder();
                    if (stopsAddressListModel.getStop1() != null) {
                        mapHandler.setStopsList(stopsAddressListModel);
                        mapHandler.setStopsAdded(true);
                    } else {
                        if (stopsAddressListModel.getDropLocation() != null) {
                            mapHandler.setStopsList(stopsAddressListModel);
                            mapHandler.setStopsAdded(false);
                        } else {
                            mapHandler.setStopsList(stopsAddressListModel);
                            mapHandler.setStopsAdded(false);
                        }
                    }
                } else {
                    // With no model injected, the map is told there is no stops list at all.
                    mapHandler.setStopsList(null);
                    mapHandler.setStopsAdded(false);
                }

                // Pops this screen after the map has been given the result.
                mActivity.onBackPressed();
                break;
            }
            // Later stops shift up one slot to fill the gap. Example: A, B, C gives B, C, empty.
            // setData then runs arrangeStops, so a pending drop moves into the slot that was
            // freed.
            case R.id.clear_stop_1: {
                stopsAddressListModel.setStop1(null);
                if (stopsAddressListModel.getStop2() != null) {
                    stopsAddressListModel.setStop1(stopsAddressListModel.getStop2());
                    stopsAddressListModel.setStop2(null);
                }
                if (stopsAddressListModel.getStop3() != null) {
                    stopsAddressListModel.setStop2(stopsAddressListModel.getStop3());
                    stopsAddressListModel.setStop3(null);
                }
                setData();
                break;
            }
            // Only stop3 can move up here, so stop1 is left in place.
            case R.id.clear_stop_2: {
                stopsAddressListModel.setStop2(null);
                if (stopsAddressListModel.getStop3() != null) {
                    stopsAddressListModel.setStop2(stopsAddressListModel.getStop3());
                    stopsAddressListModel.setStop3(null);
                }
                setData();
                break;
            }
            // A drop, if present, takes slot 3 right away. This is the same move arrangeStops
            // would make in setData.
            case R.id.clear_stop_3: {
                stopsAddressListModel.setStop3(null);
                if (stopsAddressListModel.getDropLocation() != null) {
                    StopsAddressListModel.WayPointModel drop = new StopsAddressListModel.WayPointModel();
                    drop.setAddress(stopsAddressListModel.getDropLocation().getFulladdress());
                    drop.setArrived("NO");
                    drop.setLatitude(stopsAddressListModel.getDropLocation().getLatitude() + "");
                    drop.setLongitude(stopsAddressListModel.getDropLocation().getLongitude() + "");
                    stopsAddressListModel.setStop3(drop);
                    stopsAddressListModel.setDropLocation(null);
                }
                setData();
                break;
            }
            case R.id.ll_stop_wrapper_1: {

                break;
            }
            case R.id.ll_stop_wrapper_2: {

                break;
            }
            case R.id.ll_stop_wrapper_3: {
                break;
            }
            // Each address row opens the location picker and passes the row itself, so the result
            // is stored in that row's slot.
            case R.id.et_stop_1_address: {
                goToSelectAddress(et_stop_1_address);
                break;
            }
            case R.id.et_stop_2_address: {
                goToSelectAddress(et_stop_2_address);
                break;
            }
            case R.id.et_stop_3_address: {
                goToSelectAddress(et_stop_3_address);
                break;
            }
            // The drop row opens the same picker; the listener stores its result as the drop
            // location instead of as a waypoint.
            case R.id.et_drop_address:
                goToSelectAddress(et_drop_address);
                break;
            case R.id.et_pickup_address:

                break;
        }
    }

    /**
     * Starts from the fare request saved in AppPrefs and overwrites its stops and drop fields with
     * the edited route before sending it for bookingId. The caller must make sure a drop exists,
     * since its fields are read without a check. The progress dialog shown here is hidden by
     * whichever of the four listener callbacks fires.
     */
    private void sendChangeStopsRequest() {
        restClient.showProgDialog();
        CheckFareModal checkFareModal = AppPrefs.getCheckFareModal(context);
        checkFareModal.setStops(stopsAddressListModel.getWayPoints());
        checkFareModal.setDropaddress(stopsAddressListModel.getDropLocation().getFulladdress());
        checkFareModal.setLatitude_to(stopsAddressListModel.getDropLocation().getLatitude() + "");
        checkFareModal.setLongitude_to(stopsAddressListModel.getDropLocation().getLongitude() + "");
        restClient.changeStops(checkFareModal, bookingId);
    }

    // Without a drop location, the last filled stop becomes the drop location.
    private void setStopsInOrder() {
        // Does nothing when there is no model or a drop is already set. Otherwise the highest
        // filled slot becomes the drop and that slot is emptied. Example: stop1 = A, stop2 = B,
        // stop3 empty gives drop = B, stop2 empty. The coordinate strings were written from
        // doubles by this fragment, so Double.parseDouble reads them back.
        if (stopsAddressListModel != null) {
            if (stopsAddressListModel.getDropLocation() == null) {
                if (stopsAddressListModel.getStop3() != null) {
                    LocationSeletionFragment.LocationmodalFull.Locationmodal modal = new LocationSeletionFragment.LocationmodalFull.Locationmodal();
                    modal.setLongitude(Double.parseDouble(stopsAddressListModel.getStop3().getLongitude()));
                    modal.setLatitude(Double.parseDouble(stopsAddressListModel.getStop3().getLatitude()));
                    modal.setFulladdress(stopsAddressListModel.getStop3().getAddress());
                    modal.setFulladdress(stopsAddressListModel.getStop3().getAddress());
                    stopsAddressListModel.setDropLocation(modal);
                    stopsAddressListModel.setStop3(null);
                } else {
                    if (stopsAddressListModel.getStop2() != null) {
                        LocationSeletionFragment.LocationmodalFull.Locationmodal modal = new LocationSeletionFragment.LocationmodalFull.Locationmodal();
                        modal.setLongitude(Double.parseDouble(stopsAddressListModel.getStop2().getLongitude()));
                        modal.setLatitude(Double.parseDouble(stopsAddressListModel.getStop2().getLatitude()));
                        modal.setFulladdress(stopsAddressListModel.getStop2().getAddress());
                        modal.setFulladdress(stopsAddressListModel.getStop2().getAddress());
                        stopsAddressListModel.setDropLocation(modal);
                        stopsAddressListModel.setStop2(null);
                    } else if (stopsAddressListModel.getStop1() != null) {
                        LocationSeletionFragment.LocationmodalFull.Locationmodal modal = new LocationSeletionFragment.LocationmodalFull.Locationmodal();
                        modal.setLongitude(Double.parseDouble(stopsAddressListModel.getStop1().getLongitude()));
                        modal.setLatitude(Double.parseDouble(stopsAddressListModel.getStop1().getLatitude()));
                        modal.setFulladdress(stopsAddressListModel.getStop1().getAddress());
                        modal.setFulladdress(stopsAddressListModel.getStop1().getAddress());
                        stopsAddressListModel.setDropLocation(modal);
                        stopsAddressListModel.setStop1(null);
                    }
                }
            }
        }
    }

    /**
     * The row view is captured by the listener, and its id decides which slot the picked place
     * fills. The picker is added on top of this fragment, so this fragment's fields stay in use
     * when the result comes back.
     */
    private void goToSelectAddress(final CustomTextview tv) {
        LocationSeletionFragment locationSeletionFragment = new LocationSeletionFragment();
        locationSeletionFragment.setOpenFor(1);
        locationSeletionFragment.setLocationSeletionListner(new LocationSeletionFragment.LocationSeletionListner() {
            @Override
            public void LocationSelected(LocationSeletionFragment.LocationmodalFull.Locationmodal locationmodal) {
                // A null selection is ignored and the screen stays as it was.
                if (locationmodal != null) {
                    StopsAddressListModel.WayPointModel addressModel = new StopsAddressListModel.WayPointModel();
                    addressModel.setLongitude(locationmodal.getLongitude() + "");
                    addressModel.setLatitude(locationmodal.getLatitude() + "");
                    addressModel.setArrived("NO");
                    addressModel.setAddress(locationmodal.getFulladdress());
                    // Stop rows store a new WayPointModel with string coordinates. The drop row
                    // stores the Locationmodal itself, because the model keeps the drop in that
                    // type.
                    switch (tv.getId()) {
                        case R.id.et_stop_1_address: {
                            stopsAddressListModel.setStop1(addressModel);
                            break;
                        }
                        case R.id.et_stop_2_address: {
                            stopsAddressListModel.setStop2(addressModel);
                            break;
                        }
                        case R.id.et_stop_3_address: {
                            stopsAddressListModel.setStop3(addressModel);
                            break;
                        }
                        case R.id.et_drop_address: {
                            stopsAddressListModel.setDropLocation(locationmodal);
                            break;
                        }
                    }
                    // Redraws the screen, and arrangeStops inside it may move a newly picked drop
                    // into the first free stop slot.
                    setData();
                }
            }

            @Override
            public void openLocationFromMap() {
                // Closes the picker first. Then the map's location-change handler is given the
                // current pickup and drop, so the user can place the point on the map.
                mActivity.onBackPressed();
                LocationSeletionFragment.LocationmodalFull.Locationmodal pickup = stopsAddressListModel.getPickupLocation();
                LocationSeletionFragment.LocationmodalFull.Locationmodal drop = stopsAddressListModel.getDropLocation();
                mapHandler.getLocationChangeOnMapHandler().setPickupLocation(pickup);
                mapHandler.getLocationChangeOnMapHandler().setDropLocation(drop);
                // A stops list is created only when the map has none, so an existing list on the
                // map is not replaced.
                if(mapHandler.getStopsList() == null){
                    StopsAddressListModel stopsAddressListModel = new StopsAddressListModel();
                    stopsAddressListModel.setPickupLocation(pickup);
                    stopsAddressListModel.setDropLocation(drop);
                    mapHandler.setStopsList(stopsAddressListModel);
                }
                setupMapForLocationSelection(tv);
            }
        });
        mActivity.addFragment2(locationSeletionFragment, true, false, 0);
    }

    /**
     * Converts the tapped row into a slot position for the map: 1 to 3 for the stop rows, 4 for
     * the drop row. It stays 0 for any other view. The handler's drop location set in
     * openLocationFromMap is passed along with it.
     */
    public void setupMapForLocationSelection(CustomTextview tv) {
        int stopPosition = 0;
        switch (tv.getId()) {
            case R.id.et_stop_1_address: {
                stopPosition = 1;
                break;
            }
            case R.id.et_stop_2_address: {
                stopPosition = 2;
                break;
            }
            case R.id.et_stop_3_address: {
                stopPosition = 3;
                break;
            }
            case R.id.et_drop_address: {
                stopPosition = 4;
                break;
            }
        }
        mapHandler.needStopPointChangeOnMap(mapHandler.getLocationChangeOnMapHandler().getDropLocation(), stopPosition);
    }

    /**
     * Both fields must be set by the caller before the done button is pressed. With the default
     * isEdit of false, the stops go to the map locally and no request is sent.
     */
    private String bookingId = "";
    private boolean isEdit = false;

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    public void onSuccessResponse(int apiReferenceCode, Object responseObject) {
        // Hides the progress dialog opened in sendChangeStopsRequest before anything else, so it
        // is closed on every outcome.
        restClient.hideProgDialog();
        String response = (String) responseObject;
        // A response rejected by Utils.checkValidString gets the same error dialog as a failed
        // request.
        if (Utils.checkValidString(response)) {
            switch (apiReferenceCode) {
                // Only responses with this reference code are handled; any other code is ignored
                // after the dialog is hidden.
                case 72: {
                    UpdateStopsModelRest updateStopsModelRest = new Gson().fromJson(response, UpdateStopsModelRest.class);
                    // The server can reply successfully but still flag an error; its message is
                    // then shown and the screen stays open so the user can retry.
                    if (updateStopsModelRest.isError()) {
                        restClient.showErrorDialog(updateStopsModelRest.getMessage());
                    } else {
                        // Reloads the stored booking by id and copies in the server's stops, drop,
                        // coordinates and subtotal, then saves it. This keeps the local record in
                        // step with what the server accepted.
                        NotificationModal.NotificationModalDetail stop_reached = myApplication.getDatabaseHandler().getsingleBooking(getBookingId());
                        stop_reached.setStops(updateStopsModelRest.getData().getStops());
                        stop_reached.setDropaddress(updateStopsModelRest.getData().getDropaddress());
                        stop_reached.setTo_latitude(updateStopsModelRest.getData().getLatitude_to());
                        stop_reached.setTo_longitude(updateStopsModelRest.getData().getLongitude_to());
                        stop_reached.setSubtotal(updateStopsModelRest.getData().getSubtotal() + "");
                        stop_reached.setNotification_type("stop_reached");
                        myApplication.getDatabaseHandler().updateBooking(stop_reached);
                        // Pops this screen, then shows the new subtotal formatted by Utils with a
                        // currency prefix.
                        mActivity.onBackPressed();
                        new UpdateStopFareDialog(context, "LKR " + Utils.getValidDecimalFormat(updateStopsModelRest.getData().getSubtotal())).show();
                        // These two lines run only after the server accepts the change, so the
                        // map shows the edited stops only then.
                        mapHandler.setStopsList(stopsAddressListModel);
                        mapHandler.updatePickupDropPointLocation(stopsAddressListModel.getPickupLocation(), stopsAddressListModel.getDropLocation());
                    }
                    break;
                }
            }
        } else {
            restClient.showErrorDialog("Error in edit stops");
        }
    }

    @Override
    public void onFailResponse(int apiReferenceCode, int statusCode, Object responseObject) {
        // Also hides the progress dialog, then reports the status code and body under the same
        // edit-stops error text.
        restClient.hideProgDialog();
        restClient.showFailresponse("Error in edit stops", statusCode, responseObject);
    }

    @Override
    public void onRestError(int apiReferenceCode, Exception e) {
        // Hides the progress dialog before showing the exception, so a thrown request does not
        // leave the dialog open.
        restClient.hideProgDialog();
        restClient.showExcption("Error in edit stops", e);
    }

    @Override
    public void networkNotAvailable() {
        // Hides the progress dialog and lets RestClient show its no-network message.
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }

    /**
     * Read by findViews and onSuccessResponse to find the stored booking record, and passed to
     * changeStops as the booking to update.
     */
    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }
}
