/*
 * Renders appointment records as list rows showing a title with a type badge, end time, address,
 * sign-in progress, top payout, sign-in count, a photo and a state marker. createHolder looks up
 * the row's views once, when the base adapter builds a new row. bindHolder then rewrites every one
 * of those views for each position, so a reused row keeps nothing from its previous item. For that
 * reason the badge, photo and state icon are each set in every branch.
 */
package com.misavan.jiebuy.ui.appointment2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.text.DecimalFormat;
import java.util.List;

public class AppointmentAdapter extends BaseItemAdapter<AppointmentInfo>{

    public AppointmentAdapter(Context context) {
        super(context);
    }

	@Override
	public View inflateItem(LayoutInflater inflater) {
		// Inflating with a null parent means the root's layout_* attributes from the XML are not
		// applied.
		return inflater.inflate(R.layout.item_appointment_list, null);
	}

	@Override
	public Object createHolder(View view, AppointmentInfo item) {
    	AppointmentHolder holder = new AppointmentHolder();
		holder.photo = (ImageView) view.findViewById(R.id.img_photo);
		holder.title = (TextView) view.findViewById(R.id.tv_title);
		holder.time = (TextView) view.findViewById(R.id.tv_time);
		holder.address = (TextView) view.findViewById(R.id.tv_address);
		holder.progress = (ProgressBar) view.findViewById(R.id.progress);
		holder.money = (TextView) view.findViewById(R.id.tv_money);
		holder.count = (TextView) view.findViewById(R.id.tv_num);
		holder.percent = (TextView) view.findViewById(R.id.tv_percent);
		holder.each = (TextView) view.findViewById(R.id.tv_each);
		holder.stateIcon = (ImageView) view.findViewById(R.id.img_state);
		return holder;
	}

	@Override
	public void bindHolder(View view, Object holder, AppointmentInfo item,int position) {
		AppointmentHolder _holder = (AppointmentHolder) holder;
    	_holder.title.setText(item.getTitle());
    	// Type 1 puts one badge drawable at the right end of the title, and any other type puts
    	// the other. setBounds is required because setCompoundDrawables draws nothing for a
    	// drawable whose bounds are empty.
    	if(item.getType() == 1){
            Drawable nav_up = context.getResources().getDrawable(R.drawable.img_logo_adactive);
            nav_up.setBounds(0,0,nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
            _holder.title.setCompoundDrawables(null,null,nav_up,null);
            _holder.title.setCompoundDrawablePadding(5);
    	}else{
            Drawable nav_up = context.getResources().getDrawable(R.drawable.img_logo_shopactive);
            nav_up.setBounds(0,0,nav_up.getMinimumWidth(),nav_up.getMinimumHeight());
            _holder.title.setCompoundDrawables(null,null,nav_up,null);
            _holder.title.setCompoundDrawablePadding(5);
    	}
		
		
    	// The end time is formatted as month-day hour:minute, followed by a fixed suffix.
    	_holder.time.setText(DateUtils.formatDate(item.getEndDatetime(), "MM-dd HH:mm") + "结束");
    	_holder.address.setText(item.getAddress());
    	// The bar gets the completion value through NumberUtils.toInt, while the label shows it
    	// with one decimal: 45.67 reads as "45.7%".
    	_holder.progress.setProgress(NumberUtils.toInt(item.getSignActInComp()));
		
    	_holder.percent.setText(new DecimalFormat("0.0").format(item.getSignActInComp()) + "%");
		_holder.each.setText("最高可得");
		
		_holder.money.setText("￥" + item.getSignActInMaxGiMo());
		
		_holder.count.setText("已签到" + item.getSignActInCompCount() + "人");
		
		// A positive photo id becomes a sized image URL, loaded with the default picture as
		// placeholder. Any other id shows the default picture directly, so a reused row does not
		// keep the previous row's photo.
		if (item.getSignActInPhoId() > 0 ) {
			ImageLoaderHelper.displayImageWithPlaceholder(ImageLoaderHelper.buildFileImageUrl(String.valueOf(item.getSignActInPhoId()), "_828x414"), _holder.photo, R.drawable.img_active_default);
		}
		else
			_holder.photo.setImageResource(R.drawable.img_active_default);
    	
    	// States 3 and 4 each show their own icon. Every other state hides the icon with GONE,
    	// which also clears an icon left visible on a reused row.
    	switch (item.getState()) {
    	case 3: {
    		_holder.stateIcon.setImageResource(R.drawable.img_appo_completed);
    		_holder.stateIcon.setVisibility(View.VISIBLE);
    		break;
    	}
    	case 4: {
    		_holder.stateIcon.setImageResource(R.drawable.img_appo_end);
    		_holder.stateIcon.setVisibility(View.VISIBLE);
    		break;
    	}
    	default: {
    		_holder.stateIcon.setVisibility(View.GONE);
    		break;
    	}
    	}
	}

	@Override
	public void setData(List<AppointmentInfo> data) {
		super.setData(data);
	}

    /**
     * The fields are private, but the outer adapter can still read and write them because this is
     * a nested class.
     */
    public static class AppointmentHolder {
		private ImageView photo;
		private ImageView stateIcon;
		private TextView title;
		private TextView time;
		private TextView address;
		private TextView money;
		private TextView count;
		private TextView percent;
		private TextView each;
		private ProgressBar progress;
    }

}
