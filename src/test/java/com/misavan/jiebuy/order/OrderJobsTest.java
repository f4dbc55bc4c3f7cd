package com.misavan.jiebuy.order;

import static com.misavan.jiebuy.Tour.open;
import static com.misavan.jiebuy.Tour.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.Tour;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.Touch;
import com.misavan.jiebuy.ui.activitys.my.menu.MyMenuListActivity;
import com.misavan.jiebuy.ui.activitys.order.MenuConfirmActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderTakeActivity;
import com.misavan.jiebuy.ui.activitys.order.travel.OrderTravelActivity;
import com.misavan.jiebuy.ui.activitys.shop.touch.TouchMergeListActivity;
import com.misavan.jiebuy.ui.activitys.shop.travel.TravelFragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.Calendar;
import com.misavan.jiebuy.bl.model.DetailInfo;
import com.misavan.jiebuy.ui.activitys.order.AllMyOrderActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderCommentActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderQrcodeActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderRefundActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderRefundHistoryActivity;
import com.misavan.jiebuy.ui.activitys.order.RefundinfoReasonActivity;
import com.misavan.jiebuy.ui.activitys.order.traces.OrderTracesAcitivity;
import com.misavan.jiebuy.ui.activitys.my.address.MyAddressAdd;
import com.misavan.jiebuy.ui.activitys.my.address.MyAddressList;
import com.misavan.jiebuy.ui.activitys.my.address.MyReceivingAddress;
import com.misavan.jiebuy.util.Md5Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import java.io.FileOutputStream;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.ui.activitys.my.coupons.ShopGrouponsActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderInfoActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderPayActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderPayResultActivity;
import com.misavan.slowjournalism.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Consumer;

import standin.StandInServer;

/** The order jobs, each from where its user starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderJobsTest {

    static final long ERIN = 10005;
    static final String ERIN_PAY_PASSWORD = "246810";

    StandInServer server;

    @Before
    public void setUp() {
        server = Tour.server();
        assertEquals(2000002, Tour.login("13800000005", "erin123"));
    }

    // ------------------------------------------------------------ helpers

    /** Calls the app's service with a main-looper handler and waits for its one reply. */
    static Message await(Consumer<Handler> call) {
        final Message[] got = { null };
        call.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                got[0] = Message.obtain(m);
            }
        });
        for (int i = 0; i < 500 && got[0] == null; i++) {
            Tour.run(20);
        }
        assertNotNull("no reply", got[0]);
        return got[0];
    }

    /** What a shop screen does at checkout: the order is created, then loaded for OrderActivity's extras. */
    static OrderInfo placeOrder(long shopId, String products, int type) {
        OrderRequests orders = new OrderRequests();
        long me = new com.misavan.jiebuy.data.cache.DataManager(RuntimeEnvironment.getApplication())
                .loadCurrentUser(RuntimeEnvironment.getApplication()).getId();
        Message created = await(h -> orders.submitOrderId(RuntimeEnvironment.getApplication(), me, shopId, products, type, h));
        assertEquals(String.valueOf(created.obj), 0, created.what);
        long orderId = created.getData().getLong("orderId");
        Message loaded = await(h -> orders.loadOrderInfo(RuntimeEnvironment.getApplication(), me, orderId, h));
        assertEquals(String.valueOf(loaded.obj), 0, loaded.what);
        return (OrderInfo) loaded.getData().getSerializable("orderInfoBo");
    }

    /** Types the pay password on the PayPasswordDialog's keyboard. */
    static void typePayPassword(String digits) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no pay password dialog", dialog);
        Tour.payKeys(dialog.getWindow().getDecorView(), digits);
        Tour.run(300);
    }

    static double balance(StandInServer s, long userId) {
        return s.find("users", "id", String.valueOf(userId)).getAsJsonObject("purse").get("balance").getAsDouble();
    }

    // ------------------------------------------------------------ place and pay a goods order

    @Test
    public void placeAGoodsOrderWithACouponAndPayItFromTheWallet() {
        double before = balance(server, ERIN);
        OrderInfo info = placeOrder(501, "[{\"id\":5011,\"count\":1,\"type\":1},{\"id\":5012,\"count\":1,\"type\":1}]", 1);
        Activity order = open(OrderActivity.class, new Intent().putExtra("orderInfoBo", info));
        order.findViewById(R.id.rb_to_store).performClick();
        order.findViewById(R.id.lin_choose_voucher).performClick();
        Intent toCoupons = shadowOf(order).getNextStartedActivity();
        Activity coupons = Tour.start(toCoupons);
        assertTrue(coupons instanceof ShopGrouponsActivity);
        Tour.show(coupons);
        coupons.findViewById(R.id.selectbtn_cb).performClick();
        coupons.findViewById(R.id.shopgroupons_sureBtn).performClick();
        shadowOf(order).receiveResult(toCoupons, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        Tour.run(200);
        // goods 68 + 32, coupon 10, cash coupon 10 (the shop allows 10 of erin's 20)
        assertEquals("￥100.00", text(order, R.id.tv_order_total_money));
        assertEquals("￥80.00", text(order, R.id.tv_order_money));
        Tour.show(order);

        order.findViewById(R.id.bt_order).performClick();
        Activity pay = Tour.next();
        assertTrue(pay instanceof OrderPayActivity);
        Tour.run(500);
        Tour.show(pay);
        assertEquals("￥80.00", text(pay, R.id.tv_order_price));
        pay.findViewById(R.id.bt_order_pay).performClick();
        typePayPassword(ERIN_PAY_PASSWORD);
        Activity result = Tour.next();
        assertTrue(result instanceof OrderPayResultActivity);
        List<String> texts = Tour.show(result);
        assertTrue(texts.toString(), texts.contains("支付成功"));
        assertEquals(before - 80, balance(server, ERIN), 0.001);
        // the shop runs a sign-in activity: its lucky draw is offered after paying
        assertEquals(View.VISIBLE, result.findViewById(R.id.lin_lucky).getVisibility());

        result.findViewById(R.id.bt_check_order).performClick();
        Activity detail = Tour.next();
        assertTrue(detail instanceof OrderInfoActivity);
        Tour.run(500);
        texts = Tour.show(detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_arrivedcode).getVisibility());
    }

    // ------------------------------------------------------------ more helpers

    /** An in-store order of one hot pot, paid from erin's wallet through the app's own services. */
    static long paidOrder() {
        return paidOrder(501, "[{\"id\":5011,\"count\":1,\"type\":1}]");
    }

    static long paidOrder(long shopId, String products) {
        OrderInfo info = placeOrder(shopId, products, 1);
        OrderRequests orders = new OrderRequests();
        DetailInfo compute = new DetailInfo();
        compute.setOwnerId(info.getId());
        compute.setStatus(1);
        compute.setType(2);
        compute.setName("0");
        Message computed = await(h -> orders.submitPayment(RuntimeEnvironment.getApplication(), compute, h));
        assertEquals(String.valueOf(computed.obj), 0, computed.what);
        DetailInfo pay = new DetailInfo();
        pay.setOwnerId(info.getId());
        pay.setType(2);
        pay.setName("");
        pay.setLevel(2);
        pay.setRemark(Md5Utils.md5(ERIN_PAY_PASSWORD).toUpperCase());
        Message paid = await(h -> orders.payOrder(RuntimeEnvironment.getApplication(), pay, h));
        assertEquals(String.valueOf(paid.obj), 0, paid.what);
        return info.getId();
    }

    /** The ids of the orders the order lists under a view hold. */
    static List<Long> listed(View view) {
        List<Long> ids = new java.util.ArrayList<Long>();
        if (view instanceof ListView) {
            android.widget.ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof OrderInfo) {
                    ids.add(((OrderInfo) adapter.getItem(i)).getId());
                }
            }
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ids.addAll(listed(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return ids;
    }

    static JsonObject order(StandInServer s, long id) {
        return s.find("orders", "id", String.valueOf(id));
    }

    /** Presses OK on the app's latest CustomAlertDialog. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_butt).performClick();
        Tour.run(500);
    }

    /** Plays the camera (a photo written where the app asked) and the crop screen (ok) for an UpPhoto screen. */
    static void takePhoto(Activity screen) throws Exception {
        Tour.run(200);
        ((com.misavan.jiebuy.ui.activitys.common.photo.UpPhoto) screen).takePhoto();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("ok", true));
        Tour.run(1000);
    }

    // ------------------------------------------------------------ my orders

    /** From the news app's "my" tab: the order list, a shipped order's logistics, then confirming its receipt. */
    @Test
    public void viewMyOrdersFollowTheParcelAndConfirmReceipt() {
        Activity main = open(com.misavan.newsslow.ui.home.NewsSlowMainActivity.class, new Intent());
        Tour.run(500);
        main.findViewById(R.id.tab_3).performClick();
        Tour.run(300);
        main.findViewById(R.id.relay_order).performClick();
        Activity all = Tour.next();
        assertTrue(all instanceof AllMyOrderActivity);
        Tour.run(1000);
        Tour.show(all);
        assertTrue(listed(all.getWindow().getDecorView()).contains(90005L));
        clickText(all.getWindow().getDecorView(), "送货上门");
        Activity delivered = Tour.next();
        assertTrue(delivered instanceof com.misavan.jiebuy.ui.activitys.order.MyOrderFragmentActivity);
        Tour.run(800);
        Tour.show(delivered);
        assertTrue(listed(delivered.getWindow().getDecorView()).contains(90005L));

        Activity detail = open(OrderInfoActivity.class, new Intent().putExtra("orderId", 90005L));
        Tour.run(500);
        List<String> texts = Tour.show(detail);
        assertTrue(texts.toString(), texts.contains("SF1234567890"));
        detail.findViewById(R.id.rl_bill).performClick();
        Activity traces = Tour.next();
        assertTrue(traces instanceof OrderTracesAcitivity);
        Tour.run(500);
        texts = Tour.show(traces);
        assertTrue(texts.toString(), texts.contains("快件已到达厦门转运中心"));

        detail.findViewById(R.id.bt_order_receive).performClick();
        confirm();
        Tour.run(500);
        assertEquals(5, order(server, 90005).get("state").getAsInt());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_order_appraise).getVisibility());
        Tour.show(detail);
        // the home screen's "to rate" badge opens the done orders
        Activity toRate = open(com.misavan.jiebuy.ui.activitys.order.WaitAppraiseOrderActivity.class, new Intent().putExtra("state", 5));
        Tour.run(800);
        assertTrue(listed(toRate.getWindow().getDecorView()).contains(90005L));
    }

    /** Clicks the clickable view around the text, as a finger on it would. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.isClickable()) {
            v = (View) v.getParent();
        }
        assertNotNull("nothing clickable shows " + text, v);
        v.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A paid in-store order shows its code as a QR code; the shop's scan ("confirm use") finishes the order. */
    @Test
    public void showTheOrderQrCodeAndConfirmItsUse() {
        long id = paidOrder();
        String code = order(server, id).get("theCode").getAsString();
        Activity detail = open(OrderInfoActivity.class, new Intent().putExtra("orderId", id));
        Tour.run(500);
        detail.findViewById(R.id.ll_arrivedcode).performClick();
        Activity qr = Tour.next();
        assertTrue(qr instanceof OrderQrcodeActivity);
        Tour.run(1500);
        Tour.show(qr);
        assertNotNull(((android.widget.ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable());
        qr.findViewById(R.id.receipt_btn).performClick();
        Tour.run(500);
        assertEquals(9002, shadowOf(qr).getResultCode());
        assertEquals(5, order(server, id).get("state").getAsInt());
        assertEquals(12, code.length());
    }

    /** A pending order is closed from its detail screen, then deleted. */
    @Test
    public void closeAPendingOrderThenDeleteIt() {
        OrderInfo info = placeOrder(501, "[{\"id\":5011,\"count\":1,\"type\":1}]", 1);
        Activity detail = open(OrderInfoActivity.class, new Intent().putExtra("orderId", info.getId()));
        Tour.run(500);
        detail.findViewById(R.id.bt_order_close).performClick();
        confirm();
        assertEquals(8, order(server, info.getId()).get("state").getAsInt());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_order_del).getVisibility());
        detail.findViewById(R.id.bt_order_del).performClick();
        confirm();
        assertTrue(order(server, info.getId()).get("deleted").getAsBoolean());
        assertTrue(detail.isFinishing());
    }

    // ------------------------------------------------------------ comment with a photo

    @Test
    public void commentOnADoneOrderWithAPhoto() throws Exception {
        long id = paidOrder(502, "[{\"id\":5021,\"count\":1,\"type\":1}]");
        // the code is used at the shop: the order is done and may be rated
        Message used = await(h -> new OrderRequests().loadOrderStatus(h, RuntimeEnvironment.getApplication(), id));
        assertEquals(0, used.what);
        Activity detail = open(OrderInfoActivity.class, new Intent().putExtra("orderId", id));
        Tour.run(500);
        detail.findViewById(R.id.bt_order_appraise).performClick();
        Activity comment = Tour.next();
        assertTrue(comment instanceof OrderCommentActivity);
        comment.findViewById(R.id.iv_photo1).performClick();
        takePhoto(comment);
        ((EditText) comment.findViewById(R.id.et_comment)).setText("锅底很香，服务周到");
        ((RatingBar) comment.findViewById(R.id.rating)).setProgress(4);
        comment.findViewById(R.id.btn_commit).performClick();
        Tour.run(800);
        assertTrue(comment.isFinishing());
        JsonObject mine = null;
        for (JsonElement e : server.table("evaluations")) {
            mine = e.getAsJsonObject().get("orderId").getAsLong() == id ? e.getAsJsonObject() : mine;
        }
        assertNotNull(mine);
        assertEquals("锅底很香，服务周到", mine.get("content").getAsString());
        assertEquals(1, mine.getAsJsonArray("photos").size());
        assertEquals(1, order(server, id).get("evaluateState").getAsInt());
    }

    // ------------------------------------------------------------ refunds

    @Test
    public void requestARefundSeeItAndCancelIt() {
        long id = paidOrder();
        Activity detail = open(OrderInfoActivity.class, new Intent().putExtra("orderId", id));
        Tour.run(500);
        detail.findViewById(R.id.bt_order_refund).performClick();
        Activity refund = Tour.next();
        assertTrue(refund instanceof OrderRefundActivity);
        Tour.show(refund);
        refund.findViewById(R.id.rl_refundinfo_reason).performClick();
        Intent toReasons = shadowOf(refund).getNextStartedActivity();
        Activity reasons = Tour.start(toReasons);
        assertTrue(reasons instanceof RefundinfoReasonActivity);
        Tour.show(reasons);
        ListView list = reasons.findViewById(R.id.ref_list_view);
        list.performItemClick(list.getChildAt(1), 1, 1);
        reasons.findViewById(R.id.save_butt).performClick();
        Tour.run(200);
        shadowOf(refund).receiveResult(toReasons, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
        String amount = text(refund, R.id.et_refundinfo_money);
        ((EditText) refund.findViewById(R.id.et_refundinfo_money)).setText(".");
        refund.findViewById(R.id.save_butt).performClick();
        assertEquals("退款金额不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) refund.findViewById(R.id.et_refundinfo_money)).setText(amount);
        ((EditText) refund.findViewById(R.id.et_refundinfo_desc)).setText("临时有事去不了");
        refund.findViewById(R.id.save_butt).performClick();
        Tour.run(500);
        assertTrue(refund.isFinishing());
        assertEquals(1, order(server, id).get("refundState").getAsInt());

        Activity history = open(OrderRefundHistoryActivity.class, new Intent().putExtra("orderId", id));
        Tour.run(800);
        List<String> texts = Tour.show(history);
        assertTrue(texts.toString(), texts.contains("临时有事去不了"));
        history.findViewById(R.id.bt_refund_cancel).performClick();
        confirm();
        assertEquals(4, order(server, id).get("refundState").getAsInt());
        assertTrue(history.isFinishing());
    }

    // ------------------------------------------------------------ receiving addresses

    @Test
    public void addAnAddressWithTheRegionPickerThenMakeItTheDefault() {
        Activity addresses = open(MyReceivingAddress.class, new Intent());
        Tour.run(800);
        Tour.show(addresses);
        addresses.findViewById(R.id.ll_add).performClick();
        Activity add = Tour.next();
        assertTrue(add instanceof MyAddressAdd);
        add.findViewById(R.id.ll_address).performClick();
        Intent toPicker = shadowOf(add).getNextStartedActivity();
        Activity picker = Tour.start(toPicker);
        assertTrue(picker instanceof MyAddressList);
        ListView provinces = picker.findViewById(R.id.lv_province);
        provinces.performItemClick(provinces.getChildAt(0), 0, 0);
        Tour.run(200);
        ListView cities = picker.findViewById(R.id.lv_city);
        cities.performItemClick(cities.getChildAt(0), 0, 0);
        Tour.run(200);
        ListView areas = picker.findViewById(R.id.lv_area);
        areas.performItemClick(areas.getChildAt(1), 1, 1);
        Tour.run(200);
        shadowOf(add).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("福建省厦门市湖里区", text(add, R.id.tv_area));
        ((EditText) add.findViewById(R.id.et_username)).setText("艾琳同事");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000005");
        ((EditText) add.findViewById(R.id.et_address)).setText("湖里大道1号");
        ((EditText) add.findViewById(R.id.et_postcode)).setText("361006");
        add.findViewById(R.id.btn_sava).performClick();
        Tour.run(500);
        assertTrue(add.isFinishing());
        JsonObject added = server.find("addresses", "addrStreet", "湖里大道1号");
        assertNotNull(added);
        assertEquals(350206, added.get("cityabCode").getAsLong());
        assertEquals(0, added.get("addrIsDefault").getAsInt());

        Activity again = open(MyReceivingAddress.class, new Intent());
        Tour.run(800);
        row(again.getWindow().getDecorView(), "福建省厦门市湖里区,湖里大道1号").findViewById(R.id.tv_checked).performClick();
        Tour.run(800);
        assertEquals(1, added.get("addrIsDefault").getAsInt());
        assertEquals(0, server.find("addresses", "addrStreet", "中山路8号").get("addrIsDefault").getAsInt());
        Tour.show(again);
        row(again.getWindow().getDecorView(), "福建省厦门市湖里区,湖里大道1号").findViewById(R.id.tv_delete).performClick();
        confirm();
        assertEquals(null, server.find("addresses", "addrStreet", "湖里大道1号"));
        assertEquals(1, server.find("addresses", "addrStreet", "中山路8号").get("addrIsDefault").getAsInt());
        assertEquals("删除地址成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The list row (a child of a ListView) that shows the text. */
    static View row(View view, String text) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = row(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Pays on the pay screen the app has just opened, with erin's pay password; returns the result screen. */
    static Activity payOnNextScreen(String expectedPrice) {
        Activity pay = Tour.next();
        assertTrue(pay instanceof OrderPayActivity);
        Tour.run(500);
        Tour.show(pay);
        assertEquals(expectedPrice, text(pay, R.id.tv_order_price));
        pay.findViewById(R.id.bt_order_pay).performClick();
        typePayPassword(ERIN_PAY_PASSWORD);
        Activity result = Tour.next();
        assertTrue(result instanceof OrderPayResultActivity);
        assertTrue(Tour.show(result).contains("支付成功"));
        return result;
    }

    /** Types as a finger does: one character at a time (the screen's watcher formats each). */
    static void type(EditText field, String digits) {
        for (char c : digits.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    // ------------------------------------------------------------ quick pay

    @Test
    public void quickPayABillWithPartNotDiscounted() {
        double before = balance(server, ERIN);
        Activity take = open(OrderTakeActivity.class, new Intent().putExtra("shopId", 501L).putExtra("noPayText", "酒水"));
        type((EditText) take.findViewById(R.id.et_pay), "120");
        take.findViewById(R.id.cb_favourable).performClick();
        type((EditText) take.findViewById(R.id.et_no_pay), "30");
        Tour.run(1600);
        Tour.show(take);
        // 120 of which 30 is not discounted: the shop's cash-coupon allowance 10 comes off
        assertEquals("￥110.00", text(take, R.id.tv_order_money));
        take.findViewById(R.id.bt_order).performClick();
        Activity result = payOnNextScreen("￥110.00");
        assertEquals(before - 110, balance(server, ERIN), 0.001);
        JsonObject paid = order(server, result.getIntent().getLongExtra("orderId", 0));
        assertEquals(6, paid.get("type").getAsInt());
        assertEquals(5, paid.get("state").getAsInt());
    }

    /** An amount changed after its calculation is not submitted until the new calculation is back. */
    @Test
    public void quickPayWaitsForTheChangedAmountsCalculation() {
        Activity take = open(OrderTakeActivity.class, new Intent().putExtra("shopId", 501L).putExtra("noPayText", "酒水"));
        type((EditText) take.findViewById(R.id.et_pay), "12");
        Tour.run(1600);
        type((EditText) take.findViewById(R.id.et_pay), "0");
        take.findViewById(R.id.bt_order).performClick();
        assertEquals("等待金额计算结果...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------ tickets

    /** Taps the calendar's cell of today, as a finger would. */
    static void tapToday(View calendar) {
        Calendar now = Calendar.getInstance();
        Calendar first = (Calendar) now.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + now.get(Calendar.DAY_OF_MONTH) - 1;
        float density = calendar.getResources().getDisplayMetrics().density;
        float x = calendar.getWidth() / 7f * (cell % 7 + 0.5f);
        float y = 30 * density + 50 * density * (cell / 7 + 0.5f);
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void buyTicketsForTodayAtATravelShop() {
        com.misavan.jiebuy.ui.activitys.common.model.TreeItem ktv = new com.misavan.jiebuy.ui.activitys.common.model.TreeItem();
        ktv.setText("KTV");
        ktv.setOrder(201);
        Activity search = open(com.misavan.jiebuy.ui.activitys.shop.travel.TravelSearchActivity.class,
                new Intent().putExtra("treeNode", ktv));
        Tour.run(800);
        Tour.show(search);
        View shop = row(search.getWindow().getDecorView(), "【星光KTV】");
        ListView shops = (ListView) shop.getParent();
        shops.performItemClick(shop, shops.indexOfChild(shop) + shops.getFirstVisiblePosition(), 0);
        Activity travel = Tour.next();
        assertTrue(travel instanceof TravelFragmentActivity);
        Tour.run(1500);
        Tour.show(travel);
        travel.findViewById(R.id.ll_address).performClick();
        Intent map = shadowOf(travel).getNextStartedActivity();
        assertEquals(24.51, map.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(118.11, map.getDoubleExtra("longitude", 0), 1e-9);
        View buy = travel.findViewById(R.id.buyTicket_btn);
        assertNotNull(buy);
        buy.performClick();
        Activity booking = Tour.next();
        assertTrue(booking instanceof OrderTravelActivity);
        tapToday(booking.findViewById(R.id.popupwindow_calendar));
        Tour.run(500);
        booking.findViewById(R.id.iv_goods_add).performClick();
        Tour.run(500);
        Tour.show(booking);
        assertEquals("￥198.00", text(booking, R.id.tv_order_money));
        booking.findViewById(R.id.bt_order).performClick();
        Activity result = payOnNextScreen("￥198.00");
        JsonObject paid = order(server, result.getIntent().getLongExtra("orderId", 0));
        assertEquals(7, paid.get("type").getAsInt());
        assertEquals(4, paid.get("state").getAsInt());
        assertEquals(2, paid.getAsJsonArray("products").get(0).getAsJsonObject().get("count").getAsInt());
    }

    // ------------------------------------------------------------ the in-store e-menu

    @Test
    public void orderFromTheMenuAtATableThenPayTheRound() {
        // what the table's sound code gives the shop screen: the table
        Touch table = new Touch();
        table.setTableId(31);
        table.setTableCode("8");
        table.setTableName("大厅8号桌");
        GoodsInfo soup = new GoodsInfo();
        soup.setId(5011);
        soup.setName("鸳鸯锅");
        soup.setPrice(68);
        soup.setStock(50);
        com.misavan.jiebuy.ui.activitys.shop.fragments.CartManager.getInstance().clearCart();
        com.misavan.jiebuy.ui.activitys.shop.fragments.CartManager.getInstance().getGoods().clear();
        new ShopBusiness().addToCart(RuntimeEnvironment.getApplication(), soup);
        new ShopBusiness().addToCart(RuntimeEnvironment.getApplication(), soup);

        Activity confirm = open(MenuConfirmActivity.class, new Intent().putExtra("shopId", 501L).putExtra("touch", table));
        Tour.show(confirm);
        confirm.findViewById(R.id.complete_btn).performClick();
        Activity unpaid = Tour.next();
        assertTrue(unpaid instanceof TouchMergeListActivity);
        Tour.run(800);
        Tour.show(unpaid);
        unpaid.findViewById(R.id.cb_touch_all).performClick();
        Tour.run(200);
        assertEquals("合计￥136.00", text(unpaid, R.id.tv_order_money));
        unpaid.findViewById(R.id.bt_order).performClick();
        Activity order = Tour.next();
        assertTrue(order instanceof OrderActivity);
        Tour.run(300);
        assertTrue(Tour.show(order).contains("8号桌"));
        order.findViewById(R.id.bt_order).performClick();
        // the shop's cash-coupon allowance (10) comes off the 136
        payOnNextScreen("￥126.00");

        Activity records = open(MyMenuListActivity.class, new Intent());
        Tour.run(800);
        Tour.show(records);
        records.findViewById(R.id.payYes_btn).performClick();
        Activity paid = Tour.next();
        assertTrue(paid instanceof TouchMergeListActivity);
        Tour.run(800);
        List<String> texts = Tour.show(paid);
        assertTrue(texts.toString(), texts.contains("点餐记录(已支付)"));
        assertTrue(texts.toString(), texts.contains("鸳鸯锅"));
    }

    // ------------------------------------------------------------ rules and error paths

    static final String HOT_POT = "[{\"id\":5011,\"count\":1,\"type\":1}]";

    @Test
    public void aWrongPayPasswordIsRefusedAndNothingIsPaid() {
        double before = balance(server, ERIN);
        OrderInfo info = placeOrder(501, HOT_POT, 1);
        Activity pay = open(OrderPayActivity.class, new Intent().putExtra("orderId", info.getId()));
        Tour.run(500);
        pay.findViewById(R.id.bt_order_pay).performClick();
        typePayPassword("111111");
        Tour.run(300);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(Tour.show(pay).size() > 0);
        assertTrue(shows(shown.getWindow().getDecorView(), "支付密码错误"));
        assertEquals(1, order(server, info.getId()).get("state").getAsInt());
        assertEquals(before, balance(server, ERIN), 0.001);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Presses pay with sound-code pay: the server issues the order's code, the sound-code screen hears the code played and hands it back. */
    void payBySound(Activity pay, long orderId, boolean theOrdersCode) {
        pay.findViewById(R.id.bt_order_pay).performClick();
        Intent listen = null;
        for (int i = 0; i < 500 && (listen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; i++) {
            Tour.run(20);
        }
        long code = Long.parseLong(server.find("waveSends", "orderId", String.valueOf(orderId)).get("code").getAsString());
        Tour.play(theOrdersCode ? code : code == 9999 ? 1000 : code + 1);
        Activity scan = Tour.start(listen);
        assertTrue(scan instanceof com.misavan.jiebuy.ui.activitys.rec.WavesMainActivity);
        for (int i = 0; i < 100 && !scan.isFinishing(); i++) {
            Tour.run(50);
        }
        shadowOf(pay).receiveResult(listen, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        Tour.run(500);
    }

    /** Sound-code pay (深播支付), offered for an order reached by a sound code: another code is refused, the order's own pays it. */
    @Test
    public void soundCodePayTakesTheCodeIssuedForTheOrder() {
        double before = balance(server, ERIN);
        OrderInfo info = placeOrder(501, HOT_POT, 1);
        Activity pay = open(OrderPayActivity.class, new Intent().putExtra("orderId", info.getId()).putExtra("prevWaveCode", "50123"));
        Tour.run(500);
        assertTrue(((android.widget.RadioButton) pay.findViewById(R.id.rb_shenbopay)).isChecked());
        payBySound(pay, info.getId(), false);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "验证码错误"));
        assertEquals(1, order(server, info.getId()).get("state").getAsInt());
        assertEquals(before, balance(server, ERIN), 0.001);

        payBySound(pay, info.getId(), true);
        Activity result = Tour.next();
        assertTrue(result instanceof OrderPayResultActivity);
        assertTrue(Tour.show(result).contains("支付成功"));
        assertEquals(4, order(server, info.getId()).get("state").getAsInt());
        assertEquals(before - order(server, info.getId()).get("payMoney").getAsDouble(), balance(server, ERIN), 0.001);
    }

    @Test
    public void withoutAPayPasswordTheWalletPayOpensItsSetting() {
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        OrderInfo info = placeOrder(501, HOT_POT, 1);
        Activity pay = open(OrderPayActivity.class, new Intent().putExtra("orderId", info.getId()));
        Tour.run(500);
        pay.findViewById(R.id.bt_order_pay).performClick();
        Activity set = Tour.next();
        assertTrue(set instanceof com.misavan.jiebuy.ui.activitys.my.paysecurity.PayPasswordSetActivity);
        Tour.show(set);
    }

    @Test
    public void aDeliveryWithoutAnAddressIsRefused() {
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        OrderInfo info = placeOrder(501, HOT_POT, 1);
        Activity order = open(OrderActivity.class, new Intent().putExtra("orderInfoBo", info));
        Tour.run(300);
        order.findViewById(R.id.rb_to_house).performClick();
        order.findViewById(R.id.bt_order).performClick();
        Tour.run(300);
        assertEquals("收货地址不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(order).getNextStartedActivity());
    }

    @Test
    public void anEmptyCommentIsRefused() {
        long id = paidOrder();
        await(h -> new OrderRequests().loadOrderStatus(h, RuntimeEnvironment.getApplication(), id));
        Activity comment = open(OrderCommentActivity.class, new Intent().putExtra("orderId", id).putExtra("tradeType", 1));
        ((RatingBar) comment.findViewById(R.id.rating)).setProgress(5);
        comment.findViewById(R.id.btn_commit).performClick();
        Tour.run(300);
        assertEquals("评论内容不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(2, order(server, id).get("evaluateState").getAsInt());
    }

    /** At most 15 receiving addresses: with 15 stored the add screen does not open. */
    @Test
    public void theSixteenthAddressIsRefused() {
        assertEquals(2000002, Tour.login("13800000003", "carol123"));
        com.misavan.jiebuy.bl.service.AddressService addresses = new com.misavan.jiebuy.bl.service.AddressService();
        int stored = 0;
        for (JsonElement e : server.table("addresses")) {
            stored += e.getAsJsonObject().get("userId").getAsLong() == 10003 ? 1 : 0;
        }
        for (int i = stored; i < 15; i++) {
            String street = "文化路" + i + "号";
            Message added = await(h -> addresses.addAddress(h, RuntimeEnvironment.getApplication(), "350102", street, "350001",
                    "Carol", null, null, null, "13800000003"));
            assertEquals(String.valueOf(added.obj), 0, added.what);
        }
        Activity list = open(MyReceivingAddress.class, new Intent());
        Tour.run(500);
        list.findViewById(R.id.ll_add).performClick();
        Tour.run(500);
        assertEquals("收货地址最多为15条!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }
}
