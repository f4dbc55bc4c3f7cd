/*
 * Shows a user profile page: a header with the user's details, two switchable appointment lists,
 * and a top bar that fades in as the list scrolls. Setup runs through init, buildConvertView and
 * onListViewReady, which resolve the viewed user and attach up to three list headers.
 * buildConvertData then starts the user fetch and the first-tab load. signListHandler and
 * shareListHandler chain the two first-page loads and cache both results, and the base
 * messageHandler receives the sign list to display. Profile, follow and error results arrive on
 * mainHandler, and tab clicks swap the cached adapters and lists through switchTab.
 */
package com.misavan.jiebuy.ui.activitys.my.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.JApplication;
import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.ShopApi;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.appointment2.MySignListAdapter;
import com.misavan.jiebuy.ui.appointment2.MyShareListAdapter;
import com.misavan.jiebuy.ui.activitys.appointment.MyAppointment;
import com.misavan.jiebuy.ui.activitys.appointment.details.ShareAppoDetailsActivity;
import com.misavan.jiebuy.ui.activitys.appointment.details.SignAppoDetailsActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.easeui.officialchat.OfficialChatActivity;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.DeviceUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

public class UserSignAppoFragment extends CachedRefreshListFragment<AppointmentInfo> {
    /**
     * Each tab's adapter is created lazily by createAdapter and then kept, so switching back to a
     * tab reuses its adapter.
     */
    private MySignListAdapter signAdapter;
    private MyShareListAdapter shareAdapter;

    RelativeLayout topLayout;
    private LinearLayout signTabLayout;

    /**
     * Id of the profile being shown; when it equals the locally stored user's id, the page uses
     * the own-profile branches throughout.
     */
    private long viewedUserId;
    private UserBusiness userInfoLogic;
    private DataManager localUserStore;
    private AppointmentService appointmentLogic = new AppointmentService();
    private UserInfo userInfo;
    /**
     * Stats for the own profile, filled by the fetchCurrentUser callback; switchTab reads it to
     * refresh the money header and skips the refresh while it is null.
     */
    private UserInfo statsUserInfo;

    // top header
    private View topHeaderView;
    private LinearLayout otherUserButtons;
    private LinearLayout myUserButtons;
    private TextView editButton;
    private TextView appManageButton;
    private RoundImageView photoImage;
    private TextView nameText;
    private TextView signatureText;
    private TextView followText;

    private ImageView backImage;
    private TextView titleText;
    private RadioGroup tabGroup;
    private RadioButton signTabButton;
    private RadioButton shareTabButton;
    private ImageView sexImage;
    private TextView ageText;
    /**
     * Selected tab: 0 is the sign list and 1 is the share list; loadData, createAdapter and
     * switchTab all branch on it.
     */
    private int tabIndex;

    private View tabHeaderView;
    private RadioGroup secondaryTabGroup;
    private RadioButton secondarySignTab;
    private RadioButton secondaryShareTab;
    private View secondaryCursor;

    private View moneyHeaderView;
    private TextView moneyDescText;

    private ShopApi followLogic = new ShopApi();
    private LoadingDialog loadingDialog;

    /**
     * Request tag passed, as its string form "-1", to cancelAllRequests in clearListData; nothing
     * else here changes it.
     */
    private int pending3 = -1;

    private View tabCursor;
    /**
     * Width of the top and secondary tab cursors in pixels, and the step of animateCursorTo;
     * cursorOldX holds the index the cursor last moved to.
     */
    private int cursorWidth = 0;
    private int cursorOldX = 0;
    private int screenWidth = 0;
    /**
     * Left offset added to the animation's start point; the value stored last, from
     * secondaryTabGroup in buildConvertView, is the one used.
     */
    private int startX = 0;

    public static UserSignAppoFragment newInstance(long userId) {
        UserSignAppoFragment f = new UserSignAppoFragment();
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        f.setArguments(args);
        return f;
    }

    // ---------------- MainHandler ----------------

    private Handler mainHandler = new Handler() {
        // Dispatches profile, follow and error results, plus gallery requests, on the main thread;
        // every result case first calls updateFooterAndScroll so a loading dialog opened by a
        // click or appendData is dismissed.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1123:
                    updateFooterAndScroll();
                    // Case 1123 is sent after the user edits their own profile, so the refreshed
                    // record is re-read from the local store instead of being fetched again.
                    userInfo = localUserStore.getUserInfo(getApplicationContext());
                    if (userInfo != null) {
                        bindUserInfo();
                    }
                    break;
                case 2000005:
                    updateFooterAndScroll();
                    userInfo = (UserInfo) msg.obj;
                    // On the own profile the birthday from the local store replaces the one in the
                    // fetched record before binding.
                    if (viewedUserId == localUserStore.getUserInfo(getApplicationContext()).getId()) {
                        userInfo.setBirthday(localUserStore.getUserInfo(getApplicationContext()).getBirthday());
                    }
                    if (userInfo != null) {
                        bindUserInfo();
                    }
                    break;
                case 2000003:
                    updateFooterAndScroll();
                    // Cases 2000003 and 2000001 only set the follow label (true gives the first
                    // label, false the second) and cancel tagged requests, and show the message
                    // text as a toast.
                    clearListData(true);
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(),
                            String.valueOf(msg.obj));
                    break;
                case 2000001:
                    updateFooterAndScroll();
                    clearListData(false);
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(),
                            String.valueOf(msg.obj));
                    break;
                case -1: {
                    updateFooterAndScroll();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;
                }
                case 1: {
                    // Opens the photo gallery with the URL array and start index that onClick
                    // packed into the message bundle.
                    Bundle data = msg.getData();
                    Intent intent = new Intent();
                    intent.putExtra("imgArray", data.getStringArray("imgArray"));
                    intent.putExtra("currentIndex", data.getInt("currentIndex"));
                    intent.setClass(getFragmentActivity(), GalleryUrlActivity.class);
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Last first-page results for each tab; switchTab replays them through messageHandler so a tab
     * switch shows data without a new request.
     */
    private List<AppointmentInfo> signList;
    private List<AppointmentInfo> shareList;

    // ---------------- SubList Handler ----------------

    private Handler signListHandler = new Handler() {
        // Handles the first sign-list page started by applyExtras, then starts the share-list
        // request, so the two first pages load one after the other.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1000002:
                    // The share request takes the same branch as loadData's tab 1:
                    // loadVisitorsPage for the own profile, loadUserAppointments for another user.
                    if (localUserStore.getUserInfo(getApplicationContext()).getId() == viewedUserId) {
                        appointmentLogic.loadVisitorsPage(shareListHandler, getApplicationContext(), getPageIndex() - 1, getPageSize());
                    }
                    else {
                        appointmentLogic.loadUserAppointments(shareListHandler, getApplicationContext(), viewedUserId, getPageIndex() - 1, getPageSize());
                    }
                    // The sign list is cached here and later forwarded by shareListHandler, with
                    // whatever value it holds when the share result is handled.
                    signList = (List<AppointmentInfo>) msg.getData().getSerializable("datalist");
                    break;
                default:
                    break;
            }
        }
    };
    private Handler shareListHandler = new Handler() {
        // When the share page arrives it caches it and hands the cached sign list to
        // messageHandler, so the first list shown is the sign tab, and only after both loads have
        // returned.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000002: {
                    shareList = (List<AppointmentInfo>) msg.getData().getSerializable("datalist");
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putSerializable("datalist", (ArrayList<?>) signList);
                    message.setData(data);
                    message.what = 1000002;
                    messageHandler.sendMessage(message);
                    break;
                }
                default:
                    break;
            }
        }
    };

    // -------------- Base ------------------

    @Override
    public int onMyCreateView() {
        return R.layout.new_mysign_appo_lay;
    }

    @Override
    protected void init() {
        // Hides the base class's back button and title; this fragment draws its own top bar in
        // buildConvertView.
        isShowBack = false;
        isSHowTitle = false;
        userInfoLogic = new UserBusiness();
        localUserStore = new DataManager(getApplicationContext());
        // A userId of 0 means the signed-in user's own profile; an id still at or below 0 after
        // that finishes the host activity with an error toast.
        viewedUserId = getArguments().getLong("userId");
        if (viewedUserId == 0)
            viewedUserId = localUserStore.getUserInfo(getApplicationContext()).getId();
        if (viewedUserId <= 0) {
            getFragmentActivity().finish();
            CommonUtils.showToastIfNotEmpty(getApplicationContext(), "\u7528\u6237\u4fe1\u606f\u9519\u8bef");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the edit button in onClick; after returning, the header is
        // refreshed from the local store for the own profile or re-fetched for another user.
        if (requestCode == 1) {
            if (viewedUserId == localUserStore.getUserInfo(getApplicationContext()).getId()) {
                mainHandler.sendEmptyMessage(1123);
            }
            else {
                userInfoLogic.fetchUserById(mainHandler, getFragmentActivity(), viewedUserId);
            }
            // Puts up the loading dialog, which the next mainHandler result dismisses through
            // updateFooterAndScroll.
            appendData();
        }
    }

    @Override
    protected void buildConvertView(View v, Bundle bundle) {
        super.buildConvertView(v, bundle);
        // Scroll distance at which the top bar becomes fully opaque and the floating tab bar
        // appears.
        final int floatingBarThreshold = DeviceUtils.dpToPxInt(getApplicationContext(), 144.0F);
        topLayout = (RelativeLayout) v.findViewById(R.id.lay_top);
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_title.setVisibility(View.GONE);
        // The top bar starts fully transparent; onScroll raises its alpha as the list moves.
        topLayout.getBackground().setAlpha(0);
        signTabLayout = (LinearLayout)v.findViewById(R.id.tab_sign_lay);

        backImage = (ImageView) v.findViewById(R.id.img_back);
        titleText = (TextView) v.findViewById(R.id.tv_title);
        tabGroup = (RadioGroup) v.findViewById(R.id.tabs_rg);
        signTabButton = (RadioButton) v.findViewById(R.id.tab_rb_a);
        shareTabButton = (RadioButton) v.findViewById(R.id.tab_rb_b);
        tabCursor = v.findViewById(R.id.cursor);
        // The cursor geometry is based on a fixed 320dp width, not the measured screen, so each
        // cursor is 160dp wide; at density 2 that is 640px total and 320px per cursor.
        screenWidth = DeviceUtils.dpToPxInt(getFragmentActivity(), 320.0F);

        cursorWidth = screenWidth / 2;
        ViewGroup.LayoutParams lp = tabCursor.getLayoutParams();
        lp.width = cursorWidth;
        tabCursor.setLayoutParams(lp);
        int[] location = new int[2];
        tabGroup.getLocationOnScreen(location);
        startX = location[0];

        topHeaderView = View.inflate(getApplicationContext(),
                R.layout.activity_my_userinfo_sign_list_top, null);

        otherUserButtons = (LinearLayout) topHeaderView
                .findViewById(R.id.lin_otherUserButton);
        myUserButtons = (LinearLayout) topHeaderView
                .findViewById(R.id.lin_myUserButton);
        editButton = (TextView) topHeaderView.findViewById(R.id.tv_edit);
        appManageButton = (TextView) topHeaderView
                .findViewById(R.id.tv_app_manage);
        editButton.setOnClickListener(this);
        appManageButton.setOnClickListener(this);
        photoImage = (RoundImageView) topHeaderView
                .findViewById(R.id.img_photo);
        photoImage.setOnClickListener(this);
        nameText = (TextView) topHeaderView.findViewById(R.id.tv_name);
        signatureText = (TextView) topHeaderView
                .findViewById(R.id.tv_autograph);
        followText = (TextView) topHeaderView.findViewById(R.id.tv_follow);
        followText.setOnClickListener(this);
        ((TextView) topHeaderView.findViewById(R.id.tv_chat))
                .setOnClickListener(this);
        sexImage = (ImageView) topHeaderView.findViewById(R.id.img_sex);
        ageText = (TextView) topHeaderView.findViewById(R.id.tv_age);

        // Second copy of the tab bar, placed inside the list as a header; the floating bar in the
        // top layout is shown only past the threshold, and both are kept in sync by switchTab and
        // animateCursorTo.
        tabHeaderView = View.inflate(getApplicationContext(),
                R.layout.activity_my_userinfo_sign_list_top_siy, null);
        secondaryTabGroup = (RadioGroup) tabHeaderView
                .findViewById(R.id.tabs_rg_siy);
        secondarySignTab = (RadioButton) tabHeaderView
                .findViewById(R.id.tab_rb_a_siy);
        secondaryShareTab = (RadioButton) tabHeaderView
                .findViewById(R.id.tab_rb_b_siy);
        secondaryCursor = tabHeaderView.findViewById(R.id.cursor_siy);
        int secondaryScreenWidth = DeviceUtils.dpToPxInt(getFragmentActivity(), 320.0F);
        int secondaryCursorWidth = secondaryScreenWidth / 2;
        lp = secondaryCursor.getLayoutParams();
        lp.width = secondaryCursorWidth;
        secondaryCursor.setLayoutParams(lp);
        location = new int[2];
        secondaryTabGroup.getLocationOnScreen(location);
        startX = location[0];

        // Both tab bars share onClick, so a tap on either one runs the same switchTab and
        // animateCursorTo path.
        signTabButton.setOnClickListener(this);
        secondarySignTab.setOnClickListener(this);
        shareTabButton.setOnClickListener(this);
        secondaryShareTab.setOnClickListener(this);

        moneyHeaderView = View.inflate(getApplicationContext(),
                R.layout.activity_my_sign_list_top, null);
        moneyDescText = (TextView) moneyHeaderView
                .findViewById(R.id.tv_money_desc);

        // Replaces the list's scroll listener, so load-more is triggered manually from
        // onScrollStateChanged.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                int scrollY = sendCacheRequest();
                if (scrollY>=floatingBarThreshold) {
                    signTabLayout.setVisibility(View.VISIBLE);
                    topLayout.getBackground().setAlpha(255);
                    tv_title.setVisibility(View.VISIBLE);
                }
                else {
                    tv_title.setVisibility(View.GONE);
                    // Below the threshold the alpha grows linearly; with a 288px threshold (144dp
                    // at density 2), a scroll of 144px gives 144 × 255 / 288 = 127.
                    int alpha = (int) (scrollY * 1f * ( 255f / floatingBarThreshold));
                    topLayout.getBackground().setAlpha(alpha);
                    signTabLayout.setVisibility(View.GONE);

                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Asks the refresh view's load-more listener to check for a next page whenever the
                // scroll state changes.
                refreshView.getOnScrollLoadDataListener().checkLoadMore();
            }
        });

    }

    @Override
    protected void buildListeners() {
        super.buildListeners();
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentActivity().finish();
            }
        });
    }

    @Override
    protected void onEmptyView() {
        showRefreshState(R.drawable.img_no_act, "");
    }

    @Override
    protected void loadData() {
        // Chooses one of four paged requests from own-versus-other profile and the tab; the base
        // page index is sent minus one, so base page 1 goes out as 0.
        if (localUserStore.getUserInfo(getApplicationContext()).getId() == viewedUserId) {
            if (tabIndex == 0) {
                appointmentLogic.loadMyAppointments(messageHandler, getApplicationContext(), getPageIndex() - 1,
                        getPageSize());
            }
            else {
                appointmentLogic.loadVisitorsPage(messageHandler, getApplicationContext(), getPageIndex() - 1, getPageSize());
            }
        }
        else if (tabIndex == 0) {
            appointmentLogic.loadUserAppointmentsPage(messageHandler, getApplicationContext(), getPageIndex() - 1, getPageSize(),
                    viewedUserId);
        }
        else {
            appointmentLogic.loadUserAppointments(messageHandler, getApplicationContext(),
                    viewedUserId, getPageIndex() - 1, getPageSize());
        }
    }

    // Approximate vertical scroll offset of the list, used to fade in the top bar
    public int sendCacheRequest() {
        // Estimates the scroll offset from the first visible child only, treating every row as
        // that child's height and adding the whole list height once the first row has scrolled
        // past.
        View v = getListView().getChildAt(0);
        int sumHeight = 0;
        if (v != null) {
            int currentTop = v.getTop();
            int currentItem = getListView().getFirstVisiblePosition();
            if (currentItem >= 1) {
                sumHeight = getListView().getHeight();
            }
            // Examples: position 0 with top -50 gives 50; position 2 with child height 100, top
            // -30 and list height 800 gives 800 + 200 + 30 = 1030.
            sumHeight += currentItem * v.getHeight() - currentTop;
        }
        return sumHeight;
    }


    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        // Pull-to-refresh is off, so the profile request and the two chained first-page loads are
        // started only from here.
        refreshView.setPullToRefreshEnabled(false);
        userInfoLogic.fetchUserById(mainHandler, getFragmentActivity(), viewedUserId);
        applyExtras();
        // Only the own profile fetches the current user's stats, and only it gets the money header
        // that those stats fill.
        if (localUserStore.getUserInfo(getApplicationContext()).getId() == viewedUserId) {
            userInfoLogic.fetchCurrentUser(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            statsUserInfo = (UserInfo) msg.obj;
                            updateMoneyDesc(0, statsUserInfo.getToSignCount(),
                                    statsUserInfo.getToSignMoney());
                            break;
                        // An error shows the message as a toast; it then falls into default and
                        // the money header keeps its previous text.
                        case -1:
                            CommonUtils.showToastIfNotEmpty(
                                    getApplicationContext(), String.valueOf(msg.obj));
                        default:
                            break;
                    }
                }
            }, getApplicationContext());
        }
    }

    private void switchTab(int index) {
        // Re-selecting the active tab does nothing; otherwise the list gets that tab's cached
        // adapter with its items cleared, and the cached page is replayed if one exists.
        if (tabIndex != index) {
            tabIndex = index;
            adapter = createAdapter();
            listView.setAdapter(adapter);
            adapter.getItems().clear();
            // With two footers present, the loading footer is removed, so the new tab starts
            // without a load-more footer shown.
            if (listView.getFooterViewsCount() == 2) {
                listView.removeFooterView(loadingFooter);
            }
            if (index == 0) {
                // Both radio groups are checked so the floating bar and the in-list header show
                // the same tab.
                signTabButton.setChecked(true);
                secondarySignTab.setChecked(true);
                if (statsUserInfo != null) {
                    updateMoneyDesc(0, statsUserInfo.getToSignCount(),
                            statsUserInfo.getToSignMoney());
                }
                if (signList != null) {
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putSerializable("datalist", (ArrayList<?>) signList);
                    message.setData(data);
                    message.what = 1000002;
                    messageHandler.sendMessage(message);
                }
            }
            else {
                shareTabButton.setChecked(true);
                secondaryShareTab.setChecked(true);
                if (statsUserInfo != null) {
                    updateMoneyDesc(1, statsUserInfo.getToShareCount(),
                            statsUserInfo.getToShareMoney());
                }
                if (shareList != null) {
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putSerializable("datalist", (ArrayList<?>) shareList);
                    message.setData(data);
                    message.what = 1000002;
                    messageHandler.sendMessage(message);
                }
            }
            listView.setCacheColorHint(0);
            // Resets the base class start index to 1 for the newly shown tab.
            setStartIndex(1);
        }
    }

    private void animateCursorTo(int position) {
        // Moves from the previous cursor slot (plus startX) to the new slot; at 320px per cursor
        // and startX 0, going from tab 0 to tab 1 animates from 0 to 320px.
        TranslateAnimation percentAnim = new TranslateAnimation(
                cursorWidth * cursorOldX + startX, cursorWidth * position, 0,
                0);
        cursorOldX = position;
        // One animation object drives both cursors; fillAfter keeps them at the end position,
        // since the views' layout positions never change.
        percentAnim.setFillAfter(true);
        percentAnim.setDuration(300);
        secondaryCursor.startAnimation(percentAnim);
        tabCursor.startAnimation(percentAnim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_photo:
                // Photo ids equal to -9999 are skipped, and the gallery opens at index 0 through
                // mainHandler case 1; nothing happens if the user has no photos.
                if (userInfo.getPhotos().size() > 0) {
                    List<String> vv = new ArrayList<String>();
                    for (int i = 0; i < userInfo.getPhotos().size(); i++) {
                        long path = userInfo.getPhotos().get(i);
                        if (path != -9999) {
                            vv.add(buildAvatarUrl(CommonUtils
                                    .toSafeString(path)));
                        }
                    }
                    Message message = new Message();
                    message.what = 1;
                    Bundle data = new Bundle();
                    data.putInt("currentIndex", 0);
                    data.putStringArray("imgArray", vv.toArray(new String[vv.size()]));
                    message.setData(data);

                    mainHandler.sendMessage(message);
                }
                break;
            case R.id.tab_rb_a:
                switchTab(0);
                animateCursorTo(0);
                break;
            case R.id.tab_rb_b:
                switchTab(1);
                animateCursorTo(1);
                break;
            case R.id.img_back:
                getFragmentActivity().finish();
                break;
            case R.id.tv_follow:
                // Picks follow or unfollow from the label text currently shown; the result reaches
                // mainHandler, which dismisses this dialog.
                loadingDialog = new LoadingDialog(getFragmentActivity());
                if ("关注".equals(followText.getText())) {
                    followLogic.loadCollect(mainHandler, getApplicationContext(), viewedUserId);
                }
                else {
                    followLogic.cancelCollect(mainHandler, getApplicationContext(), viewedUserId);
                }
                break;
            case R.id.tv_chat:
                // resetData opens the chat screen with the viewed user's details.
                resetData();
                break;
            case R.id.tv_edit: {
                Intent intent = new Intent();
                intent.setClass(getFragmentActivity(), MyUserInfoActivity.class);
                // Request code 1 is what onActivityResult checks to refresh the header after
                // editing.
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.tv_app_manage:
                startActivity(MyAppointment.class);
                break;
            case R.id.tab_rb_a_siy:
                switchTab(0);
                animateCursorTo(0);
                break;
            case R.id.tab_rb_b_siy:
                switchTab(1);
                animateCursorTo(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onListItemClick(Object view) {
    }

    @Override
    protected BaseItemAdapter<AppointmentInfo> createAdapter() {
        // The tab index picks which cached adapter is returned, so this must run after tabIndex is
        // updated, as switchTab does.
        if (tabIndex == 0) {
            if (signAdapter == null) {
                signAdapter = new MySignListAdapter(getFragmentActivity(), new MySignListAdapter.SignActionListener() {

                    @Override
                    public void onStateClick(AppointmentInfo appointmentInfo) {

                    }

                    @Override
                    public void onContentClick(AppointmentInfo appointmentInfo) {
                        Intent i = new Intent();
                        // Own sign items open details by getActivityId(), while another user's
                        // items use getId().
                        if (localUserStore.getUserInfo(getApplicationContext()).getId() == viewedUserId) {
                            i.putExtra("activityId", appointmentInfo.getActivityId());
                        }
                        else {
                            i.putExtra("activityId", appointmentInfo.getId());
                        }
                        startActivity(SignAppoDetailsActivity.class, i);
                    }

                }, 3);
            }
            return signAdapter;
        }
        else {
            if (shareAdapter == null)
                shareAdapter = new MyShareListAdapter(getFragmentActivity(),
                        new MyShareListAdapter.ShareItemListener() {

                            @Override
                            public void onItemClick(AppointmentInfo vo) {
                                // For the own profile, an item whose shop end time is already in
                                // the past only makes a toast call; every other tap opens the
                                // detail screen with the item passed as "appointmentInfo".
                                if (localUserStore
                                        .getUserInfo(getApplicationContext()).getId() == viewedUserId
                                        && System.currentTimeMillis() > vo.getShopShAcInEndTime()) {
                                        CommonUtils.showToastIfNotEmpty(
                                                getApplicationContext(),
                                                "");
                                    }
                                else {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString(
                                            "url",
                                            "http://203.0.113.10:8080/app/activityShopDetail.html?shopShAcInId=" + vo.getId());
                                    bundle.putString("title",
                                            "\u5206\u4eab\u6d3b\u52a8\u8be6\u60c5");
                                    bundle.putSerializable("appointmentInfo",
                                            vo);
                                    intent.putExtras(bundle);
                                    ActivityNavigator
                                            .startActivityWithIntent(getFragmentActivity(),
                                                    ShareAppoDetailsActivity.class,
                                                    intent);
                                }

                            }
                        });

            return shareAdapter;
        }
    }

    public void updateMoneyDesc(int type, long amount, double money) {
        // Does nothing until buildConvertView has inflated the money header.
        if (moneyDescText != null) {
            String content = "";
            content += (type == 0) ? "" : "";
            content += "<font color=#FF6500>";
            content += amount + "";
            content += "";
            // The amount and money (two decimals via NumberUtils) go inside one font-colour span,
            // and Html.fromHtml renders it.
            content += NumberUtils.formatTwoDecimals(money) + "</font>";
            moneyDescText.setText(Html.fromHtml(content));
        }
    }

    @Override
    public void onListViewReady(ListView listView) {
        super.onListViewReady(listView);
        // Headers go in this order: profile, in-list tabs, then the money header for the own
        // profile only; header rows count as positions in sendCacheRequest.
        listView.addHeaderView(topHeaderView);
        listView.addHeaderView(tabHeaderView);
        if (localUserStore.getUserInfo(getApplicationContext()).getId() == viewedUserId) {
            listView.addHeaderView(moneyHeaderView);
        }
    }

    @Override
    public void onDestroy() {
        // Drops messages still queued on this fragment's three handlers so none of them run
        // against a destroyed view.
        mainHandler.removeCallbacksAndMessages(null);
        signListHandler.removeCallbacksAndMessages(null);
        shareListHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void applyExtras() {
        // First sign-tab page request, answered by signListHandler, which chains the share-tab
        // load.
        if (localUserStore.getUserInfo(getApplicationContext()).getId() == viewedUserId) {
            appointmentLogic.loadMyAppointments(signListHandler, getApplicationContext(), getPageIndex() - 1, getPageSize());
        }
        else {
            appointmentLogic.loadUserAppointmentsPage(signListHandler, getApplicationContext(), getPageIndex() - 1, getPageSize(),
                    viewedUserId);
        }
    }

    private void clearListData(boolean isFullRefresh) {
        if (isFullRefresh) {
            // Sets the follow label from the result type and cancels requests under the pending3
            // tag.
            followText.setText("关注");
        }
        else {
            followText.setText("已关注");
        }
        JApplication.getInstance().cancelAllRequests(String.valueOf(pending3));
    }

    private String buildAvatarUrl(String id) {
        String url = "http://203.0.113.10:8081/fileManages//img/get.html?id={id}&format=_500x500";
        url = url.replace("", id);
        return url;
    }

    private void appendData() {
        // If no dialog exists, one is constructed; an existing one is shown again, and
        // updateFooterAndScroll dismisses it and clears the field.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(getFragmentActivity(), "");
        else
            loadingDialog.show();
    }

    private void updateFooterAndScroll() {
        // Clearing the field after dismissing lets the next follow click or appendData start with
        // a fresh dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void bindUserInfo() {
        // An empty name leaves both the header and the top-bar title blank; an empty signature
        // gets a fixed placeholder text.
        if (CommonUtils.isEmpty(userInfo.getName())) {
            nameText.setText("");
            titleText.setText("");
        }
        else {
            nameText.setText(userInfo.getName());
            titleText.setText(userInfo.getName());
        }
        if (CommonUtils.isEmpty(userInfo.getSignature())) {
            signatureText
                    .setText("\u8fd9\u5bb6\u4f19\u5f88\u61d2\uff0c\u4ec0\u4e48\u90fd\u6ca1\u6709\u7559\u4e0b!");
        }
        else {
            signatureText.setText(userInfo.getSignature());
        }
        // A logo id above 0 is loaded as a remote image; otherwise the local placeholder drawable
        // is used.
        if (userInfo.getLogo() > 0) {
            ImageLoaderHelper
                    .displayImage(
                            ImageLoaderHelper.buildFileImageUrl(
                                    String.valueOf(userInfo.getLogo()), ""),
                            photoImage);
        }
        else {
            photoImage.setImageResource(R.drawable.pic);
        }
        // The own profile shows its own button row and labels the tabs with its to-sign and
        // to-share counts; another user's tabs show the public sign count and share count.
        if (localUserStore.getUserInfo(getApplicationContext()).getId() == viewedUserId) {
            otherUserButtons.setVisibility(View.GONE);
            myUserButtons.setVisibility(View.VISIBLE);

            signTabButton.setText("\u6211\u7684\u7b7e\u5230\u8db3\u8ff9("
                    + userInfo.getToSignCount() + ")");
            secondarySignTab.setText("\u6211\u7684\u7b7e\u5230\u8db3\u8ff9("
                    + userInfo.getToSignCount() + ")");
            shareTabButton.setText("\u6211\u7684\u5206\u4eab\u6d3b\u52a8("
                    + userInfo.getToShareCount() + ")");
            secondaryShareTab.setText("\u6211\u7684\u5206\u4eab\u6d3b\u52a8("
                    + userInfo.getToShareCount() + ")");
        }
        else {
            otherUserButtons.setVisibility(View.VISIBLE);
            myUserButtons.setVisibility(View.GONE);
            signTabButton.setText("" + userInfo.getPublicSignCount()
                    + ")");
            secondarySignTab.setText(""
                    + userInfo.getPublicSignCount() + ")");
            shareTabButton.setText("" + userInfo.getToShareCount()
                    + ")");
            secondaryShareTab.setText(""
                    + userInfo.getToShareCount() + ")");
            // The follow label comes from flag 3 of getAllStates(), checked with
            // AppUtils.isFlagSet.
            if (AppUtils.isFlagSet(userInfo.getAllStates(), 3)) {
                followText.setText("已关注");
            }
            else {
                followText.setText("关注");
            }
        }

        long birthTime = userInfo.getBirthday();
        // A missing birthday shows 0; if the age calculation throws, the exception is printed and
        // the previous age text stays.
        if (birthTime > 0) {
            try {
                ageText.setText(String.valueOf(DateUtils.getAge(birthTime)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            ageText.setText("0");
        }

        // Sex codes "10001" and "10002" choose the man and woman drawables; any other code falls
        // back to the man drawable.
        switch (userInfo.getSexCode()) {
            case "10001":
                sexImage.setImageResource(R.drawable.img_man_round);
                break;
            case "10002":
                sexImage.setImageResource(R.drawable.img_woman_round);
                break;
            default:
                sexImage.setImageResource(R.drawable.img_man_round);
                break;
        }
    }

    private void resetData() {
        // Passes the chat username, the id as a string, the name and the logo id to
        // OfficialChatActivity; this needs userInfo to have been bound already.
        Intent i = new Intent();
        i.putExtra("userId", userInfo.getEmUsername());
        i.putExtra("", String.valueOf(userInfo.getId()));
        i.putExtra("name", userInfo.getName());
        i.putExtra("headIndex", userInfo.getLogo());

        i.setClass(getFragmentActivity(), OfficialChatActivity.class);
        startActivity(i);
    }

}
