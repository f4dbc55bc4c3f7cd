/*
 * Builds one TextView per adapter page inside a horizontal LinearLayout, and draws the indicator
 * bar and dividers itself in onDraw. setViewPager must be called with an adapter in place; its
 * page listener feeds scroll position and offset, which scroll the strip and move the indicator,
 * and the selected page, which recolours the tabs. notifyDataSetChanged rebuilds the tabs after
 * adapter changes. Colour and size setters store a value and then either restyle the tabs or just
 * redraw.
 */
package com.misavan.jiebuy.ui.activitys.common.view.tabStrlpProLibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of tabs (one per page title of a ViewPager's adapter) with an indicator line
 * that follows the pager while it scrolls. Tapping a tab opens its page; the selected tab's text
 * uses the "select" colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;
	/**
	 * Page at the pager's left edge during a scroll, with currentPositionOffset (0 to 1) toward
	 * the next page; together they place the indicator.
	 */
	private int currentPosition;
	private float currentPositionOffset;
	private int selectedPosition;
	/**
	 * Last scroll applied, so repeated identical positions skip scrollTo.
	 */
	private int lastScrollX;

	private int indicatorColor = 0xFF666666;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF666666;
	private int textSelectColor = 0xFF666666;
	private int indicatorHeight;
	private int indicatorPadding;
	private int dividerPadding;
	private int tabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		// HorizontalScrollView does not draw itself by default, and onDraw here paints the
		// indicator and dividers.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = dp(3);
		dividerPadding = dp(12);
		tabPadding = dp(24);
		dividerPaint.setStrokeWidth(dp(1));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentPositionOffset = positionOffset;
				View tab = tabsContainer.getChildAt(position);
				if (tab != null) {
					// Scrolling is proportional: halfway to the next page moves the strip half the
					// current tab's width.
					scrollToChild(position, (int) (positionOffset * tab.getWidth()));
				}
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				selectedPosition = position;
				updateTabStyles();
			}
		});
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		// Rebuilding from scratch drops the old tabs, so an adapter whose count changed is picked
		// up.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title != null ? title : "");
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Starts from the pager's current page so the indicator and colour are right before any
		// scroll event.
		currentPosition = selectedPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Padding is reapplied here so that setTabPaddingLeftRight also reaches existing tabs.
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setTextColor(i == selectedPosition ? textSelectColor : textColor);
		}
		invalidate();
	}

	private void scrollToChild(int position, int offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab == null) {
			return;
		}
		int newScrollX = tab.getLeft() + offset;
		// Apart from the very first position, the tab is kept centred: a 120-wide tab at left 360
		// in a 400-wide strip gives 360 - (200 - 60) = 220.
		if (position > 0 || offset > 0) {
			newScrollX -= getWidth() / 2 - tab.getWidth() / 2;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (isInEditMode() || count == 0) {
			return;
		}
		int height = getHeight();
		// min guards against a stale position beyond the tabs after the adapter shrank.
		View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
		float left = current.getLeft();
		float right = current.getRight();
		if (currentPositionOffset > 0f && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			// Blends the edges of the current and next tab by the offset; at 0.25 the left edge
			// lies a quarter of the way toward the next tab's left.
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		rectPaint.setColor(indicatorColor);
		// The indicator runs along the bottom edge, inset by indicatorPadding on each side.
		canvas.drawRect(left + indicatorPadding, height - indicatorHeight, right - indicatorPadding, height,
				rectPaint);
		dividerPaint.setColor(dividerColor);
		// Dividers go only between tabs, at each tab's right edge except the last.
		for (int i = 0; i < count - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	public void setIndicatorColorResource(int resId) {
		indicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setTextColorResource(int resId) {
		textColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setTextSelectColorResource(int resId) {
		textSelectColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		indicatorHeight = indicatorHeightPx;
		invalidate();
	}

	/** Horizontal inset of the indicator from the tab's edges, in pixels. */
	public void setIndicatorPadding(int indicatorPaddingPx) {
		indicatorPadding = indicatorPaddingPx;
		invalidate();
	}

	/** Top and bottom inset of the dividers, in pixels. */
	public void setDividerPadding(int dividerPaddingPx) {
		dividerPadding = dividerPaddingPx;
		invalidate();
	}

	public void setTabPaddingLeftRight(int paddingPx) {
		tabPadding = paddingPx;
		updateTabStyles();
	}

	/**
	 * Converts dp to pixels, truncating fractions.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
