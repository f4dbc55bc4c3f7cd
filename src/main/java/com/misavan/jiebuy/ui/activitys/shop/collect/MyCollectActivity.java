/*
 * Menu screen titled 我的收藏 that lists two table rows, collected shops and collected goods, and
 * opens the screen for the tapped row. buildConvertView adds and commits the rows, and
 * buildListeners maps a tap's index to the screen to start.
 */
package com.misavan.jiebuy.ui.activitys.shop.collect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.slowjournalism.R;

public class MyCollectActivity extends BaseActivity {

    private UITableView tableView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.my_coupons_card);
    }

    @Override
    protected void init() {
		super.init();
        title = "我的收藏";
    }

    @Override
    protected void buildListeners() {

        // Dereferences tableView, which only buildConvertView assigns, so that method must have
        // run first.
        tableView.setClickListener(new UITableView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // The index follows the order of the addBasicItem calls: 0 is the shop row and 1
                // is the goods row. Any other index is ignored.
                if (index == 0) {

                    Intent it = new Intent();
                    ActivityNavigator.startActivityWithIntent(MyCollectActivity.this, ShopCollectActivity.class, it);

                } else if (index == 1) {

                    Intent it = new Intent();
                    ActivityNavigator.startActivityWithIntent(MyCollectActivity.this, MyCollectGoodFragmentActivity.class, it);

                }
            }
        });
    }

    @Override
    protected void buildData() {
    }
    
    @Override
	protected void buildConvertView() {
        tableView = (UITableView) findViewById(R.id.uitableview1);

        // Reordering these calls changes which index each row reports to onItemClick.
        tableView.addBasicItem(getResources().getString(R.string.my_collect_shop));
        tableView.addBasicItem(getResources().getString(R.string.my_collect_good));

        tableView.commit();
    }

    @Override
    public void onClick(View v) {
    }
}
