// Stand-in for Mob ShareSDK's entry class (cn.sharesdk.framework.ShareSDK): no vendor service,
// it hands out the local platform stand-ins below.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static Context appContext;

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void stopSDK(Context context) {
        stopSDK();
    }

    /** Nothing to release: the stand-in keeps no connection; the application context stays for later screens. */
    public static void stopSDK() {
    }

    /** The platform for one of the NAME constants, or null for an unknown name. */
    public static Platform getPlatform(String name) {
        if (QQ.NAME.equals(name)) {
            return new QQ(appContext);
        } else if (QZone.NAME.equals(name)) {
            return new QZone(appContext);
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat(appContext);
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(appContext);
        }
        return null;
    }
}
