/*
 * Draws one planned route on an AMap 2D map for a BusLineInfo passed in the "lineinfo" extra.
 * onCreate forwards state to the MapView and calls init, which builds the RouteSearch, fetches the
 * map and starts an asynchronous bus, drive or walk query picked by the line id. The matching
 * callback clears the map and draws the first returned path as an overlay, or shows a toast for an
 * empty result or an error code. The strategy fields set by the list-click handler are read only
 * by searchRoute when it builds a query.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.slowjournalism.R;

public class MapShowRouteActivity extends
		BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		RouteSearch.OnRouteSearchListener {
	private TextView addressText;

	/**
	 * Fetched once in init; every successful result callback clears it and redraws on it.
	 */
	private AMap aMap;
	private MapView mapView;
	private BusRouteResult busRouteResult;
	private DriveRouteResult driveRouteResult;
	private WalkRouteResult walkRouteResult;
	private BusLinePopup popup;
	private RouteSearch routeSearch;
	private LoadingDialog loadingDialog;

	private int routeType = 2;
	/**
	 * Strategy codes passed straight into the RouteSearch queries; they start at 0, and the select
	 * methods below change them.
	 */
	private int busStrategy = 0;
	private int driveStrategy = 0;
	private int walkStrategy = 0;

	private void initViews() {
		((ImageButton) findViewById(R.id.back_butt)).setOnClickListener(this);
		addressText = (TextView) findViewById(R.id.address_text);
	}

	private void loadLineFromIntent() {
		Intent intent = getIntent();
		// getParcelableExtra returns null when the extra is missing, in which case nothing is
		// searched and the address text keeps its layout value.
		BusLineInfo lineInfo = intent.getParcelableExtra("lineinfo");
		if (lineInfo != null) {
			LatLonPoint start = lineInfo.getStartPoint();
			LatLonPoint end = lineInfo.getEndPoint();
			addressText.setText(lineInfo.getDirection());
			// The line id, not any selected route type, chooses the query mode inside searchRoute.
			searchRoute(start, end, lineInfo.getLineId());
		}
	}

	private void dismissPopup() {
		if (popup != null) {
			popup.dismiss();
		}
	}

	/**
	 * 选择公交驾车步行路径
	 */

	private void selectBusRoute() {
		// Bus mode with strategy 0; only the strategy value is read later, by searchRoute.
		routeType = 1;
		busStrategy = 0;

	}

	private void selectDriveRoute() {
		routeType = 2;
		driveStrategy = 1;

	}

	private void selectWalkRoute() {
		routeType = 3;
		walkStrategy = 1;

	}

	private void createLoadingDialog() {
		loadingDialog = new LoadingDialog(this);
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRoute(LatLonPoint start, LatLonPoint end, int lineId) {
		// Ids 1, 2 and 3 map to bus, drive and walk queries; any other id sends no request, so no
		// callback follows. Each query runs asynchronously and reports to the matching
		// on...RouteSearched method of this activity, registered as listener in init.
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
		if (lineId == 1) {// 公交路径规划
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(
					fromAndTo, busStrategy, "023", 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询策略，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
			routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
		} else if (lineId == 2) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, driveStrategy, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		} else if (lineId == 3) {// 步行路径规划
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
					fromAndTo, walkStrategy);
			routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
		}
	}

	@Override
	protected void buildConvertView() {
	}

	@Override
	protected void buildData() {

	}

	@Override
	protected void buildListeners() {
	}

	@Override
	public void init() {

		try {
			// Building the RouteSearch can throw AMapException. On failure a toast is shown and
			// init returns before the listener, the dialog or the map are set up, leaving aMap
			// null.
			routeSearch = new RouteSearch(this);
		} catch (AMapException e) {
			CommonUtils.showResourceToast(this, R.string.error_other);
			return;
		}
		routeSearch.setRouteSearchListener(this);
		createLoadingDialog();
		// The null check makes the map fetch, camera reset and line search run once per instance.
		// The camera starts at latitude and longitude 0 until an overlay's zoomToSpan moves it to
		// the route.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
					0, 0)));
			// Runs last because searchRoute needs routeSearch with its listener in place, and the
			// callbacks need aMap.
			loadLineFromIntent();
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		dismissLoadingDialog();
		// 1000 is success. 1806 and 1002 pick the network and key error strings, and any other code gets
		// the generic one.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				busRouteResult = result;

				// Only the first of the returned paths is drawn.
				BusPath busPath = busRouteResult.getPaths().get(0);
				// Clearing first keeps a previous route's overlay from staying on the map beside
				// the new one.
				aMap.clear();// 清理地图上的所有覆盖物
				BusRouteOverlay busRouteOverlay = new BusRouteOverlay(this,
						aMap, busPath, busRouteResult.getStartPos(),
						busRouteResult.getTargetPos());
				busRouteOverlay.removeFromMap();
				busRouteOverlay.addToMap();
				// After the overlay is added, zoomToSpan fits the camera to the route's bounds.
				busRouteOverlay.zoomToSpan();
			} else {
				CommonUtils.showResourceToast(this,R.string.no_result);
			}
		} else if (rCode == AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION) {
			CommonUtils.showResourceToast(this,R.string.error_network);
		} else if (rCode == AMapException.CODE_AMAP_INVALID_USER_KEY) {
			CommonUtils.showResourceToast(this,R.string.error_key);
		} else {
			CommonUtils.showResourceToast(this,R.string.error_other);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_butt:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, since Android rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_route);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView gets the saved state before init calls getMap on it. initViews runs before
		// init because loading the line writes to addressText.
		mapView.onCreate(savedInstanceState);
		initViews();
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		dismissLoadingDialog();
		// Same result handling as the bus callback, drawn with a driving overlay.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				driveRouteResult = result;
				DrivePath drivePath = driveRouteResult.getPaths().get(0);
				drivePath.getSteps().get(0).getRoad();
				drivePath.getSteps().get(0).getTollRoad();
				drivePath.getSteps().get(0).getTollDistance();
				drivePath.getSteps().get(0).getDistance();
				aMap.clear();// 清理地图上的所有覆盖物
				DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
						this, aMap, drivePath,
						driveRouteResult.getStartPos(),
						driveRouteResult.getTargetPos());
				drivingRouteOverlay.removeFromMap();
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();
			} else {
				CommonUtils.showResourceToast(this, R.string.no_result);
			}
		} else if (rCode == AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION) {
			CommonUtils.showResourceToast(this, R.string.error_network);
		} else if (rCode == AMapException.CODE_AMAP_INVALID_USER_KEY) {
			CommonUtils.showResourceToast(this, R.string.error_key);
		} else {
			CommonUtils.showResourceToast(this, R.string.error_other);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		dismissPopup();
		// Positions 0, 1 and 2 choose bus, drive and walk; any other position only dismisses the
		// popup.
		switch (position) {
		case 0:
			selectBusRoute();
			break;

		case 1:
			selectDriveRoute();
			break;
		case 2:
			selectWalkRoute();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView does not follow the activity lifecycle by itself, so pause, resume, destroy
		// and state saving are each forwarded to it.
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

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		dismissLoadingDialog();
		// Same result handling as the bus callback, drawn with a walking overlay.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				walkRouteResult = result;
				WalkPath walkPath = walkRouteResult.getPaths().get(0);
				aMap.clear();// 清理地图上的所有覆盖物
				WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this,
						aMap, walkPath, walkRouteResult.getStartPos(),
						walkRouteResult.getTargetPos());
				walkRouteOverlay.removeFromMap();
				walkRouteOverlay.addToMap();
				walkRouteOverlay.zoomToSpan();
			} else {
				CommonUtils.showResourceToast(this, R.string.no_result);
			}
		} else if (rCode == AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION) {
			CommonUtils.showResourceToast(this, R.string.error_network);
		} else if (rCode == AMapException.CODE_AMAP_INVALID_USER_KEY) {
			CommonUtils.showResourceToast(this, R.string.error_key);
		} else {
			CommonUtils.showResourceToast(this, R.string.error_other);
		}
	}

	/**
	 * Left empty because searchRoute never issues a ride query, so this callback has nothing to
	 * handle.
	 */
	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {
	}
}
