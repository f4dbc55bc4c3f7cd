/*
 * Hosts the system-message list for one conversation. init2 reads the conversation id and an
 * optional shop id from the launching intent, derives the message type from the id and sets the
 * title from that type. initData then puts a list fragment built from those values into the
 * content container. Each time the screen resumes it clears the conversation's unread count. On
 * destroy it passes the conversation id to the socket's time listener and broadcasts the new
 * overall unread total.
 */
package com.misavan.jiebuy.ui.activitys.sysmessage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.net.socket.SocketContext;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.slowjournalism.R;

public class SysMessageListActivity extends AbsFragmentActivity {
    private DataManager messageService;
    private SocketContext socketManager;
    private long userId;
    private long messageType;
    private long shopId = 0;

    /**
     * Any type without a match keeps the default title, so the result is never null.
     */
    private String getTypeName(long type) {
        String title = "消息";
        if (type == 1) {
            title = "新闻";
        } else if (type == 2) {
            title = "会员卡";
        } else if (type == 3) {
            title = "优惠劵";
        } else if (type == 4) {
            title = "积分";
        } else if (type == 5) {
            title = "话费";
        } else if (type == 6) {
            title = "活动";
        } else if (type == 60) {
            title = "分享";
        } else if (type == 70) {
            title = "今日推荐";
        }
        return title;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {

    }

    /**
     * The fragment's arguments are copied from the current userId, messageType and shopId, so it
     * sees whatever init2 stored in them.
     */
    @Override
    protected void initData() {
        FragmentManager fragmentMan = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentMan.beginTransaction();
        SysMessageListFragment msgListFragment = SysMessageListFragment.newInstance(userId, messageType, shopId);
        transaction.replace(R.id.content, msgListFragment);
        transaction.commit();
    }

    @Override
    protected void init2() {
        super.init2();
        messageService = new DataManager(getApplicationContext());
        socketManager = SocketContext.getInstance();
        userId = getIntent().getExtras().getLong("ucId");

        // When the extra is absent this is 0, and the fragment then loads no shop detail.
        shopId = getIntent().getLongExtra("shopId", 0);

        // 由会话id推算消息类型
        messageType = userId + 199999;
        title = getTypeName(messageType);
        com.xiaomi.mipush.sdk.b_2.h(this.getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is handed to the base class's setupActivity, which owns the rest of the
        // creation steps.
        super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.socketManager.timeListener != null) {
            this.socketManager.timeListener.onTime(this.userId);
        }
        Intent intent = new Intent();
        intent.setAction("com.misavan.xjwifi.unread");
        // The total is read after this screen's unread count was cleared in onResume, so the
        // broadcast value reflects that.
        intent.putExtra("chat_unread", messageService.getUnreadTotal());
        this.getApplicationContext().sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so messages that arrive while the screen is in the background
        // are marked read when the user returns.
        this.messageService.removeUnread(getApplicationContext(), userId);
    }

}
