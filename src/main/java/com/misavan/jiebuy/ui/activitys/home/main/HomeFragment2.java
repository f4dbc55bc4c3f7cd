/*
 * Shows a paged list of shops for the whole country, ordered by distance from the saved location,
 * under a header bar that holds the area label and the chat badge. init reads the saved location,
 * and onListViewReady builds the header from it. loadData sends that location, areaCode() and the
 * paging window to ShopBusiness, whose reply goes to the base class's messageHandler. Subclasses
 * change the query, the label and the label's tap by overriding areaCode, areaLabel and
 * onAreaClicked, and the host wires the tap through setCityUpdateListener.
 */
package com.misavan.jiebuy.ui.activitys.home.main;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.adapter.item.ShopInfoAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

/**
 * Whole-country ("全国") home tab of MainFragmentActivity: shops of every area, nearest to the saved
 * location first, under a bar with the area label and the chat entry. Tapping the label asks the
 * host to switch to the home page of the saved city (HomeFragment3).
 */
public class HomeFragment2 extends CachedRefreshListFragment<ShopInfo> {
	private ShopBusiness shopBiz = new ShopBusiness();
	private LocationService locationService = new LocationService();
	/**
	 * Protected so the city subclass reads the same saved location for its area code and label;
	 * null when nothing has been saved.
	 */
	protected LocationInfo location;
	private TextView areaText;
	private TextView chatBadge;
	/**
	 * The last count given to updateUnreadBadge, which onListViewReady applies to the badge it
	 * creates.
	 */
	private int unreadCount;
	private OnCityUpdatedListener cityUpdateListener;

	public interface OnCityUpdatedListener {
		void onCityUpdated();
	}

	public void setCityUpdateListener(OnCityUpdatedListener listener) {
		this.cityUpdateListener = listener;
	}

	@Override
	protected void init() {
		super.init();
		isSHowTitle = false;
		location = locationService.getSavedLocation(getApplicationContext());
	}

	@Override
	protected BaseItemAdapter<ShopInfo> createAdapter() {
		return new ShopInfoAdapter(getFragmentActivity());
	}

	@Override
	public void onListViewReady(ListView listView) {
		super.onListViewReady(listView);
		LinearLayout bar = new LinearLayout(getFragmentActivity());
		bar.setGravity(Gravity.CENTER_VERTICAL);
		areaText = new TextView(getFragmentActivity());
		areaText.setTextSize(16);
		// Turns twelve density-independent pixels into pixels, e.g. 24 px at density 2.0.
		int padding = (int) (12 * getAcitvityResources().getDisplayMetrics().density);
		areaText.setPadding(padding, padding, padding, padding);
		areaText.setText(areaLabel());
		areaText.setOnClickListener(this);
		chatBadge = HomeFragment.createChatBadge(getFragmentActivity());
		HomeFragment.showUnread(chatBadge, unreadCount);
		// Width 0 with weight 1 lets the label take all the width the badge leaves, so the badge
		// sits at the right end.
		bar.addView(areaText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(chatBadge);
		// Added with no data and as not selectable, so taps on the bar act only through the
		// label's own click listener.
		listView.addHeaderView(bar, null, false);
	}

	/** The area code sent with the shop query; null asks for every area. */
	protected String areaCode() {
		return null;
	}

	protected String areaLabel() {
		String city = location == null ? null : location.getCity();
		// E.g. a saved city of 杭州 gives "全国  |  切换到杭州", while no location or an empty city gives
		// just "全国".
		return CommonUtils.isEmpty(city) ? "全国" : "全国  |  切换到" + city;
	}

	/** The tap on the area label; here it leads to the saved city's home page. */
	protected void onAreaClicked() {
		if (cityUpdateListener != null) {
			cityUpdateListener.onCityUpdated();
		}
	}

	@Override
	protected void loadData() {
		// A missing location or a coordinate of exactly 0 is sent as -1; otherwise the saved
		// longitude and latitude go as x and y.
		double x = location == null || location.getLongitude() == 0 ? -1 : location.getLongitude();
		double y = location == null || location.getLatitude() == 0 ? -1 : location.getLatitude();
		// The start index is sent minus one, e.g. a start index of 1 goes out as 0.
		shopBiz.searchShops(messageHandler, null, areaCode(), -1, -1, x, y, -1,
				getStartIndex() - 1, getPageSize(), null, 0);
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		// Posts the same message as sendCacheRequest once the base class has built its data.
		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	protected void onEmptyView() {
		showRefreshState(R.drawable.img_no_shop, "没有找到店铺");
	}

	@Override
	protected void onListItemClick(Object item) {
		// Header rows give no ShopInfo.
		if (item instanceof ShopInfo) {
			Intent intent = new Intent();
			intent.putExtra("shopId", ((ShopInfo) item).getId());
			startActivity(ShopFragmentActivity.class, intent);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == areaText) {
			onAreaClicked();
		}
	}

	/**
	 * Reads the saved location again and reloads the list from the first page.
	 */
	public void sendCacheRequest() {
		location = locationService.getSavedLocation(getApplicationContext());
		// Before onListViewReady the label does not exist yet; when it is built it reads the new
		// location itself.
		if (areaText != null) {
			areaText.setText(areaLabel());
		}
		messageHandler.sendEmptyMessage(1000001);
	}

	/**
	 * May be called before the views exist; the count is then shown when they are built.
	 */
	public void updateUnreadBadge(int count) {
		unreadCount = count;
		HomeFragment.showUnread(chatBadge, count);
	}

	@Override
	public int onMyCreateView() {
		return R.layout.base_list_lay_nodivider;
	}
}
