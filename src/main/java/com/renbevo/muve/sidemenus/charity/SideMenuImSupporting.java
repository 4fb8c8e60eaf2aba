/*
 * Shows the charity causes from the server as a cover flow, with a spinner of each cause's
 * organisations (NFPs), and sends the chosen cause and organisation back. getCharityServices asks
 * RestClient for the list, and onSuccessResponse refills the shared causes list in place and
 * resets the selection fields before the adapter redraws. While drawing each cover, the adapter
 * reads each charity's is_selected flag and writes selectedCauseId and previouslySelectedIndex, so
 * drawing, the double-tap handler and the save button all share these fields. Selecting a cover
 * refills the spinner, which sets selectedNfpId, and the save button then calls updateCharity,
 * sometimes after a change-confirm dialog.
 */
package com.renbevo.muve.sidemenus.charity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.torveNex.CustomTextview;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.koushikdutta.ion.Ion;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.dialogs.CharityChangeConfirmDialog;
import com.renbevo.muve.dialogs.CharityDeselectConfirmDialog;
import com.renbevo.muve.dialogs.CharityScrollConfirmDialog;
import com.renbevo.muve.dialogs.MessageDialog;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.CharityModelRest;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for RestClient callbacks and for the save button, so every
 * response and click comes back into the methods below.
 */
public class SideMenuImSupporting extends BaseFragment implements ApiHitListener, View.OnClickListener {

    private View view;
    RestClient restClient;
    ApiHitListener apiHitListener;
    LeftmenuHandler leftmenuHandler;
    private CustomTextview title;
    private CustomTextview content;
    Spinner spinner;

    Context context;
    private FancyCoverFlow fancyCoverFlow;
    /**
     * The adapter holds this same list object, which is why the code always refills it with clear
     * and addAll; giving the field a new list would leave the adapter drawing the old one.
     */
    public ArrayList<CharityModelRest.Cause> causes = new ArrayList<CharityModelRest.Cause>();
    ViewGroupExampleAdapter adapter;
    private CustomTextview tv_btn_selcect, tv_cause_title;
    private CustomTextview tv_monthly_earning;
    CharityModelRest.Charity selectedNfp;
    CharityModelRest.Cause selectedCause;
    /**
     * 0 means no organisation is chosen; onClick refuses to save while it is 0.
     */
    int selectedNfpId = 0;
    /**
     * 0 means no cause; updateCharity then sends an empty array. Drawing a cover can set it from
     * the server's is_selected flags.
     */
    int selectedCauseId = 0;
    /**
     * Position of the cover the user has committed to, or -1. While it is set, scrolling to
     * another cover opens the scroll-confirm dialog.
     */
    int selectedCausePosition = -1;
    /**
     * Index in causes of the cause that the server reports as already supported, or -1. Drawing
     * sets it, and it decides whether a change needs a confirm dialog.
     */
    int previouslySelectedIndex = -1;

    CharityScrollConfirmDialog charityScrollConfirmDialog;
    CharityDeselectConfirmDialog charityDeselectConfirmDialog;
    CharityChangeConfirmDialog charityChangeConfirmDialog;

    public SideMenuImSupporting() {
        // Required empty public constructor
    }


    public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {

        this.leftmenuHandler = leftmenuHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = getContext();
        apiHitListener = this;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is created again, but
        // onViewCreated still runs each time: it finds the widgets, builds a new RestClient and
        // reloads the list.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_side_menu_im_supporting, container, false);

        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).getLeftmenuHandler().setHeader(getString(R.string.text_header_imsupporting));

        content = (CustomTextview) view.findViewById(R.id.content);
        title = (CustomTextview) view.findViewById(R.id.title);
        spinner = (Spinner) view.findViewById(R.id.spinner);
        tv_btn_selcect = (CustomTextview) view.findViewById(R.id.tv_btn_selcect);
        tv_btn_selcect.setOnClickListener(this);
        tv_cause_title = (CustomTextview) view.findViewById(R.id.tv_cause_title);
        tv_monthly_earning = (CustomTextview) view.findViewById(R.id.tv_monthly_earning);

        // Passing this as the listener sends every request's result to onSuccessResponse,
        // onFailResponse, onRestError or networkNotAvailable.
        restClient = new RestClient(getActivity(), this);

        fancyCoverFlow = (FancyCoverFlow) view.findViewById(R.id.fancyFlow);
        // Covers that are not selected stay fully opaque but have saturation 0 and half scale.
        // Spacing and rotation are turned off, so only the centre cover stands out.
        fancyCoverFlow.setUnselectedAlpha(1.0f);
        fancyCoverFlow.setUnselectedSaturation(0.0f);
        fancyCoverFlow.setUnselectedScale(0.5f);
        fancyCoverFlow.setSpacing(0);
        fancyCoverFlow.setMaxRotation(0);
        fancyCoverFlow.setScaleDownGravity(0.5f);

        adapter = new ViewGroupExampleAdapter(getActivity(), causes);
        fancyCoverFlow.setAdapter(adapter);


        fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // The position indexes causes directly, because the adapter is built on this same
                // list.
                CharityModelRest.Cause cause = causes.get(position);
                title.setText(cause.getCause_name());
                content.setText(cause.getCause_description());
                selectedCause = cause;

                ArrayList<String> list = new ArrayList<String>();
                list.add("Please Select NFP");
                // Index into the spinner list, where 0 is the "Please Select NFP" prompt. A cause
                // with exactly one charity starts with that charity picked (index 1); the loop
                // below can still override this.
                int selectedItem = 0;

                if (selectedCause.getCharity().size() == 1) {
                    selectedItem = 1;
                }


                // These defaults are set first, and the branches and loop below overwrite them for
                // a committed or flagged cause.
                tv_btn_selcect.setText("SAVE");
                tv_cause_title.setText("SELECT CAUSE");
                tv_monthly_earning.setVisibility(View.GONE);

                // If the user committed to a cover and then scrolls to another, a confirm dialog
                // opens, and its callback moves the flow back. For example, committed at 2 and
                // scrolled to 4 gives setSelection(2).
                if (selectedCausePosition != -1 & selectedCausePosition != position) {

                    // Only one scroll dialog is kept open at a time; any earlier one is dismissed
                    // before a new one is made.
                    if (charityScrollConfirmDialog != null && charityScrollConfirmDialog.isShowing()) {

                        charityScrollConfirmDialog.dismiss();
                    }

                    charityScrollConfirmDialog = new CharityScrollConfirmDialog(context, new CharityScrollConfirmDialog.CharityScrollListner() {
                        @Override
                        public void onCharityScroll(Dialog mDialog) {
                            fancyCoverFlow.setSelection(selectedCausePosition);// revert to previous position
                        }
                    });
                    charityScrollConfirmDialog.show();

                } else if (cause.getCause_id() == selectedCauseId) {

                    tv_cause_title.setText("YOU SELECTED CAUSE");

                } else {

                    tv_cause_title.setText("SELECT CAUSE");
                }

                // i counts from 1 so that it matches the spinner entries, which sit one place
                // after the prompt. With charities A, B, C and B flagged, the list is [prompt, A,
                // B, C] and selectedItem becomes 2. If several are flagged, the last one wins.
                int i = 0;
                for (CharityModelRest.Charity charity : selectedCause.getCharity()) {
                    i++;
                    list.add(charity.getName());


                    if (charity.getIs_selected() == 1) {

                        tv_btn_selcect.setText("CHANGE PREFERENCES");

                        tv_cause_title.setText("YOU HAVE SELECTED CAUSE");
                        // The earning line is shown only for a cause whose charity the server has
                        // flagged as selected.
                        tv_monthly_earning.setText("This cause has raised Rs. " + cause.getCurrent_month_earning() + " as of today. Thank you for being a part of it.");
                        tv_monthly_earning.setVisibility(View.VISIBLE);


                        selectedItem = i;
                    }

                }

                // A new spinner adapter is built each time a cover is selected, so the spinner
                // always lists only the current cause's organisations.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, list);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                spinner.setAdapter(dataAdapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                        // The prompt clears the organisation. Any other entry maps back to charity
                        // index position - 1, which is why the prompt must stay at index 0.
                        if (position == 0) {
                            selectedNfpId = 0;

                        } else {
                            selectedNfp = selectedCause.getCharity().get(position - 1);
                            selectedNfpId = selectedNfp.getId();
                        }


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Moves the spinner to the chosen entry. The listener above turns that entry into
                // selectedNfpId when the spinner reports the selection.
                spinner.setSelection(selectedItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                // With no cover selected, the title is cleared and the content shows a prompt.
                title.setText("");
                content.setText("Select Charity Course");
            }
        });

        fancyCoverFlow.setOnTouchListener(new View.OnTouchListener() {
            // The detector reads the raw touches on the flow. Only its double-tap handling does
            // any work here.
            private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    try {
                        // With no covers the selected position is -1 and causes.get throws. The
                        // catch below turns this, and any other exception, into a return of false.
                        int position = fancyCoverFlow.getSelectedItemPosition();
                        CharityModelRest.Cause cause = causes.get(position);

                        // Double-tapping the cause that is already chosen offers to deselect it.
                        // After a successful clear, the list is fetched again and both committed
                        // indexes are reset.
                        if (selectedCauseId == cause.getCause_id()) {

                            if (charityDeselectConfirmDialog != null && charityDeselectConfirmDialog.isShowing()) {

                                charityDeselectConfirmDialog.dismiss();
                            }

                            charityDeselectConfirmDialog = new CharityDeselectConfirmDialog(context, cause, new CharityDeselectConfirmDialog.CharityClearListner() {
                                @Override
                                public void clearSuccess(Dialog mDialog) {

                                    // The reload's response also resets the selection fields and
                                    // button labels in onSuccessResponse.
                                    getCharityServices();
                                    previouslySelectedIndex = -1;
                                    selectedCausePosition = -1;
                                }
                            });
                            charityDeselectConfirmDialog.show();


                        } else {

                            // When the server already reports a supported cause, moving to another
                            // cause goes through the change dialog, which returns fresh data that
                            // replaces the list in place.
                            if (previouslySelectedIndex >= 0) {

                                if (charityChangeConfirmDialog != null && charityChangeConfirmDialog.isShowing()) {

                                    charityChangeConfirmDialog.dismiss();
                                }

                                charityChangeConfirmDialog = new CharityChangeConfirmDialog(context, causes.get(previouslySelectedIndex), cause, new CharityChangeConfirmDialog.CharityChangeListner() {
                                    @Override
                                    public void onCharityChange(Dialog mDialog, CharityModelRest rest, CharityModelRest.Cause cause) {
                                        causes.clear();
                                        if (null != rest.getData() && rest.getData().size() > 0)
                                            causes.addAll(rest.getData());
                                        selectedCauseId = cause.getCause_id();

                                        // A cause with only one organisation picks it
                                        // automatically, so saving later does not stop at the NFP
                                        // prompt.
                                        if (cause.getCharity().size() == 1)
                                            selectedNfpId = cause.getCharity().get(0).getId();

                                        tv_cause_title.setText("YOU SELECTED CAUSE");
                                        previouslySelectedIndex = -1;
                                        // Recording the position here makes any later scroll away
                                        // open the scroll-confirm dialog.
                                        selectedCausePosition = fancyCoverFlow.getSelectedItemPosition();
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                charityChangeConfirmDialog.show();

                            } else {
                                // With no earlier server selection, the choice is only stored
                                // here; nothing is sent until the save button calls updateCharity.
                                selectedCauseId = cause.getCause_id();
                                selectedCausePosition = fancyCoverFlow.getSelectedItemPosition();

                                if (cause.getCharity().size() == 1)
                                    selectedNfpId = cause.getCharity().get(0).getId();

                                tv_cause_title.setText("YOU SELECTED CAUSE");
                            }
                        }
                        // Redraws the covers so that the fav icons follow the new selectedCauseId.
                        adapter.notifyDataSetChanged();
                        return super.onDoubleTap(e);
                    } catch (Exception e1) {
                        return false;
                    }
                }

                @Override
                public void onLongPress(MotionEvent e) {

                    super.onLongPress(e);
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each event is passed to the detector, but returning false leaves the event to
                // the cover flow, so normal swiping still works.
                gestureDetector.onTouchEvent(event);


                return false;
            }
        });
        getCharityServices();

    }


    @Override
    public void onSuccessResponse(int requestCode, Object result) {

        // The progress dialog is hidden first, whatever the request code or the result.
        restClient.hideProgDialog();
        String jsonObject = (String) result;

        // A response that is not valid JSON is ignored, and the current list stays as it is.
        if (!Utils.checkValidJSON(jsonObject)) return;

        // response of the causes and charities request
        if (requestCode == 63) {
            // Requests marked above as the causes-and-charities request are parsed here. A Gson
            // syntax error leaves rest null, and the method returns without a message.
            Gson gson = new Gson();
            CharityModelRest rest = null;
            try {

                rest = gson.fromJson(jsonObject, CharityModelRest.class);
            } catch (JsonSyntaxException ex) {

            }
            if (rest == null) {

                return;
            }
            // If the server reports an error, its message is shown and the list is left unchanged.
            if (rest.isError()) {
                restClient.showErrorDialog(rest.getMessage());
                return;
            }
            causes.clear();
            if (null != rest.getData() && rest.getData().size() > 0)
                causes.addAll(rest.getData());


            // All selection state is reset so the next drawing pass rebuilds selectedCauseId and
            // previouslySelectedIndex from the is_selected flags. For example, a flagged charity
            // under cause 7 at index 3 gives 7 and 3.
            selectedCauseId = 0;
            selectedNfpId = 0;

            previouslySelectedIndex = -1;
            selectedCausePosition = -1;
            tv_btn_selcect.setText("SAVE");
            tv_cause_title.setText("SELECT CAUSE");

            adapter.notifyDataSetChanged();


        }

        // response of the causes and charities update
        if (requestCode == 66) {

            // The update response is parsed and checked for errors in the same way as the list
            // response above.
            Gson gson = new Gson();
            CharityModelRest rest = null;
            try {

                rest = gson.fromJson(jsonObject, CharityModelRest.class);
            } catch (JsonSyntaxException ex) {

            }
            if (rest == null) {

                return;
            }
            if (rest.isError()) {
                restClient.showErrorDialog(rest.getMessage());
                return;
            }

            causes.clear();
            if (null != rest.getData() && rest.getData().size() > 0)
                causes.addAll(rest.getData());

            // previouslySelectedIndex is not reset here; drawing changes it only at a cover whose
            // charity is flagged.
            selectedCauseId = 0;
            selectedNfpId = 0;
            selectedCausePosition = -1;
            adapter.notifyDataSetChanged();
            tv_btn_selcect.setText("CHANGE PREFERENCES");
            tv_cause_title.setText("YOU HAVE SELECTED CAUSE");
            // The thank-you dialog is shown only after a successful update, and its button just
            // closes it.
            new MessageDialog(context, "Thank you for your support!", new MessageDialog.MessageDialogListner() {
                @Override
                public void buttonClick(Dialog mDialog, View view) {
                    mDialog.dismiss();
                }
            }).show();

        }

    }

    @Override
    public void onFailResponse(int requestCode, int errorCode, Object jsonObject) {
        restClient.hideProgDialog();
        // RestClient shows the server's error code and body, with the title "Error".
        restClient.showFailresponse("Error", errorCode, jsonObject);

    }

    @Override
    public void onRestError(int requestCode, Exception exception) {
        restClient.hideProgDialog();
        // A host that cannot be resolved or a closed connection shows the app's internet message;
        // any other exception goes to the generic exception dialog.
        if (exception instanceof UnknownHostException || exception instanceof ConnectionClosedException) {
            String message = getResources().getString(R.string.internetmsg);
            restClient.showErrorDialog(message);

        } else {

            restClient.showExcption("Error", exception);
        }

    }

    @Override
    public void networkNotAvailable() {
        restClient.hideProgDialog();
        restClient.netNotAvail();
    }


    /**
     * method to get all Charity Causes
     */
    private void getCharityServices() {
        // The progress dialog stays up until one of the four callbacks above hides it.
        restClient.showProgDialog("Wait...");
        restClient.getCharitiesAndCauses();

    }

    private void updateCharity() {

        // The body is a JSON array: empty when no cause is chosen, otherwise one object. Cause 5
        // with NFP 12 gives [{"cause_id":5,"charity_id":12}]. Both values are ints, so joining
        // strings needs no escaping.
        String jsonString = "[]";

        if (selectedCauseId > 0) {
            jsonString = "[{\"cause_id\":" + selectedCauseId + ",\"charity_id\":" + selectedNfpId + "}]";
        }


        restClient.showProgDialog();
        restClient.updateCharitiesAndCauses(jsonString);

    }


    @Override
    public void onClick(View view) {
        // Only the save button is handled, and it is the only view given this listener.
        if (view.getId() == R.id.tv_btn_selcect) {

            if (selectedCause != null) {


                // The cause is committed before the organisation check, so it stays set even when
                // the message below stops the save.
                selectedCauseId = selectedCause.getCause_id();

                if (selectedNfpId == 0) {
                    new MessageDialog(context, "Please select a NFP Organization to support", new MessageDialog.MessageDialogListner() {
                        @Override
                        public void buttonClick(Dialog mDialog, View v) {
                            mDialog.dismiss();
                        }
                    }).show();

                } else {

                    // The change dialog is needed only when the server's current cause differs
                    // from the one shown. The same cause, or no earlier cause, sends the update at
                    // once.
                    if (previouslySelectedIndex >= 0) {

                        if (causes.get(previouslySelectedIndex).getCause_id() != selectedCause.getCause_id()) {

                            if (charityChangeConfirmDialog != null && charityChangeConfirmDialog.isShowing()) {

                                charityChangeConfirmDialog.dismiss();
                            }

                            charityChangeConfirmDialog = new CharityChangeConfirmDialog(context, causes.get(previouslySelectedIndex), selectedCause, new CharityChangeConfirmDialog.CharityChangeListner() {
                                @Override
                                public void onCharityChange(Dialog mDialog, CharityModelRest rest, CharityModelRest.Cause cause) {
                                    // The dialog's rest and cause arguments are not used here;
                                    // confirming only sends the update.
                                    updateCharity();

                                }
                            });
                            charityChangeConfirmDialog.show();

                        } else {

                            updateCharity();
                        }

                    } else {

                        updateCharity();

                    }

                }
            } else {


                // selectedCause is set only when a cover is selected, so this runs before any
                // cover has been picked.
                Utils.showToast(getActivity(), "Please select a Cause");
            }

        }
    }


    /**
     * Draws each cause as a cover. Drawing also decides the fav icon and writes the fragment's
     * selection fields.
     */
    private class ViewGroupExampleAdapter extends FancyCoverFlowAdapter {


        Context context;
        List<CharityModelRest.Cause> list;

        public ViewGroupExampleAdapter(Context context, List<CharityModelRest.Cause> list) {
            this.context = context;
            this.list = list;
        }


        @Override
        public View getCoverFlowItem(int position, View reuseableView, ViewGroup viewGroup) {

            ViewHolder viewHolder;

            if (reuseableView != null) {

                viewHolder = (ViewHolder) reuseableView.getTag();
            } else {
                // New covers are square, sized to the smaller of 40% of the parent's width and its
                // height. A 1000 by 300 parent gives 300 by 300.
                reuseableView = LayoutInflater.from(context).inflate(R.layout.item_charity_adapter, null);

                int size = Math.min((int) (viewGroup.getWidth() * 0.40f), viewGroup.getHeight());

                reuseableView.setLayoutParams(new FancyCoverFlow.LayoutParams(size, size));
                viewHolder = new ViewHolder(reuseableView);
                reuseableView.setTag(viewHolder);
            }
            // Data is bound both for new covers and for reused ones, so a reused cover always
            // shows its new position.
            viewHolder.setData(position);


            return reuseableView;
        }

        @Override
        public int getCount() {


            // A null list counts as empty.
            return list == null ? 0 : list.size();
        }

        @Override
        public CharityModelRest.Cause getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position.
            return position;
        }


        public class ViewHolder {

            ImageView iv_item, fav_icon;
            ProgressBar pb_item;
            RelativeLayout charity_wrapper;
            /**
             * The logo URL most recently bound to this holder. A load whose URL no longer matches
             * it is dropped, so a reused cover does not show an older cause's logo.
             */
            String boundLogo;

            public ViewHolder(View view) {
                iv_item = (ImageView) view.findViewById(R.id.iv_item);
                fav_icon = (ImageView) view.findViewById(R.id.charity_fav_icon);
                pb_item = (ProgressBar) view.findViewById(R.id.pb_item);
                charity_wrapper = (RelativeLayout) view.findViewById(R.id.charity_wrapper);
            }


            public void setData(int position) {


                CharityModelRest.Cause cause = list.get(position);


                // If the cause has no valid logo string, an image path under the web_url resource
                // is used instead.
                String logo = context.getString(R.string.web_url) + "img/noimage.png";
                if (Utils.checkValidString(cause.getLogo()))
                    logo = cause.getLogo();

                pb_item.setVisibility(View.VISIBLE);

                final String requestedLogo = logo;
                boundLogo = logo;
                Ion.with(context).load(logo).withBitmap().asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap result) {

                                // Drops the result if the holder was bound to another URL before
                                // this load finished.
                                if (!requestedLogo.equals(boundLogo)) return;

                                pb_item.setVisibility(View.GONE);

                                if (result != null) {

                                    // A loaded bitmap goes to Utils.getCircleimg at the drawer
                                    // picture size, with two colours and two widths converted from
                                    // dp. If nothing loads, the launcher icon is shown.
                                    int picSize = context.getResources().getDimensionPixelSize(R.dimen.profile_pic_size_drawer);

                                    Bitmap img = Utils.getCircleimg(result, picSize, new int[]{android.graphics.Color.WHITE, 0x10FFFFFF},
                                            new int[]{Utils.dp2px(context, 2), Utils.dp2px(context, 5)});
                                    iv_item.setImageBitmap(img);

                                } else {
                                    iv_item.setImageResource(R.drawable.ic_launcher_round);
                                }
                            }
                        });


                // Each charity can change the icon, so the last branch taken decides it. When no
                // cause is chosen yet, the first flagged charity sets selectedCauseId, and later
                // charities of that cause then take the matching-cause branch and keep the icon
                // visible.
                for (CharityModelRest.Charity charity : cause.getCharity()) {


                    if (selectedCauseId == 0 & (charity.getIs_selected() == 1)) {
                        // if there is an already selected charity NFP for any charity cause

                        fav_icon.setVisibility(View.VISIBLE);

                        // Drawing writes fragment state, so previouslySelectedIndex depends on
                        // which covers have been drawn so far.
                        previouslySelectedIndex = position;

                        selectedCauseId = cause.getCause_id();

                    } else if (selectedCauseId == 0) {
                        fav_icon.setVisibility(View.GONE);
                    } else if (selectedCauseId == cause.getCause_id()) {
                        // The chosen cause always shows the icon, and it records its index only
                        // when one of its charities is flagged by the server.
                        fav_icon.setVisibility(View.VISIBLE);
                        if (charity.getIs_selected() == 1)
                            previouslySelectedIndex = position;
                    } else {
                        fav_icon.setVisibility(View.GONE);
                    }

                }
            }
        }


    }
}
