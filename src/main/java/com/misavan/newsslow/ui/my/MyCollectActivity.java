/*
 * Opens the collection screen. It shows the back button and the title "我的收藏", then puts the
 * my.news NewsListFragment into R.id.content of base_frame_lay. That fragment comes from a
 * different package than the home list of the same name.
 */
package com.misavan.newsslow.ui.my;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.misavan.newsslow.ui.base.BaseNewsSlowFragmentActivity;
import com.misavan.newsslow.ui.my.news.NewsListFragment;
import com.misavan.slowjournalism.R;

/*
 * 收藏
 */
public class MyCollectActivity extends BaseNewsSlowFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
	}

	@Override
	protected void init2() {
		super.init2();
		showBack = true;
		showTitle = true;
		title = "我的收藏";
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void bindListeners() {
	}

	@Override
	protected void loadData() {
	}

	private FragmentManager fragmentManager;

	private FragmentTransaction transaction;

	@Override
	protected void initData() {
		// The manager and transaction are kept in fields but used only for this single
		// replace-and-commit.
		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content, new NewsListFragment());
		transaction.commit();
	}

}
