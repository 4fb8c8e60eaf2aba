/*
 * Binds a list of saved credit cards to ListView rows, showing each card's number, expiry, use
 * type, brand image and verification state, and whether it is the stored payment method. getView
 * inflates a row once and reuses it through a ViewHolder kept in the view's tag.
 * ViewHolder.setData then fills the row from the item at that position. The delete and edit icons
 * pass the card at the row's position to the OnCardRequestListner supplied by the caller, and taps
 * do nothing when that listener is null. The list is kept by reference, so the owner changes it
 * and calls notifyDataSetChanged to redraw.
 */
package com.renbevo.muve.sidemenus.payment.creditcard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renbevo.muve.R;
import com.renbevo.muve.modals.CreditCardModal;
import com.renbevo.muve.perfrences.AppPrefs;

import java.util.List;

public class CreditcardListAdapter extends BaseAdapter
{

    Context context;
    List<CreditCardModal> list;
    LayoutInflater layoutInflater ;
    OnCardRequestListner onCardRequestListner;
    public CreditcardListAdapter(Context _context, List<CreditCardModal> _list, OnCardRequestListner _onCardRequestListner)
    {
        context=_context;
        onCardRequestListner = _onCardRequestListner;
        layoutInflater = LayoutInflater.from(context);
        this.list = _list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView never asks getItem for a position in it.
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView==null){
            // With a null parent, the layout_ attributes on the row's root element are ignored.
            convertView = layoutInflater.inflate(R.layout.item_adapter_creditcard_list,null);
            holder = new ViewHolder(convertView);
            // The holder rides in the tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        }else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // This runs for new and recycled rows alike, so a recycled row shows this position's card
        // and not the one it last held.
        holder.setData(position);


        // Both listeners are replaced on every call, overwriting the ones set for whatever
        // position the recycled row showed before. Each one captures the final position and looks
        // the card up when tapped.
        holder.iv_card_delete_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditCardModal creditCardModal = (CreditCardModal) getItem(position);
                if(onCardRequestListner!=null)
                {
                    onCardRequestListner.onDeleteRequest(creditCardModal);
                }
            }
        });

        holder.iv_card_edit_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditCardModal creditCardModal = (CreditCardModal) getItem(position);
                if(onCardRequestListner!=null)
                {
                    onCardRequestListner.onUpdateRequest(creditCardModal);
                }
            }
        });

        return  convertView;
    }

    /**
     * Non-static, so it reaches the adapter's getItem and context directly.
     */
    class ViewHolder
    {
        RelativeLayout rl_carddetaillay;
        TextView tv_carnumber,tv_validthru,tv_cardtype;
        ImageView iv_card_delete_img,iv_cardimg,iv_verification,iv_card_selected_img,iv_card_edit_img;
        LinearLayout ll_carddetail;
        public ViewHolder(View itemView)
        {
            rl_carddetaillay = (RelativeLayout) itemView.findViewById(R.id.rl_carddetaillay);
            tv_carnumber =(TextView) itemView.findViewById(R.id.tv_carnumber);
            tv_validthru =(TextView) itemView.findViewById(R.id.tv_validthru);
            tv_cardtype =(TextView) itemView.findViewById(R.id.tv_cardtype);
            iv_card_delete_img = (ImageView) itemView.findViewById(R.id.iv_card_delete_img);
            iv_cardimg = (ImageView) itemView.findViewById(R.id.iv_cardimg);
            ll_carddetail = (LinearLayout)itemView.findViewById(R.id.ll_carddetail);
            iv_verification = (ImageView)itemView.findViewById(R.id.iv_verification);
            iv_card_selected_img = (ImageView)itemView.findViewById(R.id.iv_card_selected_img);
            iv_card_edit_img = (ImageView)itemView.findViewById(R.id.iv_card_edit_img);
        }

        public void setData(int position)
        {
            CreditCardModal creditCardModal = (CreditCardModal) getItem(position);
            tv_carnumber.setText(creditCardModal.getNumber());
            tv_validthru.setText(context.getString(R.string.text_caps_valid)+ "  "+creditCardModal .getExpiryDate());
            CreditCardModal.UsedType usedType = creditCardModal.getUsed_type();
            if(usedType==null)
            {
                tv_cardtype.setText("");
            }else
            {
                tv_cardtype.setText(usedType.displayName);
            }

            // getCardImage yields a drawable resource id that goes straight to setImageResource.
            int cardImage  =creditCardModal.getCardImage();
            iv_cardimg.setImageResource(cardImage);



            // The stored PAYMENT_METHOD value is parsed as a CreditCardModal JSON again for every
            // row bound. The check mark shows only when the ids are equal: a stored id "7" and a
            // row id "7" make it visible. When nothing is stored, fromJson returns null and the
            // mark stays hidden.
            String paymentMethod = AppPrefs.getStringKeyvaluePrefs(context, "PAYMENT_METHOD");

            Gson gson = new Gson();
            CreditCardModal selectedCard = gson.fromJson(paymentMethod,CreditCardModal.class);

            if(selectedCard==null|| creditCardModal==null||!creditCardModal.getId().equals(selectedCard.getId()))
            {
                iv_card_selected_img.setVisibility(View.GONE);
            }else
            {
                iv_card_selected_img.setVisibility(View.VISIBLE);
            }


            // The status is lowercased before comparing, so "Verified" and "VERIFIED" both get the
            // verified icon. Blocked cards get the darker gray background. Any other status,
            // including an empty one, shows the unverified icon on the dull white background.
            if(creditCardModal.getStatus().toLowerCase().equals("verified"))
            {
                iv_verification.setImageResource(R.mipmap.verified);
                rl_carddetaillay.setBackgroundResource(R.color.color_white_dull);
            }else if(creditCardModal.getStatus().toLowerCase().equals("blocked"))
            {
                iv_verification.setImageResource(R.mipmap.blocked);
                rl_carddetaillay.setBackgroundResource(R.color.color_gray_dark2);
            }
            else
            {
                iv_verification.setImageResource(R.mipmap.unverified);
                rl_carddetaillay.setBackgroundResource(R.color.color_white_dull);
            }


        }
    }

    /**
     * Callbacks receive the tapped row's card model, not its position.
     */
    public interface OnCardRequestListner
    {
        public void onDeleteRequest(CreditCardModal creditCardModal);
        public void onUpdateRequest(CreditCardModal creditCardModal);
    }

}
