// Stand-in for ShareSDK's WeChat platform (cn.sharesdk.wechat.friends.Wechat); see Platform.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /** WeChat's user info: openid, unionid (the local account id), nickname and headimgurl. */
    @Override
    protected HashMap<String, Object> userInfo(PlatformDb db) {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("openid", db.getUserId());
        res.put("unionid", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("headimgurl", db.getUserIcon());
        return res;
    }
}
