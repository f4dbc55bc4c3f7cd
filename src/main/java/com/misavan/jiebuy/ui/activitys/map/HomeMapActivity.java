/*
 * Shows a map with two modes, sponsor sign-in spots and nearby shops, and lists the results as
 * cards in a ViewPager under the map. A search starts on map load, on a tab switch or from the
 * search button. It takes the camera target, asks ShopBusiness for data with mainHandler as the
 * reply target, and starts a spinning loading view. BackHandler stores the returned lists in
 * fields, keeps the spinner up longer when the reply is quick, then draws markers and cards. Only
 * markers inside a circle centred on the area image stay visible, and in shop mode the cards
 * follow those visible markers. Marker clicks, page swipes and info-window clicks keep markers,
 * cards and navigation in step.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.appointment.details.SignAppoDetailsActivity;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.view.CircleDrawable;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.adapter.pager.ViewPagerAdapter;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.DeviceUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own map listener for load, camera, marker-click and info-window-click
 * events, and its own info-window adapter; bindMapListeners registers all of these. onClick
 * handles the search button and both tabs.
 */
public class HomeMapActivity extends BaseActivity implements
		AMap.OnMapLoadedListener, AMap.OnCameraChangeListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener {
	private MapView mapView;
	private AMap aMap;
	private TextView searchButton;
	/**
	 * The layout bounds of areaImage define the circular search area that showMarkers and
	 * onCameraChange test markers against.
	 */
	private ImageView headImage, areaImage,noDataImage;
	private LinearLayout spotTabLayout, shopTabLayout;
	private TextView spotTab, shopTab;
    /**
     * Holds the last non-empty shop list shown as cards. onPageSelected and onMarkerClick use it
     * to map between pager positions and marker coordinates. An empty result does not clear it.
     */
    private List<ShopInfo> shopListCache;
	private RelativeLayout sponsorLayout,noDataLayout;
	private ImageView searchAnimView;
    private Animation rotateAnimation;
	/**
	 * Created lazily by BackHandler to run deferred redraws. onDestroy removes its pending
	 * runnables and drops it.
	 */
	private Handler delayHandler;
	private RelativeLayout searchPanel;
	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	/**
	 * Starting camera point: the saved location if there is one, otherwise the two default fields
	 * below.
	 */
	private LatLng currentLatLng;
	private double defaultLatitude = 29.56186;
	private double defaultLongitude = 106.5424;
	private LocationService locationServiceHolder = new LocationService();

    /**
     * showLoading stamps lastRequestTime and BackHandler stamps lastResponseTime when data
     * arrives. Their difference decides whether drawing is deferred. selectedShopId is the spot
     * whose marker was last highlighted or clicked.
     */
    private long lastRequestTime, lastResponseTime,selectedShopId;

	private TextView listTitleView;
	private DataManager userManager;
	private ShopBusiness activityService;
    /**
     * cityLocation is read once in init and supplies the city code for spot searches; while it is
     * null no spot request is sent. locationInfo is read in onCreate for the start point.
     */
    private LocationInfo cityLocation,locationInfo;

	/**
	 * spotList is filled by message 1000008 and drawn as spot markers. shopList is filled by
	 * message 1000002 and drawn as shop markers.
	 */
	private List<ShopInfo> spotList, shopList;
	private List<AppointmentInfo> appointmentList;

    private int mode = 1;// 1-探店模式，2-附近商家模式
	/**
	 * isFocus and focusShop come from the intent extras. They only affect the first spot render,
	 * because showMarkers sets isFocus back to false at its end.
	 */
	private Boolean isFocus = false;
	private ShopInfo focusShop;
	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// The null check makes repeated calls reuse the same map, so listeners are bound only
		// once.
		if (aMap == null) {
			aMap = mapView.getMap();
			bindMapListeners();
		}
	}

    /**
     * 检索签到点（赞助商）
     *
     * @param latitude
     * @param longitude
     */
    private void requestAppointments(double latitude, double longitude) {
        //第一步：取附近最近的商家列表，第二步：取签到点列表
        if (cityLocation != null) {
            // The reply goes to mainHandler as message 1000008 with the spot shops, and
            // BackHandler then chains the appointment load for one of them.
            String cityCode = cityLocation.getCityCode();
              /*第一步：取附近最近的商家列表*/
            activityService.loadActivityShops(mainHandler,
                    getApplicationContext(), cityCode, latitude, longitude,
                    20, 10000, 0L);
        } else {
            // No city is known, so no request goes out; the loading state is ended after it starts.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posting puts this behind the caller's showLoading, which queues 9001 first.
                    // The spinner therefore starts and is then stopped by 9003.
                    mainHandler.sendEmptyMessage(9003);
                }
            });
        }

    }

	/**
	 * 标注商家/签到点
	 *
     * @param mode 1-签到点(赞助商) 2-商家
     */
    private void showMarkers(int mode, List<ShopInfo> shopList) {
		// Clears every marker from the previous search or mode before redrawing, so the two modes'
		// markers never mix.
		aMap.clear();
        // In spot mode exactly one marker gets the pressed icon and an open info window. That
        // marker is the focus shop when isFocus is set, otherwise the first entry.
        if (mode == 1) {
            //签到点，即赞助商
            for (int i = 0; i < shopList.size(); i++) {
                MarkerOptions mOptions = new MarkerOptions();
                mOptions.position(new LatLng(shopList.get(i).getLat(), shopList
                        .get(i).getLng()));
                // Each marker carries its ShopInfo through setObject; getInfoWindow, onMarkerClick
                // and onCameraChangeFinish read it back.
                mOptions.draggable(true);
                mOptions.title(shopList.get(i).getShopName());
                mOptions.snippet(shopList.get(i).getAddress());
                if (isFocus) {//首次进入传递过来的商家，置为选中状态
                    // Ids are compared as primitives. With spots [A, B, C] and focusShop B, only B
                    // gets the pressed icon and selectedShopId becomes B's id.
                    if (shopList.get(i).getId() == focusShop.getId()) {
                        mOptions.icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.img_signspot_press));
                        selectedShopId = focusShop.getId();
                        Marker marker = aMap.addMarker(mOptions);
                        marker.setObject(shopList.get(i));
                        if (null != getInfoWindow(marker)) {
                            marker.showInfoWindow();
                        }
                    } else {
                        mOptions.icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.img_signspot));
                        Marker marker = aMap.addMarker(mOptions);
                        marker.setObject(shopList.get(i));
                    }
                } else {//首次进入传递第一条数据
                    // Without a focus shop, index 0 is pressed, which is the same spot whose
                    // appointments message 1000008 loaded.
                    if (i == 0) {
                        mOptions.icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.img_signspot_press));
                        selectedShopId = shopList.get(i).getId();
                        Marker marker = aMap.addMarker(mOptions);
                        marker.setObject(shopList.get(i));
                        if (null != getInfoWindow(marker) && !marker.isInfoWindowShown()) {
                            marker.showInfoWindow();
                        }
                    } else {
                        mOptions.icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.img_signspot));
                        Marker marker = aMap.addMarker(mOptions);
                        marker.setObject(shopList.get(i));
                    }
                }
            }
        }
        // In shop mode every marker gets the normal shop icon and only the first opens its info
        // window. The pressed icon is applied later, by page selection or a marker click.
        if (mode == 2) {
            //普通商家
            for (int i = 0; i < shopList.size(); i++) {
                MarkerOptions mOptions = new MarkerOptions();
                mOptions.position(new LatLng(shopList.get(i).getLat(), shopList
                        .get(i).getLng()));
                mOptions.draggable(true);
                mOptions.title(shopList.get(i).getShopName());
                mOptions.snippet(shopList.get(i).getAddress());
                mOptions.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.img_signshop));
                if (i == 0) {
                    Marker marker = aMap.addMarker(mOptions);
                    marker.setObject(shopList.get(i));
                    if (null != getInfoWindow(marker)) {
                        marker.showInfoWindow();
                    }
                } else {
                    Marker marker = aMap.addMarker(mOptions);
                    marker.setObject(shopList.get(i));
                }
            }

        }
		// Visibility pass: each on-screen marker is projected to screen pixels and kept only if it
		// lies strictly inside the circle.
		List<Marker> markerList = aMap.getMapScreenMarkers();
		Projection projection = aMap.getProjection();
		for (Marker m : markerList) {
			LatLng latlng = m.getPosition();
			int x = projection.toScreenLocation(latlng).x;
			int y = projection.toScreenLocation(latlng).y;
			// The circle's diameter is 325dp converted to pixels, so its radius is length / 2.
			double length = DeviceUtils.dpToPxInt(getApplicationContext(), 325.0F);
			int top = areaImage.getTop();
			int bottom = areaImage.getBottom();
			int right = areaImage.getRight();
			int left = areaImage.getLeft();
			// cx and cy are the centre of areaImage, taken from its layout bounds.
			int cx = left + (right - left) / 2;
			int cy = top + (bottom - top) / 2;
			// 标注点是否落在圆形检索区域内
			boolean flag = Math.pow(cy - y, 2.0) + Math.pow(cx - x, 2.0) < Math.pow(length / 2.0, 2.0);
			// Example: if length is 650 px the radius is 325 and 325² = 105625. A marker offset
			// (200, 250) from the centre gives 40000 + 62500 = 102500 and stays visible. An offset
			// of (250, 250) gives 125000 and is hidden.
			if (flag) {
				m.setVisible(true);
			} else {
				m.setVisible(false);
			}
		}
        // In shop mode the cards are rebuilt only from visible markers that carry a ShopInfo, so
        // the pager lists exactly the shops inside the circle.
        if (mode == 2) {
            List<ShopInfo> currentList = new ArrayList<>();
            for (Marker m : markerList) {
                if (m.isVisible() && null != m.getObject()) {
                    currentList.add((ShopInfo) m.getObject());
                }
            }
            showShopList(currentList);
        }
        // Resetting isFocus means any later redraw highlights the first spot instead of the
        // intent's shop.
        isFocus = false;
        aMap.invalidate();// 刷新地图
    }

	/**
	 * Builds one pager card per appointment. A null or empty list hides the pager and shows the
	 * no-sign image instead.
	 */
	private void showAppointmentList(List<AppointmentInfo> list) {
		if (list != null && list.size() > 0) {
			viewPager.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			noDataImage.setVisibility(View.GONE);
			LayoutInflater inflater = LayoutInflater.from(this);
			List<View> views = new ArrayList<View>();
			for (int i = 0; i < list.size(); i++) {
				View content = inflater.inflate(R.layout.item_appo_map, null);
                final AppointmentInfo appointment = list.get(i);
				ImageView pic = (ImageView) content
						.findViewById(R.id.img_photo);
				TextView name = (TextView) content.findViewById(R.id.tv_name);
				TextView time = (TextView) content.findViewById(R.id.tv_time);
				TextView signNum = (TextView) content
						.findViewById(R.id.tv_signNum);
                RelativeLayout spotLayout = (RelativeLayout) content.findViewById(R.id.spot_lay);
                // A positive photo id is loaded remotely with a size suffix; zero or less uses the
                // bundled default picture.
                if (appointment.getPhotoId() > 0L) {
                    ImageLoaderHelper.displayImage(
                            ImageLoaderHelper.buildFileImageUrl(String.valueOf(appointment.getPhotoId()), "_120x120"), pic);
                } else {
                    pic.setImageResource(R.drawable.img_signdialog_default);
                }
				name.setText(list.get(i).getTitle());
                time.setText(DateUtils.formatMillis(appointment.getSignActInEndTime(), "MM-dd HH:mm") + " 结束");
                // State 2 shows one badge and every other state shows the other. setBounds is
                // needed because setCompoundDrawables draws with the bounds already set on the
                // drawable.
                if (appointment.getState() == 2) {
                    Drawable rightLogoMarker = getResources().getDrawable(R.drawable.img_logo_shopactive);
                    rightLogoMarker.setBounds(0, 0, rightLogoMarker.getMinimumWidth(), rightLogoMarker.getMinimumHeight());
                    name.setCompoundDrawables(null, null, rightLogoMarker, null);
                    name.setCompoundDrawablePadding(5);
                } else {
                    Drawable rightLogoMarker = getResources().getDrawable(R.drawable.img_logo_adactive);
                    rightLogoMarker.setBounds(0, 0, rightLogoMarker.getMinimumWidth(), rightLogoMarker.getMinimumHeight());
                    name.setCompoundDrawables(null, null, rightLogoMarker, null);
                    name.setCompoundDrawablePadding(5);
                }
                // Html.fromHtml renders the font tag, so the maximum amount, formatted to two
                // decimals, appears in a highlighted colour.
                signNum.setText(Html.fromHtml("已签到" + appointment.getSignActInCount()
                        + "人，最高可得<font color='#FE6B0B'>￥" + NumberUtils.formatTwoDecimals(appointment.getSignActInMaxGiMo()) + "</font>"));
                // The final per-iteration appointment is captured, so each card opens details for
                // its own id under the extra "activityId".
                spotLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("activityId", appointment.getId());
                        startActivity(SignAppoDetailsActivity.class, intent);
                    }
                });
				views.add(content);
			}
			// Replaces all pages of the shared adapter and returns to the first card.
			pagerAdapter.clear();
			pagerAdapter.setViews(views);
			viewPager.setCurrentItem(0);
		}else{
			viewPager.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			noDataImage.setVisibility(View.VISIBLE);
			noDataImage.setImageResource(R.drawable.img_map_nosign);
		}
	}

	/**
	 * 对地图添加marker点击，移动，自定义infowindow视图等事件回调监听
	 */
	private void bindMapListeners() {
		/**
		 * 地图启动完成监听
		 */
		aMap.setOnMapLoadedListener(this);
		/**
		 * 点标记点击监听
		 */
		aMap.setOnMarkerClickListener(this);
		/**
		 * 地图状态改变监听
		 */
		aMap.setOnCameraChangeListener(this);
		/**
		 * 点标记弹出监听
		 */
		aMap.setOnInfoWindowClickListener(this);
		/**
		 * 对infowindow视图进行设置
		 */
		aMap.setInfoWindowAdapter(this);
		// Hides the built-in zoom buttons.
		aMap.getUiSettings().setZoomControlsEnabled(false);
	}

	/**
	 * 检索店铺
	 *
	 * @param latitude
	 * @param longitude
	 */
	private void requestShops(double latitude, double longitude) {
		// The reply reaches mainHandler as message 1000002 with the shop list, or as an error
		// message.
		activityService.loadShopsByArea(mainHandler, getApplicationContext(),
				latitude, longitude, 10000, 1, 20);
	}

	/**
	 * 显示商家列表
	 * */
	private void showShopList(List<ShopInfo> list) {
		// The cache is updated only for a non-empty list. An empty list shows the no-shop image
		// and keeps the previous cache for page and marker lookups.
		if (list != null && list.size() > 0) {
            shopListCache = list;
			viewPager.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			noDataImage.setVisibility(View.GONE);
			LayoutInflater inflater = LayoutInflater.from(this);
			List<View> views = new ArrayList<View>();
			for (int i = 0; i < list.size(); i++) {
				View content = inflater
						.inflate(R.layout.item_homemap_shop, null);
				final ShopInfo shop = list.get(i);
				ImageView pic = (ImageView) content
						.findViewById(R.id.img_photo);
				if (shop.getLogo() > 0L) {
					ImageLoaderHelper.displayImage(ImageLoaderHelper
							.buildFileImageUrl(String.valueOf(shop.getLogo()), "_120x120"), pic);
				} else {
					pic.setImageResource(R.drawable.pic);
				}
				TextView name = (TextView) content.findViewById(R.id.tv_name);
				name.setText(shop.getShopName());
				RatingBar ratingBar = (RatingBar) content.findViewById(R.id.ratingBar);
				ratingBar.setRating((float) shop.getScore());
				TextView reviewCount = (TextView) content.findViewById(R.id.tv_num);
				reviewCount.setText(shop.getJudge()+ "人评价");
				TextView distance = (TextView) content.findViewById(R.id.tv_distance);
				// Distances of 1000 or more are shown in km after dividing by 1000; smaller values
				// are shown in m.
				if (shop.getDis() >= 1000) {
					distance.setText(shop.getDis() / 1000 + "km");
				} else {
					distance.setText(shop.getDis() + "m");
				}
				// 图标
				LinearLayout sign_LL = (LinearLayout) content
						.findViewById(R.id.lin_sign);
				LinearLayout shared_LL = (LinearLayout) content
						.findViewById(R.id.lin_share);
				TextView sign_money = (TextView) content
						.findViewById(R.id.tv_sign_money);
				TextView shared_money = (TextView) content
						.findViewById(R.id.tv_share_money);
				// AppUtils.isFlagSet tests flags in the shop's icons value: flag 11 shows the
				// sign-in money row and flag 12 the share money row. INVISIBLE rather than GONE
				// keeps each row's space, so cards keep the same layout.
				if (AppUtils.isFlagSet(shop.getIcons(), 11)) {
					sign_LL.setVisibility(View.VISIBLE);
					sign_money.setText(Html.fromHtml("到店签到立得<font color='#FE6B0B'>￥"
									+ NumberUtils.formatTwoDecimals(shop.getMaxSignMoney()) + "</font>现金转入钱包"));
				} else {
					sign_LL.setVisibility(View.INVISIBLE);
				}
				if (AppUtils.isFlagSet(shop.getIcons(), 12)) {
					shared_LL.setVisibility(View.VISIBLE);
					shared_money.setText(Html.fromHtml("分享该店铺故事每有一个朋友查看立送"
							+ "<font color='#FE6B0B'>￥"
							+ NumberUtils.formatTwoDecimals(shop.getMaxShareMoney()) + "</font>"));
				} else {
					shared_LL.setVisibility(View.INVISIBLE);
				}
				RelativeLayout spotLayout = (RelativeLayout) content
						.findViewById(R.id.spot_lay);
				// Clicking a card opens ShopFragmentActivity with that card's shop id under the
				// extra "shopId".
				spotLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("shopId", shop.getId());
						startActivity(ShopFragmentActivity.class, intent);
					}
				});
				views.add(content);
			}
			pagerAdapter.clear();
			pagerAdapter.setViews(views);
			viewPager.setCurrentItem(0);
		}else{
			viewPager.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			noDataImage.setVisibility(View.VISIBLE);
			noDataImage.setImageResource(R.drawable.img_map_noshop);
		}
	}

	/**
	 * Shows the spinner view and loads the rotate animation only on the first call. It stamps the
	 * request time for BackHandler's timing check and queues 9001, so the animation starts on the
	 * handler's pass.
	 */
	private void showLoading() {
		searchAnimView.setVisibility(View.VISIBLE);
		if (rotateAnimation == null) {

			rotateAnimation = (Animation) AnimationUtils.loadAnimation(
					HomeMapActivity.this, R.anim.rotate_mapsearch);
			LinearInterpolator lin = new LinearInterpolator();
			rotateAnimation.setInterpolator(lin);
		}
		lastRequestTime = System.currentTimeMillis();
		mainHandler.sendEmptyMessage(9001);
	}

	/**
	 * Message 9002 is sent only when an animation was attached, that is after a 9001 had started
	 * it. Clearing the animation lets the next 9001 start it again.
	 */
	private void hideLoading() {
		searchAnimView.setVisibility(View.GONE);
		if (searchAnimView.getAnimation() != null) {
			searchAnimView.clearAnimation();
			mainHandler.sendEmptyMessage(9002);
		}
	}

	/**
	 * 加载头像
	 * */
	private void loadHeadPortrait() {
		// Runs only for an online user. Otherwise headImage keeps whatever the layout gives it.
		if (userManager.isOnline(this.getApplication())) {
			if (userManager.getCurrentUser().getLogo() > 0L) {
				ImageLoader.getInstance().loadImage(
						ImageLoaderHelper.buildFileImageUrl(String.valueOf(userManager
								.getCurrentUser().getLogo()), "_104x104"),
						ImageLoaderHelper.defaultOptions(),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								// A failed load falls back to the bundled portrait, also drawn as
								// a circle.
								headImage
										.setImageDrawable(new CircleDrawable(
												BitmapFactory
														.decodeResource(
																getResources(),
																R.drawable.head_portrait_)));

							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								if (arg2 != null) {
									headImage
											.setImageDrawable(new CircleDrawable(
													arg2));
								} else {
									headImage
											.setImageDrawable(new CircleDrawable(
													BitmapFactory
															.decodeResource(
																	getResources(),
																	R.drawable.head_portrait_)));
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.head_portrait_);
				headImage.setImageDrawable(new CircleDrawable(bmp));
			}
		}
	}

    /**
     * Static with a WeakReference, so queued replies do not keep the activity alive. Once the
     * activity is collected, messages are dropped.
     */
    private static class BackHandler extends Handler {
        private final WeakReference<HomeMapActivity> mActivity;

        BackHandler(HomeMapActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final HomeMapActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Spot flow: 1000008 (spot shops) → appointment load → 2000012 → 9003 draws. Shop
            // flow: 1000002 → draw, or 9004 after a delay. 9001 and 9002 start and end the
            // spinner.
            switch (msg.what) {
                case 9001:
                    // 加载动画
                    if (activity.searchAnimView.getAnimation() == null) {
                        activity.searchAnimView.startAnimation(activity.rotateAnimation);
                    }
                    break;
                case 9002:
                    // 隐藏搜索按钮和搜索面板
                    if (activity.searchButton.isShown()) {
                        activity.searchButton.setVisibility(View.GONE);
                    }
                    if (activity.searchPanel.isShown()) {
                        activity.searchPanel.setVisibility(View.GONE);
                    }
                    break;
                case 2000012:
                    // Appointments for the spot chosen in 1000008 arrive here.
                    activity.lastResponseTime = System.currentTimeMillis();
                    // The old list is emptied before being replaced. If the message has no data
                    // bundle, the field keeps the emptied list.
                    if (activity.appointmentList != null) {
                        activity.appointmentList.clear();
                    }
                    if (msg.getData() != null) {
                        activity.appointmentList = (List<AppointmentInfo>) msg.getData().getSerializable("datalist");
                    }
                    // Example: a reply 2500 ms after the request is drawn at once. A reply after
                    // 800 ms waits a further 3000 ms, so the spinner stays up for about 3.8 s.
                    if (activity.lastResponseTime - activity.lastRequestTime > 2000L) {
                        if (activity.appointmentList != null) {
                            activity.mainHandler.sendEmptyMessage(9003);
                        }
                    }else{
                        if (activity.delayHandler == null) {
                            activity.delayHandler = new Handler();
                        }
                        // The runnable holds the activity strongly until it runs, which is why
                        // onDestroy removes delayHandler's callbacks.
                        activity.delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.mainHandler.sendEmptyMessage(9003);
                            }
                        }, 3000L);
                    }
                    break;
                case 9003:
                    if (activity.appointmentList != null) {
                        // Spot markers are drawn only now, once appointments exist, using the
                        // spotList stored by 1000008.
                        activity.showMarkers(1,activity.spotList);
                        activity.showAppointmentList(activity.appointmentList);
                    }
                    activity.hideLoading();
                    break;
                case 1000002:
                    // Same timing rule as 2000012. The slow path hides the spinner and draws at
                    // once, while the fast path defers through 9004.
                    activity.lastResponseTime = System.currentTimeMillis();
                    if (activity.shopList != null) {
                        activity.shopList.clear();
                    }
                    if (msg.getData() != null) {
                        activity.shopList = (List<ShopInfo>) msg.getData().getSerializable("datalist");
                    }
                    if (activity.lastResponseTime - activity.lastRequestTime > 2000L) {
                        activity.hideLoading();
                        if (activity.shopList != null) {
                            activity.showMarkers(2, activity.shopList);
                        }
                    }else{
                        if (activity.delayHandler == null) {
                            activity.delayHandler = new Handler();
                        }
                        activity.delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.mainHandler.sendEmptyMessage(9004);
                            }
                        }, 3000L);
                    }
                    break;
                case 9004:
                    if (activity.shopList != null) {
                        activity.showMarkers(2, activity.shopList);
                    }
                    activity.hideLoading();
                    break;
                // The appointment load targets the focus shop when isFocus is set, otherwise the
                // first spot. This matches which marker showMarkers highlights.
                case 1000008:
                    // 取到签到点商家后，加载选中商家的签到活动
                    if (msg.getData() != null) {
                        activity.spotList = (List<ShopInfo>) msg.getData().getSerializable("datalist");
                    }
                    if (activity.spotList != null && activity.spotList.size() > 0) {
                        if (activity.isFocus) {
                            activity.activityService.loadAppointments(activity.mainHandler,
                                    activity.getApplicationContext(), activity.focusShop.getId());
                        } else {
                            activity.activityService.loadAppointments(activity.mainHandler,
                                    activity.getApplicationContext(), activity.spotList.get(0).getId());
                        }
                    } else {
                        // No spots: the map is cleared, the no-sign view is shown and the spinner
                        // stops, without any appointment request.
                        activity.aMap.clear();
                        activity.showAppointmentList(null);
                        activity.hideLoading();
                    }
                    break;

                // These three codes carry text in msg.obj, which is shown as a toast before the
                // spinner stops.
                case 1000003:
                case 1000009:
                case 2000011:
                    CommonUtils.showToastIfNotEmpty(activity.getApplication(), String.valueOf(msg.obj));
                    activity.hideLoading();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Built during field initialisation with this activity as the weak target.
     */
    private BackHandler mainHandler = new BackHandler(this);

	/**
	 * Separate reply target for appointment reloads triggered by marker clicks in spot mode. These
	 * replies rebuild only the cards and leave markers and the spinner alone.
	 */
	private static class SpotHandler extends Handler{
        private final WeakReference<HomeMapActivity> spotActivity;

        SpotHandler(HomeMapActivity activity){
            spotActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeMapActivity activity = spotActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 2000012:
                    // Replaces the appointment list and rebuilds the cards; a null list leaves the
                    // current pages in place.
                    activity.appointmentList = (List<AppointmentInfo>) msg.getData().getSerializable("datalist");
                    if (activity.appointmentList != null) {
                        activity.showAppointmentList(activity.appointmentList);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    private SpotHandler spotHandler = new SpotHandler(this);

	@Override
	protected void buildConvertView() {
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		searchButton = (TextView) findViewById(R.id.tv_search);
		headImage = (ImageView) findViewById(R.id.img_search);
		areaImage = (ImageView) findViewById(R.id.img_area);
		spotTabLayout = (LinearLayout) findViewById(R.id.tab_1);
		shopTabLayout = (LinearLayout) findViewById(R.id.tab_2);
		spotTab = (TextView) findViewById(R.id.tv_spot);
		shopTab = (TextView) findViewById(R.id.tv_shop);
		// The adapter starts with an empty view list so the pager can be attached before any data
		// arrives.
		pagerAdapter = new ViewPagerAdapter();
		pagerAdapter.setViews(new ArrayList<View>());

		viewPager.setAdapter(pagerAdapter);
		sponsorLayout = (RelativeLayout) findViewById(R.id.relay_sponsor);
		searchAnimView = (ImageView) findViewById(R.id.img_area_search);
		searchPanel = (RelativeLayout) findViewById(R.id.lay_search);
		noDataLayout = (RelativeLayout)findViewById(R.id.relay_noData);
		noDataImage = (ImageView)findViewById(R.id.img_noData);
		listTitleView=(TextView)findViewById(R.id.tv_listTitle);
	}

	@Override
	protected void buildData() {
		loadHeadPortrait();
	}

	@Override
	protected void buildListeners() {
		searchButton.setOnClickListener(this);
		spotTabLayout.setOnClickListener(this);
		shopTabLayout.setOnClickListener(this);
		// In shop mode, selecting a page gives the pressed icon to every on-screen marker whose
		// coordinates exactly equal that card's shop, and opens its info window. All other markers
		// get the normal shop icon.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 页面对应当前显示的商家列表
				if (mode ==2 && shopListCache != null && position < shopListCache.size()) {
					List<Marker> markerList = aMap.getMapScreenMarkers();
					double lat = shopListCache.get(position).getLat();
					double lng = shopListCache.get(position).getLng();
					for (Marker m : markerList) {
						if (m.getPosition().latitude == lat && m.getPosition().longitude == lng) {
							m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.img_signshop_press));
							m.showInfoWindow();

                        } else {
                            m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.img_signshop));
                        }
                    }
                }
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Not used while getInfoWindow returns a view, and it does so on every call.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Inflates a fresh window on every call. Spot mode shows the shop name, or the snippet
		// when the name is empty; shop mode replaces that text with the address.
		View infoWindow = LayoutInflater.from(this).inflate(
				R.layout.marker_infowindow_lay, null);
		TextView snippet = (TextView) infoWindow.findViewById(R.id.tv_address);
		ShopInfo shop = (ShopInfo) marker.getObject();
		if (shop != null && !CommonUtils.isEmpty(shop.getShopName())) {
			snippet.setText(shop.getShopName());
		} else {
			snippet.setText(marker.getSnippet());
		}
		ImageView logo = (ImageView) infoWindow.findViewById(R.id.img_logo);
		if (mode== 1) {
			logo.setImageResource(R.drawable.img_map_sign_logo);
		}else{
			logo.setImageResource(R.drawable.img_map_shop_logo);
			snippet.setText(shop.getAddress());
		}
		return infoWindow;
	}

	@Override
	protected void init() {
		// Sets the base class's title fields and creates the data helpers. It reads the saved city
		// location once, plus the optional focus extras.
		isShowBack = true;
		isShowTitle = true;
		title = "逛街也赚钱";
		userManager = new DataManager(getApplicationContext());
		activityService = new ShopBusiness();
        cityLocation = locationServiceHolder.getSavedLocation(getApplicationContext());
		if (getIntent().getExtras() != null) {
			isFocus = getIntent().getExtras().getBoolean("isFocus");
			focusShop = (ShopInfo) getIntent().getExtras().get("shopInfo");
		}
	}

	/**
	 * 地图状态变化回调函数
	 * @param e
	 */
	@Override
	public void onCameraChange(CameraPosition e) {
		// Hides markers that leave the circle while the camera moves, using the same test as
		// showMarkers. Cards are left unchanged until the move ends.
		List<Marker> markerList = aMap.getMapScreenMarkers();
		Projection projection = aMap.getProjection();
		for (Marker m : markerList) {
			LatLng latlng = m.getPosition();
			int x = projection.toScreenLocation(latlng).x;
			int y = projection.toScreenLocation(latlng).y;
			double length = DeviceUtils.dpToPxInt(getApplicationContext(), 325.0F);
			int top = areaImage.getTop();
			int bottom = areaImage.getBottom();
			int right = areaImage.getRight();
			int left = areaImage.getLeft();
			int cx = left + (right - left) / 2;
			int cy = top + (bottom - top) / 2;
			// 标注点是否落在圆形检索区域内
			boolean flag = Math.pow(cy - y, 2.0) + Math.pow(cx - x, 2.0) < Math.pow(length / 2.0, 2.0);
			if (flag) {
				m.setVisible(true);
			} else {
				m.setVisible(false);
			}
		}
	}

	/**
	 * 地图状态变化结束回调函数
	 * @param e
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition e) {
		// When movement stops, the search controls come back so the new camera target can be
		// searched. In shop mode the cards are re-filtered to the markers still visible.
		if (!searchButton.isShown()) {
			searchButton.setVisibility(View.VISIBLE);
		}
		if (!searchPanel.isShown()) {
			searchPanel.setVisibility(View.VISIBLE);
		}
		if (mode == 2) {
			List<Marker> markerList = aMap.getMapScreenMarkers();
			List<ShopInfo> currentList = new ArrayList<>();
			for (Marker m : markerList) {
				if (m.isVisible() && null != m.getObject()) {
					ShopInfo s = (ShopInfo) m.getObject();
					currentList.add((ShopInfo) m.getObject());
				}
			}
			showShopList(currentList);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_search:
			// The current camera target becomes the centre of the new search.
			LatLng target = aMap.getCameraPosition().target;
			if (mode == 1) {//探店模式
                requestAppointments(target.latitude, target.longitude);
            } else if (mode == 2) {//查找商家模式
                requestShops(target.latitude, target.longitude);
			}
			// Search controls stay hidden until the next camera stop brings them back.
			showLoading();
			searchButton.setVisibility(View.GONE);
			searchPanel.setVisibility(View.GONE);
			break;
		case R.id.tab_1:
			// A tab acts only when it is not already selected. mode is set before the request, so
			// the reply, getInfoWindow and the click handlers all see the new mode.
			if (spotTab.isSelected() == false) {
                mode = 1;
                spotTab.setSelected(true);
				shopTab.setSelected(false);
				LatLng spottarget = aMap.getCameraPosition().target;
				requestAppointments(spottarget.latitude, spottarget.longitude);
				showLoading();
				Drawable leftDrawable1 =getResources().getDrawable(R.drawable.img_map_sponer);
				leftDrawable1.setBounds(0, 0, leftDrawable1.getMinimumWidth(), leftDrawable1.getMinimumHeight());
				listTitleView.setCompoundDrawables(leftDrawable1, null, null, null);
				listTitleView.setText("签到点现金赞助商");
			}
			break;
		case R.id.tab_2:
			if (shopTab.isSelected() == false) {
                mode = 2;
                spotTab.setSelected(false);
				shopTab.setSelected(true);
				LatLng shoptarget = aMap.getCameraPosition().target;
				requestShops(shoptarget.latitude, shoptarget.longitude);
				showLoading();
				Drawable leftDrawable2 = getResources().getDrawable(R.drawable.img_map_shop_l);
				leftDrawable2.setBounds(0, 0, leftDrawable2.getMinimumWidth(), leftDrawable2.getMinimumHeight());
				listTitleView.setCompoundDrawables(leftDrawable2, null, null, null);
				listTitleView.setText("附近商家");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class's onCreate variant takes the layout. mapView.onCreate must receive the
		// saved state before initMap asks it for the map.
		super.onCreate(savedInstanceState, R.layout.activity_home_map);
        locationInfo = locationServiceHolder.getSavedLocation(getApplicationContext());
		if (locationInfo != null) {
			currentLatLng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
		} else {
			currentLatLng = new LatLng(defaultLatitude, defaultLongitude);
			CommonUtils.showToastIfNotEmpty(getApplicationContext(), "获取定位信息失败！");
		}
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.onCreate(savedInstanceState);
		initMap();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes pending deferred redraws and queued messages so nothing touches the views after
		// destruction.
		if (delayHandler != null) {
			delayHandler.removeCallbacksAndMessages(null);
			delayHandler = null;
		}
        mainHandler.removeCallbacksAndMessages(null);
		spotHandler.removeCallbacksAndMessages(null);
		if(aMap!=null){
			aMap.clear();
		}
		// Forwards destruction to the MapView after its markers have been cleared.
		mapView.onDestroy();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Navigation starts from the saved location; without one, a toast is shown and nothing
		// launches.
		ShopInfo shop = (ShopInfo) marker.getObject();
		LocationInfo cur = locationServiceHolder.getSavedLocation(getApplicationContext());
		if (cur == null) {
			CommonUtils.showToastIfNotEmpty(getApplicationContext(), "获取定位信息失败！");
			return;
		}
		try {
			Intent it = new Intent();
			StringBuffer sb = new StringBuffer();
			// Navigation prefers the AMap app, then Baidu Maps, and otherwise falls back to the
			// in-app MapActivity. The first argument to buildNavigationUri selects which app's URI is
			// built.
			if (AppUtils.isAppInstalled("com.autonavi.minimap")) {
				// Intent.getIntent parses the built URI string. A URISyntaxException skips to the
				// catch below, which only prints the trace, so no navigation starts.
				it = Intent.getIntent(sb.append(AppUtils.buildNavigationUri(1, cur.getLatitude(), cur
								.getLongitude(), cur.getAddress(), shop.getLat(), shop.getLng(),
								shop.getAddress(), cur.getCity())).toString());
				startActivity(it);
			} else if (AppUtils.isAppInstalled("com.baidu.BaiduMap")) {
				it = Intent.getIntent(sb.append(AppUtils.buildNavigationUri(2, cur.getLatitude(), cur
								.getLongitude(), cur.getAddress(), shop.getLat(), shop.getLng(),
								shop.getAddress(), cur.getCity())).toString());
				startActivity(it);
			} else {
				// In-app fallback: start and end coordinates plus the destination address are
				// passed as extras.
				it.putExtra("startLat", cur.getLatitude());
				it.putExtra("startLng", cur.getLongitude());
				it.putExtra("endLat", shop.getLat());
				it.putExtra("endLng", shop.getLng());
				it.putExtra("address", shop.getAddress());
				it.setClass(this, MapActivity.class);
				startActivity(it);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMapLoaded() {
		// Centres on the start point at zoom 14 before the first search, so the spot search uses
		// that point. The spot tab is shown as selected by default.
		aMap.moveCamera(CameraUpdateFactory
				.changeLatLng(currentLatLng));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(14.0F));
		spotTab.setSelected(true);
		shopTab.setSelected(false);
		LatLng target = aMap.getCameraPosition().target;
		requestAppointments(target.latitude, target.longitude);
		showLoading();
	}

	@Override
	public boolean onMarkerClick(Marker m) {
		// Markers with an empty title are ignored. The method returns true in every case, so the
		// map treats the click as handled.
		if (!CommonUtils.isEmpty(m.getTitle())) {
			switch (mode) {
			case 1://探店模式
                List<Marker> markerList = aMap.getMapScreenMarkers();
                double currentSelectLat = m.getPosition().latitude;
                double currentSelectLng = m.getPosition().longitude;
                for (Marker marker : markerList) {
                    if (marker.getPosition().latitude == currentSelectLat
                            && marker.getPosition().longitude == currentSelectLng) {
                        marker.setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.img_signspot_press));
                    } else if (!CommonUtils.isEmpty(marker.getTitle())) {
                        marker.setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.img_signspot));
                    }
                }
                // Reloads appointments for the clicked spot through spotHandler, which refreshes
                // only the cards.
                selectedShopId = ((ShopInfo) m.getObject()).getId();
                activityService.loadAppointments(spotHandler, getApplicationContext(),
                        selectedShopId);
                break;
                case 2://普通商家模式
                    List<Marker> markerList2 = aMap.getMapScreenMarkers();
                    double currentSelectLat2 = m.getPosition().latitude;
                    double currentSelectLng2 = m.getPosition().longitude;
                    for (Marker marker : markerList2) {
                        if (marker.getPosition().latitude == currentSelectLat2
                                && marker.getPosition().longitude == currentSelectLng2) {
                            marker.setIcon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.img_signshop_press));
                        } else if (!CommonUtils.isEmpty(marker.getTitle())) {
                            marker.setIcon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.img_signshop));
                        }
                    }
                    //查找对应view pager的position
                    int selectIndex = 0;
                    if (null != shopListCache && shopListCache.size() > 0) {
                        for (int i = 0; i < shopListCache.size(); i++) {
                            ShopInfo s = shopListCache.get(i);
                            if (s.getLat() == currentSelectLat2 && s.getLng() == currentSelectLng2) {
                                selectIndex = i;
                            }
                        }
                        viewPager.setCurrentItem(selectIndex);
                    }
                    break;
                default:
                    break;
			}
			if (null != getInfoWindow(m)) {
				m.showInfoWindow();
			}
		}
		// Returning true marks the click as consumed; the info window shown is the one opened
		// explicitly above.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView needs each host lifecycle call forwarded to it.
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
		// Lets the MapView store its own state in the same bundle that onCreate later hands back
		// to it.
		mapView.onSaveInstanceState(outState);
	}

}
