// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.PushMessageReceiver. With no push service, a
// message comes only from a local broadcast: action ...MESSAGE_ARRIVED gives onNotificationMessageArrived,
// ...NOTIFICATION_CLICKED gives onNotificationMessageClicked, any other action onReceivePassThroughMessage;
// the intent's string extras become the message extras.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> extra = new HashMap<String, String>();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                extra.put(key, intent.getStringExtra(key));
            }
        }
        d message = new d(extra);
        String action = String.valueOf(intent.getAction());
        if (action.endsWith("MESSAGE_ARRIVED")) {
            onNotificationMessageArrived(context, message);
        } else if (action.endsWith("NOTIFICATION_CLICKED")) {
            onNotificationMessageClicked(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onCommandResult(Context context, c message) {
    }

    public void onReceiveRegisterResult(Context context, c message) {
    }

    public void onNotificationMessageArrived(Context context, d message) {
    }

    public void onNotificationMessageClicked(Context context, d message) {
    }

    public void onReceivePassThroughMessage(Context context, d message) {
    }
}
