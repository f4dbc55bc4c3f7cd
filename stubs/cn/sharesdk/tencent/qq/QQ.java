// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ); see Platform.
package cn.sharesdk.tencent.qq;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /** QQ's user info: nickname and the 100x100 avatar "figureurl_qq_2". */
    @Override
    protected HashMap<String, Object> userInfo(PlatformDb db) {
        // Only two keys; QQ's real user info also has gender and figureurl_qq_1.
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("nickname", db.getUserName());
        res.put("figureurl_qq_2", db.getUserIcon());
        return res;
    }
}
