/*
 * Shows a paged list of CardInfo rows through a CardListAdapter, fetching each page from a
 * CardService that reports back to the inherited messageHandler. The service is created in init,
 * so loadData depends on init having run first. buildConvertView must run before buildListeners,
 * which attaches this fragment as the click listener of the add-card layout that buildConvertView
 * looks up. The root view is inflated once and reused on later onCreateView calls.
 */
package com.misavan.jiebuy.ui.activitys.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.misavan.jiebuy.bl.service.CardService;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.a.media.CardListAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.slowjournalism.R;

public class CardFragment extends CachedRefreshListFragment<CardInfo> {

	private CardService cardService;
	private LinearLayout addCardLayout;
	private View rootView;
	@Override
	protected BaseItemAdapter<CardInfo> createAdapter() {
		return new CardListAdapter(getFragmentActivity());
	}

	@Override
	protected void onListItemClick(Object o) {
		
	}

	@Override
	protected void loadData() {
		// The page start passed to the service is one less than getStartIndex(); for example, a
		// start index of 1 is sent as 0.
		cardService.listCards(messageHandler, getStartIndex() - 1, getPageSize());
	}

	@Override
	protected void onListItemLongClick(Object o) {
		
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		messageHandler.sendEmptyMessage(1000001);
	}
	
	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);
		addCardLayout = (LinearLayout) view.findViewById(R.id.lin_add_card);
	}
	
	@Override
	protected void buildListeners() {
		super.buildListeners();
		addCardLayout.setOnClickListener(this);
	}

	@Override
	protected void init() {
		title = getString(R.string.card);
		cardService = new CardService();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only once per fragment instance, and later calls return the same
		// view object.
		if (rootView == null) {
			rootView = onCreateView(R.layout.card_fragment_lay, inflater, container, savedInstanceState);
		}
		// A reused view can still be attached to the container from an earlier call. Detaching it
		// first avoids adding a view that already has a parent, which Android rejects with an
		// exception.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
	}
	
}
