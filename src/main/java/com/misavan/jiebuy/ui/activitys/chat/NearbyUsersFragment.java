/*
 * Shows a paged list of nearby users and opens a user's profile when one is tapped.
 * buildConvertData() copies the saved location into the latitude and longitude fields. Each page
 * load then passes those coordinates to ShopApi, together with the filter name, sort order and
 * filter type and messageHandler. A static ApiCallbacks error-code listener can replace the three
 * filter fields and post the same message code used after the location read. onDestroy() empties
 * that static slot.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.content.Intent;
import android.view.View;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.ShopApi;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.adapter2.UserInfoAdapter;
import com.misavan.slowjournalism.R;

import java.util.Calendar;

/**
 * Nearby users
 */
public class NearbyUsersFragment extends CachedRefreshListFragment<UserInfo> {
	/**
	 * Both start at -1 and keep that value until buildConvertData() copies the saved location in;
	 * a page load before then sends -1 for each.
	 */
	private double latitude = -1, longitude = -1;
	private DataManager userDao;
	/**
	 * Filter state sent with every page request; the error-code callback set in buildListeners()
	 * replaces all three together.
	 */
	private String filterName = placeholderString;
	private int sortOrder = -1;
	private int filterType = -1;

	private ShopApi userLoader = new ShopApi();
	private LocationService locationHelper = new LocationService();

	@Override
	public void onClick(View v) {

	}

	@Override
	protected BaseItemAdapter<UserInfo> createAdapter() {
		return new UserInfoAdapter(getFragmentActivity());
	}

	@Override
	protected void loadData() {
		// The start index is reduced by one before it is sent, so a start index of 1 goes out as
		// 0; page size, location and filter fields are passed unchanged.
		userLoader.loadShopList(messageHandler, getApplicationContext(),
				getStartIndex() - 1, getPageSize(), latitude, longitude,
				filterName, sortOrder, filterType);

	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		// Both coordinates are assigned before the message below is posted, so whatever that
		// message triggers sees the saved location rather than -1.
		LocationInfo locationInfo = locationHelper
				.getSavedLocation(getApplicationContext());
		longitude = locationInfo.getLongitude();
		latitude = locationInfo.getLatitude();
		messageHandler.sendEmptyMessage(1000001);

	}

	@Override
	protected void buildListeners() {
		super.buildListeners();

		// The listener lives in a single static slot, so assigning it replaces any listener stored
		// there before.
		ApiCallbacks.errorCodeListener = new ApiCallbacks.ErrorCodeCallback() {

			@Override
			public void onErrorCode(int filterType, String filterName,
					int sortOrder) {
				// The callback's parameter names shadow the fields, hence the qualified this; all
				// three fields change before the message is posted.
				NearbyUsersFragment.this.filterName = filterName;
				NearbyUsersFragment.this.filterType = filterType;
				NearbyUsersFragment.this.sortOrder = sortOrder;
				messageHandler
						.sendEmptyMessage(1000001);
			}
		};

	}

	@Override
	protected void init() {
		userDao = new DataManager(getApplicationContext());
	}

	@Override
	public int onMyCreateView() {
		return R.layout.base_list_lay;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the static reference so the callback can no longer reach this destroyed fragment
		// or its handler.
		ApiCallbacks.errorCodeListener = null;
	}

	private long lastClickTime = 0;

	@Override
	protected void onListItemClick(Object item) {

		// ignore clicks within 800 ms of the previous one
		long curTime = Calendar.getInstance().getTimeInMillis();
		// Example: clicks at 1000 ms and 1700 ms differ by 700, so the second is ignored and
		// lastClickTime stays 1000; a click at 1801 ms passes.
		if (curTime - lastClickTime > 800) {
			lastClickTime = curTime;
			UserInfo userInfo = (UserInfo) item;
			if (userInfo != null) {
				Intent intent = new Intent();
				UserInfo currentUser = userDao
						.loadCurrentUser(getApplicationContext());
				// The userId extra is added only for someone other than the stored current user,
				// so tapping one's own entry opens NewUserInfoActivity without it.
				if (currentUser.getId() != userInfo.getId()) {
					intent.putExtra("userId", userInfo.getId());
				}
				intent.setClass(getFragmentActivity(),
						NewUserInfoActivity.class);
				startActivity(intent);
			}
		}
	}

}
