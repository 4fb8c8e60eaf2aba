/*
 * Binds a list of wallet transactions to list rows, one row per entry. getView inflates a row only
 * when no recycled view is passed in, and keeps a ViewHolder in the row's tag so later reuse skips
 * the view lookups. ViewHolder.setData fetches the entry through the adapter's getItem and fills
 * in the date, either the amount or the free-ride count, an optional comment, and an icon tinted
 * by transaction type. The three tint filters are built once in the constructor and shared by
 * every row.
 */
package com.renbevo.muve.sidemenus.payment.wallet.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevo.muve.R;
import com.renbevo.muve.modals.WalletHistoryResponse;
import com.renbevo.muve.utilities.Utils;

import java.util.List;

public class WalletListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater layoutInflater;
    List<WalletHistoryResponse.WalletTransaction> list;

    /**
     * Tint filters are created once and reused for every row; SRC_ATOP keeps the icon's shape and
     * replaces its colour with the filter colour.
     */
    PorterDuffColorFilter recharge_image_filter=null,payment_image_filter=null,referral_image_filter=null;
    public WalletListAdapter(Context context, List<WalletHistoryResponse.WalletTransaction> list) {
        this.context=context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
        recharge_image_filter=new PorterDuffColorFilter(context.getResources().getColor(R.color.color_yellow), PorterDuff.Mode.SRC_ATOP);
        payment_image_filter=new PorterDuffColorFilter(context.getResources().getColor(R.color.color_red), PorterDuff.Mode.SRC_ATOP);
        referral_image_filter=new PorterDuffColorFilter(context.getResources().getColor(R.color.color_green_dark), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list never asks for a row and getItem is not
        // reached while the list is null.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id points to a different entry once the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;

        // The holder is stored as the view's tag, so a recycled row gets its child views back
        // without calling findViewById again.
        if (convertView == null) {
            final View v = layoutInflater.inflate(R.layout.item_adapter_wallet_history, null);
            vHolder = new ViewHolder(v);
            convertView = v;
            v.setTag(vHolder);
        }
        else
            vHolder = (ViewHolder) convertView.getTag();
        // A recycled row still shows the values of its previous entry, which is why every branch
        // in setData sets both the visible and the reset state.
        vHolder.setData(position);

        return convertView;
    }

    class ViewHolder {
        RelativeLayout rl_wallettranasctionlay;
        TextView tv_datetime,tv_amount,tv_free_ride,tv_comment;
        ImageView iv_transactiontype;
        LinearLayout ll_transcationdetail,ll_datelay,ll_amountlay,ll_free_ride_lay;

        public ViewHolder(View v) {
            rl_wallettranasctionlay= v.findViewById(R.id.rl_wallettranasctionlay);
            tv_datetime= v.findViewById(R.id.tv_datetime);
            tv_amount= v.findViewById(R.id.tv_amount);
            tv_free_ride= v.findViewById(R.id.tv_free_ride);
            tv_comment= v.findViewById(R.id.tv_comment);
            iv_transactiontype= v.findViewById(R.id.iv_transactiontype);
            ll_transcationdetail= v.findViewById(R.id.ll_transcationdetail);
            ll_datelay= v.findViewById(R.id.ll_datelay);
            ll_amountlay= v.findViewById(R.id.ll_amountlay);
            ll_free_ride_lay= v.findViewById(R.id.ll_free_ride_lay);
        }


        public void setData(int position) {
            final WalletHistoryResponse.WalletTransaction item = (WalletHistoryResponse.WalletTransaction) getItem(position);
            if(Utils.checkValidString(item.getTransactionat())){
                tv_datetime.setText(Utils.getDateTimeFromServerString(item.getTransactionat()));
            }else{
                tv_datetime.setText("");
            }

            if(Utils.checkValidString(item.getAmount())){
                tv_amount.setText(Utils.addCurruncySymbol(context,item.getAmount()));
            }else{
                tv_amount.setText("");
            }

            // A free-ride value of "0" counts as no free ride. For example, "2" shows the
            // free-ride layout with "2" and hides the amount, while "0" or an invalid string hides
            // the free-ride layout and shows the amount.
            if(Utils.checkValidString(item.getFree_ride()) && !item.getFree_ride().equals("0")){
                ll_free_ride_lay.setVisibility(View.VISIBLE);
                ll_amountlay.setVisibility(View.GONE);
                tv_free_ride.setText(item.getFree_ride());
            }else{
                ll_free_ride_lay.setVisibility(View.GONE);
                ll_amountlay.setVisibility(View.VISIBLE);
                tv_free_ride.setText("");
            }

            // With no valid comment the text view is hidden rather than cleared, so a later entry
            // that has a comment overwrites the old text.
            if(Utils.checkValidString(item.getComment())){
                tv_comment.setVisibility(View.VISIBLE);
                tv_comment.setText(item.getComment());
            }else{
                tv_comment.setVisibility(View.GONE);
            }

            // Case-sensitive mapping: RECHARGE gets a yellow plus; REFERRAL and ADMIN_RECHARGE get
            // a green down arrow; PAYMENT and ADMIN_PAYMENT get a red up arrow. Any other value,
            // or an invalid one, gets a yellow ban icon.
            String transaction_type=item.getTransaction_type();
            if(Utils.checkValidString(transaction_type)){
                if(transaction_type.equals("RECHARGE")){
                    iv_transactiontype.setImageResource(R.mipmap.plus_icon);
                    iv_transactiontype.setColorFilter(recharge_image_filter);
                }
                else if(transaction_type.equals("REFERRAL")){
                    iv_transactiontype.setImageResource(R.mipmap.arrow_icon_down);
                    iv_transactiontype.setColorFilter(referral_image_filter);
                }
                else if(transaction_type.equals("PAYMENT")){
                    iv_transactiontype.setImageResource(R.mipmap.arrow_icon_up);
                    iv_transactiontype.setColorFilter(payment_image_filter);
                }
                else if(transaction_type.equals("ADMIN_RECHARGE")){
                    iv_transactiontype.setImageResource(R.mipmap.arrow_icon_down);
                    iv_transactiontype.setColorFilter(referral_image_filter);
                }
                else if(transaction_type.equals("ADMIN_PAYMENT")){
                    iv_transactiontype.setImageResource(R.mipmap.arrow_icon_up);
                    iv_transactiontype.setColorFilter(payment_image_filter);
                }
                else{
                    iv_transactiontype.setImageResource(R.mipmap.icon_ban);
                    iv_transactiontype.setColorFilter(recharge_image_filter);
                }
            }
            else{
                iv_transactiontype.setImageResource(R.mipmap.icon_ban);
                iv_transactiontype.setColorFilter(recharge_image_filter);
            }

        }
    }
}
