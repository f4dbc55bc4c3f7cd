// Stand-in for Xiaomi MiPush's push message (MiPushMessage) under its obfuscated name d: i() = extras.
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class d {

    private final Map<String, String> extra;

    public d(Map<String, String> extra) {
        this.extra = extra;
    }

    public Map<String, String> i() {
        return extra;
    }
}
