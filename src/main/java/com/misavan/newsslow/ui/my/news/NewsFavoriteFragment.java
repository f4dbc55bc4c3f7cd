/*
 * Pages a list through BlockController.loadMyQuestions into a MyConsultAdapter, with results
 * delivered via the inherited messageHandler. Instead of calling loadData directly,
 * buildConvertData posts message 1000001 to that handler and lets the handler decide what runs.
 * Item clicks do nothing.
 */
package com.misavan.newsslow.ui.my.news;

import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.newsslow.model.BlockController;
import com.misavan.newsslow.ui.adapter.MyConsultAdapter;
import com.misavan.slowjournalism.R;

public class NewsFavoriteFragment extends CachedRefreshListFragment {

	private BlockController favoriteLoader = new BlockController();

	@Override
	protected void onListItemClick(Object object) {



	}

	@Override
	protected BaseItemAdapter createAdapter() {
		return new MyConsultAdapter(getFragmentActivity());
	}



	@Override
	protected void loadData() {
		// The offset is the start index minus one, as in the other list fragments here.
		favoriteLoader.loadMyQuestions(messageHandler, getApplicationContext(), getStartIndex() - 1, getPageSize());
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	protected void buildListeners() {
		super.buildListeners();
	}

	@Override
	public int onMyCreateView() {
		return R.layout.news_list_lay;
	}

	@Override
	public void onClick(View v) {

	}


}
