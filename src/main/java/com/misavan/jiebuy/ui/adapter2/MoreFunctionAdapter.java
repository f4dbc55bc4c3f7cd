/*
 * Lists the chat tool entries built from ChatToolResources' parallel icon and label arrays. Each
 * entry is rendered as an image with a caption, and rows are reused through a holder kept in the
 * view tag.
 */
package com.misavan.jiebuy.ui.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.MoreFunction;
import com.misavan.jiebuy.util.ChatToolResources;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

public class MoreFunctionAdapter extends BaseAdapter{
	
	
	
	/**
	 * 点击更多下的每一项类
	 */
	class MoreFunctionHolder{
		 private ImageView imageView;
		 private TextView introducedView;
		public ImageView getImageView() {
			return imageView;
		}
		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
		public void setIntroducedView(TextView introducedView) {
			this.introducedView = introducedView;
		}
		public TextView getIntroducedView() {
			return introducedView;
		}
	}

	private LayoutInflater inflater;
	private List<MoreFunction> functions;

	public MoreFunctionAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		functions = new ArrayList<MoreFunction>();
		// Icons and labels are read at the same index, so the label array must be at least as long
		// as the icon array. Labels are resolved once here, and position records the index: the
		// third icon gets position 2.
		for (int i = 0; i < ChatToolResources.getChatToolIcons().length; i++) {
			MoreFunction moreFunction = new MoreFunction();
			moreFunction.setImageId(ChatToolResources.getChatToolIcons()[i]);
			moreFunction.setImageIdIntroduced(context.getResources().getString(
					ChatToolResources.getChatToolLabels()[i]));
			moreFunction.setPosition(i);
			functions.add(moreFunction);
		}
	}

	@Override
	public int getCount() {
		return functions.size();
	}

	@Override
	public Object getItem(int position) {
		return functions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoreFunction moreFunction = functions.get(position);
		 MoreFunctionHolder  moreFunctionHolder = null;
		if (null == convertView) {
			// Inflated with a null parent, so the root layout params of the item layout are not
			// applied.
			convertView = inflater.inflate(R.layout.more_image, null);
			moreFunctionHolder = new MoreFunctionHolder();
			moreFunctionHolder.setImageView((ImageView) convertView.findViewById(R.id.image));
			moreFunctionHolder.setIntroducedView((TextView)convertView.findViewById(R.id.image_introduced));
			convertView.setTag(moreFunctionHolder);
		} else {
			moreFunctionHolder = (MoreFunctionHolder) convertView.getTag();
		}

		// The icon is set as the background, not the image source, so it stretches to the view's
		// bounds.
		moreFunctionHolder.getImageView().setBackgroundResource(moreFunction.getImageId());
		moreFunctionHolder.getIntroducedView().setText(moreFunction.getImageIdIntroduced());
		return convertView;
	}
}
