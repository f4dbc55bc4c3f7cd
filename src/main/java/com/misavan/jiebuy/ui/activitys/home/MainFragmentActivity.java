/*
 * Runs the app's main screen, a bottom tab bar that swaps fragments into R.id.maincontent, with
 * two home fragments that hand off to each other behind tab 0. Tab taps and positions posted
 * through ApiCallbacks both end in switchTab. Service calls report back through the shared
 * handler: system messages, update checks and order lookups. On start it launches NetServer and
 * logs in to the EMClient chat service for online users, and may open an advert splash. A chat
 * message listener and a connection listener keep cached names, unread broadcasts and
 * notifications current, and force a logout on one disconnect code. Setup order matters: init2
 * creates dataManager, and initViews sets fragmentManager and socketManager before the listeners
 * that read them are registered.
 */
package com.misavan.jiebuy.ui.activitys.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.adapter.message.EMAMessage;
import com.hyphenate.chat.adapter.message.EMAMessageBody;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.xiaomi.mipush.sdk.b_2;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.service.SysMessageService;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.Advert;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.SysMessage;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.net.socket.SocketContext;
import com.misavan.jiebuy.data.prefs.AppPrefs;
import com.misavan.jiebuy.ui.activitys.chat.ChatMessageFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.popup.GuidePopup;
import com.misavan.jiebuy.ui.activitys.home.main.HomeFragment;
import com.misavan.jiebuy.ui.activitys.home.main.HomeFragment2;
import com.misavan.jiebuy.ui.activitys.home.main.HomeFragment3;
import com.misavan.jiebuy.ui.activitys.home.main.MineFragment;
import com.misavan.jiebuy.ui.activitys.shop.fragments.ShopListFragment;
import com.misavan.jiebuy.ui.activitys.init.AdGuideActivity;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderActivity;
import com.misavan.jiebuy.ui.activitys.rec.WavesMainActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.sysmessage.SysMessageListActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivityNoTitle;
import com.misavan.jiebuy.ui.easeui.ChatIdUtils;
import com.misavan.jiebuy.ui.easeui.EaseUserManager;
import com.misavan.jiebuy.ui.easeui.officialchat.OfficialChatActivity;
import com.misavan.jiebuy.ui.servers.NetServer;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.AuthLogger;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.jiebuy.util.UrlParamParser;
import com.misavan.slowjournalism.R;

import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class MainFragmentActivity extends AbsFragmentActivity implements View.OnClickListener {

    /**
     * Static flag, true from init2 until onDestroy, readable by other classes without a reference
     * to this activity.
     */
    public static boolean isActive = false;

    private LinearLayout tabLayout;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private HomeFragment appointmentFragment;
    private HomeFragment3 homePageFragment;
    private HomeFragment2 homeNatFragment;
    private ShopListFragment shopListFragment;
    private MineFragment myFragment;
    private LoadingDialog loadingDialog;
    /**
     * ucId, shopId and advertUrl are read from the launching intent in init2 and used once in
     * loadData.
     */
    private long ucId;
    private long shopId;
    private String advertUrl;
    private DataManager dataManager;
    /**
     * Time in milliseconds of a pending first Back press, or 0 when none is pending; onKeyDown
     * checks it against a two-second window.
     */
    private long lastBackPressTime = 0;
    private HomeManager guideManager = new HomeManager();
    private SocketContext socketManager;
    private LocationService locationManager = new LocationService();
    private AppPrefs networkHelper = new AppPrefs();
    private SysMessageService sysMessageManager = new SysMessageService();
    private OrderRequests orderManager = new OrderRequests();
    /**
     * True until the window first gains focus, so the guide popup check in onWindowFocusChanged
     * runs at most once per instance.
     */
    private boolean firstFocus = true;
    protected EMMessageListener messageListener = null;
    private UserBusiness pushManager = new UserBusiness();
    /**
     * Records which home fragment tab 0 last showed: 1 after showHomePage (HomeFragment3), 0 after
     * showHomeNatFragment (HomeFragment2); it is not the selected tab index.
     */
    private int currentTab = 0;

    /**
     * Runs on the thread that created the activity, so results posted by service calls and by
     * ApiCallbacks hooks are handled here on the UI thread; the what values are the codes those
     * callers post.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case -1:
                    loadingDialog.setMessage("获取订单失败");
                    break;
                // Each raw packet is parsed and pushed as a notification. The info ids of every
                // parsed message whose type is not 70 are joined with commas and marked read in
                // one call. For example, ids 5 and 8 give "5,8,", trimmed to "5,8"; if nothing
                // qualifies the string stays empty and no mark-read call is made.
                case 1000002: {// 系统消息列表
                    @SuppressWarnings("unchecked")
                    List<String> datalist = (List<String>) msg.getData().getSerializable("datalist");

                    String list = "";
                    for (int i = 0; i < datalist.size(); i++) {
                        String packet = datalist.get(i);
                        SysMessage sysMessage = sysMessageManager.parseSysMessage(getApplicationContext(), packet);
                        if (sysMessage != null) {
                            sysMessageManager.pushSysMessage(getApplicationContext(), packet, sysMessage, true);
                            if (sysMessage.getType() != 70) {
                                list += sysMessage.getInfoId() + ",";
                            }
                        }
                    }
                    if (list.endsWith(",")) {
                        list = list.substring(0, list.length() - 1);
                    }
                    if (list.length() > 0) {
                        sysMessageManager.markSysMessageRead(getApplicationContext(), list);
                    }
                    break;
                }
                // The order id extra defaults to 0 when absent and is passed unchanged to
                // openOrder.
                case 2000003:// 打开订单
                    long orderId = msg.getData().getLong("orderId", 0);
                    openOrder(orderId);
                    break;
                case 2000009: {
                    // The update dialog appears only for update types 1 and 3, and not while the
                    // activity is finishing, because it is built on this window's context.
                    int networkType = networkHelper.getUpdateType(getApplicationContext());
                    if (networkType == 1 || networkType == 3) {
                        if (!isFinishing()) {
                            guideManager.showUpdateDialog(getWindow().getContext(), false);
                        }
                    }
                    break;
                }
                // Posted by positionListener with the target index in arg1, so tab changes
                // requested from other classes take the same path as taps.
                case 3000001: {// 切换tab消息
                    switchTab(msg.arg1);
                    break;
                }
            }
        }

    };

    /**
     * True only while switchTab(0) runs. The two home show methods check it to skip their reload
     * step, so a tap on the home tab only redisplays the fragment, while calls from the fragments'
     * own listeners reload it.
     */
    boolean switchingTab = false;
    /**
     * 切换主页
     */
    private void switchTab(int index) {
        // Indexes follow the tab bar children used by selectTabView: tab_1 gives 0, tab_2 gives 1,
        // tab_3 gives 3 and tab_5 gives 4. Any other value, including 2, leaves the screen
        // unchanged.
        switch (index) {
            case 0:
                switchingTab = true;
                // Tab 0 returns to whichever home fragment was shown last instead of always the
                // same one.
                if (currentTab == 1) {
                    showHomePage();
                } else {
                    showHomeNatFragment();
                }

                selectTabView(index);

                switchingTab = false;
                break;
            case 1:
                // Fragments are created on first visit and kept in fields; on later visits the
                // kept instance is given dataManager's current unread total before being shown.
                if (appointmentFragment == null) {
                    appointmentFragment = new HomeFragment();
                } else {
                    appointmentFragment.updateUnreadBadge(dataManager.getUnreadTotal());
                }

                // Each switch replaces the content and adds to the back stack. This relies on
                // fragmentManager having been assigned by showHomeNatFragment, which initViews
                // calls before any tab can be chosen.
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.maincontent, appointmentFragment, "appointmentListFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                selectTabView(index);
                break;
            case 3:
                if (shopListFragment == null) {
                    shopListFragment = new ShopListFragment();
                } else {
                    shopListFragment.updateChatUnread(dataManager.getUnreadTotal());
                }

                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.maincontent, shopListFragment, "shopListFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                selectTabView(index);
                break;
            case 4:
                if (myFragment == null) {
                    myFragment = new MineFragment();
                } else {
                    myFragment.setChatDotVisible(dataManager.getUnreadTotal());
                }

                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.maincontent, myFragment, "myFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                selectTabView(index);
                break;
            default:
                break;
        }
    }

    private void openShop(long shopId) {
        Intent intent = new Intent();
        intent.putExtra("shopId", shopId);
        ActivityNavigator.startActivityWithIntent(MainFragmentActivity.this, ShopFragmentActivity.class, intent);
    }

    /**
     * 处理二维码扫描结果
     */
    private void handleScanResult(String resultString) {
        // Only strings starting with "http" are acted on; anything else is ignored. Any exception
        // raised while parsing is caught and printed, so a malformed scan never escapes this
        // method.
        try {
            //  二维码内容
            if (resultString.startsWith("http")) {
                // Shop links carry the id in the shopid query parameter; only a parsed id above 0
                // opens the shop screen.
                if (resultString.indexOf("check_phone.html") != -1) {
                    Map<String, String> params = UrlParamParser.parseQueryParams(resultString);
                    if (params != null) {
                        long id = NumberUtils.toLong(params.get("shopid"));
                        if (id > 0) {
                            openShop(id);
                        }
                    }
                } else if (resultString.indexOf("download_x9.html") != -1) {
                    Map<String, String> params = UrlParamParser.parseQueryParams(resultString);

                    // These links act only when type parses to 1001 and id is above 0. Online
                    // users get a loading dialog while requestRefund reports back to the shared
                    // handler; other users are sent to the password login screen.
                    if (params != null && NumberUtils.toInt(params.get("type")) == 1001) {
                        long id = NumberUtils.toLong(params.get("id"));
                        if (id > 0) {
                            if (dataManager.isOnline(getApplicationContext())) {
                                loadingDialog = new LoadingDialog(this, "正在获取订单信息");
                                orderManager.requestRefund(handler, getApplicationContext(), id);
                            } else {
                                Intent intent = new Intent(this, LoginByPwdActivity.class);
                                startActivity(intent);
                            }

                        }

                    }
                } else {// WEB 内容
                    // Any other http link is opened in WebViewActivity.
                    openWebView(resultString);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks exactly one child of the tab bar as selected by position; an index beyond the last
     * child clears every child.
     */
    private void selectTabView(int selectedIndex) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            if (selectedIndex == i) {
                tabLayout.getChildAt(i).setSelected(true);
            } else {
                tabLayout.getChildAt(i).setSelected(false);
            }
        }
    }

    /**
     * Resolves the current user's id and asks OrderRequests for the order, using its own
     * OrderRequests and DataManager rather than the fields. The local handler opens OrderActivity
     * with the returned OrderInfo and closes the dialog on 0, and changes the dialog text on -1.
     */
    private void openOrder(long orderId) {
        OrderRequests orderManager = new OrderRequests();
        DataManager dataManager = new DataManager(getApplicationContext());
        UserInfo userInfo = dataManager.loadCurrentUser(MainFragmentActivity.this);
        long customerId = userInfo.getId();
        orderManager.loadOrderInfo(getApplicationContext(), customerId, orderId, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        OrderInfo orderInfo = (OrderInfo) msg.getData().getSerializable("orderInfoBo");
                        Intent intent = new Intent();
                        intent.putExtra("orderInfoBo", orderInfo);
                        ActivityNavigator.startActivityWithIntent(MainFragmentActivity.this, OrderActivity.class, intent);
                        dismissLoadingDialog();
                        break;
                    case -1:
                        loadingDialog.setMessage("获取订单失败");
                        break;
                    default:
                        break;
                }
            }

        });
    }

    /**
     * Passes an empty title and sets isSessionId to true for WebViewActivity.
     */
    private void openWebView(String url) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("title", "");
        extras.putBoolean("isSessionId", true);
        intent.putExtras(extras);
        ActivityNavigator.startActivityWithIntent(MainFragmentActivity.this, WebViewActivity.class, intent);
    }

    /**
     * 还原字体大小
     */
    private void resetFontScale() {
        // Forces fontScale to 1 on this activity's Resources, so the system font-size setting does
        // not resize text here. onCreate calls it right after setupActivity.
        Resources resources = getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        config.fontScale = 1;    //设置字体正常大小
        resources.updateConfiguration(config, dm);
    }

    /**
     * The first call creates HomeFragment3 and wires its change listener to showHomeNatFragment,
     * so the two home fragments can hand off to each other. Later calls reuse it, reload its
     * location unless switchTab is running, and refresh its unread dot.
     */
    private void showHomePage() {
        if (homePageFragment == null) {
            homePageFragment = new HomeFragment3();
            homePageFragment.setChangeListener(new HomeFragment3.OnChangedListener() {
                @Override
                public void onChanged() {
                    showHomeNatFragment();
                }
            });
        } else {
            if (!switchingTab) {
                homePageFragment.reloadLocation();
            }
            homePageFragment.updateUnreadDot(dataManager.getUnreadTotal());
        }

        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.maincontent, homePageFragment, "homePageFragment");
        fragmentTransaction.addToBackStack(null);
        // Commits with state loss allowed, unlike the other transactions here, so the commit does
        // not throw if the fragment's listener fires after the activity state has been saved.
        fragmentTransaction.commitAllowingStateLoss();

        currentTab = 1;
    }

    /**
     * Mirrors showHomePage for HomeFragment2. Its city-updated listener leads back to
     * showHomePage, and on reuse it re-sends its cached request unless switchTab is running.
     */
    private void showHomeNatFragment() {
        if (homeNatFragment == null) {
            homeNatFragment = new HomeFragment2();
            homeNatFragment.setCityUpdateListener(new HomeFragment2.OnCityUpdatedListener() {
                @Override
                public void onCityUpdated() {
                    showHomePage();
                }
            });
        } else {
            if (!switchingTab) {
                homeNatFragment.sendCacheRequest();
            }
            homeNatFragment.updateUnreadBadge(dataManager.getUnreadTotal());
        }

        // The only place fragmentManager is assigned; initViews calls this method before any other
        // transaction, so the other tab branches find the field set.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.maincontent, homeNatFragment, "homeNatFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        currentTab = 0;
    }

    /**
     * Nulls the field after dismissing, so later calls do nothing until a new dialog is created.
     */
    private void dismissLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Runs in a fixed order: tab bar and the first home fragment, then click listeners, then
     * socketManager, the notification provider and finally the chat listeners that depend on them.
     */
    @Override
    protected void initViews() {

        View view_status = findViewById(R.id.view_status);
        if (!isEnabled) {
            view_status.setVisibility(View.GONE);
        }

        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        // Selects the first tab view to match HomeFragment2, which is shown next.
        selectTabView(0);

        showHomeNatFragment();

        LinearLayout tab1Layout = (LinearLayout) findViewById(R.id.tab_1);
        LinearLayout tab2Layout = (LinearLayout) findViewById(R.id.tab_2);
        LinearLayout tab3Layout = (LinearLayout) findViewById(R.id.tab_3);
        LinearLayout tab5Layout = (LinearLayout) findViewById(R.id.tab_5);

        ImageView sign_iv = (ImageView) findViewById(R.id.sign_iv);
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
        tab5Layout.setOnClickListener(this);
        sign_iv.setOnClickListener(this);

        // Must be assigned before registerMessageListener, whose onMessageReceived reads
        // socketManager.delayListener.
        socketManager = SocketContext.getInstance();

        setNotificationProvider(this);

        // 注册环信监听
        registerMessageListener();
    }

    /**
     * Installs a provider on the EaseUI notifier that supplies notification text and the tap
     * intent for chat messages. The notifier is triggered from onMessageReceived only when no
     * EaseUI activity is in the foreground.
     */
    public void setNotificationProvider(final Context context) {

        EaseNotifier.EaseNotificationInfoProvider provider = new EaseNotifier.EaseNotificationInfoProvider() {

            @Override
            public String getDisplayedText(EMMessage message) {
                String digest = EaseCommonUtils.getMessageDigest(message, context);
                if (message.getType() == EMMessage.Type.TXT) {
                    // Text digests have every bracketed token of two or three characters replaced
                    // by [表情]; for example "hi[微笑]" becomes "hi[表情]", while longer bracketed text
                    // is kept.
                    digest = digest.replaceAll("\\[.{2,3}\\]", "[表情]");
                }

                // The sender's nickname attribute wins. If it is empty, the name cached from
                // earlier messages by setUserName is used, giving text such as "name: digest".
                long userId = ChatIdUtils.parseChatId(message.getFrom());
                String nickname = message.getStringAttribute("nickname", null);
                if (CommonUtils.isEmpty(nickname)) {
                    nickname = dataManager.findUserName(getApplicationContext(), userId);
                }

                return nickname + ": " + digest;
            }

            @Override
            public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
                // Ignores the user and message counts passed in and reports dataManager's total
                // unread count instead.
                return "小九提醒您有" + dataManager.getUnreadTotal() + "条未读消息";
            }

            @Override
            public Intent getLaunchIntent(EMMessage message) {
                Intent intent = null;
                // Only single chats get an intent; other chat types return null.
                if (message.getChatType() == EMMessage.ChatType.Chat) {
                    intent = new Intent(context, OfficialChatActivity.class);

                    String toChatUsername = message.getFrom();
                    if (!CommonUtils.isEmpty(toChatUsername)) {
                        long userId = ChatIdUtils.parseChatId(toChatUsername);
                        // An avatarId of 0 means the message carried none, so the value stored for
                        // this user by saveUserRelation is looked up.
                        long headIndex = message.getLongAttribute("avatarId", 0);
                        if (headIndex == 0) {
                            headIndex = dataManager.findUserId(getApplicationContext(), userId);
                        }
                        // 名称优先远程发送的
                        String nickname = message.getStringAttribute("nickname", null);
                        if (CommonUtils.isEmpty(nickname)) {
                            nickname = dataManager.findUserName(getApplicationContext(), userId);
                        }
                        // The user id is passed twice, once with ChatIdUtils.PREFIX and once as
                        // the bare number.
                        intent.putExtra("userId", ChatIdUtils.PREFIX + userId);
                        intent.putExtra("id", String.valueOf(userId));
                        intent.putExtra("name", nickname);
                        intent.putExtra("headIndex", headIndex);
                    }
                }
                return intent;
            }

            @Override
            public String getTitle(EMMessage arg0) {
                return null;
            }

            @Override
            public int getSmallIcon(EMMessage arg0) {
                return 0;
            }
        };

        // 设置 notification provider
        EaseUserManager.getInstance().getEaseUI().getNotifier().setNotificationInfoProvider(provider);
    }

    /**
     * Stores a locally built incoming message through saveMessage instead of sending it. Then it
     * broadcasts the new unread total so badges listening for the unread action update.
     */
    protected void sendWelcomeMessage(String toUserName, String msg) {
        EMMessage message = createWelcomeMessage(msg, toUserName);
        EMClient.getInstance().chatManager().saveMessage(message);

        Intent intent = new Intent();
        intent.setAction("com.misavan.xjwifi.unread");
        intent.putExtra("chat_unread", dataManager.getUnreadTotal());
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Starts from createEmptyMessage and overrides its fields so the message appears received from
     * the official account. It is marked RECEIVE, unread and stamped with the current time. It
     * also gets a welcome msgType and a team nickname, which getDisplayedText and getLaunchIntent
     * prefer.
     */
    public EMMessage createWelcomeMessage(String content, String toUserName) {
        String fromUserName = ChatIdUtils.PREFIX + OfficialChatActivity.OFFICIAL_CHAT_ID;

        EMMessage message = createEmptyMessage();
        EMTextMessageBody body = new EMTextMessageBody(content);

        message.addBody(body);
        message.setReceipt(toUserName);
        message.setFrom(fromUserName);
        message.setTo(toUserName);
        message.setChatType(EMMessage.ChatType.Chat);

        message.setDirection(EMMessage.Direct.RECEIVE);
        message.setMsgTime(System.currentTimeMillis());
        message.setUnread(true);
        message.setAttribute("msgType", "welcome");
        message.setAttribute("nickname", "小九团队");
        return message;
    }


    @Override
    protected void bindListeners() {
        // positionListener only posts message 3000001, so switchTab always runs on the handler's
        // thread whatever thread calls it; onDestroy clears this hook.
        ApiCallbacks.positionListener = new ApiCallbacks.PositionCallback() {
            @Override
            public void onPosition(int position) {
                Message msg = new Message();
                msg.arg1 = position;
                msg.what = 3000001;
                handler.sendMessage(msg);
            }
        };

        // Re-queries system messages for online users; results arrive at handler case 1000002 like
        // the query in loadData, which passes 999 instead of 99 as the last argument.
        ApiCallbacks.completeListener = new ApiCallbacks.CompleteCallback() {
            @Override
            public void onComplete() {
                if (dataManager.isOnline(getApplicationContext())) {
                    sysMessageManager.listSysMessages(getApplicationContext(), handler, null, 2, 0, 0, 99);
                }
            }
        };
    }

    @Override
    protected void loadData() {
        guideManager.markFirstInto(getApplicationContext());
        guideManager.setWifiFlag(getApplicationContext(), false);

        // checkUpdate is given the handler; the update prompt itself is shown from handler case
        // 2000009.
        guideManager.checkUpdate(handler, getApplicationContext());


        // 打开系统消息列表
        if (ucId != 0) {
            Intent intent = new Intent();
            intent.putExtra("ucId", ucId);
            intent.putExtra("shopId", shopId);
            ActivityNavigator.startActivityWithIntent(this, SysMessageListActivity.class, intent);
        }

        // 打开跳转链接
        if (!CommonUtils.isEmpty(advertUrl)) {
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            extras.putString("url", advertUrl);
            // 关闭刷新
            extras.putBoolean("isPullToRefreshWebView", false);
            intent.putExtras(extras);
            ActivityNavigator.startActivityWithIntent(this, WebViewActivityNoTitle.class, intent);
        }

        // 查询系统消息
        if (dataManager.isOnline(getApplicationContext())) {
            // The list comes back to handler case 1000002, which pushes each message and marks it
            // read.
            sysMessageManager.listSysMessages(getApplicationContext(), handler, null, 2, 0, 0, 999);
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void init2() {
        // Reads the launch extras and creates dataManager. The handler, the listeners, onStart and
        // onResume all dereference dataManager, so it must exist before any of them run.
        super.init2();
        showTitle = false;
        dataManager = new DataManager(getApplicationContext());
        ucId = getIntent().getLongExtra("ucId", 0);
        shopId = getIntent().getLongExtra("shopId", 0);
        advertUrl = getIntent().getStringExtra("advertUrl");
        isActive = true;
    }

    /**
     * Builds a chat-type send message from the official account with an empty recipient and no
     * body through the EMAMessage adapter, then wraps it as EMMessage; callers add the body and
     * recipient afterwards.
     */
    public EMMessage createEmptyMessage() {
        String fromUserName = ChatIdUtils.PREFIX + OfficialChatActivity.OFFICIAL_CHAT_ID;
        EMAMessage message = EMAMessage.createSendMessage(fromUserName, "", (EMAMessageBody) null, EMMessage.ChatType.Chat.ordinal());
        return new EMMessage(message);
    }

    /**
     * Registers both the message listener and connectionListener with EMClient. onDestroy removes
     * these same two instances, so the fields must not be replaced in between.
     */
    protected void registerMessageListener() {
        messageListener = new EMMessageListener() {

            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // Each received batch notifies the socket's delay listener with 0 when one is set.
                if (socketManager.delayListener != null) {
                    socketManager.delayListener.onDelay(0L);
                }

                for (EMMessage message : messages) {
                    long userId = ChatIdUtils.parseChatId(message.getUserName());
                    String name = message.getStringAttribute("nickname", null);
                    long headIndex = message.getLongAttribute("avatarId", 0);

                    // Caches each sender's avatar id and nickname so notifications and chat
                    // screens can resolve them later without the message.
                    dataManager.saveUserRelation(getApplicationContext(), userId, headIndex);
                    dataManager.setUserName(getApplicationContext(), userId, name);

                    // A system notification is posted only when no EaseUI activity is in the
                    // foreground.
                    if (!EaseUserManager.getInstance().getEaseUI().hasForegroundActivies()) {
                        EaseUserManager.getInstance().getEaseUI().getNotifier().onNewMsg(message);
                    }
                }

                // One unread broadcast is sent per batch, after every sender has been cached.
                Intent intent = new Intent();
                intent.setAction("com.misavan.xjwifi.unread");
                intent.putExtra("chat_unread", dataManager.getUnreadTotal());
                getApplicationContext().sendBroadcast(intent);
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {

            }

            @Override
            public void onMessageDeliveryAckReceived(List<EMMessage> messages) {

            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {

            }

            @Override
            public void onMessageReadAckReceived(List<EMMessage> messages) {

            }
        };

        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries a scan result; only RESULT_OK is processed, and the "result"
        // extra goes to handleScanResult.
        switch (requestCode) {
            // 处理二维码扫描结果
            case 1: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // 显示扫描到的内容
                    String resultString = bundle.getString("result");

                    handleScanResult(resultString);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tab views map to switchTab indexes 0, 1, 3 and 4. The chat and sign buttons open their
        // screens only for online users and otherwise open LoginByPwdActivity.
        switch (v.getId()) {
            case R.id.tab_1:
                switchTab(0);
                break;
            case R.id.tab_2:
                switchTab(1);
                break;
            case R.id.tab_3:
                switchTab(3);
                break;
            case R.id.tab_5:
                switchTab(4);
                break;
            case R.id.chat_img:
                if (dataManager.isOnline(getApplicationContext())) {
                    ActivityNavigator.startActivityOfClass(MainFragmentActivity.this, ChatMessageFragmentActivity.class);
                } else {
                    ActivityNavigator.startActivityOfClass(MainFragmentActivity.this, LoginByPwdActivity.class);
                }
                break;
            case R.id.sign_iv:
                if (dataManager.isOnline(getApplicationContext())) {
                    ActivityNavigator.startActivityOfClass(this, WavesMainActivity.class);
                } else {
                    ActivityNavigator.startActivityOfClass(MainFragmentActivity.this, LoginByPwdActivity.class);
                }
                break;
            case R.id.nonet_img:
                ActivityNavigator.startActivityOfClass(MainFragmentActivity.this, LoginByPwdActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isEnabled is set to false before setupActivity; initViews hides view_status whenever it
        // is false.
        isEnabled = false;
        super.setupActivity(savedInstanceState, R.layout.main_lay);
        // 还原字体大小
        resetFontScale();
    }

    @Override
    public void onDestroy() {
        // Undoes what setup registered: pending handler messages, the socket singleton,
        // positionListener, both chat listeners, the isActive flag and NetServer. Then it logs out
        // of the chat client, whose result is only logged.
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        SocketContext.reset();
        ApiCallbacks.positionListener = null;
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EMClient.getInstance().removeConnectionListener(connectionListener);
        isActive = false;
        stopService(new Intent(this, NetServer.class));
        EMClient.getInstance().logout(false, new EMCallBack() {
            @Override
            public void onSuccess() {
                AuthLogger.debug("---", "CM 退出成功");
            }

            @Override
            public void onError(int code, String errorMessage) {
                AuthLogger.debug("---", "CM 退出失败");
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the first key-down of a Back press counts. For example, a press at 10,000 ms stores
        // the time and shows a toast; a second press at 11,500 ms is 1,500 ms later, within 2,000,
        // so the task moves to the background. A press after more than 2,000 ms starts the cycle
        // again.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (lastBackPressTime != 0 && System.currentTimeMillis() - lastBackPressTime <= 2000) {
                lastBackPressTime = 0;
                // Sets the wifi flag before the task goes to the background; loadData and onStart
                // set it back to false.
                guideManager.setWifiFlag(getApplicationContext(), true);
                moveTaskToBack(true);
            } else {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.showToast(MainFragmentActivity.this, getResources().getString(R.string.nceao_gain));
            }
            // Returning true consumes every matching Back press, so the default Back handling
            // never runs for it.
            ret = true;
        }
        return ret;
    }

    @Override
    public void onResume() {
        // Re-broadcasts the unread total each time the screen returns, so badges catch up with
        // messages stored while it was hidden.
        super.onResume();
        Intent intent = new Intent();
        intent.setAction("com.misavan.xjwifi.unread");
        intent.putExtra("chat_unread", dataManager.getUnreadTotal());
        getApplicationContext().sendBroadcast(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first. Online users get NetServer started and a chat
        // login with the stored credentials; the login is skipped if the user or either credential
        // is null.
        if (dataManager.isOnline(getApplicationContext())) {
            // 启动网络服务
            startService(new Intent(this, NetServer.class));
            UserInfo currentUser = dataManager.getCurrentUser();

            if (currentUser != null && currentUser.getEmUsername() != null && currentUser.getEmPassword() != null) {
                // 登录环信
                EMClient.getInstance().login(currentUser.getEmUsername(), currentUser.getEmPassword(), new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        AuthLogger.debug("---", "CM 登录成功");
                        EMClient.getInstance().chatManager().loadAllConversations();

                        // 发送欢迎信
                        if (guideManager.hasLogin(getApplicationContext())) {
                            guideManager.clearAll(getApplicationContext());

                            UserInfo currentUser = dataManager.getCurrentUser();
                            sendWelcomeMessage(currentUser.getEmUsername(), "玩转全城签到游戏，享逛街赚钱乐趣！");
                        }
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        AuthLogger.debug("---", "CM 登录失败");
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }
                });
            }
        }
        // 显示开机画面
        if (guideManager.isVip(getApplicationContext())) {
            LocationInfo locationInfo = locationManager.getSavedLocation(getApplicationContext());
            String adCode = "";
            if (!CommonUtils.isEmpty(locationInfo.getDistrictCode())) {
                adCode = locationInfo.getDistrictCode();
            } else {
                adCode = locationInfo.getCityCode();
            }

            Advert advert = guideManager.getAdvert(getApplicationContext(), adCode);
            // The splash opens only for an advert with a positive photo id whose image is already
            // cached; otherwise statusCodeListener, if set, receives 0.
            if (advert != null && advert.getPhoId() > 0 && guideManager.isImageCached(getApplicationContext(), advert.getPhoId())) {
            Intent intent = new Intent();
            intent.putExtra("phoId", advert.getPhoId());
            intent.putExtra("advertUrl", advert.getAdvertUrl());
            intent.putExtra("type", 1);
            ActivityNavigator.startActivityWithIntent(this, AdGuideActivity.class, intent);
            } else {
                if (ApiCallbacks.statusCodeListener != null) {
                    ApiCallbacks.statusCodeListener.onStatusCode(0);
                }
            }
            guideManager.setWifiFlag(getApplicationContext(), false);

        }
    }

    /**
     * Handles only disconnect code 206. It broadcasts the finish action, then passes any non-empty
     * push alias to b_2.c and calls b_2.h. After that it stops NetServer, logs out and opens
     * LoginByPwdActivity with isForcedlogoff set.
     */
    protected EMConnectionListener connectionListener = new EMConnectionListener() {

        @Override
        public void onDisconnected(int error) {
            if (error == 206) {
                // 关闭Activity
                Intent intent = new Intent();
                intent.setAction("com.misavan.xjwifi.finish");
                sendBroadcast(intent);
                // 注销推送
                String alias = pushManager.buildPushTag(getApplicationContext());
                if (!CommonUtils.isEmpty(alias)) {
                    b_2.c(getApplicationContext(), alias, null);
                    b_2.h(getApplicationContext());
                }
                // 停止网络服务
                stopService(new Intent(MainFragmentActivity.this, NetServer.class));
                EMClient.getInstance().logout(true);
                //跳转到登入
                Intent intent1 = new Intent(getApplicationContext(), LoginByPwdActivity.class);
                intent1.putExtra("isForcedlogoff", true);
                // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
                // application context rather than from an activity.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent1);

            }
        }

        @Override
        public void onConnected() {
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Waits for the first window focus, since showAtLocation needs the tabLayout anchor
        // attached to a window. Removing the guidePopupWindow cache entry after showing means
        // later instances skip the popup.
        if (hasFocus && firstFocus) {
            if (guideManager.hasCache(getApplicationContext(), "guidePopupWindow")) {
                GuidePopup popup = new GuidePopup(MainFragmentActivity.this, R.drawable.guide_pic2, R.drawable.guide_pic22, true);
                popup.showAtLocation(tabLayout, Gravity.TOP, 0, 0);
                popup.setFirstImageRes(R.drawable.guide_pic1);
                popup.setSecondImageRes(R.drawable.guide_pic11);
                guideManager.removeCache(getApplicationContext(), "guidePopupWindow");
            }
            firstFocus = false;
        }
    }
}
