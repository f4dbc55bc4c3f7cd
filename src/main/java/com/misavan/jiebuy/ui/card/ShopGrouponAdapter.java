/*
 * Lists shop group-buy cards for display only. It uses the same row layout as the deduction list
 * but hides that layout's checkbox. createHolder looks up the views once per new row and puts the
 * dotted line on a software layer. bindHolder fills in the validity dates, face value, shop name,
 * code, logo and minimum spend on every bind.
 */
package com.misavan.jiebuy.ui.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

public class ShopGrouponAdapter extends BaseItemAdapter<CardInfo>{
	
	public Context shopContext;
	
	public ShopGrouponAdapter(Context context) {
		super(context);
		this.shopContext = context;
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		return inflater.inflate(R.layout.my_groupons_shop_frame_item_lay, null);
	}

	/**
	 * setLayerType requires API 11, and this annotation silences lint's NewApi check for that
	 * call.
	 */
	@SuppressLint("NewApi")
	@Override
	public Object createHolder(View view, CardInfo item) {
		ShopGrouponHolder holder = new ShopGrouponHolder();
		holder.shopImage = (ImageView) view.findViewById(R.id.iv_shop_img);
		holder.title = (TextView) view.findViewById(R.id.tv_card_list_title);
		holder.value = (TextView) view.findViewById(R.id.tv_card_value);
		holder.info = (TextView) view.findViewById(R.id.tv_card_info);
		holder.time = (TextView) view.findViewById(R.id.tv_card_time);
		holder.code = (TextView) view.findViewById(R.id.tv_card_code);
		holder.dottedLine =  view.findViewById(R.id.vw_dotted_line);
		holder.dottedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		holder.checkBox = (CheckBox) view.findViewById(R.id.selectbtn_cb);
		return holder;
	}

	@Override
	public void bindHolder(View view, Object h, CardInfo item, int position) {
		ShopGrouponHolder holder = (ShopGrouponHolder) h;
		CardInfo info = item;
		// Both timestamps are formatted as year.month.day and joined with a hyphen.
		holder.time.setText(DateUtils.formatDate(info.getEffectTime(), "yyyy.MM.dd") + "-" + DateUtils.formatDate(info.getLostTime(), "yyyy.MM.dd"));
		holder.value.setText("￥" + NumberUtils.toInt(info.getCardPar()));
		holder.title.setText(info.getShopName());
		// A null code leaves just the label.
		holder.code.setText("抵扣码：" + (info.getShopCardCode() == null ? "" : info.getShopCardCode()));
		// A null logo id or the string "0" shows the bundled picture instead of a loaded
		// thumbnail.
		if (info.getShopLogoId() != null && !info.getShopLogoId().equals("0"))
			ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrlByPath(info.getShopLogoId()), holder.shopImage);
		else
			holder.shopImage.setImageResource(R.drawable.pic);
		
		holder.info.setText("需消费满￥"+ NumberUtils.toInt(info.getPriceUsed()) + "元");
		// The shared row layout carries a selection checkbox that this list never uses, so it is
		// hidden on each bind.
		holder.checkBox.setVisibility(View.GONE);
	}
	
	public static class ShopGrouponHolder {
		public ImageView shopImage;
		public TextView title;
		public TextView value;
		public TextView info;
		public TextView time;
		public TextView code;
		public View dottedLine;
		public CheckBox checkBox;
	}

}
