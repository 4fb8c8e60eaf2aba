/*
 * Hosts the side-menu payment screen as a tab pager holding either a saved-card list or an
 * outstanding-payments list, chosen by fragmentId, which must be set before the view is created.
 * Selecting the first tab starts a load through RestClient. Replies come back to onSuccessResponse
 * keyed by request code; each refills the card list or the pending-booking list and asks the tab
 * at adapter index 0 to refresh. Cards are also cached as JSON in preferences under "creditcards":
 * getRiderCards shows the cache first and then fetches, while adds and deletes rewrite the cache.
 * Paying a pending booking runs a tip dialog, then a card payment dialog, and then removes the
 * booking.
 */
package com.renbevo.muve.sidemenus.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.http.ConnectionClosedException;
import com.renbevo.muve.MyApplication;
import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.adapters.ViewPagerAdapter;
import com.renbevo.muve.bookings.endbooking.RideDetailComplete;
import com.renbevo.muve.dialogs.CreditCardDelete_confirmDialog;
import com.renbevo.muve.dialogs.DriverTipDialog;
import com.renbevo.muve.dialogs.EwayPayCreditCardDialog;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.AvgRatingModalrest;
import com.renbevo.muve.modals.ChangePaymentMethodResponse;
import com.renbevo.muve.modals.CheckFareModalRest;
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.modals.CreditCardResponse;
import com.renbevo.muve.modals.PendingPaymentsResponse;
import com.renbevo.muve.modals.Ridermodal;
import com.renbevo.muve.modals.RunningbookingmodalRest;
import com.renbevo.muve.perfrences.AppPrefs;
import com.renbevo.muve.rest.ApiHitListener;
import com.renbevo.muve.rest.RestClient;
import com.renbevo.muve.sidemenus.payment.creditcard.CreditcardList_Frag;
import com.renbevo.muve.sidemenus.payment.creditcard.Creditcard_Frag;
import com.renbevo.muve.sidemenus.payment.creditcard.Creditcard_verification;
import com.renbevo.muve.sidemenus.payment.creditcard.EditCreditcard_Frag;
import com.renbevo.muve.sidemenus.payment.creditcard.adapters.CreditcardListAdapter;
import com.renbevo.muve.sidemenus.payment.outstanding.Outstanding;
import com.renbevo.muve.utilities.LeftmenuHandler;
import com.renbevo.muve.utilities.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class SideMenuPaymentFragment extends BaseFragment implements ApiHitListener, Creditcard_Frag.AddNewCardListner,
		Creditcard_verification.CreditCardVerificationListner {

	private LeftmenuHandler leftmenuHandler;
	private View view;
	private MainActivity mActivity;
	TabLayout tabLayout;
	ViewPager viewpager;
	ViewPagerAdapter adapter;
	RestClient restClient;
	private MyApplication myapp;

	/**
	 * Reference data taken from the cached card response, kept so saveUpdatedList can write it
	 * back alongside the card list.
	 */
	AvgRatingModalrest.RefData refData = null;

	/**
	 * Refilled in place with clear and addAll rather than reassigned, so the object handed to the
	 * card tab through setCarDataList stays the one that changes.
	 */
	List<CreditCardModal> creditCardmodalList = new ArrayList<CreditCardModal>();
	int fragmentId;
	/**
	 * Pending bookings for the outstanding tab; indexes into this list are the row tags read by
	 * the pay click listener.
	 */
	List<CheckFareModalRest.CheckFareData.PendingPaymentBooking> pendingPaymentBookingArrayList = new ArrayList<>();

	public void setLeftmenuHandler(LeftmenuHandler leftmenuHandler) {
		this.leftmenuHandler = leftmenuHandler;
	}

	/**
	 * Must be called before onCreateView: 0 builds the card tab, 1 builds the outstanding tab, and
	 * any other value leaves the pager without tabs.
	 */
	public void setFragmentId(int fragmentId) {
		this.fragmentId = fragmentId;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException for any host other than MainActivity, whose map
		// handler, back handling and addFragment the card and booking flows use.
		mActivity = (MainActivity) activity;
	}

	public SideMenuPaymentFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		myapp = (MyApplication) getActivity().getApplication();
		leftmenuHandler = mActivity.getLeftmenuHandler();
		// The inflated view is kept in a field across view recreation, so init and the first data
		// load run only the first time.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_side_menu_payment,
					container, false);
			init();
		}
		return view;
	}

	private void init() {
		restClient = new RestClient(getActivity(), this);
		tabLayout = view.findViewById(R.id.tabLayout);
		viewpager = view.findViewById(R.id.viewpager);
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// A page change reloads data; with at most one tab, only position 0 does anything
				// (see handlePosition).
				handlePosition(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		setupTabs();
		// The page-change listener is not called for the page shown at start, so the first load is
		// triggered here directly.
		handlePosition(0);
	}

	private void setupTabs() {
		setupViewPager(viewpager);
		tabLayout.setupWithViewPager(viewpager);
	}

	private void setupViewPager(ViewPager viewPager) {
		adapter = new ViewPagerAdapter(getChildFragmentManager());

		// At most one tab is added, which is why notifyCardsList, notifyOutStandingPayment and the
		// delete handler all look up index 0.
		if (fragmentId == 0) {

			CreditcardList_Frag creditcardListFrag = new CreditcardList_Frag();
			mActivity.getMapHandler().getCorporateSelfBookingStatus();
			creditcardListFrag.setCarDataList(creditCardmodalList);
			creditcardListFrag.setOnCardRequestListner(onCardRequestListner);
			creditcardListFrag.setAddNewCardListner(this);
			creditcardListFrag.setCreditCardVerificationListner(this);

			adapter.addFrag(creditcardListFrag, getString(R.string.text_title_credit_card));
		} else if (fragmentId == 1) {
			//This for OUTSTANDING
			Outstanding outstanding = new Outstanding();
			ItemClick itemClick = new ItemClick();
			outstanding.setPendingItemClick(itemClick.getPayClickListner());
			outstanding.setPendingPaymentBookingList(pendingPaymentBookingArrayList);
			adapter.addFrag(outstanding, getString(R.string.text_title_outstanding));
		}
		viewPager.setAdapter(adapter);
	}

	@Override
	public void addNewCard(List<CreditCardModal> addCards) {
		for (CreditCardModal creditCardModal : addCards){
			creditCardmodalList.add(creditCardModal);
		}
		saveUpdatedList();
	}


	/** A card verified from this screen (added or edited here) shows as verified in the list. */
	@Override
	public void onVerified(String card_id) {
		getRiderCards();
	}

	/**
	 * Handles edit and delete requests coming from the card list rows.
	 */
	CreditcardListAdapter.OnCardRequestListner onCardRequestListner = new CreditcardListAdapter.OnCardRequestListner() {
		@Override
		public void onUpdateRequest(final CreditCardModal modal) {
			// Edits open in a separate screen, which reports deletes and finished edits back
			// through the two listeners set below.
			EditCreditcard_Frag editCreditcardFrag = new EditCreditcard_Frag();
			editCreditcardFrag.setCreditCardModal(modal);
			editCreditcardFrag.setCreditCardVerificationListner(SideMenuPaymentFragment.this);
			editCreditcardFrag.setOnCardRequestListner(new CreditcardListAdapter.OnCardRequestListner() {
				@Override
				public void onUpdateRequest(CreditCardModal card) {
				}

				@Override
				public void onDeleteRequest(CreditCardModal card) {
					// Back to the card list first, where the deleted card is taken out.
					mActivity.onBackPressed();
					goToDeleteCard(card);
				}
			});
			editCreditcardFrag.setOnEditCardListner(new EditCreditcard_Frag.OnEditCardListner() {
				@Override
				public void onEditCard(List<CreditCardModal> creditCardModalList) {
					// After an edit, the list is rebuilt from the cache and then refreshed from
					// the server.
					getRiderCards();
				}
			});
			mActivity.addFragment(editCreditcardFrag, true, false, 0);
		}

		@Override
		public void onDeleteRequest(CreditCardModal modal) {
			goToDeleteCard(modal);

		}

	};

	/**
	 * Does nothing without a stored user, because the request needs the user's language.
	 */
	private void getSingleBookingDeatil(CheckFareModalRest.CheckFareData.PendingPaymentBooking checkFareData) {

		Ridermodal.UserDetail userDetail = AppPrefs.getuserDetail(getActivity());
		if (userDetail == null)
			return;

		restClient.showProgDialog("Wait...");
		restClient.singlebookingDeatil(checkFareData.getBookingid(), userDetail.getLanguage());

	}

	public class ItemClick {

		View.OnClickListener payClickListner = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					// The row tag holds the booking's index as text. A non-numeric tag throws
					// NumberFormatException, and an index past the end of the list throws
					// IndexOutOfBoundsException.
					int position = Integer.parseInt(String.valueOf(v.getTag()));
					CheckFareModalRest.CheckFareData.PendingPaymentBooking pendingPaymentBooking = pendingPaymentBookingArrayList
							.get(position);
					getSingleBookingDeatil(pendingPaymentBooking);
				}
			}
		};

		public View.OnClickListener getPayClickListner() {
			return payClickListner;
		}

	}

	/**
	 * The tip comes first, then payment: the tip amount entered in DriverTipDialog is passed to
	 * the payment dialog together with the booking's card id, booking id and total fare. context
	 * must be an Activity, because the refresh is posted through runOnUiThread.
	 */
	public void callPayment(Context context, CheckFareModalRest.CheckFareData.PendingPaymentBooking pendingPaymentBooking) {
		DriverTipDialog driverTipDialog = new DriverTipDialog(context, new DriverTipDialog.DriverTipDialogListner() {
			@Override
			public void onTipAdded(Dialog dialog, String tipAmount) {
				dialog.dismiss();

				EwayPayCreditCardDialog dialog1 = new EwayPayCreditCardDialog(context, pendingPaymentBooking.getCc_id(), pendingPaymentBooking.getBookingid(), pendingPaymentBooking.getTotal_fare(), tipAmount, new EwayPayCreditCardDialog.EwayPayCreditCardListner() {
					@Override
					public void onTripPaySuccess(Dialog dialog, String booking_id, String responseString) {
						dialog.dismiss();
						// On success, the booking leaves the in-memory list and is marked paid in
						// the local database before the tab refresh is posted.
						removePendingBooking(booking_id);
						myapp.getDatabaseHandler().updateBookingPaySuccess(booking_id);

						if (context != null) {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									notifyOutStandingPayment();
								}
							});
						}
					}

					@Override
					public void onWalletRechargeSuccess(Dialog dialog, String responseString) {

					}
				});
			}
		});
		driverTipDialog.show();
	}


	/**
	 * Removes the first booking whose id matches. The loop stops right after removing, since
	 * continuing a for-each after remove would throw ConcurrentModificationException. If nothing
	 * matches, the list is unchanged.
	 */
	public void removePendingBooking(String bookingId) {
		if (pendingPaymentBookingArrayList != null
				&& pendingPaymentBookingArrayList.size() > 0) {
			int position = 0;
			for (CheckFareModalRest.CheckFareData.PendingPaymentBooking pendingPaymentBooking : pendingPaymentBookingArrayList) {
				if (pendingPaymentBooking.getBookingid().equals(bookingId)) {
					pendingPaymentBookingArrayList.remove(position);
					break;
				}
				position++;
			}
		}
	}

	/**
	 * Only the first page loads anything, and which request runs depends on the single tab that
	 * was built.
	 */
	private void handlePosition(int position) {
		if (position == 0) {
			if (fragmentId == 0)
				getRiderCards();
			else if (fragmentId == 1)
				getOutStandingride();
		}
	}

	public void getOutStandingride() {
		restClient.showProgDialog("Wait...");
		restClient.getPendingPayments();
	}

	/**
	 * Shows cached cards at once, then always asks the server. The blocking progress dialog
	 * appears only when nothing was cached. A cached response that fails to parse or is flagged as
	 * an error leaves the current list untouched.
	 */
	public void getRiderCards() {

		String creditcardJson = AppPrefs.getStringKeyvaluePrefs(getActivity(), "creditcards");
		if (Utils.checkValidJSON(creditcardJson)) {

			Gson gson = new Gson();
			CreditCardResponse creditCardResponse = null;
			try {
				creditCardResponse = gson.fromJson(creditcardJson, CreditCardResponse.class);
			} catch (JsonSyntaxException e) {
			}
			if (creditCardResponse != null) {

				if (!creditCardResponse.isError()) {
					refData = creditCardResponse.getRefdata();

					creditCardmodalList.clear();
					List<CreditCardModal> creditCardModals = creditCardResponse.getData();
					if (creditCardModals != null && creditCardModals.size() > 0) {
						creditCardmodalList.addAll(creditCardModals);
					}
					notifyCardsList();
				}
			}
		}

		if (creditCardmodalList.size() == 0) {
			restClient.showProgDialog("Wait...");
		}
		restClient.getMyCardList();
	}







	//
	// /////RestClient response
	//
	@Override
	public void onSuccessResponse(int requestCode, Object response) {

		// Every reply is expected as a String, and the progress dialog is hidden before branching
		// on the request code.
		String result = (String) response;

		restClient.hideProgDialog();

		// Card list reply: replaces the in-memory list with the cards from the response. A body
		// that cannot be parsed returns silently, and an error flag shows the server message. The
		// result is not written to the cache here.
		if (requestCode == 48) {

			if (Utils.checkValidJSON(result)) {
				Gson gson = new Gson();
				CreditCardResponse creditCardResponse = null;
				try {
					creditCardResponse = gson.fromJson(result, CreditCardResponse.class);
				} catch (JsonSyntaxException e) {
				}
				if (creditCardResponse == null)
					return;
				if (creditCardResponse.isError()) {
					restClient.showErrorDialog(creditCardResponse.getMessage());
					return;
				}
				creditCardmodalList.clear();
				List<CreditCardModal> creditCardModals = creditCardResponse.getData();
				if (creditCardModals != null && creditCardModals.size() > 0) {
					creditCardmodalList.addAll(creditCardModals);
				}
				notifyCardsList();
			} else
				restClient.showFailresponse("Error", 200,
						response);
		}
		else if (requestCode == 61) {
			// Pending payments reply: the list is cleared before the body is inspected, so a
			// failed or error reply leaves the outstanding tab empty after the refresh. On
			// success, the outstanding balance is also saved into the stored user detail.
			if (Utils.checkValidJSON(result)) {
				Gson gson = new Gson();
				PendingPaymentsResponse pendingPaymentsResponse = null;
				try {
					pendingPaymentsResponse = gson.fromJson(result, PendingPaymentsResponse.class);
				} catch (JsonSyntaxException e) {
				}
				pendingPaymentBookingArrayList.clear();
				if (pendingPaymentsResponse == null) {
					restClient.showFailresponse("Error", 200, response);
				}
				if (pendingPaymentsResponse != null) {
					if (pendingPaymentsResponse.isError()) {
						restClient.showFailresponse("Error", 200, response);
					}
				}
				if (pendingPaymentsResponse != null) {
					if (!pendingPaymentsResponse.isError()) {
						Ridermodal.UserDetail userDetail = AppPrefs.getuserDetail(getActivity());
						if (userDetail != null){
							userDetail.setOutstanding_balance(pendingPaymentsResponse.getOutstanding_balance());
							AppPrefs.saveUserdetail(getActivity(), userDetail);
						}
						if (pendingPaymentsResponse.getData() != null
								&& pendingPaymentsResponse.getData().size() > 0) {
							pendingPaymentBookingArrayList.addAll(pendingPaymentsResponse.getData());
						}
					}
				}
				notifyOutStandingPayment();
			} else {
				restClient.showFailresponse("Error", 200, response);
			}

		} else if (requestCode == 30) {

			// Booking reply: the first returned booking is used and must carry driver details. All
			// returned bookings are stored locally, and the completed-ride screen opens for that
			// booking id.
			if (Utils.checkValidJSON(result)) {

				Gson gson = new Gson();
				RunningbookingmodalRest bookingmodalRest = gson.fromJson(result, RunningbookingmodalRest.class);

				if (bookingmodalRest == null) {
					restClient.showErrorDialog(result);
					return;
				}

				if (bookingmodalRest.isError() || bookingmodalRest.getData() == null
						|| bookingmodalRest.getData().isEmpty()) {
					restClient.showErrorDialog(bookingmodalRest.getMessage());
					return;
				}

				ArrayList<RunningbookingmodalRest.BookingDetail> bookingArrayList = new ArrayList<>();
				bookingArrayList.addAll(bookingmodalRest.getData());
				RunningbookingmodalRest.BookingDetail bookingDetail = bookingArrayList.get(0);

				if (bookingDetail == null) {
					restClient.showErrorDialog(bookingmodalRest.getMessage());
					return;
				}

				if (bookingDetail.getDriver_detail() == null) {
					restClient.showErrorDialog(bookingmodalRest.getMessage());
					return;
				}

				myapp.getDatabaseHandler().insertupdateSingleServerBooking(bookingArrayList);
				RideDetailComplete selectedRideComplete = new RideDetailComplete();
				selectedRideComplete.setBookingId(bookingDetail.getBookingid());

				((MainActivity) getActivity()).addFragment(selectedRideComplete, true, true, 0);
			} else {
				restClient.showErrorDialog(result);
			}

		} else if (requestCode == 71) {
			restClient.hideProgDialog();

			// A body that is not valid JSON is ignored without any dialog.
			if (!Utils.checkValidJSON(result))
				return;

			Gson gson = new Gson();
			ChangePaymentMethodResponse changePaymentMethodResponse = gson.fromJson(result, ChangePaymentMethodResponse.class);
			if (changePaymentMethodResponse != null) {

				if (changePaymentMethodResponse.isError()) {
					restClient.showErrorDialog(changePaymentMethodResponse.getMessage());
					return;
				}

				CreditCardModal creditCardModal = new CreditCardModal();
				changePaymentMethodResponse.getData().getDefaultType();

				String jsonCreditCard = new Gson().toJson(creditCardModal, CreditCardModal.class);
				AppPrefs.setStringKeyvaluePrefs(getContext(), "PAYMENT_METHOD", jsonCreditCard);
			}
		}
	}

	@Override
	public void onFailResponse(int requestCode, int responsecode,
			Object response) {

		// Any HTTP failure, whatever the request, gets the same generic dialog with the response
		// code.
		restClient.hideProgDialog();
		restClient.showFailresponse("Error", responsecode,
				response);

	}

	@Override
	public void onRestError(int requestCode, Exception e) {
		restClient.hideProgDialog();
		// A detached fragment cannot read resources, so nothing is shown once the activity is
		// gone.
		if (getActivity() == null)
			return;
		// Host lookup and closed-connection failures get the localized no-internet message; other
		// exceptions are shown as they are.
		if (e instanceof UnknownHostException
				|| e instanceof ConnectionClosedException) {
			String errorMessage = getResources().getString(
					R.string.internetmsg);
			restClient.showErrorDialog(errorMessage);
			return;
		}

		restClient.showExcption("Error", e);
	}

	@Override
	public void networkNotAvailable() {
		restClient.hideProgDialog();
		restClient.netNotAvail();
	}

	/**
	 * Screen updates are allowed only while the fragment is attached to an activity.
	 */
	public boolean checkValidScreenUpdate() {
		if (getActivity() == null)
			return false;
		else
			return true;
	}

	private void notifyCardsList() {
		if (checkValidScreenUpdate()) {
			// The cast holds only when fragmentId is 0, since it assumes the single tab at index 0
			// is the card list.
			CreditcardList_Frag cardListFrag = (CreditcardList_Frag) adapter.getItem(0);
			cardListFrag.notifyData();
		}
	}

	private void notifyOutStandingPayment() {
		if (checkValidScreenUpdate()) {
			// The cast holds only when fragmentId is 1, since it assumes the single tab at index 0
			// is the outstanding list.
			Outstanding outstanding = (Outstanding) adapter.getItem(0);
			outstanding.notifyData();
		}
	}

	private void saveUpdatedList() {

		// Writes the current list in the same response shape getRiderCards parses, with the error
		// flag false so the cache is accepted on the next read.
		CreditCardResponse creditCardResponse = new CreditCardResponse();
		creditCardResponse.setError(false);
		creditCardResponse.setData(creditCardmodalList);
		if (refData != null) {
			creditCardResponse.setRefdata(refData);
		}
		String creditCardjson = new Gson().toJson(creditCardResponse);
		AppPrefs.setStringKeyvaluePrefs(getActivity(), "creditcards",
				creditCardjson);
	}

	private void goToDeleteCard(final CreditCardModal modal) {
		if (!checkValidScreenUpdate()){
			return;
		}
		if (modal == null){
			return;
		}


		// Deletion runs through a confirm dialog, and only its success callback changes state.
		CreditCardDelete_confirmDialog creditcardDeleteDialog = new CreditCardDelete_confirmDialog(getActivity(), modal, new CreditCardDelete_confirmDialog.OnCardDeleteListner() {
			@Override
			public void onCardDeleteSuccess(Dialog dialog, final CreditCardModal modal) {
				dialog.dismiss();
				// remove relies on CreditCardModal equality. The tab is refreshed and the cache
				// rewritten, then the card tab is told to resize, and any failure in that last
				// step is ignored.
				creditCardmodalList.remove(modal);
				notifyCardsList();
				saveUpdatedList();

				if (adapter != null) {
					try {
						CreditcardList_Frag creditcardListFrag = (CreditcardList_Frag) adapter.getmFragmentList().get(0);
						creditcardListFrag.resizeCardList(creditCardmodalList);
					} catch (Exception e) {

					}
				}
			}
		});
		creditcardDeleteDialog.show();
	}

}
