/*
 * Binds a list of Long file ids to photo cells. Each row is inflated from one layout and its
 * ImageView is cached in a holder. bindViewHolder then shows the thumbnail for the id, or a
 * bundled placeholder when there is no photo.
 */
package com.misavan.jiebuy.ui.a.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class ShopPhotoAdapter extends BaseItemAdapter<Long> {
	public ShopPhotoAdapter(Context context) {
		super(context);
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.shop_photos_item, null);
		return view;
	}

	@Override
	public Object createViewHolder(View convertView, Long entityDO) {
		ViewHolder holder = new ViewHolder();
		holder.imageView = (ImageView) convertView
				.findViewById(R.id.iv_shop_photo);
		return holder;
	}

	@Override
	public void bindViewHolder(View convertView, Object holder,
			Long entityDO, int position) {
		ViewHolder holder2 = (ViewHolder) holder;
		// Only positive ids are loaded as thumbnails, and 0 or a negative id shows R.drawable.pic.
		// The comparison unboxes the Long, so entries must be non-null.
		if(entityDO>0L){
			ImageLoaderHelper.displayImage(
					ImageLoaderHelper.buildFileThumbUrl(entityDO),
					holder2.imageView);
		}else{
			holder2.imageView.setImageResource(R.drawable.pic);
		}
	}

	private static class ViewHolder {
		public ImageView imageView;
	}

}
