/*
 * Robolectric tests that drive the older home screen and the screens it reaches: its tabs and
 * filter popups, scanned codes, web pages and their script bridge, the community photo upload and
 * the sound-code screen. Each result is checked through started intents, shown texts, loaded URLs
 * or the server's records. Screens that should really run are opened with Tour.start and followed
 * with Tour.next. Screens that only need checking are read as intents through nextIntent or
 * getNextStartedActivity, which consumes each one. exec calls the page's JavaScript interface
 * directly by reflection, while pickAndCrop and handBack hand activity results between caller and
 * called screen explicitly.
 */
package com.misavan.jiebuy.home;

import static com.misavan.jiebuy.Tour.app;
import static com.misavan.jiebuy.Tour.fetch;
import static com.misavan.jiebuy.Tour.find;
import static com.misavan.jiebuy.Tour.loadedUrl;
import static com.misavan.jiebuy.Tour.play;
import static com.misavan.jiebuy.Tour.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.media.FaceDetector;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.zxing.ResultPoint;
import com.misavan.jiebuy.Tour;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.prefs.LocationStore;
import com.misavan.jiebuy.ui.activitys.appointment.*;
import com.misavan.jiebuy.ui.activitys.card.ShakeActivity;
import com.misavan.jiebuy.ui.activitys.common.photo.SurfaceViewActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.map.*;
import com.misavan.jiebuy.ui.activitys.my.community.*;
import com.misavan.jiebuy.ui.activitys.my.menu.MyMenuListActivity;
import com.misavan.jiebuy.ui.activitys.my.myticket.MyTicketActivity;
import com.misavan.jiebuy.ui.activitys.order.*;
import com.misavan.jiebuy.ui.activitys.qrcode.camera.CameraManager;
import com.misavan.jiebuy.ui.activitys.qrcode.view.*;
import com.misavan.jiebuy.ui.activitys.rec.WavesMainActivity;
import com.misavan.jiebuy.ui.activitys.set.*;
import com.misavan.jiebuy.ui.activitys.shop.*;
import com.misavan.jiebuy.ui.activitys.shop.collect.MyCollectActivity;
import com.misavan.jiebuy.ui.activitys.shop.search.ShopSearchResultActivity;
import com.misavan.jiebuy.ui.activitys.web.*;
import com.misavan.newsslow.ui.home.NewUserInfoListActiviy;
import com.misavan.newsslow.ui.home.NewsAdInfoActivity;
import com.misavan.slowjournalism.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.List;

/**
 * The older home screen, the web pages and their bridge, the sound-code screen, settings, community pages and
 * the app update, as their user starts them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

    @Before
    public void setUp() {
        Tour.server();
    }

    @After
    public void tearDown() {
        // Clears the ShadowAudioRecord source after every test, so audio set up by one test cannot
        // be read by the next.
        ShadowAudioRecord.clearSource();
    }

    static void login() {
        // Every test in this class that needs a user logs into this account. Login must return
        // 2000002.
        assertEquals(2000002, Tour.login("13800000031", "jiu123"));
    }

    /** The older home screen, as a forced logoff or a registration leaves the user there. */
    static Activity home() {
        return Tour.start(new Intent(app(), MainFragmentActivity.class));
    }

    /** Opens the sound-code screen from the home screen's sign button, with a code playing nearby. */
    static Activity listen(long code) {
        login();
        // The code is played before the sound-code screen opens, so the screen can hear it as soon
        // as it starts.
        play(code);
        // The sign button on a freshly started home screen opens the sound-code screen, which
        // Tour.next() then picks up.
        home().findViewById(R.id.sign_iv).performClick();
        Activity scan = Tour.next();
        assertTrue(scan instanceof WavesMainActivity);
        return scan;
    }

    // ------------------------------------------------------------------ 51. the older home screen

    /** The home tabs show their lists; the mine tab shows the user's totals and order badges, its rows open their screens. */
    @Test
    public void theHomeTabsAndTheMineTabWithTotalsBadgesAndRows() {
        login();
        // A saved location of 厦门 with city code 350200 is stored before the home screen starts,
        // which is why the home screen offers to switch to that city.
        LocationInfo xiamen = new LocationInfo();
        xiamen.setCity("厦门");
        xiamen.setCityCode("350200");
        new LocationStore().setLocationInfo(app(), xiamen);
        Activity home = home();
        Tour.run(500);
        assertTrue(Tour.show(home).containsAll(List.of("全国  |  切换到厦门", "老街火锅")));   // HomeFragment2: shops of every area
        // Tapping the switch label moves from the all-area list to the city's list. The label then
        // reads the other way round.
        tapText(home, "全国  |  切换到厦门");
        Tour.run(800);
        assertTrue(Tour.show(home).containsAll(List.of("厦门  |  切换到全国", "老街火锅")));   // HomeFragment3: the city's shops
        home.findViewById(R.id.tab_2).performClick();
        Tour.run(800);
        assertTrue(Tour.show(home).containsAll(List.of("同城", "附近", "分享老街火锅得红包")));   // HomeFragment: appointments
        home.findViewById(R.id.tab_5).performClick();
        Tour.run(1000);
        List<String> mine = Tour.show(home);
        assertTrue(mine.toString(), mine.containsAll(List.of("小九", "逛街也赚钱", "￥66.60", "我的社区", "邀请好友")));
        assertEquals("1", text(home, R.id.waitpay_num));          // order 90031 waits to be paid
        assertEquals("1", text(home, R.id.mysure_num));           // order 90032 waits for the user's receipt
        assertEquals(View.GONE, home.findViewById(R.id.othersure_num).getVisibility());

        // Each entry holds a table view id, a row index and the screen that row must start. Every
        // started intent is consumed by nextIntent, so one row's intent cannot satisfy the next
        // row's check.
        Object[][] rows = {
            {R.id.uitableview0, 0, AllMyOrderActivity.class}, {R.id.uitableview1, 0, MyCollectActivity.class},
            {R.id.uitableview1, 1, MyTicketActivity.class}, {R.id.uitableview1, 2, MyMenuListActivity.class},
            {R.id.uitableview3, 0, CooperationActivity.class}, {R.id.uitableview3, 1, OpinionActivity.class},
            {R.id.uitableview5, 0, ShareActivity.class},
        };
        for (Object[] row : rows) {
            ((UITableView) home.findViewById((Integer) row[0])).getRowView().get((Integer) row[1]).performClick();
            assertEquals(((Class<?>) row[2]).getName(), nextIntent().getComponent().getClassName());
        }
        // The wait-to-pay badge opens the order list with state 1.
        home.findViewById(R.id.waitpay_relay).performClick();
        Intent toPay = nextIntent();
        assertEquals(WaitAppraiseOrderActivity.class.getName(), toPay.getComponent().getClassName());
        assertEquals(1, toPay.getIntExtra("state", 0));
        home.findViewById(R.id.tv_setting).performClick();
        assertEquals(SystemSetActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    /** The shop tab's popups: the industries (the stand-in's, loaded by the home screen's version check) and the
     *  saved city's districts narrow the shops; the sort list picks one order; the service options take several. */
    @Test
    public void theShopTabsPopupsSortAndFilterTheShops() {
        // Only the city name is saved here, with no city code, and no login is done. The districts
        // offered below come from that saved city.
        LocationInfo xiamen = new LocationInfo();
        xiamen.setCity("厦门");
        new LocationStore().setLocationInfo(app(), xiamen);
        Activity home = home();
        home.findViewById(R.id.tab_3).performClick();
        Tour.run(1000);
        assertEquals(List.of("老街火锅", "星光KTV"), shops(home));
        // pick returns the rows of the popup it opened and then selects one: rows are 所有 at 0 and
        // 美食 at 1, so position 1 narrows the list to 美食, and the tab shows it.
        assertEquals(List.of("所有", "美食", "休闲娱乐", "生活服务"), pick(home, R.id.tab_rb_a, 1));
        assertEquals("美食", text(home, R.id.tab_rb_a));
        assertEquals(List.of("老街火锅"), shops(home));
        // Position 2 of the districts is 湖里区. Combined with the 美食 filter it leaves no shop, which
        // shows that the filters stack.
        assertEquals(List.of("所有", "思明区", "湖里区"), pick(home, R.id.tab_rb_b, 2));
        assertEquals(List.of(), shops(home));               // no 美食 in 湖里区
        // Switching the district to position 1 (思明区) while 美食 stays selected brings the shop back.
        pick(home, R.id.tab_rb_b, 1);
        assertEquals("思明区", text(home, R.id.tab_rb_b));
        assertEquals(List.of("老街火锅"), shops(home));

        home.findViewById(R.id.tab_rb_c).performClick();
        // The sort popup is found as the application's latest popup window, which is the one the
        // tab click just opened.
        android.widget.PopupWindow sort = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        ListView orders = sort.getContentView().findViewById(R.id.listview_one);
        assertEquals(5, orders.getCount());
        // The list's click listener is given only the position, with a null view. Picking a sort
        // order closes the popup and puts the chosen order on the tab.
        orders.performItemClick(null, 2, 2);   // 距离最近
        Tour.run(800);
        assertFalse(sort.isShowing());
        assertEquals("距离最近", text(home, R.id.tab_rb_c));
        assertTrue(Tour.show(home).contains("老街火锅"));

        home.findViewById(R.id.tab_rb_d).performClick();
        android.widget.PopupWindow services = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        ListView options = services.getContentView().findViewById(R.id.listview_one);
        // Six service options. Unlike the sort list, picking one keeps the popup open, and only
        // btn_ok applies the choice and closes it.
        assertEquals(6, options.getCount());
        options.performItemClick(null, 0, 0);  // 有实景
        assertTrue(services.isShowing());      // several may be checked before confirming
        services.getContentView().findViewById(R.id.btn_ok).performClick();
        Tour.run(800);
        assertFalse(services.isShowing());
    }

    /** Opens the filter popup of a shop tab and picks the row at position; gives the texts of its rows. */
    static List<String> pick(Activity home, int tab, int position) {
        // The tab click opens the popup, which is taken as the latest popup window. Each row's
        // TreeItem text is collected before the click, so the returned list shows the popup as it
        // was opened.
        home.findViewById(tab).performClick();
        ListView list = shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.listview_one);
        List<String> rows = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(((com.misavan.jiebuy.ui.activitys.common.model.TreeItem) list.getItemAtPosition(i)).getText());
        }
        // The 800 ms wait lets the filtered shop list reload before the caller reads it with
        // shops().
        list.performItemClick(null, position, position);
        Tour.run(800);
        return rows;
    }

    /** The names of the shops in the shop tab's list. */
    static List<String> shops(Activity home) {
        // Takes the first ListView under maincontent and keeps only ShopInfo items. An empty
        // result therefore means no shops, even if the list has rows of other kinds.
        ListView list = (ListView) find(home.findViewById(R.id.maincontent), ListView.class);
        List<String> names = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof com.misavan.jiebuy.bl.vo.ShopInfo) {
                names.add(((com.misavan.jiebuy.bl.vo.ShopInfo) list.getItemAtPosition(i)).getShopName());
            }
        }
        return names;
    }

    /** The scanner hands the home screen what it read (request 1, extra "result"): a shop, an order to copy, a page. */
    @Test
    public void aScannedCodeOpensItsShopCopiesItsOrderOrOpensItsPage() {
        login();
        Activity home = home();
        // A scanned link with a shopid parameter opens the shop screen with that id as a long
        // extra, here 502.
        scanned(home, "http://203.0.113.10:8080/app/check_phone.html?shopid=502");
        Activity shop = Tour.next();
        assertTrue(shop instanceof ShopFragmentActivity);
        assertEquals(502, shop.getIntent().getLongExtra("shopId", 0));

        // type 1001 with id 90031 copies that order. The order screen gets a new OrderInfo whose
        // id is greater than 90031, and the order's dish is shown.
        scanned(home, "http://203.0.113.10:8080/app/download_x9.html?type=1001&id=90031");
        Activity order = Tour.next();
        assertTrue(order instanceof OrderActivity);
        OrderInfo copy = (OrderInfo) order.getIntent().getSerializableExtra("orderInfoBo");
        assertTrue(copy.getId() > 90031);
        assertTrue(Tour.show(order).contains("鸳鸯锅"));

        // A plain page link opens the web screen with ?sessionId= and the current user's session
        // appended. The server's page for that session shows the user's name.
        scanned(home, "http://203.0.113.10:8080/app/download.html");
        Activity page = Tour.next();
        assertTrue(page instanceof WebViewActivity);
        String sessionId = new DataManager(app()).loadCurrentUser(app()).getSessionId();
        assertEquals("http://203.0.113.10:8080/app/download.html?sessionId=" + sessionId, loadedUrl(page));
        assertTrue(fetch(loadedUrl(page)).contains("<p class=\"user\">小九</p>"));

        // the scanner's viewfinder darkens all but the framing square the decoder reads, and marks the points it finds
        ViewfinderView finder = new ViewfinderView(home, null);
        finder.layout(0, 0, 480, 800);
        // A result point is passed through the forwarder before drawing, so the drawn frame
        // includes a marked point.
        new ResultPointForwarder(finder).foundPossibleResultPoint(new ResultPoint(0, 0));
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        finder.draw(new Canvas(shot));
        Rect frame = CameraManager.get().getFramingRect(home);
        assertEquals(app().getResources().getColor(R.color.viewfinder_mask), shot.getPixel(frame.left / 2, frame.top / 2));
        assertTrue(shot.getPixel(frame.centerX(), frame.centerY()) != shot.getPixel(frame.left / 2, frame.top / 2));
    }

    static void scanned(Activity home, String text) {
        // Hands the home screen what the scanner would return: request code 1, RESULT_OK and the
        // text in extra "result". The 500 ms wait lets the home screen act on it.
        shadowOf(home).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", text));
        Tour.run(500);
    }

    // ------------------------------------------------------------------ 46-48. web pages and their bridge

    /** The city's page from the stand-in, with the user's session; a call of its script opens the shop it names. */
    @Test
    public void aWebPageLoadsWithTheSessionAndItsBridgeCallOpensTheShop() {
        login();
        // Opens the web screen with the city page's URL and session passing switched on.
        Activity page = web(WebViewActivity.class, "http://203.0.113.1:8080/app/index.html?cityCode=350200", true);
        String html = fetch(loadedUrl(page));
        assertTrue(html, html.contains("<h1>城市首页</h1>") && html.contains("小九"));
        // The bridge call embedded in the page's HTML must equal the JSON this test sends, so the
        // test and the page use the same call shape.
        String call = "{\"name\":\"jumpType\",\"params\":{\"type\":1001,\"id\":\"501\"}}";
        assertTrue(html.contains("common.exec(JSON.stringify(" + call + "))"));
        exec(page, call);
        Activity shop = Tour.next();
        assertTrue(shop instanceof ShopFragmentActivity);
        assertEquals(501, shop.getIntent().getLongExtra("shopId", 0));
        assertTrue(Tour.show(shop).contains("老街火锅"));
    }

    /** Every call a page's script can make opens its screen with the extras that screen reads. */
    @Test
    public void everyBridgeCallOpensItsScreen() {
        login();
        Activity page = web(WebViewActivity.class, "http://203.0.113.1:8080/app/index.html", true);
        String url = "http://203.0.113.10:8080/app/shopSettled.html";
        String session = new DataManager(app()).loadCurrentUser(app()).getSessionId();
        // Each entry holds the bridge name and its params (written with single quotes, which exec
        // turns into double quotes). Next comes the expected screen class, or null where only the
        // intent's action is checked. Last is an expected extra as key=prefix, where a key
        // beginning with data. is read from the Bundle extra "data".
        Object[][] calls = {
            {"jumpType", "{type:1002,id:'5011',title:'鸳鸯锅'}", WebViewActivity.class, "url=http://203.0.113.1:8080/app/product_detail.html?productId=5011"},
            {"jumpType", "{type:1003,id:'77',title:'资讯'}", WebViewActivity.class, "url=http://203.0.113.1:8080/app/communityNewsDel.html?cmsInfoId=77&userId=10031"},
            {"jumpType", "{type:1004,id:'1',title:'美食',isGood:'1'}", ShopSearchResultActivity.class, "data.industryId=1"},
            {"jumpType", "{type:1005}", ShopSearchResultActivity.class, "data.card=true"},
            {"jumpType", "{type:1006}", ShakeActivity.class, null},
            {"jumpType", "{type:1007}", AppointmentListActivity.class, "hot_appointment=1"},
            {"jumpType", "{type:1008,id:'701'}", AppointmentDetails.class, "type=1"},
            {"jumpType", "{type:1009,id:'3',title:'社区'}", WebViewActivity.class, "url=http://203.0.113.1:8080/app/community_news.html?cmsTypeId=3&busiId=0"},
            {"jumpType", "{type:1010,url:'" + url + "',title:'入驻'}", WebViewActivity.class, "sessionId=" + session},
            {"jumpType", "{type:1010,url:'" + url + "',button:'share',shareTitle:'入驻'}", ShareWebViewActivity.class, "shareTitle=入驻"},
            {"jumpType", "{type:1010,url:'" + url + "',isPhoto:'1'}", UpPhotoWebView.class, "sessionId=" + session},
            {"jumpType", "{type:1011,url:'" + url + "'}", null, Intent.ACTION_VIEW},
            {"jumpType", "{type:1012,url:'" + url + "'}", WebViewActivityNoTitle.class, "isPullToRefreshWebView=false"},
            {"jumpType", "{type:1013,prodId:'5011',shopId:'501',title:'鸳鸯锅'}", CommodityInfoActivity.class, "prodId=5011"},
            {"jumpType", "{type:1014,url:'" + url + "'}", WebViewActivity.class, "url=" + url + "?lon="},
            {"jumpType", "{type:1020}", BusinessMap.class, null},
            {"jump", "{url:'" + url + "'}", WebViewActivity.class, "isSessionId=true"},
            {"map", "{address:'中山路1号',latitude:24.45,longitude:118.08}", ShopMap.class, "address=中山路1号"},
            {"X9Camera", "{shopId:'501'}", ShopCameraActivity.class, "shopId=501"},
            {"operateType", "{type:1003,phoneNumber:'4000000000'}", null, Intent.ACTION_DIAL},
            {"author", "{id:'301'}", NewUserInfoListActiviy.class, "authorId=301"},
            {"jumpTo", "{url:'http://203.0.113.10:8080/news/app/newsDetail.html?newInId=5',id:5}", NewsAdInfoActivity.class, "id=5"},
        };
        for (Object[] c : calls) {
            String what = c[0] + " " + c[1];
            exec(page, "{name:'" + c[0] + "',params:" + c[1] + "}");
            // Each call's intent is consumed here, so every entry is checked against the intent
            // its own call started, and a call that started nothing fails with its description.
            Intent intent = shadowOf((android.app.Application) app()).getNextStartedActivity();
            assertNotNull(what, intent);
            if (c[2] == null) {
                assertEquals(what, c[3], intent.getAction());
                continue;
            }
            assertEquals(what, ((Class<?>) c[2]).getName(), intent.getComponent().getClassName());
            if (c[3] != null) {
                // split with a limit of 2 keeps any '=' in the value, so url=...?productId=5011
                // gives the key url and the whole URL. The check is a prefix match, so the 1014
                // entry accepts any longitude after lon=.
                String[] kv = ((String) c[3]).split("=", 2);
                // substring(5) strips "data." from the key, so data.industryId reads industryId
                // from the data bundle.
                Object value = kv[0].startsWith("data.") ? intent.getBundleExtra("data").get(kv[0].substring(5))
                        : intent.getExtras().get(kv[0]);
                assertTrue(what + " " + intent.getExtras(), String.valueOf(value).startsWith(kv[1]));
            }
            // Each intent is also started for real. The screen must not finish at once, except
            // ShakeActivity, and it is finished before the next call.
            Activity target = Tour.start(intent);
            assertFalse(what, target.isFinishing() && !(target instanceof ShakeActivity));
            target.finish();
        }
    }

    /** The mine tab's community row opens the community page; its avatar opens my info page, whose
     *  script asks for a photo: picked from the album, cropped to a face and uploaded, its id handed to the page. */
    @Test
    @Config(shadows = FaceFinder.class)
    public void myCommunityPagesTakeAPhotoFromTheAlbumCroppedAndUploaded() throws Exception {
        login();
        Activity home = home();
        home.findViewById(R.id.tab_5).performClick();
        Tour.run(1000);
        ((UITableView) home.findViewById(R.id.uitableview2)).getRowView().get(0).performClick();
        Activity community = Tour.next();
        assertTrue(community instanceof MyCommunityActivity);
        String session = new DataManager(app()).loadCurrentUser(app()).getSessionId();
        // The community page is loaded with the session id appended, and the server's page for it
        // shows the user's name.
        assertEquals("http://community.api.example/UserHome.aspx?sessionId=" + session, loadedUrl(community));
        assertTrue(fetch(loadedUrl(community)).contains("<h1>我的社区</h1><p class=\"user\">小九</p>"));
        community.findViewById(R.id.img_tx).performClick();
        Activity info = Tour.next();
        assertTrue(info instanceof MySQInfoActivity);
        String html = fetch(loadedUrl(info));
        // The info page's script asks for a photo with operateType type 1001. pickAndCrop below
        // sends that same call.
        assertTrue(html, html.contains("common.exec(JSON.stringify({\"name\":\"operateType\",\"params\":{\"type\":1001}}))"));

        // The FaceFinder shadow returns this count from findFaces, so the cropper sees exactly one
        // face.
        FaceFinder.faces = 1;
        Activity crop = pickAndCrop(info, picture(300));
        // complete_butt ends the crop. handBack then delivers its result to the info screen, which
        // uploads the picture.
        crop.findViewById(R.id.complete_butt).performClick();
        handBack(info, crop);
        String callback = loadedUrl(info);
        // The page learns the uploaded file's id through a javascript: URL loaded into its
        // WebView. The id is the text between the parentheses and must be a key of the server's
        // files.
        assertTrue(callback, callback.startsWith("javascript:GLB.appSelectPhotoCallback("));
        String fileId = callback.substring(callback.indexOf('(') + 1, callback.indexOf(')'));
        assertNotNull(Tour.server().files.get(fileId));
        Tour.show(info);

        exec(info, "{\"name\":\"operateType\",\"params\":{\"type\":1002}}");   // the page's "done"
        assertTrue(info.isFinishing());
    }

    /** The cropper refuses a picture in which the phone finds no face; nothing is uploaded. */
    @Test
    @Config(shadows = FaceFinder.class)
    public void aCommunityPhotoWithoutAFaceIsRefused() throws Exception {
        login();
        Activity info = Tour.start(new Intent(app(), MySQInfoActivity.class));
        // With 0 faces the cropper refuses. The server's file count is compared before and after
        // to prove that nothing was uploaded.
        FaceFinder.faces = 0;
        int files = Tour.server().files.size();
        Activity crop = pickAndCrop(info, picture(300));
        crop.findViewById(R.id.complete_butt).performClick();
        handBack(info, crop);
        assertEquals("不是人脸，请重新上传图片", ShadowToast.getTextOfLatestToast());
        assertEquals(files, Tour.server().files.size());
    }

    /** The page's script asks for a photo; the user picks the album and the album hands back the picture. */
    static Activity pickAndCrop(Activity page, File picture) {
        // The photo request opens a dialog whose album button starts a chooser for a result. The
        // chooser's result is handed back with the picture's file Uri.
        exec(page, "{\"name\":\"operateType\",\"params\":{\"type\":1001}}");
        ShadowDialog.getLatestDialog().findViewById(R.id.album_btn).performClick();
        ShadowActivity shadow = shadowOf(page);
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, album.getAction());
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Receiving the picture makes the page ask for the crop screen for a result. That intent
        // is copied and started, so the crop screen actually runs.
        ShadowActivity.IntentForResult cropRequest = shadow.getNextStartedActivityForResult();
        assertNotNull(cropRequest);
        Activity crop = Tour.start(new Intent(cropRequest.intent));
        assertTrue(crop instanceof SurfaceViewActivity);
        return crop;
    }

    /** The called screen finishes; its result goes back to the screen that asked for it. */
    static void handBack(Activity caller, Activity called) {
        // Waits up to 100 × 50 ms for the called screen to finish, and fails if it does not.
        for (int i = 0; i < 100 && !called.isFinishing(); i++) {
            Tour.run(50);
        }
        assertTrue(called.isFinishing());
        // Passes the called screen's result code and data to the caller under the called screen's
        // own intent. The 1500 ms wait lets the upload and the page callback complete.
        shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
        Tour.run(1500);
    }

    /** The phone's face detector (a device; here it finds the set number of faces). */
    @Implements(FaceDetector.class)
    public static class FaceFinder {
        /**
         * Static, so each test sets it before the shadow is used. The value outlives the test,
         * which is why both photo tests set it explicitly.
         */
        static int faces;

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] found) {
            // Only the count is returned; no Face entries in found are filled in.
            return faces;
        }
    }

    /** A picture of side x side pixels in the phone's storage, as the album or the camera leaves it. */
    static File picture(int side) throws IOException {
        // The file is named by its side, so two calls with the same side write the same file. The
        // bitmap is one flat colour, saved as PNG at quality 100.
        File file = new File(app().getFilesDir(), "picture" + side + ".png");
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(230, 180, 150));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Activity web(Class<? extends Activity> type, String url, boolean session) {
        // Passes the URL, an empty title and the isSessionId flag as given by the caller.
        return Tour.start(new Intent(app(), type).putExtra("url", url).putExtra("title", "").putExtra("isSessionId", session));
    }

    /** A call of the page's script into the bridge (window.common.exec), a second after the last one. */
    static void exec(Activity page, String json) {
        WebView view = (WebView) find(page.getWindow().getDecorView(), WebView.class);
        Object common = shadowOf(view).getJavascriptInterface("common");
        try {
            // The bridge object is the WebView's JavaScript interface named "common". Its public
            // startTime is set to 0 first, so a call is accepted even right after the previous
            // one. Single quotes are then turned into double quotes, and reflection failures
            // become an AssertionError.
            common.getClass().getField("startTime").setLong(common, 0);
            common.getClass().getMethod("exec", String.class).invoke(common, json.replace('\'', '"'));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Tour.run(100);
    }

    // ------------------------------------------------------------------ 18. scan a sound code

    /** The code heard is looked up (wave/request) and its order opens to be paid, with the code. */
    @Test
    public void aSoundCodeHeardOpensItsOrder() {
        // 606031 is a code the server knows. The order that opens carries it as prevWaveCode along
        // with order 90031, and the sound-code screen finishes itself.
        Activity scan = listen(606031);
        Tour.show(scan);
        Activity order = Tour.next();
        assertTrue(order instanceof OrderActivity);
        assertEquals("606031", order.getIntent().getStringExtra("prevWaveCode"));
        assertEquals(90031, ((OrderInfo) order.getIntent().getSerializableExtra("orderInfoBo")).getId());
        assertTrue(scan.isFinishing());
        assertTrue(Tour.show(order).toString(), Tour.show(order).contains("鸳鸯锅"));
    }

    /** After the screen was left and shown again, a code heard still opens its order. */
    @Test
    public void aSoundCodeHeardAfterComingBackOpensItsOrder() {
        login();
        // Built with an ActivityController so its lifecycle can be driven step by step, unlike
        // Tour.start.
        org.robolectric.android.controller.ActivityController<WavesMainActivity> scan =
                org.robolectric.Robolectric.buildActivity(WavesMainActivity.class).setup();
        Tour.run(300);
        // The screen is paused and stopped before the code plays, then restarted and resumed
        // after, so only the resumed screen can hear it.
        scan.pause().stop();
        Tour.run(300);
        play(606031);
        scan.restart().resume();
        Activity order = Tour.next();
        assertTrue(order instanceof OrderActivity);
        assertEquals("606031", order.getIntent().getStringExtra("prevWaveCode"));
    }

    /** A four-digit code is not looked up: it goes back to the screen that asked, as result 10000. */
    @Test
    public void aFourDigitCodeGoesBackToTheScreenThatAsked() {
        // 4321 has four digits, so no lookup is made. The screen finishes with result code 10000
        // and the code as the string extra "code".
        Activity scan = listen(4321);
        for (int i = 0; i < 100 && !scan.isFinishing(); i++) {
            Tour.run(50);
        }
        assertTrue(scan.isFinishing());
        assertEquals(10000, shadowOf(scan).getResultCode());
        assertEquals("4321", shadowOf(scan).getResultIntent().getStringExtra("code"));
    }

    /** A code the server does not know is refused with its message; the screen keeps listening. */
    @Test
    public void anUnknownSoundCodeIsRefused() {
        Activity scan = listen(123456);
        // Waits up to 100 × 50 ms for any toast; the refusal must be the latest one, and the
        // screen must still be open.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Tour.run(50);
        }
        assertEquals("无效的声波码", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    static void tapText(Activity a, String text) {
        List<View> found = new java.util.ArrayList<View>();
        // findViewsWithText matches any view whose text contains the given text, ignoring case.
        // The first match is clicked, and no match fails with the text as the message.
        a.getWindow().getDecorView().findViewsWithText((java.util.ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
        found.get(0).performClick();
    }

    static Intent nextIntent() {
        // Consumes the next started intent. The non-null check gives a clear failure when a click
        // started nothing.
        Intent intent = shadowOf((android.app.Application) app()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
