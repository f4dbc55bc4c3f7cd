/*
 * Supplies two parallel arrays for the chat toolbar, one of drawable ids and one of string ids.
 * The same index describes the same entry, so both arrays must keep the same length and order.
 */
package com.misavan.jiebuy.util;

import com.misavan.slowjournalism.R;

public class ChatToolResources {
    /**
     * 获取聊天工具栏icon
     */
    public static int[] getChatToolIcons(){
        return new int[] { R.drawable.chat_tool_camera,
                R.drawable.chat_tool_photo};
    }

    /**
     * 获取聊天栏labels
     */
    public static int[] getChatToolLabels(){
        return new int[] { R.string.photograph,
                R.string.picture};
    }
}
