/*
 * Shows a news page in the base web view from the "url" and "title" extras. Its "more" button
 * opens a share dialog with no share content set here, and the dialog's refresh callback does
 * nothing. ShareSDK is started in onCreate.
 */
package com.misavan.newsslow.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.ui.activitys.share.ShareDialogHelper;
import com.misavan.newsslow.ui.base.BaseNewsSlowWebViewActivity;
import com.misavan.slowjournalism.R;

/**
 * 新闻详情
 *
 */
public class NewsInfoInActivity extends BaseNewsSlowWebViewActivity {

	private ImageButton moreButton;
	private ShareDialogHelper shareMenu;
	
	@Override
	protected void buildConvertView() {
		super.buildConvertView();
		moreButton = (ImageButton) findViewById(R.id.ib_nav_more);
	}

	@Override
	public void onWebViewLodingFinish() {

	}

	@Override
	protected void buildData() {
	}

	@Override
	protected void buildListeners() {
		moreButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			title = bundle.getString("title");
			if(title != null && title.length() == 0){
				// An empty title is replaced by "返回". A null title passes through unchanged.
				title = "返回";
			}
		}
		// The callback is a field initializer, so it already exists when the helper is built here.
		shareMenu = new ShareDialogHelper(NewsInfoInActivity.this, menuListener);

	}

	ShareDialogHelper.ShareDialogCallback menuListener = new ShareDialogHelper.ShareDialogCallback() {

		@Override
		public void refresh() {
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_nav_more:
				shareMenu.showShareDialog();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.webview_lay);
		
		ShareSDK.initSDK(this);
	}
}
