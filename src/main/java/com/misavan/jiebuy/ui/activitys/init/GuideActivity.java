/*
 * Presents three full-screen guide images in a ViewPager with a row of dot indicators. The page is
 * left only through an enter button that appears on the last page. onCreate reads the screen size
 * first, because createPageView decodes each drawable sampled to that size; it then builds the
 * pages and, from their count, the dots. Each decoded bitmap is kept so onDestroy can recycle it,
 * and the adapter reuses the same ImageView instances instead of creating new ones.
 */
package com.misavan.jiebuy.ui.activitys.init;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.BitmapUtils;
import com.misavan.newsslow.ui.home.NewsSlowMainActivity;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * 
 */
public class GuideActivity extends Activity {

	private ViewPager viewPager;
	private LinearLayout bottomLayout;
	private List<ImageView> pageImages;
	/**
	 * Holds every decoded page bitmap, in page order, so that onDestroy can recycle them.
	 */
	private List<Bitmap> bitmaps;
	private ImageView[] dotViews;
	private ViewGroup dotContainer;
	private int screenWidth;
	private int screenHeight;

	private ImageView createPageView(int resdImgId) {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View view = inflater.inflate(R.layout.item_guide_image, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.guide_img);
		// The bitmaps list must already exist, so this method is only called from initPages, after
		// the list is created.
		Bitmap bitmap = BitmapUtils.decodeResourceSampled(getApplicationContext(), screenWidth, screenHeight, resdImgId);
		bitmaps.add(bitmap);
		imgView.setImageBitmap(bitmap);
		return imgView;
	}

	private void initPages() {
		pageImages = new ArrayList<ImageView>();
		bitmaps = new ArrayList<Bitmap>();
		// The number of images here sets the dot count. onPageSelected treats index 2, the third
		// image, as the last page.
		int imgs[] = { R.drawable.welcome_ad11_fw, R.drawable.welcome_ad12_fw, R.drawable.welcome_ad13_fw };
		for (int i = 0; i < imgs.length; i++) {
			pageImages.add(createPageView(imgs[i]));
		}
	}

	private void initDots() {
		dotViews = new ImageView[pageImages.size()];
		for (int i = 0; i < pageImages.size(); i++) {
			ImageView imageView = new ImageView(this);
			// Sizes are in raw pixels: a 41 by 41 view with 12 px padding on every side leaves 17
			// px for the dot drawable.
			LayoutParams params = new LayoutParams(41, 41);
			imageView.setLayoutParams(params);
			imageView.setPadding(12, 12, 12, 12);
			dotViews[i] = imageView;
			// Page 0 is shown first, so its dot starts focused to match.
			if (i == 0)
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.dot_focused));
			else
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.dot_normal));
			dotContainer.addView(imageView);
		}
	}

	private void goToMain() {
		ActivityNavigator.startActivityOfClass(GuideActivity.this, NewsSlowMainActivity.class);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, because Android rejects window features
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guide);

		// 取得屏幕宽高
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		dotContainer = (ViewGroup) findViewById(R.id.guide_viewgroup);
		bottomLayout = (LinearLayout) findViewById(R.id.bot_layout);
		bottomLayout.setVisibility(View.VISIBLE);
		final Button bntento = (Button) findViewById(R.id.into_btn);
		// The button stays hidden until onPageSelected reports the last page.
		bntento.setVisibility(View.GONE);

		initPages();
		initDots();

		GuidePagerAdapter adapter = new GuidePagerAdapter(pageImages);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				for (int i = 0; i < pageImages.size(); i++) {
					if (i == arg0)
						dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_focused));
					else
						dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_normal));
					// Only index 2 shows the button, so swiping back from the last page hides it
					// again.
					if (arg0 == 2) {
						bntento.setVisibility(View.VISIBLE);
					} else {
						bntento.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		bntento.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				goToMain();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// 回收图片资源
		for (Bitmap bmp : bitmaps) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
				System.gc();
			}

		}
		super.onDestroy();
	}

	class GuidePagerAdapter extends PagerAdapter {
		private List<ImageView> images;

		public GuidePagerAdapter(List<ImageView> images) {
			this.images = images;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// This only detaches the view. The ImageView stays in images and is added again by
			// instantiateItem when its page returns.
			container.removeView(images.get(position));
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(images.get(position));
			return images.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the guide can only be left through the enter button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			return true;
		}
		return false;
	}
}
