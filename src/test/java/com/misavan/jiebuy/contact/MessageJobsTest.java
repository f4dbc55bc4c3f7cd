/*
 * Robolectric tests of one-to-one chat and push messages. One side is the app signed in through
 * launchAsAlice; the other is a second client simulated by posting forms to the server's /easemob/
 * calls through relay. Push is simulated by push, which broadcasts the push service's intent
 * actions into the app's own package; the tests then read notifications, broadcasts, the local
 * database and the server's tables. Every chat screen a test opens is registered in the static
 * chats list through chat(), and leaveChats pauses them and logs out after each test.
 * ContactJobsTest reuses the same list and the row helpers findList, clickRow and collect.
 */
package com.misavan.jiebuy.contact;

import static com.misavan.jiebuy.Tour.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;
import com.misavan.jiebuy.Tour;
import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.db.JieBuyDatabase;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentDetails;
import com.misavan.jiebuy.ui.activitys.order.OrderInfoActivity;
import com.misavan.jiebuy.ui.activitys.sysmessage.SysMessageListActivity;
import com.misavan.jiebuy.ui.activitys.init.InitActivity;
import com.misavan.jiebuy.ui.easeui.officialchat.OfficialChatActivity;
import com.misavan.newsslow.ui.home.NewsSlowMainActivity;
import com.misavan.newsslow.ui.my.MyConverstionListActivity;
import com.misavan.slowjournalism.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Chat through the Hyphenate stand-in, push through the Xiaomi stand-in, and the system messages they lead to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageJobsTest {

    /**
     * Chat account ids are em_x9_ followed by the user id. ALICE is the account the app signs in;
     * BOB is the other client.
     */
    static final String ALICE = "em_x9_10001";
    static final String BOB = "em_x9_10002";

    @Before
    public void setUp() {
        Tour.server();
        // What the application does once at its start: the chat kit posts its notifications through it.
        EaseUI.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Chat screens a test opened: left (paused) after it, as the user would leave them. */
    static final List<Activity> chats = new ArrayList<Activity>();

    /**
     * Fails unless the started screen is the chat screen. Records it so the teardown can pause it,
     * and returns it unchanged so calls can be chained.
     */
    static Activity chat(Activity activity) {
        assertTrue(activity instanceof OfficialChatActivity);
        chats.add(activity);
        return activity;
    }

    @After
    public void tearDown() {
        leaveChats();
    }

    static void leaveChats() {
        // Pausing comes before the logout. The list is static and shared across tests and classes,
        // so it is cleared here; otherwise screens from one test would be paused again after the
        // next.
        for (Activity activity : chats) {
            new Instrumentation().callActivityOnPause(activity);
        }
        chats.clear();
        // Logs the chat client out, so the next launch has to sign in again, which launchAsAlice
        // waits for.
        EMClient.getInstance().logout(true);
    }

    /** Another phone's chat client: a call to the stand-in server's chat relay, as the SDK stand-in makes it. */
    static JsonObject relay(String call, String... pairs) {
        try {
            StringBuilder form = new StringBuilder();
            // pairs is read as key, value, key, value. A trailing odd key is dropped because the
            // loop needs i + 1 in range. For example, ("token", t, "to", id) gives token=t&to=id,
            // with each value URL-encoded as UTF-8 and each key left as it is.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            // setDoOutput makes the connection send the form as a request body (a POST) to the
            // call's path under /easemob/.
            HttpURLConnection c = (HttpURLConnection) new URL(Tour.server().baseUrl() + "/easemob/" + call).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reading the body throws on an error status. Like every other failure here, it is
            // rethrown below as an AssertionError with the cause attached, so callers need no
            // checked exceptions.
            try (InputStream in = c.getInputStream()) {
                in.transferTo(body);
            }
            // The reply must be a JSON object. Callers read code, result.token and result.list
            // from it.
            return JsonParser.parseString(body.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String otherPhoneLogin(String user, String password) {
        JsonObject reply = relay("login", "username", user, "password", password);
        // code 0 is required, and the whole reply becomes the failure message. result.token is the
        // session that later send and poll calls pass as token.
        assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
        return reply.getAsJsonObject("result").get("token").getAsString();
    }

    /** The launcher with alice logged in before: the news main screen, her chat account signed in. */
    static Activity launchAsAlice() {
        // The login and the first-start mark both come before the launcher starts. The test then
        // requires the launcher to go straight on to NewsSlowMainActivity.
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        new HomeManager().markFirstInto(RuntimeEnvironment.getApplication());
        Tour.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.misavan.slowjournalism", InitActivity.class.getName()));
        Activity main = Tour.next();
        assertTrue(main instanceof NewsSlowMainActivity);
        // The chat sign-in completes after the launch. This polls up to 250 × 20 ms (5 s of looper
        // time) until the current chat user is ALICE; the assertion below fails if it never is.
        for (int i = 0; i < 250 && !ALICE.equals(EMClient.getInstance().getCurrentUser()); i++) {
            Tour.run(20);
        }
        assertEquals(ALICE, EMClient.getInstance().getCurrentUser());
        return main;
    }

    @Test
    public void aMessageFromBobArrivesAndAliceRepliesFromTheConversationList() {
        Activity main = launchAsAlice();
        main.findViewById(R.id.tab_3).performClick();
        Tour.run(300);
        // The unread total is read before the message is sent, so the broadcast value can be
        // checked as exactly one more.
        int unreadBefore = new DataManager(main).getUnreadTotal();

        // The other client logs in through the relay. Its token is used both to send and later to
        // poll for the reply.
        String bob = otherPhoneLogin(BOB, "em10002");
        // The attributes JSON carries the sender's nickname. That nickname must reappear in the
        // notification's intent and in the conversation row.
        relay("send", "token", bob, "to", ALICE, "text", "晚上一起吃火锅？", "time", String.valueOf(System.currentTimeMillis()),
                "attributes", "{\"nickname\":\"阿明\",\"avatarId\":\"8003\"}");
        // The main screen is no chat screen, so the message shows as a notification that opens the chat.
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 150 × 20 ms for the first notification. If none came, get(0) below fails
        // with an index error.
        for (int i = 0; i < 150 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            Tour.run(20);
        }
        Notification shown0 = shadowOf(notifications).getAllNotifications().get(0);
        // The unread count, one more, goes out to the "mine" page, which shows its dot.
        int unread = -1;
        // Every broadcast sent so far is scanned, and the last one with the unread action wins, so
        // unread ends as the latest count. It stays -1 if none was sent, which fails the next
        // assertion.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            unread = "com.misavan.xjwifi.unread".equals(sent.getAction()) ? sent.getIntExtra("chat_unread", 0) : unread;
        }
        assertEquals(unreadBefore + 1, unread);
        assertEquals(View.VISIBLE, main.findViewById(R.id.chat_dots).getVisibility());
        // The notification's PendingIntent is unwrapped into the Intent it would start. That
        // Intent must target the chat screen with the sender's chat id and nickname.
        Intent open = shadowOf(shown0.contentIntent).getSavedIntent();
        assertEquals(OfficialChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(BOB, open.getStringExtra("userId"));
        assertEquals("阿明", open.getStringExtra("name"));

        // img_chat on the main screen opens the conversation list, which must show both the
        // sender's nickname and the last message text.
        main.findViewById(R.id.img_chat).performClick();
        Activity list = Tour.next();
        assertTrue(list instanceof MyConverstionListActivity);
        String shown = texts(list);
        assertTrue(shown, shown.contains("阿明") && shown.contains("晚上一起吃火锅？"));

        clickRow(findList(list.getWindow().getDecorView()), "阿明");
        Activity chat = chat(Tour.next());
        assertTrue(texts(chat).contains("晚上一起吃火锅？"));

        ((TextView) chat.findViewById(R.id.et_sendmessage)).setText("好啊，七点见");
        // The reply is typed by setting the input field's text directly and then clicking send.
        // The 500 ms wait lets the message reach the server.
        chat.findViewById(R.id.btn_send).performClick();
        Tour.run(500);
        assertTrue(texts(chat).contains("好啊，七点见"));
        // Polling as the other client returns what was delivered to it. Exactly one message is
        // expected: the reply, from ALICE, carrying the sender's own nickname 小红 as an attribute.
        JsonArray got = relay("poll", "token", bob).getAsJsonObject("result").getAsJsonArray("list");
        assertEquals(1, got.size());
        JsonObject reply = got.get(0).getAsJsonObject();
        assertEquals(ALICE, reply.get("from").getAsString());
        assertEquals("好啊，七点见", reply.get("text").getAsString());
        assertEquals("小红", reply.getAsJsonObject("attributes").get("nickname").getAsString());

        // While the chat is in front, bob's next message shows at once, with no notification.
        ListView rows = findList(chat.getWindow().getDecorView());
        // The row count and notification count are taken before the second message. The loop can
        // then wait for a new row, and the test can prove that no notification was added.
        int count = rows.getAdapter().getCount();
        int raised = shadowOf(notifications).getAllNotifications().size();
        relay("send", "token", bob, "to", ALICE, "text", "我先去订位", "time", String.valueOf(System.currentTimeMillis()));
        for (int i = 0; i < 150 && rows.getAdapter().getCount() == count; i++) {
            Tour.run(20);
        }
        assertTrue(texts(chat).contains("我先去订位"));
        assertEquals(raised, shadowOf(notifications).getAllNotifications().size());
        // The server's stored copy of the message must carry delivered = true, not only appear on
        // screen.
        assertTrue(Tour.server().find("chatMessages", "text", "我先去订位").get("delivered").getAsBoolean());
    }

    static ListView findList(View view) {
        // Depth-first search that returns the first ListView that is shown, skipping hidden lists.
        // It returns null when none is shown, and callers pass that on without a check.
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An empty text is not sent: the chat screen says so and the conversation stays as it was. */
    @Test
    public void anEmptyMessageIsNotSent() {
        launchAsAlice();
        // The chat screen is opened directly with the extras it is given elsewhere: chat account,
        // plain user id and display name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfficialChatActivity.class)
                .putExtra("userId", "em_x9_10003").putExtra("id", "10003").putExtra("name", "Carol");
        Activity chat = chat(Tour.start(intent));
        ((TextView) chat.findViewById(R.id.et_sendmessage)).setText("   ");
        // A text of only spaces counts as empty. The click must raise the refusal toast, and no
        // conversation with em_x9_10003 may exist afterwards.
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("消息内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(EMClient.getInstance().chatManager().getConversation("em_x9_10003"));
    }

    // ------------------------------------------------------------ push and system messages

    /** A broadcast as the push service sends it to the app's receiver (manifest entry). */
    static void push(String action, String... extras) {
        // Extras are read in pairs, like relay's form; a trailing odd key is dropped. setPackage
        // limits delivery to the app's own receivers, and the 100 ms wait lets the receiver run.
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
        Tour.run(100);
    }

    static JsonObject serverUser(long id) {
        // The id is passed as a string to the table lookup. The users row is re-read on every
        // call, so the polling loops see new fields as soon as the server stores them.
        return Tour.server().find("users", "id", String.valueOf(id));
    }

    /** Registration with the push service binds the user's tag and sends it to the server as the push token. */
    @Test
    public void registeringWithThePushServiceSendsTheUserTagToTheServer() {
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        // A register command with resultCode 0 that carries the registration id as its arguments.
        push("com.xiaomi.mipush.RECEIVE_MESSAGE", "command", "register", "arguments", "reg-alice-1", "resultCode", "0");
        // Polls up to 100 × 20 ms until the server's user row gains a pushToken field.
        for (int i = 0; i < 100 && !serverUser(10001).has("pushToken"); i++) {
            Tour.run(20);
        }
        // The token is the user id, an underscore and the registration id: 10001 + "_" +
        // "reg-alice-1". buildPushTag must return the same value from the app's local state.
        assertEquals("10001_reg-alice-1", serverUser(10001).get("pushToken").getAsString());
        assertEquals("10001_reg-alice-1", new UserBusiness().buildPushTag(RuntimeEnvironment.getApplication()));
    }

    /**
     * An order message arrives by push: it is marked viewed on the server and stored; clicking it starts the
     * app from InitActivity, which leads to the system message list; the message opens its order.
     */
    @Test
    public void aPushedOrderMessageIsStoredAndItsClickOpensTheSystemMessagesThenTheOrder() {
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        new HomeManager().markFirstInto(RuntimeEnvironment.getApplication());
        // The push payload. type 20 later selects the ucId, msgType 51 makes it a system message,
        // infoId 9001 is how the message is stored and marked, and id 880001 is the order it
        // opens.
        String params = "{\"type\":20,\"msgType\":51,\"time\":1500500000000,\"title\":\"订单已发货\","
                + "\"context\":\"老街火锅已为您备好餐\",\"infoId\":9001,\"id\":880001}";
        // MESSAGE_ARRIVED carries no click, so the message is only recorded. The loop waits up to
        // 100 × 20 ms for the server to list it as viewed.
        push("com.xiaomi.mipush.MESSAGE_ARRIVED", "params", params);
        for (int i = 0; i < 100 && !serverUser(10001).has("viewedMessages"); i++) {
            Tour.run(20);
        }
        // The server's viewedMessages must include 9001, and the local database must hold exactly
        // one system message with that id, not a duplicate.
        assertTrue(serverUser(10001).getAsJsonArray("viewedMessages").toString().contains("9001"));
        assertEquals(1, JieBuyDatabase.getInstance(RuntimeEnvironment.getApplication()).countSysMessage(9001));

        // The same payload with clicked = true, which starts the app instead of only recording the
        // message.
        push("com.xiaomi.mipush.RECEIVE_MESSAGE", "clicked", "true", "params", params);
        Activity init = Tour.next();
        assertTrue(init instanceof InitActivity);
        // ucId is -199999 plus the push type: -199999 + 20 = -199979. The activity test further
        // down uses type 30, giving -199969.
        assertEquals(-199999L + 20, init.getIntent().getLongExtra("ucId", 0));
        // The click leads through InitActivity to the main screen and then the system message
        // list, each taken in turn from Tour.next().
        assertTrue(Tour.next() instanceof NewsSlowMainActivity);
        Activity list = Tour.next();
        assertTrue(list instanceof SysMessageListActivity);
        String shown = texts(list);
        assertTrue(shown, shown.contains("订单已发货") && shown.contains("老街火锅已为您备好餐"));

        ListView rows = findList(list.getWindow().getDecorView());
        clickRow(rows, "订单已发货");
        // The order screen is not run. Its intent is only read, to check the target class and an
        // orderId of 880001, the payload's id.
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(880001L, order.getLongExtra("orderId", 0));
    }

    static void clickRow(ListView rows, String text) {
        // Only rows currently laid out as children are searched, so a row scrolled out of view is
        // not found, and the method throws if no child shows the text.
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> row = new ArrayList<String>();
            collect(rows.getChildAt(i), row);
            if (row.toString().contains(text)) {
                // The adapter position is the first visible position plus the child index. For
                // example, a first visible position of 3 and child 1 give position 4. The 300 ms
                // wait lets the click's screen start.
                rows.performItemClick(rows.getChildAt(i), rows.getFirstVisiblePosition() + i, 0);
                Tour.run(300);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static void collect(View view, List<String> texts) {
        // Adds the text of every TextView in depth-first order, hidden ones included, because
        // visibility is not checked.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** A push whose second type is outside 50..99 is not a system message: a click opens nothing. */
    @Test
    public void aClickOnAPushThatIsNoSystemMessageOpensNothing() {
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        // msgType 1 is outside 50..99, so even with clicked = true no screen may start. The
        // payload also lacks time and context.
        push("com.xiaomi.mipush.RECEIVE_MESSAGE", "clicked", "true",
                "params", "{\"type\":20,\"msgType\":1,\"title\":\"x\",\"infoId\":9002,\"id\":1}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** An activity message, opened from the system messages a notification shows, opens its appointment. */
    @Test
    public void anActivityMessageOpensItsAppointment() {
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        // The message arrives without a click. The system message list is then opened directly
        // with the ucId for type 30: -199999 + 30.
        push("com.xiaomi.mipush.MESSAGE_ARRIVED", "params", "{\"type\":30,\"msgType\":52,\"time\":1500600000000,"
                + "\"title\":\"活动提醒\",\"context\":\"周末火锅局快开始了\",\"infoId\":9003,\"id\":601}");
        Activity list = Tour.start(new Intent(RuntimeEnvironment.getApplication(), SysMessageListActivity.class)
                .putExtra("ucId", -199999L + 30));
        clickRow(findList(list.getWindow().getDecorView()), "活动提醒");
        Intent details = null;
        // The appointment screen starts only after an asynchronous step, so this polls up to 250 ×
        // 20 ms for the next started intent.
        for (int i = 0; i < 250 && details == null; i++) {
            Tour.run(20);
            details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(AppointmentDetails.class.getName(), details.getComponent().getClassName());
        // The intent carries the AppointmentInfo: id 601 from the push's id, and a title that
        // differs from the push's own title.
        AppointmentInfo info = (AppointmentInfo) details.getSerializableExtra(AppointmentDetails.EXTRA_APPOINTMENT_INFO);
        assertEquals(601, info.getId());
        assertEquals("周末火锅局", info.getTitle());
    }
}
