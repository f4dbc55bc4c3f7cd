/*
 * Shows a refreshable list of wallet records and opens a detail screen for a tapped record.
 * Records are fetched through UserBusiness into messageHandler, using the filter key and type held
 * in fields. loadData pages with the base class's start index and page size, while
 * reloadWithFilter replaces the filter and refetches the first ten. init must run before either
 * fetch, since it creates the service.
 */
package com.misavan.jiebuy.ui.activitys.my.pay.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.WalletInfo;
import com.misavan.jiebuy.ui.wallet.WalletDetailsAdapter;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.my.pay.WalletTansDetailsInfoActivity;
import com.misavan.slowjournalism.R;

/**
 * 钱包信息
 */
public class WalletInfoListFragment extends CachedRefreshListFragment<WalletInfo> {
    private UserBusiness walletService;
    private WalletDetailsAdapter adapter3;
    /**
     * Filter key and type are sent with every fetch; reloadWithFilter replaces both, and pageIndex
     * stays 0 in this class.
     */
    private String filterKey = "0";
    private int filterType = 0 ;//筛选的条件
    private int pageIndex = 0;//不筛选的条件


    @Override
    protected BaseItemAdapter<WalletInfo> createAdapter() {
        adapter3 = new WalletDetailsAdapter(getFragmentActivity());
        return adapter3;
    }

    @Override
    protected void onListItemClick(Object item) {
        WalletInfo walletInfo = (WalletInfo)item;
        Intent intent = new Intent();
        intent.putExtra("walletInfo",walletInfo);
        startActivity(WalletTansDetailsInfoActivity.class,intent);
    }

    /**
     * 筛选查询
     */
    public void reloadWithFilter(String filterSql,int fixedCount)
    {
        this.filterKey = filterSql;
        filterType = fixedCount;//筛选的条件

        // Scroll to the top and drop the shown items before refetching, so the new filter's
        // records do not mix with the old ones; the request asks for offset 0 and 10 records.
        getListView().setSelection(0);
        adapter3.getItems().clear();

        walletService.fetchWalletRecords(messageHandler, getApplicationContext(), filterKey,
                filterType, pageIndex, 0, 10);
    }

    @Override
    protected void loadData() {
        // The offset is one less than getStartIndex(), so a start index of 1 requests from offset
        // 0.
        walletService.fetchWalletRecords(messageHandler, getApplicationContext(),
                filterKey, filterType, pageIndex, getStartIndex()-1, getPageSize());
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
       messageHandler.sendEmptyMessage(1000001);
    }

    @Override
    protected void init() {
        super.init();
        walletService = new UserBusiness();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(R.layout.base_list_lay_divider_line,inflater, container, savedInstanceState);
    }
}
