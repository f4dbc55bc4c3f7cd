/*
 * Shows a paged contact list for the query type given at creation and opens a profile when an
 * entry with a positive id is tapped. newInstance() stores the type in the arguments, init() reads
 * it back, and loadData() sends it with the filter name to ShopApi. For types 0, 1 and 3,
 * buildListeners() puts a callback in one of three static ApiCallbacks event slots, and that
 * callback posts a message to messageHandler. Becoming visible posts a different message code, and
 * onDestroy() empties all three slots.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.ShopApi;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.adapter2.ContactsAdapter;
import com.misavan.slowjournalism.R;

/**
 * User list for one query type
 */
public class UserListFragment extends CachedRefreshListFragment<UserInfo> {
	private DataManager userDao;
	private String filterName = placeholderString;
	private ShopApi userLoader = new ShopApi();
	private int queryType = 0;

	/**
	 * Use this rather than the constructor so queryType travels in the arguments bundle that
	 * init() reads.
	 */
	public static UserListFragment newInstance(int queryType) {
		UserListFragment fragment = new UserListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("queryType", queryType);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected BaseItemAdapter<UserInfo> createAdapter() {
		return new ContactsAdapter(getFragmentActivity());
	}

	@Override
	protected void loadData() {

		// The offset sent is one less than getStartIndex(), for example 0 for a start index of 1;
		// queryType tells the request which set of users to return.
		userLoader.loadShopListByName(messageHandler, getApplicationContext(),
				getStartIndex() - 1, getPageSize(), filterName, queryType);
	}

	@Override
	protected void buildListeners() {
		super.buildListeners();
		// Type 2 and any value other than 0, 1 and 3 register nothing. queryType is set only in
		// init(), so this switch sees the argument value only after init() has run; before that
		// the default 0 picks the primary slot.
		switch (queryType) {
		case 0:
			ApiCallbacks.primaryEventListener = new ApiCallbacks.EventCallback() {
				@Override
				public void onEvent() {
					messageHandler
							.sendEmptyMessage(1000007);
				}
			};
			break;
		case 1:
			ApiCallbacks.secondaryEventListener = new ApiCallbacks.EventCallback() {
				@Override
				public void onEvent() {
					messageHandler
							.sendEmptyMessage(1000007);
				}
			};
			break;
		case 3:
			ApiCallbacks.tertiaryEventListener = new ApiCallbacks.EventCallback() {
				@Override
				public void onEvent() {
					messageHandler
							.sendEmptyMessage(1000007);
				}
			};
			break;
		default:
			break;
		}
	}

	@Override
	protected void init() {
		userDao = new DataManager(getApplicationContext());
		queryType = getArguments().getInt("queryType");
	}

	@Override
	public int onMyCreateView() {
		return R.layout.base_list_lay;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// All three slots are cleared whatever queryType this instance registered.
		ApiCallbacks.primaryEventListener = null;
		ApiCallbacks.secondaryEventListener = null;
		ApiCallbacks.tertiaryEventListener = null;
	}

	@Override
	protected void onListItemClick(Object item) {
		UserInfo userInfo = (UserInfo) item;
		// A null item, or an id of zero or below, is ignored.
		if (userInfo != null && userInfo.getId() > 0) {
			final Intent intent = new Intent();
			intent.putExtra("userId", userInfo.getId());
			startActivity(NewUserInfoActivity.class, intent);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Posts the message every time the fragment becomes visible to the user, not just on first
		// display.
		if (isVisibleToUser) {
			messageHandler.sendEmptyMessage(1000001);
		}
	}

}
