/*
 * Binds the referee entries of one ReferralBreakdown to RecyclerView rows, each showing the
 * referee, the trip count and the earnings in points. The breakdown is fixed at construction.
 * EarningsBreakdownFragment builds a new adapter for each response instead of updating this one.
 */
package com.renbevo.muve.sidemenus.referral;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevo.muve.R;
import com.renbevo.muve.sidemenus.referral.model.ReferralBreakdown;

/**
 * Put details of referee in each row of list.
 */
public class ReferralEarningsAdapter extends RecyclerView.Adapter<ReferralEarningsAdapter.RefereeViewHolder> {

    private ReferralBreakdown mBreakdown;

    public ReferralEarningsAdapter(ReferralBreakdown breakdown) {
        mBreakdown = breakdown;
    }

    @Override
    public RefereeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so layout params apply and
        // RecyclerView adds the row itself; the layout root must be a ConstraintLayout for the
        // cast.
        ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.referee_list_item, parent, false);
        RefereeViewHolder viewHolder = new RefereeViewHolder(layout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RefereeViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        // A breakdown without details reports zero rows, so bindData is never reached with a null
        // details list.
        if (mBreakdown.getDetails() != null) {
            return mBreakdown.getDetails().size();
        }
        return 0;
    }

    public class RefereeViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mItemLayout;

        private TextView mTxtReferee;
        private TextView mTxtNoOfTrips;
        private TextView mTxtEarningsFromReferee;

        public RefereeViewHolder(View itemView) {
            super(itemView);
            mItemLayout = (ConstraintLayout) itemView;
            mTxtReferee = mItemLayout.findViewById(R.id.txtReferee);
            mTxtNoOfTrips = mItemLayout.findViewById(R.id.txtNoOfTrips);
            mTxtEarningsFromReferee = mItemLayout.findViewById(R.id.txtEarningsFromReferee);
        }

        /**
         * The detail is read again on each bind, so a recycled holder shows the entry at its new
         * position.
         */
        public void bindData(int position) {
            ReferralBreakdown.Detail detail = mBreakdown.getDetails().get(position);
            mTxtReferee.setText(detail.getReferee());
            mTxtNoOfTrips.setText(detail.getTripCount());
            // Uses the same " Points" suffix as the totals and the exports.
            mTxtEarningsFromReferee.setText(detail.getAmount() + " Points");
        }
    }
}
