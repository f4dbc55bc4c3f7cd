/*
 * Shows a map of activity shops, centred either on one shop passed in the launching intent or on
 * the saved user location. When the camera settles on a new centre, ShopBusiness is asked for
 * nearby shops, and the handler draws the returned list as markers whose title holds the shop id
 * and whose snippet holds the name. Tapping a marker, or the one-time automatic pick after the
 * first load, fetches that shop's appointments once and caches them by shop id. The handler then
 * opens the custom info window, which fillInfoWindow builds from that cache. The bottom panel
 * offers navigation to the selected shop and a way to open its shop page.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.data.prefs.AppPrefs;
import com.misavan.jiebuy.ui.activitys.common.dialog.MapProgressDialog;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.appointment.details.SignAppoDetailsActivity;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.slowjournalism.R;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForsignMap extends BaseActivity implements View.OnClickListener,
		AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnInfoWindowClickListener,
		AMap.OnMapClickListener, AMap.OnMapLoadedListener,
		AMap.OnMarkerClickListener {

	private MapView mapView;
	private ImageButton backButton;
	private TextView shopNameText, shopAddressText, addressText;
	private RelativeLayout infoLayout;
	private Button searchButton, goShopButton;
	private ImageView addressIcon;
	private AMap aMap;
    /**
     * Centre of the last settled camera move; shops are reloaded only when a new centre differs
     * from it in latitude or longitude.
     */
    private LatLng lastCameraLatLng;
    private ShopBusiness shopService = new ShopBusiness();
    /**
     * Read in onCreate before the map is set up; initMapView, configureMap and the recentre and
     * navigation buttons read it without a null check, while loadNearbyShops checks it.
     */
    private LocationInfo location;
	private HomeManager mapHelper = new HomeManager();
	private MapProgressDialog progressDialog;
	private LocationService locationService = new LocationService();
	
	
	/**
	 * Launch extras read in init: shopLat comes from extra y and shopLng from extra x. All default
	 * to zero, and zero marks the mode with no single shop.
	 */
	private long activityId; 
	private double shopLat;
	private double shopLng;
	private String shopName;
	private String shopAddress;
	private long shopId;
	
	//首次加载 位置
	private int mapStep = 0;

	private List<ShopInfo> shopList;
	
	/**
	 * Marker whose info window and bottom panel are current; the button and handler code parse its
	 * title as a shop id, so it must be a shop marker and not the untitled current-position
	 * marker.
	 */
	private Marker selectedMarker;

	/**
	 * Appointment lists cached by shop id; a present entry lets a marker tap show its window at
	 * once instead of fetching again.
	 */
	private Map<Long, List<AppointmentInfo>> appointmentsByShop = new HashMap<Long, List<AppointmentInfo>>();

	private View infoWindowView;

	AppPrefs cache=new AppPrefs();
	
	// 根据ID寻找ShopInfo，先从shopList中寻找，其次使用传入的商家信息
	private ShopInfo findShopById(long id) {
		if (shopList != null) {
			for (int i = 0; i < shopList.size(); i++) {
				if (shopList.get(i).getId() == id) {
					return shopList.get(i);
				}
			}
		}
		// Example: with id 7 and no entry for 7 in shopList, a ShopInfo is built from the launch
		// extras only when shopId is also 7; otherwise null is returned.
		if (id == shopId) {
			ShopInfo shopInfo = new ShopInfo();
			shopInfo.setShopName(shopName);
			shopInfo.setAddress(shopAddress);
			shopInfo.setLat(shopLat);
			shopInfo.setLng(shopLng);
			shopInfo.setId(id);
			return shopInfo;
		} else {
			return null;
		}
	}
	
	/**
	 * Clearing the field after dismissing makes a repeated call do nothing.
	 */
	private void dismissProgress(){
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** 加载指定位置附近的商圈数据 */
	private void loadNearbyShops(double lat,double lng) {
		// Runs only when a location exists and shopId and both launch coordinates are zero; 20 and
		// 10000 are passed through to the service along with the activity id.
		if (location != null && shopId==0&&shopLat==0&&shopLng==0) {
			String cityCode = location.getCityCode();
			shopService.loadActivityShops(handler, getApplicationContext(), cityCode, lat, lng, 20, 10000,activityId);
		}
	}
	
	//显示商圈列表数据
	private void showShopMarkers(List<ShopInfo> shops) {
		if (shops == null) {
			return;
		}
		
		// Before drawing, markers not at the selected marker's position are cleared; with no
		// selection yet this does nothing.
		removeOtherMarkers();
		
		for (int i = 0; i < shops.size(); i++) {
			ShopInfo shop = shops.get(i);
			// A shop whose exact coordinates already match an on-screen marker is skipped, so
			// repeated loads over the same area do not stack duplicate pins.
			if (!isMarkerAdded(shop)) {
				LatLng markerPosition = new LatLng(shop.getLat(), shop.getLng());
					MarkerOptions markerOption = new MarkerOptions();
					markerOption.position(markerPosition);
					markerOption.draggable(true);
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_pin_merchant));
					// The id goes in the title and the name in the snippet; later code parses the
					// title back with Long.parseLong.
					markerOption.title(shop.getId() + "");
					markerOption.snippet(shop.getShopName());
					aMap.addMarker(markerOption);
			}
		}
		
		// mapStep goes from 1 to 2 here, and because the next block tests the updated value,
		// straight on to 3 in the same call. So the first non-empty list centres on its first shop
		// and auto-selects a marker, and later lists do neither.
		if (mapStep == 1 && shops.size()>0) {
			mapStep += 1;
			LatLng center = new LatLng(shops.get(0).getLat(), shops.get(0).getLng());
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
		}
		
		if (mapStep == 2 && shops.size()>0) {
			mapStep += 1;
			int markerCount = aMap.getMapScreenMarkers().size();
			if (markerCount > 0) {
				selectedMarker = aMap.getMapScreenMarkers().get(0);
				// 没有标题的标记是当前位置，改取第二个标记
				if (CommonUtils.isEmpty(selectedMarker.getTitle())) {
					// When the untitled marker is the only one, the method returns before the
					// panel is touched, and nothing is selected.
					if (markerCount <= 1) {
						return;
					}
					selectedMarker = aMap.getMapScreenMarkers().get(1);
				}
				if (selectedMarker != null && !selectedMarker.isInfoWindowShown()) {
					long id = Long.parseLong(selectedMarker.getTitle());
					List<AppointmentInfo> appointments = appointmentsByShop.get(id);
					// With nothing cached, a fetch starts and the handler opens the window when
					// the result arrives; with a cached list the window opens now.
					if (appointments == null) {
						progressDialog = new MapProgressDialog(this);
						shopService.loadAppointments(handler, getApplicationContext(), id);
					} else {
						selectedMarker.showInfoWindow();
					}
					infoLayout.setVisibility(View.VISIBLE);
					ShopInfo shopInfo = this.findShopById(id);
					shopNameText.setText(shopInfo.getShopName());
					shopAddressText.setText(shopInfo.getAddress());
				}
			}
		}
	}

	private boolean isMarkerAdded(ShopInfo shop) {
		// Positions are compared with exact double equality, so a shop moved by any amount counts
		// as new.
		for(int i=0;i<aMap.getMapScreenMarkers().size();i++){
			Marker m=aMap.getMapScreenMarkers().get(i);
			LatLng latLgt = m.getPosition();
			if(shop.getLat()==latLgt.latitude&&
					shop.getLng()==latLgt.longitude){
				return true;
			}
		}
		return false;
	}

	/**
	 * Receives ShopBusiness results on the main thread, switched on msg.what: 1000008 carries a
	 * shop list, 2000012 an appointment list with its shopId, 1000009 text to toast, and 2000011
	 * only closes the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000008:
				if (msg.getData() != null) {
					// The new list replaces shopList, so findShopById searches only the most
					// recent load.
					shopList = (List<ShopInfo>) msg.getData().getSerializable(
							"datalist");
					showShopMarkers(shopList);
				}
				break;
			case 2000012:
				dismissProgress();
				if (msg.getData() != null) {
					List<AppointmentInfo> appointments = (List<AppointmentInfo>) msg.getData()
							.getSerializable("datalist");
					Long shopId = msg.getData().getLong("shopId", 0l);
					// Only a non-null list with a positive id is cached. The window is shown after
					// the put because getInfoWindow reads this cache to fill itself.
					if (appointments != null && shopId > 0) {
						appointmentsByShop.put(shopId, appointments);
					}
					if (!selectedMarker.isInfoWindowShown()) {
						selectedMarker.showInfoWindow();
					}
				}
				break;
			case 1000009:
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),
						String.valueOf(msg.obj));
				break;

			case 2000011:
				dismissProgress();
				break;
			}
		}
	};

	/**
	 * 初始化AMap对象
	 */
	private void initMapView() {
		// The map is fetched and configured only once, but the address label is refreshed on every
		// call.
		if (aMap == null) {
			aMap = mapView.getMap();
			configureMap();
		}
		addressText.setText(location.getAddress());
		// Drawable alpha runs from 0 to 255, so 127 leaves the background about half transparent.
		addressText.getBackground().setAlpha(127);
	}


	private void configureMap() {
		// Each listener is this activity, so map events arrive in the overrides below.
		aMap.setOnMapLoadedListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setOnMapClickListener(this);

		// Both launch coordinates must be positive to enter single-shop mode; a zero or negative
		// value falls back to centring on the saved location.
		if (shopLat > 0 && shopLng > 0) {
			infoLayout.setVisibility(View.VISIBLE);
			shopNameText.setText(shopName);
			shopAddressText.setText(shopAddress);
			
			LatLng shopLatLng = new LatLng(shopLat, shopLng);
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(shopLat, shopLng)));
					
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(shopLatLng);
			markerOption.draggable(true);
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_pin_merchant));
			// This shop marker is the selection; the shop's appointments may arrive before onMapLoaded.
			markerOption.title(shopId + "");
			markerOption.snippet(shopName);
			selectedMarker = aMap.addMarker(markerOption);
			// Appointments for the launched shop are fetched at once; the handler then opens the
			// window on the selectedMarker set just above.
			progressDialog = new MapProgressDialog(this);
			shopService.loadAppointments(handler, getApplicationContext(), shopId);
		}else{
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
		}
		// Zoom is set after centring, and level 15 applies in both modes.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// Added after any shop marker; it has no title, which is how other code tells it apart
		// from shop markers.
		addCurrentLocationMarker();
	}

	private void addCurrentLocationMarker() {
		aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(new LatLng(location.getLatitude(), location.getLongitude()))
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_maps_indicator_current_position))
				.draggable(true));
	}

	private void removeOtherMarkers() {
		if (selectedMarker == null) {
			return;
		}
		
		int i=0;
		int j=0;
		// i moves past a marker only when it sits at the selected position, and each other marker
		// is passed to remove on the returned list. j caps the loop at 51 passes, whatever the
		// list does.
		while(aMap.getMapScreenMarkers().size()>i && j<=50){
			Marker selected = aMap.getMapScreenMarkers().get(i);
			LatLng latLgt = selected.getPosition();
			if(selectedMarker.getPosition().latitude==latLgt.latitude &&
					selectedMarker.getPosition().longitude==latLgt.longitude){
				i++;
			}else{
				aMap.getMapScreenMarkers().remove(selected);
			}
			j++;
		}
	}

	
	private LinearLayout shareLayout, signLayout;
	private View appointRowLayout;
	private TextView appointType1, appointMoney1, appointTitle1;
	private TextView appointType2, appointMoney2, appointTitle2;

	/**
	 * Hides both panels and the second row first, then shows one panel per cached appointment. One
	 * appointment shows only the first panel, and any beyond the second are not shown.
	 */
	public void fillInfoWindow(Marker marker, View content) {
		//分享活动面板
		shareLayout = (LinearLayout) content.findViewById(R.id.ll_appoint_share);
		shareLayout.setVisibility(View.GONE);
		//签到活动面板
		signLayout = (LinearLayout) content.findViewById(R.id.ll_appoint_sign);
		signLayout.setVisibility(View.GONE);
		//活动1
		appointType1 = (TextView) content.findViewById(R.id.tv_appoint_type1);
		appointMoney1 = (TextView) content.findViewById(R.id.tv_appoint_money1);
		appointTitle1 = (TextView) content.findViewById(R.id.tv_appoint_title1);
		//活动2
		appointType2 = (TextView) content.findViewById(R.id.tv_appoint_type2);
		appointMoney2 = (TextView) content.findViewById(R.id.tv_appoint_money2);
		appointTitle2 = (TextView) content.findViewById(R.id.tv_appoint_title2);
		appointRowLayout = content.findViewById(R.id.ll_appoint_row);
		appointRowLayout.setVisibility(View.GONE);
		
		// The marker title is parsed as the shop id for the cache lookup; a shop with no cached
		// entry gets a window with both panels hidden.
		long shopId = Long.parseLong(marker.getTitle());
		List<AppointmentInfo> appointments = appointmentsByShop.get(shopId);
		if (appointments != null) {
			
			if (appointments.size() >= 1) {
				// 显示出来分享活动
				shareLayout.setVisibility(View.VISIBLE);
				shareLayout.setAlpha(0.8f * 255);
				final AppointmentInfo firstAppointment = appointments.get(0);
				
				// 活动标题
				appointTitle1.setText(firstAppointment.getTitle());
				// 最大金额
				appointMoney1.setText("最高￥"+ firstAppointment.getSignActInMaxGiMo());
				// 根据活动的类型状态 不同的显示方式
				if(firstAppointment.getState()==1)
					appointType1.setText("签到活动");
				else if(firstAppointment.getState()==2)
					appointType1.setText("小九签到点");
				else
					appointType1.setText("未知活动");
				//分享详情面板单击事件
 			    shareLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The id of the tapped appointment is passed as activityId to the details
						// screen; the second panel does the same with the second appointment.
						Intent intent = new Intent();
	        			intent.putExtra("activityId", firstAppointment.getId());
	        			startActivity(SignAppoDetailsActivity.class, intent);
					}
				});
			}
			
			if (appointments.size() >= 2) {
				// 显示出来签到活动
				signLayout.setVisibility(View.VISIBLE);
				signLayout.setAlpha(0.8f * 255);
				appointRowLayout.setVisibility(View.VISIBLE);
				final AppointmentInfo secondAppointment = appointments.get(1);
				appointTitle2.setText(secondAppointment.getTitle());
				appointMoney2.setText("最高￥" + secondAppointment.getSignActInMaxGiMo());
				// 根据活动的类型状态 不同的显示方式
				if (secondAppointment.getState() == 1)
					appointType2.setText("签到活动");
				else if (secondAppointment.getState() == 2)
					appointType2.setText("小九签到点");
				else
					appointType2.setText("未知活动");

				// 签到详情面板单击事件
				signLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
	        			intent.putExtra("activityId", secondAppointment.getId());
	        			startActivity(SignAppoDetailsActivity.class, intent);
					}
				});
			}
		}
	}
	
	@Override
	protected void buildConvertView() {
		// Views are bound, and the info panel starts hidden; it becomes visible only on a
		// selection or in single-shop mode.
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.getBackground().setAlpha(127);
		shopNameText = (TextView) findViewById(R.id.map_shopnametv);
		shopAddressText = (TextView) findViewById(R.id.map_shopaddresstv);
		infoLayout = (RelativeLayout) findViewById(R.id.map_layout);
		infoLayout.setVisibility(View.GONE);
		searchButton = (Button) findViewById(R.id.map_searchbtn);
		goShopButton = (Button) findViewById(R.id.map_goshopbtn);

		addressText = (TextView) findViewById(R.id.tv_address);
		addressIcon = (ImageView) findViewById(R.id.iv_address);
	}

	@Override
	protected void buildData() {

	}

	@Override
	protected void buildListeners() {
		searchButton.setOnClickListener(this);
		goShopButton.setOnClickListener(this);
		addressIcon.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}


	//默认的infoWindow样式
	@Override
	public View getInfoContents(Marker marker) {
		// Returns null; getInfoWindow supplies the whole custom window instead.
		return null;
	}
	
	//自定义infoWindow样式
	@Override
	public View getInfoWindow(Marker marker) {
		// A fresh view is inflated on each call and filled from the cache, so reopening after a
		// fetch shows the new appointments.
		infoWindowView = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		fillInfoWindow(marker, infoWindowView);
		return infoWindowView;
	}

	@Override
	protected void init() {
		super.title = "商圈地图";
		
		super.isShowBack = false;//false用自定义返回按钮
		super.isShowTitle = false;//false用自定义标题
		activityId = getIntent().getLongExtra("activityId", 0);
		shopLat = getIntent().getDoubleExtra("y", 0);
		shopLng = getIntent().getDoubleExtra("x", 0);
		shopName = getIntent().getStringExtra("shopName");
		shopAddress = getIntent().getStringExtra("shopAddress");
		shopId = getIntent().getLongExtra("shopId", 0);
		
		// Set to 1 so that the first non-empty shop list triggers the one-time centring and
		// auto-selection in showShopMarkers.
		mapStep = 1;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		
	}

	//监听结束移动地图事件,获取结束时候的经纬度,从而后台抓取对应的商家(展示到地图上).
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // With no earlier centre, the first settle always loads; after that, only a changed target
        // does.
        if (lastCameraLatLng == null || 
        		!(lastCameraLatLng.latitude==cameraPosition.target.latitude &&
        		  lastCameraLatLng.longitude==cameraPosition.target.longitude)) {
            lastCameraLatLng = cameraPosition.target;
            loadNearbyShops(lastCameraLatLng.latitude,lastCameraLatLng.longitude);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_address:
			// Recentres on the saved location and leaves the zoom as it is.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			break;
		case R.id.map_searchbtn:
			// When the id is neither in shopList nor the launched shop, this falls back to a
			// ShopInfo holding only the marker's coordinates; its address stays unset.
			ShopInfo shopInfo=this.findShopById(Long.parseLong(selectedMarker.getTitle()));
			if (shopInfo == null) {
				shopInfo = new ShopInfo();
				shopInfo.setLat(selectedMarker.getPosition().latitude);
				shopInfo.setLng(selectedMarker.getPosition().longitude);
			}
			try {
				Intent intent = new Intent();
	            StringBuffer buf = new StringBuffer();
	            
	            //检测是否安装高德地图  
	            if (AppUtils.isAppInstalled("com.autonavi.minimap")){  
	                // Argument 1 builds the URI for this first package, and 2 for the next. The
	                // method returns after launching, so later options are not tried.
	                buf.append(AppUtils.buildNavigationUri(1,
	                		location.getLatitude(), location.getLongitude(),location.getAddress(), 
	                		shopInfo.getLat(), shopInfo.getLng(),shopInfo.getAddress(),
	                		location.getCity()));  
	                startActivity(Intent.getIntent(buf.toString()));  
	                return;  
	            }  
	  
	            //检测是否安装百度地图  
	            if (AppUtils.isAppInstalled("com.baidu.BaiduMap")){  
	                buf.append(AppUtils.buildNavigationUri(2,
	                		location.getLatitude(), location.getLongitude(),location.getAddress(), 
	                		shopInfo.getLat(), shopInfo.getLng(),shopInfo.getAddress(),
	                		location.getCity()));  
	                startActivity(Intent.getIntent(buf.toString()));  
	                return;  
	            }   
	            // When neither app is installed, the in-app MapActivity gets the start and end
	            // coordinates and the destination address.
	            intent.putExtra("startLat", location.getLatitude());
	            intent.putExtra("startLng", location.getLongitude());
	            intent.putExtra("endLat", shopInfo.getLat());
	            intent.putExtra("endLng", shopInfo.getLng());
	            intent.putExtra("address", shopInfo.getAddress());
	            intent.setClass(this, MapActivity.class);
	            this.startActivity(intent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			break;
		case R.id.map_goshopbtn:
			// The selected marker's title is parsed as the shop id, and only a positive id opens
			// the shop page.
			long id = Long.parseLong(selectedMarker.getTitle());
			if (id > 0) {
				Intent intent = new Intent();
				intent.putExtra("shopId", id);
				startActivity(ShopFragmentActivity.class, intent);
			}
			break;
		case R.id.ib_back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_shopmap);
		mapView = (MapView) findViewById(R.id.shopmapview);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		
		// Loaded before initMapView because configureMap reads it for centring and for the
		// current-position marker.
		location = locationService.getSavedLocation(getApplicationContext());
		
		initMapView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The map view is told of each lifecycle step here and in onPause, onResume and
		// onSaveInstanceState.
		mapView.onDestroy();
	}
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Only a title that gives a positive number opens the shop page; any other tap on a window
		// is ignored.
		if (NumberUtils.toLong(marker.getTitle()) > 0) {
			Intent intent = new Intent();
			intent.putExtra("shopId", NumberUtils.toLong(marker.getTitle()));
			startActivity(ShopFragmentActivity.class, intent);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Only the first down event of a back press counts. If a window is open, it is hidden
			// along with the panel and the press is consumed, so a second press is needed to
			// leave.
			if (event.getRepeatCount() == 0) {
				if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
					selectedMarker.hideInfoWindow();
					infoLayout.setVisibility(View.GONE);
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (selectedMarker != null) {
			// Hides the window and the panel but keeps selectedMarker set.
			selectedMarker.hideInfoWindow();
			infoLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMapLoaded() {
		// In single-shop mode the first on-screen marker is taken as the selection. This relies on
		// configureMap having added the shop marker before the current-position marker.
		if (shopLat > 0 && shopLng > 0 && aMap.getMapScreenMarkers().size() > 0) {
			selectedMarker = aMap.getMapScreenMarkers().get(0);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Taps on the untitled current-position marker, or on a marker whose window is already
		// open, change nothing.
		if (!marker.isInfoWindowShown() && !CommonUtils.isEmpty(marker.getTitle())) {	
			this.selectedMarker = marker;
			long id = Long.parseLong(marker.getTitle());
			List<AppointmentInfo> appointments = appointmentsByShop.get(id);
			if (appointments == null) {
				//显示 促销或者活动
				progressDialog = new MapProgressDialog(this);
				shopService.loadAppointments(handler, getApplicationContext(), id);
			} else {
				marker.showInfoWindow();
			}
			infoLayout.setVisibility(View.VISIBLE);
			// 显示 下边的商家名称和地址
			ShopInfo infoShop = this.findShopById(id);
			if (infoShop != null) {
				shopNameText.setText(infoShop.getShopName());
				shopAddressText.setText(infoShop.getAddress());
			} else {
				shopNameText.setText(marker.getSnippet());
				shopAddressText.setText("");
			}
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
		}
		// Returning true consumes every marker tap, including ignored ones, so the map's default
		// marker handling does not run.
		return true;
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
}
