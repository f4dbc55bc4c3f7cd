package com.misavan.newsslow;

import static com.misavan.jiebuy.Tour.fetch;
import static com.misavan.jiebuy.Tour.find;
import static com.misavan.jiebuy.Tour.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.misavan.jiebuy.Tour;
import com.misavan.jiebuy.api.ServerConfig;
import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseWebActivity;
import com.misavan.jiebuy.ui.activitys.init.InitActivity;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.ModifyInfoActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.newsslow.ui.acitivitycenter.ActivityCenterConsultAddActivity;
import com.misavan.newsslow.ui.acitivitycenter.ActivityCenterConsultListActicity;
import com.misavan.newsslow.ui.acitivitycenter.ActivityCenterInfoListActicity;
import com.misavan.newsslow.ui.base.BaseNewsSlowFragmentActivity;
import com.misavan.newsslow.ui.home.NewUserInfoListActiviy;
import com.misavan.newsslow.ui.home.NewsAdInfoActivity;
import com.misavan.newsslow.ui.home.NewsInfoActivity;
import com.misavan.newsslow.ui.home.NewsSlowMainActivity;
import com.misavan.newsslow.ui.my.MyCollectActivity;
import com.misavan.newsslow.ui.my.MyConsultListActivity;
import com.misavan.newsslow.ui.my.MyEarningsActivity;
import com.misavan.newsslow.ui.my.MyReadHistoryActivity;
import com.misavan.newsslow.ui.my.MyUserInfoActivity;
import com.misavan.newsslow.ui.my.PushActivity;
import com.misavan.newsslow.ui.my.SetActivity;
import com.misavan.newsslow.ui.my.SetTextActivity;
import com.misavan.newsslow.ui.my.ShopListActivity;
import com.misavan.slowjournalism.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

/** The news reader's jobs from the screens their user starts them on, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Tour.server();
        new HomeManager().markFirstInto(app);
    }

    // ------------------------------------------------------------------ jobs

    /** The launcher opens the news tabs; a tab lists its type; an article opens, takes a font size and is shared. */
    @Test
    public void readTheNewsTabsOpenAnArticleSetItsFontAndShareIt() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.misavan.slowjournalism", InitActivity.class.getName());
        Tour.start(launcher);
        Activity main = Tour.next();
        assertTrue(main instanceof NewsSlowMainActivity);
        Tour.run(1000);
        ListView all = listWith(main, "今日快讯");
        List<String> rows = texts(all);
        assertTrue(rows.toString(), rows.containsAll(List.of("城市慢生活", "街头小吃视频", "专栏：老街故事", "周末去哪儿")));
        assertTrue(rows.toString(), rows.containsAll(List.of("快读", "专栏", "慢编辑")));   // the 推荐 tab labels each type
        assertEquals("慢读", rows.get(rows.indexOf("城市慢生活") + 1));                      // as its tab names it

        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        Tour.run(800);
        boolean fastTab = false;
        for (ListView list : lists(main)) {
            List<String> shown = texts(list);
            fastTab |= shown.contains("今日快讯") && !shown.contains("城市慢生活") && !shown.contains("周末去哪儿");
        }
        assertTrue(fastTab);
        Tour.show(main);

        tap(all, "城市慢生活");
        Activity article = Tour.next();
        assertTrue(article instanceof NewsInfoActivity);
        String url = loadedUrl(article);
        assertTrue(url, url.contains("newInId=1") && url.contains("\"mode\":\"bright\""));
        assertTrue(fetch(url).contains("<h1>城市慢生活</h1>"));

        article.findViewById(R.id.ib_nav_more).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.getWindow().findViewById(R.id.tv_huge).performClick();
        Tour.run(200);
        assertEquals("javascript:appInterface({'fontSize':\"1.2\",'mode':\"bright\"});", loadedUrl(article));
        menu.getWindow().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clip.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("走走停停") && copied.contains("newsDetail.html?newInId=1"));
        assertTrue(ShadowToast.showedToast("已复制到剪切板"));
        assertFalse(menu.isShowing());
        article.findViewById(R.id.ib_nav_more).performClick();
        menu.getWindow().findViewById(R.id.btn_weChat).performClick();   // this phone has no WeChat: the share reports the error
        Tour.run(200);
        assertFalse(menu.isShowing());
    }

    /** The article page's "author" call opens the author's column list with the author's header. */
    @Test
    public void theArticlePagesAuthorLinkOpensTheAuthorsNewsList() {
        Activity article = openArticle(4);
        assertTrue(fetch(loadedUrl(article)).contains("common.exec(JSON.stringify({name:\"author\",params:{id:\"301\"}}))"));
        ((BaseWebActivity) article).exec("{\"name\":\"author\",\"params\":{\"id\":\"301\"}}");
        Activity author = Tour.next();
        assertTrue(author instanceof NewUserInfoListActiviy);
        Tour.run(500);
        List<String> shown = Tour.show(author);
        assertTrue(shown.toString(), shown.containsAll(List.of("慢编辑", "写慢新闻", "专栏：老街故事")));
        assertFalse(shown.toString(), shown.contains("城市慢生活"));   // the column list: type 4 of this author only

        // left again before the author's avatar has failed to load: the late failure finds the page gone
        Tour.server().find("authors", "authorId", "301").addProperty("authorAvaterId", 8299);
        Tour.server().files.put("8299", new byte[] { 1, 2, 3 });
        ImageLoader.getInstance().pause();
        try {
            ((BaseWebActivity) article).exec("{\"name\":\"author\",\"params\":{\"id\":\"301\"}}");
            Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityController<?> left = Robolectric.buildActivity(NewUserInfoListActiviy.class, again).setup();
            Tour.run(500);
            left.pause().stop().destroy();
        } finally {
            ImageLoader.getInstance().resume();
        }
        Tour.run(1000);
    }

    /** A page's "jumpTo" call opens the ad article, signed with the user's session. */
    @Test
    public void thePagesJumpToCallOpensTheAdArticle() {
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        Activity article = openArticle(1);
        String ad = "http://203.0.113.10:8080/news/app/newsDetail.html?newInId=5";
        ((BaseWebActivity) article).exec("{\"name\":\"jumpTo\",\"params\":{\"url\":\"" + ad + "\",\"id\":5}}");
        Activity page = Tour.next();
        assertTrue(page instanceof NewsAdInfoActivity);
        String sessionId = new DataManager(app).loadCurrentUser(app).getSessionId();
        assertEquals(ad + "&sessionId=" + sessionId, loadedUrl(page));
        assertTrue(fetch(loadedUrl(page)).contains("<h1>周末去哪儿</h1>"));
    }

    /** Tab 2's interaction blocks, a block's activities, an activity's page. */
    @Test
    public void browseAnInteractionBlockAndOpenAnActivity() {
        Activity main = main();
        main.findViewById(R.id.tab_2).performClick();
        Tour.run(800);
        tap(listWith(main, "亲子活动"), "亲子活动", R.id.img_photo);
        Activity block = Tour.next();
        assertTrue(block instanceof ActivityCenterInfoListActicity);
        Tour.run(500);
        List<String> shown = Tour.show(block);
        assertTrue(shown.toString(), shown.containsAll(List.of("亲子活动", "海边捡贝壳", "亲子烘焙")));
        tap(listWith(block, "海边捡贝壳"), "海边捡贝壳");
        Activity page = Tour.next();
        assertTrue(page instanceof NewsInfoActivity);
        String html = fetch(loadedUrl(page));
        assertTrue(html, html.contains("<h1>海边捡贝壳</h1>") && html.contains("环岛路"));
    }

    /** Tab 2's consult list, the pen, a question sent; after a pull it stands first in the list. */
    @Test
    public void askAConsultQuestionAndItStandsInTheList() throws Exception {
        assertEquals(2000002, Tour.login("13800000003", "carol123"));
        Activity list = openConsultList();
        List<String> before = Tour.show(list);
        assertTrue(before.toString(), before.containsAll(List.of("咨询问答", "周末活动要预约吗？", "不用预约，直接来。")));

        pen(list).performClick();
        Activity ask = Tour.next();
        assertTrue(ask instanceof ActivityCenterConsultAddActivity);
        ((EditText) ask.findViewById(R.id.et_content)).setText("雨天活动照常吗？");
        ask.findViewById(R.id.menu_right_text).performClick();
        Tour.run(500);
        assertTrue(ShadowToast.showedToast("提交成功"));
        assertTrue(ask.isFinishing());

        ListView questions = listWith(list, "周末活动要预约吗？");
        Tour.pull(questions);
        List<String> after = texts(questions);
        int mine = after.indexOf("雨天活动照常吗？");
        assertTrue(after.toString(), mine >= 0 && mine < after.indexOf("周末活动要预约吗？"));
        assertTrue(after.toString(), after.subList(mine, mine + 3).contains("Carol"));   // the asker's name on its row
    }

    /** MyFragment's rows: my collection, my reading history, my consults; a collected article opens. */
    @Test
    public void myCollectionReadingHistoryAndConsults() {
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        Activity main = myTab();

        main.findViewById(R.id.relay_myCollect).performClick();
        Activity collect = Tour.next();
        assertTrue(collect instanceof MyCollectActivity);
        Tour.run(500);
        List<String> collected = Tour.show(collect);
        assertTrue(collected.toString(), collected.containsAll(List.of("城市慢生活", "慢读", "街头小吃视频", "视频",
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(1500000000000L)))));
        tap(listWith(collect, "街头小吃视频"), "街头小吃视频");
        Activity article = Tour.next();
        assertTrue(loadedUrl(article), loadedUrl(article).endsWith("newInId=3&config={\"fontSize\":0.8,\"mode\":\"bright\"}"));

        main.findViewById(R.id.relay_myReadHistory).performClick();
        Activity history = Tour.next();
        assertTrue(history instanceof MyReadHistoryActivity);
        Tour.run(500);
        List<String> read = Tour.show(history);
        assertTrue(read.toString(), read.contains("今日快讯") && !read.contains("城市慢生活"));

        main.findViewById(R.id.relay_myHistory).performClick();
        Activity consults = Tour.next();
        assertTrue(consults instanceof MyConsultListActivity);
        Tour.run(500);
        List<String> mine = Tour.show(consults);
        assertTrue(mine.toString(), mine.containsAll(List.of("活动适合几岁孩子？", "三岁以上。")));
        assertFalse(mine.toString(), mine.contains("周末活动要预约吗？"));
    }

    /** My profile (nickname, sex and birthday saved), settings with push and font size, earnings, log-out. */
    @Test
    public void myProfileSettingsAndEarnings() throws Exception {
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        Activity main = myTab();
        assertTrue(Tour.show(main).contains("小红"));

        main.findViewById(R.id.relay_my).performClick();
        Activity profile = Tour.next();
        assertTrue(profile instanceof MyUserInfoActivity);
        assertEquals("小红", ((TextView) profile.findViewById(R.id.tv_myNickname)).getText().toString());
        profile.findViewById(R.id.relay_nickName).performClick();
        Activity nick = Tour.next();
        assertTrue(nick instanceof ModifyInfoActivity);
        Tour.type(nick, R.id.modify_edit, "小红帽");
        nick.findViewById(R.id.save_butt).performClick();
        for (int i = 0; i < 250 && !nick.isFinishing(); i++) {
            Tour.run(20);
        }
        shadowOf(profile).receiveResult(nick.getIntent(), shadowOf(nick).getResultCode(), null);
        assertEquals("小红帽", Tour.text(profile, R.id.tv_myNickname));
        profile.findViewById(R.id.img_man).performClick();
        profile.findViewById(R.id.relay_age).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) find(picker.getWindow().getDecorView(), DatePicker.class)).updateDate(2000, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tour.run(100);
        ShadowToast.reset();
        profile.findViewById(R.id.btn_commit).performClick();
        for (int i = 0; i < 250 && !ShadowToast.showedToast("保存成功"); i++) {
            Tour.run(20);
        }
        assertEquals(String.valueOf(Period.between(LocalDate.of(2000, 1, 2), LocalDate.now()).getYears()),
                Tour.text(profile, R.id.tv_myAge));
        long birthday = new SimpleDateFormat("yyyy-MM-dd").parse("2000-01-02").getTime();
        JsonObject saved = Tour.server().find("users", "id", "10001");
        assertEquals("小红帽", saved.get("name").getAsString());
        assertEquals("10001", saved.get("sexCode").getAsString());
        assertEquals(birthday, saved.get("birthday").getAsLong());
        assertEquals("10001", new DataManager(app).loadCurrentUser(app).getSexCode());
        assertEquals(birthday, new DataManager(app).loadCurrentUser(app).getBirthday());

        main.findViewById(R.id.img_set).performClick();
        Activity settings = Tour.next();
        assertTrue(settings instanceof SetActivity);
        settings.findViewById(R.id.relay_information).performClick();
        assertTrue(Tour.next() instanceof PushActivity);
        settings.findViewById(R.id.relay_text).performClick();
        Activity font = Tour.next();
        assertTrue(font instanceof SetTextActivity);
        font.findViewById(R.id.tv_super).performClick();
        assertEquals("1.1", app.getSharedPreferences("AppSkinType", Context.MODE_PRIVATE).getString("fontSize", null));
        settings.findViewById(R.id.relay_text).performClick();
        Activity again = Tour.next();   // opens on the stored stop
        assertEquals(71, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
        TextView example = again.findViewById(R.id.tv_example);
        assertEquals(16f * font.getResources().getDisplayMetrics().scaledDensity, example.getTextSize(), 0.01f);

        main.findViewById(R.id.relay_myEarnings).performClick();
        Activity earnings = Tour.next();
        assertTrue(earnings instanceof MyEarningsActivity);
        ListView rows = listWith(earnings, "2016-10-30 参加答题活动获得现金\uffe599.99");
        assertEquals(20, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

        settings.findViewById(R.id.btn_esc).performClick();
        assertTrue(Tour.next() instanceof LoginByPwdActivity);
        assertTrue(settings.isFinishing());
        assertFalse(new DataManager(app).isOnline(app));
        assertEquals("", new DataManager(app).loadCurrentUser(app).getPassword());
    }

    /** The night-mode box darkens the main screen; later screens and articles open in the night theme. */
    @Test
    public void nightModeTurnsTheReaderDark() {
        Activity main = myTab();
        ((CheckBox) main.findViewById(R.id.cb_nightLight)).setChecked(true);
        assertEquals(1, app.getSharedPreferences("AppSkinType", Context.MODE_PRIVATE).getInt("AppSkinTypeValue", 0));
        assertEquals(app.getColor(R.color.my_button_background_dark),
                ((android.graphics.drawable.ColorDrawable) main.findViewById(R.id.tab_layout).getBackground()).getColor());

        main.findViewById(R.id.relay_redShop).performClick();
        BaseNewsSlowFragmentActivity next = (BaseNewsSlowFragmentActivity) Tour.next();
        assertEquals(R.color.color_news_head_night_theme_bg, next.resolveThemeAttr(R.attr.news_head_theme_bg));

        main.findViewById(R.id.tab_1).performClick();
        Tour.run(800);
        tap(listWith(main, "今日快讯"), "今日快讯");
        assertTrue(loadedUrl(Tour.next()).contains("\"mode\":\"night\""));
    }

    /** The news app's shop list ("商城", no login needed) lists shops; a shop opens. */
    @Test
    public void theShopListOpensAShop() {
        Activity main = myTab();
        main.findViewById(R.id.relay_redShop).performClick();
        Activity shops = Tour.next();
        assertTrue(shops instanceof ShopListActivity);
        Tour.run(1000);
        List<String> shown = Tour.show(shops);
        assertTrue(shown.toString(), shown.contains("老街火锅"));
        tap(listWith(shops, "老街火锅"), "老街火锅");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShopFragmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(501L, open.getLongExtra("shopId", 0));
    }

    // ------------------------------------------------------------------ rules and error paths

    /** A tab with more than a page: scrolling to its end loads the next page after the first, with no row twice. */
    @Test
    public void scrollingToTheEndOfATabLoadsItsNextPage() {
        com.google.gson.JsonArray news = Tour.server().table("news");
        int seeded = news.size();
        for (int i = 1; i <= 12; i++) {
            com.google.gson.JsonObject n = new com.google.gson.JsonObject();
            n.addProperty("newsInId", 900 + i);
            n.addProperty("newsInTitle", "快讯" + i);
            n.addProperty("newsInTypeId", 2);
            n.addProperty("newsInCreatetime", 1500000000000L + i);
            news.add(n);
        }
        try {
            Activity main = main();
            ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
            Tour.run(800);
            ListView fast = listWith(main, "快讯9");
            assertFalse(texts(fast).contains("快讯10"));
            fast.setSelection(fast.getAdapter().getCount() - 1);
            Tour.run(1000);
            List<String> all = texts(fast);
            for (int i = 1; i <= 12; i++) {
                assertEquals(all.toString(), 1, java.util.Collections.frequency(all, "快讯" + i));
            }
            assertEquals(1, java.util.Collections.frequency(all, "今日快讯"));
        } finally {
            while (news.size() > seeded) {
                news.remove(news.size() - 1);
            }
        }
    }

    /** Offline, the rows that need a login and the consult pen open the password login instead. */
    @Test
    public void offlineRowsAndThePenOpenTheLoginFirst() {
        Activity main = myTab();
        for (int row : new int[] {R.id.relay_myCollect, R.id.relay_myReadHistory, R.id.relay_myHistory, R.id.img_set}) {
            main.findViewById(row).performClick();
            assertEquals(LoginByPwdActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        pen(openConsultList()).performClick();
        assertEquals(LoginByPwdActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** An empty question is refused on the screen and nothing is sent. */
    @Test
    public void anEmptyQuestionIsRefused() {
        assertEquals(2000002, Tour.login("13800000003", "carol123"));
        Intent intent = new Intent().setClassName(app, ActivityCenterConsultAddActivity.class.getName()).putExtra("blInId", 42L);
        Activity ask = Tour.start(intent);
        int stored = Tour.server().table("questions").size();
        ask.findViewById(R.id.menu_right_text).performClick();
        Tour.run(300);
        assertTrue(ShadowToast.showedToast("内容不能为空"));
        assertFalse(ask.isFinishing());
        assertEquals(stored, Tour.server().table("questions").size());
    }

    /** A refused question (the server's answer is not 0) keeps the screen and the text, and shows why. */
    @Test
    public void aQuestionTheServerRefusesStaysOnTheScreen() {
        assertEquals(2000002, Tour.login("13800000003", "carol123"));
        Intent intent = new Intent().setClassName(app, ActivityCenterConsultAddActivity.class.getName()).putExtra("blInId", 999L);
        Activity ask = Tour.start(intent);
        ((EditText) ask.findViewById(R.id.et_content)).setText("有人吗？");
        ask.findViewById(R.id.menu_right_text).performClick();
        Tour.run(500);
        assertTrue(ShadowToast.showedToast("咨询不存在"));
        assertFalse(ask.isFinishing());
        assertEquals("有人吗？", ((EditText) ask.findViewById(R.id.et_content)).getText().toString());
    }

    /** With no server reachable a news tab shows the network message and its empty view, then a pull loads it. */
    @Test
    public void aNewsTabWithoutNetworkShowsTheErrorThenAPullLoadsIt() {
        String server = System.getProperty(ServerConfig.LOCAL_SERVER_PROPERTY);
        System.setProperty(ServerConfig.LOCAL_SERVER_PROPERTY, "127.0.0.1:1");
        Activity main;
        try {
            main = main();
            Tour.run(1000);
        } finally {
            System.setProperty(ServerConfig.LOCAL_SERVER_PROPERTY, server);
        }
        assertTrue(ShadowToast.showedToast("网络异常，请检查网络"));
        List<String> shown = Tour.show(main);
        assertFalse(shown.toString(), shown.contains("城市慢生活"));
        ListView list = (ListView) find(main.findViewById(R.id.pager), ListView.class);
        Tour.pull(list);
        assertTrue(texts(list).contains("城市慢生活"));
    }

    // ------------------------------------------------------------------ helpers

    /** The news main screen, as the splash opens it. */
    private Activity main() {
        Activity main = Tour.start(new Intent().setClassName(app, NewsSlowMainActivity.class.getName()));
        Tour.run(500);
        return main;
    }

    private Activity myTab() {
        Activity main = main();
        main.findViewById(R.id.tab_3).performClick();
        Tour.run(300);
        return main;
    }

    /** An article as its list opens it. */
    private Activity openArticle(long newsId) {
        Intent intent = new Intent().setClassName(app, NewsInfoActivity.class.getName())
                .putExtra("url", "http://203.0.113.10:8080/news/app/newsDetail.html?newInId=" + newsId);
        return Tour.start(intent);
    }

    /** Tab 2, its 咨询 page, the consult block. */
    private Activity openConsultList() {
        Activity main = main();
        main.findViewById(R.id.tab_2).performClick();
        Tour.run(500);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        Tour.run(800);
        tap(listWith(main, "咨询问答"), "咨询问答", R.id.img_photo);
        Activity list = Tour.next();
        assertTrue(list instanceof ActivityCenterConsultListActicity);
        Tour.run(500);
        return list;
    }

    /** The floating pen the consult list adds to the window. */
    private static View pen(Activity list) {
        try {
            java.lang.reflect.Field field = ActivityCenterConsultListActicity.class.getDeclaredField("floatView");
            field.setAccessible(true);
            View pen = ((View) field.get(list)).findViewById(R.id.waveslog_img);
            assertTrue(pen.isAttachedToWindow());
            return pen;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown list one of whose rows shows the text. */
    private static ListView listWith(Activity activity, String text) {
        for (ListView list : lists(activity)) {
            if (texts(list).contains(text)) {
                return list;
            }
        }
        throw new AssertionError("no list shows " + text);
    }

    private static List<ListView> lists(Activity activity) {
        List<ListView> lists = new ArrayList<ListView>();
        collectLists(activity.getWindow().getDecorView(), lists);
        return lists;
    }

    private static void collectLists(View view, List<ListView> into) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ListView) {
            into.add((ListView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** The texts of every row the list's adapter makes. */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collectTexts(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            into.addAll(texts((ListView) view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** Taps the view (by id) in the row that shows the text. */
    private static void tap(ListView list, String text, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                row.findViewById(id).performClick();
                Tour.run(100);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the row that shows the text, as a finger would. */
    private static void tap(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                Tour.run(100);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
