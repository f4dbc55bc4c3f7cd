// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushClient, named as the app calls it (c, h);
// the same client as b_2.
package com.xiaomi.mipush.sdk;

public class MiPushClient extends b_2 {
}
