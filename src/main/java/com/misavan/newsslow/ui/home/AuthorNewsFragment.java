/*
 * Shows one author's news as a cached, pageable list with a profile header above it. newInstance
 * stores a type and author id, init reads them back, and loadData sends them to NewsController
 * together with the paging values. buildConvertView inflates the header with a default avatar,
 * onListViewReady attaches it, and onExtrasReady later fills it from an AuthorInfo. Tapping a news
 * item opens NewsInfoActivity on a detail page built from the item's id.
 */
package com.misavan.newsslow.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.view.CircleDrawable;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.newsslow.model.AuthorInfo;
import com.misavan.newsslow.model.NewsController;
import com.misavan.newsslow.model.NewsItem;
import com.misavan.newsslow.ui.adapter.NewUserInfoAdapter;
import com.misavan.slowjournalism.R;

import java.io.Serializable;

public class AuthorNewsFragment extends CachedRefreshListFragment {

	/**
	 * This is inflated with no parent, so it only appears once onListViewReady adds it as a list
	 * header.
	 */
	private View headerView;
	private ImageView headerImage;
	private ImageView sexImage;
	private TextView nickNameText;
	private TextView contentText;
	private TextView titleText;
	
	/**
	 * Together with type, this is read from the arguments in init and sent unchanged with every
	 * page request.
	 */
	private long authorId;
	private int type;
	private NewsController newsLoader = new NewsController();

	public static AuthorNewsFragment newInstance(int type,long id) {
		AuthorNewsFragment authorNewsFragment = new AuthorNewsFragment();
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putLong("authorId", id);
		authorNewsFragment.setArguments(b);
		return authorNewsFragment;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public int onMyCreateView() {
		return R.layout.news_list_lay;
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	protected void buildConvertView(View contentView) {
		super.buildConvertView(contentView);
		headerView = View.inflate(getContext(),
				R.layout.news_newuserinfolist_top, null);
		headerImage = (ImageView) headerView.findViewById(R.id.header_img);
		sexImage = (ImageView) headerView.findViewById(R.id.img_sex);
		nickNameText = (TextView) headerView.findViewById(R.id.nickName_text);
		contentText = (TextView) headerView.findViewById(R.id.cont_text);
		// A round default avatar stays in place until onExtrasReady supplies author data.
		headerImage.setImageDrawable(new CircleDrawable(BitmapFactory
				.decodeResource(getResources(), R.drawable.img_news_default_head)));
		titleText = (TextView) headerView.findViewById(R.id.tv_title);
		 // setCompoundDrawables draws a drawable using its own bounds, so the bounds are set to
		 // its minimum size first; without them the arrow would not appear.
		 Drawable leftdrawable=getResources().getDrawable(R.drawable.nav_arrow_w);
		 leftdrawable.setBounds(0, 0, leftdrawable.getMinimumWidth(), leftdrawable.getMinimumHeight()); 
         titleText.setCompoundDrawables(leftdrawable, null, null, null);
		// The title works as a back control and closes the hosting activity.
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentActivity().finish();
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		type=getArguments().getInt("type");
		authorId=getArguments().getLong("authorId");
		
	}

	@Override
	protected BaseItemAdapter createAdapter() {
		return new NewUserInfoAdapter(getFragmentActivity());
	}

	@Override
	public void onListViewReady(ListView list) {
		super.onListViewReady(list);
		// This uses the headerView inflated in buildConvertView, so that method must already have
		// run when the base class calls this.
		list.addHeaderView(headerView);
	}

	@Override
	public void onExtrasReady(Serializable extras) {
		// Null extras leave the header as it was. Any non-null value is cast to AuthorInfo.
		if (extras != null) {
			AuthorInfo item = (AuthorInfo) extras;
			// A positive join time is turned into a file image URL with the "_104x104" suffix and
			// loaded asynchronously. Zero or a negative value goes straight to the default avatar.
			if (item.getJoinTime() > 0) {
				ImageLoader.getInstance().loadImage(
						ImageLoaderHelper.buildFileImageUrl(
								String.valueOf(item.getJoinTime()),
								"_104x104"),
						ImageLoaderHelper.defaultOptions(),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// On a failed load the header falls back to the round default
								// avatar.
								headerImage.setImageDrawable(new CircleDrawable(
										BitmapFactory.decodeResource(
												headerImage.getResources(),
												R.drawable.img_news_default_head)));
							}

							@Override
							public void onLoadingComplete(
									String imageUri,
									View view,
									Bitmap loadedImage) {
								// A completed load can still deliver a null bitmap, which falls
								// back to the default avatar the same way as a failure.
								if (loadedImage != null) {
									headerImage.setImageDrawable(new CircleDrawable(
											loadedImage));
								} else {
									headerImage.setImageDrawable(new CircleDrawable(
											BitmapFactory
													.decodeResource(
															headerImage.getResources(),
															R.drawable.img_news_default_head)));
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.img_news_default_head);
				headerImage.setImageDrawable(new CircleDrawable(bitmap));
			}
			// The name wins when it is non-empty. Otherwise a non-zero author id is shown as text.
			// If neither is present, the text is left unchanged.
			if (!CommonUtils.isEmpty(item.getAuthorName())) {
				nickNameText.setText(item.getAuthorName());
			} else if (item.getAuthorId() != 0) {
				nickNameText.setText(String.valueOf(item.getAuthorId()));
			}
			// Level 10002 gets the woman icon. 10001 and every other value get the man icon.
			switch (item.getLevel()) {
			case 10001:
				sexImage.setImageResource(R.drawable.img_man_round);
				break;
			case 10002:
				sexImage.setImageResource(R.drawable.img_woman_round);
				break;
			default:
				sexImage.setImageResource(R.drawable.img_man_round);
				break;
			}
			contentText.setText(item.getAvatarUrl());
		}
	}

	@Override
	protected void onListItemClick(Object item) {
		// A null item is ignored.
		NewsItem entity = (NewsItem) item;
		if (entity != null) {
			Intent intent = new Intent();
			// The page takes the item id as newInId and a fixed config of font size 0.8 and bright
			// mode; for example, id 42 gives newInId=42.
			intent.putExtra(
					"url",
					"http://203.0.113.10:8080/news//app/newsDetail.html?newInId=" + entity.getId()
							+ "&config={\"fontSize\":0.8,\"mode\":\"bright\"}");
			startActivity(NewsInfoActivity.class, intent);
		}
	}

	@Override
	protected void loadData() {
		// Paging follows the same rule as the other lists, with the start index minus one, then
		// the type and author id. Results arrive through messageHandler.
		newsLoader.loadNewsListByAuthor(messageHandler, getFragmentActivity(),
				(getStartIndex() - 1), getPageSize(), type,authorId);
	}
}
