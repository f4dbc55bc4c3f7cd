/*
 * Shows the news_push_lay layout with every hook left empty: no views are looked up, no data is
 * bound and clicks are ignored.
 */
package com.misavan.newsslow.ui.my;

import android.os.Bundle;
import android.view.View;

import com.misavan.newsslow.ui.base.BaseNewsSlowActivity;
import com.misavan.slowjournalism.R;

public class PushActivity extends BaseNewsSlowActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.news_push_lay);
	}

	@Override
	protected void buildConvertView() {

	}

	@Override
	protected void buildData() {
	}

	@Override
	protected void buildListeners() {

	}

	@Override
	public void onClick(View v) {
	}

}
