/*
 * Makes one AMap location request and reports the result through LocationCallback. startLocation
 * sets up a client in high-accuracy mode with address details and schedules this object as a
 * 12-second timeout. The first onLocationChanged stops the client and the timeout. A successful
 * fix is uploaded through ShopApi, its address text is built and saved through LocationService,
 * and LocationService.locateWithCode then answers on callbackHandler with 0 for onLocated or -1
 * for failure. Both Handlers use the looper of the thread that constructs this object.
 */
package com.misavan.jiebuy.ui.activitys.location;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.ShopApi;
import com.misavan.jiebuy.util.AuthLogger;

/**
 * 城市定位 CityLocator
 * 
 */
public class CityLocator implements AMapLocationListener, Constants, Runnable {


    public CityLocator(Context context, HomeManager locationCache,
                       LocationCallback presenter) {
        this.context = context;
        this.callback = presenter;
        this.locationCache = locationCache;
    }

    private Context context;
    /**
     * Runs this object's run() as the timeout; stopLocation clears and drops it.
     */
    protected Handler timeoutHandler = new Handler();
    private LocationCallback callback;
    private HomeManager locationCache;
    private ShopApi locationSaver = new ShopApi();
    private LocationService cityStore = new LocationService();
    /**
     * Set only on a fix with error code 0; the timeout reports failure only while it is false.
     */
    private boolean located;

    /**
     * Relays LocationService's answer: 0 becomes onLocated and -1 becomes onLocationFailed, and
     * other codes are ignored.
     */
    private Handler callbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    callback.onLocated();
                    break;
                case -1:
                    callback.onLocationFailed();
                    break;
            }
        }
    };

    /**
     * onAddressResolved comes first, with the built address text; onLocated follows once the code
     * lookup answers.
     */
    public static interface LocationCallback {
        void onLocated();

        void onAddressResolved(String address);

        void onLocationFailed();

    }

    private AMapLocationClient locationClient = null;

    // 定位参数设置
    private AMapLocationClientOption clientOption = null;

    /**
     * 停止定位
     */
    public void stopLocation() {
        // Does nothing when no client exists, for example after an earlier stop or a failed client
        // creation. Otherwise it destroys the client and removes any pending timeout and
        // undelivered callback message.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
            clientOption = null;

            timeoutHandler.removeCallbacksAndMessages(null);
            callbackHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        // initialize LocationClient
        try {
            // If the client cannot be built, failure is reported at once and no timeout is
            // scheduled.
            locationClient = new AMapLocationClient(context);
        } catch (Exception e) {
            callback.onLocationFailed();
            return;
        }

        // set locationListener into locationClient
        locationClient.setLocationListener(this);

        // initialize LocationClientOption
        clientOption = new AMapLocationClientOption();

        // 使用高精度模式
        clientOption
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // 设置是否需要显示地址的详细信息
        clientOption.setNeedAddress(true);

        // 设置是否开启缓存

        clientOption.setLocationCacheEnable(true);

        // set LocationClientOption
        locationClient.setLocationOption(clientOption);

        // start locate
        locationClient.startLocation();

        // 设置超时放弃
        timeoutHandler.postDelayed(this, 12000);
    }

    /**
     * Stops before anything else, so only the first fix is handled and the timeout cannot fire
     * afterwards. Error code 0 is success; any other code reports failure and logs the code and
     * info.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        stopLocation();// 一次定位，关闭监听
        if (location == null) { // 定位失败
            callback.onLocationFailed();
        } else {
            switch (location.getErrorCode()) {
                case 0: {// 定位成功
                    String cityCode = location.getCityCode();
                    // 获取经度
                    double currentLng = location.getLongitude();
                    // 获取纬度
                    double currentLat = location.getLatitude();
                    // 城市
                    String currentCity = location.getCity();
                    // 区县
                    String currentDistrict = location.getDistrict();
                    // 获取WIFI地址
                    String wifiAddress = null;
                    // The WiFi address is sent only on the campus WiFi; otherwise it is null.
                    if (locationCache.isCampusWifi(context)) {
                        // A WiFi value is sent only when HomeManager reports the campus network;
                        // otherwise null is uploaded.
                        wifiAddress = locationCache.getCacheString(context.getApplicationContext(),
                                locationCache.getCampusWifiSsid(context.getApplicationContext()));
                    }
                    // 上传定位信息
                    locationSaver.uploadLocation(context,currentLat,
                            currentLng, currentCity, currentDistrict, wifiAddress);
                    // Marked after stopLocation has already removed the timeout, so this mainly
                    // records that a fix was handled.
                    located = true;
                    StringBuilder addre = new StringBuilder();
                    addre.append(location.getCity()).append(
                            location.getDistrict());
                    String tmpAoiName = location.getAoiName();
                    if (tmpAoiName != null) {
                        if (tmpAoiName.length() > 0) {
                            String aoiName = tmpAoiName.replace("(", "[")
                                    .replace(")", "]");
                            addre.append(aoiName);
                        } else {
                            addre.append(location.getStreet());
                        }
                    } else {
                        addre.append(location.getStreet());
                    }
                    // The address is city plus district, then the AOI name with round brackets
                    // turned into square ones, or the street when the AOI is null or empty.
                    // Example: city "X", district "Y" and AOI "Z(1)" give "XYZ[1]".
                    String address = addre.toString();
                    // 保存定位信息,并且根据城市和区县获取对应的Code
                    cityStore.saveLocation(context, currentLng, currentLat,
                            address, cityCode);
                    callback.onAddressResolved(address);
                    // The code lookup is asynchronous; onLocated arrives later through
                    // callbackHandler.
                    cityStore.locateWithCode(callbackHandler,
                            context,
                            currentCity, currentDistrict, currentLat,
                            currentLng);
                    break;
                }
                default: {
                    callback.onLocationFailed();
                    AuthLogger.debug("---定位失败code", location.getErrorCode()
                            + ":" + location.getErrorInfo());
                    return;
                }
            }
        }
    }

    /**
     * Fires 12000 ms after startLocation. It reports failure and stops the client only if no
     * successful fix has been handled.
     */
    @Override
    public void run() {
        if (!located) {
            callback.onLocationFailed();
            stopLocation();
        }
    }
}
