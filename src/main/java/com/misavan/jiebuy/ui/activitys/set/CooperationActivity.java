/*
 * Builds a fixed, in-memory list of four cooperation entries with types 1 to 4 and shows them
 * through CooperationAdapter, routing each click by the entry's type. Types 1 to 3 go through
 * openWebPage, which opens a page under one base address in WebViewActivity. Type 4 opens
 * ShopFragmentActivity for one fixed shop id. The list is rebuilt from scratch each time buildData
 * runs, so nothing is loaded from storage or the network.
 */
package com.misavan.jiebuy.ui.activitys.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.misavan.jiebuy.bl.vo.Cooperation;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.ui.cooperation.CooperationAdapter;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

public class CooperationActivity extends BaseActivity {
	private ListView listView; 
	private List<Cooperation> cooperations;
	private CooperationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState, R.layout.activity_cooperation);
	}

	@Override
	public void init() {
		super.init();
		title = "";
	}

	@Override
	protected void buildConvertView() {
		listView = (ListView) findViewById(R.id.lv_list);
	}

	@Override
	protected void buildData() {
		// Entries are added in the order the adapter receives them, but a click is decided by the
		// type number, not by the position.
		cooperations = new ArrayList<Cooperation>();
		Cooperation cooperationShop = new Cooperation();
		cooperationShop.setType(1);
		cooperationShop.setLogo(R.drawable.shop_into);
		cooperationShop.setTitle("");
		cooperationShop.setDesc("");
		cooperationShop.setBtn("");
		cooperations.add(cooperationShop);
		
		Cooperation cooperationAgent = new Cooperation();
        cooperationAgent.setType(2);
        cooperationAgent.setLogo(R.drawable.shop_into1);
        cooperationAgent.setTitle("");
        cooperationAgent.setDesc("区域独家，合作共赢");
        cooperationAgent.setBtn("");
        cooperations.add(cooperationAgent);
        
        Cooperation cooperationAd = new Cooperation();
        cooperationAd.setType(3);
        cooperationAd.setLogo(R.drawable.shop_into2); 
        cooperationAd.setTitle("");
        cooperationAd.setDesc("");
        cooperationAd.setBtn("");
        cooperations.add(cooperationAd);
        
        Cooperation cooperationSign = new Cooperation();
        cooperationSign.setType(4);
        cooperationSign.setLogo(R.drawable.shop_into3);  
        cooperationSign.setTitle("");
        cooperationSign.setDesc("签到引流，核心工具");
        cooperationSign.setBtn("");
        cooperations.add(cooperationSign);
        
        // The click listener switches on getType; a type outside 1 to 4 matches no case, and the
        // click is ignored.
        adapter = new CooperationAdapter(this, cooperations, new CooperationAdapter.CooperationListener() {
            @Override
            public void onCooperationClick(Cooperation cooperation) {
                switch (cooperation.getType()) {
                case 1:// 商家入驻
                    openWebPage("shopSettled.html", "");
                    break;
                case 2:// 区域代理
                    openWebPage("agentApply.html", "");
                    break;
                case 3:// 广告宣传
                    openWebPage("adInvestment.html", "");
                    break;
                case 4:// 签到
                    Intent intent = new Intent();
                    // The shop id is passed as a long extra under shopId; the L suffix keeps the
                    // literal a long, since the value is too large for an int.
                    intent.putExtra("shopId", 368781389793794L);
                    ActivityNavigator.startActivityWithIntent(CooperationActivity.this, ShopFragmentActivity.class, intent);
                    break;
                }
            }
        });
        // The adapter is attached only after all four entries are in the list it was given.
        listView.setAdapter(adapter);
	}

	@Override
	protected void buildListeners() {
	}

	@Override
	public void onClick(View v) {
		// No view id has a case, so every click reaches default and does nothing.
		switch (v.getId()) {
	
		default:
			break;
		}
	}
	
	/**
	 * Opens a page in WebViewActivity by appending the given name to a fixed base address, so
	 * callers pass a relative file name such as shopSettled.html; the title goes into the title
	 * extra unchanged.
	 */
	public void openWebPage(String url, String title) {
	    Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://203.0.113.10:8080/app/" + url);
        bundle.putString("title", title);
        intent.putExtras(bundle); //将Bundle传给intent
        ActivityNavigator.startActivityWithIntent(this, WebViewActivity.class, intent);
	}

}
