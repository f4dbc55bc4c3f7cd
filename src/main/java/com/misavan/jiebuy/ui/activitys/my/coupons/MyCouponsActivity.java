/*
 * Shows a two-row menu of coupon kinds. Tapping a row opens MyGrouponsFragmentActivity with a
 * "type" extra equal to the row index. buildConvertView builds the rows and buildListeners maps
 * each index to its extra, so the row order and the index checks must stay in step.
 */
package com.misavan.jiebuy.ui.activitys.my.coupons;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.slowjournalism.R;

/**
 * 我的优惠券
 */
public class MyCouponsActivity extends BaseActivity {

    private UITableView tableView;

    @Override
    protected void buildConvertView() {
        tableView = (UITableView) findViewById(R.id.uitableview1);

        // Row order sets the indexes: this first row is index 0 and the next is index 1, matching
        // the checks in buildListeners.
        tableView
                .addItem(R.drawable.ticket_voucher,
                        // 代金券
                        getResources().getString(R.string.my_card_ticket_voucher));

        tableView
                .addItem(R.drawable.ticket_cash,
                        // 红包
                        getResources().getString(R.string.my_card_ticket_cash));

        // Called after both rows are added.
        tableView.commit();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void buildData() {

    }

    @Override
    protected void buildListeners() {
        tableView.setClickListener(new UITableView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Indexes other than 0 and 1 start nothing.
                if (index == 0) {
                    Intent creditCardIntent = new Intent();
                    creditCardIntent.putExtra("type", 0);
                    ActivityNavigator.startActivityWithIntent(MyCouponsActivity.this, MyGrouponsFragmentActivity.class,
                            creditCardIntent);

                } else if (index == 1) {
                    Intent debitCardIntent = new Intent();
                    debitCardIntent.putExtra("type", 1);
                    ActivityNavigator.startActivityWithIntent(MyCouponsActivity.this, MyGrouponsFragmentActivity.class,
                            debitCardIntent);

                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base onCreate runs.
        title = "优惠券";
        super.onCreate(savedInstanceState, R.layout.my_coupons_card);

    }
}
