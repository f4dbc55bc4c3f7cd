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

    /** WeChat's user info: the unionid (the local account id). */
    @Override
    protected HashMap<String, Object> userInfo(PlatformDb db) {
        // Only unionid; WeChat's real user info also has openid, nickname and headimgurl.
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("unionid", db.getUserId());
        return res;
    }
}
