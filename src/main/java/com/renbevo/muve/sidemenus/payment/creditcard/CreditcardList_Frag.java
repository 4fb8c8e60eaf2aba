package com.renbevo.muve.sidemenus.payment.creditcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevo.muve.R;
import com.renbevo.muve.activities.MainActivity;
import com.renbevo.muve.fragments.BaseFragment;
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.sidemenus.payment.creditcard.adapters.CreditcardListAdapter;

import java.util.List;

/**
 * Credit card page of the payment menu. It shows the list instance the payment menu gives it
 * (loaded there from prefs and the server); delete and edit go to the payment menu's listener
 * and the add button opens Creditcard_Frag. Set the list and the listeners before the view is
 * first created.
 */
public class CreditcardList_Frag extends BaseFragment implements View.OnClickListener {
    View v;
    ListView lv_creditcards;
    TextView tv_emptyview;
    LinearLayout ll_addcard;
    CreditcardListAdapter adapter;
    List<CreditCardModal> creditCardModalList;
    CreditcardListAdapter.OnCardRequestListner onCardRequestListner;
    Creditcard_Frag.AddNewCardListner addNewCardListner;
    Creditcard_verification.CreditCardVerificationListner creditCardVerificationListner;

    public void setCarDataList(List<CreditCardModal> creditCardModalList) {
        this.creditCardModalList = creditCardModalList;
    }

    public void setOnCardRequestListner(CreditcardListAdapter.OnCardRequestListner onCardRequestListner) {
        this.onCardRequestListner = onCardRequestListner;
    }

    public void setAddNewCardListner(Creditcard_Frag.AddNewCardListner addNewCardListner) {
        this.addNewCardListner = addNewCardListner;
    }

    public void setCreditCardVerificationListner(Creditcard_verification.CreditCardVerificationListner creditCardVerificationListner) {
        this.creditCardVerificationListner = creditCardVerificationListner;
    }

    /**
     * Redraws the rows after the caller changed the shared list in place. Does nothing before the
     * view exists.
     */
    public void notifyData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called after a card was deleted: shows the given list (normally the same instance) again,
     * with the empty view when no card is left.
     */
    public void resizeCardList(List<CreditCardModal> cards) {
        if (cards != creditCardModalList) {
            creditCardModalList = cards;
            if (lv_creditcards != null) {
                adapter = new CreditcardListAdapter(getActivity(), creditCardModalList, listRequestListner);
                lv_creditcards.setAdapter(adapter);
            }
        }
        notifyData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_creditcard_list, container, false);
            findViews();
        } else if (v.getParent() != null) {
            // A page of a kept pager: its view is still in the pager when the page comes back.
            ((ViewGroup) v.getParent()).removeView(v);
        }
        return v;
    }

    private void findViews() {
        lv_creditcards = (ListView) v.findViewById(R.id.lv_creditcards);
        tv_emptyview = (TextView) v.findViewById(R.id.tv_emptyview);
        ll_addcard = (LinearLayout) v.findViewById(R.id.ll_addcard);
        lv_creditcards.setEmptyView(tv_emptyview);
        adapter = new CreditcardListAdapter(getActivity(), creditCardModalList, listRequestListner);
        lv_creditcards.setAdapter(adapter);
        ll_addcard.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_addcard) {
            Creditcard_Frag creditcard_frag = new Creditcard_Frag();
            creditcard_frag.setCreditCardVerificationListner(creditCardVerificationListner);
            creditcard_frag.setAddNewCardListner(new Creditcard_Frag.AddNewCardListner() {
                @Override
                public void addNewCard(List<CreditCardModal> creditCardModals) {
                    // The payment menu adds the cards to the shared list and saves it.
                    if (addNewCardListner != null) {
                        addNewCardListner.addNewCard(creditCardModals);
                    }
                    notifyData();
                }
            });
            ((MainActivity) getActivity()).addFragment(creditcard_frag, true, false, 0);
        }
    }

    /**
     * Delete and update go to the payment menu, which asks before deleting and opens the edit
     * screen.
     */
    CreditcardListAdapter.OnCardRequestListner listRequestListner = new CreditcardListAdapter.OnCardRequestListner() {
        @Override
        public void onDeleteRequest(CreditCardModal creditCardModal) {
            if (onCardRequestListner != null) {
                onCardRequestListner.onDeleteRequest(creditCardModal);
            }
        }

        @Override
        public void onUpdateRequest(CreditCardModal creditCardModal) {
            if (onCardRequestListner != null) {
                onCardRequestListner.onUpdateRequest(creditCardModal);
            }
        }
    };
}
