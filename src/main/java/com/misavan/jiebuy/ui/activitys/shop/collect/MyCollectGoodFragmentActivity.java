/*
 * Paged screen of collected goods that holds two GoodsCollectFragment pages.
 */
package com.misavan.jiebuy.ui.activitys.shop.collect;

import android.os.Bundle;

import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.slowjournalism.R;

public class MyCollectGoodFragmentActivity extends BasePageFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, R.layout.my_collect_good_main_lay);
    }

    @Override
    protected void init2() {
        super.init2();

        showBack = true;
        title = "我收藏的宝贝";

    }

    @Override
    public void initData() {
        super.initData();
        // Pages appear in insertion order, state 0 first and then state 2. These are the two
        // states whose fragments register reload listeners.
        fragments.add(GoodsCollectFragment.newInstance(0));
        fragments.add(GoodsCollectFragment.newInstance(2));
    }

}
