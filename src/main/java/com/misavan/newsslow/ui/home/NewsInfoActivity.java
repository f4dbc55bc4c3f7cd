/*
 * Shows a news detail page in the base web view, with a "more" button that opens a share dialog.
 * init reads the url, title and an optional NewsItem from the extras and builds the share helper.
 * onClick fills the share content from that item before showing the dialog. When the dialog's
 * refresh callback fires, the reader's font size and day/night mode are pushed into the page as a
 * JavaScript call. ShareSDK is started in onCreate and stopped in onDestroy.
 */
package com.misavan.newsslow.ui.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.ui.activitys.share.ShareDialogHelper;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.newsslow.model.NewsItem;
import com.misavan.newsslow.ui.base.BaseNewsSlowWebViewActivity;
import com.misavan.slowjournalism.R;

/**
 * 新闻详情
 *
 */
public class NewsInfoActivity extends BaseNewsSlowWebViewActivity {

	private ImageButton moreButton;
	private ShareDialogHelper shareMenu;
	private NewsItem newsInfo;
	
	@Override
	protected void buildConvertView() {
		super.buildConvertView();
		// buildListeners sets a listener on this button, so the button must be found here first.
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
				title = "返回";
			}
			// Stays null when the extra is missing. onClick then shows the dialog without setting
			// any share content.
			newsInfo = (NewsItem) bundle.get("newsInfoVo");
		}
		// menuListener is a field initializer, so it is already set when the activity is
		// constructed, before init passes it here.
		shareMenu = new ShareDialogHelper(NewsInfoActivity.this, menuListener);

	}

	ShareDialogHelper.ShareDialogCallback menuListener = new ShareDialogHelper.ShareDialogCallback() {

		@Override
		public void refresh() {
			applyReaderSettings();
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_nav_more:
				if (newsInfo != null) {
					// The share link carries the news id and a fixed config of fontSize 0.8 and
					// bright mode. It does not use the reader's saved settings.
					String shareUrl ="http://203.0.113.10:8080/news//app/newsDetail.html?newInId="+newsInfo.getId() +"&config={\"fontSize\":0.8,\"mode\":\"bright\"}" ;
					shareMenu.setShareContentWithImage(shareUrl,
							newsInfo.getTitle(), newsInfo.getIntro(), "",
							CommonUtils.toSafeString(newsInfo.getFiPsId()));
				}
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}
	public SharedPreferences prefs;

	/**
	 * The preferences are loaded lazily and kept in prefs. For example, fontSize "1.0" with
	 * AppSkinTypeValue 1 gives javascript:appInterface({'fontSize':"1.0",'mode':"night"}); and any
	 * value other than 1 gives bright.
	 */
	private void applyReaderSettings() {
		if (prefs == null) {
			prefs = getSharedPreferences("AppSkinType", MODE_PRIVATE);
		}
		String fontSize = prefs.getString("fontSize", "1.0");
		String mode = "bright";
		int night = prefs.getInt("AppSkinTypeValue", 0);
		if (night == 1) {
			mode = "night";
		}
		String js ="javascript:appInterface(" + "{'fontSize':\"" + fontSize + "\","  + "'mode':\""+mode+"\"}"+");";
		loadJs(js);
	}
}
