/*
 * Lists shop deduction coupons, each with a checkbox, and keeps at most one coupon selected. The
 * selected id starts from the constructor argument. Each bind checks and fully brightens the row
 * whose id matches, and unchecks and dims every other row. A checkbox tap updates the id and
 * redraws the whole list so the earlier choice clears. It then reports the new id and the coupon's
 * par value to the listener from setSelectListener, which must be set before the first tap.
 */
package com.misavan.jiebuy.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Deductions;
import com.misavan.jiebuy.ui.activitys.my.coupons.ShopGrouponsActivity;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

public class ShopDeductionAdapter extends BaseItemAdapter<Deductions>{
	
	public Context deductionContext;
	/**
	 * 0 means no coupon is selected, which is the value the click handler writes on uncheck.
	 */
	private long selectedId = 0;
	private ShopGrouponsActivity.DeductionSelectListener listener;
	
	public ShopDeductionAdapter(Context context, long selectedId) {
		super(context);
		this.deductionContext = context;
		this.selectedId = selectedId;
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		return inflater.inflate(R.layout.my_groupons_shop_frame_item_lay, null);
	}

	@Override
	public Object createHolder(View view, Deductions item) {
		ShopDeductionHolder holder = new ShopDeductionHolder();
		holder.shopImage = (ImageView) view.findViewById(R.id.iv_shop_img);
		holder.title = (TextView) view.findViewById(R.id.tv_card_list_title);
		holder.value = (TextView) view.findViewById(R.id.tv_card_value);
		holder.info = (TextView) view.findViewById(R.id.tv_card_info);
		holder.time = (TextView) view.findViewById(R.id.tv_card_time);
		holder.code = (TextView) view.findViewById(R.id.tv_card_code);
		holder.dottedLine =  view.findViewById(R.id.vw_dotted_line);
		holder.checkBox = (CheckBox) view.findViewById(R.id.selectbtn_cb);
		holder.shopLayout = (LinearLayout) view.findViewById(R.id.ll_shop);
		holder.dottedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		return holder;
	}

	@Override
	public void bindHolder(View view, Object h, final Deductions item, int position) {
		ShopDeductionHolder holder = (ShopDeductionHolder) h;
		final Deductions info = item;
		
		// Both branches set the check state and the background alpha, so a recycled row carries
		// nothing over from its last item. On the 0–255 scale, 80 is about a third opaque.
		if(info.getId() != selectedId){
			holder.checkBox.setChecked(false);
			holder.shopLayout.getBackground().setAlpha(80);
		}else{
			holder.checkBox.setChecked(true);
			holder.shopLayout.getBackground().setAlpha(255);
		}
		
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled itself when onClick runs, so isChecked gives
				// the new state. Checking selects this coupon's id and unchecking resets the
				// selection to 0.
				if (((CheckBox) v).isChecked())
					selectedId = info.getId();
				else 
					selectedId = 0;
				// Rebinds every visible row, which unchecks and dims the row that was selected
				// before.
				notifyDataSetChanged();
				listener.onDeductionSelected(selectedId, info.getPar());
			}
		});
		
		// Par value and minimum spend are shown as whole numbers through NumberUtils.toInt.
		holder.value.setText("￥" + NumberUtils.toInt(info.getPar()));
		holder.info.setText("需消费满￥"+ NumberUtils.toInt(info.getPriceUsed()) + "元");
		holder.title.setText(info.getShopName());
		holder.time.setText(info.getEffectDate() + "-" + info.getLostDate());
		// A null code shows the label with nothing after it.
		holder.code.setText("抵扣码：" + (info.getCode() == null ? "" : info.getCode()));
		// A null logo path or the string "0" falls back to the bundled picture; any other path is
		// built into a thumbnail URL.
		if (info.getShopLogo() != null && !"0".equals(info.getShopLogo()))
			ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrlByPath(info.getShopLogo()), holder.shopImage);
		else
			holder.shopImage.setImageResource(R.drawable.pic);
	}
	
	public void setSelectListener(ShopGrouponsActivity.DeductionSelectListener l)
	{
		listener = l;
	}
	
	public static class ShopDeductionHolder {
		public ImageView shopImage;
		public TextView title;
		public TextView value;
		public TextView info;
		public TextView time;
		public TextView code;
		public View dottedLine;
		public CheckBox checkBox;
		public LinearLayout shopLayout;
	}

}
