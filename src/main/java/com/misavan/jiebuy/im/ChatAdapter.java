/*
 * A ListView adapter that draws each chat message as a left or right bubble, choosing the side
 * from isRead, and binds HTML text with inline images, voice clips with a play animation, and a
 * send-status icon. Avatars load asynchronously and post what=0 to uiHandler so visible rows
 * redraw. Tapping a voice row calls playVoice. If the file is missing, ImageDownloader fetches it
 * first, and then AudioPlayer starts. Callbacks registered on the SocketContext singleton later
 * post what=-1 to clear the playback state. Long presses offer deletion and a failed-send icon
 * offers a resend, both through showConfirmDialog.
 */
package com.misavan.jiebuy.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.misavan.jiebuy.api.Constants;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.misavan.jiebuy.bl.vo.PicSteadVO;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.db.MessageStatusDao;
import com.misavan.jiebuy.data.net.socket.ChatMessage;
import com.misavan.jiebuy.data.net.socket.SocketContext;
import com.misavan.jiebuy.ui.activitys.chat.ChatViewHolder;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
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
	private Context context;

	/**
	 * Owned list returned directly by getMessages; addMessage appends without notifying, so the
	 * caller must call notifyDataSetChanged afterwards.
	 */
	private List<ChatMessage> messages = new ArrayList<ChatMessage>();

	private LayoutInflater inflater;

	private AnimationDrawable voiceAnimation;
	private Bitmap selfAvatar;
	private Bitmap otherAvatar;
	private Handler eventHandler;

	/**
	 * Computed once in the constructor as yyyy-MM-dd and only compared in formatTime's fallback,
	 * so it keeps the construction day for the adapter's whole life.
	 */
	private String todayDate;

	/**
	 * Playback state: isPlaying blocks new taps, playingPosition is the row index whose icon
	 * animates (-1 for none), and pendingView is the icon reset when playback ends.
	 */
	private AudioPlayer audioPlayer = null;
	private ImageView pendingView;
	private boolean isPlaying;
	private int playingPosition = -1;
	private DataManager userManager = new DataManager();
	private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	public ChatAdapter(Context context, Handler handler) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.eventHandler = handler;
		todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		loadSelfAvatar();
	}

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

	/**
	 * Read messages report type 0 (left layout) and others type 1 (right layout); together with
	 * getViewTypeCount returning 2, this makes getView receive a convertView of the same side.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatMessage msg = messages.get(position);
		return msg.isRead() ? 0 : 1;
	}

	/**
	 * A full "yyyy-MM-dd HH:mm:ss" value is shortened to "MM-dd HH:mm", dropping the year and
	 * seconds. If parsing fails and the part before the first space equals todayDate, only the
	 * part after it is kept. Text with no space is returned unchanged, and a null source throws on
	 * split.
	 */
	private String formatTime(String source) {
		String[] datetime = source.split(" ");
		if (datetime != null && datetime.length >= 2) {
			try {
				Date date = fullDateFormat.parse(source);
				source = shortDateFormat.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
				if (todayDate.equals(datetime[0])) source = datetime[1];
			}

		}
		return source;
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * created the adapter; background avatar and socket callbacks reach the views through it.
	 * what=-1 ends playback, what=0 only redraws.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				playingPosition = -1;
				isPlaying = false;
				if (voiceAnimation != null && voiceAnimation.isRunning()) {
					voiceAnimation.stop();
				}
				// pendingView was set by the connectListener in startVoicePlayback just before
				// this message was sent.
				stopVoiceAnimation((ChatMessage) msg.obj, pendingView);
				break;
			case 0:
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A logo of 0 or below starts no load, so the row keeps the placeholder head image. On success
	 * the bitmap replaces selfAvatar or otherAvatar and what=0 triggers a redraw.
	 */
	private void loadAvatar(final long logo, final boolean self) {
		if (logo > 0) {
			ImageLoaderHelper.loadImage(ImageLoaderHelper.buildFileThumbUrl(logo), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (self) {
						selfAvatar = loadedImage;
					} else {
						otherAvatar = loadedImage;
					}
					uiHandler.sendEmptyMessage(0);
				}
			});
		}
	}

	/**
	 * Sets a gallery click on the content text, then binds by type (0 and 2 as text, 3 as voice,
	 * others left as recycled) and always sets the time label.
	 */
	private void bindMessageView(final ChatMessage message, ChatViewHolder holder, int position) {

		holder.getContentText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = message.getContent();
				if (content.indexOf("{$USER_IMAGE_PATH$}") != -1) {

					List<String> files = AppUtils.extractImagePaths(content);
					List<String> urlList = new ArrayList<String>();
					for (int i = 0; i < files.size(); i++) {
						String imagePath = files.get(i);
						// Takes the text between the first '}' and the first '.' of each path. If
						// that text is wrapped in braces, its inside is the key into
						// getPicSteadCache, and cache misses add no URL.
						String imgVOString = imagePath.substring(imagePath.indexOf('}') + 1, imagePath.indexOf('.'));
						if (imgVOString.startsWith("{") && imgVOString.endsWith("}")) {
							String index = imgVOString.substring(imgVOString.indexOf("{") + 1,
									imgVOString.lastIndexOf("}"));
							PicSteadVO vo = (PicSteadVO) userManager.getPicSteadCache().get(index);
							if (vo != null) {
								urlList.add("http://203.0.113.10:8878/cimls/service/UserFileDownload?sessionId="
										+ userManager.loadCurrentUser(context).getSessionId() + "&fileId="
										+ vo.getFileImg());
							}
						}
					}
					// The gallery opens at index 0, and only when at least one cache entry
					// resolved to a URL.
					if (urlList != null && urlList.size() != 0) {
						String[] urlStrings = urlList.toArray(new String[urlList.size()]);
						Intent intent = new Intent();
						intent.putExtra("imgArray", urlStrings);
						intent.putExtra("currentIndex", 0);
						intent.setClass(context, GalleryUrlActivity.class);
						context.startActivity(intent);
					}
				}

			}
		});
		switch (message.getMsgType()) {
		case 0:
		case 2:
			// The holder may be recycled from a voice row, so the voice widgets are hidden before
			// the text is shown.
			holder.getErrorSoundIcon().clearAnimation();
			holder.getErrorSoundIcon().setVisibility(View.GONE);
			holder.getSoundTimeText().setVisibility(View.INVISIBLE);
			holder.getSoundIcon().setVisibility(View.GONE);
			holder.getContentText().setVisibility(View.VISIBLE);
			// Type 0 resolves inline images from the current user's login id and the cache; type 2
			// resolves them through HtmlImageGetters for this message.
			if (message.getMsgType() == 0) {
				holder.getContentText()
						.setText(
								Html.fromHtml(
										message.getContent(),
										AppUtils.createImageGetter(context, userManager.loadCurrentUser(context)
												.getLoginId(), userManager.getPicSteadCache()), null));
			} else if (message.getMsgType() == 2) {
				holder.getContentText().setText(
						Html.fromHtml(message.getContent(),
								HtmlImageGetters.createImageGetter(context, message, userManager.getPicSteadCache()),
								null));
			}
			holder.getContentText().setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Action 1 in showConfirmDialog means delete.
					showConfirmDialog(context.getString(R.string.delete_msg),
							context.getString(R.string.is_delete_msg), message, 1);
					return false;
				}
			});
			bindSendStatus(message, holder.getErrorMsgIcon());
			break;
		case 3:
			// Hides the text-status icon left over from a recycled text row; the sound-side icon
			// carries this message's status instead.
			holder.getErrorMsgIcon().clearAnimation();
			holder.getErrorMsgIcon().setVisibility(View.GONE);
			bindSoundMessage(holder, message, position);
			bindSendStatus(message, holder.getErrorSoundIcon());
			break;
		default:
			break;
		}
		// The time label is built from getSenderAvatar(), the same value deleteMessage uses as the
		// send-time key.
		holder.getTimeText().setText(formatTime(message.getSenderAvatar()));
	}

	private void bindSoundMessage(final ChatViewHolder holder, final ChatMessage message, final int position) {
		holder.getSoundTimeText().setVisibility(View.VISIBLE);
		holder.getContentText().setVisibility(View.INVISIBLE);
		// Quote marks sit before the number on left bubbles and after it on right ones; for
		// example, subType 5 shows "''5" on the left and "5''" on the right.
		if (message.isRead()) {
			holder.getSoundTimeText().setText("''" + message.getSubType());
		} else {
			holder.getSoundTimeText().setText(message.getSubType() + "''");
		}
		holder.getSoundIcon().setVisibility(View.VISIBLE);
		// Re-applied on every bind because rows are recycled, so only the row at playingPosition
		// animates.
		if (playingPosition == position) {
			startVoiceAnimation(message, holder.getSoundIcon());
		} else {
			stopVoiceAnimation(message, holder.getSoundIcon());
		}
		holder.getSoundTimeText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPlaying) {
					// playingPosition is set first so a redraw during playVoice animates this row.
					// If playback did not start (an empty path, or a download still pending), it
					// is reset to -1. A pending download still starts playback later through
					// readyListener.
					playingPosition = position;
					playVoice(message, holder.getSoundIcon());
					if (!isPlaying) {
						playingPosition = -1;
					}
				}
			}
		});

		holder.getSoundTimeText().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showConfirmDialog(context.getString(R.string.delete_msg), context.getString(R.string.is_delete_msg),
						message, 1);
				return false;
			}
		});

	}

	/**
	 * Synchronized with loadOtherAvatar, but the null check only prevents a new load once a bitmap
	 * has arrived; calls made before that each start another load.
	 */
	private synchronized void loadSelfAvatar() {
		if (selfAvatar == null) {
			loadAvatar(userManager.loadCurrentUser(context).getLogo(), true);
		}
	}

	// status 0 = sending, 1 = sent, -1 = failed
	private void bindSendStatus(final ChatMessage message, ImageView imageView) {
		if (!message.isRead()) {
			if (message.getStatus() == 0) {
				imageView.setImageResource(R.drawable.icon_bot_loading);
				imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.retateleft_chat));
				imageView.setVisibility(View.VISIBLE);
			} else if (message.getStatus() == 1) {
				imageView.clearAnimation();
				imageView.setVisibility(View.GONE);
			} else if (message.getStatus() == -1) {
				imageView.clearAnimation();
				imageView.setImageResource(R.drawable.msn_icon_alert);
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Action 0 in showConfirmDialog means resend.
						showConfirmDialog(context.getString(R.string.repeat_msg),
								context.getString(R.string.is_repeat_msg), message, 0);
					}
				});
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMessage message = messages.get(position);
		boolean isLeft = message.isRead();
		ChatViewHolder holder;
		View view;
		if (convertView == null) {
			if (isLeft) {
				view = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				view = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}
			holder = new ChatViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ChatViewHolder) view.getTag();
		}

		if (isLeft) {
			// the app team's account always shows the team icon
			if (message.getChatId() == OfficialChatActivity.OFFICIAL_CHAT_ID) {
				holder.getLeftUserHead().setImageResource(R.drawable.icon_app_team);
			} else {
				if (otherAvatar != null) {
					holder.getLeftUserHead().setImageBitmap(otherAvatar);
				} else {
					holder.getLeftUserHead().setImageResource(R.drawable.head_portrait_);
				}

				holder.getLeftUserHead().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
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
			holder.getRightUserHead().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					eventHandler.sendEmptyMessage(6);

				}
			});
		}
		bindMessageView(message, holder, position);
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public List<ChatMessage> getMessages() {
		return messages;
	}

	/**
	 * Only the first logo loaded while otherAvatar is null is used, and one bitmap is shared by
	 * every left row.
	 */
	public synchronized void loadOtherAvatar(long logo) {
		if (otherAvatar == null) {
			loadAvatar(logo, false);
		}
	}

	public void addMessage(ChatMessage msg) {
		messages.add(msg);
	}

	/**
	 * An empty or null path returns without setting isPlaying. A missing file replaces
	 * SocketContext's single readyListener and downloads on TaskExecutor. For msgType 3 the
	 * downloader then posts code 2, which calls onReady and starts playback.
	 */
	private void playVoice(final ChatMessage message, final ImageView voiceImage) {
		String filePath = message.getMediaPath();
		if (filePath == null || filePath.equals("")) {
			return;
		}
		File file = new File(message.getMediaPath());
		if (!file.exists()) {
			// download first, then play once the file is ready
			SocketContext.getInstance().readyListener = new SocketContext.ReadyListener() {
				@Override
				public void onReady() {
					startVoicePlayback(message, voiceImage);
				}
			};
			TaskExecutor.execute(new ImageDownloader(message));
		}
		else {
			startVoicePlayback(message, voiceImage);
		}
	}

	/**
	 * Stops any previous player before creating a new one, so only one clip plays. Both listeners
	 * are singleton fields, so each playback overwrites the previous registration.
	 */
	private void startVoicePlayback(final ChatMessage message, final ImageView voiceImage) {
		isPlaying = true;
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
		audioPlayer = new AudioPlayer(message.getMediaPath());
		audioPlayer.play();
		startVoiceAnimation(message, voiceImage);

		// The end of playback is signalled through connectListener; it hands the icon and message
		// to uiHandler to clear the state on the handler's thread.
		SocketContext.getInstance().connectListener = new SocketContext.ConnectListener() {
			@Override
			public void onConnect() {
				pendingView = voiceImage;
				android.os.Message uimsg = new android.os.Message();
				uimsg.what = -1;
				uimsg.obj = message;
				uiHandler.sendMessage(uimsg);
			}
		};
		SocketContext.getInstance().retryListener = new SocketContext.ConnectListener() {
			@Override
			public void onConnect() {
				if (audioPlayer != null) {
					audioPlayer.stop();
				}
			}
		};
	}

	public void startVoiceAnimation(ChatMessage msg, ImageView view) {
		if (msg != null && view != null) {
			int resId;
			if (!msg.isRead()) {
				resId = R.drawable.sound_right_gif;
			} else {
				resId = R.drawable.sound_left_gif;
			}
			view.setImageResource(resId);
			// The drawable must be an AnimationDrawable or the cast throws. It is kept so
			// uiHandler can stop the last started animation.
			voiceAnimation = (AnimationDrawable) view.getDrawable();
			voiceAnimation.start();
		}
	}

	

	/**
	 * A type of 1 deletes the message and any other value resends it; both buttons dismiss the
	 * dialog.
	 */
	public void showConfirmDialog(String title, String message, final ChatMessage msg, final int type) {
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.setMessage(message);

		dialog.setButton(R.id.submit_butt, context.getString(R.string.yes), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					deleteMessage(msg);
				} else {
					resendMessage(msg);
				}
				dialog.dismiss();
			}
		}, 0);

		dialog.setButton(R.id.cancel_butt, context.getString(R.string.no), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, 0);
	}

	/**
	 * Deletes the stored row keyed by getSenderAvatar(), removes the first equal list entry, then
	 * redraws.
	 */
	protected void deleteMessage(ChatMessage msg) {
		MessageStatusDao.getInstance().deleteBySendTime(context, msg.getSenderAvatar());
		messages.remove(msg);
		notifyDataSetChanged();
	}

	/**
	 * Sets the static first frame matching the bubble side, which replaces a running animation's
	 * drawable.
	 */
	public void stopVoiceAnimation(ChatMessage msg, ImageView view) {
		if (msg != null && view != null) {
			int resId;
			if (!msg.isRead()) {
				resId = R.drawable.skin_aio_ptt_action_r_1;
			} else {
				resId = R.drawable.skin_aio_ptt_action_l_1;
			}
			view.setImageResource(resId);
		}
	}

	/**
	 * Does nothing when no receiveListener is registered on SocketContext.
	 */
	protected void resendMessage(ChatMessage msg) {
		if (SocketContext.getInstance().receiveListener != null) {
			SocketContext.getInstance().receiveListener.onReceive(msg);
		}
	}
}
