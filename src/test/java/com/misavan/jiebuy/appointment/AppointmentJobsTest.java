package com.misavan.jiebuy.appointment;

import static com.misavan.jiebuy.Tour.find;
import static com.misavan.jiebuy.Tour.text;
import static com.misavan.jiebuy.Tour.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.misavan.jiebuy.Tour;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.vo.CommentInfo;
import com.misavan.jiebuy.data.net.socket.SocketConfig;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.appointment.AppoReportActivity;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentDetails;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentListActivity;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentModify;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentSignUpUsers;
import com.misavan.jiebuy.ui.activitys.appointment.CreateAppointment;
import com.misavan.jiebuy.ui.activitys.appointment.CreateAppointmentComplete;
import com.misavan.jiebuy.ui.activitys.appointment.IsSigningActivity;
import com.misavan.jiebuy.ui.activitys.appointment.MyAppointment;
import com.misavan.jiebuy.ui.activitys.appointment.MyAppointmentFavour;
import com.misavan.jiebuy.ui.activitys.appointment.MyAppointmentParticipate;
import com.misavan.jiebuy.ui.activitys.appointment.MyAppointmentPublish;
import com.misavan.jiebuy.ui.activitys.appointment.MyAppointmentSignUp;
import com.misavan.jiebuy.ui.activitys.appointment.MyAppointmentVisitor;
import com.misavan.jiebuy.ui.activitys.appointment.OtherAppoListActivity;
import com.misavan.jiebuy.ui.activitys.appointment.OtherAppointmentActivity;
import com.misavan.jiebuy.ui.activitys.appointment.SignResultActivity;
import com.misavan.jiebuy.ui.activitys.appointment.details.AdAppoDetailsActivity;
import com.misavan.jiebuy.ui.activitys.appointment.details.ShareAppoDetailsActivity;
import com.misavan.jiebuy.ui.activitys.appointment.details.SignAppoDetailsActivity;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.rec.WavesMainActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopListCheckActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.slowjournalism.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

/**
 * Appointments and sign-in activities: each starts where its user starts it (a web page's
 * bridge call, the sound-code page, a user's page) and runs through the app's screens against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppointmentJobsTest {

    private static StandInServer server;

    /** Each test starts on the stand-in's seed data (Tour.server resets it) with the list filter unset. */
    @Before
    public void setUp() {
        server = Tour.server();
        SocketConfig.SocketCodes.activityCostIndex = 0;
    }

    // ------------------------------------------------------------ the host's part

    static void login(String phone, String password) {
        assertEquals(2000002, Tour.login(phone, password));
    }

    /** The phone's position as CityLocator saves it after a fix in Xiamen's Siming district. */
    static void locate() {
        LocationService location = new LocationService();
        location.saveLocation(RuntimeEnvironment.getApplication(), 118.08, 24.45, "厦门市思明区中山路", "0592");
        location.locateWithCode(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication(),
                "厦门", "思明区", 24.45, 118.08);
        Tour.run(800);
    }

    /** A web page of the stand-in whose script calls the app's bridge (common.exec) with this jump. */
    static Activity bridge(String params) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url", server.baseUrl() + "/app/index.html");
        WebViewActivity page = (WebViewActivity) Tour.start(intent);
        page.exec("{\"name\":\"jumpType\",\"params\":" + params + "}");
        Activity next = Tour.next();
        Tour.run(800);
        return next;
    }

    static Activity open(Class<? extends Activity> screen, String key, long value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (key != null) {
            intent.putExtra(key, value);
        }
        Activity activity = Tour.start(intent);
        Tour.run(800);
        return activity;
    }

    /**
     * The sign button of a sign activity's page opens the sound-code screen, with a shop's device playing a
     * code nearby: the screen hears it, asks the server and opens the shop's page, where the sign-in starts.
     */
    static Activity hear(long code) {
        Tour.play(code);
        open(SignAppoDetailsActivity.class, "activityId", 801).findViewById(R.id.btn_sign).performClick();
        Activity scan = Tour.next();
        assertTrue(scan instanceof WavesMainActivity && scan.getIntent().getBooleanExtra("mode", false));
        Activity shop = Tour.next();
        assertTrue(shop instanceof ShopFragmentActivity);
        Tour.run(800);
        return shop;
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** Hands the finished callee's result back to the caller, as Android does. */
    static void back(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
        Tour.run(800);
    }

    static ListView list(View root) {
        if (root instanceof ListView && ((ListView) root).getChildCount() > 0) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row whose texts contain the given one. */
    static void tapRow(Activity a, String contains, boolean longPress) {
        ListView lv = list(a.getWindow().getDecorView());
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (texts(row).toString().contains(contains)) {
                int position = lv.getFirstVisiblePosition() + i;
                if (longPress) {
                    lv.getOnItemLongClickListener().onItemLongClick(lv, row, position, position);
                } else {
                    lv.performItemClick(row, position, position);
                }
                Tour.run(500);
                return;
            }
        }
        throw new AssertionError("no row with " + contains + " in " + Tour.show(a));
    }

    static StringBuilder texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb;
    }

    /** Wipes the scratch card with a finger, row by row. */
    static void scratch(View card) {
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int y = 0; y <= card.getHeight(); y += 15) {
            for (int x = 0; x <= card.getWidth(); x += 10) {
                int fx = (y / 15) % 2 == 0 ? x : card.getWidth() - x;
                card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, fx, y, 0));
            }
        }
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, card.getWidth(), card.getHeight(), 0));
        Tour.run(300);
    }

    static JsonObject record(String table, String key, long value) {
        for (JsonElement e : server.table(table)) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsLong() == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject appointment(long id) {
        return record("appointments", "id", id);
    }

    // ------------------------------------------------------------ browse, sign up, comment, favourite, report

    @Test
    public void aWebPageOpensTheHotAppointmentsWhereAUserSignsUpFavoursCommentsAndReports() {
        login("13800000001", "alice123");
        locate();
        Activity hot = bridge("{\"type\":1007}");
        assertTrue(hot instanceof AppointmentListActivity);
        List<String> shown = Tour.show(hot);
        assertTrue(shown.toString(), shown.contains("热门活动") && shown.contains("周末火锅局") && shown.contains("阿明"));

        tapRow(hot, "周末火锅局", false);
        Activity details = Tour.next();
        Tour.run(800);
        assertTrue(details instanceof AppointmentDetails);
        assertEquals("报名", text(details, R.id.btn_sign_up));
        assertEquals("活动对象:不限", text(details, R.id.tv_sexnumber));
        assertEquals("1", text(details, R.id.tv_sign_up));

        details.findViewById(R.id.btn_sign_up).performClick();
        Tour.run(800);
        assertEquals("已报名", text(details, R.id.btn_sign_up));
        assertEquals("2", text(details, R.id.tv_sign_up));

        details.findViewById(R.id.ib__nav_collect).performClick();
        Tour.run(800);
        assertTrue(ShadowToast.showedToast("收藏成功"));

        details.findViewById(R.id.btn_comment).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_input_content).getVisibility());
        type(details, R.id.et_comment, "几点集合？");
        details.findViewById(R.id.btn_send).performClick();
        Tour.run(800);
        assertEquals("共2条评论", text(details, R.id.tv_comments_num));
        ListView comments = (ListView) ((PullToRefreshListView) details.findViewById(R.id.ref_list_view)).getRefreshableView();
        CommentInfo newest = (CommentInfo) comments.getItemAtPosition(comments.getHeaderViewsCount());
        assertEquals("几点集合？", newest.getaComtContent());
        assertEquals("小红", newest.getUserName());

        details.findViewById(R.id.mBtn_report).performClick();
        Tour.run(300);
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        Tour.run(800);
        assertTrue(ShadowToast.showedToast("举报成功"));
        assertEquals("骚扰", record("complaints", "activityId", 601).get("content").getAsString());
    }

    /** The list's filter popup: "free" keeps the appointments published as free (code 5001). */
    @Test
    public void theHotListFiltersByCost() {
        login("13800000001", "alice123");
        locate();
        Activity hot = bridge("{\"type\":1007}");
        hot.findViewById(R.id.menu_right_text).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.rb_free).performClick();
        popup.getContentView().findViewById(R.id.btn_commit).performClick();
        Tour.run(800);
        List<String> shown = Tour.show(hot);
        assertTrue(shown.toString(), shown.contains("一起唱K") && shown.contains("免费") && !shown.contains("周末火锅局"));
    }

    /** The publisher manages the sign-ups: the list of users, choosing one, and that user's page. */
    @Test
    public void thePublisherSeesWhoSignedUpAndChoosesOne() {
        login("13800000002", "bob123");
        locate();
        Activity details = bridge("{\"type\":1008,\"id\":\"601\"}");
        assertEquals("活动管理", text(details, R.id.btn_sign_up));
        assertEquals(View.GONE, details.findViewById(R.id.mBtn_report).getVisibility());

        details.findViewById(R.id.btn_sign_up).performClick();
        Activity users = Tour.next();
        Tour.run(800);
        assertTrue(users instanceof AppointmentSignUpUsers);
        assertTrue(Tour.show(users).contains("Carol"));

        ListView lv = list(users.getWindow().getDecorView());
        lv.getChildAt(0).findViewById(R.id.btn_accept).performClick();
        Tour.run(800);
        assertEquals(1, appointment(601).getAsJsonArray("joins").get(0).getAsJsonObject().get("selected").getAsInt());

        tapRow(users, "Carol", false);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewUserInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(10003, page.getLongExtra("userId", 0));
    }

    /** Cancelling a sign-up gives the place back. */
    @Test
    public void aSignedUpUserCancelsTheSignUp() {
        login("13800000003", "carol123");
        locate();
        Activity details = bridge("{\"type\":1008,\"id\":\"601\"}");
        assertEquals("已报名", text(details, R.id.btn_sign_up));
        details.findViewById(R.id.btn_sign_up).performClick();
        Tour.run(800);
        assertTrue(ShadowToast.showedToast("取消报名成功"));
        assertEquals("报名", text(details, R.id.btn_sign_up));
        assertEquals("0", text(details, R.id.tv_sign_up));
    }

    // ------------------------------------------------------------ publish and modify

    @Test
    public void aUserPublishesAnAppointmentAtAShopThenModifiesIt() {
        login("13800000001", "alice123");
        locate();
        Activity hot = bridge("{\"type\":1007}");
        hot.findViewById(R.id.ib_create_appointment).performClick();
        Activity create = Tour.next();
        assertTrue(create instanceof CreateAppointment);
        type(create, R.id.et_title, "海边烧烤");
        type(create, R.id.et_content, "周日下午去海边烧烤，食材大家一起准备。");

        create.findViewById(R.id.ll_activity_date).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) find(picker.getWindow().getDecorView(), DatePicker.class)).updateDate(2030, 4, 1);
        TimePicker time = (TimePicker) find(picker.getWindow().getDecorView(), TimePicker.class);
        time.setHour(18);
        time.setMinute(30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tour.run(300);
        assertEquals("2030-05-01 18:30", text(create, R.id.tv_date));

        create.findViewById(R.id.ll_activity_shop).performClick();
        Activity shops = Tour.next();
        Tour.run(800);
        assertTrue(shops instanceof ShopListCheckActivity);
        list(shops.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.ll_check).performClick();
        back(create, shops);
        assertEquals("老街火锅", text(create, R.id.tv_shop));

        create.findViewById(R.id.btn_commit).performClick();
        Activity cost = Tour.next();
        int credit = record("users", "id", 10001).get("credit").getAsInt();
        assertEquals(String.valueOf(credit), text(cost, R.id.tv_credit_balance));
        type(cost, R.id.et_credit_cost, "25");
        Tour.run(800);
        assertEquals("预计今日排名:1", text(cost, R.id.tv_credit_num));
        cost.findViewById(R.id.btn_commit).performClick();
        Tour.run(800);
        back(create, cost);
        assertTrue(create.isFinishing());

        Activity complete = Tour.next();
        assertTrue(complete instanceof CreateAppointmentComplete);
        JsonObject made = appointment(603);
        assertEquals("海边烧烤", made.get("title").getAsString());
        assertEquals(501, made.get("shopId").getAsLong());
        assertEquals("2030-05-01 18:30", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(made.get("startDatetime").getAsLong())));
        assertEquals(credit - 25, record("users", "id", 10001).get("credit").getAsInt());

        complete.findViewById(R.id.appointinfo_btn_complete).performClick();
        Activity details = Tour.next();
        Tour.run(800);
        assertEquals("海边烧烤", text(details, R.id.tv_activity_title));
        assertEquals("活动管理", text(details, R.id.btn_sign_up));

        details.findViewById(R.id.btn_edit_appo).performClick();
        Activity modify = Tour.next();
        assertTrue(modify instanceof AppointmentModify);
        assertEquals("当前信用值: 25", text(modify, R.id.tv_credit_num));
        type(modify, R.id.et_title, "海边烧烤改到周六");
        type(modify, R.id.et_content, "周六下午去海边烧烤，食材大家一起准备，记得带防晒和饮料，不见不散哦！");
        type(modify, R.id.et_credit, "5");
        modify.findViewById(R.id.btn_commit).performClick();
        Tour.run(800);
        back(details, modify);
        assertEquals("海边烧烤改到周六", text(details, R.id.tv_activity_title));
        assertEquals("30", text(details, R.id.tv_credit_num));
        assertEquals(30, appointment(603).get("creditCount").getAsInt());
    }

    /** The code checks the title first: an empty one is refused before anything is sent. */
    @Test
    public void anAppointmentWithoutATitleIsRefused() {
        login("13800000001", "alice123");
        Activity create = open(CreateAppointment.class, null, 0);
        type(create, R.id.et_content, "没有标题的活动说明文字");
        create.findViewById(R.id.btn_commit).performClick();
        assertTrue(ShadowToast.showedToast("活动标题不能为空"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Credit offered beyond what the user has is refused by the server, and its message shows. */
    @Test
    public void publishingWithMoreCreditThanTheUserHasIsRefused() {
        login("13800000003", "carol123");
        locate();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateAppointment.class);
        Activity create = Tour.start(intent);
        type(create, R.id.et_title, "一起看电影");
        type(create, R.id.et_content, "周五晚上一起去看新上映的电影。");
        create.findViewById(R.id.ll_activity_shop).performClick();
        Activity shops = Tour.next();
        Tour.run(800);
        list(shops.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.ll_check).performClick();
        back(create, shops);
        create.findViewById(R.id.btn_commit).performClick();
        Activity cost = Tour.next();
        type(cost, R.id.et_credit_cost, "10");
        cost.findViewById(R.id.btn_commit).performClick();
        Tour.run(800);
        assertTrue(ShadowToast.showedToast("信用值不足"));
        assertFalse(cost.isFinishing());
        assertNull(appointment(603));
    }

    /** Closing from the modify screen: the details then show it as over. */
    @Test
    public void thePublisherClosesAnAppointment() {
        login("13800000002", "bob123");
        locate();
        Activity details = bridge("{\"type\":1008,\"id\":\"601\"}");
        details.findViewById(R.id.btn_edit_appo).performClick();
        Activity modify = Tour.next();
        modify.findViewById(R.id.menu_right_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_butt).performClick();
        Tour.run(800);
        assertTrue(ShadowToast.showedToast("活动已关闭"));
        back(details, modify);
        assertTrue(appointment(601).get("closed").getAsBoolean());
        Activity again = bridge("{\"type\":1008,\"id\":\"601\"}");
        assertEquals("已过期", text(again, R.id.btn_sign_up));
        assertFalse(again.findViewById(R.id.btn_sign_up).isEnabled());
        assertEquals(View.GONE, again.findViewById(R.id.btn_edit_appo).getVisibility());
    }

    /** A credit beyond the int range typed on the modify screen asks for no ranking and leaves the screen open. */
    @Test
    public void aTooLargeCreditOnTheModifyScreenIsIgnored() {
        login("13800000002", "bob123");
        locate();
        Activity details = bridge("{\"type\":1008,\"id\":\"601\"}");
        details.findViewById(R.id.btn_edit_appo).performClick();
        Activity modify = Tour.next();
        type(modify, R.id.et_credit, "99999999999");
        Tour.run(800);
        assertFalse(modify.isFinishing());
    }

    // ------------------------------------------------------------ my lists

    @Test
    public void myListsShowWhatEachUserPublishedJoinedFavouredAndWhoVisited() {
        login("13800000002", "bob123");
        locate();
        assertTrue(Tour.show(open(MyAppointmentPublish.class, null, 0)).contains("周末火锅局"));
        assertTrue(Tour.show(open(MyAppointmentFavour.class, null, 0)).contains("一起唱K"));
        List<String> alices = Tour.show(open(OtherAppoListActivity.class, OtherAppoListActivity.activityUserIdKey, 10001));
        assertTrue(alices.contains("一起唱K") && !alices.contains("周末火锅局"));

        login("13800000003", "carol123");
        assertTrue(Tour.show(open(MyAppointmentSignUp.class, null, 0)).contains("周末火锅局"));
        List<String> joined = Tour.show(open(MyAppointmentParticipate.class, null, 0));
        assertTrue(joined.contains("一起唱K") && !joined.contains("周末火锅局"));
        List<String> footprints = Tour.show(open(MyAppointment.class, null, 0));
        assertTrue(footprints.toString(), footprints.contains("在 [老街火锅] 现场签到活动中"));
        assertTrue(footprints.toString(), footprints.contains("共签到2次，4.00元"));

        login("13800000001", "alice123");
        assertTrue(Tour.show(open(MyAppointmentVisitor.class, null, 0)).contains("Carol"));
        List<String> carols = Tour.show(open(OtherAppointmentActivity.class, "userId", 10003)); // her public ones
        assertTrue(carols.toString(), carols.toString().contains("老街火锅") && !carols.toString().contains("星光KTV"));
    }

    /** Only an appointment that is over may be deleted from the published and the joined lists. */
    @Test
    public void anEndedAppointmentIsDeletedFromMyPublishedListButARunningOneIsNot() {
        login("13800000003", "carol123");
        locate();
        Activity joined = open(MyAppointmentParticipate.class, null, 0);
        tapRow(joined, "一起唱K", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_butt).performClick();
        Tour.run(800);
        assertTrue(appointment(602).getAsJsonArray("joins").get(0).getAsJsonObject().get("hidden").getAsBoolean());
        assertFalse(Tour.show(joined).contains("一起唱K"));

        login("13800000001", "alice123");
        Activity mine = open(MyAppointmentPublish.class, null, 0);
        tapRow(mine, "一起唱K", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_butt).performClick();
        Tour.run(800);
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertTrue(appointment(602).get("deleted").getAsBoolean());
        assertFalse(Tour.show(mine).contains("一起唱K"));

        login("13800000002", "bob123");
        Activity bobs = open(MyAppointmentPublish.class, null, 0);
        tapRow(bobs, "周末火锅局", true);
        assertTrue(ShadowToast.showedToast("正在进行的活动不能删除！"));
        assertFalse(appointment(601).has("deleted"));
    }

    // ------------------------------------------------------------ sign-in activities

    /**
     * The sound code heard at a shop opens its page with the sign-in reservation's scratch card; the result
     * shows the money, then a shop's share activity is shared. Fay has no purse yet: both rewards start one.
     * Her page then marks the fresh sign as today's.
     */
    @Test
    public void aUserSignsInAtAShopByItsSoundCodeThenSharesAShopActivity() {
        login("13800000023", "fay123");
        locate();
        assertFalse(record("users", "id", 10023).has("purse"));
        hear(50123);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("1.50元", ((TextView) card.findViewById(R.id.tv_money)).getText().toString());

        scratch(card.findViewById(R.id.eraseView));
        Activity result = Tour.next();
        Tour.run(800);
        assertTrue(result instanceof SignResultActivity);
        List<String> shown = Tour.show(result);
        assertTrue(shown.toString(), shown.contains("签到成功") && shown.contains("1.5元"));
        assertEquals(1.5, record("users", "id", 10023).getAsJsonObject("purse").get("balance").getAsDouble(), 0.001);
        assertEquals(801, record("signLogs", "userId", 10023).get("activeId").getAsLong());

        tapRow(result, "分享老街火锅得红包", false);
        Activity share = Tour.next();
        assertTrue(share instanceof ShareAppoDetailsActivity);
        share.findViewById(R.id.share_btn).performClick();
        Tour.run(800);
        assertEquals(901, record("userShares", "userId", 10023).get("actId").getAsLong());
        Dialog platforms = ShadowDialog.getLatestDialog();
        assertTrue(platforms.isShowing());
        installWeChat();
        platforms.findViewById(R.id.btn_weChat).performClick();
        Tour.run(800);
        assertTrue(ShadowToast.showedToast("分享成功"));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("shareId=" + record("userShares", "userId", 10023).get("shareId")));
        assertEquals(2, record("userShares", "userId", 10023).get("shareTo").getAsInt());
        assertEquals(0.5, record("userShares", "userId", 10023).get("money").getAsDouble(), 0.001);
        assertEquals(1.5 + 0.5, record("users", "id", 10023).getAsJsonObject("purse").get("balance").getAsDouble(), 0.001);
        Activity mine = Tour.start(new Intent(RuntimeEnvironment.getApplication(), NewUserInfoActivity.class).putExtra("userId", 10023L));
        List<String> signs = Tour.show(mine);
        assertTrue(signs.toString(), signs.contains("今天"));

        login("13800000001", "alice123");   // another user opens the share from Fay's page
        Activity fays = Tour.start(new Intent(RuntimeEnvironment.getApplication(), NewUserInfoActivity.class).putExtra("userId", 10023L));
        fays.findViewById(R.id.tab_rb_b).performClick();
        Tour.run(800);
        ListView shares = list(fays.getWindow().getDecorView());
        shares.getChildAt(shares.getHeaderViewsCount()).findViewById(R.id.ll_content).performClick();
        assertTrue(Tour.next() instanceof ShareAppoDetailsActivity);
    }

    /** The phone has WeChat, which takes shared text. */
    static void installWeChat() {
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("text/plain");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(weChat);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(weChat, send);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A sign that came back with money shows the reward card over the sign page: scratched, it says where
     * the money went, and its button opens sharing. A refused sign shows the server's word instead.
     */
    @Test
    public void theSignPageShowsASignsRewardWhoseButtonOpensSharing() {
        login("13800000001", "alice123");
        locate();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignAppoDetailsActivity.class);
        intent.putExtra("activityId", 801L).putExtra("money", 1.5);
        Tour.start(intent);
        Tour.run(800);
        Dialog reward = ShadowDialog.getLatestDialog();
        scratch(reward.findViewById(R.id.sign_money_tv));
        assertTrue(ShadowToast.showedToast("恭喜您获得1.50元现金，已存入您的钱包"));
        View button = reward.findViewById(R.id.part_civ);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, button.getWidth() / 2, button.getHeight() * 550 / 650, 0));
        Tour.run(300);
        assertFalse(reward.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_weChat).isShown());

        Tour.start(intent.putExtra("money", 0.0).putExtra("state", 1).putExtra("mes", "今天已签到，明天再来吧"));
        Tour.run(800);
        assertEquals("今天已签到，明天再来吧", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sign_info_tv)).getText().toString());
    }

    /** A question sign-in answered wrongly: the result page says so and no money is paid. */
    @Test
    public void aWrongAnswerToTheSignQuestionSignsNothing() {
        login("13800000002", "bob123");
        locate();
        double before = record("users", "id", 10002).getAsJsonObject("purse").get("balance").getAsDouble();
        hear(50456);
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("星光KTV在哪条路？", ((TextView) question.findViewById(R.id.tv_question)).getText().toString());
        ListView answers = question.findViewById(R.id.list_answer);
        answers.performItemClick(answers.getChildAt(1), 1, 1);
        question.findViewById(R.id.btn_commit).performClick();
        Activity result = Tour.next();
        Tour.run(800);
        List<String> shown = Tour.show(result);
        assertTrue(shown.toString(), shown.contains("回答错误") && shown.contains("15分钟之后再来吧~"));
        assertEquals(before, record("users", "id", 10002).getAsJsonObject("purse").get("balance").getAsDouble(), 0.001);
        assertNull(record("signLogs", "activeId", 802));
    }

    /** The screens nothing opens, started as Android starts them: the sponsor's activity page, who is signing now. */
    @Test
    public void theSponsorsActivityPageAndTheSigningNowPageOpen() {
        login("13800000001", "alice123");
        locate();
        Activity ad = open(AdAppoDetailsActivity.class, "id", 801);
        assertEquals("老街火锅", text(ad, R.id.tv_sponsor));
        assertEquals("￥5.0", text(ad, R.id.tv_money));
        assertEquals("已签到0人", text(ad, R.id.tv_sign));
        List<String> signing = Tour.show(open(IsSigningActivity.class, null, 0));
        assertTrue(signing.toString(), signing.contains("正在发生"));
    }

    /** One sign-in a day: on the shop's page a second one is refused with the server's word, and no card opens. */
    @Test
    public void aSecondSignInTheSameDayIsRefused() {
        login("13800000003", "carol123");
        locate();
        JsonObject today = record("signLogs", "userId", 10003).deepCopy();
        today.addProperty("time", System.currentTimeMillis());
        server.table("signLogs").add(today);
        Intent shop = new Intent(RuntimeEnvironment.getApplication(), ShopFragmentActivity.class);
        shop.putExtra("shopId", 501L);
        shop.putExtra("isStartAdv", true);
        shop.putExtra("hardEquiId", "50123");
        Tour.start(shop);
        Tour.run(800);
        assertTrue(ShadowToast.showedToast("今天已签到，明天再来吧"));
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || latest.findViewById(R.id.eraseView) == null);
        assertEquals(0, server.table("signReserves").size());
    }

    /** The older home screen's appointment tab: the city's share activities, then the sign-ins nearby. */
    @Test
    public void theHomeScreensTabListsTheCitysShareActivitiesAndTheSignInsNearby() {
        login("13800000001", "alice123");
        locate();
        Activity home = Tour.start(new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class));
        home.findViewById(R.id.tab_2).performClick();
        Tour.run(800);
        List<String> city = Tour.show(home);
        assertTrue(city.toString(), city.contains("分享老街火锅得红包") && city.contains("同城"));

        for (View v : home.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "附近".equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
        Tour.run(800);
        List<String> near = Tour.show(home);
        assertTrue(near.toString(), near.contains("到店签到领红包") && near.contains("已签到0人"));
        tapRow(home, "到店签到领红包", false);
        Activity act = Tour.next();
        Tour.run(800);
        assertTrue(act instanceof SignAppoDetailsActivity);
        assertEquals("到店签到领红包", text(act, R.id.tv_activeName));
    }

    /** From the user's own page to the sign footprint, the sign activity's page, and a report of it. */
    @Test
    public void aSignRecordOpensItsActivityWhichCanBeReported() {
        login("13800000003", "carol123");
        locate();
        Activity own = open(NewUserInfoActivity.class, null, 0);
        own.findViewById(R.id.tv_app_manage).performClick();
        Activity footprints = Tour.next();
        Tour.run(800);
        assertTrue(footprints instanceof MyAppointment);
        ListView lv = list(footprints.getWindow().getDecorView());
        View row = null;
        for (int i = 0; i < lv.getChildCount() && row == null; i++) {
            row = texts(lv.getChildAt(i)).toString().contains("老街火锅") ? lv.getChildAt(i) : null;
        }
        row.findViewById(R.id.ll_content).performClick();
        Activity act = Tour.next();
        Tour.run(800);
        assertTrue(act instanceof SignAppoDetailsActivity);
        assertEquals("到店签到领红包", text(act, R.id.tv_activeName));
        assertEquals("定向签到", text(act, R.id.tv_signType));
        assertEquals("每日可签1次", text(act, R.id.tv_signNum));

        act.findViewById(R.id.tv_report).performClick();
        Activity report = Tour.next();
        assertTrue(report instanceof AppoReportActivity);
        type(report, R.id.et_content, "红包领不到");
        report.findViewById(R.id.report_btn).performClick();
        Tour.run(800);
        assertTrue(ShadowToast.showedToast("举报成功"));
        assertEquals("红包领不到", record("complaints", "activityId", 801).get("content").getAsString());
    }
}
