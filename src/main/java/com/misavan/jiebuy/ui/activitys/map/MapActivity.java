/*
 * Plans bus, driving and walking routes between two points passed in the intent and shows each
 * mode in one of three pager pages, with a radio group and an animated cursor acting as tabs. The
 * searches run as a chain on one RouteSearch: initRouteSearch asks for the bus route, the bus
 * callback asks for driving, and a successful driving callback asks for walking. Each callback
 * turns its result into BusLineInfo entries tagged 1, 2 or 3 and hands them to its fragment.
 * onCreate must run initViews before initRouteSearch, because the search reads cityCode and writes
 * to locationDescView, which initViews sets up.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.data.prefs.LocationStore;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends FragmentActivity implements RouteSearch.OnRouteSearchListener {

    private RadioGroup tabsGroup;
    private ImageView cursorView;
    /**
     * Width of one tab in pixels, filled lazily by moveCursor from screenWidth; 0 means it has not
     * been computed yet.
     */
    private int tabWidth = 0;
    /**
     * The tab the cursor currently sits under; moveCursor animates from here to the new position.
     */
    private int currentIndex = 0;
    /**
     * Ordered bus, drive, walk, matching the radio buttons' child order and pager positions 0 to
     * 2.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();
    public ViewPager pager;
    private TextView titleView, locationDescView;
    private String cityCode;
    private int screenWidth;
    private LoadingDialog loadingHelper;
    private WalkRouteResult walkResult;
    Bundle routeBundle;
    private RouteSearch routeSearch;

    /**
     * Read from the intent extras; a missing coordinate becomes 0.
     */
    LatLonPoint startPoint, endPoint;
    String address;

    /**
     * Strategy 0 is passed for every query of each mode.
     */
    private int busStrategy = 0;
    private int driveStrategy = 0;
    private int walkStrategy = 0;

    /**
     * Default instances, which initViews swaps for fragments the FragmentManager has restored, so
     * the callbacks below update the pages actually on screen.
     */
    Fragment busFragment = new BusLineFragment();
    Fragment driveFragment = new BusListFragment();
    Fragment walkFragment = new BusListFragmentAlt();

    /**
     * The title text doubles as a back button: tapping it finishes the activity.
     */
    private void initTitle() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("查看路线");
        Drawable iconDrawable = getResources().getDrawable(R.drawable.nav_arrow);
        iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(),
                iconDrawable.getMinimumHeight());
        titleView.setCompoundDrawables(iconDrawable, null, null, null);
        titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MapActivity.this.finish();
            }
        });
    }

    /**
     * If the RouteSearch constructor throws, a toast is shown and the method returns before
     * reading the extras or starting any search.
     */
    private void initRouteSearch() {
        try {
            routeSearch = new RouteSearch(this);
        } catch (AMapException e) {
            CommonUtils.showResourceToast(this, R.string.error_other);
            return;
        }
        routeSearch.setRouteSearchListener(this);

        Intent intent = getIntent();
        startPoint = new LatLonPoint(intent.getDoubleExtra("startLat", 0), intent.getDoubleExtra("startLng", 0));
        endPoint = new LatLonPoint(intent.getDoubleExtra("endLat", 0), intent.getDoubleExtra("endLng", 0));
        address = intent.getStringExtra("address");
        routeBundle = intent.getBundleExtra("bundle");
        locationDescView.setText(address);
        // Starts the chain with the bus search; the later modes are requested from the callbacks.
        searchRoute(1);
    }

    /**
     * Slides the cursor sideways from the current tab to position. On a 1080-pixel screen tabWidth
     * is 360, so a move from tab 0 to tab 2 animates x from 0 to 720 over 300 ms.
     */
    private void moveCursor(int position) {
        if (tabWidth == 0) {
            tabWidth = screenWidth / 3;
        }
        TranslateAnimation anim = new TranslateAnimation(tabWidth * currentIndex,
                tabWidth * position, 0, 0);
        // Updated before the animation starts, so the next move begins from this tab.
        currentIndex = position;
        anim.setFillAfter(true);// True:图片停在动画结束位置
        anim.setDuration(300);
        cursorView.startAnimation(anim);
        setCursorWidth(tabWidth);
    }

    /**
     * Reads the stored location for the current-address line and for the city code the bus query
     * needs. It then sizes the cursor to a third of the screen and wires the fragments, listeners
     * and adapter to the pager.
     */
    private void initViews() {
        LocationStore locationStore = new LocationStore();
        LocationInfo locationInfo = locationStore.getLocationInfo(this);
        TextView currentLocationView = (TextView) findViewById(R.id.map_location);
        String locationDesc = locationInfo.getAddress();
        if (!TextUtils.isEmpty(locationDesc)) {
            currentLocationView.setText(locationDesc);
        } else {
            currentLocationView.setText(this.getResources().getString(
                    R.string.location_error));
        }

        locationDescView = (TextView) findViewById(R.id.map_desc_location);
        cityCode = locationInfo.getCityCodeGd();

        tabsGroup = (RadioGroup) findViewById(R.id.tabs_rg);
        pager = (ViewPager) findViewById(R.id.tab_pager);
        cursorView = (ImageView) findViewById(R.id.cursor);
        // A limit of 3 covers both other pages, so all three fragments stay created while the user
        // switches tabs.
        pager.setOffscreenPageLimit(3);

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        setCursorWidth(screenWidth / 3);

        busFragment = restoredOr(0, busFragment);
        driveFragment = restoredOr(1, driveFragment);
        walkFragment = restoredOr(2, walkFragment);
        fragments.add(busFragment);
        fragments.add(driveFragment);
        fragments.add(walkFragment);

        tabsGroup.setOnCheckedChangeListener(checkedListener);
        pager.setOnPageChangeListener(pageListener);
        pager.setAdapter(new MapPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". After the
     * activity is recreated, fragments already held under these tags are reused; otherwise the
     * fallback is kept.
     */
    private Fragment restoredOr(int position, Fragment fallback) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.tab_pager + ":" + position);
        return f != null ? f : fallback;
    }

    private void setCursorWidth(int width) {
        // getWidth is 0 before layout, so the first call from initViews applies the width; later
        // calls are skipped when the width already matches.
        if (width == cursorView.getWidth()) return;
        ViewGroup.LayoutParams lp = cursorView.getLayoutParams();
        lp.width = width;
        cursorView.setLayoutParams(lp);
    }

    /**
     * Each call creates a new LoadingDialog and keeps only the newest, which is the one
     * hideLoading dismisses.
     */
    private void showLoading() {
        loadingHelper = new LoadingDialog(this);
    }

    private void hideLoading() {
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
    }

    RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The checked button's child index is used as the pager page, so the group must hold
            // only the tab buttons, in page order.
            View checkedView = group.findViewById(checkedId);
            int index = group.indexOfChild(checkedView);
            pager.setCurrentItem(index);
        }
    };

    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Checking the matching button fires checkedListener, which asks the pager for the
            // page that is already current; the cast needs every child of tabsGroup to be a
            // RadioButton.
            RadioButton radioButton = (RadioButton) tabsGroup.getChildAt(position);
            radioButton.setChecked(true);
            moveCursor(position);
        }
    };


    class MapPagerAdapter extends FragmentPagerAdapter {

        public MapPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // fragments is filled before the adapter is set, so the count is 3 from the start.
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Type 1 queries bus routes within cityCode, type 2 driving routes with no waypoints or avoid
     * areas, and type 3 walking routes; any other value sends nothing. Each query is asynchronous,
     * and its answer arrives in the matching callback below.
     */
    public void searchRoute(int type) {
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
        // 公交路径规划
        if (type == 1) {
            RouteSearch.BusRouteQuery busRouteQuery = new RouteSearch.BusRouteQuery(
                    fromAndTo, busStrategy, cityCode, 0);
            routeSearch.calculateBusRouteAsyn(busRouteQuery);// 异步路径规划公交模式查询
        }

        // 驾车路径规划
        if (type == 2) {
            RouteSearch.DriveRouteQuery driveRouteQuery = new RouteSearch.DriveRouteQuery(
                    fromAndTo, driveStrategy, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(driveRouteQuery);// 异步路径规划驾车模式查询
        }
        // 步行路径规划
        if (type == 3) {
            RouteSearch.WalkRouteQuery walkRouteQuery = new RouteSearch.WalkRouteQuery(
                    fromAndTo, walkStrategy);
            routeSearch.calculateWalkRouteAsyn(walkRouteQuery);// 异步路径规划步行模式查询
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
        // Each step with a bus line, in every path, becomes one entry running from its departure
        // to its arrival station; null steps and steps without a bus line are skipped. Two paths
        // of three steps each, one step lacking a bus line, give five entries.
        List<BusLineInfo> lines = new ArrayList<BusLineInfo>();
        // The next search starts after success (1000) or after an error message for any other
        // code; the loading dialog is closed either way.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                List<BusPath> paths = result.getPaths();
                if (paths != null && paths.size() > 0) {
                    for (BusPath p : paths) {
                        if (p == null) {
                            continue;
                        }
                        List<BusStep> steps = p.getSteps();
                        if (steps != null && steps.size() > 0) {
                            for (BusStep b : steps) {
                                if (b == null || b.getBusLine() == null) {
                                    continue;
                                }
                                String lineName = b.getBusLine().getBusLineName();
                                float distance = b.getBusLine().getDistance();
                                LatLonPoint start = b.getBusLine()
                                        .getDepartureBusStation().getLatLonPoint();
                                LatLonPoint end = b.getBusLine()
                                        .getArrivalBusStation().getLatLonPoint();
                                lines.add(new BusLineInfo(1, lineName, address, distance, start, end));
                            }
                        }
                    }
                }
            }
            ((BusLineFragment) busFragment).showLines(lines);
            // The list is shown even when empty, so the bus page is cleared when nothing was
            // found.
            hideLoading();
            searchRoute(2);
        } else {
            hideLoading();
            CommonUtils.showResourceToast(this, R.string.error_other);
            searchRoute(2);
        }
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        List<BusLineInfo> lines = new ArrayList<BusLineInfo>();
        // Only the first driving path is used. Its name joins the first step's road and the last
        // step's road, and the fixed destination word stands in when the last road is empty. Its
        // endpoints are the first point of the first step's polyline and the last point of the
        // last step's polyline, for example index 9 of a 10-point polyline.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                DrivePath drivePath = (DrivePath) result.getPaths().get(0);
                float distance = drivePath.getDistance();
                if (drivePath.getSteps() != null && drivePath.getSteps().size() > 0) {
                    int size = drivePath.getSteps().size();
                    String start = ((DriveStep) drivePath.getSteps().get(0)).getRoad();
                    String end = ((DriveStep) drivePath.getSteps().get(size - 1)).getRoad();
                    if (TextUtils.isEmpty(end)) {
                        end = "目的地";
                    }
                    LatLonPoint p1 = ((DriveStep)drivePath.getSteps().get(0)).getPolyline().get(0);
                    int size2 = ((DriveStep) drivePath.getSteps().get(size - 1)).getPolyline().size();
                    LatLonPoint p2 = ((DriveStep) drivePath.getSteps().get(size - 1)).getPolyline().get(size2 - 1);
                    String lineName = "途经\t" + start + "\t到\t" + end;
                    lines.add(new BusLineInfo(2, lineName, address, distance, p1, p2));
                }
                ((BusListFragment) driveFragment).setLines(lines);
            } else {
                CommonUtils.showResourceToast(this, R.string.no_result);
            }
            // The walking search is requested only from here, so it runs only after a successful
            // driving reply; any other code ends the chain with no toast.
            searchRoute(3);
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        // Extracts the route as driving does but tags it 3 and keeps an empty last road as it is;
        // this is the end of the chain, so no further search follows.
        List<BusLineInfo> lines = new ArrayList<BusLineInfo>();
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                // Kept in a field, while only the first path is read below.
                walkResult = result;
                WalkPath walkPath = walkResult.getPaths().get(0);
                float distance = walkPath.getDistance();
                if (walkPath.getSteps() != null && walkPath.getSteps().size() > 0) {
                    int size = walkPath.getSteps().size();
                    String start = ((WalkStep) walkPath.getSteps().get(0)).getRoad();
                    String end = ((WalkStep) walkPath.getSteps().get(size - 1)).getRoad();
                    LatLonPoint p1 = ((WalkStep) walkPath.getSteps().get(0)).getPolyline().get(0);
                    int size2 = ((WalkStep) walkPath.getSteps().get(size - 1)).getPolyline().size();
                    LatLonPoint p2 = ((WalkStep) walkPath.getSteps().get(size - 1)).getPolyline().get(size2 - 1);
                    String lineName = "途经\t" + start + "\t到\t" + end;
                    lines.add(new BusLineInfo(3, lineName, address, distance, p1, p2));
                }
                ((BusListFragmentAlt) walkFragment).setLines(lines);
            } else {
                CommonUtils.showResourceToast(this, R.string.no_result);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be turned off before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_layout);
        initTitle();
        // The dialog opened here is closed by the bus callback, the first reply in the search
        // chain.
        showLoading();
        initViews();
        initRouteSearch();
    }

    /**
     * searchRoute never asks for riding routes, so this callback of the listener interface has
     * nothing to do.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int rCode) {
    }
}
