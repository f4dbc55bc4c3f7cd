/*
 * Shows a two-page tab view: a ViewPager fed by the inner ActivityCenterPagerAdapter, with a
 * PagerSlidingTabStrip bound to it as the tab header. The titles array is the one shared source
 * for the page count and the tab labels. Each page is an ActivityCenterListFragment created with
 * its position, which that fragment uses to choose its content. buildConvertView does all the
 * wiring and styling, and it must run before the pager is shown.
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

public class ActivityCenterFragment extends BaseFragment{
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private ActivityCenterPagerAdapter pagerAdapter;
	private Drawable oldBackground = null;
	/**
	 * The length sets how many pages exist, and the entries are the tab labels. Position 0 and 1
	 * are the values ActivityCenterListFragment branches on, so adding a title adds a page it must
	 * handle.
	 */
	private final String[] titles = { "互动", "咨询" };

	public ActivityCenterFragment() {
		super();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public int onMyCreateView() {
		return R.layout.news_activitycenter_lay;
	}

	@Override
	protected void buildConvertData() {
		
	}

	@Override
	protected void buildConvertView(View contentView) {
		tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.tabs);
		viewPager = (ViewPager) contentView.findViewById(R.id.pager);
		// Pages are added through getChildFragmentManager(), not getFragmentManager().
		pagerAdapter = new ActivityCenterPagerAdapter(
				getChildFragmentManager());

		viewPager.setAdapter(pagerAdapter);

		tabStrip.setViewPager(viewPager);
		
		tabStrip.setTextColorResource(R.color.white);
		tabStrip.setTextSelectColorResource(R.color.white);
		tabStrip.setIndicatorColorResource(R.color.white);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		// dpToPxInt turns density-independent sizes into pixels for this device, so the tab
		// spacing and indicator look the same size across screen densities.
		tabStrip.setTabPaddingLeftRight(DeviceUtils.dpToPxInt(getApplicationContext(), 16.0F));
		tabStrip.setIndicatorHeight(DeviceUtils.dpToPxInt(getApplicationContext(), 3.0F));
		tabStrip.setIndicatorPadding(DeviceUtils.dpToPxInt(getApplicationContext(), 10.0F));
	}

	@Override
	protected void buildListeners() {
	}

	public class ActivityCenterPagerAdapter extends FragmentPagerAdapter {
		public ActivityCenterPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when the manager does not already hold a
			// fragment for the position. The position therefore travels in the new fragment's
			// arguments rather than in a field here.
			return ActivityCenterListFragment.newInstance(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

}
