/*
 * Builds a full-screen image gallery in code: a ViewPager over the URL array from the intent, with
 * a page counter at the bottom. UrlPagerAdapter creates one ProgressImageView per page on demand
 * and removes it when the pager discards it, and a tap on a picture finishes the activity. The
 * page-change listener and the direct showIndex call after setCurrentItem keep the counter in step
 * with the pager. Both read indexText, so the counter view must exist before either runs.
 */
package com.misavan.jiebuy.ui.activitys.common.gallery;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.gallery.lib.ProgressImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Full-screen gallery of image URLs: extras "imgArray" (String[]) and "currentIndex" (the page
 * shown first). Pages are swiped, pictures zoom, and a tap closes the gallery.
 */
public class GalleryUrlActivity extends Activity {

	private String[] urls;
	private TextView indexText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ImageLoader is a process-wide singleton. Initialising it only when it is not set up lets
		// this screen open on its own and leaves any existing configuration untouched.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		urls = getIntent().getStringArrayExtra("imgArray");
		if (urls == null) {
			urls = new String[0];
		}
		// Clamps the requested page into range: index 7 with 5 URLs gives 4, and -2 gives 0. With
		// no URLs, min(…, -1) is -1, and max lifts it to 0.
		int currentIndex = Math.max(0, Math.min(getIntent().getIntExtra("currentIndex", 0), urls.length - 1));

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager pager = new ViewPager(this);
		// A view built in code has no id, and ViewPager state is saved and restored per view id,
		// so one is generated.
		pager.setId(View.generateViewId());
		pager.setAdapter(new UrlPagerAdapter());
		root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		indexText = new TextView(this);
		indexText.setTextColor(Color.WHITE);
		indexText.setTextSize(16);
		FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		indexParams.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
		root.addView(indexText, indexParams);
		setContentView(root);

		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// Selecting page 0, which is already current, fires no onPageSelected, so the counter is
		// also set directly.
		pager.setCurrentItem(currentIndex);
		showIndex(currentIndex);
	}

	private void showIndex(int position) {
		// The counter is 1-based: position 2 of 5 shows 3/5. A single picture, or none, shows no
		// counter.
		indexText.setText(urls.length > 1 ? (position + 1) + "/" + urls.length : "");
	}

	private class UrlPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the views themselves, so instantiateItem returns the page and destroyItem
			// removes that same object.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ProgressImageView page = new ProgressImageView(GalleryUrlActivity.this);
			page.setImageUrl(urls[position]);
			page.getImageView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			page.loadImage();
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
