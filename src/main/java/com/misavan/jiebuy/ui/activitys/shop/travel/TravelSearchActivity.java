/*
 * Hosts a travel listing: the optional "treeNode" and "area" intent extras are read in init2 and
 * passed in a Bundle to a TravelListFragment placed in the content container.
 */
package com.misavan.jiebuy.ui.activitys.shop.travel;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;
import com.misavan.slowjournalism.R;

public class TravelSearchActivity extends AbsFragmentActivity {

    private TreeItem treeNode;
    
    private String area;
    
    @Override
    protected void initViews() {
        
    }

    @Override
    protected void bindListeners() {
        
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {
        // Needs init2 to have run first; if the intent had no extras, both values stay null and go
        // into the Bundle as null.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle b = new Bundle();
        b.putSerializable("treeNode", treeNode);
        b.putString("area", area);
        ft.replace(R.id.content, TravelListFragment.newInstance(b));
        ft.commit();
    }

    @Override
    protected void init2() {
        super.init2();
        title = "旅游";
        if (getIntent().getExtras() != null) {
            treeNode = (TreeItem) getIntent().getExtras().get("treeNode");
            area = (String) getIntent().getExtras().getString("area");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, R.layout.travel_main_lay);
    }

}
