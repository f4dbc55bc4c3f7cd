/*
 * Builds rows for a grid or list of BlockInfo blocks, each showing a thumbnail, a name and an
 * activity count. inflateItem makes the row view, createHolder looks up its child views once, and
 * bindHolder fills them for one item and wires the photo tap to the listener given at
 * construction.
 */
package com.misavan.newsslow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.newsslow.model.BlockInfo;
import com.misavan.slowjournalism.R;

public class ActivityCenterAdapter extends BaseItemAdapter<BlockInfo> {

	/**
	 * May be null, in which case photo taps do nothing.
	 */
	private OnItemClickListener listener;

	public ActivityCenterAdapter(Context context,
			com.misavan.newsslow.ui.adapter.ActivityCenterAdapter.OnItemClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		// Inflating with a null parent means the root's layout_* attributes in the XML are not
		// applied.
		View view = inflater.inflate(R.layout.news_acitivitycenter_item, null);
		return view;
	}

	@Override
	public Object createHolder(View view, final BlockInfo item) {
		ActivityCenterViewHolder holder = new ActivityCenterViewHolder();
		holder.titleView = (TextView) view.findViewById(R.id.tv_title);
		holder.countView = (TextView) view.findViewById(R.id.tv_count);
		holder.photoView = (ImageView) view.findViewById(R.id.img_photo);
		return holder;
	}

	@Override
	public void bindHolder(View view, Object objHolder, final BlockInfo info,
			int index) {
		ActivityCenterViewHolder holder = (ActivityCenterViewHolder) objHolder;
		// A positive picture id loads a server thumbnail. Zero or negative ids show the bundled
		// pic drawable.
		if (info.getPsId() > 0L) {
			String url = ImageLoaderHelper.buildNewsThumbUrl(info.getPsId());
			ImageLoaderHelper.displayImage(url, holder.photoView);
		} else {
			holder.photoView.setImageResource(R.drawable.pic);
		}
		// A new click listener is set on every bind and captures this call's info, so a tap
		// reports the item last bound to the row.
		holder.photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onItemClick(info);

			}
		});
		holder.titleView.setText(info.getName());
		// Wraps the count in fixed Chinese text: a count of 5 is shown as "共5个活动".
		holder.countView.setText("共" + info.getBlockCount() + "个活动");
	}

	public class ActivityCenterViewHolder {
		public TextView titleView;

		public TextView countView;

		public ImageView photoView;

	}

	/**
	 * Callback for taps on a block's photo, receiving the BlockInfo bound to that row.
	 */
	public interface OnItemClickListener {
		public void onItemClick(BlockInfo info);
	}
}
