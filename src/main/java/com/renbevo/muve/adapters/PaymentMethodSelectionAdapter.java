/*
 * Shows payment methods in a list whose last entry is drawn as an add-card row with its own layout
 * and holder. getItemViewType marks the last position as type 1; getView inflates the matching
 * layout, builds the matching ViewHolder subclass and caches it in the view's tag.
 * getViewTypeCount returns 2 so the ListView only recycles a row into a position of the same type.
 * The chosen method is set from outside through setSelectedCard; this adapter handles no clicks
 * and only marks the row whose id matches.
 */
package com.renbevo.muve.adapters;

import android.content.Context;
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

public class PaymentMethodSelectionAdapter extends BaseAdapter{
    Context context;
    LayoutInflater layoutInflater;
    List<CreditCardModal> list;

    /**
     * Compared by getId() in ViewHolderCard.setData; setting it does not redraw the list.
     */
    CreditCardModal selectedCard;

    public void setSelectedCard(CreditCardModal selectedCard) {
        this.selectedCard = selectedCard;
    }

    public CreditCardModal getSelectedCard() {
        return selectedCard;
    }


    public PaymentMethodSelectionAdapter(Context context,List<CreditCardModal> list) {
        this.context=context;
        layoutInflater= LayoutInflater.from(context);
        this.list=list;

    }

    @Override
    public int getCount() {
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
    public int getViewTypeCount() {
        // Two row types exist only when a list is present; a null list falls back to BaseAdapter's
        // default.
        if(list!=null){
            return 2;
        }
        return super.getViewTypeCount();

    }

    @Override
    public int getItemViewType(int position) {
        if(list!=null){
            // Example: with 4 entries, position 3 returns 1 (add-card row) and positions 0 to 2
            // return 0; with a single entry, that entry is the add-card row.
            return list.size()-1==position?1:0;
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        int type=getItemViewType(position);
        if(convertView==null){
            convertView=layoutInflater.inflate(type==1? R.layout.item_adapter_paymentmethod_addcard:R.layout.item_adapter_paymentmethod_selection,null);
            if(type==1){
                viewHolder=new ViewHolderAddCard(convertView);
            }else {
                viewHolder=new ViewHolderCard(convertView);
            }

            convertView.setTag(viewHolder);

        }else{
            // Safe to cast to the abstract holder because both row types store a ViewHolder
            // subclass in the tag.
            viewHolder=(ViewHolder)convertView.getTag();
        }

        viewHolder.setData(position);
        return convertView;
    }

    /**
     * Lets getView call setData without knowing which row type it holds.
     */
    abstract class ViewHolder{

        public abstract void setData(int position);
    }



    class ViewHolderAddCard extends ViewHolder{

        TextView tv_item;
        public ViewHolderAddCard(View v) {
            tv_item=(TextView)v.findViewById(R.id.tv_item);
        }

        @Override
        public void setData(int pos) {
            CreditCardModal cc=(CreditCardModal)getItem(pos);
            tv_item.setText(cc.getNumber());
        }
    }

    class ViewHolderCard extends ViewHolder{
        RelativeLayout rl_carddetaillay;
        TextView tv_carnumber;
        TextView tv_cardtype;
        TextView tv_free_ride;
        TextView tv_wallet_amount;
        ImageView iv_card_selected;
        ImageView iv_cardimg;
        LinearLayout ll_carddetail;
        LinearLayout ll_walletdetail;
        public ViewHolderCard(View v) {
            rl_carddetaillay=(RelativeLayout)v.findViewById(R.id.rl_carddetaillay);
            tv_carnumber=(TextView)v.findViewById(R.id.tv_carnumber);
            tv_cardtype=(TextView)v.findViewById(R.id.tv_cardtype);
            tv_free_ride=(TextView)v.findViewById(R.id.tv_free_ride);
            tv_wallet_amount=(TextView)v.findViewById(R.id.tv_wallet_amount);
            iv_card_selected=(ImageView)v.findViewById(R.id.iv_card_selected);
            iv_cardimg=(ImageView)v.findViewById(R.id.iv_cardimg);
            ll_carddetail=(LinearLayout)v.findViewById(R.id.ll_carddetail);
            ll_walletdetail=(LinearLayout)v.findViewById(R.id.ll_walletdetail);
        }

        @Override
        public void setData(int pos) {
            CreditCardModal cc=(CreditCardModal)getItem(pos);
            // An entry flagged as both cash and wallet is not bound, so the row keeps whatever a
            // recycled view or the layout already shows.
            if(cc.isCash() && cc.isWallet()){
                return;
            }

            // Shows only the last 8 characters, so getNumber() must be at least 8 characters long;
            // a 16-character number shows characters 8 through 15.
            tv_carnumber.setText(cc.getNumber().substring(cc.getNumber().length()-8));

            CreditCardModal.UsedType ut=cc.getUsed_type();
            if(ut==null){
                tv_cardtype.setText("");
            }else{
                // The used-type label is wrapped in parentheses here, and cleared to empty when
                // absent so recycled rows lose the old label.
                tv_cardtype.setText("("+ut.displayName+")");
            }
            // getCardImage() supplies a drawable resource id used directly as the card icon.
            int cardImg=cc.getCardImage();
            iv_cardimg.setImageResource(cardImg);
            // INVISIBLE rather than GONE keeps the tick's space in the layout, so rows stay
            // aligned whether chosen or not.
            iv_card_selected.setVisibility(View.INVISIBLE);
            if(getSelectedCard() !=null && getSelectedCard().getId().equals(cc.getId())){
                iv_card_selected.setVisibility(View.VISIBLE);
            }

            // Reset before the wallet check so a recycled wallet row does not carry its details
            // into a card row.
            ll_walletdetail.setVisibility(View.GONE);
            if(cc.isWallet()){
                ll_walletdetail.setVisibility(View.VISIBLE);
                tv_free_ride.setText("Free Ride : "+cc.getFreeRides());
                tv_wallet_amount.setText("Amount : "+ Utils.addCurruncySymbol(context,cc.getWalletMoney()));
            }
        }
    }

}
