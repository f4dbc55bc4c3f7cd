/*
 * Binds WalletInfo records into transaction rows. Each row shows the balance, a date label chosen
 * by the record's age in days, the time, a signed amount coloured by direction, and an icon and
 * title chosen by category. createViewHolder caches the six views, and bindView fills them from
 * each record.
 */
package com.misavan.jiebuy.ui.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.WalletInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

public class WalletDetailsAdapter extends BaseItemAdapter<WalletInfo> {
	public WalletDetailsAdapter(Context context) {
		super(context);
	}

	@Override
	public View inflateItem(LayoutInflater inflator) {
		return inflator.inflate(R.layout.item_wallet_details,null);
	}

	@Override
	public Object createViewHolder(View view, WalletInfo item) {
		WalletDetailsHolder holder=new WalletDetailsHolder();
		holder.title= (TextView) view.findViewById(R.id.tv_wallet_title);
		holder.date= (TextView) view.findViewById(R.id.tv_wallet_date);
		holder.hour= (TextView) view.findViewById(R.id.tv_wallet_hour);
		holder.balance= (TextView) view.findViewById(R.id.tv_wallet_balance);
		holder.price= (TextView) view.findViewById(R.id.tv_wallet_price);
		holder.logo= (ImageView) view.findViewById(R.id.wallet_listlogo);
		return holder;
	}

	@SuppressWarnings("static-access")
	@Override
	public void bindView(View view, Object itemHolder, WalletInfo item,
			int position) {
		WalletDetailsHolder holder=(WalletDetailsHolder)itemHolder;
		// The balance is formatted by NumberUtils.formatTwoDecimals and then converted to text for
		// setText.
		holder.balance.setText(NumberUtils.formatTwoDecimals(item.getBalance())+"");
		// The age is the time elapsed since createtime, converted by DateUtils.toDays. Ages 0, 1
		// and 2 each get their own fixed label; any larger value shows the creation time formatted
		// by DateUtils.formatMillis.
		long days = DateUtils.toDays(System.currentTimeMillis() - item.getCreatetime());
		if(days==0){
			holder.date.setText("");
		}else if(days==1){
			holder.date.setText("");
		}else if(days==2){
			holder.date.setText("");
		}else{
			holder.date.setText(DateUtils.formatMillis(item.getCreatetime(), ""));
		}
		holder.hour.setText(DateUtils.formatMillis(item.getCreatetime(), ""));
		// An inout value of 1 shows the amount in green_3fc0 with a plus sign; any other value
		// shows it in orange_ff with a minus sign. For example, money 5 with inout 2 is shown as a
		// minus amount.
		if(item.getInout()==1){
			holder.price.setTextColor(context.getResources().getColor(R.color.green_3fc0));
			holder.price.setText("+"+NumberUtils.formatTwoDecimals(item.getMoney()));
		}else{
			holder.price.setTextColor(context.getResources().getColor(R.color.orange_ff));
			holder.price.setText("-"+NumberUtils.formatTwoDecimals(item.getMoney()));
		}
		
		// Categories 1 to 7 each set their own icon and show the record name. Any other category
		// leaves both the icon and the title as the view already had them.
		switch(item.getCate()){
			case 1:
				holder.logo.setImageResource(R.drawable.wallet_consumption);
				holder.title.setText(item.getName()+"");
				break;
			case 2:
				holder.logo.setImageResource(R.drawable.wallet_recharge);
				holder.title.setText(item.getName()+"");
				break;
			case 3:
				holder.logo.setImageResource(R.drawable.wallet_refund);
				holder.title.setText(item.getName()+"");
				break;
			case 4:
				holder.logo.setImageResource(R.drawable.wallet_withdrawals);
				holder.title.setText(item.getName()+"");
				break;
			case 5:
				holder.logo.setImageResource(R.drawable.wallet_into);
				holder.title.setText(item.getName()+"");
				break;
			case 6:
				holder.logo.setImageResource(R.drawable.wallet_share);
				holder.title.setText(item.getName()+"");
				break;
			case 7:
				holder.logo.setImageResource(R.drawable.wallet_sign);
				holder.title.setText(item.getName()+"");
				break;
			default:
				break;
		}
	}
	/**
	 * Public fields so bindView can fill the six cached views directly.
	 */
	public class WalletDetailsHolder{
		public TextView title;
		public TextView date;
		public TextView hour;
		public TextView balance;
		public TextView price;
		public ImageView logo;
	}

}
