/*
 * Binds a given list of Long file ids to image cells from grid_photo_item, using its img view.
 * Positive ids are shown from their thumbnail URL through ImageLoaderHelper; zero or negative ids
 * show the bundled pic drawable. Unlike PhotoGridAdapter it has no display mode, no sentinel ids
 * and no local-path lookup.
 */
package com.misavan.jiebuy.ui.activitys.common.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

import java.util.List;

public class PhotoListAdapter extends BaseItemAdapter<Long> {
	public static class ViewHolder {
		public ImageView imageView;
	}

	public PhotoListAdapter(Context context, List<Long> entryList) {

		super(context, entryList);
	}

	// 创建Item布局
	@Override
	public View inflateItem(LayoutInflater inflater) {


		return inflater.inflate(R.layout.grid_photo_item, null);
	}

	// 创建ViewHolder
	@Override
	public Object createHolder(View item, Long fid) {

		ViewHolder holder = new ViewHolder();
		holder.imageView = (ImageView) item.findViewById(R.id.img);

		return holder;

	}

	// 给Holder赋值
	@Override
	public void bindHolder(View item, Object holderObj, Long entry, int index) {
		ViewHolder holder = (ViewHolder) holderObj;
		if (entry > 0) {
			String imageId = ImageLoaderHelper.buildFileThumbUrl(entry);
			ImageLoaderHelper.displayImage(imageId, holder.imageView);
		} else {
			holder.imageView.setImageResource(R.drawable.pic);
		}
		// Visibility is set after the image for every entry, so a cell bound from any id ends up
		// visible.
		holder.imageView.setVisibility(View.VISIBLE);
	}
}
