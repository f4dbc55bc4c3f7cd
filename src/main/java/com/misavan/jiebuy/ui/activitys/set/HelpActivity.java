/*
 * Shows the help screen as a UITableView that buildData gives two empty sections and then builds;
 * no taps or clicks are handled.
 */
package com.misavan.jiebuy.ui.activitys.set;

import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.slowjournalism.R;

/**
 * 帮助页面
 */
public class HelpActivity extends BaseActivity {

	private UITableView tableView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_help);
	}

	@Override
	protected void buildListeners() {
		
	}

	@Override
	protected void buildData() {
		// tableView is bound in buildConvertView, which must have run before this method, or these
		// calls would hit null.
		tableView.addSection("");
		tableView.addSection("");
		tableView.build();
	}

	@Override
	protected void buildConvertView() {
		tableView = (UITableView) findViewById(R.id.uiTableView);
	}

	@Override
	public void onClick(View v) {
		
	}

}
