/*
 * Exercises the app's chat end to end under Robolectric, with a local server and its chat socket
 * server answering the app and raw-socket Peer phones acting as the other party. Each test logs in
 * through Tour, usually starts the IM service the way the main screen asks for it, drives the chat
 * screens by clicks and touches, and checks what reached the server or the Peer socket. Tests
 * advance the app by polling with Tour.run in bounded loops rather than waiting a fixed time.
 * setUp resets the socket and notifier singletons and puts the launcher in front; tearDown stops
 * the IM service or the socket client, closes every Peer and drops the server's chat clients, so
 * no connection leaks into the next test.
 */
package com.misavan.jiebuy.chat;

import static com.misavan.jiebuy.Tour.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.codec.PropertyParser;
import app.wire.model.ByteSource;
import app.wire.model.PropertyReader;
import app.wire.model.RecordProperty;
import com.misavan.jiebuy.Tour;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.bl.service.HomeManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.net.socket.CimXmlBuilder;
import com.misavan.jiebuy.data.net.socket.IdGenerator;
import com.misavan.jiebuy.im.ChatMessageService;
import com.misavan.jiebuy.data.net.socket.MessageNotifier;
import com.misavan.jiebuy.data.net.socket.SocketClient;
import com.misavan.jiebuy.data.net.socket.SocketContext;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.jiebuy.ui.activitys.chat.IMChatActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.init.InitActivity;
import com.misavan.jiebuy.ui.servers.IMServer;
import com.misavan.newsslow.ui.home.NewsSlowMainActivity;
import com.misavan.slowjournalism.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.protocol.FrameWriter;
import standin.ChatSocketServer;
import standin.StandInServer;

/** The app's own chat channels: the socket chat, the HTTP chat over IMServer, voice and image messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {

    /**
     * User ids for the two sides. ALICE is the account Tour.login signs in with, and BOB is the
     * peer whose messages she receives.
     */
    static final long ALICE = 10001;
    static final long BOB = 10002;

    /**
     * Serves the app's requests and keeps what it received. Its files map and chatMessages table
     * are what the assertions read.
     */
    StandInServer server;
    /**
     * Chat server started on top of server for each test. tearDown drops its clients.
     */
    ChatSocketServer chat;
    /**
     * Null unless a test builds the IM service. tearDown uses this to choose between destroying
     * the service and destroying the socket client directly.
     */
    ServiceController<IMServer> imServer;
    /**
     * Every Peer opened through peer(), so that tearDown can close its socket.
     */
    final List<Peer> peers = new ArrayList<Peer>();

    @Before
    public void setUp() {
        // A new server and chat server per test, so that stored messages and files from one test
        // can't satisfy another's assertions.
        server = Tour.server();
        chat = ChatSocketServer.start(server);
        // SocketContext and MessageNotifier are singletons that outlive a test. Resetting them
        // here stops an earlier test's login or pending notifications from carrying over.
        SocketContext.reset();
        MessageNotifier.getInstance().reset();
        // Tests start with the launcher in front, which is the case in which incoming messages are
        // expected to become notifications. Tests call inFront(true) before opening a chat screen.
        inFront(false);
    }

    @After
    public void tearDown() {
        // Only one of the two teardown paths runs. With the service built, its destroy also ends
        // the socket client; without it, the client singleton is destroyed directly.
        if (imServer != null) {
            imServer.destroy();     // it ends the socket chat client too
        } else {
            SocketClient.getInstance().destroy();
        }
        for (Peer peer : peers) {
            peer.close();
        }
        // Runs after the peers are closed, so any connection the app still holds is cut on the
        // server side as well.
        chat.dropClients();
    }

    /** What the phone reports as the task in front: the app, or another (the launcher). */
    static void inFront(boolean app) {
        // Builds a single task whose base and top activity are the same component. The
        // ActivityManager shadow then reports it as the only running task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = app ? new ComponentName("com.misavan.slowjournalism", InitActivity.class.getName())
                : new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        task.topActivity = task.baseActivity;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /** Alice logs in and the app shows its main screen, which starts the IM service as Android would. */
    Activity launchAsAlice() {
        // The expected return value of Tour.login is taken as given. Any other value fails the
        // test before anything else is launched.
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        // Marks the app as already entered once, so the launcher intent leads to the main screen
        // that the next assertion expects.
        new HomeManager().markFirstInto(RuntimeEnvironment.getApplication());
        Tour.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.misavan.slowjournalism", InitActivity.class.getName()));
        Activity main = Tour.next();
        assertTrue(main instanceof NewsSlowMainActivity);
        // Robolectric records started services without running them. The loop drains that queue,
        // discarding other services, until it reaches the IM service or the queue is empty, in
        // which case service is null and the assertion fails.
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !IMServer.class.getName().equals(service.getComponent().getClassName())) {
            // NetServer and others
        }
        assertNotNull("the main screen starts the IM service", service);
        // Builds the service from the recorded intent, then calls onCreate and onStartCommand with
        // flags 0 and start id 1, as the system would after startService.
        imServer = Robolectric.buildService(IMServer.class, service).create().startCommand(0, 1);
        // Waits up to 250 rounds of Tour.run(20) for the socket client to report that it is
        // online.
        for (int i = 0; i < 250 && !SocketClient.getInstance().isOnline(); i++) {
            Tour.run(20);
        }
        assertTrue("the socket chat logs in", SocketClient.getInstance().isOnline());
        return main;
    }

    /** Another phone on the socket chat, speaking the protocol as the app's CimXmlBuilder writes it. */
    Peer peer(long user) {
        // Opening a Peer connects and logs in at once. Registering it here makes tearDown close it
        // even when an assertion fails midway.
        Peer peer = new Peer(user);
        peers.add(peer);
        return peer;
    }

    /**
     * A raw TCP client on the chat port. It sends protocol text built by CimXmlBuilder and reads
     * packets that are terminated by a zero byte.
     */
    static final class Peer {
        final Socket socket;
        final InputStream in;

        Peer(long user) {
            try {
                socket = new Socket("127.0.0.1", ChatSocketServer.CIM_PORT);
                // A read that waits longer than ten seconds throws a SocketTimeoutException.
                // next() turns this into an AssertionError, so a missing packet fails the test
                // instead of hanging it.
                socket.setSoTimeout(10000);
                in = socket.getInputStream();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // Logs in as the given user with the same builder the app uses. The constructor only
            // returns once the server's login packet carries code "0".
            send(CimXmlBuilder.buildLogin(String.valueOf(user), (short) 1));
            assertTrue(next("login").contains("code=\"0\""));
        }

        void send(String packet) {
            try {
                // Each packet is written as UTF-8 bytes exactly as built, with no framing added
                // here.
                socket.getOutputStream().write(packet.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        /** The next packet of the given type (others are skipped). */
        String next(String type) {
            try {
                while (true) {
                    // Collects one packet per pass. Bytes are read one at a time up to the zero
                    // byte, which ends the packet and is not stored.
                    ByteArrayOutputStream packet = new ByteArrayOutputStream();
                    for (int b; (b = in.read()) != 0; ) {
                        // read() returns -1 at end of stream, which means the server closed the
                        // socket before the packet ended.
                        if (b < 0) {
                            throw new AssertionError("the chat server closed the connection");
                        }
                        packet.write(b);
                    }
                    String text = packet.toString(StandardCharsets.UTF_8);
                    // Matches by prefix on the opening tag. For example, next("ack") skips a "msg"
                    // packet that arrives first and returns the following "<cim type=\"ack\"..."
                    // packet.
                    if (text.startsWith("<cim type=\"" + type + "\"")) {
                        return text;
                    }
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        void close() {
            try {
                // A failure while closing is ignored, because tearDown may meet sockets the server
                // has already dropped.
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    static Notification waitForNotification(Context context) {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 250 rounds of Tour.run(20) until the notification shadow records anything,
        // then returns the first notification posted.
        for (int i = 0; i < 250 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            Tour.run(20);
        }
        assertTrue("a notification is shown", !shadowOf(notifications).getAllNotifications().isEmpty());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    /** Bob writes on the socket chat; alice opens the notification, sees it and answers. */
    @Test
    public void socketChatMessageArrivesAsANotificationAndTheReplyReachesTheOtherPhone() {
        Activity main = launchAsAlice();
        Peer bob = peer(BOB);
        // Bob writes to ALICE from a raw socket. The server's ack with code "0" shows the message
        // was accepted before the test looks for the notification.
        bob.send(CimXmlBuilder.buildMessage(1, 1, 0, ALICE, "阿明", "今晚有空吗？"));
        assertTrue(bob.next("ack").contains("code=\"0\""));

        Notification shown = waitForNotification(main);
        // The notification's PendingIntent shadow keeps the intent it wraps, so the test can check
        // where a tap would lead without tapping it.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(BOB, open.getLongExtra("id", 0));
        // Switched to the app in front before opening the chat, so that the later reply from Bob
        // is shown on the open screen.
        inFront(true);
        Activity chatScreen = Tour.start(open);
        String seen = texts(chatScreen);
        assertTrue(seen, seen.contains("今晚有空吗？") && seen.contains("阿明"));

        ((TextView) chatScreen.findViewById(R.id.et_sendmessage)).setText("有空，七点见");
        chatScreen.findViewById(R.id.btn_send).performClick();
        Tour.run(500);
        // Alice's reply has to arrive at Bob's socket as a msg packet from ALICE, with the text as
        // the element body between ">" and "<".
        String relayed = bob.next("msg");
        assertTrue(relayed, relayed.contains("from=\"" + ALICE + "\"") && relayed.contains(">有空，七点见<"));
        seen = texts(chatScreen);
        assertTrue(seen, seen.contains("有空，七点见"));

        bob.send(CimXmlBuilder.buildMessage(2, 1, 0, ALICE, "阿明", "好的"));
        // Bob's second message must show on the already open chat screen. This polls up to 100
        // rounds of Tour.run(50).
        for (int i = 0; i < 100 && !texts(chatScreen).contains("好的"); i++) {
            Tour.run(50);
        }
        assertTrue(texts(chatScreen).contains("好的"));
    }

    /** Job 2 (and 3): bob writes on the HTTP chat; IMServer is told over its frame socket, syncs, notifies; alice answers. */
    @Test
    public void httpChatMessageIsSyncedAfterTheFramePushAndTheReplyIsPosted() {
        Activity main = launchAsAlice();
        // The chat sid is stored on the current user once the IM frame login succeeds. The HTTP
        // chat needs it, so the test waits for it before posting.
        for (int i = 0; i < 250 && new DataManager(main).loadCurrentUser(main).getChatSid() == null; i++) {
            Tour.run(20);
        }
        assertNotNull("the IM frame login gives the chat sid", new DataManager(main).loadCurrentUser(main).getChatSid());
        // bob's phone posts with the same app code: the message body as ChatMessageService builds it
        chat.post(BOB, ALICE, ChatMessageService.buildMessageJson("阿明", 8003, 0, "周末去爬山吗？", null, 0));

        Notification shown = waitForNotification(main);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // HTTP chat messages open IMChatActivity, not the ChatActivity used by the socket chat.
        assertEquals(IMChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(BOB, open.getLongExtra("id", 0));
        inFront(true);
        Activity chatScreen = Tour.start(open);
        String seen = texts(chatScreen);
        assertTrue(seen, seen.contains("周末去爬山吗？"));

        ((TextView) chatScreen.findViewById(R.id.et_sendmessage)).setText("好呀，带上相机 100%");
        chatScreen.findViewById(R.id.btn_send).performClick();
        // Polls the server's chatMessages table for the newest "http" message sent by ALICE. It
        // stays null until the reply has been posted.
        JsonObject posted = null;
        for (int i = 0; i < 250 && posted == null; i++) {
            Tour.run(20);
            posted = lastMessage("http", ALICE);
        }
        assertNotNull("the reply reaches the server", posted);
        assertEquals(BOB, posted.get("recvUserId").getAsLong());
        // msgContent holds a JSON document as a string. Its msg field is encoded, and
        // decodeMessage has to return the typed text unchanged, including the percent sign.
        JsonObject body = JsonParser.parseString(posted.get("msgContent").getAsString()).getAsJsonObject();
        assertEquals("好呀，带上相机 100%", IdGenerator.decodeMessage(body.get("msg").getAsString()));
        // The name field is the sender's display name taken from the logged-in account, not the
        // name of the chat partner.
        assertEquals("小红", body.get("name").getAsString());
        seen = texts(chatScreen);
        assertTrue(seen, seen.contains("好呀，带上相机 100%"));

        chat.post(BOB, ALICE, ChatMessageService.buildMessageJson("阿明", 8003, 0, "那九点出发", null, 0));
        for (int i = 0; i < 100 && !texts(chatScreen).contains("那九点出发"); i++) {
            Tour.run(50);
        }
        assertTrue(texts(chatScreen).contains("那九点出发"));
    }

    /** A push that comes while the HTTP chat sync still runs is kept: carol's message is synced after bob's. */
    @Test
    public void anHttpChatMessagePushedDuringASyncIsSyncedToo() throws Exception {
        Activity main = launchAsAlice();
        for (int i = 0; i < 250 && new DataManager(main).loadCurrentUser(main).getChatSid() == null; i++) {
            Tour.run(20);
        }
        // Lets the first sync after the frame login settle, so the next post triggers a sync of
        // its own.
        Tour.run(1000);
        chat.post(BOB, ALICE, ChatMessageService.buildMessageJson("阿明", 8003, 0, "在吗？", null, 0));
        // Thread.sleep blocks the test thread without advancing the main looper. Background work
        // can run during it, but its results wait for the main thread.
        Thread.sleep(1500);     // bob's sync has its answer, still waiting for the main thread
        // Carol's id is not one of the constants. The assertion below looks up the notification by
        // that same id, 10003.
        chat.post(10003, ALICE, ChatMessageService.buildMessageJson("Carol", 0, 0, "明天见", null, 0));
        Thread.sleep(500);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's id is the sender's id, so finding id 10003 proves the second push led
        // to another sync.
        for (int i = 0; i < 250 && shadowOf(notifications).getNotification(10003) == null; i++) {
            Tour.run(20);
        }
        assertNotNull("carol's message is synced", shadowOf(notifications).getNotification(10003));
    }

    /** Opens the socket chat with bob as his notification would, the app in front. */
    Activity chatWithBob(Activity main, Peer bob) {
        // Sends the first message and follows the notification it produces into the socket chat
        // screen with Bob.
        bob.send(CimXmlBuilder.buildMessage(1, 1, 0, ALICE, "阿明", "在吗？"));
        Intent open = shadowOf(waitForNotification(main).contentIntent).getSavedIntent();
        inFront(true);
        return Tour.start(open);
    }

    static void touch(View view, int action) {
        // Down time and event time are both the current uptime. The touch is at (10, 10) with no
        // meta state, which is enough for the view's touch handler to see the action.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        // MotionEvent instances are pooled, and recycle returns this one once the view has handled
        // it synchronously.
        event.recycle();
    }

    /** The microphone: a 440 Hz tone, delivered as fast as it is spoken. */
    static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
        // Sample counter shared across reads, so the sine keeps its phase from one buffer to the
        // next.
        int t;

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            try {
                // Sleeps size/8 ms, which is how long size samples last at 8000 per second. For
                // example, a 1600-sample read takes 200 ms, so the recording grows at about the
                // speed of real time.
                Thread.sleep(size / 8);
            } catch (InterruptedException e) {
                // An interrupt ends the read with no samples, which the recorder sees as a
                // zero-length read.
                return 0;
            }
            for (int i = 0; i < size; i++, t++) {
                // A 440 Hz sine sampled at 8 kHz, with a peak of 8000, well inside the short
                // range.
                data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 8000.0));
            }
            return size;
        }
    };

    /** Job 4 (voice): alice holds to talk, the recording is uploaded and relayed; bob's voice is fetched and played. */
    @Test
    public void voiceMessagesAreRecordedAndSentAndReceivedOnesPlay() {
        Activity main = launchAsAlice();
        Peer bob = peer(BOB);
        Activity chatScreen = chatWithBob(main, bob);
        ShadowAudioRecord.setSource(MICROPHONE);
        // Switches the input area to voice mode. The hold-to-talk button must then be visible.
        chatScreen.findViewById(R.id.addSound).performClick();
        View talk = chatScreen.findViewById(R.id.sound_butt);
        assertEquals(View.VISIBLE, talk.getVisibility());
        touch(talk, MotionEvent.ACTION_DOWN);
        // Holds the button for about 2.6 s of Tour.run, above the two-second minimum, before
        // releasing.
        Tour.run(2600);
        touch(talk, MotionEvent.ACTION_UP);
        String relayed = bob.next("msg");
        // A voice message is relayed with msgType 76. Its body is a comma-separated list whose
        // first field is the uploaded file's key and whose third field is the length.
        assertTrue(relayed, relayed.contains("msgType=\"76\""));
        String[] body = relayed.substring(relayed.indexOf('>') + 1, relayed.lastIndexOf("</cim>")).split(",");
        // 2.6 s of recording is reported as "3", and the row below then shows 3''.
        assertEquals("3", body[2]);
        byte[] voice = server.files.get(body[0]);
        assertEquals("RIFF", new String(voice, 0, 4, StandardCharsets.US_ASCII));
        // 2.6 s × 8000 samples × 2 bytes gives about 41600 bytes of samples after the WAV header.
        // The 30000 bound leaves room for the timing of the recording.
        assertTrue("about 2.6 s of 8 kHz samples", voice.length > 30000);
        Tour.run(300);
        assertTrue(texts(chatScreen).contains("3''"));

        // bob's phone uploaded his recording to the file service before sending it
        server.files.put("bob-voice-1", voice);
        // The body has the same shape as Alice's: file key, file key, length in seconds.
        bob.send(CimXmlBuilder.buildMessage(2, 76, 0, ALICE, "阿明", "bob-voice-1,bob-voice-1,4"));
        TextView length = null;
        for (int i = 0; i < 100 && length == null; i++) {
            Tour.run(50);
            // A received voice row shows its length as ''4, with the marks before the number. The
            // search waits until a shown TextView has exactly that text.
            length = find(chatScreen.getWindow().getDecorView(), "''4");
        }
        assertNotNull("bob's voice message shows its length", length);
        final MediaPlayer[] player = new MediaPlayer[1];
        // The create listener captures the MediaPlayer the app makes. The media info gives every
        // source a 4000 ms duration and no preparation delay, so playback can start at once.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        length.performClick();
        for (int i = 0; i < 100 && (player[0] == null || !player[0].isPlaying()); i++) {
            Tour.run(50);
        }
        assertTrue("the downloaded voice plays", player[0] != null && player[0].isPlaying());
    }

    /** Job 4 (pictures) on the HTTP chat: a photo taken and cropped is uploaded and posted; bob's picture is downloaded. */
    @Test
    public void photosAreTakenCroppedAndPostedAndReceivedOnesAreDownloaded() throws Exception {
        Activity main = launchAsAlice();
        for (int i = 0; i < 250 && new DataManager(main).loadCurrentUser(main).getChatSid() == null; i++) {
            Tour.run(20);
        }
        inFront(true);
        Activity chatScreen = Tour.start(new Intent(main, IMChatActivity.class).putExtra("id", BOB).putExtra("userName", "阿明"));
        // Opens the extra panel. Its grid item 0 must start the camera for a result.
        chatScreen.findViewById(R.id.btn_add).performClick();
        Tour.run(500);
        GridView more = chatScreen.findViewById(R.id.more_gridView);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(chatScreen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes the photo where it was asked to
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 144, 255));
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null, as the app has to take the photo from the output path it chose.
        shadowOf(chatScreen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // After the photo comes in, the app starts a crop screen for a result. The test runs that
        // screen and passes its result code and intent back unchanged.
        ShadowActivity.IntentForResult crop = shadowOf(chatScreen).getNextStartedActivityForResult();
        Activity cropScreen = Tour.start(crop.intent);
        Tour.show(cropScreen);
        cropScreen.findViewById(R.id.complete_butt).performClick();
        // The crop screen finishes once it has produced its result. The loop waits up to 100
        // rounds of Tour.run(50) for that.
        for (int i = 0; i < 100 && !cropScreen.isFinishing(); i++) {
            Tour.run(50);
        }
        shadowOf(chatScreen).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        JsonObject posted = null;
        for (int i = 0; i < 250 && posted == null; i++) {
            Tour.run(20);
            posted = lastMessage("http", ALICE);
        }
        assertNotNull("the picture message reaches the server", posted);
        JsonObject body = JsonParser.parseString(posted.get("msgContent").getAsString()).getAsJsonObject();
        // The test expects fileType 2 for a picture, with path naming the uploaded file in the
        // server's files map.
        assertEquals(2, body.get("fileType").getAsInt());
        byte[] uploaded = server.files.get(body.get("path").getAsString());
        // The uploaded file must start with 0xFF 0xD8, the JPEG start-of-image marker, so it is
        // image data and not some other file.
        assertEquals(0xFF, uploaded[0] & 0xff);
        assertEquals(0xD8, uploaded[1] & 0xff);
        assertTrue(IdGenerator.decodeMessage(body.get("msg").getAsString()).startsWith("<img "));

        // bob's phone uploaded his picture to the chat file service, then posts it
        server.files.put("chat/bob-photo", uploaded);
        chat.post(BOB, ALICE, ChatMessageService.buildMessageJson("阿明", 8003, 2,
                "<img Width=\"320\" Height=\"240\" src=\"bob.jpg\">", "chat/bob-photo", 0));
        // The download is detected in the directory that holds the camera output. It is a file
        // with the same length as the uploaded picture whose name differs from the photo's.
        File images = new File(output.getPath()).getParentFile();
        File downloaded = null;
        for (int i = 0; i < 200 && downloaded == null; i++) {
            Tour.run(50);
            for (File f : images.listFiles()) {
                if (f.length() == uploaded.length && !f.getName().equals(output.getLastPathSegment())) {
                    downloaded = f;
                }
            }
        }
        assertNotNull("bob's picture is downloaded for its message", downloaded);
        Tour.show(chatScreen);
    }

    // ------------------------------------------------------------ rules and error paths

    /** README example: a frame decoded with PropertyParser.parseValue; an unknown fixed-width value is skipped, not fatal. */
    @Test
    public void aLoginAnswerWithUnknownFixedWidthValuesStillDecodesWhatFollows() {
        // Builds a login answer frame with code 102 and typed, named values. The assertions show
        // which of them the parser maps to id, name and time.
        byte[] written = new FrameWriter((short) 102).putInt((byte) 21, 0)
                .putLong((byte) 6, ALICE).putLong((byte) 9, 60000).putInt((byte) 41, 5).putString((byte) 8, "sid-1")
                .putLong((byte) 32, 77).toBytes();
        // an unknown one-byte value (type 1, name 40) goes in by hand, right after the frame code
        final ByteBuffer frame = ByteBuffer.allocate(written.length + 3).order(ByteOrder.LITTLE_ENDIAN);
        // Writes the new length first, then the two bytes at offsets 4 and 5, then the inserted
        // bytes 1, 40, 7, then the rest of the frame from offset 6. flip readies the buffer for
        // reading from its start.
        frame.putInt(written.length - 1).put(written, 4, 2).put(new byte[] { 1, 40, 7 }).put(written, 6, written.length - 6).flip();
        PropertyReader reader = new PropertyReader();
        // Every read goes to the same ByteBuffer, so the reader consumes the frame in order and
        // with the buffer's byte order.
        reader.attach(new ByteSource() {
            public byte readByte() { return frame.get(); }
            public short readShort() { return frame.getShort(); }
            public int readInt() { return frame.getInt(); }
            public long readLong() { return frame.getLong(); }
            public byte[] readBytes(int count) { byte[] b = new byte[count]; frame.get(b); return b; }
        }, frame.capacity());
        // Parsing must get past the unknown value and still find ALICE, "sid-1" and 77 in the
        // values that follow it.
        RecordProperty login = (RecordProperty) PropertyParser.parseValue(reader, frame.capacity());
        assertEquals(ALICE, login.getId());
        assertEquals("sid-1", login.getName());
        assertEquals(77, login.getTime());
    }

    /** Without a logged-in socket chat the send button only says it reconnects; nothing is sent. */
    @Test
    public void sendingWhileTheSocketChatIsOfflineOnlyWarns() {
        // No IM service is built here, so the socket chat client never logs in.
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        inFront(true);
        Activity chatScreen = Tour.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("id", BOB).putExtra("userName", "阿明"));
        ((TextView) chatScreen.findViewById(R.id.et_sendmessage)).setText("还在吗");
        chatScreen.findViewById(R.id.btn_send).performClick();
        Tour.run(300);
        assertEquals("通信服务器正在重新连接，请稍后...", ShadowToast.getTextOfLatestToast());
        // The typed text stays in the input box because the send was refused.
        assertEquals("还在吗", ((TextView) chatScreen.findViewById(R.id.et_sendmessage)).getText().toString());
        // Passes when Alice has sent nothing on the socket channel, or when her last socket
        // message is not this text.
        assertTrue(lastMessage("socket", ALICE) == null || !lastMessage("socket", ALICE).get("content").getAsString().equals("还在吗"));
    }

    /** The server drops the socket: the client connects and logs in again by itself, and sending works again. */
    @Test
    public void aDroppedSocketChatConnectionIsMadeAgain() {
        Activity main = launchAsAlice();
        Peer bob = peer(BOB);
        Activity chatScreen = chatWithBob(main, bob);
        // The server cuts every client, Bob's old socket included, which is why a new Peer for Bob
        // is opened.
        chat.dropClients();
        bob = peer(BOB);
        // First waits for the client to notice it is offline, so that the next loop can't be
        // satisfied by the old session.
        for (int i = 0; i < 100 && SocketClient.getInstance().isOnline(); i++) {
            Tour.run(20);
        }
        // Then waits until the client reports online and the server also counts ALICE as logged in
        // again.
        for (int i = 0; i < 250 && !(SocketClient.getInstance().isOnline() && chat.isOnline(ALICE)); i++) {
            Tour.run(20);
        }
        assertTrue("logged in again", chat.isOnline(ALICE));
        ((TextView) chatScreen.findViewById(R.id.et_sendmessage)).setText("刚才断线了");
        chatScreen.findViewById(R.id.btn_send).performClick();
        Tour.run(300);
        assertTrue(bob.next("msg").contains(">刚才断线了<"));
    }

    /** A message the server refuses (no such recipient) is marked failed on its row. */
    @Test
    public void aRefusedSocketMessageIsMarkedFailed() {
        launchAsAlice();
        inFront(true);
        // 99999 is a recipient the server does not know, so it refuses the message.
        Activity chatScreen = Tour.start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("id", 99999L).putExtra("userName", "无此人"));
        ((TextView) chatScreen.findViewById(R.id.et_sendmessage)).setText("你好");
        chatScreen.findViewById(R.id.btn_send).performClick();
        // Searches the window for a shown view with the failure icon id. A hidden icon in some row
        // does not count.
        View alert = null;
        for (int i = 0; i < 100 && alert == null; i++) {
            Tour.run(50);
            alert = visibleIcon(chatScreen.getWindow().getDecorView(), R.id.error_icon_msg);
        }
        assertNotNull("the row shows the failure mark", alert);
        Tour.show(chatScreen);
    }

    /** An HTTP chat message without a chat session (the IM frame login was refused) is refused and marked failed. */
    @Test
    public void anHttpChatMessageWithoutAChatSessionIsMarkedFailed() {
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        DataManager store = new DataManager(RuntimeEnvironment.getApplication());
        UserInfo alice = store.loadCurrentUser(RuntimeEnvironment.getApplication());
        // A wrong sign makes the IM frame login fail, so no chat sid is ever stored.
        alice.setSign("not-the-sign");
        store.saveUserInfo(RuntimeEnvironment.getApplication(), alice);
        // Only onCreate runs here, with no start command, yet the socket client still comes
        // online.
        imServer = Robolectric.buildService(IMServer.class).create();
        for (int i = 0; i < 250 && !SocketClient.getInstance().isOnline(); i++) {
            Tour.run(20);
        }
        Tour.run(500);
        // The extra Tour.run(500) gives a late frame login answer time to arrive before the test
        // checks that no chat sid was set.
        assertTrue(store.loadCurrentUser(RuntimeEnvironment.getApplication()).getChatSid() == null);
        inFront(true);
        Activity chatScreen = Tour.start(new Intent(RuntimeEnvironment.getApplication(), IMChatActivity.class)
                .putExtra("id", BOB).putExtra("userName", "阿明"));
        ((TextView) chatScreen.findViewById(R.id.et_sendmessage)).setText("收到吗");
        chatScreen.findViewById(R.id.btn_send).performClick();
        View alert = null;
        for (int i = 0; i < 100 && alert == null; i++) {
            Tour.run(50);
            alert = visibleIcon(chatScreen.getWindow().getDecorView(), R.id.error_icon_msg);
        }
        assertNotNull("the row shows the failure mark", alert);
        // Passes when no HTTP message came from ALICE, or when the last one does not contain this
        // percent-encoded text.
        assertTrue(lastMessage("http", ALICE) == null || !lastMessage("http", ALICE).get("msgContent").getAsString().contains("%E6%94%B6%E5%88%B0%E5%90%97"));
    }

    /** A chat opened with oneself shows one's own profile instead, and the chat screen closes without a crash. */
    @Test
    public void aChatWithOneselfOpensTheProfileAndClosesCleanly() {
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        // Only onCreate runs. The screen has to finish itself there and start NewUserInfoActivity
        // instead.
        ActivityController<ChatActivity> chatScreen = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("id", ALICE)).create();
        assertTrue(chatScreen.get().isFinishing());
        assertEquals(NewUserInfoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Destroying the half-started activity must not throw.
        chatScreen.destroy();
    }

    /** A voice clip of under two seconds is not sent. */
    @Test
    public void aTooShortVoiceClipIsNotSent() {
        Activity main = launchAsAlice();
        Peer bob = peer(BOB);
        Activity chatScreen = chatWithBob(main, bob);
        ShadowAudioRecord.setSource(MICROPHONE);
        chatScreen.findViewById(R.id.addSound).performClick();
        View talk = chatScreen.findViewById(R.id.sound_butt);
        // Counts the stored files first, so the test can show that no voice file was uploaded.
        int files = server.files.size();
        touch(talk, MotionEvent.ACTION_DOWN);
        // An 800 ms hold is below the two-second minimum.
        Tour.run(800);
        touch(talk, MotionEvent.ACTION_UP);
        Tour.run(1000);
        // The app has to show its string for a too-short recording.
        assertEquals(chatScreen.getString(R.string.not_Lessthan_two), ShadowToast.getTextOfLatestToast());
        assertEquals(files, server.files.size());
    }

    static View visibleIcon(View view, int id) {
        // Walks depth-first, parent before children, and returns the first view with the id that
        // is shown, which means it and all its ancestors are visible and attached.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visibleIcon(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView find(View view, String text) {
        // contentEquals compares the whole CharSequence, so only an exact text match counts, never
        // a substring.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last message of a channel that the user sent, as the server keeps it; null when none. */
    JsonObject lastMessage(String channel, long from) {
        JsonObject found = null;
        // Locked on the server while the table is copied and searched. The deep copy means later
        // inserts can't change the list as it is walked.
        synchronized (server) {
            for (JsonElement e : server.table("chatMessages").deepCopy()) {
                JsonObject m = e.getAsJsonObject();
                // The loop keeps going after a match, so the last matching row in the table is
                // returned.
                if (m.get("channel").getAsString().equals(channel) && m.get("sendUserId").getAsLong() == from) {
                    found = m;
                }
            }
        }
        return found;
    }
}
