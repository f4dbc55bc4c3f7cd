/*
 * Turns Video items into list rows showing a full-width cover image in 16:9 proportion with the
 * shop name beneath, while the count view is always hidden. BaseItemAdapter drives the steps:
 * inflateItem builds the row, createViewHolder caches its three views, and bindView fills them for
 * each item.
 */
package com.misavan.jiebuy.ui.video;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Video;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class VideoListAdapter extends BaseItemAdapter<Video>{
	public VideoListAdapter(Context context) {
		super(context);
	}

	@Override
	public View inflateItem(LayoutInflater inflator) {
		return inflator.inflate(R.layout.item_video_list, null);
	}

	@Override
	public Object createViewHolder(View view, Video item) {
		VideoViewHolder holder = new VideoViewHolder();
		holder.photo = (ImageView) view.findViewById(R.id.img_photo);
		holder.name = (TextView) view.findViewById(R.id.tv_name);
		holder.num = (TextView) view.findViewById(R.id.tv_num);
		return holder;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void bindView(View view, Object itemHolder, Video item, int position) {
		VideoViewHolder holder = (VideoViewHolder) itemHolder;
		holder.name.setText(item.getShopName());
		
		// 图片按屏幕宽度 16:9 显示
		int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		// The height is the screen width times 9/16. For example, a width of 1080 px gives 607.5,
		// which is truncated to 607 px.
		int imgHeight =(int) (widthPixels/16.0*9.0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imgHeight);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		holder.photo.setLayoutParams(params);
		
		// An empty address shows the bundled default image, so a reused row does not keep the
		// previous item's picture.
		if(!CommonUtils.isEmpty(item.getImgAddr())){
			ImageLoaderHelper.displayVideoDefault(item.getImgAddr(), holder.photo);
		} else {
			holder.photo.setImageResource(R.drawable.img_video_default);
		}
		holder.num.setVisibility(View.GONE);
	}
	
	class VideoViewHolder{
		ImageView photo;
		TextView name;
		TextView num;
	}

}
