/*
 * Shows the detail page for one travel shop whose id arrives as the "shopId" intent extra. init2
 * needs to run first to read that id and build the favorites cache, then initData creates the
 * three tab fragments from it, then initViews wires the widgets and hands the shared scroll view
 * to those fragments, and then loadData requests the shop detail and reads the favorite state.
 * Results come back through the handler, which fills the header and the detail tab and toggles the
 * favorite flag. Scrolling fades the top bar in and swaps the nav icons between white and dark
 * variants, so the collect icon always depends on both the scroll position and the collected flag.
 */
package com.misavan.jiebuy.ui.activitys.shop.travel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.text.ExpandableTextView;
import com.misavan.jiebuy.ui.activitys.common.view.IScrollView;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.map.ShopMap;
import com.misavan.jiebuy.ui.activitys.share.ShareDialogHelper;
import com.misavan.jiebuy.ui.activitys.shop.ShopPhotosActivity;
import com.misavan.jiebuy.ui.activitys.shop.camera.ShopCameraFragment;
import com.misavan.jiebuy.ui.activitys.shop.fragments.AppraiseListFragment;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.DeviceUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DisplayUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

import java.util.List;

public class TravelFragmentActivity extends BasePageFragmentActivity implements
            View.OnClickListener, Constants, IScrollView.OnScrollListener {

    private ShopBusiness shopService = new ShopBusiness();
    private LocationService locationService = new LocationService();

    /**
     * Read from the intent in init2 and stays 0 when the extra is missing; the value is then
     * passed as-is to the tab fragments, the detail request and the favorite calls.
     */
    private long shopId = 0;

    /**
     * Whether the shop is among the user's favorites; it picks which collect icon is drawn and
     * whether a tap on the collect button adds or removes the favorite.
     */
    private boolean collected = false;

    /**
     * Scroll offset in pixels, set in initViews as 173dp minus 51dp, at which the top bar becomes
     * fully opaque and the icons switch to their dark variants.
     */
    public int collapseThreshold = 0;//缩放临界值
    public int fadeThreshold = 0;//渐显值

    /*
     * #region: Listener property & implement
     */
    // 异步对象显示
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj holds the loaded ShopInfo, which must be stored in the field before
                // bindShopInfo and the detail tab read it.
                case 2000007:
                    shopInfo = (ShopInfo) msg.obj;
                    dismissProgress();

                    bindShopInfo();
                    detailFragment.showData(new Object[]{shopInfo});

                    break;
                // Without a ShopInfo the page has nothing to show, so the message text is shown
                // and the activity closes.
                case 2000008:
                    dismissProgress();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    finish();
                    break;
                // Only shows the message; the collected flag and the icon stay as they were.
                case -1:
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;
                case 0:
                    collected = true;
                    // Same rule onScroll applies: dark icon once the bar is collapsed, white icon
                    // while it is expanded, so the icon does not jump at the next scroll event.
                    if (scrollY >= collapseThreshold) {
                        btnCollect.setImageResource(R.drawable.nav_collect_pressed);
                    } else {
                        btnCollect.setImageResource(R.drawable.nav_collect_pressed_w);
                    }
                    refreshCollectState();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), "收藏成功");
                    break;
                case 2000001:
                    collected = false;
                    // Mirrors the case above with the unselected icons after a favorite is
                    // removed.
                    if (scrollY >= collapseThreshold) {
                        btnCollect.setImageResource(R.drawable.nav_collect);
                    } else {
                        btnCollect.setImageResource(R.drawable.nav_collect_w);
                    }
                    refreshCollectState();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), "收藏已取消");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Lets whichever screen registered the static dismiss listener react to the favorite change;
     * if none is registered nothing happens.
     */
    private void refreshCollectState() {
        if (ApiCallbacks.dismissListener != null) {
            ApiCallbacks.dismissListener.onDismiss();
        }
    }

    private void openMap(ShopInfo shopInfo) {
        // Before the detail has arrived shopInfo is null and taps on the address bar are ignored.
        if (shopInfo != null) {
            Intent i = new Intent();
            i.putExtra("latitude", shopInfo.getLat());
            i.putExtra("longitude", shopInfo.getLng());
            i.putExtra("address", shopInfo.getAddress());
            i.putExtra("title", shopInfo.getShopName());
            i.putExtra("type", 0);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityNavigator.startActivityWithIntent(this, ShopMap.class, i);
        }
    }

    // 绑定商铺数据
    private void bindShopInfo() {
        // Called only from the handler right after shopInfo is assigned, so shopInfo is non-null
        // here.
        tvShopName.setText(shopInfo.getShopName());
        tvTitleTwo.setText(shopInfo.getShopName());//标题栏
        // Logo and banner ids of 0 or less count as absent and leave the layout's default images
        // in place.
        if (shopInfo.getShopLog() > 0) {
            ImageLoaderHelper.displayShopLogoPic(
                    ImageLoaderHelper.buildFileThumbUrl(shopInfo.getShopLog()),
                    ivShopPhotoPic);
        }

        if (shopInfo.getBanner() > 0) {
            ImageLoaderHelper.displayShopLogo(
                    ImageLoaderHelper.buildFileImageUrl(String.valueOf(shopInfo.getBanner()), "_828x414"),
                    ivShopPhoto);
        }
        ratingBar.setRating((float) shopInfo.getScore());
        tvEvNumber.setText(shopInfo.getJudge() + "评价");
        tvShopArea.setText(shopInfo.getAreaName());

        // Distances of 1000 or more are divided by 1000 and given a km suffix; smaller ones are
        // shown with an m suffix.
        if (shopInfo.getDis() >= 1000){
            tvDistance.setText(shopInfo.getDis() / 1000 + "km");
        }else{
            tvDistance.setText(shopInfo.getDis() + "m");
        }

        //门票描述
        tvTicketDesc.setText(shopInfo.getTicketDesc());
        tvAddress.setText(shopInfo.getAddress());
        // One percentage sets the text, the text color and the coupon badge background color, so
        // the two colors always match.
        int maxcash = shopInfo.getMaxCashCoupon();
        tvMaxCashCoupon.setText(maxcash + "%");

        tvMaxCashCoupon.setTextColor(AppUtils.getCouponColor(getApplicationContext(), maxcash));
        tvQuan.setBackgroundColor(AppUtils.getCouponColor(getApplicationContext(), maxcash));
    }

    // 关闭ProgressDialog
    private void dismissProgress() {
        // Clearing the reference makes later calls, from the handler or from onDestroy, do
        // nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /*
     * #region: Widgets property
     */

    // 商铺标题
    private TextView tvShopName;

    //标题栏商铺标题
    private TextView tvTitleTwo;

    //商铺门票描述
    private ExpandableTextView tvTicketDesc;

    // 商铺图片
    private ImageView ivShopPhoto;

    private ImageView ivShopPhotoPic;
    // 信用评价
    private TextView tvEvNumber;
    // 街区
    private TextView tvShopArea;
    // 距离
    private TextView tvDistance;
    // 星级
    private RatingBar ratingBar;

    // 地址
    private TextView tvAddress;
    // 地址栏
    private LinearLayout llAddress;

    //scrollview滚动高度
    private int scrollY;

    //分割线
    private View lineBottom;

    //分享dialog的辅助类
    private ShareDialogHelper shareDialogHelper;

    /*
     * #region: 切换Fragment
     */
    // 商铺详细
    private ShopTravelFragment detailFragment;

    // 点评列表
    private AppraiseListFragment photoFragment;

    // 相机
    private ShopCameraFragment cameraFragment;

    // top-bar
    TextView tvQuan,tvMaxCashCoupon;

    private ImageButton btnCollect;

    private ImageButton btnShare;

    // 商铺对象
    private ShopInfo shopInfo = null;

    //收藏栏
    private DataManager favoriteDataSource;
    /**
     * Favorite shop ids read from the cache in loadData; used only to set the initial collected
     * state.
     */
    private List<Long> favoriteIds;

    //顶部标题栏
    private RelativeLayout layTop;

    private ImageButton btnBack;

    private IScrollView scrollView;

    private LoadingDialog progressDialog;

    @Override
    protected void initViews() {
        // Needs initData to have created detailFragment, photoFragment and cameraFragment, and the
        // base to have created viewPager; otherwise the assignments below throw.
        super.initViews();

        //动态改变viewpager的高度
        layTop = (RelativeLayout) this.findViewById(R.id.lay_top);
        // Pager height is the screen height minus the 51dp top bar, the status bar and another
        // 50dp. Example at density 3 with a 1920px screen and a 72px status bar: 1920 - 153 - 72 -
        // 150 = 1545px.
        int pagerHeight = DisplayUtils.getScreenHeight(getApplicationContext()) 
                - DeviceUtils.dpToPxInt(getApplicationContext(), 51) 
                - AppUtils.getStatusBarHeight(getApplicationContext()) 
                - DeviceUtils.dpToPxInt(getApplicationContext(), 50);
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.getScreenWidth(getApplicationContext()), pagerHeight));

        // Example at density 3: 519 - 153 = 366px, the scroll distance over which the bar fades
        // in.
        collapseThreshold = DeviceUtils.dpToPxInt(getApplicationContext(), 173) - DeviceUtils.dpToPxInt(getApplicationContext(), 51);
        fadeThreshold = DeviceUtils.dpToPxInt(getApplicationContext(), 173) + DeviceUtils.dpToPxInt(getApplicationContext(), 160);
        //scrollView
        scrollView = (IScrollView) this.findViewById(R.id.myScrollView);
        scrollView.setOnScrollListener(this);
        llAddress = (LinearLayout) this.findViewById(R.id.ll_address);

        // 导航按钮
        btnBack = (ImageButton) this.findViewById(R.id.ib_back);
        btnCollect = (ImageButton) this.findViewById(
                R.id.ib__nav_collect);
        btnShare = (ImageButton) findViewById(R.id.ib__nav_share);

        // 商铺名称
        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        //标题栏商铺名称
        tvTitleTwo = (TextView) findViewById(R.id.tv_title_two);

        // 门票描述
        tvTicketDesc = (ExpandableTextView) findViewById(
                R.id.tv_ticket_desc);

        // 信用评级
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        // 评价数量
        tvEvNumber = (TextView) findViewById(R.id.shop_ev_number);

        // 所属街区
        tvShopArea = (TextView) findViewById(R.id.shop_area);

        // 距离
        tvDistance = (TextView) findViewById(R.id.shop_distance);

        // 地址
        tvAddress = (TextView) findViewById(R.id.tv_address);

        // 主页商铺照片
        ivShopPhoto = (ImageView) findViewById(R.id.iv_shop_photo);

        //主页图标点进去看相册
        ivShopPhotoPic = (ImageView) findViewById(R.id.iv_shop_photo_pic);

        //返佣提示
        tvQuan = (TextView) findViewById(R.id.tv_quan);

        //最大返佣比例
        tvMaxCashCoupon = (TextView) findViewById(R.id.tv_maxcashcoupon);

        //透明度
        layTop.setAlpha(0f);
        // Starting state matches onScroll at y = 0: top bar and its title invisible, nav button
        // backgrounds at 127 of 255.
        tvTitleTwo.setAlpha(0f);
        btnBack.getBackground().setAlpha(127);
        btnCollect.getBackground().setAlpha(127);
        btnShare.getBackground().setAlpha(127);

        // These need the fragments from initData and the scroll view found above; each tab
        // receives the same scroll view reference.
        detailFragment.outerScrollView = scrollView;
        photoFragment.scrollView = scrollView;
        cameraFragment.scrollView = scrollView;

        lineBottom = findViewById(R.id.line_bottom);
    }

    @Override
    public void onScroll(int y) {
        // Stored so the handler can choose the matching collect icon when the favorite state
        // changes between scroll events.
        scrollY = y;
        // Collapsed state: opaque bar and title, no button backgrounds, dark icons and a visible
        // bottom divider.
        if (y >= collapseThreshold) {
            layTop.setAlpha(1f);
            tvTitleTwo.setAlpha(1f);

            btnBack.getBackground().setAlpha(0);
            btnCollect.getBackground().setAlpha(0);
            btnShare.getBackground().setAlpha(0);

            if (collected) {
                btnCollect.setImageResource(R.drawable.nav_collect_pressed);
            } else {
                btnCollect.setImageResource(R.drawable.nav_collect);
            }
            btnShare.setImageResource(R.drawable.nav_share);
            btnBack.setImageResource(R.drawable.nav_arrow);

            lineBottom.setVisibility(View.VISIBLE);


        }else if(y < collapseThreshold){
            // Bar alpha rises in steps of a tenth. With a threshold of 366 the step is 36, so y =
            // 180 gives 5 and alpha 0.5.
            int result = y / (collapseThreshold / 10);

            layTop.setAlpha(result * 0.1f);
            tvTitleTwo.setAlpha(result * 0.1f);

            // f is the pixels per background-alpha unit, with 0 replaced by 1. With a threshold of
            // 366, f = 1 and alpha = 127 - y, which reaches 0 at y = 127 and is clamped there.
            int f = collapseThreshold / 255;
            int alpha = 127 - (y / (f == 0 ? 1 : f));
            if (alpha <= 0){
                alpha = 0;
            }
            btnBack.getBackground().setAlpha(alpha);
            btnCollect.getBackground().setAlpha(alpha);
            btnShare.getBackground().setAlpha(alpha);

            // While expanded the white icon variants are used, chosen again on every scroll event.
            if (collected) {
                btnCollect.setImageResource(R.drawable.nav_collect_pressed_w);
            } else {
                btnCollect.setImageResource(R.drawable.nav_collect_w);
            }
            btnShare.setImageResource(R.drawable.nav_share_w);
            btnBack.setImageResource(R.drawable.nav_arrow_w);

            lineBottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        btnBack.setOnClickListener(this);
        btnCollect.setOnClickListener(this);
        btnShare.setOnClickListener(this);

        btnBack.setOnClickListener(this);
        ivShopPhotoPic.setOnClickListener(this);
        llAddress.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        super.loadData();
        // If the cached list is null or empty neither branch runs, so collected keeps its current
        // value and the icon keeps the layout default.
        favoriteIds = favoriteDataSource.getFriendIds();
        if (favoriteIds != null && favoriteIds.size() != 0) {
            if (favoriteIds.contains(shopId)) {
                // 设置收藏按钮图标
                btnCollect
                        .setImageResource(R.drawable.nav_collect_pressed_w);
                collected = true;
            } else {
                // 设置收藏按钮图标
                btnCollect.setImageResource(R.drawable.nav_collect_w);
                collected = false;
            }
        }
        // Created before the request is sent so dismissProgress in the handler can close it when a
        // result arrives.
        progressDialog = new LoadingDialog(this, "正在获取商铺信息");
        // The coordinates of the last saved location are sent along with the shop id in the detail
        // request.
        LocationInfo locationInfo = locationService.getSavedLocation(getApplicationContext());
        double lat = locationInfo.getLatitude();
        double lng = locationInfo.getLongitude();
        shopService.loadShopDetail(handler, getApplicationContext(),
                shopId, lat, lng);

        shopService.markVisit(getApplicationContext(), shopId, 1);
    }

    @Override
    public void initData() {
        super.initData();
        /*
         * #region: 详细 Tabfragment
         */
        detailFragment = new ShopTravelFragment();
        fragments.add(detailFragment);
        /*
         * #region: 点评 Tabfragment
         */
        photoFragment = AppraiseListFragment.newInstance(shopId);
        fragments.add(photoFragment);
        /*
         * #region: 查看手机拍照 Tabfragment
         */
        cameraFragment = ShopCameraFragment.newInstance(shopId);
        fragments.add(cameraFragment);
    }

    /*
     * #region: 初始化及事件
     */

    @Override
    protected void init2() {
        super.init2();
        showTitle = false;
        title = getResources().getString(R.string.shop_name);
        // Created here because loadData and onClick both read it; it must exist before those run.
        favoriteDataSource = new DataManager(getApplicationContext());
        shopId = getIntent().getLongExtra("shopId", 0);

        shareDialogHelper = new ShareDialogHelper(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 0 and RESULT_OK closes this page too.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib__nav_share:
                // Sharing needs the loaded shop, so a tap before the detail arrives is ignored;
                // the logo id is passed as text for the image field.
                if (shopInfo != null) {
                    String url = "http://203.0.113.10:8080/app/touch/shopDetail.html?shopId="
                            + shopInfo.getId() + "&isShare=true";
                    String title = shopInfo.getShopName();
                    String content = shopInfo.getAddress();
                    String imgUrl = String.valueOf(shopInfo.getLogo());
                    shareDialogHelper.setShareContentWithImage(url, title, content, "", imgUrl);
                    shareDialogHelper.showShareDialog();
                }
                break;
            case R.id.ib__nav_collect:
                // Logged-in users toggle the favorite through ShopBusiness, and the handler
                // updates the flag and icon when the reply comes; others are sent to password
                // login and the state stays as it is.
                if (favoriteDataSource.isOnline(getApplicationContext())) {
                    if (collected) {
                        shopService.removeFavorite(handler, getApplicationContext(),
                                shopId);
                    } else {
                        shopService.favorite(handler, getApplicationContext(),
                                shopId);
                    }
                } else {
                    Intent intent = new Intent(this, LoginByPwdActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_shop_photo_pic:
                if (shopInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("shopId", shopInfo.getId());
                    ActivityNavigator.startActivityWithIntent(this, ShopPhotosActivity.class, intent);
                }
                break;
            case R.id.ll_address:
                openMap(shopInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The share library is initialised before setupActivity and stopped again in onDestroy.
        ShareSDK.initSDK(this);
        super.setupActivity(savedInstanceState, R.layout.activity_travel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
        // Drops pending results so a late reply cannot touch the views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        dismissProgress();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
