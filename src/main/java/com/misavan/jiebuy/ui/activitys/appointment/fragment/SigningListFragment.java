/*
 * Lists nearby users in pages and opens a tapped user's profile, or the login screen when offline.
 * init creates the DataManager and copies the saved location into fields that loadData sends to
 * fetchNearbyUsers. lastUserId acts as the paging cursor. onExtrasReady may set it from a positive
 * id, and onPrepareLoad resets it to 0.
 */
package com.misavan.jiebuy.ui.activitys.appointment.fragment;

import android.content.Intent;
import android.view.View;

import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.adapter.item.UserInfoAdapter;
import com.misavan.slowjournalism.R;

import java.io.Serializable;

public class SigningListFragment extends CachedRefreshListFragment<UserInfo> {
	private LocationService locationService = new LocationService();
	private UserBusiness userListService = new UserBusiness();
	private double latitude,longitude;
	private String cityCode;
	private DataManager userCache;
	/**
	 * Cursor sent with every fetch. Only positive extras replace it, and onPrepareLoad puts it
	 * back to 0.
	 */
	private long lastUserId = Long.valueOf(0);


	@Override
	protected BaseItemAdapter<UserInfo> createAdapter() {
		return new UserInfoAdapter(getApplicationContext());
	}

	@Override
	protected void onListItemClick(Object item) {
		// Offline taps go to password login. Online taps on null items or ids of 0 or less do
		// nothing.
		if (userCache.isOnline(getApplicationContext())) {
			UserInfo info = (UserInfo) item;
			if (info != null && info.getId() > 0) {
				Intent intent = new Intent();

				intent.putExtra("userId", info.getId());
				startActivity(NewUserInfoActivity.class, intent);
			}
		} else {
			 startActivity(LoginByPwdActivity.class);
		}
	}
	
	@Override
	public void onExtrasReady(Serializable extras) {
		if(extras != null){
			// The extras must be a Long, or the cast throws ClassCastException. Extras of 15 set
			// the cursor to 15, while 0 or -3 leave it unchanged.
			Long id = (Long) extras;
			if(id > Long.valueOf(0)){
				lastUserId = id;			
			}			
		}
	}
	
	@Override
	protected void loadData() {
		userListService.fetchNearbyUsers(messageHandler, getApplicationContext(), cityCode, latitude, longitude, lastUserId, getPageSize());
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		messageHandler.sendEmptyMessage(1000001);
	}
	
	@Override
	public void onPrepareLoad() {
		lastUserId = Long.valueOf(0);
	}

	@Override
	protected void init() {
		// userCache exists only after init, and onListItemClick depends on it.
		userCache =  new DataManager(getApplicationContext());
		LocationInfo location = locationService.getSavedLocation(getApplicationContext());
		
		// Without a saved location, latitude and longitude stay 0.0 and cityCode stays null, and
		// these are sent as-is.
		if(location != null){
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			cityCode = location.getCityCode();
		}
	}

	@Override
	public void onClick(View v) {}

	@Override
	public int onMyCreateView() {
		// Supplies the layout resource for this list instead of overriding onCreateView.
		return R.layout.signing_list_lay;
	}
	
}
