/*
 * Feeds a ViewPager a list of ImageViews and wraps positions onto that list, so several images can
 * be paged through again and again. destroyItem leaves pages attached; instead instantiateItem
 * detaches a view from its current parent before adding it again.
 */
package com.misavan.jiebuy.ui.adapter.item;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<ImageView> images;

    public void setImages(List<ImageView> viewList) {
        images = viewList;
    }

    // A large count lets the pager cycle through the images repeatedly
    @Override
    public int getCount() {
        return images.size() > 1 ? 10000 : images.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        if (images == null || images.size() == 0)
            return null;
        // Each position maps to index position % size: with three images, position 7 gives index
        // 1. One ImageView serves many positions and is never removed in destroyItem, so it must
        // leave its old parent first, as a View can have only one parent.
        if (images.get(position % images.size()).getParent() != null)
            ((ViewPager) images.get(position % images.size()).getParent()).removeView(images.get(position % images.size()));
        ((ViewPager) container).addView(images.get(position % images.size()), 0);
        return images.get(position % images.size());
    }
}
