/*
 * Runs a one-to-one text chat on the shared chat layout. init works out the partner's chat user
 * name, numeric id, avatar id and title from the extras, with fallbacks for each. buildConvertView
 * hides everything but the text input and sets the adapter. onResume registers the message
 * listener and loads the conversation, and onPause undoes both. messages is the one list the
 * adapter reads, and loadMessages refills it from the client after every resume, received message
 * and sent message, so the rows always match the stored conversation.
 */
package com.misavan.jiebuy.ui.easeui.officialchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.chat.ChatViewHolder;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.ui.easeui.ChatIdUtils;
import com.misavan.jiebuy.ui.easeui.EaseUserManager;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One-to-one chat over the EaseMob (Hyphenate) client, on the socket chat's screen (chat_main) and
 * message rows (ChatViewHolder): lists the conversation with one user and sends text. Extras:
 * "userId" the chat user name ("em_x9_" + id), "id" the plain id as a String, "name" and
 * "headIndex" (the partner's avatar file id).
 */
public class OfficialChatActivity extends BaseActivity {
	/** Chat id of the official assistant account. */
	public static final long OFFICIAL_CHAT_ID = 282895745624584L;
	/** A time line is shown above a message sent more than this after the one before. */
	private static final long TIME_GAP = 5 * 60 * 1000;

	/**
	 * The partner's chat user name, used to fetch the conversation and to address sent messages.
	 */
	private String toChatUsername;
	private long userId;
	/**
	 * Avatar file id shown for received messages that carry no avatarId attribute.
	 */
	private long headIndex;
	private DataManager dataManager;
	private ListView messageListView;
	private EditText inputEdit;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	/** While this screen is in front, a message that arrives is shown at once. */
	private final EMMessageListener messageListener = new EMMessageListener() {
		@Override
		public void onMessageReceived(List<EMMessage> received) {
			// The reload is posted to the UI thread because it touches the list and the adapter;
			// any received message reloads this conversation, whoever sent it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadMessages();
				}
			});
		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> received) {
		}

		@Override
		public void onMessageReadAckReceived(List<EMMessage> received) {
		}

		@Override
		public void onMessageDeliveryAckReceived(List<EMMessage> received) {
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.chat_main);
	}

	@Override
	protected void init() {
		dataManager = new DataManager(getApplicationContext());
		Intent intent = getIntent();
		toChatUsername = intent.getStringExtra("userId");
		Bundle extras = intent.getExtras();
		// id may arrive as a String or a number, so it goes through NumberUtils.toLong; a result
		// of zero or below falls back to the number in the chat user name.
		userId = NumberUtils.toLong(extras == null ? null : extras.get("id"));
		if (userId <= 0) {
			userId = ChatIdUtils.parseChatId(toChatUsername);
		}
		if (CommonUtils.isEmpty(toChatUsername) && userId > 0) {
			// E.g. no "userId" extra and an "id" of "42" give the chat user name "em_x9_42".
			toChatUsername = ChatIdUtils.PREFIX + userId;
		}
		// headIndex comes as a long or an int, depending on the caller.
		Object head = extras == null ? null : extras.get("headIndex");
		headIndex = head instanceof Number ? ((Number) head).longValue() : 0;
		if (headIndex <= 0) {
			// With no positive avatar extra, the avatar id that DataManager keeps for userId is
			// used.
			headIndex = dataManager.findUserId(getApplicationContext(), userId);
		}
		title = chatTitle(intent.getStringExtra("name"));
	}

	private String chatTitle(String name) {
		// The official account always gets this fixed title, whatever name was passed.
		if (userId == OFFICIAL_CHAT_ID) {
			return "官方助手";
		}
		// Name fallbacks in order: the extra, DataManager's name for the id, the kept EaseUser
		// nickname, and last the chat user name itself.
		if (CommonUtils.isEmpty(name)) {
			name = dataManager.findUserName(getApplicationContext(), userId);
		}
		EaseUser user = EaseUserManager.getInstance().getUser(toChatUsername);
		if (CommonUtils.isEmpty(name) && user != null) {
			name = user.getNickname();
		}
		return CommonUtils.isEmpty(name) ? String.valueOf(toChatUsername) : name;
	}

	@Override
	protected void buildConvertView() {
		PullToRefreshListView pullRefreshList = (PullToRefreshListView) findViewById(R.id.listview);
		// Pull to refresh is off because loadMessages already shows the whole conversation.
		pullRefreshList.setPullToRefreshEnabled(false);
		messageListView = (ListView) pullRefreshList.refreshableView;
		inputEdit = (EditText) findViewById(R.id.et_sendmessage);
		Button sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setOnClickListener(this);
		inputEdit.setVisibility(View.VISIBLE);
		// This screen sends text only: the voice, emoji and "more" parts of the layout stay hidden.
		int[] hidden = {R.id.addSound, R.id.btn_add, R.id.sound_butt, R.id.more_Layout, R.id.mone_function, R.id.ll_facechoose};
		for (int id : hidden) {
			View view = findViewById(id);
			// A view that this layout lacks is skipped rather than dereferenced.
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
		// The official account has no profile to open.
		TextView menuView = (TextView) findViewById(R.id.tv_menu_right);
		// Shown only for a known id that is not the official account; onClick opens that user's
		// profile.
		menuView.setVisibility(userId > 0 && userId != OFFICIAL_CHAT_ID ? View.VISIBLE : View.GONE);
		menuView.setOnClickListener(this);
		adapter = new MessageAdapter();
		messageListView.setAdapter(adapter);
	}

	@Override
	protected void buildListeners() {
	}

	/** The messages are loaded in onResume, which follows. */
	@Override
	protected void buildData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While this screen is in front, new messages raise no notification.
		EaseUserManager.getInstance().getEaseUI().pushActivity(this);
		// Both this and pushActivity are undone in onPause, so the listener and the notifier hold
		// this screen only while it is in front.
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
		loadMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EaseUserManager.getInstance().getEaseUI().popActivity(this);
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
	}

	/** Shows the whole conversation, marked as read, with the newest message at the bottom. */
	private void loadMessages() {
		messages.clear();
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
		if (conversation != null) {
			List<EMMessage> loaded = conversation.getAllMessages();
			// Messages stored but not yet in memory are loaded from before the oldest loaded one,
			// e.g. 50 stored and 20 loaded loads 30 more; with nothing loaded, nothing more is
			// fetched, and a null conversation leaves the list empty.
			int missing = conversation.getAllMsgCount() - loaded.size();
			if (missing > 0 && !loaded.isEmpty()) {
				conversation.loadMoreMsgFromDB(loaded.get(0).getMsgId(), missing);
			}
			// Marking the messages read here clears the unread count that the conversation list
			// shows.
			conversation.markAllMessagesAsRead();
			messages.addAll(conversation.getAllMessages());
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the last row so the newest message is in view.
		messageListView.setSelection(messages.size() - 1);
	}

	private void sendText(String text) {
		// Blank or whitespace-only text shows a toast and sends nothing.
		if (CommonUtils.isEmpty(text.trim())) {
			CommonUtils.showToastIfNotEmpty(this, "消息内容不能为空");
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(text, toChatUsername);
		// The receiver shows the sender with these two attributes.
		UserInfo me = dataManager.loadCurrentUser(getApplicationContext());
		message.setAttribute("nickname", me.getName());
		message.setAttribute("avatarId", String.valueOf(me.getLogo()));
		EMClient.getInstance().chatManager().sendMessage(message);
		inputEdit.setText("");
		// The reload shows the new message from the stored conversation instead of adding it to
		// the list by hand.
		loadMessages();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send:
				sendText(inputEdit.getText().toString());
				break;
			case R.id.tv_menu_right:
				Intent intent = new Intent();
				// The id goes as a long extra.
				intent.putExtra("userId", userId);
				startActivity(NewUserInfoActivity.class, intent);
				break;
			default:
				break;
		}
	}

	private class MessageAdapter extends BaseAdapter {
		private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep left and right layouts from being recycled into each other's
			// rows.
			return 2;
		}

		/** 0: received (left), 1: sent (right). */
		@Override
		public int getItemViewType(int position) {
			return messages.get(position).direct() == EMMessage.Direct.RECEIVE ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = messages.get(position);
			boolean received = getItemViewType(position) == 0;
			ChatViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(OfficialChatActivity.this).inflate(
						received ? R.layout.chatting_item_msg_text_left : R.layout.chatting_item_msg_text_right, null);
				holder = new ChatViewHolder(convertView);
				// The sound and error parts are hidden once, when the row is inflated, because
				// this screen shows only text.
				holder.getSoundIcon().setVisibility(View.GONE);
				holder.getSoundTimeText().setVisibility(View.GONE);
				holder.getErrorMsgIcon().setVisibility(View.GONE);
				holder.getErrorSoundIcon().setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ChatViewHolder) convertView.getTag();
			}
			holder.getContentText().setText(EaseCommonUtils.getMessageDigest(message, OfficialChatActivity.this));
			// The first row compares against 0, so it always gets a time line; e.g. messages at
			// 10:00 and 10:03 show one line, while messages at 10:00 and 10:06 show two.
			long previous = position > 0 ? messages.get(position - 1).getMsgTime() : 0;
			if (message.getMsgTime() - previous > TIME_GAP) {
				holder.getTimeText().setText(timeFormat.format(new Date(message.getMsgTime())));
				holder.getTimeText().setVisibility(View.VISIBLE);
			} else {
				holder.getTimeText().setVisibility(View.GONE);
			}
			if (received) {
				if (userId == OFFICIAL_CHAT_ID) {
					holder.getLeftUserHead().setImageResource(R.drawable.icon_app_team);
				} else {
					// The avatarId attached by the sender comes first; headIndex covers messages
					// without it.
					showAvatar(holder, message.getLongAttribute("avatarId", headIndex), true);
				}
			} else {
				// Sent rows always show the current user's logo.
				showAvatar(holder, dataManager.loadCurrentUser(getApplicationContext()).getLogo(), false);
			}
			return convertView;
		}

		/** An id of zero or below shows the bundled default portrait. */
		private void showAvatar(ChatViewHolder holder, long fileId, boolean left) {
			ImageView head = left ? holder.getLeftUserHead() : holder.getRightUserHead();
			if (fileId > 0) {
				ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrl(fileId), head);
			} else {
				head.setImageResource(R.drawable.head_portrait_);
			}
		}
	}
}
