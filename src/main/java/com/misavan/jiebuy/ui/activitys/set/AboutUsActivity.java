/*
 * Shows the about screen: a single-section table plus a company label, where tapping the first
 * table row opens a fixed protocol page in WebViewActivity. The views are looked up in
 * buildConvertView, and buildData and buildListeners then use them, so those views must be bound
 * before either method runs.
 */
package com.misavan.jiebuy.ui.activitys.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.slowjournalism.R;

/**
 * 关于我们界面
 */
public class AboutUsActivity extends BaseActivity {
	private UITableView tableView;
	private TextView companyText;
	private String companyName = "@Example Studio";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_aboutus);
	}

	@Override
	protected void init() {
		title = "";
	}

	@Override
	protected void buildConvertView() {
		tableView = (UITableView) findViewById(R.id.uitableview1);
		// The empty section is added before render, so it is part of what the table draws.
		tableView.addSection("");
		tableView.render();
		companyText = (TextView) findViewById(R.id.tv_company);
	}

	@Override
	protected void buildData() {
		// companyText is only non-null after buildConvertView has bound it.
		companyText.setText(companyName);
	}

	@Override
	protected void buildListeners() {
		tableView.setClickListener(new UITableView.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Only position 0 has an action; a tap on any other position falls to default and
				// does nothing.
				switch (position) {
				case 0:
				    Intent intent = new Intent();
		            Bundle bundle = new Bundle();
		            // The page address and its heading travel as the url and title string extras
		            // of the intent.
		            bundle.putString("url", "http://203.0.113.10:8080/app/about/userprotocol.html");
		            bundle.putString("title", "");
		            intent.putExtras(bundle); //将Bundle传给intent
		            ActivityNavigator.startActivityWithIntent(AboutUsActivity.this, WebViewActivity.class, intent);
					break;

				default:
					break;
				}

			}

		});
	}

	@Override
	public void onClick(View v) {

	}
}
