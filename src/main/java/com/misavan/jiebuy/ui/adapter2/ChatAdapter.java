/*
 * Backs the chat list: each ChatMessage is shown in one of three row layouts (incoming, outgoing,
 * or the official-team entry). Its text, voice, avatar and send-state views are bound through a
 * ChatViewHolder. Avatars load asynchronously, and a private Handler receives what 0 to refresh
 * the list once a bitmap arrives. Voice playback plays one clip at a time, gated by the
 * voicePlaying and playingPosition fields. A clip starts at once if its file exists, or through a
 * SocketContext ready listener after a FileDownloader fetch. The connect listener that
 * startPlayback installs posts what -1 so the handler resets playback state and the icon. Long
 * presses and the failed-send icon open a yes/no dialog that deletes or resends the message.
 */
package com.misavan.jiebuy.ui.adapter2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.misavan.jiebuy.api.Constants;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.misavan.jiebuy.bl.vo.PicSteadVO;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.db.MessageStatusDao;
import com.misavan.jiebuy.data.net.request.FileDownloader;
import com.misavan.jiebuy.data.net.socket.ChatMessage;
import com.misavan.jiebuy.data.net.socket.SocketContext;
import com.misavan.jiebuy.ui.activitys.chat.ChatViewHolder;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.ui.easeui.officialchat.OfficialChatActivity;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.TaskExecutor;
import com.misavan.slowjournalism.R;
import com.misavan.xjwifi.gauss.audio.AudioPlayer;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends BaseAdapter implements Constants {
	/**
	 * Animation of the voice icon last started by startVoiceAnimation; the handler's what -1
	 * branch stops it.
	 */
	private AnimationDrawable playingAnimation;
	/**
	 * One player reused across messages; startPlayback stops the previous one before creating the
	 * next, so two clips never overlap.
	 */
	private AudioPlayer audioPlayer;
	private LayoutInflater inflater;
	private Context context;
	private List<ChatMessage> messages = new ArrayList<ChatMessage>();
	private Handler eventHandler;
	/**
	 * Row index of the message whose voice is playing, or -1. bindSoundMessage compares each bound
	 * position with it, so recycled rows animate only the playing one.
	 */
	private int playingPosition = -1;
	/**
	 * True from startPlayback until the handler receives what -1; while true, clicks on any voice
	 * row are ignored.
	 */
	private boolean voicePlaying;
	private DataManager userManager = new DataManager();
	/**
	 * Current day as yyyy-MM-dd, captured once at construction and used only by formatTime's
	 * fallback.
	 */
	private String today;

	/**
	 * Both avatars stay null until loadAvatar's listener fires; until then getView shows the
	 * default portrait.
	 */
	private Bitmap selfAvatar;
	private Bitmap otherAvatar;

	private SimpleDateFormat fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat shortTimeFormat = new SimpleDateFormat("MM-dd HH:mm");

	public ChatAdapter(Context context, Handler eventHandler) {
		inflater = LayoutInflater.from(context);
		audioPlayer = null;
		this.context = context;
		this.eventHandler = eventHandler;
		today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		// Only starts the request; the bitmap reaches the rows when the handler's what 0 refresh
		// rebinds them.
		loadSelfAvatar();
	}

	/**
	 * 1970-01-01 12:20:01 => 01-01 12:20
	 */
	private String formatTime(String time) {
		// Only values containing a space are parsed. Anything else, including an empty string, is
		// returned unchanged.
		String[] tmp = time.split(" ");
		if (tmp != null && tmp.length >= 2) {
			try {
				time = shortTimeFormat.format(fullTimeFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
				// If parsing fails but the date part equals today, only the part after the space
				// is kept: for input "D T" with D equal to today, the result is "T".
				if (today.equals(tmp[0])) {
					time = tmp[1];
				}
			}
		}
		return time;
	}

	private void loadAvatar(long userLogo, final boolean isSelf) {
		// Ids of zero or less request nothing, leaving the avatar null. On success the bitmap goes
		// to selfAvatar or otherAvatar, and what 0 makes notifyDataSetChanged rebind the visible
		// rows with it.
		if (userLogo > 0) {
			String url = ImageLoaderHelper.buildFileThumbUrl(userLogo);
			ImageLoaderHelper.loadImage(url, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (isSelf) {
						selfAvatar = loadedImage;
					} else {
						otherAvatar = loadedImage;
					}
					handler.sendEmptyMessage(0);
				}
			});
		}
	}

	/**
	 * 语音消息播放
	 */
	private void bindSoundMessage(final ChatViewHolder holder, final ChatMessage message, final int position) {
		// 显示声音播放时间
		holder.getSoundTimeText().setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the text's space in the bubble while the duration is
		// shown.
		holder.getContentText().setVisibility(View.INVISIBLE);
		// Incoming messages put the quote marks before the getSubType value and outgoing ones
		// after it; for example, 5 shows as ''5 or 5''.
		if (message.isRead()) {
			holder.getSoundTimeText().setText("''" + message.getSubType());
		} else {
			holder.getSoundTimeText().setText(message.getSubType() + "''");
		}

		holder.getSoundIcon().setVisibility(View.VISIBLE);
		// Rows are recycled, so the icon state must be set on every bind, one way or the other.
		if (playingPosition == position) {
			startVoiceAnimation(message, holder.getSoundIcon());
		} else {
			stopVoiceAnimation(message, holder.getSoundIcon());
		}

		// 点击播放语音，同一时间只播放一条
		holder.getSoundTimeText().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!voicePlaying) {
					// playingPosition is set before playVoice so a rebind during playback animates
					// this row. If playVoice did not start playback synchronously (empty path, or
					// file still downloading), the position is cleared again.
					playingPosition = position;
					playVoice(message, holder.getSoundIcon());
					if (!voicePlaying) {
						playingPosition = -1;
					}
				}
			}
		});

		holder.getSoundTimeText().setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				showDeleteDialog(context.getString(R.string.delete_msg), context.getString(R.string.is_delete_msg),
						message, 1);
				// Returning false leaves the event unconsumed, so the click listener can also fire
				// when the press is released.
				return false;
			}
		});
	}

	/**
	 * Requests a load only while no bitmap is cached; because loading is asynchronous, selfAvatar
	 * stays null until the listener stores it.
	 */
	private synchronized void loadSelfAvatar() {
		if (selfAvatar == null) {
			loadAvatar(userManager.loadCurrentUser(context).getLogo(), true);
		}
	}

	private void setSendStateIcon(final ChatMessage message, ImageView iconView) {
		// Applies only to outgoing messages. Status 0 shows a spinning loading icon, 1 hides the
		// icon, and -1 shows an alert icon whose click offers a resend (dialog type 0). Any other
		// status leaves the icon as the recycled view had it.
		if (!message.isRead()) {
			if (message.getStatus() == 0) {
				iconView.setImageResource(R.drawable.icon_bot_loading);
				iconView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.retateleft_chat));
				iconView.setVisibility(View.VISIBLE);
			} else if (message.getStatus() == 1) {
				iconView.clearAnimation();
				iconView.setVisibility(View.GONE);
			} else if (message.getStatus() == -1) {
				iconView.clearAnimation();
				iconView.setImageResource(R.drawable.msn_icon_alert);
				iconView.setVisibility(View.VISIBLE);
				iconView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showDeleteDialog(context.getString(R.string.repeat_msg),
								context.getString(R.string.is_repeat_msg), message, 0);
					}
				});
			}

		}
	}

	private void playVoice(final ChatMessage message, final ImageView iconView) {
		// A null or empty media path does nothing.
		if (message.getMediaPath() != null && !message.getMediaPath().equals("")) {
			final File destFile = new File(message.getMediaPath());
			if (destFile.exists()) {
				startPlayback(message, iconView);
			} else {
				// SocketContext holds a single readyListener, so this assignment replaces any
				// earlier download's callback; it is set before the download task is queued.
				SocketContext.getInstance().readyListener = new SocketContext.ReadyListener() {
					@Override
					public void onReady() {
						startPlayback(message, iconView);
					}
				};
				TaskExecutor.execute(new FileDownloader(message));
			}
		}
	}

	private void startPlayback(final ChatMessage message, final ImageView iconView) {
		// Set first, so the click handler in bindSoundMessage sees playback as started when
		// playVoice returns synchronously.
		voicePlaying = true;
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
		audioPlayer = new AudioPlayer(message.getMediaPath());
		audioPlayer.play();

		startVoiceAnimation(message, iconView);
		// The callback records the icon and posts what -1 with the message. The handler then
		// resets playingPosition, voicePlaying and the icon.
		SocketContext.getInstance().connectListener = new SocketContext.ConnectListener() {
			@Override
			public void onConnect() {
				playingImageView = iconView;
				final Message msg = new Message();
				msg.what = -1;
				msg.obj = message;
				handler.sendMessage(msg);
			}
		};

		// Only stops the player; the state reset happens in the handler's what -1 branch.
		SocketContext.getInstance().retryListener = new SocketContext.ConnectListener() {
			@Override
			public void onConnect() {
				if (audioPlayer != null) {
					audioPlayer.stop();
				}
			}
		};
	}

	/**
	 * Icon of the clip being played; connectListener sets it just before posting what -1 so the
	 * handler knows which view to reset.
	 */
	private ImageView playingImageView;
	/**
	 * The no-argument Handler runs on the looper of the thread that constructs the adapter. what 0
	 * refreshes after an avatar load, and what -1 ends voice playback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				notifyDataSetChanged();
				break;

			case -1:
				playingPosition = -1;
				voicePlaying = false;
				if (playingAnimation != null && playingAnimation.isRunning()) {
					playingAnimation.stop();
				}
				stopVoiceAnimation((ChatMessage) msg.obj, playingImageView);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Returns the live list, not a copy; callers that change it must call notifyDataSetChanged.
	 */
	public List<ChatMessage> getMessages() {
		return messages;
	}

	/**
	 * Ignored once a bitmap is cached; the value is the other user's logo id, passed to
	 * loadAvatar.
	 */
	public synchronized void loadOtherAvatar(long other) {
		if (otherAvatar == null) {
			loadAvatar(other, false);
		}
	}

	/**
	 * Does not notify the list view; the caller must call notifyDataSetChanged for the row to
	 * appear.
	 */
	public void addMessage(ChatMessage msg) {
		messages.add(msg);
	}

	public void startVoiceAnimation(ChatMessage message, ImageView iconView) {
		if (message == null || iconView == null) {
			return;
		}
		// Outgoing messages use the right-side animation and incoming ones the left. The cast
		// requires both drawables to be AnimationDrawable.
		if (!message.isRead()) {
			iconView.setImageResource(R.drawable.sound_right_gif);
		} else {
			iconView.setImageResource(R.drawable.sound_left_gif);
		}
		playingAnimation = (AnimationDrawable) iconView.getDrawable();
		playingAnimation.start();
	}

	public void showDeleteDialog(String title, String contentText, final ChatMessage message, final int type) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setMessage(contentText);
		dialog.setButton(R.id.submit_butt, context.getString(R.string.yes), new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Type 1 deletes the message; any other value resends it.
				if (type == 1) {
					deleteMessage(message);
				} else {
					resendMessage(message);
				}
				dialog.dismiss();
			}
		}, 0);

		dialog.setButton(R.id.cancel_butt, context.getString(R.string.no), new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		}, 0);
	}

	protected void deleteMessage(final ChatMessage message) {
		// 从本地删除
		MessageStatusDao.getInstance().deleteBySendTime(context, message.getSenderAvatar());

		messages.remove(message);
		notifyDataSetChanged();
	}

	/**
	 * Only restores the static icon for the message's side; stopping playingAnimation is done in
	 * the handler.
	 */
	public void stopVoiceAnimation(ChatMessage message, ImageView iconView) {
		if (message == null || iconView == null) {
			return;
		}
		if (!message.isRead()) {
			iconView.setImageResource(R.drawable.skin_aio_ptt_action_r_1);
		} else {
			iconView.setImageResource(R.drawable.skin_aio_ptt_action_l_1);
		}
	}

	protected void resendMessage(final ChatMessage message) {
		// Resending hands the message back to the registered receiveListener; if none is set,
		// nothing happens.
		if (SocketContext.getInstance().receiveListener != null) {
			SocketContext.getInstance().receiveListener.onReceive(message);
		}
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Layout 0 is incoming, 1 outgoing and 2 official team. getItemViewType must stay below this
	 * count so recycled views match their layout.
	 */
	public int getViewTypeCount() {
		return 3;
	}

	public int getItemViewType(int position) {
		ChatMessage message = messages.get(position);
		if (message.isRead()) {
			if (message.getChatId() == OfficialChatActivity.OFFICIAL_CHAT_ID) {
				return 2;
			} else {
				return 0;
			}
		} else {
			return 1;
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMessage message = messages.get(position);
		boolean isLeft = message.isRead();

		ChatViewHolder holder;
		// The list only returns a convertView of the same view type, so the holder read from its
		// tag fits the layout chosen here.
		if (convertView == null) {
			if (isLeft) {
				// 官方团队消息使用单独的布局
				if (message.getChatId() == OfficialChatActivity.OFFICIAL_CHAT_ID) {
					convertView = inflater.inflate(R.layout.chatting_item_msg_text_first, null);
				} else {
					convertView = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
				}
			} else {
				convertView = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}

			holder = new ChatViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}

		if (isLeft) {
			if (message.getChatId() == OfficialChatActivity.OFFICIAL_CHAT_ID) {
				holder.getLeftUserHead().setImageResource(R.drawable.icon_app_team);
			} else {
				if (otherAvatar != null) {
					holder.getLeftUserHead().setImageBitmap(otherAvatar);
				} else {
					holder.getLeftUserHead().setImageResource(R.drawable.head_portrait_);
				}

				holder.getLeftUserHead().setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						// The hosting screen receives 5 when the other user's avatar is tapped and
						// 6 for the own avatar.
						eventHandler.sendEmptyMessage(5);
					}
				});
			}
		} else {
			if (selfAvatar != null) {
				holder.getRightUserHead().setImageBitmap(selfAvatar);
			} else {
				holder.getRightUserHead().setImageResource(R.drawable.head_portrait_);
			}

			holder.getRightUserHead().setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					eventHandler.sendEmptyMessage(6);
				}
			});
		}

		// Official-team rows skip bindMessage. They show only the time and open the fixed guide
		// page in WebViewActivity when tapped.
		if (isLeft && message.getChatId() == OfficialChatActivity.OFFICIAL_CHAT_ID) {
			holder.getTimeText().setText(formatTime(message.getSenderAvatar()));
			holder.getContentLayout().setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("url", "http://203.0.113.10:8080/app/about/signGuide.html");
					bundle.putString("title", "签到攻略");
					intent.putExtras(bundle);
					intent.setClass(context, WebViewActivity.class);
					context.startActivity(intent);
				}
			});
		} else {
			bindMessage(message, holder, position);
		}

		return convertView;
	}

	private void bindMessage(final ChatMessage message, ChatViewHolder holder, final int position) {
		// 点击内容时，打开消息中的图片
		holder.getContentText().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String content = message.getContent();
				// For a tag such as {$USER_IMAGE_PATH$}{abc}.jpg, the text between the first '}'
				// and the first '.' is {abc}, which gives the key abc. The key is looked up in the
				// pic cache to build a download URL with the current session id, and tags whose
				// key is not cached are skipped.
				if (content.indexOf("{$USER_IMAGE_PATH$}") != -1) {
					List<String> imageTags = AppUtils.extractImagePaths(content);
					List<String> imageUrls = new ArrayList<String>();
					for (int i = 0; i < imageTags.size(); i++) {
						String tag = imageTags.get(i);
						String name = tag.substring(tag.indexOf('}') + 1, tag.indexOf('.'));
						if (name.startsWith("{") && name.endsWith("}")) {
							String key = name.substring(name.indexOf("{") + 1, name.lastIndexOf("}"));
							PicSteadVO vo = (PicSteadVO) userManager.getPicSteadCache().get(key);
							if (vo != null) {
								imageUrls.add("http://203.0.113.10:8878/cimls/service/UserFileDownload?sessionId="
										+ userManager.loadCurrentUser(context).getSessionId() + "&fileId="
										+ vo.getFileImg());
							}
						}
					}
					// The gallery opens at the first image, and only if at least one URL was
					// built.
					if (imageUrls != null && imageUrls.size() != 0) {
						String[] urls = imageUrls.toArray(new String[0]);
						Intent intent = new Intent();
						intent.putExtra("imgArray", urls);
						intent.putExtra("currentIndex", 0);
						intent.setClass(context, GalleryUrlActivity.class);
						context.startActivity(intent);
					}
				}
			}
		});

		// Type 1 is text and 76 is voice. Other types leave the recycled views unchanged, except
		// the time.
		switch (message.getMsgType()) {

		case 1:
			// clear icon
			holder.getErrorSoundIcon().clearAnimation();
			holder.getErrorSoundIcon().setVisibility(View.GONE);
			holder.getSoundTimeText().setVisibility(View.INVISIBLE);
			holder.getSoundIcon().setVisibility(View.GONE);
			holder.getContentText().setVisibility(View.VISIBLE);
			// The image getter lets inline images in the HTML content render, using the login id
			// and the pic cache.
			holder.getContentText().setText(
					Html.fromHtml(
							message.getContent(),
							AppUtils.createImageGetter(context, userManager.loadCurrentUser(context).getLoginId(),
									userManager.getPicSteadCache()), null));
			holder.getContentText().setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					showDeleteDialog(context.getString(R.string.delete_msg), context.getString(R.string.is_delete_msg),
							message, 1);
					return false;
				}
			});

			// 设置发送状态的动画
			setSendStateIcon(message, holder.getErrorMsgIcon());
			break;

		case 76:
			// clear icon
			holder.getErrorMsgIcon().clearAnimation();
			holder.getErrorMsgIcon().setVisibility(View.GONE);

			bindSoundMessage(holder, message, position);
			setSendStateIcon(message, holder.getErrorSoundIcon());
			break;
		default:
			break;

		}

		holder.getTimeText().setText(formatTime(message.getSenderAvatar()));
	}
}
