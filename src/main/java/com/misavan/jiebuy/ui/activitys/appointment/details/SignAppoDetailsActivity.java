/*
 * Shows the details of one sign-in activity and submits a sign-in for it as soon as the screen
 * loads. The result comes back on messageHandler. For area activities a list of nearby shops is
 * fetched first, and then fillDetails fills the text, banner, avatars, rules and map markers.
 * After filling, a reward or failure dialog is shown from the state, money and message that came
 * in the launching intent. Signing again goes through WavesMainActivity for a result, which
 * reloads the details and shows the tip again. The embedded MapView is forwarded the activity's
 * lifecycle calls and stays non-interactive; a tap opens a full map screen.
 */
package com.misavan.jiebuy.ui.activitys.appointment.details;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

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
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.DeviceUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.adapter.item.ImagePagerAdapter;
import com.misavan.jiebuy.ui.activitys.share.ShareDialogHelper;
import com.misavan.jiebuy.ui.activitys.appointment.AppoReportActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.RewardDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.SignFailDialog;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.view.CircleDrawable;
import com.misavan.jiebuy.ui.activitys.common.view.IScrollView;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.map.ForsignMap;
import com.misavan.jiebuy.ui.activitys.map.MapActivity;
import com.misavan.jiebuy.ui.activitys.rec.WavesMainActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.slowjournalism.R;

import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own AMap info-window adapter and click listeners, so the markers added here use
 * getInfoWindow and onInfoWindowClick below.
 */
public class SignAppoDetailsActivity extends BaseActivity implements AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
        AMap.OnMapClickListener, AMap.OnMapLoadedListener {

    private MapView mapView;
    private AMap aMap;

    private TextView titleText;
    private TextView moneyText;
    private TextView numText;
    private TextView percentText;
    private TextView timeText;
    private TextView addressText;
    private TextView reportText;
    private TextView sexLimitText;
    private TextView introduceText;
    private TextView sponsorText;
    private TextView signTypeText;
    private TextView signNumText;

    private ProgressBar progressBar;
    private ImageButton navShareButton;
    private Button signButton;
    private ViewPager bannerPager;
    private LinearLayout pointGroup;
    private List<ImageView> photoViews;
    /**
     * Index of the banner dot that is currently enabled; it is reset to 0 each time fillDetails
     * rebuilds the banner.
     */
    private int currentPage = 0;
    private IScrollView scrollView;
    private ImageButton backButton;
    private View bottomLine;
    private RelativeLayout topLayout;
    private RelativeLayout topRelay;

    private RelativeLayout head1Layout;
    private RelativeLayout head2Layout;
    private RelativeLayout head3Layout;
    private ImageView avatarView1;
    private ImageView avatarView2;
    private ImageView avatarView3;

    private DataManager loginStateChecker;

    private ShareDialogHelper shareHelper;

    /**
     * The helper builds the dialog, and the dialog is kept so later showLoading calls can show it
     * again; hideLoading dismisses both.
     */
    private Dialog loadingDialog;
    private LoadingDialog loadingHelper;
    private AppointmentService appointmentLoader;

    private ShopBusiness signListLoader;
    /**
     * Set only by the shop-list message, and read by addSignMarkers; it stays null for activities
     * that are not of type 2.
     */
    private List<ShopInfo> shops;

    private long appId;
    private long activityId;
    private double money;
    /**
     * The outcome of the last sign-in attempt. It starts from the intent extras and is replaced by
     * onActivityResult, then passed to showSignTip after each load.
     */
    private int state;
    private String message;
    private AppointmentInfo appointment;
    private LocationService locationService = new LocationService();

    private ImageView redDot1;
    private ImageView redDot2;
    private LinearLayout ruleContainer;
    /**
     * Scroll distance in pixels at which the top bar becomes fully opaque; it is computed in
     * buildData.
     */
    private int titleScrollThreshold = 0;
    private String cityCode;
    /**
     * Taken from the saved location in init, and left at 0 when no location has been saved.
     */
    private double latitude, longitude;


    /**
     * Receives the results of the appointment and shop loaders on the main thread, so the views
     * can be updated directly here.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // An error result: its text is shown as a toast and the spinner is closed, while
                // any earlier details stay on screen.
                case -1:
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    hideLoading();
                    break;
                case 0:
                    appointment = (AppointmentInfo) msg.obj;
                    // Type 2 activities need the nearby shop list before filling, so filling is
                    // deferred to the shop-list message; other types fill at once.
                    if (appointment.getType() == 2) {
                        signListLoader.loadActivityShops(messageHandler, getApplicationContext(), cityCode, latitude, longitude,
                                20, 20000, appointment.getActivityId());
                    } else {
                        fillDetails(appointment);
                        hideLoading();
                        showSignTip(state, money, message);
                    }
                    break;
                // The shop list arrives in the message bundle under "datalist", and the
                // appointment saved by the earlier message is filled only now.
                case 1000008:
                    shops = (List<ShopInfo>) msg.getData().getSerializable("datalist");
                    fillDetails(appointment);
                    hideLoading();
                    showSignTip(state, money, message);
                    break;
            }
        }
    };

    /**
     * Shows a reward only when the state is 0 and the money is above 0, and closing it offers
     * sharing. Otherwise a non-empty message opens the failure dialog. For example, state 0 with
     * money 0 and a message "x" gives the failure dialog, while an empty message shows nothing.
     */
    private void showSignTip(int state, double money, String message) {
        if (state == 0 && money > 0) {//签到成功
            new RewardDialog(this, money, new RewardDialog.OnCloseListener() {

                @Override
                public void onClosed() {
                    share();
                }
            });
        } else {
            if (!CommonUtils.isEmpty(message)) {
                new SignFailDialog(this, message);
            }
        }
    }

    /**
     * Loads a 104x104 avatar into a circular drawable when show is true, or hides the avatar's
     * whole container when it is false. A failed load or a null bitmap falls back to the default
     * head image.
     */
    private void loadHead(final ImageView avatar, long head, boolean show, RelativeLayout layout) {
        if (show) {
            ImageLoader.getInstance().loadImage(ImageLoaderHelper.buildFileImageUrl(String.valueOf(head), "_104x104"),
                    ImageLoaderHelper.defaultOptions(), new ImageLoadingListener() {
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                            avatar.setImageDrawable(new CircleDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.head_portrait_)));
                        }

                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            if (bitmap != null) {
                                avatar.setImageDrawable(new CircleDrawable(bitmap));
                            } else {
                                avatar.setImageDrawable(new CircleDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.head_portrait_)));

                            }
                        }

                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one rule row and fills its title and content from the map's "title" and "content"
     * entries, which are cast to String.
     */
    private void addRuleItem(LinearLayout container, Map item) {
        View ruleView = LayoutInflater.from(this).inflate(R.layout.active_introduce_item, null);
        ((TextView) ruleView.findViewById(R.id.tv_ruleTitle)).setText((String) item.get("title"));
        ((TextView) ruleView.findViewById(R.id.tv_ruleContent)).setText((String) item.get("content"));
        container.addView(ruleView);
    }

    /**
     * Fills every section of the screen from one appointment. It rebuilds the banner and the rule
     * list from scratch, so calling it again after a reload does not duplicate views. Map markers,
     * however, are added on each call without clearing earlier ones.
     */
    private void fillDetails(AppointmentInfo info) {
        // Area activities show the nearby sign-in points with the shop list and hide the share
        // button; all other types show one marker at the appointment's own address.
        if (info.getType() == 2) {  //区域商家
            navShareButton.setVisibility(View.GONE);
            addressText.setText("附近签到点");
            signTypeText.setText("位置签到");
            addSignMarkers();
        } else {
            signTypeText.setText("定向签到");
            navShareButton.setVisibility(View.VISIBLE);
            addressText.setText(info.getAddress());
            addInfoMarker(info);
        }

        titleText.setText(info.getTitle());
        moneyText.setText("￥" + info.getSignActInMaxGiMo());
        String numStr = "<font color=#ff6500>" + info.getSignActInCompCount() + "人</font>已签到";
        numText.setText(Html.fromHtml(numStr));
        // The completion percentage feeds both the bar and the label. DecimalFormat "0" rounds
        // half-even, so 37.6 shows "38%" and 36.5 shows "36%".
        progressBar.setProgress(NumberUtils.toInt(info.getSignActInComp()));
        percentText.setText(new DecimalFormat("0").format(info.getSignActInComp()) + "%");

        String time = DateUtils.formatDate(info.getEndDatetime(), "yyyy-MM-dd HH:mm") + "结束";
        timeText.setText(time);

        String sexLimit = "";
        // Code 2 means women only and code 3 means men only; 1 and any other value show that there
        // is no restriction.
        switch (info.getSignActInLimitSex()) {
            case 2:
                sexLimit = "只限女性";
                break;
            case 3:
                sexLimit = "只限男性";
                break;
            case 1:
                sexLimit = "男女不限";
                break;
            default:
                sexLimit = "男女不限";
                break;
        }
        sexLimitText.setText(sexLimit);
        signNumText.setText("每日可签" + info.getEachDay() + "次");
        introduceText.setText(Html.fromHtml(info.getSignActInIntro()));
        sponsorText.setText(info.getSponsor());

        // One full-width image and one 10x10 pixel dot, spaced 10 pixels apart, are made per photo
        // id. All dots start disabled, and the enabled state marks the current page.
        photoViews = new ArrayList<ImageView>();
        pointGroup.removeAllViews();
        ImageView imageView;
        View pointView;
        LinearLayout.LayoutParams params;
        for (Long img : info.getPhoIds()) {
            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileImageUrl(img + "", "_828x414"), imageView);
            photoViews.add(imageView);

            pointView = new View(this);
            pointView.setBackgroundResource(R.drawable.point_background);
            params = new LinearLayout.LayoutParams(10, 10);
            params.leftMargin = 10;
            pointView.setLayoutParams(params);
            pointView.setEnabled(false);
            pointGroup.addView(pointView);
        }
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        adapter.setImages(photoViews);
        bannerPager.setAdapter(adapter);
        currentPage = 0;
        // Only the first dot is enabled when photos exist. With a single photo that dot is hidden,
        // since there is nothing to page through.
        if (photoViews.size() > 0) {
            bannerPager.setCurrentItem(0);
            pointGroup.getChildAt(currentPage).setEnabled(true);
            if (photoViews.size() == 1) {
                pointGroup.getChildAt(currentPage).setVisibility(View.GONE);
            }
        }

        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the enabled state from the previous dot to the new one. The modulo keeps
                // the index inside the dot count, so with 3 photos position 4 maps to dot 1.
                if (photoViews.size() > 1) {
                    int current = position % photoViews.size();
                    pointGroup.getChildAt(currentPage).setEnabled(false);
                    pointGroup.getChildAt(current).setEnabled(true);
                    currentPage = current;
                }
            }
        });

        // Only 1 to 3 signed-in users show avatars, using the first users' logos; an empty list or
        // more than three users hides all three slots.
        List<UserInfo> users = info.getUserList();
        switch (users.size()) {
            case 1:
                loadHead(avatarView1, users.get(0).getLogo(), true, head1Layout);
                loadHead(avatarView2, 0, false, head2Layout);
                loadHead(avatarView3, 0, false, head3Layout);
                break;
            case 2:
                loadHead(avatarView1, users.get(0).getLogo(), true, head1Layout);
                loadHead(avatarView2, users.get(1).getLogo(), true, head2Layout);
                loadHead(avatarView3, 0, false, head3Layout);
                break;
            case 3:
                loadHead(avatarView1, users.get(0).getLogo(), true, head1Layout);
                loadHead(avatarView2, users.get(1).getLogo(), true, head2Layout);
                loadHead(avatarView3, users.get(2).getLogo(), true, head3Layout);
                break;
            default:
                head1Layout.setVisibility(View.GONE);
                head2Layout.setVisibility(View.GONE);
                head3Layout.setVisibility(View.GONE);
                break;
        }

        redDot1.setVisibility(View.VISIBLE);
        redDot2.setVisibility(View.VISIBLE);

        // Rules are rebuilt from the list, and a null or empty list leaves the container empty.
        ruleContainer.removeAllViews();
        List<Map> rules = info.getRuleList();
        if (rules != null && rules.size() > 0) {
            for (int i = 0; i < rules.size(); i++) {
                addRuleItem(ruleContainer, rules.get(i));
            }
        }

    }

    /**
     * The null check makes sure the listeners and camera setup run only once, even if initMap is
     * called again.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMap();
        }
    }

    /**
     * Here y is latitude and x is longitude. The appointment is attached to the marker so that
     * getInfoWindow and onInfoWindowClick can read it back, and the info window opens right away.
     * The camera then centres on the marker at zoom 15.
     */
    private void addInfoMarker(AppointmentInfo appoinment) {
        LatLng ll = new LatLng(appoinment.getY(), appoinment.getX());
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(ll);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_merchant));
        Marker marker = aMap.addMarker(markerOptions);
        marker.setObject(appoinment);
        marker.showInfoWindow();
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
    }

    /**
     * Before any data arrives, the map starts centred on the saved user location at zoom 15.
     */
    private void setupMap() {
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapClickListener(this);
        LatLng ll = new LatLng(latitude, longitude);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        // With all gestures off, the map acts as a static preview, and onMapClick opens the full
        // map screen instead.
        UiSettings uiSettings = aMap.getUiSettings();//禁止地图手势
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);
        uiSettings.setAllGesturesEnabled(false);
    }

    /**
     * Gives the first shop the pressed icon and centres the camera on it; each marker carries its
     * ShopInfo. With no shops nothing is added and the camera stays where it was.
     */
    private void addSignMarkers() {
        if (shops != null && shops.size() > 0) {
            MarkerOptions markerOptions;
            for (int i = 0; i < shops.size(); i++) {
                markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(shops.get(i).getLat(), shops.get(i).getLng()));
                if (i == 0) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_signspot_press));
                } else {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_signspot));
                }
                aMap.addMarker(markerOptions).setObject(shops.get(i));
                if (i == 0) {//移动到第一个点
                    LatLng ll = new LatLng(shops.get(i).getLat(), shops.get(i).getLng());
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                }
            }
        }
    }

    /**
     * Sharing needs a logged-in user, and others are sent to the password login screen. The link,
     * title and image all come from the loaded appointment, so this must run only after
     * appointment is set.
     */
    private void share() {
        if (loginStateChecker.isOnline(getApplicationContext())) {
            String url = "http://203.0.113.10:8080/app/acoSignDetail.html?signActInId=" + appointment.getId();
            String title = appointment.getSignActInName();
            String imageId = String.valueOf(appointment.getSignActInPhoId());
            shareHelper.setShareContentWithImage(url, title, "下载小九参与分享活动、玩转线下签到、赚钱赚健康。", "", imageId);
            shareHelper.showShareDialog();
        } else {
            startActivity(LoginByPwdActivity.class);
        }
    }

    /**
     * The first call only creates the dialog through LoadingDialog; later calls show the kept
     * dialog again if it is not already visible.
     */
    private void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        } else {
            loadingHelper = new LoadingDialog(this, "正在加载，请稍后……");
            loadingDialog = loadingHelper.getDialog();
        }
    }

    private void hideLoading() {
        if (loadingHelper != null && loadingHelper.isShowing())
            loadingHelper.dismiss();
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Opens the map screen. Type 1 appointments pass their own coordinates, address, sponsor and
     * shop id, and every other type passes only the activity id. It does nothing before the
     * details have loaded.
     */
    public void openMap() {
        if (appointment == null) {
            return;
        }
        Intent intent = new Intent();
        if (appointment.getType() == 1) {
            intent.putExtra("y", appointment.getY());
            intent.putExtra("x", appointment.getX());
            intent.putExtra("shopAddress", appointment.getAddress());
            intent.putExtra("shopName", appointment.getSponsor());
            intent.putExtra("shopId", appointment.getShopId());
        } else {
            intent.putExtra("activityId", appointment.getActivityId());
        }
        ActivityNavigator.startActivityWithIntent(this, ForsignMap.class, intent);
    }

    /**
     * Looks up all views from the layout set in onCreate; the scroll view's id comes from another
     * library's R class.
     */
    @Override
    protected void buildConvertView() {
        titleText = (TextView) findViewById(R.id.tv_activeName);
        moneyText = (TextView) findViewById(R.id.tv_money);
        numText = (TextView) findViewById(R.id.tv_num);
        percentText = (TextView) findViewById(R.id.tv_percent);
        timeText = (TextView) findViewById(R.id.tv_time);
        addressText = (TextView) findViewById(R.id.tv_address);
        reportText = (TextView) findViewById(R.id.tv_report);
        sexLimitText = (TextView) findViewById(R.id.tv_sexLimit);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        navShareButton = (ImageButton) findViewById(R.id.ib_nav_share);
        signButton = (Button) findViewById(R.id.btn_sign);
        introduceText = (TextView) findViewById(R.id.tv_introduce);
        sponsorText = (TextView) findViewById(R.id.tv_sponsor);
        signTypeText = (TextView) findViewById(R.id.tv_signType);
        signNumText = (TextView) findViewById(R.id.tv_signNum);

        bannerPager = (ViewPager) findViewById(R.id.viewpager);
        pointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
        scrollView = (IScrollView) findViewById(com.hyphenate.easeui.R.id.scrollView);

        backButton = (ImageButton) findViewById(R.id.ib_back);
        topRelay = (RelativeLayout) findViewById(R.id.relay_top);
        topLayout = (RelativeLayout) findViewById(R.id.lay_top);

        head1Layout = (RelativeLayout) findViewById(R.id.relay_head1);
        head2Layout = (RelativeLayout) findViewById(R.id.relay_head2);
        head3Layout = (RelativeLayout) findViewById(R.id.relay_head3);
        avatarView1 = (ImageView) findViewById(R.id.img_head1);
        avatarView2 = (ImageView) findViewById(R.id.img_head2);
        avatarView3 = (ImageView) findViewById(R.id.img_head3);

        bottomLine = findViewById(R.id.line_bottom);
        redDot1 = (ImageView) findViewById(R.id.red_view);
        redDot2 = (ImageView) findViewById(R.id.red_view1);
        ruleContainer = (LinearLayout) findViewById(R.id.lin_rule);
    }

    @Override
    protected void buildData() {
        // The threshold is 173dp minus 51dp in pixels. At density 2 that is 346 − 102 = 244
        // pixels. Before scrolling, the top bar is fully transparent and the two buttons have
        // half-alpha backgrounds.
        titleScrollThreshold = DeviceUtils.dpToPxInt(getApplicationContext(), 173.0F) -
                DeviceUtils.dpToPxInt(getApplicationContext(), 51.0F);
        topLayout.setAlpha(0);
        navShareButton.getBackground().setAlpha(127);
        backButton.getBackground().setAlpha(127);
        bottomLine.setVisibility(View.GONE);
        // Starts the sign-in request whose result reaches messageHandler with the appointment, and
        // puts up the spinner while it runs.
        appointmentLoader.signInAppointment(messageHandler, getApplicationContext(), appId, activityId, latitude, longitude);
        showLoading();
    }

    @Override
    protected void buildListeners() {
        addressText.setOnClickListener(this);
        navShareButton.setOnClickListener(this);
        reportText.setOnClickListener(this);
        signButton.setOnClickListener(this);
        sponsorText.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Past the threshold, the bar is fully opaque and uses the dark icons with clear
        // backgrounds and a bottom line. Below it, the bar fades in and the button backgrounds
        // fade out.
        scrollView.setOnScrollListener(new IScrollView.OnScrollListener() {

            @Override
            public void onScroll(int scrollY) {
                if (scrollY >= titleScrollThreshold) {
                    topLayout.setAlpha(1);
                    backButton.setImageResource(R.drawable.nav_arrow);
                    backButton.getBackground().setAlpha(0);
                    if (navShareButton.isShown()) {
                        navShareButton.getBackground().setAlpha(0);
                        navShareButton.setImageResource(R.drawable.nav_share);
                    }
                    bottomLine.setVisibility(View.VISIBLE);
                } else {
                    // Bar alpha moves in tenths. With a threshold of 244, scrollY 120 gives 120 /
                    // 24 = 5, so the alpha is 0.5.
                    int step = scrollY / (titleScrollThreshold / 10);
                    topLayout.setAlpha(step * 0.1f);
                    // Button background alpha drops from 127 by scrollY divided by threshold/255,
                    // using a divisor of 1 when that quotient is 0. With a threshold of 244,
                    // scrollY 120 gives 127 − 120 = 7, and larger scrolls are clamped at 0.
                    int alpha = 127 - scrollY / (titleScrollThreshold / 255 == 0 ? 1 : (titleScrollThreshold / 255));
                    alpha = alpha > 0 ? alpha : 0;
                    backButton.setImageResource(R.drawable.nav_arrow_w);
                    backButton.getBackground().setAlpha(alpha);
                    if (navShareButton.isShown()) {
                        navShareButton.getBackground().setAlpha(alpha);
                        navShareButton.setImageResource(R.drawable.nav_share_w);
                    }
                    bottomLine.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Only the appointment's own marker gets a custom window showing the sponsor and a shop
        // logo; shop markers get null.
        if (!(marker.getObject() instanceof AppointmentInfo)) {
            return null;
        }
        AppointmentInfo appoinment = (AppointmentInfo) marker.getObject();
        View infoWindow = LayoutInflater.from(this).inflate(R.layout.marker_infowindow_lay, null);
        ((TextView) infoWindow.findViewById(R.id.tv_address)).setText(appoinment.getSponsor());
        ((ImageView) infoWindow.findViewById(R.id.img_logo)).setImageResource(R.drawable.img_map_shop_logo);
        return infoWindow;
    }

    /**
     * Runs before the views are built. It hides the base title bar and back button, creates the
     * loaders, and reads the saved location and the launch extras that buildData and showSignTip
     * depend on.
     */
    @Override
    protected void init() {
        isShowTitle = false;
        isShowBack = false;
        loginStateChecker = new DataManager(getApplicationContext());
        appointmentLoader = new AppointmentService();
        signListLoader = new ShopBusiness();
        shareHelper = new ShareDialogHelper(this);

        LocationInfo locationInfo = new LocationService().getSavedLocation(getApplicationContext());
        if (locationInfo != null) {
            longitude = locationInfo.getLongitude();
            latitude = locationInfo.getLatitude();
            cityCode = locationInfo.getCityCode();
        }

        appId = getIntent().getLongExtra("appId", 0);
        activityId = getIntent().getLongExtra("activityId", 0);
        money = getIntent().getDoubleExtra("money", 0);
        state = getIntent().getIntExtra("state", 0);
        message = getIntent().getStringExtra("mes");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the sign-in screen started from the sign button. Its result replaces
        // the tip values and reloads the appointment by location, and the handler then refills the
        // screen and shows the new tip.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    money = data.getDoubleExtra("money", 0);
                    state = data.getIntExtra("state", 0);
                    message = data.getStringExtra("mes");
                    appointmentLoader.loadAppointmentByLocation(messageHandler, getApplicationContext(), appId, latitude, longitude);
                    showLoading();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Until the appointment has loaded, only the back and sign buttons respond, because the
        // other cases read appointment fields.
        if (appointment == null && v.getId() != R.id.ib_back && v.getId() != R.id.btn_sign) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_address:
                openMap();
                break;
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_nav_share:
                // Sharing from the top button applies only to type 1; the button is also hidden
                // for type 2 in fillDetails.
                if (appointment.getType() == 1) {
                    share();
                }
                break;
            case R.id.btn_sign:
                // The sign screen opens for a result with mode true, so its outcome comes back to
                // onActivityResult as request 1.
                if (loginStateChecker.isOnline(getApplicationContext())) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", true);
                    intent.setClass(this, WavesMainActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    startActivity(LoginByPwdActivity.class);
                }
                break;
            case R.id.tv_report:
                Intent intent = new Intent();
                intent.putExtra("activityId", appointment.getActivityId());
                intent.putExtra("sponsor", appointment.getSponsor());
                startActivity(AppoReportActivity.class, intent);
                break;
            case R.id.tv_sponsor:
                // A shop id of 0 or less means there is no shop page to open, so the tap is
                // ignored.
                if (appointment.getShopId() > 0) {
                    Intent shopInt = new Intent();
                    shopInt.putExtra("shopId", appointment.getShopId());
                    startActivity(ShopFragmentActivity.class, shopInt);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ShareSDK is started before the layout is built here and stopped in onDestroy.
        ShareSDK.initSDK(this);
        super.onCreate(savedInstanceState, R.layout.activity_signactive_details);
        mapView = (MapView) findViewById(R.id.mapView);
        // The MapView must receive the activity's lifecycle calls, starting with onCreate and the
        // saved state, before its map can be used.
        mapView.onCreate(savedInstanceState);
        initMap();// 得到aMap对象
    }

    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK(this);
        // Drops any pending loader results, so the handler does not update views after the map and
        // the activity are gone.
        messageHandler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
        hideLoading();
        super.onDestroy();
    }

    /**
     * Navigation prefers the first of the two checked map apps that is installed, passing mode 1
     * or 2 to buildNavigationUri, and falls back to the in-app MapActivity; a malformed URI is only
     * logged and nothing opens.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // The cast assumes the tapped window belongs to an appointment marker, which is the only
        // kind that gets a custom window.
        AppointmentInfo appInfo = (AppointmentInfo) marker.getObject();
        LocationInfo location = locationService.getSavedLocation(getApplicationContext());
        try {
            Intent intent = new Intent();
            StringBuffer sb = new StringBuffer();
            if (AppUtils.isAppInstalled("com.autonavi.minimap")) {
                sb.append(AppUtils.buildNavigationUri(1, location.getLatitude(), location.getLongitude(), location.getAddress(),
                        appInfo.getY(), appInfo.getX(), appInfo.getAddress(), location.getCity()));
                startActivity(Intent.getIntent(sb.toString()));
            } else if (AppUtils.isAppInstalled("com.baidu.BaiduMap")) {
                sb.append(AppUtils.buildNavigationUri(2, location.getLatitude(), location.getLongitude(), location.getAddress(),
                        appInfo.getY(), appInfo.getX(), appInfo.getAddress(), location.getCity()));
                startActivity(Intent.getIntent(sb.toString()));
            } else {
                // The in-app route screen takes the saved user location as the start and the
                // appointment's y and x as the end latitude and longitude.
                intent.putExtra("startLat", location.getLatitude());
                intent.putExtra("startLng", location.getLongitude());
                intent.putExtra("endLat", appInfo.getY());
                intent.putExtra("endLng", appInfo.getX());
                intent.putExtra("address", appInfo.getAddress());
                intent.setClass(this, MapActivity.class);
                startActivity(intent);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The map itself takes no gestures, so any tap opens the full map screen for the loaded
        // appointment.
        openMap();
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing, resuming and saving state are forwarded so the MapView can pause rendering and
        // restore itself along with the activity.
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
