/*
 * Serves a fixed list of prebuilt views as ViewPager pages, adding a page's view to the pager when
 * it is instantiated and removing that same view when it is destroyed.
 */
package com.misavan.jiebuy.ui.adapter2;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    // viewpager中的页面
    private List<View> pages;
    public ViewPagerAdapter(List<View> pages) {
        this.pages = pages;
    }
    // 销毁position位置的界面
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    // 返回要滑动的VIew的个数
    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Keeps PagerAdapter's default, which reports every page as unchanged, so data-set changes
        // do not move or drop existing pages.
        return super.getItemPosition(object);
    }

    // 这个方法用来实例化页卡
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position));
        // The view itself serves as the page key, which is why isViewFromObject compares by
        // identity.
        return pages.get(position);
    }

    // 判断视图与对象是否相同
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
