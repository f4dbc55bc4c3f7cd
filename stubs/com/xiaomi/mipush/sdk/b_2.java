// Stand-in for the Xiaomi MiPush client API under the obfuscated name the app's code calls
// (com.xiaomi.mipush.sdk.b_2: i = registration id, b / c = bind / unbind a user tag, h = clear push
// notifications). No push service is reached: the tags are only kept in the app's preferences.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class b_2 {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    /** The registration id, null while the device is not registered with the push service. */
    public static String i(Context context) {
        return prefs(context).getString("regId", null);
    }

    /** Records the registration id the push service gave (the SDK does this before telling the app). */
    static void setRegId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).apply();
    }

    /** Binds a tag (alias) to this device. */
    public static void b(Context context, String tag, String category) {
        Set<String> tags = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
        tags.add(tag);
        prefs(context).edit().putStringSet("tags", tags).apply();
    }

    /** Unbinds a tag (alias) from this device. */
    public static void c(Context context, String tag, String category) {
        Set<String> tags = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
        tags.remove(tag);
        prefs(context).edit().putStringSet("tags", tags).apply();
    }

    /** Clears the push notifications shown; with no push service none are ever shown. */
    public static void h(Context context) {
    }
}
