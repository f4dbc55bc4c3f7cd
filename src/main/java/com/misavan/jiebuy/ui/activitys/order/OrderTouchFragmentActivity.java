/*
 * Pages three OrderListFragment lists through the base paging activity, with a back button and the
 * title 电子点单.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.os.Bundle;

import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.slowjournalism.R;

/**
 * Description: 电子点单
 */
public class OrderTouchFragmentActivity extends BasePageFragmentActivity  {

    @Override
    protected void init2() {
        super.init2();
        showBack = true;
        title = "电子点单";
    }

    @Override
    protected void initData() {
        // After the base initData, three pages are appended in this order. Each newInstance call
        // passes false, 8 and a final 0, and only the third argument differs: 0, 1 and 5.
        super.initData();
        // 各状态的订单列表页
        fragments.add(OrderListFragment.newInstance(false, 8, 0, 0));
        fragments.add(OrderListFragment.newInstance(false, 8, 1, 0));
        fragments.add(OrderListFragment.newInstance(false, 8, 5, 0));
    }



    @Override
    public void onCreate(Bundle savedinstancestate) {
        super.setupActivity(savedinstancestate,R.layout.order_main_lay);
    }

}
