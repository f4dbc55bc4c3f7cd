/*
 * Drives the wallet, pay-password, cash-coupon, coupon, shake and ticket screens end to end under
 * Robolectric, clicking real views and then checking both what the screens show and what the
 * server's JSON tables hold afterwards. setUp points the app at this sandbox's server and resets
 * the test user's pay password, so every test starts from the same password state. Shared helpers
 * look up server rows, walk the view tree for list views, tap list rows chosen by a predicate on
 * their adapter items and open the profile tab. Tests move between screens with Tour.next after
 * each click, and those that change server rows either restore them or clear them first.
 */
package com.misavan.jiebuy.wallet;

import static com.misavan.jiebuy.Tour.app;
import static com.misavan.jiebuy.Tour.open;
import static com.misavan.jiebuy.Tour.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.misavan.jiebuy.Tour;
import com.misavan.jiebuy.api.ServerConfig;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.bl.vo.MyTicketInfo;
import com.misavan.jiebuy.bl.vo.WalletInfo;
import com.misavan.jiebuy.ui.activitys.card.CouponActivity;
import com.misavan.jiebuy.ui.activitys.card.ShakeActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.my.MyCardActivity;
import com.misavan.jiebuy.ui.activitys.my.MyCashRollActivity;
import com.misavan.jiebuy.ui.activitys.my.MyCashRollListActivity;
import com.misavan.jiebuy.ui.activitys.my.coupons.MyCouponsActivity;
import com.misavan.jiebuy.ui.activitys.my.coupons.MyGrouponsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.my.myticket.MyTicketActivity;
import com.misavan.jiebuy.ui.activitys.my.myticket.MyTicketDetailsActivity;
import com.misavan.jiebuy.ui.activitys.my.pay.MyPasswordSetActivity;
import com.misavan.jiebuy.ui.activitys.my.pay.MyTopUpActivity;
import com.misavan.jiebuy.ui.activitys.my.pay.MyWalletActivity;
import com.misavan.jiebuy.ui.activitys.my.pay.MyWalletTransactionDetails;
import com.misavan.jiebuy.ui.activitys.my.pay.WalletTansDetailsInfoActivity;
import com.misavan.jiebuy.ui.activitys.my.paysecurity.FindPayPasswordActivity;
import com.misavan.jiebuy.ui.activitys.my.paysecurity.PayPasswordSetActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderInfoActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.util.Md5Utils;
import com.misavan.slowjournalism.R;
import com.misavan.slowjournalism.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The wallet and voucher jobs as the user runs them: from the profile tab of the home screen (MineFragment on
 * MainFragmentActivity), a web page's bridge call, or a screen Android starts by its manifest entry; against
 * the stand-in server, as user 13800000004 (dave, pay password 135790).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletJobsTest {

    /**
     * Runs before every test; the password reset matters because three tests change or remove the
     * pay password, and the server's user record would otherwise carry one test's password into
     * the next.
     */
    @Before
    public void setUp() {
        // Each Robolectric sandbox (graphics mode) has its own Tour and server: point the app at this one's.
        System.setProperty(ServerConfig.LOCAL_SERVER_PROPERTY, "127.0.0.1:" + Tour.server().port());
        // The change test types this value as the old password, so it must be in place whatever an
        // earlier test left behind.
        payPassword("135790");
    }

    // ------------------------------------------------------------ shared steps

    static JsonObject dave() {
        // The lookup runs on every call, so callers always read the record as the server holds it
        // at that moment.
        return Tour.server().find("users", "id", "10004");
    }

    /** Dave's pay password as the stand-in keeps it (null: none set). */
    static void payPassword(String plain) {
        // Both stored forms are dropped first, so afterwards only the plain form given here
        // remains; a hash written earlier by the app cannot outlive the reset.
        JsonObject u = dave();
        u.remove("payPassHash");
        u.remove("payPassword");
        if (plain != null) {
            u.addProperty("payPassword", plain);
        }
        // The flag follows the argument: null leaves no password fields and a false flag, which is
        // the state in which the wallet row asks for a first password.
        u.addProperty("hasPayPassword", plain != null);
    }

    /**
     * Prefers the hash the server writes once the app has changed the password; otherwise derives
     * it from the plain form set by payPassword as upper-case MD5. Example: after the app sets
     * 246810, payPassHash exists and is compared with Md5Utils.md5("246810").toUpperCase().
     */
    static String payHash() {
        return dave().has("payPassHash") ? dave().get("payPassHash").getAsString()
                : Md5Utils.md5(dave().get("payPassword").getAsString()).toUpperCase();
    }

    static void login() {
        // The test stops here if Tour.login does not return this exact value, so no later step
        // runs unauthenticated.
        assertEquals(2000002, Tour.login("13800000004", "dave123"));
    }

    /** The profile tab of the home screen. */
    static Activity mine() {
        // Starts the home screen, selects the tab_5 tab, and gives it 1500 ms before callers read
        // its texts or click its views.
        Activity main = Tour.start(new Intent(app(), MainFragmentActivity.class));
        main.findViewById(R.id.tab_5).performClick();
        Tour.run(1500);
        return main;
    }

    static void type(Activity a, String digits) {
        // The digits go to the whole decor view, so the caller needs no reference to the keypad;
        // the 800 ms run lets the screen react before the next assertion or entry.
        Tour.payKeys(a.getWindow().getDecorView(), digits);
        Tour.run(800);
    }

    /**
     * Index counts the table's row views from 0 in display order; the click starts whatever screen
     * that row opens, which callers then take with Tour.next.
     */
    static void row(Activity a, int tableId, int index) {
        ((UITableView) a.findViewById(tableId)).getRowView().get(index).performClick();
    }

    /**
     * Depth-first, pre-order: the root itself is included when it matches, then each child subtree
     * in child order. The same list is passed down and returned, so callers pass a fresh one.
     */
    static <T extends View> List<T> views(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
        return into;
    }

    /** The items of all lists on the screen (the pages of a pager included). */
    static List<Object> items(Activity a) {
        // Collects every non-null adapter item of every list view in view-tree order; null
        // positions are skipped, so the count can be smaller than the sum of getCount.
        List<Object> items = new ArrayList<Object>();
        for (ListView lv : views(a.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>())) {
            for (int p = 0; p < lv.getCount(); p++) {
                if (lv.getItemAtPosition(p) != null) {
                    items.add(lv.getItemAtPosition(p));
                }
            }
        }
        return items;
    }

    /** Taps (or long-presses) the first list row whose item matches. */
    static void tap(Activity a, Predicate<Object> which, boolean longPress) {
        // Searches lists in the same tree order as items and acts on the first matching position
        // only. The long press calls the list's listener directly with a null view, so a list
        // without a long-click listener fails here; a plain tap goes through performItemClick,
        // also with a null view.
        for (ListView lv : views(a.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>())) {
            for (int p = 0; p < lv.getCount(); p++) {
                if (lv.getItemAtPosition(p) != null && which.test(lv.getItemAtPosition(p))) {
                    if (longPress) {
                        lv.getOnItemLongClickListener().onItemLongClick(lv, null, p, 0);
                    } else {
                        lv.performItemClick(null, p, 0);
                    }
                    Tour.run(500);
                    return;
                }
            }
        }
        // Reaching this point means no row in any list matched, which fails the test instead of
        // silently doing nothing.
        throw new AssertionError("no such row");
    }

    static Predicate<Object> trade(String name) {
        // The name is the receiver of equals, so an item with a null name simply does not match.
        return o -> o instanceof WalletInfo && name.equals(((WalletInfo) o).getName());
    }

    static Predicate<Object> coupon(String code) {
        // Same pattern as trade, matching by the shop card code; items of other types never match.
        return o -> o instanceof CardInfo && code.equals(((CardInfo) o).getShopCardCode());
    }

    static JsonObject record(String table, long id) {
        // Ids are stored as strings, hence the conversion; the result is null once the row is
        // gone, which the delete test relies on.
        return Tour.server().find(table, "id", String.valueOf(id));
    }

    // ------------------------------------------------------------ 1. wallet

    /** Profile → wallet (balance from the purse) → trades, narrowed by the filter → a trade's details → its order. */
    @Test
    public void theWalletShowsTheBalanceAndTheTradesDownToTheirOrder() {
        login();
        Activity main = mine();
        // The profile tab shows the purse balance with a currency sign; the wallet screen below
        // shows the same amount without it.
        assertTrue(Tour.show(main).contains("￥88.50"));
        main.findViewById(R.id.lin_card).performClick();
        Activity wallet = Tour.next();
        assertTrue(wallet instanceof MyWalletActivity);
        Tour.run(800);
        assertEquals("88.50", text(wallet, R.id.tv_audiorec_result));

        wallet.findViewById(R.id.ll_wallet_details).performClick();
        Activity trades = Tour.next();
        assertTrue(trades instanceof MyWalletTransactionDetails);
        Tour.run(1000);
        assertTrue(Tour.show(trades).containsAll(List.of("钱包充值", "-20.00", "老街火锅", "+8.50", "分享奖励")));

        // The filter opens as a popup window, found through the application's shadow as the latest
        // one shown rather than through the activity's views.
        trades.findViewById(R.id.menu_right_text).performClick();
        android.widget.PopupWindow popup = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        android.widget.GridView grid = popup.getContentView().findViewById(R.id.gridView);
        grid.performItemClick(null, 1, 0);   // 消费: spending only
        Tour.run(1000);
        // The full list showed several trades; after the filter exactly one item is left, the
        // restaurant trade tapped next.
        assertEquals(1, items(trades).size());
        tap(trades, trade("老街火锅"), false);
        Activity detail = Tour.next();
        assertTrue(detail instanceof WalletTansDetailsInfoActivity);
        Tour.run(1000);
        List<String> texts = Tour.show(detail);
        // The message argument prints every text on the screen when the check fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("-20.00", "交易成功", "老街火锅", "订单号", "90001", "钱包")));
        UITableView rows = detail.findViewById(R.id.uitableview1);
        rows.getRowView().get(rows.getRowView().size() - 1).performClick();   // 订单详情
        // The order screen itself is never run; only the intent the tap started is read.
        Intent order = shadowOf((android.app.Application) app()).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), order.getComponent().getClassName());
        // A missing extra yields the default 0, so the check also fails when no order id is
        // passed.
        assertEquals(90001, order.getLongExtra("orderId", 0));
    }

    /** Wallet → top-up: an order of type 5 goes to WeChat Pay and then Alipay; both answer unpaid (failed, cancelled), the screen stays. */
    @Test
    public void aTopUpIsOrderedAndBothPaymentServicesAnswerUnpaid() {
        login();
        Activity wallet = open(MyWalletActivity.class, new Intent());
        row(wallet, R.id.uitableview0, 0);
        Activity topUp = Tour.next();
        assertTrue(topUp instanceof MyTopUpActivity);
        ((EditText) topUp.findViewById(R.id.ed_pay_money)).setText("50");
        assertEquals("50", text(topUp, R.id.tv_other_pay_money));
        // The toast count is taken as a baseline, so the checks below count only toasts raised by
        // the two payment attempts.
        int toasts = ShadowToast.shownToastCount();

        // Choosing the payment method first decides which service the same top-up button uses.
        topUp.findViewById(R.id.lay_wxpay).performClick();
        topUp.findViewById(R.id.bt_top_up).performClick();
        assertTrue(Tour.next() instanceof WXPayEntryActivity);   // WeChat's answer, passed on by broadcast
        Tour.run(500);
        // Exactly one new toast reports the first unpaid answer, and the screen stays open for a
        // second try.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(!topUp.isFinishing());

        topUp.findViewById(R.id.lay_alipay).performClick();
        topUp.findViewById(R.id.bt_top_up).performClick();
        Tour.run(1500);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("您取消了支付", ShadowToast.getTextOfLatestToast());   // Alipay's answer to the top-up order: cancelled (6001)
        assertTrue(!topUp.isFinishing());
        // Each attempt created its own order, so two orders of type 5 for user 10004 with a total
        // of 50 and state 1 must exist.
        int orders = 0;
        for (JsonElement e : Tour.server().table("orders")) {
            JsonObject o = e.getAsJsonObject();
            boolean topUpOrder = o.get("userId").getAsLong() == 10004 && o.get("type").getAsInt() == 5;
            // The conditional adds 1 per matching order and 0 otherwise.
            orders += topUpOrder && o.get("totalMoney").getAsDouble() == 50 && o.get("state").getAsInt() == 1 ? 1 : 0;
        }
        assertEquals(2, orders);
        // Neither answer paid, so the balance is still 88.5; the 0.001 delta absorbs double
        // rounding.
        assertEquals(88.5, dave().getAsJsonObject("purse").get("balance").getAsDouble(), 0.001);
    }

    // ------------------------------------------------------------ 2. pay password

    /** Without a pay password the wallet row asks for one first: entered twice, then the wallet opens. */
    @Test
    public void aFirstPayPasswordIsSetBeforeTheWalletOpens() {
        // With no password the wallet row leads to the set screen instead of the wallet.
        payPassword(null);
        login();
        Activity main = mine();
        main.findViewById(R.id.lin_card).performClick();
        Activity set = Tour.next();
        assertTrue(set instanceof PayPasswordSetActivity);
        assertEquals("请输入新的小九支付密码", text(set, R.id.tv_desc));
        type(set, "246810");
        Tour.show(set);
        // After the first six digits the button is already visible; the second entry repeats the
        // password before it is pressed.
        assertEquals(View.VISIBLE, set.findViewById(R.id.bt_password_set).getVisibility());
        type(set, "246810");
        set.findViewById(R.id.bt_password_set).performClick();
        Tour.run(1000);
        assertTrue(set.isFinishing());
        assertEquals("支付密码修改成功", ShadowToast.getTextOfLatestToast());
        // The server now holds the hash of the new password, which payHash reads in preference to
        // the plain form.
        assertEquals(Md5Utils.md5("246810").toUpperCase(), payHash());
        // The same row now opens the wallet directly because the user has a pay password.
        main.findViewById(R.id.lin_card).performClick();
        assertTrue(Tour.next() instanceof MyWalletActivity);
    }

    /** Wallet → pay password → change: the old one is checked by the server before the new one is taken. */
    @Test
    public void thePayPasswordIsChangedAfterTheOldOneIsChecked() {
        login();
        Activity wallet = open(MyWalletActivity.class, new Intent());
        row(wallet, R.id.uitableview1, 0);
        Activity menu = Tour.next();
        assertTrue(menu instanceof MyPasswordSetActivity);
        row(menu, R.id.uitableview0, 0);
        Activity set = Tour.next();
        // The prompt asks for the previous password first and only switches to the new-password
        // prompt once 135790 has been accepted.
        assertEquals("请输入您之前的小九支付密码", text(set, R.id.tv_desc));
        type(set, "135790");
        assertEquals("请输入新的小九支付密码", text(set, R.id.tv_desc));
        // The new password is entered twice; the button is pressed only after the second entry.
        type(set, "112233");
        type(set, "112233");
        set.findViewById(R.id.bt_password_set).performClick();
        Tour.run(1000);
        assertTrue(set.isFinishing());
        assertEquals(Md5Utils.md5("112233").toUpperCase(), payHash());
    }

    /** Pay password → find: an SMS code to the bound phone, then the new password twice. */
    @Test
    public void aForgottenPayPasswordIsResetWithAnSmsCode() {
        login();
        Activity menu = open(MyPasswordSetActivity.class, new Intent());
        row(menu, R.id.uitableview1, 0);
        Activity find = Tour.next();
        assertTrue(find instanceof FindPayPasswordActivity);
        // The bound phone is shown masked, keeping only its first three and last four digits.
        assertEquals("当前绑定的手机号：138****0004", text(find, R.id.tv_phone));
        find.findViewById(R.id.btn_code).performClick();
        Tour.run(1000);
        assertEquals("成功发送验证码", ShadowToast.getTextOfLatestToast());
        // The code is read from the server's payPassCodes row for the phone, in place of the text
        // message a user would receive.
        String code = Tour.server().find("payPassCodes", "phone", "13800000004").get("code").getAsString();
        ((EditText) find.findViewById(R.id.et_code)).setText(code);
        find.findViewById(R.id.btn_next).performClick();
        Tour.run(1000);
        // The keypad only appears once the code has been accepted, so the digits below reach the
        // password entry.
        assertEquals(View.VISIBLE, find.findViewById(R.id.lay_keybord).getVisibility());
        type(find, "998877");
        type(find, "998877");
        find.findViewById(R.id.btn_set).performClick();
        Tour.run(1000);
        assertTrue(find.isFinishing());
        assertEquals(Md5Utils.md5("998877").toUpperCase(), payHash());
    }

    // ------------------------------------------------------------ 3. cash coupons

    @Test
    public void cashCouponsShowTheirTotalAndHistory() {
        login();
        Activity main = mine();
        // The profile tab's coupon total uses one yuan sign; the total screen below uses a
        // different character for the same 12.00.
        assertTrue(Tour.show(main).contains("￥12.00"));
        main.findViewById(R.id.lin_coupons_card).performClick();
        Activity total = Tour.next();
        assertTrue(total instanceof MyCashRollActivity);
        Tour.run(800);
        assertEquals("¥12.00", text(total, R.id.tv_cashroll_result));
        total.findViewById(R.id.my_cash_roll_lay).performClick();
        Activity history = Tour.next();
        assertTrue(history instanceof MyCashRollListActivity);
        Tour.run(1000);
        // The history lines add up to the total: 10 + 5 − 3 = 12.
        assertTrue(Tour.show(history).containsAll(List.of("+10", "注册赠送获得", "+5", "交易赠送获得", "-3", "购物消费使用")));
    }

    // ------------------------------------------------------------ 4. coupons and cards

    /** Profile → deduction coupons in three states; a coupon opens its shop; a long press deletes one. */
    @Test
    public void deductionCouponsAreListedByStateOpenTheirShopAndCanBeDeleted() {
        // A deep copy is kept before the row is deleted, so it can be put back at the end for
        // later tests.
        JsonObject expired = record("userCoupons", 703).deepCopy();
        login();
        Activity main = mine();
        main.findViewById(R.id.lin_cashroll).performClick();
        Activity coupons = Tour.next();
        assertTrue(coupons instanceof MyGrouponsFragmentActivity);
        Tour.run(1500);
        assertTrue(Tour.show(coupons).containsAll(List.of("未使用", "抵扣码：DK701", "需消费满￥50元", "老街火锅", "￥10")));
        tap(coupons, coupon("DK701"), false);
        Intent shop = shadowOf((android.app.Application) app()).getNextStartedActivity();
        assertEquals(ShopFragmentActivity.class.getName(), shop.getComponent().getClassName());
        // The coupon's shop id, 501, is passed to the shop screen as a long extra.
        assertEquals(501, shop.getLongExtra("shopId", 0));

        // A long press on DK703 asks for confirmation in a dialog before anything is deleted.
        tap(coupons, coupon("DK703"), true);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否删除抵扣券", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.submit_butt).performClick();
        Tour.run(1500);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The coupon must be gone both from the screen's lists and from the server table.
        assertTrue(items(coupons).stream().noneMatch(coupon("DK703")));
        assertTrue(record("userCoupons", 703) == null);
        // Puts the copied row back so later tests see the same three coupon states.
        Tour.server().table("userCoupons").add(expired);
    }

    /** The screens Android starts by their manifest entries: coupon menu, coupons on offer, member cards. */
    @Test
    public void couponMenuOffersAndMemberCardsShow() {
        login();
        Activity menu = open(MyCouponsActivity.class, new Intent());
        // The second row of the menu's second table opens the same fragment screen the profile's
        // coupon row opens.
        row(menu, R.id.uitableview1, 1);
        Activity cards = Tour.next();
        assertTrue(cards instanceof MyGrouponsFragmentActivity);
        Tour.run(1500);
        assertTrue(Tour.show(cards).containsAll(List.of("火锅", "KTV", "￥10.0")));

        // These screens are opened straight from their classes rather than through a menu.
        Activity offers = open(CouponActivity.class, new Intent());
        Tour.run(1000);
        assertTrue(Tour.show(offers).containsAll(List.of("购买价格：￥45", "行业：火锅", "￥50.0", "行业：KTV")));

        Activity member = open(MyCardActivity.class, new Intent());
        Tour.run(1000);
        assertTrue(Tour.show(member).containsAll(List.of("会员卡", "老街火锅", "￥50.0", "9.5折")));
    }

    // ------------------------------------------------------------ 5. shake

    static Sensor accelerometer() {
        // A new accelerometer is registered with the shadow sensor manager before the shake screen
        // starts, so the screen finds a sensor to listen to.
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(sensor);
        return sensor;
    }

    /** Two accelerometer readings 120 ms apart, far enough apart to count as a shake. */
    static void shake(Sensor sensor) {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Sends a reading of 0 on every axis, then 60; the sleep on the test thread puts at least
        // 120 ms of real time between them.
        for (float v : new float[] {0f, 60f}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {v, v, v}).build());
            try {
                Thread.sleep(120);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of sending readings closer together.
                throw new AssertionError(e);
            }
        }
        // Gives the screen time to reach the server and show its dialog before the test reads it.
        Tour.run(1000);
    }

    static void clearShakes() {
        // The draws are copied first and then removed one by one, so the table is not changed
        // while it is being iterated.
        List<JsonElement> draws = new ArrayList<JsonElement>();
        Tour.server().table("shakeDraws").forEach(draws::add);
        draws.forEach(d -> Tour.server().table("shakeDraws").remove(d));
    }

    static Activity shakeScreen() {
        // The page is opened with an empty title; the screen is reached through the bridge message
        // below rather than by starting ShakeActivity directly.
        Intent page = new Intent(app(), WebViewActivity.class);
        page.putExtra("url", Tour.server().baseUrl() + "/app/index.html");
        page.putExtra("title", "");
        WebViewActivity web = (WebViewActivity) Tour.start(page);
        web.exec("{\"name\":\"jumpType\",\"params\":{\"type\":1006}}");   // as the page's script calls the bridge
        Activity shake = Tour.next();
        assertTrue(shake instanceof ShakeActivity);
        Tour.run(800);
        return shake;
    }

    /** Bridge 1006 → shake: a won coupon shows in the dialog, the chances drop, taking it lists it in my coupons. */
    @Test
    public void aShakeWinsAShopCouponThatJoinsMyCoupons() {
        // Clearing earlier draws makes the remaining chances start at 3 whatever earlier runs did.
        clearShakes();
        Sensor sensor = accelerometer();
        login();
        Activity shake = shakeScreen();
        // One shake lowers the count from 3 to 2, checked after the dialog appears.
        assertEquals("您今天还能再摇3次", text(shake, R.id.tv_num));
        shake(sensor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("恭喜您获得:\n\n老街火锅", ((TextView) dialog.findViewById(R.id.tv_shop_name)).getText().toString());
        assertEquals("15.0元抵扣券", ((TextView) dialog.findViewById(R.id.tv_shop_deduction)).getText().toString());
        assertEquals("您今天还能再摇2次", text(shake, R.id.tv_num));
        Tour.show(shake);
        dialog.findViewById(R.id.btn_check_deduction).performClick();
        Activity coupons = Tour.next();
        assertTrue(coupons instanceof MyGrouponsFragmentActivity);
        Tour.run(1500);
        // The coupon taken from the dialog, par 15 for shop 501, must now be among the items of my
        // coupons.
        assertTrue(items(coupons).stream().anyMatch(o -> o instanceof CardInfo && ((CardInfo) o).getCardPar() == 15
                && ((CardInfo) o).getShopId() == 501));
        Tour.show(coupons);
    }

    // ------------------------------------------------------------ 6. tickets

    /**
     * Profile → my tickets → a ticket: its QR code, then the holder's photo taken, cropped, uploaded and removed.
     * (Legacy graphics: native BitmapFactory.decodeFile needs java.io opened to Robolectric on Java 17.)
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aTicketShowsItsQrCodeAndTakesAndDropsTheHoldersPhoto() throws Exception {
        login();
        Activity main = mine();
        // The second row of the profile's second table opens the ticket list.
        row(main, R.id.uitableview1, 1);
        Activity tickets = Tour.next();
        assertTrue(tickets instanceof MyTicketActivity);
        Tour.run(1500);
        assertTrue(Tour.show(tickets).containsAll(List.of("星光KTV欢唱券", "88006011", "99.0")));
        // Ticket 601 is chosen by its id, not by its position in the list.
        tap(tickets, o -> o instanceof MyTicketInfo && ((MyTicketInfo) o).getId() == 601, false);
        Activity details = Tour.next();
        assertTrue(details instanceof MyTicketDetailsActivity);

        details.findViewById(R.id.QRImg_btn).performClick();
        Tour.run(1500);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals("88006011", ((TextView) qr.findViewById(R.id.QRNum_tv)).getText().toString());
        // The dialog image must hold a bitmap, showing the QR code was drawn and not only the
        // number.
        assertTrue(((ImageView) qr.findViewById(R.id.face_img)).getDrawable() instanceof BitmapDrawable);
        qr.dismiss();

        details.findViewById(R.id.faceImg_btn).performClick();
        Tour.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.photograph_btn).performClick();
        ShadowActivity shadow = shadowOf(details);
        // The capture intent carries the output uri where the photo is expected; with no camera
        // app running, the test writes the file there itself.
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 300 by 300 solid-colour bitmap saved as JPEG at quality 90 serves as the photo.
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 80));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Files.write(Paths.get(out.getPath()), jpeg.toByteArray());   // what the camera app saves
        // The result carries no data intent; the screen goes on from the output uri it chose, then
        // asks for a crop.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropRequest = shadow.getNextStartedActivityForResult().intent;
        // The crop request is started as a real activity from a copy of the intent, so its
        // complete button can be pressed.
        Activity crop = Tour.start(new Intent(cropRequest));
        crop.findViewById(R.id.complete_butt).performClick();
        Tour.run(1500);
        assertTrue(crop.isFinishing());
        // The crop's own result code and intent are handed back to the ticket screen, which then
        // uploads the photo.
        shadow.receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Tour.run(2000);
        JsonObject ticket = record("tickets", 601);
        // After the upload the ticket's registState is 2 and its avaterId names a file the server
        // keeps.
        assertEquals(2, ticket.get("registState").getAsInt());
        assertNotNull(Tour.server().files.get(ticket.get("avaterId").getAsString()));

        details.findViewById(R.id.faceImg_btn).performClick();
        Tour.run(300);
        // The cancel button in the same photo dialog removes the photo, returning registState to 1
        // and avaterId to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_butt).performClick();
        Tour.run(1000);
        assertEquals(1, record("tickets", 601).get("registState").getAsInt());
        assertEquals(0, record("tickets", 601).get("avaterId").getAsLong());
        Tour.show(details);
    }
}
