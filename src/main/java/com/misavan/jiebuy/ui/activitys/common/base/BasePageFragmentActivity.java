/*
 * Tabbed screen where a RadioGroup of tabs, a ViewPager of fragments and a sliding cursor image
 * stay in step. Subclasses fill fragments before initViews, and initData is the hook that runs
 * earlier. initViews binds the pager, keeps all pages alive and sizes the cursor to one tab's
 * share of the screen width. A tab tap moves the pager, a page change checks the matching tab and
 * animates the cursor, and both paths report through onTabSelected.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.misavan.jiebuy.ui.adapter.FragmentListAdapter;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * <ul>
 * <li>Description: 带标签页和滑动游标的基础页面</li>
 * </ul>
 */
public class BasePageFragmentActivity extends AbsFragmentActivity {

	/**
	 * Stays 0 until the first page change, when onScroll derives it from screenWidth. initViews
	 * sizes the view but does not store the width here.
	 */
	private int cursorWidth = 0;// 游标宽度
	private int currentIndex = 0;// 当前页的位置
	private int screenWidth;// 屏幕宽度

	protected ViewPager viewPager;
	private ImageView cursorView;
	private RadioGroup tabGroup;

	public List<Fragment> fragments = new ArrayList<Fragment>();// Fragmengt容器

	/**
	 * <p>
	 * 
	 * <ul>
	 * <li>Title: onScroll</li>
	 * <li>Description: 设置滚动条位置</li>
	 * 
	 * </ul>
	 */
	private void onScroll(int position) {
		if (cursorWidth == 0) {
			// Example: screenWidth 1080 with 3 fragments gives 360 pixels per tab.
			cursorWidth = screenWidth / fragments.size();// 单页面宽度
		}
		// Moving from tab 0 to tab 2 with a 360-pixel cursor animates x from 0 to 720.
		// setFillAfter keeps the cursor there, because the animation does not move the view
		// itself.
		Animation anim = new TranslateAnimation(cursorWidth * currentIndex, cursorWidth * position, 0, 0);
		currentIndex = position;

		anim.setFillAfter(true);
		anim.setDuration(300);
		cursorView.startAnimation(anim);
		setCursorWidth(cursorWidth);
	}

	/**
	 * <p>
	 * 
	 * <ul>
	 * <li>Title: setCursorWidth</li>
	 * <li>Description: 重新设置滚动条的宽度</li>
	 * 
	 * </ul>
	 */
	private void setCursorWidth(int carsorWidth) {
		// 改变滚动条宽度
		if (carsorWidth != cursorView.getWidth()) {
			// Layout params are only replaced when the width differs, so repeated calls with the
			// same width do not request a new layout.
			ViewGroup.LayoutParams lp = cursorView.getLayoutParams();
			lp.width = carsorWidth;
			cursorView.setLayoutParams(lp);
		}
	}

	/**
	 * 
	 * 
	 * <p>
	 * <ul>
	 * <li>Title: onCheckedChanged</li>
	 * <li>Description: 标签切换时翻到对应页面</li>
	 * </ul>
	 */
	RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			View radioButton = group.findViewById(checkedId);

			// The child index is used as the page index, so the group must hold exactly one button
			// per fragment, in fragment order.
			int current = group.indexOfChild(radioButton);
			viewPager.setCurrentItem(current);
			// A tap reaches onTabSelected here and again through onPageSelected once the page
			// changes. A swipe likewise calls it twice, through this listener. Overrides must
			// tolerate repeated calls for the same position.
			onTabSelected(current);
		}
	};

	/**
	 * 翻页监听
	 */
	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The cast requires every child of the group to be a RadioButton. Checking an already
			// checked button fires no change, so there is no loop with checkedListener.
			RadioButton radioButton = (RadioButton) tabGroup.getChildAt(position);
			radioButton.setChecked(true);
			// 设置滚动条位置
			onScroll(position);
			onTabSelected(position);

		}
	};

	/**
	 * 页面title栏切换触发事件
	 */
	protected void onTabSelected(int position) {

	}

	/*
	 * 
	 * <p> <ul> <li>Title: initViews</li> <li>Description:
	 * 初始化视图</li> </ul>
	 */
	@Override
	protected void initViews() {
		// 显示Fragment容器
		viewPager = (ViewPager) findViewById(R.id.tab_pager);
		// fragments must already be filled and non-empty. Its size sets the adapter's pages and
		// the offscreen limit, so every page stays created. It also divides screenWidth below, and
		// an empty list throws ArithmeticException.
		tabGroup = (RadioGroup) findViewById(R.id.tabs_rg);
		cursorView = (ImageView) findViewById(R.id.cursor);
		// 绑定Fragment适配器
		viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));

		// 预加载页面
		viewPager.setOffscreenPageLimit(fragments.size());

		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The full display width in pixels; the cursor track is assumed to span it.
		screenWidth = dm.widthPixels;
		// 设置游标的宽度
		setCursorWidth(screenWidth / fragments.size());
	}

	@Override
	public void setupActivity(Bundle savedInstanceState, int layout) {
		super.setupActivity(savedInstanceState, layout);
	}

	/*
	 * 
	 * <p> <ul> <li>Title: bindListeners</li> <li>Description:
	 * 绑定标签和翻页监听</li> </ul>
	 */
	@Override
	protected void bindListeners() {
		tabGroup.setOnCheckedChangeListener(checkedListener);
		// Both listeners are attached after initViews, so the initial page and tab set up there
		// trigger no callbacks.
		viewPager.setOnPageChangeListener(pageListener);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initData() {

	}
}
