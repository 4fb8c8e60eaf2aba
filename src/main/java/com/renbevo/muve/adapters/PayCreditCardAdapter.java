/*
 * Lists saved cards and wallets for a ListView and tracks one chosen entry in selectedCardId.
 * Tapping a row's detail area makes that entry the choice, clears its CVN and redraws the list, so
 * setData expands the payment layout only on the matching row. Tapping the pay button sets the
 * choice and passes the entry to the OnPayClickListner callback. Rows are matched to the choice by
 * getId(), so a different CreditCardModal object with the same id still shows as chosen.
 */
package com.renbevo.muve.adapters;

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
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.utilities.Utils;

import java.util.List;

public class PayCreditCardAdapter extends BaseAdapter{

    /**
     * Built once in the constructor and reused on every bind; SRC_ATOP tints the selection icon
     * yellow when chosen and dark gray otherwise.
     */
    PorterDuffColorFilter selectedFilter;
    PorterDuffColorFilter unselectedFilter;
    Context context;
    List<CreditCardModal> list;
    LayoutInflater layoutInflater;




    /**
     * Receives the tapped entry when a row's pay button is pressed; a null listener is allowed and
     * simply skipped.
     */
    public interface OnPayClickListner{
        void onPayButtonClick(CreditCardModal selectedCarId);
    }

    OnPayClickListner onPayClickListner;
    /**
     * Shared by both click handlers and setData; null means no row is expanded.
     */
    CreditCardModal selectedCardId=null;

    public PayCreditCardAdapter(final Context context, List<CreditCardModal> list, OnPayClickListner onPayClickListner) {
        this.context=context;
        this.onPayClickListner=onPayClickListner;
        layoutInflater= LayoutInflater.from(context);
        this.list=list;
        selectedFilter= new PorterDuffColorFilter(context.getResources().getColor(R.color.color_yellow), PorterDuff.Mode.SRC_ATOP);
        unselectedFilter= new PorterDuffColorFilter(context.getResources().getColor(R.color.color_gray_dark), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Neither this getter nor the setter redraws; after setSelectedCarId, visible rows keep their
     * old look until notifyDataSetChanged runs.
     */
    public CreditCardModal getSelectedCarId() {
        return selectedCardId;
    }

    public void setSelectedCarId(CreditCardModal selectedCardId) {
        this.selectedCardId = selectedCardId;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the ListView shows no rows instead of failing.
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is created once per inflated row and stored in the view's tag, so recycled
        // rows skip findViewById.
        ViewHolder viewHolder=null;
        if(convertView==null){
            convertView=layoutInflater.inflate(R.layout.item_adapter_pay_creditcard_list,null);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        viewHolder.setData(position);

        // Listeners are attached on every bind because a recycled row may now stand for a
        // different position; each one captures the final position.
        viewHolder.rl_carddetail_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditCardModal cc=(CreditCardModal)getItem(position);
                // Clears any CVN held on the model before it becomes the choice;
                // notifyDataSetChanged then rebinds visible rows so the previously expanded row
                // collapses.
                cc.setCVN("");
                selectedCardId=cc;
                notifyDataSetChanged();
            }
        });

        // Unlike a detail tap, this sets the choice without clearing the CVN or redrawing before
        // the callback runs.
        viewHolder.tv_paybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditCardModal cc=(CreditCardModal)getItem(position);
                selectedCardId=cc;
                if(onPayClickListner!=null){
                    onPayClickListner.onPayButtonClick(selectedCardId);
                }
            }
        });

        return convertView;
    }


    class ViewHolder{
        RelativeLayout rl_carddetail_main;
        ImageView iv_cardimgselected;
        TextView tv_carnumber;
        TextView tv_cardtype;
        TextView tv_validthru;
        LinearLayout ll_walletdetail;
        TextView tv_free_ride;
        TextView tv_wallet_amount;
        LinearLayout ll_paymentlay;
        TextView tv_paybtn;
        public ViewHolder(View v) {
            rl_carddetail_main=(RelativeLayout)v.findViewById(R.id.rl_carddetail_main);
            iv_cardimgselected=(ImageView)v.findViewById(R.id.iv_cardimgselected);
            tv_carnumber=(TextView)v.findViewById(R.id.tv_carnumber);
            tv_cardtype=(TextView)v.findViewById(R.id.tv_cardtype);
            tv_validthru=(TextView)v.findViewById(R.id.tv_validthru);
            ll_paymentlay=(LinearLayout)v.findViewById(R.id.ll_paymentlay);
            tv_paybtn=(TextView)v.findViewById(R.id.tv_paybtn);
            ll_walletdetail=(LinearLayout)v.findViewById(R.id.ll_walletdetail);
            tv_free_ride=(TextView)v.findViewById(R.id.tv_free_ride);
            tv_wallet_amount=(TextView)v.findViewById(R.id.tv_wallet_amount);
        }

        public void setData(int pos){
            CreditCardModal cc=(CreditCardModal) getItem(pos);
            tv_carnumber.setText(cc.getNumber());
            // Wallet entries have no expiry date, so the valid-thru line is hidden for them.
            if(!cc.isWallet()){
                tv_validthru.setVisibility(View.VISIBLE);
                tv_validthru.setText(context.getString(R.string.text_caps_valid)+" "+cc.getExpiryDate());
            }else{
                tv_validthru.setVisibility(View.GONE);
            }

            // A null used type sets empty text so a recycled row does not keep the previous
            // entry's label.
            CreditCardModal.UsedType ut=cc.getUsed_type();
            if(ut==null){
                tv_cardtype.setText("");
            }else{
                tv_cardtype.setText(ut.displayName);
            }


            // Example: with a chosen entry of id "12", only the row whose id is "12" gets the
            // yellow tint and the payment layout; every other row is gray and collapsed.
            if(selectedCardId!=null && selectedCardId.getId().equals(cc.getId())){
                iv_cardimgselected.setSelected(true);
                iv_cardimgselected.setColorFilter(selectedFilter);
                ll_paymentlay.setVisibility(View.VISIBLE);
            }else {
                iv_cardimgselected.setSelected(false);
                iv_cardimgselected.setColorFilter(unselectedFilter);
                ll_paymentlay.setVisibility(View.GONE);
            }


            // Reset to GONE before the wallet check so a recycled wallet row does not leak its
            // details into a card row.
            ll_walletdetail.setVisibility(View.GONE);
            if(cc.isWallet()){
                ll_walletdetail.setVisibility(View.VISIBLE);
                tv_free_ride.setText("");
                tv_wallet_amount.setText("Amount : "+ Utils.addCurruncySymbol(context,cc.getWalletMoney()));
            }
        }
    }
}
