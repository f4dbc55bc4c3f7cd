// Stand-in for ShareSDK's cn.sharesdk.framework.Platform. Sign-in (showUser) authorises a plain local
// account and reports its user info through onComplete; share hands the content to the platform's client
// app (WeChat or QQ) as an ACTION_SEND intent and reports onComplete when that app is on the device,
// onError when it is not. Callbacks arrive on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;

    private final Context context;
    private final PlatformDb db;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    protected Platform(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        db = new PlatformDb(this.context, getName());
    }

    public abstract String getName();

    /** The user info keys this platform reports for the authorised account. */
    protected HashMap<String, Object> userInfo(PlatformDb db) {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("nickname", db.getUserName());
        return res;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return db.isValid();
    }

    public void removeAccount() {
        db.removeAccount();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** true turns off sign-in through the platform's client app; the local account needs neither. */
    public void SSOSetting(boolean disabled) {
        // The flag is stored but never read, whereas in ShareSDK turning SSO off sends sign-in
        // through web authorisation instead of the client app.
        ssoDisabled = disabled;
    }

    /** Authorises (when not yet valid) and reports the user info; account is ignored (null = the signed-in user). */
    public void showUser(String account) {
        if (!db.isValid()) {
            // Sign-in here makes a local account on the device instead of authorising with the
            // platform's servers, as ShareSDK does.
            db.authorize();
        }
        final HashMap<String, Object> res = userInfo(db);
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, 8, res); // 8: the SDK's user-info action
                }
            }
        });
    }

    public void share(ShareParams params) {
        // Only title, text and url or titleUrl reach the client app; image, site and share type
        // are ignored, unlike ShareSDK, which passes them to the platform's own SDK.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setPackage(getName().startsWith("Wechat") ? "com.tencent.mm" : "com.tencent.mobileqq")
                .putExtra(Intent.EXTRA_SUBJECT, (String) params.get("title"))
                .putExtra(Intent.EXTRA_TEXT, params.get("text") + " " + params.get(params.containsKey("url") ? "url" : "titleUrl"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final boolean installed = context != null && send.resolveActivity(context.getPackageManager()) != null;
        if (installed) {
            context.startActivity(send);
        }
        final Throwable error = new IllegalStateException(getName() + " client is not installed; nothing was shared");
        mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null && installed) {
                    listener.onComplete(Platform.this, 9, new HashMap<String, Object>()); // 9: the SDK's share action
                } else if (listener != null) {
                    listener.onError(Platform.this, 9, error);
                }
            }
        });
    }

    /** The content of one share. */
    public static class ShareParams extends HashMap<String, Object> {

        public void setTitle(String title) {
            put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            put("imagePath", imagePath);
        }

        public void setSite(String site) {
            put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            put("siteUrl", siteUrl);
        }

        public void setShareType(int shareType) {
            put("shareType", shareType);
        }
    }
}
