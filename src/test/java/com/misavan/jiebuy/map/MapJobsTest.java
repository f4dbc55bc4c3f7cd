package com.misavan.jiebuy.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.google.gson.JsonObject;
import com.misavan.jiebuy.Tour;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.appointment.details.SignAppoDetailsActivity;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.location.ChooseCityActivity;
import com.misavan.jiebuy.ui.activitys.location.CityLocator;
import com.misavan.jiebuy.ui.activitys.map.ForsignMap;
import com.misavan.jiebuy.ui.activitys.map.HomeMapActivity;
import com.misavan.jiebuy.ui.activitys.map.IsSigningMap;
import com.misavan.jiebuy.ui.activitys.common.base.BaseWebActivity;
import com.misavan.jiebuy.ui.activitys.map.BusLineInfo;
import com.misavan.jiebuy.ui.activitys.map.BusinessMap;
import com.misavan.jiebuy.ui.activitys.map.MapActivity;
import com.misavan.jiebuy.ui.activitys.map.MapShowRouteActivity;
import com.misavan.jiebuy.ui.activitys.map.ShopMap;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.slowjournalism.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Maps and location: the business-district map, a shop's map and routes, the sign maps, choose a city and locate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (the listed package is instrumented anyway): AMap's search SDK settles HTTP or HTTPS
// once per sandbox from the app's target SDK, which setUp lowers before any route search.
@Config(instrumentedPackages = "com.misavan.jiebuy.ui.activitys.map")
public class MapJobsTest {

    /** A fix in Xiamen's Siming district, with its address, or one that failed with the given code. */
    static AMapLocation fix(int errorCode) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(errorCode);
        fix.setLatitude(24.452);
        fix.setLongitude(118.081);
        fix.setCity("厦门市");
        fix.setCityCode("0592");
        fix.setDistrict("思明区");
        fix.setAoiName("中山公园(东门)");
        return fix;
    }

    @Before
    public void setUp() {
        Tour.server();
        // AMap's search SDK sends its route queries over HTTPS to apps that target API 28 or later; the stand-in
        // of its route service speaks plain HTTP, so the app runs here as one that targets API 27.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 27;
        // The point CityLocator saves after a fix (longitude, latitude, address, AMap city code): near shop 501.
        new LocationService().saveLocation(RuntimeEnvironment.getApplication(), 118.081, 24.452, "厦门市思明区中山路", "0592");
    }

    /**
     * Starts the activity the app asked for as Tour.next() does, but draws its window at once: the 2D map
     * reports itself loaded (onMapLoaded) on its first drawing, which a phone makes before any reply arrives.
     */
    static Activity nextDrawn() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return drawn(intent);
    }

    @SuppressWarnings("unchecked")
    static Activity drawn(Intent intent) {
        try {
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
            View root = a.getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * AMap's location engine hands the phone's fix to the app's listener, the screen's CityLocator (the engine
     * itself needs AMap's location service, whose protocol can't be stood in here).
     */
    static void deliver(Activity choose, AMapLocation fix) {
        try {
            java.lang.reflect.Field f = ChooseCityActivity.class.getDeclaredField("cityLocator");
            f.setAccessible(true);
            ((CityLocator) f.get(choose)).onLocationChanged(fix);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Tour.run(1000);
    }

    /** A web page's script calls the bridge, as common.exec(...) would. */
    static Activity fromPage(String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", Tour.server().baseUrl() + "/app/index.html").putExtra("title", "");
        BaseWebActivity page = (BaseWebActivity) Tour.start(intent);
        page.exec(json);
        return Tour.next();
    }

    static List<Marker> markers(Activity activity, int mapId) {
        MapView map = activity.findViewById(mapId);
        return new ArrayList<Marker>(map.getMap().getMapScreenMarkers());
    }

    static List<String> titles(List<Marker> markers) {
        List<String> titles = new ArrayList<String>();
        for (Marker m : markers) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    @Test
    public void businessMapFromThePageShowsTheShopsAsMarkersAndOpensATappedOne() {
        Activity map = fromPage("{\"name\":\"jumpType\",\"params\":{\"type\":1020}}");
        assertTrue(map instanceof BusinessMap);
        Tour.run(1500);
        Tour.show(map);
        Tour.run(500);
        // Shop 501 lies 250 m from the user; 502, 7 km off, is outside the screen at zoom 16.
        List<Marker> markers = markers(map, R.id.shopmapview);
        assertEquals(Arrays.asList(null, "501"), titles(markers));
        for (Marker m : markers) {
            if ("501".equals(m.getTitle())) {
                ((BusinessMap) map).onMarkerClick(m);
            }
        }
        Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShopFragmentActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(501L, shop.getLongExtra("shopId", 0));
    }

    @Test
    public void shopMapListsTheBusDriveAndWalkRoutesAndDrawsTheChosenOne() {
        Activity shopMap = fromPage("{\"name\":\"map\",\"params\":{\"shopName\":\"星光KTV\",\"address\":\"湖里大道9号\","
                + "\"latitude\":24.51,\"longitude\":118.11}}");
        assertTrue(shopMap instanceof ShopMap);
        Tour.show(shopMap);
        shopMap.findViewById(R.id.map_searchbtn).performClick();
        MapActivity routes = (MapActivity) Tour.next();
        Tour.run(3000);
        List<String> texts = Tour.show(routes);
        assertTrue(texts.toString(), texts.contains("1路(轮渡--火车站)"));
        assertTrue(texts.toString(), texts.contains("途经\t中山路\t到\t湖滨南路"));
        ListView busList = routes.findViewById(R.id.map_bus_list);
        busList.performItemClick(busList.getChildAt(0), 0, 0);
        Activity drawn = Tour.next();
        assertTrue(drawn instanceof MapShowRouteActivity);
        Tour.run(2000);
        Tour.show(drawn);
        List<String> ends = titles(markers(drawn, R.id.map));
        assertTrue(ends.toString(), ends.contains("起点") && ends.contains("终点"));
    }

    /** Leaving the shop map closes that screen alone; the app's process lives on. */
    @Test
    public void leavingTheShopMapClosesOnlyThatScreen() {
        Activity shopMap = fromPage("{\"name\":\"map\",\"params\":{\"shopName\":\"星光KTV\",\"address\":\"湖里大道9号\","
                + "\"latitude\":24.51,\"longitude\":118.11}}");
        Robolectric.buildActivity(ShopMap.class, shopMap.getIntent()).setup().pause().stop().destroy();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void withTheAMapAppInstalledTheShopMapHandsTheRouteToIt() {
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        Activity shopMap = fromPage("{\"name\":\"map\",\"params\":{\"shopName\":\"星光KTV\",\"address\":\"湖里大道9号\","
                + "\"latitude\":24.51,\"longitude\":118.11}}");
        shopMap.findViewById(R.id.map_searchbtn).performClick();
        Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertTrue(outside.getDataString(), outside.getDataString().startsWith("androidamap://route?")
                && outside.getDataString().contains("slat=24.452&slon=118.081") && outside.getDataString().contains("dlat=24.51&dlon=118.11"));
    }

    /** A route query that the route service refuses shows the code's error, and nothing is drawn. */
    @Test
    public void aRefusedRouteSearchShowsTheErrorAndDrawsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapShowRouteActivity.class)
                .putExtra("lineinfo", new BusLineInfo(2, "x", "湖里大道9号", 0, new LatLonPoint(24.452, 118.081), new LatLonPoint(91, 118.11)));
        Activity drawn = Tour.start(intent);
        Tour.run(2000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_other), ShadowToast.getTextOfLatestToast());
        assertTrue(titles(markers(drawn, R.id.map)).isEmpty());
    }

    @Test
    public void theSignMapOfAnActivityShowsItsShopWithTheShopsSignActivities() {
        Intent details = new Intent(RuntimeEnvironment.getApplication(), SignAppoDetailsActivity.class).putExtra("activityId", 801L);
        Activity act = Tour.start(details);
        Tour.run(1500);
        act.findViewById(R.id.tv_address).performClick();
        Activity map = nextDrawn();
        assertTrue(map instanceof ForsignMap);
        Tour.run(1500);
        List<String> texts = Tour.show(map);
        assertTrue(texts.toString(), texts.contains("老街火锅") && texts.contains("中山路1号"));
        List<Marker> markers = markers(map, R.id.shopmapview);
        assertTrue(titles(markers).toString(), titles(markers).contains("501"));
        // The shop's sign activity (query_signlist_byshop) shows in the marker's window.
        Marker shop = markers.get(titles(markers).indexOf("501"));
        assertTrue(shop.isInfoWindowShown());
        View window = ((ForsignMap) map).getInfoWindow(shop);
        assertEquals("到店签到领红包", ((TextView) window.findViewById(R.id.tv_appoint_title1)).getText().toString());
        assertEquals("签到活动", ((TextView) window.findViewById(R.id.tv_appoint_type1)).getText().toString());
    }

    @Test
    public void theWalletsMapShowsTheSignSpotsAndThenTheNearbyShops() {
        Activity map = drawn(new Intent(RuntimeEnvironment.getApplication(), HomeMapActivity.class));
        Tour.run(4500);
        List<String> texts = Tour.show(map);
        assertTrue(texts.toString(), texts.contains("到店签到领红包"));
        map.findViewById(R.id.tab_2).performClick();
        Tour.run(4500);
        texts = Tour.show(map);
        assertTrue(texts.toString(), texts.contains("附近商家") && texts.contains("老街火锅"));
        assertTrue(texts.toString(), texts.contains("244m"));
    }

    /** Choose a city: the phone's fix is saved and sent, the hot cities show, and the located city is chosen. */
    @Test
    public void chooseCityLocatesTheUserSavesThePointAndTakesTheLocatedCity() {
        assertEquals(2000002, Tour.login("13800000003", "carol123"));
        Activity choose = Tour.start(new Intent(RuntimeEnvironment.getApplication(), ChooseCityActivity.class).putExtra("isFirst", true));
        deliver(choose, fix(0));
        List<String> texts = Tour.show(choose);
        assertTrue(texts.toString(), texts.contains("厦门-思明区") && texts.contains("厦门") && texts.contains("福州") && texts.contains("漳州"));
        LocationInfo saved = new LocationService().getSavedLocation(RuntimeEnvironment.getApplication());
        assertEquals(24.452, saved.getLatitude(), 1e-9);
        assertEquals("厦门市思明区中山公园[东门]", saved.getAddress());
        assertEquals("350203", saved.getDistrictCode());
        JsonObject carol = Tour.server().find("users", "id", "10003");
        assertEquals(24.452, carol.get("lat").getAsDouble(), 1e-9);
        assertEquals("思明区", carol.get("areaName").getAsString());

        choose.findViewById(R.id.bt_loc_city).performClick();
        Tour.run(500);
        assertTrue(choose.isFinishing());
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A failed fix shows 定位失败; a tap on it locates again. */
    @Test
    public void aFailedFixCanBeRetriedFromTheButton() {
        Activity choose = Tour.start(new Intent(RuntimeEnvironment.getApplication(), ChooseCityActivity.class));
        deliver(choose, fix(12));
        Button locate = choose.findViewById(R.id.bt_loc_city);
        assertEquals("定位失败", locate.getText().toString());
        locate.performClick();
        assertEquals("正在定位...", locate.getText().toString());
        deliver(choose, fix(0));
        assertEquals("厦门-思明区", locate.getText().toString());
    }

    static ListView cityList(Activity choose, String search) {
        ((EditText) choose.findViewById(R.id.search_eait)).setText(search);
        Tour.run(300);
        ListView list = choose.findViewById(R.id.cityListview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** A city found by the search has no code yet: the server's city lookup gives it, and the screen closes. */
    @Test
    public void aSearchedCityIsLookedUpByNameAndChosen() {
        Activity choose = Tour.start(new Intent(RuntimeEnvironment.getApplication(), ChooseCityActivity.class));
        ListView list = cityList(choose, "漳");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Tour.run(1000);
        assertTrue(choose.isFinishing());
        assertEquals("350600", new DataManager(RuntimeEnvironment.getApplication()).findAreaCode(RuntimeEnvironment.getApplication(), "漳州"));
    }

    /** A city the server does not serve is refused with its message, and the screen stays. */
    @Test
    public void aCityTheServerDoesNotServeIsRefused() {
        Activity choose = Tour.start(new Intent(RuntimeEnvironment.getApplication(), ChooseCityActivity.class));
        ListView list = cityList(choose, "北");
        list.performItemClick(list.getChildAt(0), 0, 0);
        Tour.run(1000);
        assertEquals("该城市暂未开通", ShadowToast.getTextOfLatestToast());
        assertTrue(!choose.isFinishing());
    }

    /** Where a user signed: the sign activity's sponsor and the user's reward at the shop's marker. */
    @Test
    public void theSigningMapShowsWhereAUserSignedAndForWhom() {
        UserInfo signer = new UserInfo();
        signer.setId(10002);
        signer.setName("阿明");
        signer.setActiveId(801);
        signer.setShopName("老街火锅");
        signer.setShopLat(24.45);
        signer.setShopLng(118.08);
        signer.setSignMoney(1.5);
        signer.setSignDatetime(System.currentTimeMillis() - 60000);
        Activity map = drawn(new Intent(RuntimeEnvironment.getApplication(), IsSigningMap.class).putExtra("userInfo", signer));
        Tour.run(1500);
        List<String> texts = Tour.show(map);
        assertTrue(texts.toString(), texts.contains("【阿明】的签到位置") && texts.contains("老街火锅"));
        List<Marker> markers = markers(map, R.id.mapView);
        assertEquals(1, markers.size());
        View window = ((IsSigningMap) map).getInfoWindow(markers.get(0));
        assertTrue(((TextView) window.findViewById(R.id.tv_text)).getText().toString().endsWith("出现在【老街火锅】"));
    }
}
