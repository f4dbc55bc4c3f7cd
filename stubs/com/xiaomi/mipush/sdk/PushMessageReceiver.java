// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.PushMessageReceiver. The push service (whatever plays
// it) calls the app's receiver with the broadcasts its manifest entry lists:
//  com.xiaomi.mipush.RECEIVE_MESSAGE with extra "command" (extras "arguments", comma-separated, and
//    "resultCode", 0 = success): a command result, onCommandResult; a successful "register" first records
//    its registration id (the first argument), as the SDK does, and onReceiveRegisterResult follows;
//  com.xiaomi.mipush.RECEIVE_MESSAGE without "command": a notification the user clicked when extra
//    "clicked" is "true" (onNotificationMessageClicked), else a pass-through message;
//  com.xiaomi.mipush.MESSAGE_ARRIVED: a notification shown (onNotificationMessageArrived).
// The intent's string extras become the message extras (d.i()).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> extra = new HashMap<String, String>();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                extra.put(key, value == null ? null : String.valueOf(value));
            }
        }
        String action = String.valueOf(intent.getAction());
        String command = extra.get("command");
        if (command != null) {
            String args = extra.get("arguments");
            List<String> arguments = args == null || args.isEmpty() ? new ArrayList<String>() : Arrays.asList(args.split(","));
            long result = extra.containsKey("resultCode") ? Long.parseLong(extra.get("resultCode")) : 0;
            c message = new c(command, arguments, result);
            if ("register".equals(command) && result == 0 && !arguments.isEmpty()) {
                b_2.setRegId(context, arguments.get(0));
            }
            onCommandResult(context, message);
            if ("register".equals(command)) {
                onReceiveRegisterResult(context, message);
            }
        } else if (action.endsWith("MESSAGE_ARRIVED")) {
            onNotificationMessageArrived(context, new d(extra));
        } else if ("true".equals(extra.get("clicked"))) {
            onNotificationMessageClicked(context, new d(extra));
        } else {
            onReceivePassThroughMessage(context, new d(extra));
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
