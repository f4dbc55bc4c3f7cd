/*
 * Fills two text views: the cached phone information from HomeManager when a cache exists, or the
 * not_have string when it does not, and the text held by AuthLogger, which the view can scroll.
 */
package com.misavan.jiebuy.ui.activitys.set;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.util.AuthLogger;
import com.misavan.slowjournalism.R;

public class AuthLogActivity extends BaseActivity {
	private TextView phoneInfoText;
	private TextView informationText;
	private HomeManager settingsService = new HomeManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_authlog);
	}

	@Override
	protected void init() {
		title = "";

	}

	@Override
	protected void buildConvertView() {
		phoneInfoText = (TextView) findViewById(R.id.authlog_phoneinfotv);
		informationText = (TextView) findViewById(R.id.authlog_information);

	}

	@Override
	protected void buildData() {
		// The cache read takes two steps: getCachedName supplies the key, and getCacheString
		// fetches the stored text under that key.
		if (settingsService.hasCachedData(this)) {
			String phoneInfo = settingsService.getCacheString(
					getApplicationContext(),
					settingsService.getCachedName(getApplicationContext()));
			phoneInfoText.setText(phoneInfo);
		} else {
			phoneInfoText.setText(getString(R.string.not_have));
		}
		informationText.setText(AuthLogger.getLogText());
		// ScrollingMovementMethod lets the log view scroll its own text when the log is longer
		// than the view.
		informationText.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	protected void buildListeners() {
		 
	}

	@Override
	public void onClick(View v) {

	}
}
