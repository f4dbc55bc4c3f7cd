/*
 * Builds the conversation list from the EaseMob client's conversations each time refresh runs, and
 * sets a new adapter rather than updating the old one. refresh keeps usernames in the same order
 * as the rows, so onItemClick can map a tapped position back to the conversation id. toUserChat
 * fills each row's name and avatar from message attributes, the local DataManager and
 * EaseUserManager, in that order. The receiver is registered in onResume and removed in onPause,
 * so a broadcast sent while paused is missed, and the refresh in onResume catches up instead.
 */
package com.misavan.jiebuy.ui.easeui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.misavan.jiebuy.bl.vo.UserChat;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.model.TreeNode;
import com.misavan.jiebuy.ui.adapter2.ChatListAdapter;
import com.misavan.jiebuy.ui.easeui.officialchat.OfficialChatActivity;
import com.misavan.jiebuy.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The EaseMob conversations of the logged-in user, newest first, in ChatListAdapter rows (name,
 * last message, time, unread count). A row opens OfficialChatActivity. The list is read again on
 * resume and on each "com.misavan.xjwifi.unread" broadcast (sent when messages arrive).
 */
public class ConversationListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	/**
	 * Created in onCreateView; refresh and toUserChat use it, so they need the view to have been
	 * created.
	 */
	private DataManager dataManager;
	/** Chat user names by row position. */
	private final List<String> usernames = new ArrayList<String>();

	private final BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dataManager = new DataManager(getActivity().getApplicationContext());
		FrameLayout root = new FrameLayout(getActivity());
		listView = new ListView(getActivity());
		TextView emptyView = new TextView(getActivity());
		emptyView.setText("暂无会话");
		emptyView.setGravity(Gravity.CENTER);
		root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The list shows the centred "暂无会话" text whenever the adapter has no rows.
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(unreadReceiver, new IntentFilter("com.misavan.xjwifi.unread"));
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(unreadReceiver);
	}

	/** Builds one row per conversation that has a message. */
	private void refresh() {
		List<EMConversation> conversations = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
			// Conversations with no message are left out, because the sort and toUserChat both
			// read the last message.
			if (conversation.getLastMessage() != null) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				// Sorts by last message time in descending order, so the newest comes first; equal
				// times compare as equal.
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		// Cleared and rebuilt together with the rows, so both lists always have the same length
		// and order.
		usernames.clear();
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		for (EMConversation conversation : conversations) {
			TreeNode node = new TreeNode(false);
			node.setData(toUserChat(conversation));
			nodes.add(node);
			usernames.add(conversation.conversationId());
		}
		listView.setAdapter(new ChatListAdapter(getActivity(), nodes));
	}

	/**
	 * Name and avatar come from the partner's last received message, else from what was stored
	 * for that user.
	 */
	private UserChat toUserChat(EMConversation conversation) {
		Context context = getActivity().getApplicationContext();
		String username = conversation.conversationId();
		// Gives 0 when the conversation id holds no number.
		long id = ChatIdUtils.parseChatId(username);
		EMMessage last = conversation.getLastMessage();
		EMMessage lastReceived = null;
		// Walks every loaded message and keeps the last one received, since name and avatar
		// attributes are read only from the partner's messages.
		for (EMMessage message : conversation.getAllMessages()) {
			if (message.direct() == EMMessage.Direct.RECEIVE) {
				lastReceived = message;
			}
		}
		String name = lastReceived == null ? null : lastReceived.getStringAttribute("nickname", null);
		// Name fallbacks in order: the nickname attribute, the name DataManager keeps for the id,
		// the EaseUserManager nickname, and last the raw conversation id.
		if (CommonUtils.isEmpty(name)) {
			name = dataManager.findUserName(context, id);
		}
		EaseUser user = EaseUserManager.getInstance().getUser(username);
		if (CommonUtils.isEmpty(name) && user != null) {
			name = user.getNickname();
		}
		long avatarId = lastReceived == null ? 0 : lastReceived.getLongAttribute("avatarId", 0);
		// A missing or non-positive avatarId attribute falls back to DataManager's lookup for the
		// id.
		if (avatarId <= 0) {
			avatarId = dataManager.findUserId(context, id);
		}
		UserChat chat = new UserChat();
		chat.setUcChatId(id);
		chat.setUcChatType(1);
		chat.setUcChatName(CommonUtils.isEmpty(name) ? username : name);
		chat.setUcLastMessageText(EaseCommonUtils.getMessageDigest(last, context));
		chat.setUcLastTime(last.getMsgTime());
		chat.setUnReadNum(conversation.getUnreadMsgCount());
		chat.setUserFaceUrl(avatarId);
		return chat;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserChat chat = (UserChat) ((TreeNode) parent.getItemAtPosition(position)).getData();
		Intent intent = new Intent(getActivity(), OfficialChatActivity.class);
		// The row position indexes usernames directly because this list has no header rows.
		intent.putExtra("userId", usernames.get(position));
		intent.putExtra("id", String.valueOf(chat.getUcChatId()));
		intent.putExtra("name", chat.getUcChatName());
		intent.putExtra("headIndex", chat.getUserFaceUrl());
		startActivity(intent);
	}
}
