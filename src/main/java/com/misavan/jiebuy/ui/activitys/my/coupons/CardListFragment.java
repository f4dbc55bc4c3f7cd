/*
 * Lists CardInfo items in a paged list filtered by a status code taken from the fragment
 * arguments. loadData reads "status" and asks UserBusiness.fetchCardPage for a page, and the reply
 * goes to the base class's messageHandler. buildConvertData posts 1000001 there after the base
 * data setup. MyGrouponsFragmentActivity creates one instance for each status, 1, 2 and 3.
 */
package com.misavan.jiebuy.ui.activitys.my.coupons;

import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.card.GrouponCardAdapter;
import com.misavan.jiebuy.util.DisplayUtils;
import com.misavan.slowjournalism.R;

public class CardListFragment extends CachedRefreshListFragment<CardInfo> {

    public static CardListFragment newInstance(int status) {
        CardListFragment fragment = new CardListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    private UserBusiness cardBusiness = new UserBusiness();

    @Override
    public int onMyCreateView() {
        return R.layout.my_groupons_frame_lay;
    }
    
    @Override
    protected BaseItemAdapter<CardInfo> createAdapter() {
        return new GrouponCardAdapter(getFragmentActivity());
    }
    
    @Override
    protected void onListItemClick(Object obj) {
        
    }
    
    @Override
    protected void loadData() {
        // Uses -1 when the fragment was built without arguments or has no "status" key.
        int status = getArguments() != null ? getArguments().getInt("status", -1) : -1;
        // The offset is one less than getStartIndex(), so a start index of 1 becomes 0.
        cardBusiness.fetchCardPage(messageHandler, getApplicationContext(), status, getStartIndex() - 1, getPageSize());
    }
    
    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        messageHandler.sendEmptyMessage(1000001);
    }
    
    @Override
    protected void buildConvertView(View view) {
        super.buildConvertView(view);
        // Runs after the base view setup. Converts 10dp to rounded pixels, so at a screen density
        // of 2.0 the divider is 20px.
        getListView().setDividerHeight((int)DisplayUtils.dpToPxRounded(getFragmentActivity(), 10f));
    }
    
    @Override
    public void onClick(View v) {
     
    }


}
