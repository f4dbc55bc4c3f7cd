// Stand-in for ShareSDK's platform account store (Platform.getDb()): a plain local account per
// platform, kept in the app's SharedPreferences ("sharesdk_<platform>") when a Context is known.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformDb {

    private final String platformName;
    private final SharedPreferences prefs;
    private String userId;
    private String token;
    private String userName;
    private String userIcon;
    private String userGender;

    PlatformDb(Context context, String platformName) {
        this.platformName = platformName;
        this.prefs = context == null ? null : context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
        if (prefs != null) {
            userId = prefs.getString("userId", null);
            token = prefs.getString("token", null);
            userName = prefs.getString("userName", null);
            userIcon = prefs.getString("userIcon", null);
            userGender = prefs.getString("userGender", null);
        }
    }

    /** The platform name, spelled as the SDK spells the getter. */
    public String getPlatformNname() {
        return platformName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    /** "m", "f" or null when the platform gave none; the local account gives none. */
    public String getUserGender() {
        return userGender;
    }

    boolean isValid() {
        return token != null && userId != null;
    }

    /** Authorises the local account: the same id comes back until removeAccount. */
    void authorize() {
        if (userId == null) {
            // The id and token are random UUIDs made on the device, where ShareSDK keeps those the
            // platform returns on authorisation.
            userId = platformName.toLowerCase() + "_" + UUID.randomUUID().toString().replace("-", "");
            userName = platformName + " user";
            userIcon = "";
        }
        token = UUID.randomUUID().toString();
        save();
    }

    void removeAccount() {
        token = null;
        save();
    }

    private void save() {
        if (prefs != null) {
            prefs.edit().putString("userId", userId).putString("token", token).putString("userName", userName)
                    .putString("userIcon", userIcon).putString("userGender", userGender).apply();
        }
    }
}
