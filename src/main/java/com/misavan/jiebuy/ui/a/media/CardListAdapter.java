/*
 * Shows a list of cards. Each row uses the card's face value as its title, puts the purchase price
 * on the buy button and shows the card's industry. createHolder caches the three views, and
 * bindView fills them from each CardInfo.
 */
package com.misavan.jiebuy.ui.a.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

public class CardListAdapter extends BaseItemAdapter<CardInfo> {

    public CardListAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateItem(LayoutInflater inflater) {
        return inflater.inflate(R.layout.card_list_item_lay,null);
    }

    @Override
    public Object createHolder(View view, CardInfo data) {
        CardViewHolder holder = new CardViewHolder();
        holder.titleText = (TextView) view.findViewById(R.id.tv_card_list_title);
        holder.industryText = (TextView) view.findViewById(R.id.tv_card_list_industry);
        holder.buyButton = (Button) view.findViewById(R.id.bt_card_buy);
        return holder;
    }

    @Override
    public void bindView(View view, Object viewHolder, CardInfo data, int index) {
        CardViewHolder holder = (CardViewHolder) viewHolder;
        // Face value and price are printed as returned, after a yuan sign, with no number
        // formatting applied.
        holder.titleText.setText( "￥" + data.getCardPar() );
        holder.buyButton.setText( "购买价格：￥" + data.getCardPrice() );
        holder.industryText.setText("行业：" + data.getCardIndustry());
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Holds the three looked-up views of a card row for bindView to reuse.
     */
    private static class CardViewHolder {
        TextView titleText;
        TextView industryText;
        Button buyButton;
    }
}
