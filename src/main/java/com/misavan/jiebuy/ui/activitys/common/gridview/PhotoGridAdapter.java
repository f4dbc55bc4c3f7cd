/*
 * Binds a list of Long file ids to photo grid cells, where two negative sentinel ids stand for an
 * add button and a default portrait. displayMode picks which pair of image and press views in
 * grid_photo_item is used. For positive ids it shows a thumbnail URL. When idToNameMap gives a
 * path that ImageLoaderHelper has cached, or that exists as a file, it displays that path instead.
 */
package com.misavan.jiebuy.ui.activitys.common.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.FileUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

import java.util.Map;

public class PhotoGridAdapter extends BaseItemAdapter<Long> {
	/**
	 * Only the value 2 is tested; 1 or any other value selects the rect views.
	 */
	private int displayMode;// 1-rect 2-round
	/**
	 * Stays null when the two-argument constructor is used, and then every positive id uses the
	 * thumbnail URL.
	 */
	Map<Long, String> idToNameMap;

	public static class ViewHolder {
		public ImageView imageView;
		public View pressView;
	}

	public PhotoGridAdapter(Context context, int displayMode) {

		super(context);
		this.displayMode = displayMode;
		this.alwaysInflate = true;
	}

	public PhotoGridAdapter(Context context, Map<Long, String> idToNameMap, int displayMode) {

		super(context);
		this.displayMode = displayMode;
		this.idToNameMap = idToNameMap;
		this.alwaysInflate = true;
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
		if (displayMode == 2) {
			// The round icon id comes from the easeui library's R class, while its press view uses
			// this app's R.
			holder.imageView = (ImageView) item.findViewById(com.hyphenate.easeui.R.id.icon);
			holder.pressView = item.findViewById(R.id.icon_press);
		} else {
			holder.imageView = (ImageView) item.findViewById(R.id.icon_rect);
			holder.pressView = item.findViewById(R.id.icon_rect_press);
		}
		return holder;

	}

	// 给Holder赋值
	@Override
	public void bindHolder(View item, Object holderObj, Long entry, int index) {

		ViewHolder holder = (ViewHolder) holderObj;
		holder.imageView.setVisibility(View.VISIBLE);
		holder.pressView.setVisibility(View.VISIBLE);
		// Sentinels: -9999 shows the plus image and -9998 the portrait; the Long entry is unboxed
		// for each comparison.
		if (entry == -9999L) {
			holder.imageView.setImageResource(R.drawable.plus);
		} else if (entry == -9998L) {
			holder.imageView.setImageResource(R.drawable.head_portrait_);
		} else if (entry > 0) {
			// This URL is the default source, overridden below only by a mapped local path that is
			// cached or present on disk. For example, id 42 mapped to an existing "/sdcard/a.jpg"
			// displays that file.
			String imageId = ImageLoaderHelper.buildFileThumbUrl(entry);
			if (idToNameMap != null) {
				String imagePath = idToNameMap.get(entry);
				if (!CommonUtils.isEmpty(imagePath)) {
					imagePath = "" + imagePath;
					if (ImageLoaderHelper.isImageCached(imagePath)) {
						imageId = imagePath;
					} else if (FileUtils.fileExists(idToNameMap.get(entry))) {
						imageId = imagePath;
					}
				}
			}
			ImageLoaderHelper.displayImage(imageId, holder.imageView);
		} else {
			// Zero and negative ids other than the two sentinels also fall back to the portrait.
			holder.imageView.setImageResource(R.drawable.head_portrait_);
		}
	}
}
