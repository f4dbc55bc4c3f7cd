/*
 * Shows a shop's position and the user's stored location as two markers on an AMap map, and starts
 * navigation to the shop. onCreate reads the shop's coordinates, title and address from the intent
 * extras and fills the header texts. It then sets up the map, whose load callback centres on the
 * shop. The search button hands both points to an installed external map app through a navigation
 * URI, or to MapActivity when neither app checked for is present.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.misavan.jiebuy.data.prefs.LocationStore;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.slowjournalism.R;

import java.net.URISyntaxException;

public class ShopMap extends BaseActivity implements View.OnClickListener,
		AMap.OnMarkerClickListener, AMap.OnMapLoadedListener {
	
	/**
	 * destination comes from the extras and currentLocation from LocationStore. Both are set in
	 * addMarkers and read again when the search button is pressed.
	 */
	LatLng currentLocation, destination;
	Bundle extras;
	private double longitude;
	private double latitude;
	private String address;
	private String shopTitle;
	private MapView mapView;
	private AMap aMap;
	private MarkerOptions destMarkerOptions;
	private TextView shopNameText;
	private TextView shopAddressText;
	private Button searchButton;
	private LocationInfo currentLocationInfo;
	private ImageButton backButton;

	private LinearLayout mapLayout;

	private void readIntentExtras() {
		extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getDouble yields 0.0 for a missing key, so an absent coordinate puts the shop
			// at latitude or longitude 0.
			latitude = extras.getDouble("latitude");
			longitude = extras.getDouble("longitude");
			address = extras.getString("address");
			shopTitle=extras.getString("title");
		}
	}

	private void initMapIfNeeded() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setupMap();
		}
	}

	private void bindViews() {
		shopNameText = (TextView) findViewById(R.id.map_shopnametv);
		shopNameText.setText(shopTitle);
		shopAddressText = (TextView) findViewById(R.id.map_shopaddresstv);
		shopAddressText.setText(address);
		mapLayout = (LinearLayout) findViewById(R.id.map_layout);
		// Alpha uses the 0 to 255 scale, so 180 leaves the panel background about 70% opaque.
		mapLayout.getBackground().setAlpha(180);
	}

	private void setupMap() {
		// onMapLoaded reads destination, which addMarkers assigns right after this registration.
		aMap.setOnMapLoadedListener(this);
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(true);
		uiSettings.setZoomPosition(0);
		addMarkers();
	}

	private void addMarkers() {
		LocationStore locationStore = new LocationStore();
		currentLocationInfo = locationStore.getLocationInfo(this);
		currentLocation = new LatLng(currentLocationInfo.getLatitude(),
				currentLocationInfo.getLongitude());
		destination = new LatLng(latitude, longitude);
		destMarkerOptions = new MarkerOptions();
		destMarkerOptions.position(destination);
		destMarkerOptions.draggable(true);
		destMarkerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.ic_pin_merchant));
		aMap.addMarker(destMarkerOptions);

		// An anchor of 0.5, 0.5 centres the indicator icon on the user's position, so it sits over
		// the point itself.
		MarkerOptions currentMarkerOptions = new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(currentLocation)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_maps_indicator_current_position))
				.draggable(true);

		aMap.addMarker(currentMarkerOptions);
		aMap.setOnMarkerClickListener(this);

	}

	@Override
	protected void buildConvertView() {
		backButton=(ImageButton)findViewById(R.id.ib_back);
		// A value of 127 out of 255 makes the back button's background roughly half transparent.
		backButton.getBackground().setAlpha(127);

		searchButton = (Button) findViewById(R.id.map_searchbtn);

	}

	@Override
	protected void buildData() {

	}

	@Override
	protected void buildListeners() {
		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

	}

	@Override
	protected void init() {
		title="商家地图";
		isShowBack=false;
		isShowTitle=false;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.map_searchbtn:

			try {
				Intent intent = new Intent();

				StringBuffer sb = new StringBuffer();
				// The installed map apps are tried in order: the first one found gets a navigation
				// URI built with mode 1, the second with mode 2. Each URI carries the start and
				// end coordinates, both addresses and the current city.
				if (AppUtils.isAppInstalled("com.autonavi.minimap")) {

					sb.append(AppUtils.buildNavigationUri(1,
							currentLocationInfo.getLatitude(),
							currentLocationInfo.getLongitude(),
							currentLocationInfo.getAddress(),
							destination.latitude, destination.longitude,
							address, currentLocationInfo.getCity()));
					// Intent.getIntent parses the URI string and throws URISyntaxException on a
					// malformed one, which the catch below only prints.
					Intent intent2 = Intent.getIntent(sb.toString());
					startActivity(intent2);

				} else if (AppUtils.isAppInstalled("com.baidu.BaiduMap")) {

					sb.append(AppUtils.buildNavigationUri(2,
							currentLocationInfo.getLatitude(),
							currentLocationInfo.getLongitude(),
							currentLocationInfo.getAddress(),
							destination.latitude, destination.longitude,
							address, currentLocationInfo.getCity()));
					Intent intent2 = Intent.getIntent(sb.toString());
					startActivity(intent2);

				} else {
					// Without either app, the coordinates, the address and the original extras
					// Bundle go to MapActivity.
					intent.putExtra("startLat", currentLocation.latitude);
					intent.putExtra("startLng", currentLocation.longitude);
					intent.putExtra("endLat", destination.latitude);
					intent.putExtra("endLng", destination.longitude);
					intent.putExtra("address", address);

					intent.putExtra("bundle", extras);

					intent.setClass(this, MapActivity.class);
					startActivity(intent);
				}

			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			break;
		case R.id.ib_back:
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_shopmap2);
		// readIntentExtras must run before bindViews, which writes the title and address it loads.
		// The MapView then receives its saved state before initMapIfNeeded calls getMap.
		readIntentExtras();
		bindViews();
		mapView = (MapView) findViewById(R.id.shopmapview);
		mapView.onCreate(savedInstanceState);
		initMapIfNeeded();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();

	}

	@Override
	public void onMapLoaded() {
		// Centres on the shop first, then sets zoom level 15 in a separate camera update.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(destination));
		System.out.println("544416444565484");
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// Returning false leaves the map's default marker-click behaviour in place.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MapView lifecycle calls are forwarded so the map pauses, resumes, saves state and is
		// destroyed along with the activity.
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
}
