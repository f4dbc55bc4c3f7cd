/*
 * Pages a list of Views supplied by the caller, replacing the whole set through setViews or clear.
 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged makes the pager drop and
 * rebuild each page, and that is what lets a new list appear. instantiateItem adds a view and
 * returns it as the page key, and destroyItem removes it.
 */
package com.misavan.jiebuy.ui.adapter.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    public void clear() {
        // Notifies only when something was removed. The caller's list itself is emptied, since
        // views holds that same reference.
        if (views != null && views.size() > 0){
            views.clear();
            this.notifyDataSetChanged();
        }
    }

    public void setViews(List<View> views) {
        this.views = views;
        this.notifyDataSetChanged();
    }

    // Pages take 90% of the width when there is more than one, so the next page peeks in
    @Override
    public float getPageWidth(int position) {
        return getCount() > 1 ? 0.9f : 1.0f;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

}
