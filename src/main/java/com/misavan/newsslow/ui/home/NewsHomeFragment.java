/*
 * Shows the news home screen: five tabs over a ViewPager, each page a NewsListFragment created
 * with its position. The titles array is the single source for the page count and the tab labels,
 * read by the inner NewsHomePagerAdapter. buildConvertView sets the adapter on the pager, binds
 * the tab strip to it and styles the strip with white text and indicator and transparent dividers.
 */
package com.misavan.newsslow.ui.home;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.BaseFragment;
import com.misavan.jiebuy.ui.activitys.common.view.tabStrlpProLibrary.PagerSlidingTabStrip;
import com.misavan.jiebuy.util.DeviceUtils;
import com.misavan.slowjournalism.R;

public class NewsHomeFragment extends BaseFragment implements View.OnClickListener{
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private NewsHomePagerAdapter pagerAdapter;
	private Drawable background = null;
	/**
	 * Positions 0 to 4 line up with these labels and are passed to NewsListFragment. Adding or
	 * removing an entry changes the number of pages.
	 */
	private final String[] titles = { "推荐", "慢读", "快读","视频","专栏"};

	public NewsHomeFragment() {
		super();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public int onMyCreateView() {
		return R.layout.news_home_lay;
	}

	@Override
	protected void buildConvertData() {
		
	}

	@Override
	protected void buildConvertView(View contentView) {
		tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.tabs);
		viewPager = (ViewPager) contentView.findViewById(R.id.pager);
		// The child fragment manager ties the page fragments to this fragment's lifecycle instead
		// of the activity's.
		pagerAdapter = new NewsHomePagerAdapter(
				getChildFragmentManager());

		viewPager.setAdapter(pagerAdapter);

		tabStrip.setViewPager(viewPager);
		
		tabStrip.setTextColorResource(R.color.white);
		tabStrip.setTextSelectColorResource(R.color.white);
		tabStrip.setIndicatorColorResource(R.color.white);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setTabPaddingLeftRight(DeviceUtils.dpToPxInt(getApplicationContext(), 16.0F));
		// The indicator here is 2dp tall, and the dividers get 6dp of padding.
		tabStrip.setIndicatorHeight(DeviceUtils.dpToPxInt(getApplicationContext(), 2.0F));
		tabStrip.setIndicatorPadding(DeviceUtils.dpToPxInt(getApplicationContext(), 10.0F));
		tabStrip.setDividerPadding(DeviceUtils.dpToPxInt(getApplicationContext(), 6.0F));
	}

	@Override
	protected void buildListeners() {
		
	}

	public class NewsHomePagerAdapter extends FragmentPagerAdapter {
		public NewsHomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// This is only called when the manager does not already hold a page for the position,
			// so each page's identity comes from its position argument.
			return NewsListFragment.newInstance(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

}
