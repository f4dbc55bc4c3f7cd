/*
 * Robolectric tests of the WiFi portal login that follows an app login, of the network-change
 * receiver and of the auth log screen. joinWifi fakes a connected WiFi with a chosen SSID through
 * the WifiManager and ConnectivityManager shadows. Tour.login then signs in, and await polls the
 * looper until the server's wifiOnline table or AuthLogger's text shows the outcome. setUp empties
 * wifiOnline, resets the WifiAuthenticator state and the log buffer, and sets
 * NewsSlowMainActivity.isRunning to false, because all of this state outlives a single test.
 */
package com.misavan.jiebuy.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misavan.jiebuy.Tour;
import com.misavan.jiebuy.ui.activitys.init.InitActivity;
import com.misavan.newsslow.ui.home.NewsSlowMainActivity;
import com.misavan.jiebuy.ui.activitys.set.AuthLogActivity;
import com.misavan.jiebuy.util.AuthLogger;
import com.misavan.slowjournalism.R;
import com.misavan.xjwifi.auth.WifiAuthenticator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

/** The WiFi portal login after a login on a campus network, the network receiver and the auth log. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiJobsTest {

    /**
     * Calls Tour.server() first so the server and its tables exist before wifiOnline is emptied.
     */
    @Before
    public void setUp() {
        Tour.server();
        // Removes index 0 until the table is empty, fetching the table again on every pass.
        while (online().size() > 0) {
            online().remove(0);
        }
        new WifiAuthenticator().resetState();
        AuthLogger.clearLogBuffer();
        // A new process: no main screen of an earlier test is running.
        NewsSlowMainActivity.isRunning = false;
    }

    /**
     * The server's wifiOnline table. Each entry is a device let through the portal: "by" says
     * which path let it in ("token" or "cmcc") and "who" gives the phone number that logged in.
     */
    static JsonArray online() {
        return Tour.server().table("wifiOnline");
    }

    /** The phone joins a WiFi network (WifiManager's and ConnectivityManager's shadows) and gets 10.0.0.23. */
    static void joinWifi(String ssid) {
        // Makes the phone appear connected to a WiFi network with the given SSID, so the code
        // under test sees that network both as the current WiFi and as the active network.
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        try {
            // InetAddress.getByAddress declares a checked exception even for a valid four-byte
            // array; it is rethrown as an AssertionError so callers need no throws clause.
            shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, 23}));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // A NetworkInfo of type WIFI that is available and in the CONNECTED state, both detailed
        // and coarse.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers the network both as the WIFI entry and as the active network, so a caller that
        // asks either way sees the same connected WiFi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /**
     * Polls up to 100 times, advancing 100 ms each round, and stops as soon as the condition
     * holds. Then it always runs another 300 ms for trailing work such as log writes. For example,
     * a condition that turns true after three rounds costs 300 + 300 ms of looper time; one that
     * never does costs 10,300 ms and returns without failing.
     */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Tour.run(100);
        }
        Tour.run(300);
    }

    @Test
    public void onTheCampusWifiTheLoginTakesThePhoneThroughThePortalAndTheLogShowsHow() {
        joinWifi("X9-Campus");
        // Tour.login's result is compared to the same value every login in these tests expects.
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        // Waits until the portal login has put an entry in wifiOnline.
        await(() -> online().size() > 0);
        JsonObject through = online().get(0).getAsJsonObject();
        assertEquals("token", through.get("by").getAsString());
        assertEquals("13800000001", through.get("who").getAsString());

        // Opens the auth log screen to check what the log shows to the user, not only what
        // AuthLogger holds.
        Activity log = Tour.start(new Intent(RuntimeEnvironment.getApplication(), AuthLogActivity.class));
        Tour.show(log);
        String text = ((TextView) log.findViewById(R.id.authlog_information)).getText().toString();
        // The log records the router query with its parameters and the auth URL with its host
        // masked.
        assertTrue(text, text.contains("queryRouter：authType=0&mid=X9-NODE-01"));
        assertTrue(text, text.contains("authX9：http://***/wifidog/auth?token=t5_"));
    }

    /** Flow 4: the router names a CMCC account; the portal's redirect gives the form's fields; the carrier lets it in. */
    @Test
    public void aCarrierNetworkLogsInWithTheRoutersAccount() {
        joinWifi("X9-CMCC");
        assertEquals(2000002, Tour.login("13800000002", "bob123"));
        // Waits for any entry with the cmcc_ prefix, then checks that it is the success entry and
        // not a failure.
        await(() -> AuthLogger.getLogText().contains("cmcc_"));
        assertTrue(AuthLogger.getLogText(), AuthLogger.getLogText().contains("cmcc_login_suc"));
        assertEquals("cmcc", online().get(0).getAsJsonObject().get("by").getAsString());
    }

    /** The carrier refuses a wrong password: the log tells so and the phone stays behind the portal. */
    @Test
    public void aRefusedCarrierLoginIsLoggedAndLeavesThePhoneOffline() {
        joinWifi("X9-CMCC");
        // Overwrites the router's Pass with "wrong" and restores it in finally, so later tests see
        // the seeded value even if the login assertion fails.
        JsonObject router = Tour.server().find("wifiRouters", "ssid", "X9-CMCC");
        String pass = router.get("Pass").getAsString();
        router.addProperty("Pass", "wrong");
        try {
            assertEquals(2000002, Tour.login("13800000002", "bob123"));
            await(() -> AuthLogger.getLogText().contains("cmcc_"));
        } finally {
            router.addProperty("Pass", pass);
        }
        // The carrier's refusal shows as a cmcc_fail entry, and no device was let in.
        assertTrue(AuthLogger.getLogText(), AuthLogger.getLogText().contains("cmcc_fail"));
        assertEquals(0, online().size());
    }

    /** Already through the portal: the check finds the internet and nothing else is asked. */
    @Test
    public void aPhoneAlreadyOnlineAsksTheRouterNothing() {
        joinWifi("X9-Campus");
        // Pre-seeds an online entry, so the connectivity check finds the internet before any
        // router query.
        JsonObject earlier = new JsonObject();
        earlier.addProperty("by", "token");
        earlier.addProperty("who", "13800000003");
        online().add(earlier);
        assertEquals(2000002, Tour.login("13800000003", "carol123"));
        // Waits for the log entry that reports the ping result; the router query would have to
        // come after it.
        await(() -> AuthLogger.getLogText().contains("ping baidu result"));
        assertFalse(AuthLogger.getLogText(), AuthLogger.getLogText().contains("queryRouter"));
        // Still the one pre-seeded entry, so the login added no second pass through the portal.
        assertEquals(1, online().size());
    }

    /** A WiFi that is not a campus one is left alone. */
    @Test
    public void anotherWifiIsLeftAlone() {
        joinWifi("HomeNet");
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        // A fixed run instead of await, since for a non-campus SSID no log entry is expected to
        // show up.
        Tour.run(1500);
        assertFalse(AuthLogger.getLogText(), AuthLogger.getLogText().contains("ping") || AuthLogger.getLogText().contains("queryRouter"));
        assertEquals(0, online().size());
    }

    /** The manifest's receiver opens the app when a campus WiFi appears, but not again for the same one soon after. */
    @Test
    public void aCampusWifiAppearingOpensTheAppOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // Clears the wifiInfo preferences, so nothing an earlier test stored there affects the
        // first broadcast.
        app.getSharedPreferences("wifiInfo", 0).edit().clear().commit();
        joinWifi("X9-Campus");
        // Sends the broadcast the manifest's receiver listens for, after joinWifi has made the
        // campus SSID current.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        Tour.run(300);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), opened.getComponent().getClassName());

        // The same broadcast for the same SSID, with the preferences left as the first one set
        // them, must open nothing.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        Tour.run(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
