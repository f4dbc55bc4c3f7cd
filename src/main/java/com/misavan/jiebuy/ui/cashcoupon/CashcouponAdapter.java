/*
 * Renders cash coupon ledger entries through BaseItemAdapter's inflate, create-holder and bind
 * hooks. Each row shows a signed, coloured amount, a fixed label for the entry's source code and
 * the creation time.
 */
package com.misavan.jiebuy.ui.cashcoupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Cashcoupon;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

public class CashcouponAdapter extends BaseItemAdapter<Cashcoupon> {
	
	public CashcouponAdapter(Context context) {
		super(context);
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		return inflater.inflate(R.layout.item_mycashroll, null);
	}

	@Override
	public Object createHolder(View convertView, Cashcoupon data) {
		CashcouponHolder holder = new CashcouponHolder();
		holder.moneyText = (TextView) convertView.findViewById(R.id.tv_cashroll_money);
		holder.shopText = (TextView) convertView.findViewById(R.id.cashroll_tv_shopname);
		holder.timeText = (TextView) convertView.findViewById(R.id.cashroll_tv_time);
		return holder;
	}

	@Override
	public void bindHolder(View convertView, Object obj, Cashcoupon data, int position) {
		CashcouponHolder holder = (CashcouponHolder) obj;
		// Type 1 shows the count converted by NumberUtils.toInt with a plus in orange, and type 2
		// with a minus in green; for example, count 5 of type 2 shows -5. Other types keep the
		// recycled row's text and colour.
		if (data.getType() == 1) {
			holder.moneyText.setText("+" + NumberUtils.toInt(data.getCount()));
			holder.moneyText.setTextColor(context.getResources().getColor(R.color.orange_ff));
		} else if (data.getType() == 2) {
			holder.moneyText.setText("-" + NumberUtils.toInt(data.getCount()));
			holder.moneyText.setTextColor(context.getResources().getColor(R.color.green_3fc0));
		}
		// Source codes 1 to 6 map to fixed labels; any other code keeps whatever the recycled row
		// showed.
		if (data.getSource() == 1) {
			holder.shopText.setText("交易赠送获得");
		} else if (data.getSource() == 2) {
			holder.shopText.setText("官方赠送获得");
		} else if (data.getSource() == 3) {
			holder.shopText.setText("购物消费使用");
		} else if (data.getSource() == 4) {
			holder.shopText.setText("注册赠送获得");
		} else if (data.getSource() == 5) {
			holder.shopText.setText("购物消费退还");
		} else if (data.getSource() == 6) {
			holder.shopText.setText("推荐用户获得");
		}
		// Creation time is shown to the minute with the yyyy-MM-dd HH:mm pattern.
		holder.timeText.setText(DateUtils.formatDate(data.getCreatetime(), "yyyy-MM-dd HH:mm"));

	}

	private static class CashcouponHolder {
		private TextView moneyText;
		private TextView shopText;
		private TextView timeText;
	}

}
