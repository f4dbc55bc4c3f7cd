/*
 * Builds a two-page order screen on the shared paged base activity: initData fills the fragments
 * list with an order list page and a classify page, init2 turns on the back button and sets the
 * title, and onCreate passes the layout to setupActivity. One specific activity result is handed
 * on to the first page.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.content.Intent;
import android.os.Bundle;

import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.slowjournalism.R;

public class AllMyOrderActivity extends BasePageFragmentActivity {

    @Override
    protected void initData() {
        super.initData();
        fragments.add(OrderListFragment.newInstance(false, 0, 0, 0));
        fragments.add(new OrderClassifyFragment());

    }

    @Override
    protected void init2() {
        super.init2();
        showBack = true;
        title = "订单";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward this result pair to the order list page
        if (requestCode == 9001 && resultCode == 9002) {
            // Index 0 is the OrderListFragment added first in initData, so reordering those adds
            // would send this result to the wrong page.
            fragments.get(0).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, R.layout.order_all_lay);

    }

}
