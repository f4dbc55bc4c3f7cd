/*
 * Pager host that shows three status pages, 1, 2 and 3, either of coupons or of cards, chosen by
 * the "type" extra. init2 stores that extra in listType and picks the title. initData then fills
 * fragments based on listType, so it sees the extra only if init2 has run first.
 */
package com.misavan.jiebuy.ui.activitys.my.coupons;

import android.os.Bundle;

import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.slowjournalism.R;

/**
 * 我的拼团主Fragment
 */
public class MyGrouponsFragmentActivity extends BasePageFragmentActivity {

    /**
     * Stays 0 until init2 reads the "type" extra. initData builds coupon pages for 0 and card
     * pages for anything else.
     */
    private int listType = 0;

    @Override
    public void initData() {
        super.initData();

        // Both branches add pages in the same status order: 1, 2, 3.
        if (listType == 0) {
            fragments.add(CouponListFragment.newInstance(1));
            fragments.add(CouponListFragment.newInstance(2));
            fragments.add(CouponListFragment.newInstance(3));

        } else {
            fragments.add(CardListFragment.newInstance(1));
            fragments.add(CardListFragment.newInstance(2));
            fragments.add(CardListFragment.newInstance(3));
        }
    }

    @Override
    protected void init2() {
        super.init2();
        // Type 0 shows the back control with the voucher title, and type 1 uses the cash title.
        // Any other value keeps the current title and leads initData to build card pages.
        listType = getIntent().getExtras().getInt("type");
        if (listType == 0) {
            showBack = true;
            title = getResources().getString(R.string.my_card_ticket_voucher);
        } else if (listType == 1) {
            title = getResources().getString(R.string.my_card_ticket_cash);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Goes through setupActivity with the layout rather than super.onCreate.
        super.setupActivity(savedInstanceState, R.layout.my_groupons_main_lay);
    }
}
