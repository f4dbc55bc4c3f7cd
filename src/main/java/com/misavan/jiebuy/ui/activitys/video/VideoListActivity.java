/*
 * Screen that hosts a VideoListFragment in the base frame layout, with a back button and a title;
 * the view, listener and data-loading hooks do nothing.
 */
package com.misavan.jiebuy.ui.activitys.video;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.slowjournalism.R;

public class VideoListActivity extends AbsFragmentActivity {

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private VideoListFragment listFragment;

    @Override
    protected void init2() {
        super.init2();
        // Inherited flags and text that ask for a back button and the title.
        showBack = true;
        showTitle = true;
        title = "正在直播中";
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {
        listFragment = new VideoListFragment();

        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // The list fragment takes the R.id.content container of base_frame_lay.
        transaction.replace(R.id.content, listFragment);
        transaction.commit();
    }


}
