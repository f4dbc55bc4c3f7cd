/*
 * Renders a mixed news feed with two row kinds: video rows for typeId 3, and article rows for
 * every other type. The layout is picked per item in createCustomView. createHolder then looks up
 * only the views that layout has, and bindHolder fills just those. getItemViewType and
 * getViewTypeCount tell the ListView there are two kinds, so a recycled row is only reused for an
 * item of the same kind. mode decides whether article rows show a type label and, for columns, the
 * author.
 */
package com.misavan.newsslow.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.misavan.jiebuy.ui.activitys.common.view.CircleDrawable;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.newsslow.model.NewsItem;
import com.misavan.slowjournalism.R;

public class NewsListAdapter extends BaseItemAdapter<NewsItem> {
	/**
	 * 0 shows type labels and column author info on article rows. Any other value hides the type
	 * label.
	 */
	private int mode;

	public NewsListAdapter(Context context, int mode) {
		super(context);
		this.mode = mode;
	}

	@Override
	public View inflateItem(LayoutInflater inflater) {
		// Returns null. Rows here come from createCustomView, which picks the layout per item.
		return null;
	}

	@Override
	public View createCustomView(LayoutInflater inflater,
			final NewsItem subject) {
		// Must use the same test as createHolder, bindHolder and getItemViewType. Otherwise a
		// holder would look up ids its layout does not have.
		if (subject.getTypeId() == 3) {
			View vCustom = inflater
					.inflate(R.layout.news_videolist_item, null);
			return vCustom;
		} else {
			View vCustom = inflater.inflate(R.layout.news_newslist_item, null);
			return vCustom;
		}
	}

	@Override
	public Object createHolder(View view, final NewsItem item) {
		NewsListViewHolder holder = new NewsListViewHolder();
		// Video holders fill only title and photo and leave the other fields null. bindHolder
		// never touches those fields for type 3.
		if (item.getTypeId() == 3) {
			holder.titleView = (TextView) view.findViewById(R.id.tv_news_title);
			holder.photoView = (ImageView) view.findViewById(R.id.img_photo);
		} else {
			holder.titleView = (TextView) view.findViewById(R.id.tv_news_title);
			holder.photoView = (ImageView) view.findViewById(R.id.img_photo);
			holder.contentView = (TextView) view
					.findViewById(R.id.tv_news_content);
			holder.timeView = (TextView) view.findViewById(R.id.tv_news_time);
			holder.typeView = (TextView) view.findViewById(R.id.tv_news_type);
			holder.authorNameView = (TextView) view
					.findViewById(R.id.iv_author_name);
			holder.authorHeadView = (ImageView) view
					.findViewById(R.id.iv_author_head);
		}
		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 for type 3 and 0 otherwise. Android requires each result to lie in 0 to
		// getViewTypeCount() - 1, and each kind must match the layout createCustomView chose.
		NewsItem item = items.get(position);
		if (item.getTypeId() != 3) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two kinds, matching the values 0 and 1 that getItemViewType returns.
		return 2;
	}

	@Override
	public void bindHolder(View view, Object objHolder, final NewsItem item,
			int index) {
		NewsListViewHolder holder = (NewsListViewHolder) objHolder;
		if (item.getTypeId() == 3) {
			if (item.getFiPsId() > 0L) {
				String url = ImageLoaderHelper.buildNewsImageUrl(
						item.getFiPsId(), "300x600");
				ImageLoaderHelper.displayImage(url, holder.photoView);
			} else {
				holder.photoView.setImageResource(R.drawable.img_appo_default);
			}
			holder.titleView.setText(item.getTitle());
		} else {
			// Only the 推荐 tab (mode 0) mixes the types, so its rows carry the type's label, as the tabs name them.
			if (mode == 0) {
				// Author views are hidden first, so only the type-4 branch below turns them back
				// on for this bind.
				holder.typeView.setVisibility(View.VISIBLE);
				holder.authorNameView.setVisibility(View.GONE);
				holder.authorHeadView.setVisibility(View.GONE);
				// Type 1 and type 2 rows get a label only. Type 4 additionally shows the author's
				// nickname and a circular avatar.
				if (item.getTypeId() == 1) {
					holder.typeView.setText("慢读");
				} else if (item.getTypeId() == 2) {
					holder.typeView.setText("快读");
				} else if (item.getTypeId() == 4) {
					// 专栏显示
					holder.authorNameView.setVisibility(View.VISIBLE);
					holder.authorHeadView.setVisibility(View.VISIBLE);
					// The avatar loads asynchronously, so the image is set on this ImageView
					// later, from loadAvatar's callback.
					loadAvatar(holder.authorHeadView, item.getAvatarId());
					holder.authorNameView.setText(item.getNickName());
					holder.typeView.setText("专栏");
				} else {
					holder.authorNameView.setVisibility(View.GONE);
					holder.authorHeadView.setVisibility(View.GONE);
				}
			} else {
				holder.typeView.setVisibility(View.GONE);
			}

			// Same rule as the video branch: ids above 0 load a "300x600" image, and any other id
			// shows img_appo_default.
			if (item.getFiPsId() > 0L) {
				String url = ImageLoaderHelper.buildNewsImageUrl(
						item.getFiPsId(), "300x600");
				ImageLoaderHelper.displayImage(url, holder.photoView);
			} else {
				holder.photoView.setImageResource(R.drawable.img_appo_default);
			}
			holder.titleView.setText(item.getTitle());
			// Intro is filled only by parseAuthorNewsList. Items from the other parsers carry null
			// here.
			holder.contentView.setText(item.getIntro());
			// createTime formatted as "yyyy-MM-dd HH:mm".
			holder.timeView.setText(DateUtils.formatMillis(
					item.getCreateTime(), "yyyy-MM-dd HH:mm"));
		}
	}

	/**
	 * Builds a file-image URL from the avatar id with the "_104x104" suffix. It then uses
	 * Universal Image Loader's loadImage, not displayImage, so the bitmap can be wrapped in a
	 * CircleDrawable before it is set. A failed load or a null bitmap shows the head_portrait_
	 * drawable, also wrapped round.
	 */
	private void loadAvatar(final ImageView imageView, long avatarId) {
		String url = ImageLoaderHelper.buildFileImageUrl(
				String.valueOf(avatarId), "_104x104");
		ImageLoader.getInstance().loadImage(url,
				ImageLoaderHelper.defaultOptions(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// The fallback bitmap is decoded from resources on each failure, not
						// cached.
						imageView.setImageDrawable(new CircleDrawable(
								BitmapFactory.decodeResource(
										context.getResources(),
										R.drawable.head_portrait_)));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						// A completed load can still hand back null, so that case uses the same
						// round fallback as a failure.
						if (loadedImage != null) {
							imageView.setImageDrawable(new CircleDrawable(loadedImage));
						} else
							imageView.setImageDrawable(new CircleDrawable(
									BitmapFactory.decodeResource(
											context.getResources(),
											R.drawable.head_portrait_)));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	/**
	 * One holder type for both layouts. Only titleView and photoView exist in video rows.
	 */
	public class NewsListViewHolder {
		public TextView titleView;
		public TextView timeView;
		public TextView typeView;
		public TextView contentView;
		public TextView authorNameView;

		public ImageView photoView;
		public ImageView authorHeadView;
	}
}
