// Stand-in for the EaseUI kit's com.hyphenate.easeui.utils.EaseCommonUtils.
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class EaseCommonUtils {

    /** The text shown for a message in lists and notifications: a text message's text, else "". */
    public static String getMessageDigest(EMMessage message, Context context) {
        if (message.getType() == EMMessage.Type.TXT) {
            return ((EMTextMessageBody) message.getBody()).getMessage();
        }
        return "";
    }
}
