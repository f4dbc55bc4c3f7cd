/*
 * Shows the outcome of a sign-in booking in a list header, above a list with two tabs of
 * appointments. buildConvertData sends the booking request, whose reply reaches signResultHandler,
 * and starts a two-step prefetch. In that prefetch listFetchHandler stores the first tab's list
 * and asks for the second, then listRelayHandler stores the second and passes the first to
 * messageHandler for display. Switching tabs rebuilds the adapter and replays the stored list for
 * that tab. Two tab bars share one cursor animation: a copy in the header that scrolls away, and
 * signLayout, which appears once the list has scrolled far enough.
 */
package com.misavan.jiebuy.ui.activitys.appointment.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.SigninActivityVo;
import com.misavan.jiebuy.ui.activitys.appointment.details.ShareAppoDetailsActivity;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.appointment2.ShakeListAdapter;
import com.misavan.jiebuy.ui.appointment2.ShareListAdapter;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.DeviceUtils;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the sign-in result and two tabs of appointment lists.
 */
public class SignResultFragment extends CachedRefreshListFragment<AppointmentInfo> {

    /**
     * Read from the "hardEquiId" argument and sent with the booking request.
     */
    private String hardwareId;
    /**
     * Must be set by the "signinActivityVo" argument before buildConvertData runs, which reads its
     * ids; the success branch also reads its money.
     */
    private SigninActivityVo signinActivity;
    /**
     * 0 or 1; chooses the adapter, the load call and the click behaviour.
     */
    private int currentTab = 0;
    /**
     * Tab group inside the list header; tabGroup is the bar in the fragment layout that is shown
     * while scrolled.
     */
    private RadioGroup titleTabGroup;
    private RadioGroup tabGroup;
    private AppointmentService dataService;
    private HomeManager homeManager = new HomeManager();
    private ShareListAdapter tabOneAdapter;
    private ShakeListAdapter tabTwoAdapter;
    private RadioButton tabOneRadio;
    private RadioButton tabTwoRadio;
    private RadioButton tabOneSubRadio;
    private RadioButton tabTwoSubRadio;
    private View cursorView;
    private View titleCursorView;
    private double longitude;
    private double latitude;
    private String cityCode;
    private LinearLayout signLayout;
    /**
     * Used only to choose the failure text. It defaults to true when the argument is missing.
     */
    private Boolean isTrueAnswer = true;
    private TextView resultText;
    private TextView moneyText;
    private TextView finishText;
    private LoadingDialog pullController;
    /**
     * Half of a 320 dp width; moveCursor multiplies it by the tab index.
     */
    private int cursorWidth = 0;
    private int cursorPosition = 0;
    private int screenWidth = 0;
    /**
     * Screen x of a tab group. applyExtras runs after buildConvertView sets it, so the header
     * group's value is the one kept.
     */
    private int tabGroupOffset = 0;
    private long orderedId;
    /**
     * Inflated by applyExtras and added as the list header in onListViewReady.
     */
    private View titleView;

    /**
     * Receives the booking reply. Code -1 shows the failure state and 0 the success state; other
     * codes change nothing.
     */
    Handler signResultHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case -1:
                Drawable failedDrawable = getAcitvityResources()
                        .getDrawable(R.drawable.img_signresult_failed);
                if (failedDrawable != null) {
                    // setCompoundDrawables draws with the drawable's own bounds, so the icon must
                    // be given a size here or it is not drawn.
                    failedDrawable.setBounds(0,
                            0,
                            failedDrawable.getMinimumWidth(),
                            failedDrawable.getMinimumHeight());
                }
                resultText.setCompoundDrawables(failedDrawable, null, null, null);
                // A wrong answer and any other failure share the icon and the retry hint, but
                // differ in the headline.
                if (isTrueAnswer == false) {
                    resultText.setText("回答错误");
                } else {
                    resultText.setText("签到失败");
                }
                moneyText.setText("15分钟之后再来吧~");
                moneyText.setTextSize(13);
                // INVISIBLE keeps the space of the finish text, so the header height does not
                // change on failure.
                finishText.setVisibility(View.INVISIBLE);
                break;
            case 0:
                Drawable successDrawable = getAcitvityResources()
                        .getDrawable(R.drawable.img_signresult_succeed);
                if (successDrawable != null) {
                    successDrawable.setBounds(0,
                            0,
                            successDrawable.getMinimumWidth(),
                            successDrawable.getMinimumHeight());
                }
                resultText.setCompoundDrawables(successDrawable, null, null, null);
                resultText.setText("签到成功");
                // The amount is appended before the yuan suffix as it is.
                moneyText.setText(signinActivity.getMoney() + "元");
                if (!finishText.isShown()) {
                    finishText.setVisibility(View.VISIBLE);
                }
                break;
            }
        }

    };

    /**
     * The bundle keys are read in init: "signinActivityVo", "hardEquiId", "ordered" and
     * "isTrueAnswer".
     */
    public static SignResultFragment newInstance(Bundle bundle) {
        SignResultFragment signResultFragment = new SignResultFragment();
        signResultFragment.setArguments(bundle);
        return signResultFragment;
    }

    /**
     * Lists kept from the prefetch so that selectTab can show a tab again without a new request.
     */
    List<AppointmentInfo> tabOneList;
    List<AppointmentInfo> tabTwoList;
    /**
     * First step of the prefetch chain started by resetData.
     */
    private Handler listFetchHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1000002:
                tabOneList = (List<AppointmentInfo>) msg.getData().getSerializable("datalist");
                // The area search starts only after the first list has arrived, so the two
                // requests run one after the other. It uses the same arguments as loadData's tab-1
                // branch.
                dataService.searchAppointmentsByArea(listRelayHandler,
                        getFragmentActivity(),
                        cityCode,
                        longitude,
                        latitude,
                        8192,
                        getStartIndex() - 1,
                        getPageSize());
                break;
            }
        };
    };

    /**
     * Second step: receives the area-search result.
     */
    private Handler listRelayHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1000002:
                tabTwoList = (List<AppointmentInfo>) msg.getData().getSerializable("datalist");

                // Builds a message in the shape messageHandler expects, with the "datalist" key
                // and the same what code, so the base class shows tab one's list as if it had
                // loaded it itself.
                android.os.Message mm = new android.os.Message();
                Bundle bb = new Bundle();
                bb.putSerializable("datalist", (ArrayList<AppointmentInfo>) tabOneList);
                mm.setData(bb);
                mm.what = 1000002;
                messageHandler.sendMessage(mm);

                break;
            }
        };
    };

    /**
     * Reads the saved location and the arguments. With no arguments, signinActivity stays null and
     * the other fields keep their defaults.
     */
    @Override
    protected void init() {
        super.init();
        isSHowTitle = false;
        isShowBack = false;
        dataService = new AppointmentService();

        LocationInfo location = new LocationService().getSavedLocation(getApplicationContext());
        cityCode = location.getCityCode();
        longitude = location.getLongitude();
        latitude = location.getLatitude();

        if (this.getArguments() != null) {
            signinActivity = (SigninActivityVo) this.getArguments()
                    .getSerializable("signinActivityVo");
            hardwareId = this.getArguments().getString("hardEquiId",
                    placeholderString);
            orderedId = this.getArguments().getLong("ordered", 0L);
            isTrueAnswer = this.getArguments().getBoolean("isTrueAnswer", true);
        }
    }

    /**
     * Returns a new adapter on every call, of the type that matches currentTab, and keeps a
     * reference in the matching field.
     */
    @Override
    protected BaseItemAdapter<AppointmentInfo> createAdapter() {
        if (currentTab == 0) {
            tabOneAdapter = new ShareListAdapter(getFragmentActivity());
            return tabOneAdapter;
        } else {
            tabTwoAdapter = new ShakeListAdapter(getFragmentActivity());
            return tabTwoAdapter;
        }
    }

    @Override
    public void onListViewReady(ListView listView) {
        super.onListViewReady(listView);
        // Puts the result header and its tab copy at the top of the list, so they scroll with the
        // rows.
        listView.addHeaderView(titleView);
    }

    /**
     * Tab 0 opens the activity details page for the tapped item. Tab 1 opens the shop, but only
     * when the item has a positive shop id.
     */
    @Override
    protected void onListItemClick(Object obj) {
        if (currentTab == 0) {
            AppointmentInfo appointmentInfo = (AppointmentInfo) obj;
            if (appointmentInfo != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The item id is appended as the page's query value. The details activity receives
                // the URL, a title and the item itself.
                String url = "http://203.0.113.10:8080/app/activityShopDetail.html?shopShAcInId="
                        + appointmentInfo.getId();
                bundle.putString("url", url);
                bundle.putString("title", "活动详情");
                bundle.putSerializable("appointmentInfo", appointmentInfo);
                intent.putExtras(bundle);
                ActivityNavigator.startActivityWithIntent(getFragmentActivity(),
                        ShareAppoDetailsActivity.class,
                        intent);
            }

        } else {
            AppointmentInfo appointmentInfo = (AppointmentInfo) obj;
            if (appointmentInfo != null && appointmentInfo.getShopId() > 0) {
                Intent intent = new Intent();
                intent.putExtra("shopId", appointmentInfo.getShopId());
                startActivity(ShopFragmentActivity.class, intent);
            }
        }
    }

    /**
     * Paging load used by the base class; results go straight to messageHandler for the current
     * tab.
     */
    @Override
    protected void loadData() {
        if (currentTab == 0) {
            dataService.loadAppointmentsWithHistory(messageHandler,
                    getApplicationContext(),
                    cityCode,
                    1,
                    getStartIndex() - 1,
                    getPageSize(),
                    1);
        } else {
            dataService.searchAppointmentsByArea(messageHandler,
                    getFragmentActivity(),
                    cityCode,
                    longitude,
                    latitude,
                    8192,
                    getStartIndex() - 1,
                    getPageSize());
        }
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        // Pull-to-refresh is turned off. Loading is driven from the scroll listener below.
        refreshView.setPullToRefreshEnabled(false);
        // Scroll distance, converted from dp to pixels, past which the pinned tab bar is shown.
        final int offsetHeight = DeviceUtils.dpToPxInt(getApplicationContext(), 316);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every change of scroll state asks the refresh view's listener to load data.
                refreshView.getOnScrollLoadDataListener().onLoadData();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                // The bar toggles at the threshold. Both branches re-run moveCursor with the
                // current position, so the cursor stays on the selected tab.
                int offset = sendCacheRequest();
                if (offset >= offsetHeight) {
                    signLayout.setVisibility(View.VISIBLE);
                    moveCursor(cursorPosition);
                } else {
                    signLayout.setVisibility(View.GONE);
                    moveCursor(cursorPosition);
                }
            }
        });

        // The booking request takes 1 when the home manager reports cached data and 2 otherwise.
        boolean hasCached = homeManager.hasCachedData(getApplicationContext());
        dataService.bookSigninActivity(signResultHandler,
                getFragmentActivity(),
                cityCode,
                DeviceUtils.getAndroidId(getApplicationContext()),
                longitude,
                latitude,
                hardwareId,
                signinActivity.getSignActId(),
                signinActivity.getReserveId(),
                hasCached ? 1 : 2,
                orderedId);
        // Starts the two-step prefetch; its first list reaches the screen only after the second
        // request returns.
        resetData();
    }

    @Override
    protected void buildConvertView(View view) {
        super.buildConvertView(view);
        signLayout = (LinearLayout) view.findViewById(R.id.tab_sign_lay);

        tabGroup = (RadioGroup) view.findViewById(R.id.tabs_rg);
        tabOneRadio = (RadioButton) view.findViewById(R.id.tab_rb_a);
        tabTwoRadio = (RadioButton) view.findViewById(R.id.tab_rb_b);
        cursorView = view.findViewById(R.id.cursor);
        // A fixed 320 dp width is used instead of the measured screen. For example, at a density
        // of 2 this is 640 px, so each cursor is 320 px wide.
        screenWidth = DeviceUtils.dpToPxInt(getFragmentActivity(), 320);
        cursorWidth = screenWidth / 2;
        android.view.ViewGroup.LayoutParams l1 = cursorView.getLayoutParams();
        l1.width = cursorWidth;
        cursorView.setLayoutParams(l1);
        int[] tabGroupLocation = new int[2];
        tabGroup.getLocationOnScreen(tabGroupLocation);
        tabGroupOffset = tabGroupLocation[0];
        applyExtras();
    }

    /**
     * Inflates the list header, binds its result texts and tab copy, and sizes the header cursor
     * to the same half width.
     */
    private void applyExtras() {
        titleView = View.inflate(getApplicationContext(), R.layout.sign_result_title, null);

        resultText = (TextView) titleView.findViewById(R.id.tv_signResult);
        moneyText = (TextView) titleView.findViewById(R.id.tv_money);
        finishText = (TextView) titleView.findViewById(R.id.tv_finish);
        tabOneSubRadio = (RadioButton) titleView.findViewById(R.id.tab_rb_a_siy);
        tabTwoSubRadio = (RadioButton) titleView.findViewById(R.id.tab_rb_b_siy);
        titleCursorView = titleView.findViewById(R.id.tab_cursor);
        titleTabGroup = (RadioGroup) titleView.findViewById(R.id.tabs_rg_siy);

        int titleCursorWidth = DeviceUtils.dpToPxInt(getFragmentActivity(), 320) / 2;
        android.view.ViewGroup.LayoutParams l1 = titleCursorView.getLayoutParams();
        l1.width = titleCursorWidth;
        titleCursorView.setLayoutParams(l1);
        int[] tabGroupLocation = new int[2];
        titleTabGroup.getLocationOnScreen(tabGroupLocation);
        tabGroupOffset = tabGroupLocation[0];
    }

    /**
     * Estimates the list's scroll distance in pixels from the first visible child. For example,
     * with the first visible position 0 and a top of -120, it returns 120. With position 3, a top
     * of -50, rows 200 px high and a list 800 px high, it gives 50 + 800 + 600 = 1450. Every row
     * is assumed to be as tall as the first child.
     */
    public int sendCacheRequest() {
        int h = 0;
        View cellView = getListView().getChildAt(0);
        if (cellView != null) {
            int t = getListView().getFirstVisiblePosition();
            // 屏幕之上滚出去的item的高度
            int offect = cellView.getTop();
            int hh = 0;
            if (t >= 1) {
                hh = getListView().getHeight();
            }
            h = -offect + hh + t * cellView.getHeight();
        }
        return h;
    }

    /**
     * After each load the loading dialog is closed if it is showing.
     */
    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        appendData();
    }

    private void appendData() {
        if (pullController != null && pullController.isShowing()) {
            pullController.dismiss();
        }
    }

    /**
     * Each tab bar has its own button ids, but they map to the same indices, so pressing either
     * one updates both bars.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tab_rb_a:
                selectTab(0);
                moveCursor(0);
                break;
            case R.id.tab_rb_b:
                selectTab(1);
                moveCursor(1);
                break;
            case R.id.tab_rb_a_siy:
                selectTab(0);
                moveCursor(0);
                break;
            case R.id.tab_rb_b_siy:
                selectTab(1);
                moveCursor(1);
                break;
            }
        }
    };

    /**
     * One animation object moves both cursors, keeping them in step. For example, with a cursor
     * width of 320 and an offset of 0, going from tab 0 to tab 1 animates x from 0 to 320.
     */
    private void moveCursor(int position) {
        Animation animation = new TranslateAnimation(cursorWidth * cursorPosition
                + tabGroupOffset, cursorWidth * position, 0, 0);
        // The new position is stored before the animation starts; the next move starts from it.
        cursorPosition = position;
        // setFillAfter keeps each cursor at the end point after the 300 ms animation.
        animation.setFillAfter(true);
        animation.setDuration(300);
        titleCursorView.startAnimation(animation);
        cursorView.startAnimation(animation);
    }

    /**
     * Does nothing when the tab is already selected. Otherwise it swaps in a fresh adapter and
     * clears it, then shows the stored list for the new tab, if there is one, through
     * messageHandler.
     */
    private void selectTab(int index) {
        if (currentTab != index) {
            currentTab = index;
            adapter = createAdapter();
            listView.setAdapter(adapter);
            adapter.getItems().clear();
            // loadingFooter is removed only when exactly two footers are attached.
            if (listView.getFooterViewsCount() == 2) {
                listView.removeFooterView(loadingFooter);
            }
            if (index == 0) {
                // Both the pinned radio and its header copy are checked, so the two bars stay in
                // step.
                tabOneRadio.setChecked(true);
                tabOneSubRadio.setChecked(true);
                if (tabOneList != null) {
                    Message mm = new Message();
                    Bundle bb = new Bundle();
                    bb.putSerializable("datalist", (ArrayList<AppointmentInfo>) tabOneList);
                    mm.setData(bb);
                    mm.what = 1000002;
                    messageHandler.sendMessage(mm);
                }
            } else {
                tabTwoRadio.setChecked(true);
                tabTwoSubRadio.setChecked(true);
                if (tabTwoList != null) {
                    Message mm = new Message();
                    Bundle bb = new Bundle();
                    bb.putSerializable("datalist", (ArrayList<AppointmentInfo>) tabTwoList);
                    mm.setData(bb);
                    mm.what = 1000002;
                    messageHandler.sendMessage(mm);
                }
            }
            // 0 is a transparent cache colour hint.
            listView.setCacheColorHint(0);
        }
    }

    /**
     * Fetches tab one's list into listFetchHandler, which then chains the tab-two request.
     */
    private void resetData() {
        dataService.loadAppointmentsWithHistory(listFetchHandler,
                getApplicationContext(),
                cityCode,
                1,
                getStartIndex() - 1,
                getPageSize(),
                1);
    }

    /**
     * The same listener serves all four tab buttons. The views must already be bound by
     * buildConvertView and applyExtras.
     */
    @Override
    protected void buildListeners() {
        super.buildListeners();
        tabOneSubRadio.setOnClickListener(tabClickListener);
        tabTwoSubRadio.setOnClickListener(tabClickListener);
        tabOneRadio.setOnClickListener(tabClickListener);
        tabTwoRadio.setOnClickListener(tabClickListener);
    }

    @Override
    public int onMyCreateView() {
        return R.layout.activity_sign_result;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDestroy() {

        // Removes any pending replies so that they do not update views after the fragment is
        // destroyed.
        signResultHandler.removeCallbacksAndMessages(null);
        listFetchHandler.removeCallbacksAndMessages(null);
        listRelayHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * Re-runs the cursor animation for the stored position, which puts both cursors back over the
     * selected tab.
     */
    @Override
    public void onResume() {
        super.onResume();
        moveCursor(cursorPosition);
    }
}
