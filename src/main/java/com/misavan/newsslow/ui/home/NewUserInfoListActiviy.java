/*
 * Opens a screen whose only content is an AuthorNewsFragment built from the launch intent's "type"
 * and "authorId" extras. init2 reads the extras into fields, and initData puts the fragment into
 * R.id.content, so the fragment depends on init2 having run first.
 */
package com.misavan.newsslow.ui.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.misavan.newsslow.ui.base.BaseNewsSlowFragmentActivity;
import com.misavan.slowjournalism.R;

/**
 * 用户相关新闻列表
 *
 */
public class NewUserInfoListActiviy extends BaseNewsSlowFragmentActivity {
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private int type;
    /**
     * Stays 0 when the intent has no "authorId" extra, and the fragment is then built with 0.
     */
    private long authorId;

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // If initData ran before init2, type and authorId would still be their Java defaults of 0.
        transaction.replace(R.id.content, AuthorNewsFragment.newInstance(type, authorId));
        transaction.commit();
    }

    @Override
    protected void init2() {
        super.init2();
        showTitle = false;
        type = getIntent().getIntExtra("type", 0);
        authorId = getIntent().getLongExtra("authorId", 0L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is passed to setupActivity instead of the normal onCreate route, and the base
        // class drives the init and data hooks from there.
        super.setupActivity(savedInstanceState, R.layout.base_frame_lay_no_top);
    }

}
