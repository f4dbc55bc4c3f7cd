package com.misavan.jiebuy.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.misavan.jiebuy.Tour;
import com.misavan.jiebuy.ui.activitys.common.base.BaseWebActivity;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.slowjournalism.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** The shop jobs from where their user starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopJobsTest {

    static final String PKG = "com.misavan.slowjournalism";
    private StandInServer server;
    private String aliceShops;
    private String aliceGoods;

    @Before
    public void setUp() {
        server = Tour.server();
        aliceShops = alice().get("collectShops").toString();
        aliceGoods = alice().get("collectGoods").toString();
    }

    @After
    public void restore() {
        alice().add("collectShops", com.google.gson.JsonParser.parseString(aliceShops));
        alice().add("collectGoods", com.google.gson.JsonParser.parseString(aliceGoods));
    }

    static JsonObject alice() {
        return Tour.server().find("users", "id", "10001");
    }

    static Intent intent(Class<?> type) {
        return new Intent().setClassName(PKG, type.getName());
    }

    /** A web page of the app, whose script then calls the bridge as window.common.exec(...) does. */
    static BaseWebActivity page() {
        return (BaseWebActivity) Tour.start(intent(WebViewActivity.class).putExtra("url", "http://203.0.113.10:8080/app/index.html")
                .putExtra("title", "首页"));
    }

    static void bridge(BaseWebActivity page, String params) {
        page.startTime = 0;
        page.exec("{\"name\":\"jumpType\",\"params\":" + params + "}");
    }

    static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        Tour.run(600);
    }

    /** The row view the list's adapter makes for the first item whose texts contain the given one. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).toString().contains(text)) {
                row.setTag(R.id.tv_title, i);
                return row;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** Taps the row of a list (header rows count) whose texts contain the given one. */
    static void tapRow(ListView list, String text) {
        View row = row(list, text);
        int position = (Integer) row.getTag(R.id.tv_title);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Tour.run(600);
    }

    static ListView list(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView found = list(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static List<String> texts(View v) {
        List<String> out = new java.util.ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static Intent nextIntent() {
        Tour.run(300);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static ShopFragmentActivity openShop(long shopId) {
        ShopFragmentActivity shop = (ShopFragmentActivity) Tour.start(intent(ShopFragmentActivity.class).putExtra("shopId", shopId));
        Tour.run(1500);
        return shop;
    }

    static View page(ShopFragmentActivity shop, int index) {
        ViewPager pager = shop.findViewById(R.id.tab_pager);
        pager.setCurrentItem(index);
        Tour.run(300);
        return shop.fragments.get(index).getView();
    }

    // ------------------------------------------------------------ browse a shop

    /** A page's bridge call 1001 opens the shop: its goods, reviews, cameras and details; favourite and un-favourite it. */
    @Test
    public void aPageOpensAShopWithItsGoodsReviewsCamerasAndDetailsAndTheUserFavouritesIt() {
        Tour.login("13800000001", "alice123");
        bridge(page(), "{\"type\":1001,\"id\":\"501\"}");
        ShopFragmentActivity shop = (ShopFragmentActivity) Tour.next();
        Tour.run(1500);
        List<String> shown = Tour.show(shop);
        assertTrue(shown.toString(), shown.contains("老街火锅") && shown.contains("思明区"));
        List<String> goods = texts(page(shop, 0));
        assertTrue(goods.toString(), goods.contains("鸳鸯锅") && goods.contains("锅底") && goods.contains("本地满100.0包邮！"));
        int all = 0, bad = 0;
        for (com.google.gson.JsonElement e : server.table("evaluations")) {
            if (e.getAsJsonObject().get("shopId").getAsInt() == 501) {
                all++;
                bad += e.getAsJsonObject().get("score").getAsDouble() < 3 ? 1 : 0;
            }
        }
        List<String> reviews = texts(page(shop, 1));
        assertTrue(reviews.toString(), reviews.contains("全部" + all) && reviews.contains("差评" + bad) && reviews.contains("排队太久"));
        List<String> cameras = texts(page(shop, 2));
        assertTrue(cameras.toString(), cameras.contains("大堂") && cameras.contains("后厨"));
        List<String> details = texts(page(shop, 3));
        assertTrue(details.toString(), details.contains("中山路1号") && details.contains("营业时间：10:00-22:00"));
        Tour.show(shop);

        click(shop, R.id.ib__nav_collect);
        assertTrue(ShadowToast.showedToast("收藏成功"));
        assertTrue(alice().getAsJsonArray("collectShops").contains(new JsonPrimitive(501)));
        click(shop, R.id.ib__nav_collect);
        assertTrue(ShadowToast.showedToast("收藏已取消"));
        assertFalse(alice().getAsJsonArray("collectShops").contains(new JsonPrimitive(501)));
    }

    /** From the shop: its photos, a report (refused while empty), a review's order, contact, dial, map and share. */
    @Test
    public void theShopHandsOnToItsPhotosReportReviewOrderContactDialMapAndShare() {
        Tour.login("13800000001", "alice123");
        ShopFragmentActivity shop = openShop(501);

        click(shop, R.id.iv_shop_photo_pic);
        Activity photos = Tour.next();
        Tour.run(800);
        assertEquals(2, ((android.widget.GridView) photos.findViewById(R.id.gridview_shop_photo)).getAdapter().getCount());

        View details = page(shop, 3);
        assertTrue(details.findViewById(R.id.reportshop_lin).performClick());
        Activity report = Tour.next();
        assertEquals("老街火锅", ((TextView) report.findViewById(R.id.report_shopname)).getText().toString());
        click(report, R.id.report_btn);
        assertTrue(ShadowToast.showedToast("请选择举报类型或输入举报内容"));
        ((android.widget.RadioButton) report.findViewById(R.id.report_rb4)).setChecked(true);
        ((EditText) report.findViewById(R.id.report_ed)).setText("菜不新鲜");
        click(report, R.id.report_btn);
        assertTrue(ShadowToast.showedToast("举报成功"));
        assertTrue(report.isFinishing());
        JsonArray complaints = server.table("complaints");
        JsonObject last = complaints.get(complaints.size() - 1).getAsJsonObject();
        assertEquals("菜不新鲜", last.get("content").getAsString());
        assertEquals(501, last.get("shopId").getAsInt());
        assertEquals(10001, last.get("userId").getAsInt());

        assertTrue(row(list(page(shop, 1)), "汤底很香").findViewById(R.id.bt_order_info).performClick());
        Activity order = Tour.next();
        Tour.run(800);
        assertEquals(90009L, order.getIntent().getLongExtra("orderId", 0));
        assertTrue(row((ListView) order.findViewById(R.id.appraiseOrder_list_view), "鸳鸯锅") != null);

        click(shop, R.id.iv_contact);
        Intent chat = nextIntent();
        assertEquals("com.misavan.jiebuy.ui.easeui.officialchat.OfficialChatActivity", chat.getComponent().getClassName());
        assertEquals("em_x9_10002", chat.getStringExtra("userId"));
        assertEquals("老街火锅", chat.getStringExtra("name"));

        assertTrue(details.findViewById(R.id.shoptel_tv).performClick());
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0592-1234567", dial.getDataString());

        assertTrue(details.findViewById(R.id.tv_addrst).performClick());
        Intent map = nextIntent();
        assertEquals("com.misavan.jiebuy.ui.activitys.map.ShopMap", map.getComponent().getClassName());
        assertEquals(24.45, map.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(118.08, map.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("中山路1号", map.getStringExtra("address"));

        click(shop, R.id.ib__nav_share);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** Favouriting needs a login: a logged-out user is sent to the login screen and nothing is stored. */
    @Test
    public void aLoggedOutUserIsSentToLoginToFavouriteAShop() {
        ShopFragmentActivity shop = openShop(502);
        click(shop, R.id.ib__nav_collect);
        assertEquals(LoginByPwdActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    /** A shop the server does not know: its message shows and the screen closes. */
    @Test
    public void anUnknownShopShowsTheServersMessageAndCloses() {
        ShopFragmentActivity shop = openShop(999);
        assertTrue(ShadowToast.showedToast("店铺不存在"));
        assertTrue(shop.isFinishing());
    }

    // ------------------------------------------------------------ goods detail and the cart

    static void pageScript(BaseWebActivity page, String name, String params) {
        page.startTime = 0;
        page.exec("{\"name\":\"" + name + "\",\"params\":" + params + "}");
        Tour.run(400);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Goods tab: + puts goods in the cart; a row opens its detail, whose page adds one more; checkout hands the order on. */
    @Test
    public void theUserFillsTheCartFromTheGoodsTabAndTheGoodsPageThenChecksOut() {
        Tour.login("13800000001", "alice123");
        ShopFragmentActivity shop = openShop(501);
        ListView goods = list(page(shop, 0));
        assertTrue(row(goods, "鸳鸯锅").findViewById(R.id.iv_goods_add).performClick());
        Tour.run(1500);
        assertEquals("1", text(shop, R.id.tv_buynumber));
        assertEquals("￥68.00", text(shop, R.id.tv_shopping_money));

        tapRow(goods, "肥牛");
        BaseWebActivity detail = (BaseWebActivity) Tour.next();
        assertEquals("http://203.0.113.10:8080/app/product_detail.html?productId=5012", detail.getIntent().getStringExtra("url"));
        pageScript(detail, "operateType", "{\"type\":1002,\"operate\":\"add\"}");
        assertEquals("2", text(detail, R.id.tv_buynumber));
        assertEquals("￥100.00", text(detail, R.id.tv_shopping_money));
        Tour.show(detail);
        assertTrue(alice().getAsJsonArray("visits").toString().contains("{\"id\":5012,\"type\":2}"));

        click(detail, R.id.tv_determine);
        Tour.run(1500);
        Intent handOver = nextIntent();
        assertEquals("com.misavan.jiebuy.ui.activitys.order.OrderActivity", handOver.getComponent().getClassName());
        com.misavan.jiebuy.bl.vo.OrderInfo order = (com.misavan.jiebuy.bl.vo.OrderInfo) handOver.getSerializableExtra("orderInfoBo");
        assertEquals(2, order.getProducts().size());
        assertEquals(100.0, order.getTotalMoney(), 0.001);
        JsonArray orders = server.table("orders");
        assertEquals(orders.get(orders.size() - 1).getAsJsonObject().get("id").getAsLong(), order.getId());
    }

    /** A page's bridge call 1013 opens goods by id: it is loaded, favourited and un-favourited, and the cart popup empties. */
    @Test
    public void aPageOpensGoodsByIdWhichTheUserFavouritesAndPutsInTheCart() {
        Tour.login("13800000001", "alice123");
        bridge(page(), "{\"type\":1013,\"prodId\":\"5011\",\"shopId\":\"501\",\"title\":\"鸳鸯锅\"}");
        BaseWebActivity detail = (BaseWebActivity) Tour.next();
        Tour.run(800);
        click(detail, R.id.ib__nav_collect);
        assertTrue(alice().getAsJsonArray("collectGoods").contains(new JsonPrimitive(5011)));
        click(detail, R.id.ib__nav_collect);
        assertFalse(alice().getAsJsonArray("collectGoods").contains(new JsonPrimitive(5011)));

        click(detail, R.id.tv_determine);
        assertTrue(ShadowToast.showedToast("请添加商品！"));
        pageScript(detail, "operateType", "{\"type\":1002,\"operate\":\"add\"}");
        pageScript(detail, "operateType", "{\"type\":1002,\"operate\":\"add\"}");
        assertEquals("￥136.00", text(detail, R.id.tv_shopping_money));
        click(detail, R.id.car_relay);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(popup.getContentView()).toString(), texts(popup.getContentView()).contains("鸳鸯锅"));
        assertTrue(popup.getContentView().findViewById(R.id.goodscar_cleartv).performClick());
        Tour.run(300);
        assertEquals("￥0.00", text(detail, R.id.tv_shopping_money));
        assertFalse(popup.isShowing());
    }

    /** The cart takes no more than the stock (the third of two is refused); - in the cart popup and on the row take one off. */
    @Test
    public void theCartRefusesMoreThanTheStockAndItsMinusButtonsTakeOneOff() {
        JsonObject beef = server.find("shops", "id", "501").getAsJsonArray("goods").get(1).getAsJsonObject();
        JsonObject stock = beef.deepCopy();
        beef.addProperty("stock", 2);
        try {
            ShopFragmentActivity shop = openShop(501);
            ListView goods = list(page(shop, 0));
            for (int i = 0; i < 3; i++) {
                row(goods, "肥牛").findViewById(R.id.iv_goods_add).performClick();
                Tour.run(200);
            }
            assertTrue(ShadowToast.showedToast("库存不足"));
            Tour.run(1000);
            assertEquals("2", text(shop, R.id.tv_buynumber));
            click(shop, R.id.shopCar_lin);
            android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(row(list(popup.getContentView()), "肥牛").findViewById(R.id.carpop_minus).performClick());
            assertEquals("1", text(shop, R.id.tv_buynumber));
            assertTrue(row(goods, "肥牛").findViewById(R.id.iv_goods_add).performClick());
            Tour.run(1000);
            assertTrue(row(goods, "肥牛").findViewById(R.id.iv_goods_minus).performClick());
            Tour.run(300);
            assertEquals("1", text(shop, R.id.tv_buynumber));
            click(shop, R.id.tv_determine);
            assertEquals(LoginByPwdActivity.class.getName(), nextIntent().getComponent().getClassName());
        } finally {
            beef.add("stock", stock.get("stock"));
        }
    }

    // ------------------------------------------------------------ search shops

    static void search(Activity screen, String word) {
        ((EditText) screen.findViewById(R.id.et_search)).setText(word);
        click(screen, R.id.bt_search);
    }

    /** A search lists the matching shops, one of which opens; the word stays in the history until cleared; a blank search opens nothing. */
    @Test
    public void aSearchListsTheMatchingShopsAndIsKeptInTheHistory() {
        Activity screen = Tour.start(intent(com.misavan.jiebuy.ui.activitys.shop.search.ShopSearchActivity.class));
        search(screen, "  ");
        assertNull(nextIntent());
        search(screen, "火 锅");
        Activity results = Tour.next();
        Tour.run(1000);
        List<String> shown = Tour.show(results);
        assertTrue(shown.toString(), shown.contains("老街火锅") && !shown.contains("星光KTV"));
        tapRow(list(results.getWindow().getDecorView()), "老街火锅");
        Intent shop = nextIntent();
        assertEquals(ShopFragmentActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(501L, shop.getLongExtra("shopId", 0));

        screen = Tour.start(intent(com.misavan.jiebuy.ui.activitys.shop.search.ShopSearchActivity.class));
        List<String> again = Tour.show(screen);
        assertTrue(again.toString(), again.contains("火锅") && again.contains("KTV"));
        ListView history = screen.findViewById(R.id.listview_search_history);
        assertEquals(1, history.getAdapter().getCount());
        click(screen, R.id.tv_clear);
        assertEquals(View.GONE, screen.findViewById(R.id.lin_history).getVisibility());
        android.database.Cursor logged = com.misavan.jiebuy.data.db.JieBuyDatabase.getInstance(screen).querySearchLogs(0);
        assertEquals(0, logged.getCount());
        logged.close();
    }

    /** A page's bridge call 1004 opens the search results of a category: its industry's shops, and of those the ones with its flags. */
    @Test
    public void aPageOpensTheShopListOfItsCategory() {
        bridge(page(), "{\"type\":1004,\"id\":\"2\",\"title\":\"休闲娱乐\"}");
        Activity results = Tour.next();
        Tour.run(1000);
        List<String> shown = Tour.show(results);
        assertTrue(shown.toString(), shown.contains("星光KTV") && !shown.contains("老街火锅"));

        bridge(page(), "{\"type\":1004,\"id\":\"1\",\"title\":\"美食\",\"isEntity\":\"1\"}");
        results = Tour.next();
        Tour.run(1000);
        shown = Tour.show(results);
        assertTrue(shown.toString(), shown.contains("没有找到该店铺") && !shown.contains("老街火锅"));
    }

    // ------------------------------------------------------------ collections

    static void confirm() {
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.submit_butt).performClick());
        Tour.run(1000);
    }

    /** My collection: the collected shop opens and is removed; the collected goods, one taken off the shelf, and one removed. */
    @Test
    public void theUsersCollectionsListShopsAndGoodsWhichAreRemoved() {
        Tour.login("13800000001", "alice123");
        Activity mine = Tour.start(intent(com.misavan.jiebuy.ui.activitys.shop.collect.MyCollectActivity.class));
        com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView rows = mine.findViewById(R.id.uitableview1);
        rows.getRowView().get(0).performClick();
        Activity shops = Tour.next();
        Tour.run(800);
        ListView shopList = list(shops.getWindow().getDecorView());
        tapRow(shopList, "星光KTV");
        assertEquals(502L, nextIntent().getLongExtra("shopId", 0));
        assertTrue(row(shopList, "星光KTV").findViewById(R.id.iv_shop_collect).performClick());
        confirm();
        assertEquals(0, alice().getAsJsonArray("collectShops").size());
        assertFalse(texts(shopList).toString(), texts(shopList).contains("星光KTV"));

        rows.getRowView().get(1).performClick();
        Activity goods = Tour.next();
        Tour.run(1000);
        List<String> shown = Tour.show(goods);
        assertTrue(shown.toString(), shown.contains("全部宝贝(2)") && shown.contains("已失效(1)") && shown.contains("小包3小时"));
        ListView all = list(goods.getWindow().getDecorView());
        assertTrue(row(all, "小包3小时").findViewById(R.id.iv_shop_collect).performClick());
        confirm();
        assertEquals("[5022]", alice().getAsJsonArray("collectGoods").toString());
        shown = Tour.show(goods);
        assertTrue(shown.toString(), shown.contains("全部宝贝(1)") && !shown.contains("小包3小时"));
    }

    // ------------------------------------------------------------ shop cameras and video

    static org.robolectric.shadows.ShadowVideoView player(Activity video) {
        return shadowOf((android.widget.VideoView) video.findViewById(R.id.videoView));
    }

    static void comment(Activity video, String text) {
        ((EditText) video.findViewById(R.id.et_chat)).setText(text);
        click(video, R.id.btn_send);
    }

    /** The shop's camera tab: a camera plays its stream after the advert, with its comments; the user adds one (not a blank one),
     *  and a pull then still brings the older comments. */
    @Test
    public void aShopCameraPlaysWithItsCommentsAndTheUserAddsOne() {
        Tour.login("13800000001", "alice123");
        for (int i = 0; i < 10; i++) {
            JsonObject older = server.table("cameraComments").get(0).getAsJsonObject().deepCopy();
            older.addProperty("content", "旧留言" + i);
            older.addProperty("time", 1400000000000L + i);
            server.table("cameraComments").add(older);
        }
        ShopFragmentActivity shop = openShop(501);
        tapRow(list(page(shop, 2)), "大堂");
        Activity video = Tour.next();
        Tour.run(1000);
        assertEquals("rtsp://video.example/live/cam5011", player(video).getVideoURIString());
        assertEquals(View.VISIBLE, video.findViewById(R.id.img_videoAd).getVisibility());
        player(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, video.findViewById(R.id.img_videoAd).getVisibility());
        List<String> shown = Tour.show(video);
        assertTrue(shown.toString(), shown.contains("欢迎来看直播") && shown.contains("老街火锅"));

        comment(video, "   ");
        assertTrue(ShadowToast.showedToast("输入的内容不能为空"));
        comment(video, "好热闹");
        Tour.run(800);
        assertTrue(texts(video.findViewById(R.id.frame_content)).toString(), texts(video.findViewById(R.id.frame_content)).contains("好热闹"));
        JsonArray comments = server.table("cameraComments");
        assertEquals("好热闹", comments.get(comments.size() - 1).getAsJsonObject().get("content").getAsString());
        ListView shownComments = (ListView) Tour.find(video.findViewById(R.id.frame_content), ListView.class);
        int shownBefore = shownComments.getAdapter().getCount();
        shownComments.setSelection(0);
        Tour.run(200);
        Tour.pull(shownComments);   // the one older comment left off the first page of ten
        assertEquals(shownBefore + 1, shownComments.getAdapter().getCount());

        click(video, R.id.tv_order);
        assertTrue(video.isFinishing());
        assertEquals(8001, shadowOf(video).getResultCode());
    }

    /** A camera with a viewing password: the video server answers 99, the app asks for it, a wrong one is refused, the right one plays. */
    @Test
    public void aCameraWithAPasswordPlaysOnlyWithTheRightOne() {
        Intent camera = intent(com.misavan.jiebuy.ui.activitys.video.VideoActivity.class).putExtra("shopId", 501L).putExtra("deviceId", "cam5012");
        for (String password : new String[] { "1234", "8888" }) {
            Activity video = Tour.start(new Intent(camera));
            Tour.run(800);
            android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            ((EditText) ask.findViewById(R.id.et_password)).setText(password);
            ask.findViewById(R.id.btn_commit).performClick();
            Tour.run(800);
            assertEquals(password.equals("8888") ? "rtsp://video.example/live/cam5012" : null, player(video).getVideoURIString());
        }
        assertTrue(ShadowToast.showedToast("密码错误"));
    }

    /** A shop without cameras shows so, and the user's reminder reaches the shop. */
    @Test
    public void aShopWithoutCamerasIsRemindedToSetThemUp() {
        Tour.login("13800000001", "alice123");
        ShopFragmentActivity shop = openShop(502);
        View cameras = page(shop, 2);
        assertTrue(texts(cameras).toString(), texts(cameras).toString().contains("暂无实景"));
        assertTrue(cameras.findViewById(R.id.no_chat_btn).performClick());
        Tour.run(600);
        assertTrue(ShadowToast.showedToast("已提醒"));
        assertTrue(server.find("shops", "id", "502").getAsJsonArray("cameraRequests").contains(new JsonPrimitive(10001)));
    }

    /** The live list of the area's cameras (VideoListActivity, started by its manifest entry) opens a camera, and from it the shop. */
    @Test
    public void theLiveListOpensACameraAndThenItsShop() {
        Tour.login("13800000001", "alice123");
        Activity live = Tour.start(intent(com.misavan.jiebuy.ui.activitys.video.VideoListActivity.class));
        Tour.run(800);
        tapRow(list(live.getWindow().getDecorView()), "老街火锅");
        Activity video = Tour.next();
        Tour.run(800);
        assertEquals("rtsp://video.example/live/cam5011", player(video).getVideoURIString());
        click(video, R.id.tv_order);
        assertEquals(501L, nextIntent().getLongExtra("shopId", 0));
    }

    /** A shop's video page (ShopCameraInfoActivity, started by its manifest entry) loads the shop's videos page and shares it. */
    @Test
    public void theShopsVideoPageLoadsAndIsShared() {
        Activity info = Tour.start(intent(com.misavan.jiebuy.ui.activitys.shop.camera.ShopCameraInfoActivity.class)
                .putExtra("shopId", 501L).putExtra("deviceName", "老街火锅"));
        android.webkit.WebView web = info.findViewById(R.id.webview);
        assertEquals("http://203.0.113.10:8080/app/touch/query_shop_videos.html?shopId=501", shadowOf(web).getLastLoadedUrl());
        assertTrue(Tour.show(info).contains("老街火锅"));
        click(info, R.id.ib__nav_share);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
