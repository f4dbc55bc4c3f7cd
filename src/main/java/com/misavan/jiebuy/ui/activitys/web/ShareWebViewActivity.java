/*
 * Shows a web page through BaseWebActivity and can add a share button that opens a share dialog
 * built from intent extras. init copies the extras into fields. buildConvertView uses
 * shareEnabled, taken from the isShare extra, to show or hide the button. buildData can send a
 * broadcast. onClick hands the stored share fields to ShareDialogHelper. ShareSDK is started in
 * onCreate before the base setup and stopped in onDestroy after the base teardown.
 */
package com.misavan.jiebuy.ui.activitys.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.ui.activitys.common.base.BaseWebActivity;
import com.misavan.jiebuy.ui.activitys.share.ShareDialogHelper;
import com.misavan.slowjournalism.R;

public class ShareWebViewActivity extends BaseWebActivity {

	private ImageView shareButton;
	/**
	 * Only the value 1 triggers the broadcast in buildData; any other value, including the default
	 * 0, sends nothing.
	 */
	private int opType = 0;

	private long ucId = 0;

	private String shareUrl;

	private String shareHead;

	private String shareDesc;

	private String shareTitle;

	/**
	 * Defaults to false, so the share button stays hidden unless the isShare extra is true.
	 */
	private boolean shareEnabled = false;
	private ShareDialogHelper shareHelper;

	@Override
	protected void backActivityBeAction() {
		super.backActivityBeAction();
	}

	@Override
	protected void buildConvertView() {
		super.buildConvertView();
		shareButton = (ImageView) findViewById(R.id.ib__nav_share);
		if (shareEnabled) {
			shareButton.setVisibility(View.VISIBLE);
		} else {
			shareButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void buildData() {
		// When opType is 1, receivers of the sysmessage action get the ucId extra, which is 0 if
		// the intent did not carry one.
		if (opType == 1) {
			Intent intent = new Intent("com.misavan.xjwifi.sysmessage");
			intent.putExtra("ucId", ucId);
			sendBroadcast(intent);
		}
	}

	@Override
	protected void buildListeners() {
		// shareButton is assigned in buildConvertView, so that method must run first or this call
		// throws a NullPointerException.
		shareButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		shareHelper = new ShareDialogHelper(this);
		// With no extras, every field keeps its default, so the share button stays hidden and url
		// and title keep whatever super.init left.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			title = bundle.getString("title");
			opType = bundle.getInt("opType", 0);
			ucId = bundle.getLong("ucId", 0);
			shareEnabled = bundle.getBoolean("isShare", false);
			shareTitle = bundle.getString("shareTitle");
			shareDesc = bundle.getString("shareDesc");
			shareUrl = bundle.getString("shareUrl");
			shareHead = bundle.getString("shareHead");
			// Only an empty title is replaced with the fixed default label; a null title stays
			// null.
			if (title != null && title.length() == 0) {
				title = "返回";
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib__nav_share:
			// Any share field whose extra was absent is passed as null; the last argument is
			// always an empty string.
			shareHelper.setShareContentWithImage(shareUrl, shareTitle, shareDesc, shareHead, "");
			shareHelper.showShareDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ShareSDK is initialised before super.onCreate so it is ready before any base-class setup
		// runs.
		ShareSDK.initSDK(this);
		super.onCreate(savedInstanceState, R.layout.webview_lay);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onWebViewLodingFinish() {
	}
}
