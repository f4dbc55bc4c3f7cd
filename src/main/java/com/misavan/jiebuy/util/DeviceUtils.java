/*
 * Device helpers built on Android system services: reading the top activity's class name,
 * converting dp to whole pixels, producing a device identifier that stays stable across calls,
 * playing two vibration patterns, and adding then enabling a WPA network. Each method takes a
 * Context. The methods share no state except that getAndroidId keeps its result in a private
 * preferences file, so later calls return the same string.
 */
package com.misavan.jiebuy.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.Settings;

import java.util.List;

public class DeviceUtils {
	

    /**
     * Asks for at most one running task and returns the class name of that task's top activity.
     */
    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskinfos = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo taskinfo = taskinfos.get(0);
        return taskinfo.topActivity.getClassName();
    }
    
    /**
     * Truncates rather than rounds: 1.5 dp at density 1.5 is 2.25 px and becomes 2, whereas
     * DisplayUtils.dpToPxRounded rounds.
     */
    public static int dpToPxInt(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        int px = (int) (dp * scale);
        return px;
    }

    /**
     * Resolution order is the cached preference, then the system ANDROID_ID, then a generated
     * value. Whatever is found first is written back, so the returned id stays fixed even if the
     * system value later changes.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        final String ANDROID_ID = "android_id";
        final String KEYID = "keyId";
        SharedPreferences settings = context.getSharedPreferences(ANDROID_ID,
                Context.MODE_PRIVATE);
        androidId = settings.getString(KEYID, "");
        // An empty stored string counts as absent, so a blank entry triggers a fresh lookup.
        if (androidId.length() > 0) {
            return androidId;
        } else {
            // Any exception here is printed and leaves androidId as it was, so the fallback below
            // still applies.
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The fallback id is six random lowercase letters followed by the current epoch
            // milliseconds, for example "kqazmb" followed by a 13-digit number.
            if (androidId == null || androidId.length() <= 0) {
                String sys = System.currentTimeMillis() + "";
                String ran = RandomUtils.randomLetters(6);
                androidId = ran + sys;
            }
            android.content.SharedPreferences.Editor editor = context
                    .getSharedPreferences(ANDROID_ID, Context.MODE_PRIVATE)
                    .edit();
            editor.putString(KEYID, androidId);
            // commit writes synchronously, so the id is on disk before this method returns.
            editor.commit();
        }

        return androidId;
    }

    public static void vibrateAlert(Context context, Boolean forceVibrate) {
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrator patterns alternate off and on durations in milliseconds, starting with a delay:
        // wait 100, buzz 400, pause 100, buzz 400. The -1 plays the pattern once.
        long[] pattern = {100, 400, 100, 400};
        vibrator.vibrate(pattern, -1);
    }

    public static void vibrateTap(Context context) {
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Wait 10, buzz 10, pause 50, buzz 50, then a trailing 50 ms pause, played once.
        long[] pattern = {10, 10, 50, 50, 50};
        vibrator.vibrate(pattern, -1);
    }

    public static boolean connectWifi(Context context, String ssid,
                                      String password) {
        boolean success = false;
        WifiManager ws = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration conf = new WifiConfiguration();
        // WifiConfiguration expects the SSID and pre-shared key wrapped in double quotes when they
        // are given as plain text.
        conf.SSID = "\"" + ssid + "\"";
        // 设置密码

        conf.preSharedKey = "\"" + password + "\"";

        // Marks the network hidden so the device probes for it even when the SSID is not
        // broadcast.
        conf.hiddenSSID = true;
        conf.status = WifiConfiguration.Status.ENABLED;
        // Accepts TKIP and CCMP for both group and pairwise ciphers, with WPA-PSK key management,
        // restricted to the RSN protocol.
        conf.allowedGroupCiphers
                .set(WifiConfiguration.GroupCipher.TKIP);
        conf.allowedGroupCiphers
                .set(WifiConfiguration.GroupCipher.CCMP);
        conf.allowedKeyManagement
                .set(WifiConfiguration.KeyMgmt.WPA_PSK);
        conf.allowedPairwiseCiphers
                .set(WifiConfiguration.PairwiseCipher.TKIP);
        conf.allowedPairwiseCiphers
                .set(WifiConfiguration.PairwiseCipher.CCMP);
        conf.allowedProtocols
                .set(WifiConfiguration.Protocol.RSN);
        // connect WIFI
        int netId = ws.addNetwork(conf);
        // Passing true disables the other configured networks. success reports only whether
        // enableNetwork accepted the request, not that the link came up.
        success = ws.enableNetwork(netId, true);
        return success;
    }
}
