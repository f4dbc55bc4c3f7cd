package com.misavan.jiebuy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.audiorec.AudioRecCtrl;
import com.misavan.jiebuy.api.ServerConfig;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.slowjournalism.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * The host's part of a run: starts the stand-in server, starts the activities the app asks for,
 * lets the main looper and the app's timers run, and prints and saves what each screen shows.
 */
public final class Tour {

    private static StandInServer server;
    private static Application application;
    private static int shots;

    private Tour() {
    }

    /**
     * Starts the stand-in server once and points the app's server setting at it. The first call
     * of each test starts it on the server's seed data, and as a new process would: the app's
     * static copy of the user is read again from its storage. Later calls of the test only return it.
     */
    public static StandInServer server() {
        if (RuntimeEnvironment.getApplication() == application) {
            return server;
        }
        application = RuntimeEnvironment.getApplication();
        settle();
        if (server == null) {
            server = StandInServer.start();
        } else {
            server.reset();
        }
        System.setProperty(ServerConfig.LOCAL_SERVER_PROPERTY, "127.0.0.1:" + server.port());
        new DataManager().loadUserInfo(application);
        new DataManager().clearLoginData();
        ShadowToast.reset();
        while (shadowOf(application).getNextStartedActivity() != null) {
            // a new process has no activity start pending from an earlier run
        }
        return server;
    }

    /**
     * Waits until no request of an earlier test is still on its way to or from the stand-in, then
     * runs what those requests handed to the main looper, so that a new test starts on the state
     * of a new process and not on an earlier test's late replies.
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 10000;
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 200) {
            if (requestInFlight()) {
                quiet = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean requestInFlight() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                String name = frame.getClassName() + "." + frame.getMethodName();
                if (name.equals("com.android.volley.toolbox.BasicNetwork.performRequest")
                        || name.equals("standin.StandInServer.serve")
                        || name.startsWith("org.apache.http.impl.client.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Logs in through the app's own UserBusiness against the stand-in; returns the handler's message code. */
    public static int login(String phone, String password) {
        server();
        final int[] what = { 0 };
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                what[0] = message.what;
            }
        };
        new UserBusiness().loginWithLocation(handler, RuntimeEnvironment.getApplication(), phone, password, false, 0, 0, null, null);
        for (int i = 0; i < 500 && what[0] == 0; i++) {
            run(20);
        }
        return what[0];
    }

    /** Runs the main looper for about the given time, as the phone's clock would pass. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to ten seconds for the app to start an activity, then starts it as Android would. */
    public static Activity next() {
        for (int i = 0; i < 500; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return start(intent);
            }
            run(20);
        }
        throw new AssertionError("no activity was started");
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            run(300);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Prints the screen's name and visible texts and saves it as a PNG under target/start/. */
    public static List<String> show(Activity activity) {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getName() + ": " + texts);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return texts;
    }

    /** The app's Application, as Robolectric runs it. */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the screen with these extras, as Android would. */
    public static Activity open(Class<? extends Activity> type, Intent extras) {
        return start(extras.setClass(app(), type));
    }

    /** The text of the screen's TextView with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the text into the screen's field with this id. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the digits on the pay password keyboard (iv_pay_password_key0 to 9) under the root. */
    public static void payKeys(View root, String digits) {
        int[] keys = { R.id.iv_pay_password_key0, R.id.iv_pay_password_key1, R.id.iv_pay_password_key2, R.id.iv_pay_password_key3,
                R.id.iv_pay_password_key4, R.id.iv_pay_password_key5, R.id.iv_pay_password_key6, R.id.iv_pay_password_key7,
                R.id.iv_pay_password_key8, R.id.iv_pay_password_key9 };
        for (char c : digits.toCharArray()) {
            root.findViewById(keys[c - '0']).performClick();
        }
    }

    /** The screen's visible texts (as show prints them) in one string. */
    public static String texts(Activity activity) {
        return show(activity).toString();
    }

    /** The first view of the type under the view (itself included); null when none. */
    public static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The url the screen's WebView loaded last. */
    public static String loadedUrl(Activity web) {
        return shadowOf((WebView) find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /** What the WebView would fetch for the url (through the app's server setting). */
    public static String fetch(String url) {
        try (InputStream in = new URL(url.replace("{", "%7B").replace("}", "%7D").replace("\"", "%22")).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }

    /** What the microphone hears: the code's sound (AudioRecCtrl.play) once, then silence. */
    public static void play(long code) {
        final short[] sound = AudioRecCtrl.play(code);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int at;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 0);
                int n = Math.min(size, sound.length - at);
                if (n > 0) {
                    System.arraycopy(sound, at, data, offset, n);
                    at += n;
                }
                return size;
            }
        });
    }

    /** Pulls the list down as a finger would, and lets it load. */
    public static void pull(ListView list) {
        View refresh = (View) list.getParent();
        while (!(refresh instanceof PullToRefreshListView)) {
            refresh = (View) refresh.getParent();
        }
        long now = android.os.SystemClock.uptimeMillis();
        float[] ys = {10, 60, 600, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 50, actions[i], 100, ys[i], 0);
            refresh.dispatchTouchEvent(event);
            event.recycle();
        }
        run(1000);
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
