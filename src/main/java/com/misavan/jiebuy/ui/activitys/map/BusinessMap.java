/*
 * Shows a business-district map centred on the user's stored location, with a title, address and
 * target coordinates taken from the launching intent. onCreate reads those extras, asks
 * ShopBusiness for shops near the stored location, and draws the user's marker at once. The
 * handler later receives the shop list, clears the map and redraws one marker per shop, each
 * titled with its shop id. Tapping a shop marker opens that shop, and the search button sends the
 * user location and the intent's target to MapActivity for routing.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.data.prefs.LocationStore;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.util.List;

public class BusinessMap extends BaseActivity implements View.OnClickListener,
        AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {

    private MapView   mapView;
    private AMap       aMap;
    private MarkerOptions markerOptions;
    private double     latitude;
    private double     longitude;
    private String     address;
    private TextView    shopNameView;
    private String shopName;
    private TextView    shopAddressView;
    private RelativeLayout mapLayout;
    private Button      searchButton;

    private List<ShopInfo> shops;
    private LatLng         shopLatLng;
    private LatLng         myLatLng;
    private Bundle         extras;

    private ShopBusiness shopLoader     = new ShopBusiness();
    private LocationStore locationHelper = new LocationStore();
    private LocationInfo  location;

    /**
     * Message 1000002 carries the shop list under "datalist"; if the message has no data bundle,
     * the previous list is kept and simply redrawn. Message 1000003 shows msg.obj as a toast. Any
     * other code is ignored.
     */
    private Handler       handler        = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000002:
                    if (msg.getData() != null) {
                        shops = (List<ShopInfo>) msg.getData().getSerializable(
                                "datalist");
                    }
                    // clear removes every marker, including the user's marker, which is why
                    // addMarkers adds that marker again before the shops.
                    aMap.clear();
                    addMarkers();
                    aMap.invalidate();
                    break;
                case 1000003:
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(),
                                                    String.valueOf(msg.obj));
                    break;
            }
        }
    };

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Shop markers carry their id as the title, and the user's marker is given no title, so
        // only a title read as a number above zero opens a shop. Returning true marks every tap as
        // handled.
        if (NumberUtils.toLong(marker.getTitle()) > 0) {
            Intent intent = new Intent();
            intent.putExtra("shopId", NumberUtils.toLong(marker.getTitle()));
            startActivity(ShopFragmentActivity.class, intent);
        }
        return true;
    }

    /**
     * Fills the name and address views from the intent extras, so onCreate must read those first,
     * and hides map_layout.
     */
    private void initViews() {
        shopNameView = (TextView) findViewById(R.id.map_shopnametv);
        shopNameView.setText(shopName);
        shopAddressView = (TextView) findViewById(R.id.map_shopaddresstv);
        shopAddressView.setText(address);
        mapLayout = (RelativeLayout) findViewById(R.id.map_layout);
        mapLayout.setVisibility(View.GONE);
    }

    private void addMarkers() {
        // The stored location is read again on each redraw, which also refreshes myLatLng, the
        // start point onClick sends and the point onMapLoaded centres on.
        location = locationHelper.getLocationInfo(this);
        myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // An anchor of 0.5, 0.5 centres the position icon on the point instead of placing it at
        // the icon's bottom.
        aMap.addMarker(new MarkerOptions()
        .anchor(0.5F, 0.5F)
        .position(myLatLng)
        .icon(BitmapDescriptorFactory
                .fromResource(R.drawable.ic_maps_indicator_current_position))
                .draggable(true));
        if (shops != null) {
            for (int i = 0; i < shops.size(); i++) {
                // After the loop, shopLatLng holds the last shop in the list. onClick does not use
                // it as the route end.
                shopLatLng = new LatLng(shops.get(i).getLat(), shops.get(i)
                        .getLng());
                markerOptions = new MarkerOptions();
                markerOptions.position(shopLatLng);
                markerOptions.draggable(true);
                markerOptions.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_pin_merchant));
                // The id is stored as text so onMarkerClick can parse it back and open the
                // matching shop.
                markerOptions.title(String.valueOf(shops.get(i).getId()));
                aMap.addMarker(markerOptions);
            }
        }
        aMap.setOnMarkerClickListener(this);

    }

    /**
     * The null check keeps listener setup and the first marker drawing to one run per activity
     * instance.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMap();
        }
    }

    private void setupMap() {
        // 设置地图加载监听，隐藏缩放按钮，并添加标记
        aMap.setOnMapLoadedListener(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        addMarkers();
    }

    @Override
    public void onMapLoaded() {
        // The camera is centred first and then zoomed to level 16, so the view ends on the user's
        // location at street scale.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(myLatLng));
        System.out.println("544416444565484");
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_searchbtn:
                Intent intent = new Intent();
                // The start point is the user's stored location. The end point is the latitude and
                // longitude from the intent, not a tapped shop, and stays 0.0 when no extras were
                // given.
                intent.putExtra("startLat", myLatLng.latitude);
                intent.putExtra("startLng", myLatLng.longitude);
                intent.putExtra("endLat", latitude);
                intent.putExtra("endLng", longitude);
                intent.putExtra("address", address);
                // The whole incoming extras bundle is passed along, so MapActivity sees the same
                // fields this screen received.
                intent.putExtra("bundle", extras);
                intent.setClass(this, MapActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_shopmap);
        extras = getIntent().getExtras();
        if (extras != null) {
            latitude = extras.getDouble("latitude");
            longitude = extras.getDouble("longitude");
            address = extras.getString("address");
            shopName = extras.getString("title");
        }
        initViews();
        mapView = (MapView) findViewById(R.id.shopmapview);
        // MapView must receive onCreate with the saved state before initMap calls getMap.
        mapView.onCreate(savedInstanceState);
        location = locationHelper.getLocationInfo(this);
        myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Results come back through handler message 1000002, which redraws the markers. Until
        // then, initMap draws only what shops already holds.
        shopLoader.loadShopsByOrder(handler, getApplicationContext(), 1,
                                    location.getLatitude(),
                                    location.getLongitude(), 5000);
        initMap();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved state is forwarded so the MapView can restore its map when onCreate passes it
        // back.
        mapView.onSaveInstanceState(outState);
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
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void init() {
        // These fields are read by BaseActivity to show the title bar and its back button.
        title = "商圈地图";
        isShowBack = true;
        isShowTitle = true;
    }

    @Override
    protected void buildConvertView() {
        searchButton = (Button) findViewById(R.id.map_searchbtn);
    }

    @Override
    protected void buildListeners() {
        // searchButton is looked up in buildConvertView, so that step must run before this one, or
        // this call fails on a null button.
        searchButton.setOnClickListener(this);
    }

    @Override
    protected void buildData() {

    }

}
