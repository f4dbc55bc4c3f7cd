/*
 * Lists group-buy cards as rows showing face value, industry and a validity range. When a row is
 * built, the holder setup also fixes its layout state: the buy button is hidden, the time line is
 * shown and the dotted line is drawn on a software layer. bindHolder only writes the three texts,
 * so those fixed states stay as set for the life of each row.
 */
package com.misavan.jiebuy.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

public class GrouponCardAdapter extends BaseItemAdapter<CardInfo>{
	
	public Context grouponContext;
	
	public GrouponCardAdapter(Context context) {
		super(context);
		this.grouponContext = context;
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		return inflater.inflate(R.layout.my_groupons_jb_frame_item_lay, null);
	}

	@Override
	public Object createHolder(View view, CardInfo item) {
		GrouponCardHolder holder = new GrouponCardHolder();
		holder.value = (TextView) view.findViewById(R.id.tv_card_value);
		holder.category = (TextView) view.findViewById(R.id.tv_card_category);
		holder.time = (TextView) view.findViewById(R.id.tv_card_time);
		holder.buyButton = (Button) view.findViewById(R.id.bt_groupons_buy);
		holder.dottedLine = view.findViewById(R.id.vw_dotted_line);
		// Done once here rather than in bindHolder because the layer type belongs to the view and
		// survives reuse.
		holder.dottedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		holder.buyButton.setVisibility(View.GONE);
		holder.time.setVisibility(View.VISIBLE);
		return holder;
	}

	@Override
	public void bindHolder(View view, Object h, CardInfo item, int position) {
		GrouponCardHolder holder = (GrouponCardHolder) h;
		CardInfo info = item;
		// The two dates are joined with a hyphen exactly as returned, with no date formatting.
		holder.time.setText(info.getEffectDate() + "-" + info.getLostDate());
		holder.value.setText("￥" + info.getCardPar());
		holder.category.setText(info.getCardIndustry());
	}
	
	public static class GrouponCardHolder {
		public TextView value;
		public TextView category;
		public TextView time;
		public Button buyButton;
		public View dottedLine;
	}

}
