/*
 * Handles Xiaomi push SDK callbacks. After a successful register command it builds a push tag and
 * passes it to both the SDK and the user business layer. For notifications it parses the params
 * payload into a SysMessage and hands it to SysMessageService: on arrival local message state is
 * updated and the message is pushed, and on a click the message is opened. Pass-through messages
 * and register results are only logged.
 */
package com.misavan.jiebuy.receiver;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.c;
import com.xiaomi.mipush.sdk.d;
import com.misavan.jiebuy.bl.service.SysMessageService;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.SysMessage;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.util.CommonUtils;

import java.util.List;

public class XiaoMiMessageReceiver extends PushMessageReceiver {

    private DataManager cacheManager;

    private UserBusiness userBill = new UserBusiness();

    private SysMessageService chatBill = new SysMessageService();

    /**
     * Builds the DataManager on the first call with the given context and returns the same
     * instance afterwards.
     */
    public DataManager getCacheManager(Context context) {
        if (cacheManager == null) {
            cacheManager = new DataManager(context);
        }
        return cacheManager;
    }

    @Override
    public void onCommandResult(Context context, c commandMessage) {
        Log.d("XiaoMiMessageReceiver", "onCommandResult");
        String command = commandMessage.a();
        List<String> arguments = commandMessage.b();
        // This is the first argument when the list has entries, and null otherwise; it is used
        // only in the success log.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only a c() value of 0 counts as success. Any other value just logs register_fail.
            if (commandMessage.c() == 0L) {
                String pushTag = userBill.buildPushTag(context);
                // An empty tag skips both the SDK call and the server registration, but success is
                // still logged.
                if (!CommonUtils.isEmpty(pushTag)) {
                    com.xiaomi.mipush.sdk.b_2.b(context, pushTag, null);
                    userBill.registerPushToken(context, pushTag);
                }
                Log.d("XiaoMiMessageReceiver", "register_success " + cmdArg1);
            } else {
                Log.d("XiaoMiMessageReceiver", "register_fail");
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, d message) {
        // The params entry is cast to String. A null parse result means nothing is deleted, marked
        // or pushed.
        String params = (String) message.i().get("params");
        SysMessage sysMessage = chatBill.parseSysMessage(context, params);
        if (sysMessage != null) {
            // Type 70 messages delete by time, and only when their time is newer than the value
            // from getLastSysMessageId. Every other type marks its infoId as read instead. Both
            // paths then push the message with false as the last argument.
            if (sysMessage.getType() == 70) {
                long lastTime = chatBill.getLastSysMessageId(context);
                if (sysMessage.getTime() > lastTime) {
                    chatBill.deleteSysMessage(context, sysMessage.getTime());
                }
            } else {
                String id = String.valueOf(sysMessage.getInfoId());
                chatBill.markSysMessageRead(context, id);
            }
            chatBill.pushSysMessage(context, params, sysMessage, false);
        }
        Log.d("XiaoMiMessageReceiver", "onNotificationMessageArrived");
    }

    @Override
    public void onNotificationMessageClicked(Context context, d message) {
        String params = (String) message.i().get("params");
        SysMessage sysMessage = chatBill.parseSysMessage(context, params);
        if (sysMessage != null) {
            chatBill.openSysMessage(context, params, sysMessage);
        }
        Log.d("XiaoMiMessageReceiver", "onNotificationMessageClicked");
    }

    @Override
    public void onReceivePassThroughMessage(Context context, d message) {
        Log.d("XiaoMiMessageReceiver", "onReceivePassThroughMessage");
    }

    @Override
    public void onReceiveRegisterResult(Context context, c commandMessage) {
        Log.d("XiaoMiMessageReceiver", "onReceiveRegisterResult");

    }
}
