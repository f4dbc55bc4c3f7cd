/*
 * Shows where a given user signed in, on a fixed 2D AMap map, together with an activity's intro,
 * sponsor and ad link fetched from AppointmentService. init takes the UserInfo from the intent
 * extras and reads the last saved location. buildData sends the sign-in request and shows a
 * loading dialog. The reply reaches messageHandler, which fills the text views, places one marker
 * at the user's shop coordinates and loads the logo into the marker's info window. Tapping the
 * info window starts navigation to the shop, while the name, sponsor and URL rows open profile,
 * shop or web pages.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.view.CircleDrawable;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.net.URISyntaxException;

public class IsSigningMap extends BaseActivity implements AMap.InfoWindowAdapter,
        AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener {

    private MapView mapView;
    /**
     * Created once by initMap and null until then, so the null check there keeps setupMap from
     * running twice.
     */
    private AMap aMap;
    private TextView sponsorView, adUrlView, userNameView, introduceView;
    private LinearLayout sponsorLayout, urlLayout;
    private View spacerView;
    /**
     * Points at the logo inside the most recently inflated info window; only getInfoWindow assigns
     * it, so it stays null until a marker window has been built.
     */
    ImageView logoView;

    private DataManager userStore;
    private UserInfo userInfo;
    /**
     * The sign-in reply; it stays null until messageHandler gets a success message, which is why
     * onClick checks it before opening the shop.
     */
    AppointmentInfo appointmentInfo;
    private AppointmentService appointmentService;
    /**
     * Used here only for the cached time that the info window measures the sign time against.
     */
    private HomeManager signService = new HomeManager();
    /**
     * Both stay 0.0 when no location was saved, and the first camera position is then latitude 0,
     * longitude 0.
     */
    private double latitude;
    private double longitude;
    private LoadingDialog loadingHelper;
    private Dialog loadingDialog;
    private LocationService locationService = new LocationService();
    /**
     * Set only when the reply carries a non-empty ad URL; otherwise the URL row is hidden, so its
     * click handler only runs once this value is set.
     */
    private String adUrl;

    /**
     * The null check makes repeated calls reuse the same map and register the listeners only once.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMap();
        }
    }

    /**
     * Loads the image for fileId at the 104x104 size suffix asynchronously and sets it on
     * imageView as a circular drawable. A failed load or a null bitmap falls back to the bundled
     * default portrait, and start or cancel events change nothing.
     */
    private void loadLogo(final ImageView imageView, long fileId) {

        String url = ImageLoaderHelper.buildFileImageUrl(String.valueOf(fileId), "_104x104");
        ImageLoader.getInstance().loadImage(url, ImageLoaderHelper.defaultOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                CircleDrawable textDrawable = new CircleDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.head_portrait_));
                imageView.setImageDrawable(textDrawable);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    CircleDrawable textDrawable = new CircleDrawable(loadedImage);
                    imageView.setImageDrawable(textDrawable);
                } else {
                    CircleDrawable textDrawable = new CircleDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.head_portrait_));
                    imageView.setImageDrawable(textDrawable);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Replaces any earlier marker with one at the shop coordinates from userInfo, titled with the
     * reply's shop name and address, then centres the camera there at zoom 15.
     */
    private void showMarker(AppointmentInfo appointmentInfo) {
        aMap.clear();
        LatLng latlng = new LatLng(userInfo.getShopLat(),
                userInfo.getShopLng());
        MarkerOptions markerOption = new MarkerOptions();

        markerOption.position(latlng);

        markerOption.draggable(true);
        markerOption.title(appointmentInfo.getShopName());
        markerOption.snippet(appointmentInfo.getAddress());
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_signspot_press));

        Marker marker = aMap.addMarker(markerOption);
        // Attaching the reply lets onInfoWindowClick read the destination address back from the
        // tapped marker.
        marker.setObject(appointmentInfo);

        // getInfoWindow returns a freshly inflated view here, so the window is shown; the call
        // also sets logoView, which loadLogo in the handler relies on.
        if (getInfoWindow(marker) != null) {
            marker.showInfoWindow();
        }
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.invalidate();
    }

    /**
     * Registers this activity as the map-loaded listener, the info-window click listener and the
     * info-window adapter, and centres the camera on the saved location at zoom 15. It then turns
     * off the zoom controls and every gesture so the user cannot pan or zoom; after this, only
     * showMarker moves the camera.
     */
    private void setupMap() {
        aMap.setOnMapLoadedListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);

        LatLng latlng = new LatLng(latitude,
                longitude);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

        UiSettings settings = aMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setZoomGesturesEnabled(false);
        settings.setAllGesturesEnabled(false);
    }

    /**
     * The first call builds a LoadingDialog with a please-wait message and keeps its Dialog; later
     * calls re-show that kept Dialog when it is hidden.
     */
    private void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        } else {
            loadingHelper = new LoadingDialog(this, "正在加载，请稍后……");
            loadingDialog = loadingHelper.getDialog();
        }
    }

    /**
     * Dismisses both the helper and its Dialog if they are showing; before anything is created
     * both checks fail and nothing happens, which lets onDestroy call this unconditionally.
     */
    private void hideLoading() {
        if (loadingHelper != null && loadingHelper.isShowing()) {
            loadingHelper.dismiss();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    @Override
    protected void buildConvertView() {
        userNameView = (TextView) findViewById(R.id.tv_userInfo);
        sponsorView = (TextView) findViewById(R.id.tv_sponsor);
        adUrlView = (TextView) findViewById(R.id.tv_url);
        sponsorLayout = (LinearLayout) findViewById(R.id.lin_sponsor);
        urlLayout = (LinearLayout) findViewById(R.id.lin_url);
        introduceView = (TextView) findViewById(R.id.tv_introduce);
        spacerView = findViewById(R.id.view1);

    }

    /**
     * Relies on userInfo having been set by init; the result comes back asynchronously through
     * messageHandler, so the views are filled there rather than here.
     */
    @Override
    protected void buildData() {
        appointmentService.signInAppointment(messageHandler, this,
                0L, userInfo.getActiveId(), longitude, latitude);
        // Shows the user's recommendation URL until a reply with its own ad URL overwrites it.
        adUrlView.setText(userInfo.getRecomUrl());
        showLoading();
    }

    /**
     * Bound to the looper of the thread that builds the activity. A what of 0 carries an
     * AppointmentInfo in obj, a what of -1 carries text for a toast, and other codes are ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    appointmentInfo = (AppointmentInfo) msg.obj;
                    introduceView.setText(appointmentInfo.getSignActInIntro());
                    sponsorView.setText(appointmentInfo.getSponsor());
                    // A shop id of zero or less means there is no shop to open, so the sponsor row
                    // loses its compound drawables and onClick ignores taps on it.
                    if (appointmentInfo.getShopId() <= 0) {
                        sponsorView.setCompoundDrawables(null, null, null, null);
                    }
                    // An empty ad URL hides both the URL row and its spacer, so that row cannot be
                    // tapped while adUrl is unset.
                    if (CommonUtils.isEmpty(appointmentInfo.getAdUrl())){
                        spacerView.setVisibility(View.GONE);
                        urlLayout.setVisibility(View.GONE);
                    }else {
                        adUrlView.setText(appointmentInfo.getAdUrl());
                        adUrl = appointmentInfo.getAdUrl();
                    }
                    showMarker(appointmentInfo);
                    // Must run after showMarker, because logoView is only set when getInfoWindow
                    // inflates the window.
                    loadLogo(logoView, userInfo.getLogo());
                    hideLoading();
                }
                break;
                // The failure path only closes the dialog and shows the message; no marker is
                // added and the camera stays where setupMap put it.
                case -1: {
                    hideLoading();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                }
                break;
            }
        }
    };

    @Override
    protected void buildListeners() {
        // This activity listens to all three rows; onClick tells them apart by view id.
        userNameView.setOnClickListener(this);
        sponsorLayout.setOnClickListener(this);
        urlLayout.setOnClickListener(this);
    }

    /**
     * 监听点击infowindow窗口事件回调
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // The marker's object is the AppointmentInfo attached in showMarker; the destination
        // coordinates still come from userInfo.
        AppointmentInfo appointmentInfo = (AppointmentInfo) marker.getObject();
        LocationInfo locationInfo = locationService.getSavedLocation(getApplicationContext());
        // Without a saved start location no route can be built, so the tap is ignored.
        if (locationInfo == null) {
            return;
        }

        try {
            Intent intent = new Intent();
            StringBuffer sb = new StringBuffer();

            // Prefers the AMap app, then Baidu Map, giving each a URI from buildNavigationUri with
            // mode 1 or 2. With neither installed it opens the in-app MapActivity, whose startLat,
            // startLng, endLat, endLng and address extras must match the keys MapActivity reads.
            if (AppUtils.isAppInstalled("com.autonavi.minimap")) {
                sb.append(AppUtils.buildNavigationUri(1,
                        locationInfo.getLatitude(),
                        locationInfo.getLongitude(),
                        locationInfo.getAddress(),
                        userInfo.getShopLat(),
                        userInfo.getShopLng(),
                        appointmentInfo.getAddress(),
                        locationInfo.getCity()));
                // Intent.getIntent parses the URI string and can throw URISyntaxException; the
                // exception is only logged, so nothing is launched.
                intent = Intent.getIntent(sb.toString());
                this.startActivity(intent);
            } else if (AppUtils.isAppInstalled("com.baidu.BaiduMap")) {
                sb.append(AppUtils.buildNavigationUri(2,
                        locationInfo.getLatitude(),
                        locationInfo.getLongitude(),
                        locationInfo.getAddress(),
                        userInfo.getShopLat(),
                        userInfo.getShopLng(),
                        appointmentInfo.getAddress(), locationInfo.getCity()));
                intent = Intent.getIntent(sb.toString());
                this.startActivity(intent);
            } else {
                intent.putExtra("startLat", locationInfo.getLatitude());
                intent.putExtra("startLng", locationInfo.getLongitude());
                intent.putExtra("endLat", userInfo.getShopLat());
                intent.putExtra("endLng", userInfo.getShopLng());
                intent.putExtra("address", appointmentInfo.getAddress());
                intent.setClass(this, MapActivity.class);
                this.startActivity(intent);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听amap地图加载成功事件回调
     */
    @Override
    public void onMapLoaded() {
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Inflates a new, parentless view on every call, saying how long ago the user appeared at
        // the shop and the sign-in reward, formatted with two decimals in orange.
        View view = LayoutInflater.from(this).inflate(R.layout.issign_windowinfo_lay, null);
        TextView descView = (TextView) view.findViewById(R.id.tv_text);
        TextView moneyView = (TextView) view.findViewById(R.id.tv_sing);
        // The relative time is worked out from HomeManager's cached time and the user's sign
        // datetime.
        descView.setText(DateUtils.formatTimeAgo(signService.getCachedTime(getApplicationContext()), userInfo.getSignDatetime()) + "出现在【"+ userInfo.getShopName() + "】");
        moneyView.setText(Html.fromHtml("现场签到中获得奖励<font color=#ff6500>￥"
                + NumberUtils.formatTwoDecimals(userInfo.getSignMoney()) + "</font>"));
        // Keeps a reference for loadLogo; each call replaces it with the image view of the newest
        // window.
        logoView = (ImageView) view.findViewById(R.id.img_logo);
        return view;
    }

    /**
     * getInfoWindow already supplies the full window, so no separate contents view is given.
     */
    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }


    @Override
    protected void init() {
        // Reads the UserInfo extra under the key "userInfo" and uses it at once, so the starting
        // intent must carry extras with that entry.
        super.init();
        userStore = new DataManager(getApplicationContext());
        Bundle bd = getIntent().getExtras();
        userInfo = (UserInfo) bd.get("userInfo");
        appointmentService = new AppointmentService();
        // title is inherited from BaseActivity and is built around the signed user's name.
        title = "【" + userInfo.getName() + "】的签到位置";
        LocationInfo locationInfo = locationService.getSavedLocation(getApplicationContext());
        if (locationInfo != null) {
            longitude = locationInfo.getLongitude();
            latitude = locationInfo.getLatitude();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_userInfo:
                // Opening a profile needs a logged-in user; otherwise the login screen opens
                // instead.
                if (userStore.isOnline(getApplicationContext())) {
                    Intent intent = new Intent();
                    intent.putExtra("userId", userInfo.getId());
                    startActivity(NewUserInfoActivity.class, intent);
                } else {
                    startActivity(LoginByPwdActivity.class);
                }
                break;
            case R.id.lin_sponsor:
                // appointmentInfo is null until the reply arrives, and shop ids of zero or less
                // have no shop page.
                if (appointmentInfo != null && appointmentInfo.getShopId() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("shopId", appointmentInfo.getShopId());
                    startActivity(ShopFragmentActivity.class, intent);
                }
                break;
            case R.id.lin_url:
                Intent intent = new Intent();
                intent.putExtra("url", adUrl);
                intent.putExtra("title", "活动详情");
                startActivity(WebViewActivity.class, intent);
                break;
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_issign_map);
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // initMap reads mapView, so it must follow the findViewById and onCreate calls above.
        initMap();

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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending reply so messageHandler cannot touch views after the activity is gone,
        // then releases the map and closes the dialog before the base class tears down.
        messageHandler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
        hideLoading();
        super.onDestroy();
    }
}
