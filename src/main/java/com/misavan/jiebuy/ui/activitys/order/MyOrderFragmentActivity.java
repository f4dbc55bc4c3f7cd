/*
 * Sets up a five-page order screen on the paged base activity. Each page is an OrderListFragment
 * built with the same first, second and fourth arguments (false, 1, 2) and a different third one
 * (0, 1, 2, 3, 5). init2 adds a back button and the title, and onCreate passes the layout to
 * setupActivity.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.os.Bundle;

import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.slowjournalism.R;

public class MyOrderFragmentActivity extends BasePageFragmentActivity {
    @Override
    protected void initData() {
        super.initData();
        // fragments keeps the pages in the order they are added, so this page with third argument
        // 0 comes first.
        fragments
                .add(OrderListFragment.newInstance(false, 1, 0,
                        2));
        fragments
                .add(OrderListFragment.newInstance(false, 1, 1,
                        2));

        fragments
                .add(OrderListFragment.newInstance(false, 1,
                        2, 2));
        fragments
                .add(OrderListFragment.newInstance(false, 1, 3,
                        2));

        fragments
                .add(OrderListFragment.newInstance(false, 1, 5,
                        2));

    }

    @Override
    protected void init2() {
        super.init2();
        showBack = true;
        title = "送货上门订单";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, R.layout.order_up_lay);

    }
}
