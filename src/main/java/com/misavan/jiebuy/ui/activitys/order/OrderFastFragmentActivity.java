/*
 * Screen for quick-payment orders, with a back button, showing three order-list pages through the
 * paged base activity. The pages differ only in the third argument passed to
 * OrderListFragment.newInstance.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.os.Bundle;

import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.slowjournalism.R;

public class OrderFastFragmentActivity extends BasePageFragmentActivity {
    @Override
    protected void initData() {
        super.initData();
        // Pages appear in the order they are added.
        fragments.add(OrderListFragment.newInstance(false,6 ,0,0));
        fragments.add(OrderListFragment.newInstance(false,6 ,1,0));
        fragments.add(OrderListFragment.newInstance(false,6 ,5,0));
    }

    @Override
    protected void init2() {
        super.init2();
        showBack = true;
        title = "快捷支付订单";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, R.layout.order_fast_activity);
    }
}
