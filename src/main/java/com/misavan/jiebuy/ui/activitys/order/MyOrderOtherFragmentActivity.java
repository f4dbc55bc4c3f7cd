/*
 * Sets up a four-page order screen on the paged base activity. Each page is an OrderListFragment
 * with the arguments false, 1 and a last argument of 1, varying only the third one (0, 1, 3, 5),
 * so there is no page for 2. init2 adds a back button and the title, and onCreate passes the
 * layout to setupActivity.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.os.Bundle;

import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.slowjournalism.R;

public class MyOrderOtherFragmentActivity extends BasePageFragmentActivity {
    @Override
    protected void initData() {
        super.initData();
        // Pages appear in the order they are added, so the third arguments run 0, 1, 3, 5.
        fragments
                .add(OrderListFragment.newInstance(false, 1,
                        0, 1));
        fragments
                .add(OrderListFragment.newInstance(false, 1, 1,
                        1));

        fragments
                .add(OrderListFragment.newInstance(false, 1,
                        3, 1));
        fragments
                .add(OrderListFragment.newInstance(false, 1,
                        5, 1));

    }

    @Override
    protected void init2() {
        super.init2();
        showBack = true;
        title = "上门消费订单";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, R.layout.order_main_other_lay);

    }
}
