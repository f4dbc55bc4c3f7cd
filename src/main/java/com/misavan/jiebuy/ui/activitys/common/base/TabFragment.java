/*
 * Shows the child fragments in a ViewPager kept in step with a RadioGroup of tabs and a sliding
 * cursor image under them. Subclasses fill fragments before the view is built, because
 * buildConvertView hands the list to the adapter and divides the screen width by its size, so an
 * empty list fails there. Checking a tab moves the pager, and selecting a page checks the matching
 * tab and animates the cursor. Both paths call onTabSelected, which can therefore fire more than
 * once for one switch.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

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

import com.misavan.slowjournalism.R;
import com.misavan.jiebuy.ui.adapter.FragmentListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends BaseFragment {
    protected ViewPager viewPager;
    private RadioGroup tabGroup;
    private ImageView cursorView;
    private int cursorWidth = 0;
    private int screenWidth;
    private int lastPosition = 0;
    public List< Fragment > fragments = new ArrayList< Fragment >();
    RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The tab's index among the group's children is used as the page index, so the group
            // must hold only the tab buttons, in page order.
            int position = group.indexOfChild(group.findViewById(checkedId));
            viewPager.setCurrentItem(position);
            onTabSelected(position);
        }
    };
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            ((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
            moveCursor(position);
            onTabSelected(position);
        }
    };

    @Override
    protected void buildConvertView(View root) {
        viewPager = (ViewPager) root.findViewById(R.id.tab_pager);
        tabGroup = (RadioGroup) root.findViewById(R.id.tabs_rg);
        cursorView = (ImageView) root.findViewById(R.id.cursor);
        viewPager.setAdapter(new FragmentListAdapter(getChildFragmentManager(), fragments));
        // A limit equal to the page count keeps every child fragment alive instead of recreating
        // it on swipe.
        viewPager.setOffscreenPageLimit(fragments.size());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getFragmentActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        setCursorWidth(this.screenWidth / fragments.size());
    }

    private void moveCursor(int position) {
        if (this.cursorWidth == 0) {
            this.cursorWidth = this.screenWidth / fragments.size();
        }
        // The cursor slides from the previous tab's slot to the new one: with a 1080-pixel screen
        // and three tabs, going from tab 0 to tab 2 moves it from x 0 to 720, and fill-after
        // leaves it there.
        Animation animation = new TranslateAnimation(this.cursorWidth * this.lastPosition, this.cursorWidth * position, 0, 0);
        this.lastPosition = position;// 记录当前页面
        animation.setFillAfter(true);
        animation.setDuration(300);
        this.cursorView.startAnimation(animation);
        setCursorWidth(this.cursorWidth);
    }

    private void setCursorWidth(int width) {
        // Layout params are only reassigned when the width differs; before the first layout
        // getWidth returns 0, so the early calls apply the computed width.
        if (width != this.cursorView.getWidth()) {
            ViewGroup.LayoutParams params = this.cursorView.getLayoutParams();
            params.width = width;
            this.cursorView.setLayoutParams(params);
        }
    }

    protected void onTabSelected(int position) {
    }

    @Override
    protected void buildListeners() {
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void buildConvertData() {
    }

    @Override
    public void onClick(View v) {
    }
}
