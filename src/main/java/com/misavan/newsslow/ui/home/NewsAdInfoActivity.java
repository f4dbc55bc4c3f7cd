/*
 * Shows an advert detail page in the base web view activity, using the url, title and id from the
 * launch extras.
 */
package com.misavan.newsslow.ui.home;

import android.os.Bundle;
import android.view.View;

import com.misavan.newsslow.ui.base.BaseNewsSlowWebViewActivity;
import com.misavan.slowjournalism.R;

/**
 * 广告详情
 *
 */
public class NewsAdInfoActivity extends BaseNewsSlowWebViewActivity {

    /**
     * Bundle.getLong returns 0 when the "id" extra is absent, so 0 means no ad id was given.
     */
    long adId = 0 ;

    @Override
    protected void buildConvertView() {
		super.buildConvertView();
	}

	@Override
	public void onWebViewLodingFinish() {

	}

	@Override
	protected void buildData() {

	}

	@Override
	protected void buildListeners() {

	}

	@Override
	protected void init() {
		super.init();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			title = bundle.getString("title");
            adId = bundle.getLong("id");
			// An empty title becomes "返回". A null title is kept as null.
			if(title != null && title.length() == 0){
				title = "返回";
			}
		}
	}
	
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.webview_ad_info_lay);
	}
}
