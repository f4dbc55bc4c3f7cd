/*
 * Shows stored-value cards as rows with shop name, level icon, discount, balance and shop logo.
 * Taps on the use button and on the phone icon go to the CardActionListener given at construction.
 * Child views are looked up once per new row. bindHolder resets the text, the images and both
 * click listeners for each position, so a recycled row reports the card it is currently showing.
 */
package com.misavan.jiebuy.ui.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class CardAdapter extends BaseItemAdapter<CardInfo>{
	
	public Context cardContext;
	private CardActionListener listener;
	
	public CardAdapter(Context context, CardActionListener listener) {
		super(context);
		cardContext = context;
		this.listener = listener;
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		return inflater.inflate(R.layout.my_card_list_item_lay, null);
	}

	@Override
	public Object createHolder(View view, CardInfo item) {
		CardHolder holder = new CardHolder();
		holder.shopName = (TextView) view.findViewById(R.id.tv_shop_name);
		holder.shopAddress = (TextView) view.findViewById(R.id.tv_shop_address);
		holder.balance = (TextView) view.findViewById(R.id.tv_balance);
		holder.discount = (TextView) view.findViewById(R.id.tv_discount);
		holder.recharge = (TextView) view.findViewById(R.id.tv_recharge);
		holder.cardUse = (TextView) view.findViewById(R.id.tv_card_use);
		holder.phoneIcon = (ImageView) view.findViewById(R.id.iv_phone);
		holder.shopIcon = (ImageView) view.findViewById(R.id.iv_card_shop);
		return holder;
	}

	@Override
	public void bindHolder(View view, Object h, CardInfo item, final int position) {
		
		final CardHolder holder = (CardHolder) h;
		final CardInfo info = item;
		
		holder.shopName.setText(info.getShopName());
		// The discount string is parsed and multiplied by ten, so "0.85" displays as "8.5折". A
		// null or non-numeric string makes parseFloat throw.
		holder.discount.setText(Float.parseFloat(info.getDiscount())*10+"折");
		holder.balance.setText("￥"+info.getBalance());
		
		// A logo id above zero loads a thumbnail; zero or below shows the bundled card image.
		if (info.getLogo() > 0)
			ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrl(info.getLogo()), holder.shopIcon);
		else 
			holder.shopIcon.setImageResource(R.drawable.mine_card);
		
		// 根据等级设置对应的 vip 图标
		int res = R.drawable.vone;
		// Only levels 2 and 3 change the icon; any other level keeps the default set just above.
		switch (info.getLevel()) {
		case 2:res = R.drawable.vtwo;break;
		case 3:res = R.drawable.vth;break;
		}
        // Bounds come from the drawable's minimum size, because setCompoundDrawables draws nothing
        // without them. The icon sits to the left of the shop name.
        Drawable drawable = this.cardContext.getResources().getDrawable(res);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        holder.shopName.setCompoundDrawables(drawable,null,null,null);
        
		// The listeners capture the holder, position and card current at this bind. The next bind
		// of the row replaces them, so clicks never point at an item the row no longer shows.
		holder.cardUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCardUseClick(v, holder, position, info);
			}
		});
		
		holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPhoneClick(v, holder, position, info);
			}
		});
		
	}
	
	public interface CardActionListener {
		public void onCardUseClick(View v, CardHolder holder, int position, CardInfo info);
		public void onPhoneClick(View v, CardHolder holder, int position, CardInfo info);
	}
	
	public static class CardHolder {
		TextView shopName;
		TextView shopAddress;
		TextView balance;
		TextView discount;
		TextView recharge;
		TextView cardUse;
		ImageView phoneIcon;
		ImageView shopIcon;
	}
	

}
