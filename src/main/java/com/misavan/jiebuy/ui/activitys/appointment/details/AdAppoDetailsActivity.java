/*
 * Shows the details of one appointment activity and the shops that take part in it. init reads the
 * activity id from the launching intent and the saved location. buildData creates a loading dialog
 * and asks AppointmentService for the appointment. The reply comes to messageHandler: what 0 binds
 * the appointment and starts the shop request, what 1000008 fills and sizes the shop list, and
 * what -1 shows an error toast. Clicks open the ad page, the sponsor's shop, the map, the report
 * screen or the sign flow; the ad page, sponsor and report clicks do nothing until appointmentInfo
 * has arrived.
 */
package com.misavan.jiebuy.ui.activitys.appointment.details;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.appointment.AppoReportActivity;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.map.ForsignMap;
import com.misavan.jiebuy.ui.activitys.rec.WavesMainActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.ui.appointment.ShopAdapter;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

import java.text.DecimalFormat;
import java.util.List;

public class AdAppoDetailsActivity extends BaseActivity {

    private ImageView photoImage;
    private ProgressBar progressBar;
    private TextView signCountText;
    private TextView percentText;
    private TextView moneyText;
    private Button signButton;
    private LinearLayout reportLayout;
    private TextView timeText;

    private TextView sponsorText;
    private ListView shopListView;
    private ShopAdapter shopAdapter;

    private LinearLayout moreShopLayout;
    private ImageButton shareButton;

    private AppointmentService appointmentService;
    private ShopBusiness shopBusiness;
    private LoadingDialog loadingDialog;
    private DataManager dataManager;

    private AppointmentInfo appointmentInfo;
    /**
     * Defaults to an empty string, and latitude and longitude default to 0, so the shop request
     * still goes out with these values when there is no saved location.
     */
    private String cityCode = "";
    private double latitude;
    private double longitude;
    private long activityId;
    private LocationService locationService;
    /**
     * Copies the saved location into the three fields only when one exists; otherwise the defaults
     * above are left in place.
     */
    private void fetchLocation() {
        LocationInfo location = locationService
                .getSavedLocation(this.getApplicationContext());
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            cityCode = location.getCityCode();
        }
    }

    /**
     * Sizes a ListView to the full height of all its rows. It measures every row, sums the
     * heights, then adds one divider between each pair of rows and 15 extra pixels. For example,
     * three rows of 100 px with a 2 px divider give 300 + 2*2 + 15 = 319. With no rows the result
     * is 15 minus one divider height. If there is no adapter, nothing is changed.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int height = 0;
            int count = listAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View view = listAdapter.getView(i, null, listView);
                // Two zero specs are MeasureSpec.UNSPECIFIED, so each row reports its natural
                // height without a width constraint.
                view.measure(0, 0);
                height = height + view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = height
                    + (listView.getDividerHeight() * (listAdapter.getCount()
                    - 1)) + 15;
            listView.setLayoutParams(params);
        }
    }

    /**
     * Fills the header views from the appointment and installs a new, empty ShopAdapter. The shop
     * reply handled under 1000008 depends on that adapter, so the appointment must be bound before
     * shops are requested.
     */
    private void bindAppointment(AppointmentInfo item) {
        // A photo id above zero is loaded from the file image URL with the "_828x414" suffix, and
        // the default image is shown while it loads. Otherwise the default image is used directly.
        if (item.getPhotoId() > 0)
            ImageLoaderHelper.displayImageWithPlaceholder(ImageLoaderHelper.buildFileImageUrl(CommonUtils
                    .toSafeString(item.getPhotoId()), "_828x414"),
                    photoImage, R.drawable.img_appo_default);
        else
            photoImage
                    .setImageResource(R.drawable.img_appo_default);
        signCountText.setText("已签到" + item.getIsGiftNum() + "人");
        // The bar takes the truncated integer, while the text below is rounded to one decimal
        // place. For example, 67.89 gives a bar at 67 and the text "67.9%".
        progressBar.setProgress((int) item.getCompRate());/* 显示进行百分比 */

        DecimalFormat df = new DecimalFormat("0.0");
        String percent = df.format(item.getCompRate());

        percentText.setText(percent + "%");
        String startTime = DateUtils.formatDate(item.getStartDatetime(),
                "MM-dd HH:mm");
        String endTime = DateUtils.formatDate(item.getEndDatetime(),
                "MM-dd HH:mm");
        String time = startTime + " - " + endTime;
        timeText.setText(time);
        sponsorText.setText(item.getSponsor());
        moneyText.setText("￥" + item.getMaxEachGift());
        // Replaces any earlier adapter, so a second appointment reply also clears the shop list
        // until new shops arrive.
        shopAdapter = new ShopAdapter(this);
        shopListView.setAdapter(shopAdapter);

    }

    /**
     * The dialog may not exist yet or may already be closed, because both the error path and the
     * shop path call this.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Created on the main thread, which owns the activity, so every service reply is handled there
     * and may touch views. Only the codes -1, 0 and 1000008 are acted on.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    dismissLoading();
                    CommonUtils.showToastIfNotEmpty(
                            getApplicationContext(),
                            String.valueOf(msg.obj));
                    break;
                case 0:
                    // Stored so that click handlers can tell whether the appointment has loaded.
                    appointmentInfo = (AppointmentInfo) msg.obj;
                    bindAppointment(appointmentInfo);
                    // Chains the shop request after the appointment arrives, using the location
                    // from fetchLocation and the same activityId. Its reply comes back here as
                    // 1000008.
                    shopBusiness.loadActivityShops(messageHandler,
                            getApplicationContext(), cityCode, latitude,
                            longitude, 3, 20000, activityId);
                    break;

                // 附近商家列表
                case 1000008:

                    // The shop reply carries its items in the Bundle under the key "datalist" as
                    // an untyped List.
                    Bundle bundle = msg.getData();
                    // 取出Bundle里面的数据，放入List中。
                    List datalist = (List) bundle
                            .get("datalist");

                    // Clears the old items before the new data is set, so a repeated reply does
                    // not duplicate shops.
                    shopAdapter.getItems().clear();
                    shopAdapter.setData(datalist);
                    shopAdapter.notifyDataSetChanged();
                    // Resizing must follow notifyDataSetChanged so that the measurement sees the
                    // new rows.
                    setListViewHeight(shopListView);
                    // The loading dialog is closed only here or on error, so it covers both the
                    // appointment request and the shop request.
                    dismissLoading();

                    break;

            }
        }

    };

    @Override
    protected void buildConvertView() {
        this.photoImage = (ImageView) findViewById(R.id.img_photo);
        this.progressBar = (ProgressBar) findViewById(R.id.pg);
        this.signCountText = (TextView) findViewById(R.id.tv_sign);
        this.percentText = (TextView) findViewById(R.id.tv_percent);
        this.moneyText = (TextView) findViewById(R.id.tv_money);
        this.signButton = (Button) findViewById(R.id.btn_sign);
        this.reportLayout = (LinearLayout) findViewById(R.id.btn_report);
        this.timeText = (TextView) findViewById(R.id.tv_time);
        this.sponsorText = (TextView) findViewById(R.id.tv_sponsor);
        this.shopListView = (ListView) findViewById(R.id.lv);
        this.moreShopLayout = (LinearLayout) findViewById(R.id.lin_moreshop);
        this.shareButton = (ImageButton) findViewById(R.id.ib_nav_share);
        // Hidden here. A listener is still attached to it below, but onClick has no case for its
        // id.
        shareButton.setVisibility(View.GONE);
    }

    @Override
    protected void buildData() {
        // Created just before the request; it is closed by dismissLoading when the shop list or an
        // error arrives.
        loadingDialog = new LoadingDialog(this, "正在加载，请稍等......");
        appointmentService.checkAppointmentById(messageHandler,
                getApplicationContext(), activityId);
    }

    @Override
    protected void buildListeners() {

        photoImage.setOnClickListener(this);
        signButton.setOnClickListener(this);
        moreShopLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        sponsorText.setOnClickListener(this);
        // Takes the tapped row's ShopInfo by position from the adapter's item list. It passes the
        // shop's latitude as "x" and longitude as "y", along with its name, address and id, to the
        // map screen.
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                ShopInfo shopInfo = (ShopInfo) shopAdapter.getItemList().get(
                        position);
                intent.putExtra("shopName", shopInfo.getShopName());
                intent.putExtra("shopAddress", shopInfo.getAddress());
                intent.putExtra("x", shopInfo.getLat());
                intent.putExtra("y", shopInfo.getLng());
                intent.putExtra("activityId", activityId);
                intent.putExtra("shopId", shopInfo.getId());
                ActivityNavigator.startActivityWithIntent(
                        AdAppoDetailsActivity.this, ForsignMap.class,
                        intent);
            }
        });
    }

    @Override
    protected void init() {
        title = "活动详情";
        isShowBack = true;
        isShowTitle = true;
        appointmentService = new AppointmentService();
        shopBusiness = new ShopBusiness();
        locationService = new LocationService();
        dataManager = new DataManager(this.getApplicationContext());
        // Without extras, activityId stays 0 and that value is sent with every request.
        if(this.getIntent().getExtras()!=null)
            activityId = this.getIntent().getExtras().getLong("id");
        // Runs in init so that cityCode, latitude and longitude are set before any shop request
        // reads them.
        fetchLocation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_photo:
                // Opens the web page only when the appointment has loaded and has a non-empty ad
                // URL.
                if(appointmentInfo!=null&&!CommonUtils.isEmpty(appointmentInfo.getAdUrl())){
                    Intent intent = new Intent();
                    intent.putExtra("url",appointmentInfo.getAdUrl());
                    ActivityNavigator.startActivityWithIntent(this, WebViewActivity.class, intent);
                }
                break;
            case R.id.tv_sponsor:
                // The sponsor's shop opens only when the appointment names a shop id above zero.
                if (appointmentInfo!=null&&appointmentInfo.getShopId() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("shopId", appointmentInfo.getShopId());
                    startActivity(ShopFragmentActivity.class, intent);
                }
                break;
            // Needs only activityId, so this works even before the appointment has loaded.
            case R.id.lin_moreshop:
                Intent intent = new Intent();
                intent.putExtra("activityId", activityId);
                ActivityNavigator.startActivityWithIntent(this, ForsignMap.class,
                        intent);
                break;
            case R.id.btn_report:
                // The report screen needs the sponsor name, so this waits for the appointment.
                if (appointmentInfo == null)
                    break;
                Intent it = new Intent();
                it.putExtra("activityId", activityId);
                it.putExtra("sponsor", appointmentInfo.getSponsor());
                startActivity(AppoReportActivity.class, it);
                break;
            case R.id.btn_sign:
                // When isOnline reports false, the password login screen opens instead. The
                // WavesMainActivity result returns with request code 1.
                if (dataManager.isOnline(getApplicationContext())) {
                    Intent in = new Intent();
                    in.putExtra("mode", true);
                    in.setClass(AdAppoDetailsActivity.this,
                            WavesMainActivity.class);
                    startActivityForResult(in, 1);
                } else {
                    startActivity(LoginByPwdActivity.class);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_adappointment);
    }

    @Override
    protected void onDestroy() {
        // Drops pending service replies so that none of them binds views after the activity is
        // destroyed.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
