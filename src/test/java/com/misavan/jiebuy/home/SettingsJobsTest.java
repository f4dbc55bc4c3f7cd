package com.misavan.jiebuy.home;

import static com.misavan.jiebuy.Tour.app;
import static com.misavan.jiebuy.Tour.fetch;
import static com.misavan.jiebuy.Tour.loadedUrl;
import static com.misavan.jiebuy.Tour.text;
import static com.misavan.jiebuy.home.HomeJobsTest.exec;
import static com.misavan.jiebuy.home.HomeJobsTest.handBack;
import static com.misavan.jiebuy.home.HomeJobsTest.login;
import static com.misavan.jiebuy.home.HomeJobsTest.nextIntent;
import static com.misavan.jiebuy.home.HomeJobsTest.picture;
import static com.misavan.jiebuy.home.HomeJobsTest.pickAndCrop;
import static com.misavan.jiebuy.home.HomeJobsTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.misavan.jiebuy.Tour;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.set.AboutUsActivity;
import com.misavan.jiebuy.ui.activitys.set.AuthLogActivity;
import com.misavan.jiebuy.ui.activitys.set.CooperationActivity;
import com.misavan.jiebuy.ui.activitys.set.HelpActivity;
import com.misavan.jiebuy.ui.activitys.set.OpinionActivity;
import com.misavan.jiebuy.ui.activitys.set.SetActivity;
import com.misavan.jiebuy.ui.activitys.set.ShareActivity;
import com.misavan.jiebuy.ui.activitys.set.SystemSetActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.web.ShareWebViewActivity;
import com.misavan.jiebuy.ui.activitys.web.UpPhotoWebView;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.ui.servers.DownLoadService;
import com.misavan.jiebuy.util.AuthLogger;
import com.misavan.slowjournalism.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

import standin.StandInServer;

/** Settings, about, share the app, feedback, cooperation, the photo and share pages, and the app update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = Tour.server();
    }

    /** The server publishes a release: the stand-in reads its data file again (reset) with this version record. */
    void publish(String version, int updateType) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/standin/data.json").toPath()),
                "UTF-8")).getAsJsonObject();
        data.getAsJsonObject("version").addProperty("version", version);
        data.getAsJsonObject("version").addProperty("updateType", updateType);
        File file = File.createTempFile("standin-release", ".json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        System.setProperty("standin.data", file.getPath());
        try {
            server.reset();
        } finally {
            System.clearProperty("standin.data");
            file.delete();
        }
    }

    // ------------------------------------------------------------------ 46. settings, about, share, feedback

    /** The version row checks the stand-in's record (no update asked), the log row shows the WiFi log,
     *  about opens the user protocol page from the stand-in. */
    @Test
    public void settingsCheckTheVersionShowTheWifiLogAndTheProtocolPage() {
        login();
        AuthLogger.debug("wifi", "认证成功");
        Activity set = Tour.start(new Intent(app(), SystemSetActivity.class));
        assertTrue(Tour.show(set).contains("1.0"));
        UITableView account = set.findViewById(R.id.uitableview1);
        account.getRowView().get(0).performClick();
        Tour.run(1000);
        assertEquals(app().getString(R.string.new_version), ShadowToast.getTextOfLatestToast());
        account.getRowView().get(1).performClick();
        Activity log = Tour.next();
        assertTrue(log instanceof AuthLogActivity);
        assertTrue(text(log, R.id.authlog_information).contains("wifi: 认证成功"));

        ((UITableView) set.findViewById(R.id.uitableview3)).getRowView().get(0).performClick();
        Activity about = Tour.next();
        assertTrue(about instanceof AboutUsActivity);
        assertTrue(Tour.show(about).contains("@Example Studio"));
        ((UITableView) about.findViewById(R.id.uitableview1)).getRowView().get(0).performClick();
        Activity protocol = Tour.next();
        assertTrue(protocol instanceof WebViewActivity);
        assertTrue(fetch(loadedUrl(protocol)).contains("<h1>用户协议</h1>"));
    }

    /** Share the app: the QR code shown reads as the user's download link; copy puts the text and link on the clipboard. */
    @Test
    public void shareTheAppShowsTheQrCodeOfTheDownloadLink() throws Exception {
        assertEquals(2000002, Tour.login("13800000021", "dora123"));
        Activity share = Tour.start(new Intent(app(), ShareActivity.class));
        ImageView qr = share.findViewById(R.id.share_downloadimage);
        for (int i = 0; i < 100 && qr.getDrawable() == null; i++) {
            Tour.run(50);
        }
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals(server.baseUrl() + "/app/download.html?recom=dora", link);
        assertTrue(fetch(link).contains("下载小九"));
        Tour.show(share);

        share.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("推荐小九手机应用，玩全城签到游戏，享逛街赚钱乐趣" + link, clip.getPrimaryClip().getItemAt(0).getText().toString());
        share.findViewById(R.id.btn_message).performClick();
        Intent sms = nextIntent();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").endsWith(link));
    }

    /** Feedback: the text and phone are sent (usersuggestinfo/up_suggest), kept by the server, and the screen closes. */
    @Test
    public void feedbackIsSentAndKept() {
        login();
        Activity opinion = Tour.start(new Intent(app(), OpinionActivity.class));
        ((EditText) opinion.findViewById(R.id.et_content)).setText("声波签到很方便");
        ((EditText) opinion.findViewById(R.id.et_phone)).setText("13800000031");
        opinion.findViewById(R.id.btn_submit).performClick();
        Tour.run(1000);
        assertTrue(opinion.isFinishing());
        JsonArray kept = server.table("suggestions");
        JsonObject last = kept.get(kept.size() - 1).getAsJsonObject();
        assertEquals("声波签到很方便", last.get("content").getAsString());
        assertEquals(10031, last.get("userId").getAsLong());
    }

    /** An empty feedback is refused on the screen; nothing is sent. */
    @Test
    public void emptyFeedbackIsRefused() {
        login();
        Activity opinion = Tour.start(new Intent(app(), OpinionActivity.class));
        int kept = server.table("suggestions").size();
        opinion.findViewById(R.id.btn_submit).performClick();
        Tour.run(500);
        assertEquals("请填写您的意见", ShadowToast.getTextOfLatestToast());
        assertFalse(opinion.isFinishing());
        assertEquals(kept, server.table("suggestions").size());
    }

    /** Cooperation lists its offers: three open their pages from the stand-in, the sign-in one the shop of the sign-in
     *  service. Help and the settings web page are started by Android from their manifest entries. */
    @Test
    public void cooperationOffersOpenTheirPagesAndHelpAndTheSetPageOpen() {
        Activity coop = Tour.start(new Intent(app(), CooperationActivity.class));
        ListView list = coop.findViewById(R.id.lv_list);
        assertEquals(4, list.getAdapter().getCount());
        String[] titles = { "<h1>商家入驻</h1>", "<h1>区域代理</h1>", "<h1>广告宣传</h1>" };
        for (int i = 0; i < titles.length; i++) {
            list.getAdapter().getView(i, null, list).findViewById(R.id.btm_into).performClick();
            Activity page = Tour.start(nextIntent());
            assertTrue(page instanceof WebViewActivity);
            assertTrue(fetch(loadedUrl(page)).contains(titles[i]));
        }
        list.getAdapter().getView(3, null, list).findViewById(R.id.btm_into).performClick();
        Activity shop = Tour.start(nextIntent());
        assertTrue(shop instanceof ShopFragmentActivity);
        Tour.run(800);
        assertTrue(Tour.texts(shop).contains("小九签到服务"));

        Activity help = Tour.start(new Intent(app(), HelpActivity.class));
        assertEquals(2, ((UITableView) help.findViewById(R.id.uiTableView)).getRowView().size());
        String rules = "http://203.0.113.10:8080/app/rules/activityRulesList.html";
        Activity set = Tour.start(new Intent(app(), SetActivity.class).putExtra("title", "声波介绍").putExtra("url", rules));
        assertEquals(rules, loadedUrl(set));
        assertTrue(Tour.show(set).contains("声波介绍"));
    }

    // ------------------------------------------------------------------ 48. photo and share pages

    /** A page's call opens the photo page; its script asks for a photo, taken with the camera, cropped and
     *  uploaded, the file id handed to the page. A share page's button shares the link the page gave. */
    @Test
    public void aPhotoPageTakesAPhotoWithTheCameraAndASharePageSharesItsLink() throws Exception {
        login();
        Activity page = web(WebViewActivity.class, "http://203.0.113.1:8080/app/index.html", true);
        String url = "http://203.0.113.10:8080/app/shopSettled.html";
        exec(page, "{name:'jumpType',params:{type:1010,isPhoto:'1',url:'" + url + "',title:'入驻'}}");
        Activity photo = Tour.next();
        assertTrue(photo instanceof UpPhotoWebView);
        exec(photo, "{name:'operateType',params:{type:1001}}");
        ShadowDialog.getLatestDialog().findViewById(R.id.photograph_btn).performClick();
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture(240).toPath(), new File(out.getPath()).toPath());   // what the camera app saves
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropRequest = shadowOf(photo).getNextStartedActivityForResult().intent;
        Activity crop = Tour.start(new Intent(cropRequest));
        crop.findViewById(R.id.complete_butt).performClick();
        handBack(photo, crop);
        String callback = loadedUrl(photo);
        assertTrue(callback, callback.startsWith("javascript:GLB.appSelectPhotoCallback("));
        assertNotNull(server.files.get(callback.substring(callback.indexOf('(') + 1, callback.indexOf(')'))));
        exec(photo, "{name:'operateType',params:{type:1010}}");
        assertEquals("javascript:GLB.appIntefaceAdd();", loadedUrl(photo));

        exec(page, "{name:'jumpType',params:{type:1010,button:'share',url:'" + url + "',shareTitle:'商家入驻',"
                + "shareDesc:'来小九开店',shareUrl:'" + url + "'}}");
        Activity shared = Tour.next();
        assertTrue(shared instanceof ShareWebViewActivity);
        View button = shared.findViewById(R.id.ib__nav_share);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("来小九开店" + url, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A picked picture smaller than 100 px a side is refused before the cropper. */
    @Test
    public void aTooSmallPictureIsRefused() throws Exception {
        login();
        Activity photo = web(UpPhotoWebView.class, "http://203.0.113.10:8080/app/shopSettled.html", true);
        exec(photo, "{name:'operateType',params:{type:1001}}");
        ShadowDialog.getLatestDialog().findViewById(R.id.album_btn).performClick();
        Intent album = shadowOf(photo).getNextStartedActivityForResult().intent;
        shadowOf(photo).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(80))));
        assertEquals("图片尺寸太小", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(photo).getNextStartedActivityForResult());
    }

    // ------------------------------------------------------------------ the app update

    /** The version check finds the stand-in's newer release; "update now" downloads it with its notification
     *  and hands the package to Android's installer. */
    @Test
    public void aNewerReleaseIsDownloadedWithItsNotificationAndHandedToTheInstaller() throws Exception {
        publish("2.1.0", 1);   // a release newer than the app
        try {
            Activity set = Tour.start(new Intent(app(), SystemSetActivity.class));
            ((UITableView) set.findViewById(R.id.uitableview1)).getRowView().get(0).performClick();
            Tour.run(1000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("v2.1.0", ((android.widget.TextView) dialog.findViewById(R.id.version_tv_dialog)).getText().toString());
            assertEquals("修复若干问题", ((android.widget.TextView) dialog.findViewById(R.id.updatecontent_tv_dialog)).getText().toString());
            dialog.findViewById(R.id.updatesure_btn_dialog).performClick();
            Intent service = shadowOf((android.app.Application) app()).getNextStartedService();
            assertEquals(server.baseUrl() + "/download/app.apk", service.getStringExtra("apkUrl"));

            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);
            Intent install = null;
            for (int i = 0; i < 200 && install == null; i++) {
                Tour.run(50);
                install = shadowOf((android.app.Application) app()).getNextStartedActivity();
            }
            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            try (ZipFile apk = new ZipFile(install.getData().getPath())) {
                String manifest = new String(apk.getInputStream(apk.getEntry("AndroidManifest.txt")).readAllBytes(), "UTF-8");
                assertTrue(manifest, manifest.contains("versionName=2.1.0"));
            }
            NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals("下载完成", shadowOf(shadowOf(notifications).getNotification(0)).getContentTitle());
        } finally {
            server.reset();
        }
    }

    /** A forced release offered when the home screen opens has no "later" button. */
    @Test
    public void aForcedReleaseCannotBePutOff() throws Exception {
        publish("2.1.0", 3);   // a release newer than the app
        try {
            Tour.start(new Intent(app(), com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity.class));
            Tour.run(1000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(View.GONE, dialog.findViewById(R.id.updatecancel_btn_dialog).getVisibility());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.updatesure_btn_dialog).getVisibility());
        } finally {
            server.reset();
        }
    }
}
