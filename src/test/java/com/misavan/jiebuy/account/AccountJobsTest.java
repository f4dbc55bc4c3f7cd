/*
 * Drives the account screens under Robolectric the way a user would: it taps views, types text,
 * reads SMS codes from the server's smsOutbox table, and then checks both the screens and the
 * server's stored records. Before each test, setUp takes the server from Tour, reloads user info
 * and logs the chat client out, so no login carries over between tests. The helpers wait by
 * running Tour.run in small slices until a condition holds. A calling screen only receives a
 * result when handBack replays it. The screen helpers build on one another: loginScreen goes
 * through mainScreen, and myProfile logs in and then walks the mine tab. Album serves the
 * MediaStore cursor that the photo test picks from.
 */
package com.misavan.jiebuy.account;

import static com.misavan.jiebuy.Tour.app;
import static com.misavan.jiebuy.Tour.text;
import static com.misavan.jiebuy.Tour.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.misavan.jiebuy.Tour;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.jiebuy.ui.activitys.common.photo.SurfaceViewActivity;
import com.misavan.jiebuy.ui.activitys.common.selectimage.SelectImageActivity;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.login.BindPhoneActivity;
import com.misavan.jiebuy.ui.activitys.login.LoginByMsgActivity;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.login.NewRegisterActivity;
import com.misavan.jiebuy.ui.activitys.login.PassWordActivity;
import com.misavan.jiebuy.ui.activitys.login.RegistPasswordActivity;
import com.misavan.jiebuy.ui.activitys.login.RegisterSupplementActivity;
import com.misavan.jiebuy.ui.activitys.login.SetNewPasswordActivity;
import com.misavan.jiebuy.ui.activitys.my.ChangePhoneActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.ModifyInfoActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.ModifySexActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.MyUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.set.SystemSetActivity;
import com.misavan.newsslow.ui.home.NewsSlowMainActivity;
import com.misavan.slowjournalism.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The account jobs as a user makes them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    /**
     * Assigned afresh in setUp before every test; sms, account, signInElsewhere and the direct
     * table reads all go through it.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Tour.server();
        new DataManager(app()).loadUserInfo(app());   // a fresh install: nobody saved, nobody logged in
        // Clears the chat client's current user, so tests that wait for a chat user name, or that
        // expect null, start with nobody signed into chat.
        EMClient.getInstance().logout(false);
    }

    // ------------------------------------------------------------ helpers (the user's hands and eyes)

    static UserInfo me() {
        // Builds a new DataManager on every call, so each assertion reads whatever the screens
        // last saved rather than an object held by the test.
        return new DataManager(app()).loadCurrentUser(app());
    }

    static boolean online() {
        return new DataManager(app()).isOnline(app());
    }

    /**
     * Checks before running anything, so a condition that already holds returns at once; otherwise
     * it allows up to 500 rounds of Tour.run(20) between checks.
     */
    static void until(String what, BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Tour.run(20);
        }
        // The label names the condition in the failure, e.g. "timed out waiting:
        // LoginByPwdActivity finishes".
        throw new AssertionError("timed out waiting: " + what);
    }

    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // A hidden or covered view fails here with its resource entry name, instead of receiving a
        // click no user could make.
        assertTrue("not shown: " + a.getResources().getResourceEntryName(id), v.isShown());
        v.performClick();
        // Gives the click's handlers and any work they post a short run before the test goes on.
        Tour.run(50);
    }

    static void finished(Activity a) {
        // Waits only for isFinishing, so callers that need the result afterwards must still call
        // handBack.
        until(a.getClass().getSimpleName() + " finishes", a::isFinishing);
    }

    /** The result a finished screen hands back to the one that started it for a result, as Android does. */
    static void handBack(Activity caller, Activity callee) {
        // Call this only after finished(callee), once the callee has set its result code and
        // intent on its shadow.
        ShadowActivity s = shadowOf(callee);
        // Passes the callee's own starting intent, so Robolectric can match it to the caller's
        // startActivityForResult and deliver the right request code.
        shadowOf(caller).receiveResult(callee.getIntent(), s.getResultCode(), s.getResultIntent());
        // Lets the caller's onActivityResult work, such as finishing itself or opening the next
        // screen, run before any assertions.
        Tour.run(100);
    }

    /** The latest code the stand-in sent to phone for purpose, as the user reads it in the message. */
    String sms(String phone, String purpose) {
        // Returns the code of the first row, in the order table yields them, whose phone and
        // purpose both match.
        for (JsonElement e : server.table("smsOutbox")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("phone").getAsString().equals(phone) && m.get("purpose").getAsString().equals(purpose)) {
                return m.get("code").getAsString();
            }
        }
        // Callers first wait for the code field or the outbox row, so a missing message here means
        // the server never sent one.
        throw new AssertionError("no " + purpose + " message to " + phone);
    }

    JsonObject account(String phone) {
        // Tests treat a null result as "no account has this phone", for example after a phone has
        // been changed away.
        return server.find("users", "phone", phone);
    }

    static void toast(String text) {
        // Uses showedToast, which matches any toast shown so far, not only the latest one, so a
        // later toast cannot hide the one being checked.
        until("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** The same chat account signs in on another device: the chat server's side of a forced logoff. */
    void signInElsewhere(String user, String password) {
        try {
            // setDoOutput makes this a POST that carries the form body as the chat server's login
            // request.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/easemob/login").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
            // Anything other than 200 fails here, before the test goes on to wait for a login
            // screen that would never come.
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        } catch (IOException e) {
            // Wrapped so the callers need no throws clause and an I/O failure still fails the
            // test.
            throw new AssertionError(e);
        }
    }

    /** The news main screen as the splash opens it, with its "我的" tab shown. */
    static ActivityController<NewsSlowMainActivity> mainScreen() {
        // setup() carries the activity through create, start and resume; the run that follows lets
        // its startup work settle before the tab is tapped.
        ActivityController<NewsSlowMainActivity> main = Robolectric.buildActivity(NewsSlowMainActivity.class,
                new Intent(app(), NewsSlowMainActivity.class)).setup();
        Tour.run(300);
        // The tab has to be shown before tap can reach tv_login, since tap asserts that the view
        // is shown.
        tap(main.get(), R.id.tab_3);
        return main;
    }

    /** The login screen as MyFragment's login line opens it. */
    static Activity loginScreen() {
        ActivityController<NewsSlowMainActivity> main = mainScreen();
        tap(main.get(), R.id.tv_login);
        // Tour.next hands back the screen the tap started, and the assertion fixes which class it
        // is.
        Activity login = Tour.next();
        assertTrue(login instanceof LoginByPwdActivity);
        return login;
    }

    /** The older home screen's "mine" tab (MineFragment), as a forced logoff leaves the user there. */
    static Activity mineTab() {
        // Opened directly rather than through the splash screen, with the login already made by
        // Tour.login in the tests that use it.
        Activity home = Tour.start(new Intent(app(), MainFragmentActivity.class));
        tap(home, R.id.tab_5);
        return home;
    }

    // ------------------------------------------------------------ 11. log in by password, WeChat or QQ

    @Test
    public void passwordLoginFromMyTabShowsTheUserAndSignsIntoChatAndPush() {
        // The push registration id is saved before login, so the tag built after login can be
        // checked: user 10001 with "reg-a" gives "10001_reg-a".
        app().getSharedPreferences("mipush", Context.MODE_PRIVATE).edit().putString("regId", "reg-a").commit();
        ActivityController<NewsSlowMainActivity> main = mainScreen();
        tap(main.get(), R.id.tv_login);
        Activity login = Tour.next();
        // Main is paused and stopped while login covers it; restarting and resuming it afterwards
        // is what makes it show the logged-in user.
        main.pause().stop();
        type(login, R.id.et_login_name, "13800000001");
        type(login, R.id.et_login_password, "alice123");
        tap(login, R.id.bt_login_submit);
        finished(login);
        main.restart().resume();
        Tour.run(300);

        assertTrue(Tour.show(main.get()).contains("小红"));
        // The login line is hidden once someone is logged in.
        assertEquals(View.GONE, main.get().findViewById(R.id.tv_login).getVisibility());
        // Chat sign-in finishes after the screens do, so this waits instead of asserting at once.
        until("chat signed in", () -> "em_x9_10001".equals(EMClient.getInstance().getCurrentUser()));
        assertTrue(app().getSharedPreferences("mipush", Context.MODE_PRIVATE).getStringSet("tags", null).contains("10001_reg-a"));
        // The push token reaches the server asynchronously as well; the check reads the stored
        // field as a string.
        until("push token on the server", () -> String.valueOf(account("13800000001").get("pushToken")).contains("10001_reg-a"));
    }

    @Test
    public void anEmptyNameAndAWrongPasswordAreRefusedAndNobodyIsLoggedIn() {
        Activity login = loginScreen();
        type(login, R.id.et_login_password, "alice123");
        tap(login, R.id.bt_login_submit);
        // An empty name is refused before any request is made, so the latest toast can be read at
        // once without waiting.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_name, "13800000001");
        type(login, R.id.et_login_password, "alice124");
        tap(login, R.id.bt_login_submit);
        // The wrong password is refused by the server, so the toast arrives later and has to be
        // waited for.
        toast("密码错误");
        assertFalse(login.isFinishing());
        assertFalse(online());
    }

    /** A first WeChat sign-in makes an account without a phone, which must bind one (with a password) to stay. */
    @Test
    public void weChatLoginOfANewAccountBindsAPhoneAndItsPassword() {
        Activity login = loginScreen();
        // The WeChat sign-in logs in at once and opens the bind screen directly, with no further
        // input.
        tap(login, R.id.login_wechat_img);
        Activity bind = Tour.next();
        assertTrue(bind instanceof BindPhoneActivity);
        UserInfo user = me();
        assertTrue(user.isOnline());
        assertTrue(user.getLoginId().startsWith("wx_"));
        // No account holds this phone yet, so the bind below is what attaches it.
        assertNull(account("13900000601"));

        type(bind, R.id.et_phone, "13900000601");
        // The first submit asks for a code and reveals lin_code; the second, below, sends the code
        // together with both passwords.
        tap(bind, R.id.btn_submit);
        until("code step", () -> bind.findViewById(R.id.lin_code).isShown());
        type(bind, R.id.et_code, sms("13900000601", "bindphone"));
        type(bind, R.id.et_pwd1, "wechat1");
        type(bind, R.id.et_pwd2, "wechat1");
        Tour.show(bind);
        tap(bind, R.id.btn_submit);
        finished(bind);
        // Only once the bind result is handed back does the login screen finish.
        handBack(login, bind);
        assertTrue(login.isFinishing());

        assertEquals("13900000601", me().getMobile());
        // The phone is bound to the account the WeChat sign-in made, not to a newly created one.
        assertEquals(user.getId(), account("13900000601").get("id").getAsLong());
        // The bound phone and the new password now log in with the same value the other password
        // logins expect.
        assertEquals(2000002, Tour.login("13900000601", "wechat1"));
    }

    /** QQ: an account without a phone that leaves the bind screen by the back key is logged out again. */
    @Test
    public void qqLoginThatLeavesTheBindScreenIsLoggedOut() {
        Activity login = loginScreen();
        tap(login, R.id.login_qq_img);
        Activity bind = Tour.next();
        assertTrue(bind instanceof BindPhoneActivity);
        assertTrue(me().getLoginId().startsWith("qq_"));
        assertTrue(online());

        // The back key is delivered straight to onKeyDown, which is the path that logs the account
        // out and shows the toast.
        bind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        toast("请绑定手机号");
        assertFalse(online());
        // Chat is left signed out as well, not only the saved user.
        assertNull(EMClient.getInstance().getCurrentUser());
    }

    // ------------------------------------------------------------ 12. log in by SMS code

    @Test
    public void smsLoginReadsTheCodeAndClosesBothLoginScreens() {
        Activity login = loginScreen();
        // The title's right-hand action opens the SMS login screen.
        tap(login, R.id.tv_tittle_right);
        Activity sms = Tour.next();
        assertTrue(sms instanceof LoginByMsgActivity);
        type(sms, R.id.et_phone, "13800000001");
        tap(sms, R.id.btn_submit);
        until("code field", () -> sms.findViewById(R.id.lin_code).isShown());
        // Once the code has been sent, the same button switches from requesting a code to logging
        // in.
        assertEquals("登录", text(sms, R.id.btn_submit));
        type(sms, R.id.et_code, sms("13800000001", "login"));
        Tour.show(sms);
        tap(sms, R.id.btn_submit);
        finished(sms);
        // The SMS screen's result closes the password login screen too.
        handBack(login, sms);

        assertTrue(login.isFinishing());
        assertTrue(online());
        assertEquals(10001, me().getId());
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        Activity sms = Tour.start(new Intent(app(), LoginByMsgActivity.class));
        type(sms, R.id.et_phone, "13800000002");
        tap(sms, R.id.btn_submit);
        until("code field", () -> sms.findViewById(R.id.lin_code).isShown());
        String code = sms("13800000002", "login");
        // Always types a code that differs from the one sent: if the server sent "123456" the test
        // types "654321", otherwise "123456".
        type(sms, R.id.et_code, code.equals("123456") ? "654321" : "123456");
        tap(sms, R.id.btn_submit);
        toast("验证码错误");
        assertFalse(sms.isFinishing());
        // A refused code leaves the screen open and nobody logged in.
        assertFalse(online());
    }

    // ------------------------------------------------------------ 13. register, complete the profile

    @Test
    public void registerWithACodeAndPasswordLogsTheNewUserIn() {
        Activity login = loginScreen();
        tap(login, R.id.tv_register);
        Activity register = Tour.next();
        assertTrue(register instanceof NewRegisterActivity);
        type(register, R.id.et_phone, "13900000701");
        // The same button first requests a code and then, once lin_code shows, submits the code to
        // reach the password screen.
        tap(register, R.id.bt_regist);
        until("code field", () -> register.findViewById(R.id.lin_code).isShown());
        type(register, R.id.et_code, sms("13900000701", "regist"));
        tap(register, R.id.bt_regist);
        Activity password = Tour.next();
        assertTrue(password instanceof RegistPasswordActivity);
        type(password, R.id.et_password, "newbie1");
        type(password, R.id.et_password2, "newbie1");
        tap(password, R.id.bt_submit);

        // A successful registration closes all three screens, login included.
        finished(login);
        finished(register);
        finished(password);
        assertTrue(online());
        // The user now logged in is the account the server just created for this phone.
        assertEquals(account("13900000701").get("id").getAsLong(), me().getId());
    }

    @Test
    public void aRegisteredPhoneGetsNoRegisterCode() {
        Activity register = Tour.start(new Intent(app(), NewRegisterActivity.class));
        type(register, R.id.et_phone, "13800000002");
        tap(register, R.id.bt_regist);
        toast("该手机号已注册");
        // The code step is never revealed for a phone that is already registered.
        assertFalse(register.findViewById(R.id.lin_code).isShown());
    }

    /** RegisterSupplementActivity, which nothing in the code opens, started from its manifest entry after a registration. */
    @Test
    public void skippingTheProfileCompletionSavesTheDefaultsAndOpensTheHomeScreen() {
        Activity register = Tour.start(new Intent(app(), NewRegisterActivity.class));
        type(register, R.id.et_phone, "13900000702");
        tap(register, R.id.bt_regist);
        until("code field", () -> register.findViewById(R.id.lin_code).isShown());
        type(register, R.id.et_code, sms("13900000702", "regist"));
        tap(register, R.id.bt_regist);
        Activity password = Tour.next();
        type(password, R.id.et_password, "newbie2");
        type(password, R.id.et_password2, "newbie2");
        tap(password, R.id.bt_submit);
        // The supplement screen is started only after the login has been saved, since it saves to
        // the logged-in account.
        until("logged in", AccountJobsTest::online);

        Activity supplement = Tour.start(new Intent(app(), RegisterSupplementActivity.class));
        Tour.show(supplement);
        // The right-hand menu text skips the form, so the server stores its default name and
        // signature.
        tap(supplement, R.id.menu_right_text);
        Activity home = Tour.next();
        assertTrue(home instanceof MainFragmentActivity);
        assertTrue(supplement.isFinishing());
        JsonObject saved = account("13900000702");
        assertEquals("匿名", saved.get("name").getAsString());
        assertEquals("这家伙很懒，什么也没有留下", saved.get("signature").getAsString());
        // The local user is updated to the same default name.
        assertEquals("匿名", me().getName());
    }

    // ------------------------------------------------------------ 14. recover the login password

    @Test
    public void recoverThePasswordWithAnSmsCode() {
        Activity login = loginScreen();
        tap(login, R.id.tv_find_password);
        Activity find = Tour.next();
        assertTrue(find instanceof PassWordActivity);
        type(find, R.id.et_phone, "13800000021");
        tap(find, R.id.btn_sendMsg);
        until("code field", () -> find.findViewById(R.id.lin_code).isShown());
        type(find, R.id.et_code, sms("13800000021", "findpass"));
        tap(find, R.id.btn_submit);
        Activity reset = Tour.next();
        assertTrue(reset instanceof SetNewPasswordActivity);
        // The recovery screen closes as soon as the reset screen opens.
        assertTrue(find.isFinishing());
        type(reset, R.id.et_password, "dora456");
        type(reset, R.id.et_password2, "dora456");
        tap(reset, R.id.btn_submit);
        toast("设置成功");
        finished(reset);

        // Afterwards the old password gets -1 and the new one gets the value a successful login
        // returns.
        assertEquals(-1, Tour.login("13800000021", "dora123"));
        assertEquals(2000002, Tour.login("13800000021", "dora456"));
    }

    @Test
    public void anUnknownPhoneGetsNoRecoveryCode() {
        Activity find = Tour.start(new Intent(app(), PassWordActivity.class));
        type(find, R.id.et_phone, "13900000999");
        tap(find, R.id.btn_sendMsg);
        toast("该手机号未注册");
        assertFalse(find.findViewById(R.id.lin_code).isShown());
    }

    // ------------------------------------------------------------ 15. change the bound phone

    @Test
    public void changeTheBoundPhoneFromMyProfile() {
        // Logged in directly so that the test begins at the screens, not at the login form.
        assertEquals(2000002, Tour.login("13800000022", "eric123"));
        Activity home = mineTab();
        tap(home, R.id.login_layout);
        Activity page = Tour.next();
        // A longer run lets the page load its data before the edit button is tapped.
        Tour.run(500);
        tap(page, R.id.tv_edit);
        Activity profile = Tour.next();
        // The phone is shown masked, keeping the first 3 and last 4 digits: 13800000022 becomes
        // "138****0022".
        assertEquals("138****0022", text(profile, R.id.tv_phone));
        tap(profile, R.id.lin_phone);
        Activity change = Tour.next();
        assertTrue(change instanceof ChangePhoneActivity);

        tap(change, R.id.getcode_btn_changephone);   // the bound phone is filled in
        // The whole outbox is searched as text for the phone, which is enough to know that the
        // message to the bound phone exists.
        until("old phone code", () -> server.table("smsOutbox").toString().contains("13800000022"));
        type(change, R.id.code_ed_changephone, sms("13800000022", "unbindphone"));
        tap(change, R.id.next_btn_changephone);
        // The button text changing marks the second step, where a new phone and its code are
        // entered.
        until("new phone step", () -> text(change, R.id.next_btn_changephone).equals("提交"));
        type(change, R.id.phone_ed_changephone, "13900000801");
        tap(change, R.id.getcode_btn_changephone);
        until("new phone code", () -> server.table("smsOutbox").toString().contains("13900000801"));
        type(change, R.id.code_ed_changephone, sms("13900000801", "bindphone"));
        tap(change, R.id.next_btn_changephone);
        finished(change);
        handBack(profile, change);

        assertEquals("139****0801", text(profile, R.id.tv_phone));
        assertEquals("13900000801", me().getMobile());
        // The account keeps its id under the new phone, and the old phone no longer finds any
        // account.
        assertEquals(10022, account("13900000801").get("id").getAsLong());
        assertNull(account("13800000022"));
    }

    @Test
    public void aPhoneOfAnotherAccountCannotBeBound() {
        assertEquals(2000002, Tour.login("13800000003", "carol123"));
        UserInfo user = me();
        user.setMobile("");   // an account without a phone, as after a third-party login
        new DataManager(app()).saveUserInfo(app(), user);
        Activity change = Tour.start(new Intent(app(), ChangePhoneActivity.class));
        // The phone typed here belongs to a different registered account.
        type(change, R.id.phone_ed_changephone, "13800000002");
        tap(change, R.id.getcode_btn_changephone);
        toast("该手机号已注册");
        // The server still holds this account under its own phone, so the refusal changed nothing.
        assertEquals("13800000003", account("13800000003").get("phone").getAsString());
    }

    // ------------------------------------------------------------ 16. log out, forced logoff

    @Test
    public void logOutFromTheSettingsReachesTheReceiversAndOpensTheLoginScreen() {
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        Activity home = mineTab();
        tap(home, R.id.tv_setting);
        Activity settings = Tour.next();
        assertTrue(settings instanceof SystemSetActivity);
        // The exit button logs out, opens the login screen and finishes the settings screen.
        tap(settings, R.id.bt_login_exit);

        assertTrue(Tour.next() instanceof LoginByPwdActivity);
        assertTrue(settings.isFinishing());
        assertFalse(online());
        // The saved user is kept, but with its password emptied.
        assertEquals("", me().getPassword());
        // Every broadcast sent during the test must carry a non-empty action, which covers the
        // ones the logout sends to its receivers.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            assertFalse("a broadcast without an action", sent.getAction() == null || sent.getAction().isEmpty());
        }
    }

    @Test
    public void signingInElsewhereForcesTheLogoffAndRegisteringThenOpensTheHomeScreen() {
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        mainScreen();
        // The chat login has to be complete, otherwise there is no session for the sign-in
        // elsewhere to push out.
        until("chat signed in", () -> "em_x9_10001".equals(EMClient.getInstance().getCurrentUser()));

        signInElsewhere("em_x9_10001", "em10001");
        Activity login = Tour.next();
        assertTrue(login instanceof LoginByPwdActivity);
        // The extra tells the login screen that it was opened by a forced logoff.
        assertTrue(login.getIntent().getBooleanExtra("isForcedlogoff", false));
        Tour.show(login);
        assertFalse(online());
        // The forced logoff clears the saved password, just as an explicit logout does.
        assertEquals("", me().getPassword());

        tap(login, R.id.tv_register);
        Activity register = Tour.next();
        type(register, R.id.et_phone, "13900000703");
        tap(register, R.id.bt_regist);
        until("code field", () -> register.findViewById(R.id.lin_code).isShown());
        type(register, R.id.et_code, sms("13900000703", "regist"));
        tap(register, R.id.bt_regist);
        Activity password = Tour.next();
        type(password, R.id.et_password, "newbie3");
        type(password, R.id.et_password2, "newbie3");
        tap(password, R.id.bt_submit);
        finished(password);
        // After a forced logoff, a finished registration opens the home screen, whereas the normal
        // path just closes the login screens.
        assertTrue(Tour.next() instanceof MainFragmentActivity);
        assertTrue(online());
    }

    // ------------------------------------------------------------ 17. edit my profile

    /** My profile as the user reaches it: the home screen's "mine" tab, my page, its edit button. */
    static Activity myProfile(String phone, String password) {
        // Logs in first, since the mine tab's login_layout leads to the user's page only when
        // someone is logged in.
        assertEquals(2000002, Tour.login(phone, password));
        Activity home = mineTab();
        tap(home, R.id.login_layout);
        Activity page = Tour.next();
        assertTrue(page instanceof NewUserInfoActivity);
        // Lets the page load before tap checks that the edit button is shown.
        Tour.run(300);
        tap(page, R.id.tv_edit);
        Activity profile = Tour.next();
        assertTrue(profile instanceof MyUserInfoActivity);
        return profile;
    }

    @Test
    public void editTheNicknameAndSexKeepsTheAge() {
        Activity profile = myProfile("13800000023", "fay123");
        // The age shown before the edits is kept, so that it can be compared after the nickname
        // save.
        String age = text(profile, R.id.age_text);
        assertFalse("0".equals(age));
        // Credit arrives after the screen opens, so the test waits for its value.
        until("credit", () -> text(profile, R.id.credit_text).equals("66"));

        tap(profile, R.id.nick_name_btn);
        Activity nick = Tour.next();
        assertTrue(nick instanceof ModifyInfoActivity);
        type(nick, R.id.modify_edit, "菲菲");
        tap(nick, R.id.save_butt);
        finished(nick);
        handBack(profile, nick);
        assertEquals("菲菲", text(profile, R.id.nick_name_text));
        // Saving the nickname must not change the age shown.
        assertEquals(age, text(profile, R.id.age_text));

        tap(profile, R.id.sex_btn);
        Activity sex = Tour.next();
        assertTrue(sex instanceof ModifySexActivity);
        ListView options = sex.findViewById(R.id.ref_list_view);
        // Selects the second option in the list; the save below writes it.
        options.performItemClick(null, 1, 1);
        tap(sex, R.id.save_butt);
        finished(sex);
        handBack(profile, sex);

        Tour.show(profile);
        assertEquals("女", text(profile, R.id.sex_text));
        JsonObject saved = account("13800000023");
        assertEquals("菲菲", saved.get("name").getAsString());
        // The server stores the sex as a code, not as the label the screen shows.
        assertEquals("10002", saved.get("sexCode").getAsString());
        // The birthday stays exactly as it was, so neither edit touched it.
        assertEquals(631152000000L, saved.get("birthday").getAsLong());
    }

    /** The device's album as MediaStore serves it: one picture. */
    public static class Album extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every query returns this one path.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Ignores the uri, selection, arguments and order, and always answers with one row in
            // the DATA column, which the album screen reads as a file path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picture});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports PNG, which matches the file the test writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing can be inserted; the test only reads.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** LEGACY graphics: the native BitmapFactory.decodeFile needs java.io opened to it (--add-opens), which the build does not give. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void addAPhotoFromTheAlbumCroppedAndUploaded() throws IOException {
        // Writes a real 300 by 300 PNG to the app's files directory, so that decoding the path the
        // album returns finds an actual image.
        File picture = new File(app().getFilesDir(), "beach.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 144, 200));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Album.picture = picture.getPath();
        // Registered under MediaStore.AUTHORITY, so image queries from the album screen reach
        // Album.
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);

        Activity profile = myProfile("13800000023", "fay123");
        GridView grid = profile.findViewById(R.id.photo_grid_view);
        grid.performItemClick(null, grid.getCount() - 1, 0);   // the "add" tile after the photos
        Tour.run(100);
        // The tile opens a dialog; its album button leads to the picture picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.album_btn).performClick();
        Activity album = Tour.next();
        assertTrue(album instanceof SelectImageActivity);
        // The grid is found by its position in the layout, as the second child of the content
        // view's first child, so a layout change here moves it.
        ViewGroup page = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        ((GridView) page.getChildAt(1)).performItemClick(null, 0, 0);
        finished(album);
        // The picked path goes back to the profile, which opens the crop screen with it.
        handBack(profile, album);
        Activity crop = Tour.next();
        assertTrue(crop instanceof SurfaceViewActivity);
        Tour.show(crop);
        tap(crop, R.id.complete_butt);
        finished(crop);
        // Handing back the crop result is what starts the upload and the save on the profile.
        handBack(profile, crop);

        // The list grows from one photo id to two once the upload has been saved to the account.
        until("uploaded and saved", () -> account("13800000023").getAsJsonArray("photoIds").size() == 2);
        Tour.run(200);
        // The new photo's id comes second, and the server holds a file under that id.
        long added = account("13800000023").getAsJsonArray("photoIds").get(1).getAsLong();
        assertNotNull(server.files.get(String.valueOf(added)));
        assertEquals(3, grid.getCount());   // two photos and the "add" tile
        // The local user stores the same id in the same position.
        assertEquals(Long.valueOf(added), me().getPhotos().get(1));
        Tour.show(profile);

        // Tapping the second tile opens the gallery on all the photos.
        grid.performItemClick(null, 1, 1);
        Activity gallery = Tour.next();
        assertTrue(gallery instanceof GalleryUrlActivity);
        String[] urls = gallery.getIntent().getStringArrayExtra("imgArray");
        assertEquals(2, urls.length);
        // The second url refers to the uploaded photo by its id.
        assertTrue(urls[1].contains("id=" + added));
    }

    /** BaseService's sign: a save signed with a password the server no longer has is refused. */
    @Test
    public void aSaveSignedWithAStalePasswordIsRefused() {
        assertEquals(2000002, Tour.login("13800000023", "fay123"));
        String name = account("13800000023").get("name").getAsString();
        UserInfo user = me();
        // Only the local copy changes, so every request the app signs from now on uses a password
        // the server does not hold.
        user.setPassword("fay999");
        new DataManager(app()).saveUserInfo(app(), user);
        // Opened directly with the same extras the profile passes; the text extra pre-fills the
        // current name.
        Activity nick = Tour.start(new Intent(app(), ModifyInfoActivity.class).putExtra("type", "1").putExtra("text", name));
        type(nick, R.id.modify_edit, "改不了");
        tap(nick, R.id.save_butt);
        toast("签名错误，请重新登录");
        // A refused save keeps the screen open, and the name on the server stays unchanged.
        assertFalse(nick.isFinishing());
        assertEquals(name, account("13800000023").get("name").getAsString());
    }
}
