/*
 * Runs a one-to-one chat screen that loads stored history, sends text, voice and photo messages,
 * and shows incoming ones. Work from socket listeners, upload callbacks, the recorder polling
 * thread and the photo picker reaches the UI by posting to messageHandler, keyed by its `what`
 * codes. An outgoing message goes through fillAndSend, which fills in its fields, and then
 * sendMessage, which queues it for display. Text is then passed straight to dispatchMessage, while
 * voice and images are uploaded first and dispatched from the upload callback. Listener fields on
 * the shared SocketContext instance are set in onStart and onResume. onResume rebuilds the message
 * adapter on every call, and onDestroy clears messageCallback and removes the floating recording
 * hint.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.service.ShopApi;
import com.misavan.jiebuy.bl.vo.PicSteadVO;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.db.MessageStatusDao;
import com.misavan.jiebuy.data.net.socket.ChatMessage;
import com.misavan.jiebuy.data.net.socket.MessageNotifier;
import com.misavan.jiebuy.data.net.socket.SocketClient;
import com.misavan.jiebuy.data.net.socket.SocketContext;
import com.misavan.jiebuy.im.ChatAdapter;
import com.misavan.jiebuy.im.ChatMessageService;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullRefreshCallbacks;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.common.photo.UpPhoto;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.ui.adapter2.MoreFunctionAdapter;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.FileNameUtil;
import com.misavan.jiebuy.util.TaskExecutor;
import com.misavan.slowjournalism.R;
import com.misavan.xjwifi.gauss.audio.VoiceRecorder;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Suppresses the lint warning for the anonymous Handler subclass stored in messageHandler.
 */
@SuppressLint("HandlerLeak")
public class IMChatActivity extends UpPhoto implements OnClickListener,
		OnFocusChangeListener, OnTouchListener, OnItemClickListener, Constants {

	/**
	 * Upload modes: with MODE_UPLOAD_SEND the upload callback calls dispatchMessage directly; any
	 * other value, such as MODE_UPLOAD_RECEIVE, goes through sendUploadedMessage, which first
	 * marks the message status 1.
	 */
	private static int MODE_UPLOAD_SEND = 1, MODE_UPLOAD_RECEIVE = 2;
	private ImageView volumeView;
	private LinearLayout startLayout, cancelLayout;
	private TextView hintText;
	private ImageButton soundToggleButton;
	private Button sendButton, pressTalkButton;
	private TextView titleView, rightMenuView;
	private EditText inputEdit;
	private ImageButton addButton;
	private PullToRefreshListView refreshListView;
	private RelativeLayout moreLayout;
	private FrameLayout moreFunctionLayout;
	private GridView moreGridView;

	/**
	 * loadOffset is the row offset passed to loadMessages. It is reset to 0 when the adapter is
	 * rebuilt and set to the current list size before an older page is loaded; each page holds
	 * pageSize rows.
	 */
	private int loadOffset = 0, pageSize = 10;
	View voiceHintView = null;
	private WindowManager windowManager;
	private WindowManager.LayoutParams voiceHintLayoutParams;
	private Handler postHandler;
	/**
	 * Volatile because the amplitude polling loop reads it on a TaskExecutor thread, while the
	 * touch listener clears it on the UI thread.
	 */
	private volatile boolean recording;

	private VoiceRecorder voiceRecorder = null;
	/**
	 * Y coordinate of the press or of the last zone switch; updateRecordZone measures finger
	 * travel from here.
	 */
	private static int lastTouchY;
	private String recordFilePath = null;
	/**
	 * Incremented by the Timer thread about once a second. On release it decides whether the clip
	 * is long enough, and fillAndSend stores it as the subtype.
	 */
	private int recordSeconds;
	private Timer recordTimer;
	/**
	 * sendOnRelease decides whether ACTION_UP sends the clip. sessionPending makes sendMessage
	 * call delayListener.onDelay only once per activity instance.
	 */
	private boolean sendOnRelease, sessionPending = true;
	private long peerLogo;
	private boolean hiddenUserInfo;
	/**
	 * Exactly one of these is true during a press. The one that is set selects which threshold
	 * updateRecordZone checks next.
	 */
	private boolean talkArmed, cancelArmed;

	private String userName;
	private long userId;

	private ChatAdapter messageAdapter;
	private ListView messageList;
	private DataManager dataManager;
	private HomeManager homeManager = new HomeManager();
	private ShopApi shopApi = new ShopApi();
	private SocketContext socketClient;
	private ChatMessageService chatMessageService = new ChatMessageService();
	private View faceChooseView;

	/**
	 * Both are set together in onItemClick before the camera or album opens. The base name is the
	 * current millisecond time; sendPhotoMessage reads both to locate and describe the image.
	 */
	private String photoFileName = "";
	private String photoBaseName = "";

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Appends a message posted by enqueueMessage and scrolls to the last row.
			case 0:
				ChatMessage remote = (ChatMessage) msg.obj;
				messageAdapter.addMessage(remote);

				// At five or more messages the list is switched to fill from the bottom; with
				// fewer, the earlier setting is kept.
				if (messageAdapter.getMessages().size() >= 5) {
					messageList.setStackFromBottom(true);
				}

				messageAdapter.notifyDataSetChanged();
				messageList.setSelection(messageList.getCount() - 1);
				break;

			// arg1 is the recorder amplitude divided by 1000, posted by the polling loop in
			// startVoiceRecording.
			case 1:
				setVolumeLevel(msg.arg1);
				break;
			case 2:
				Toast.makeText(IMChatActivity.this, "发送语言消息失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 22:
				Toast.makeText(IMChatActivity.this, "发送图片消息失败", Toast.LENGTH_SHORT)
						.show();
				break;
			// Persists the send state for this chat, keyed by the sender-avatar string that
			// setMessageStatus puts in obj, then redraws.
			case 3:
				MessageStatusDao.getInstance().updateSendState(msg.arg1,
						getApplicationContext(), (String) msg.obj, userId);
				messageAdapter.notifyDataSetChanged();
				break;
			// Marks the first message whose flags equal arg1 as sent (1) or failed (-1).
			case 4000001:
				updateMessageStatus(msg.arg1, 1);
				break;
			case 4000002:
				updateMessageStatus(msg.arg1, -1);
				break;
			case 4:
				messageAdapter.notifyDataSetChanged();
				break;
			case 5:
				/* view other user's info */
				openUserInfo();
				break;
			case 6:
				/* view own user's info */
				openOwnUserInfo();
				break;
			case 10:
				sendPhotoMessage();
				break;
			// Repeats the lookups done in loadChatHistory. A zero id or an empty name leaves the
			// current avatar or title unchanged.
			case 2000004:
				long uid = dataManager.findUserId(getApplicationContext(), userId);
				if (uid != 0) {
					messageAdapter.loadOtherAvatar(uid);
				}
				String name = dataManager.findUserName(
						getApplicationContext(), userId);
				if (!CommonUtils.isEmpty(name)) {
					userName = name;
					titleView.setText(userName);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Maps the level to seven images, two levels per image. For example, amplitude 5400 becomes
	 * arg1 5 and shows amp3. Levels of 12 or more, and negative levels, fall to the default amp7.
	 */
	private void setVolumeLevel(double amplitude) {
		int level = (int) amplitude;
		switch (level) {
		case 0:
		case 1:
			volumeView.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volumeView.setImageResource(R.drawable.amp2);
			break;

		case 4:
		case 5:
			volumeView.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volumeView.setImageResource(R.drawable.amp4);
			break;

		case 8:
		case 9:
			volumeView.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volumeView.setImageResource(R.drawable.amp6);
			break;
		default:
			volumeView.setImageResource(R.drawable.amp7);
			break;
		}
	}

	/**
	 * Stops at the first message in list order whose flags equal state. flags hold the
	 * SocketClient state captured when the message was filled. If nothing matches, no status
	 * changes.
	 */
	private void updateMessageStatus(int state, int status) {
		for (ChatMessage message : messageAdapter.getMessages()) {
			if (message.getFlags() == state) {
				setMessageStatus(message, status);
				break;
			}
		}
	}

	/**
	 * Queues the message for display and reports it to MessageNotifier, then routes it by type.
	 * Type 0 (text) is sent directly and clears the input; 3 (voice) and 2 (image) are uploaded
	 * first; other types are shown but not sent.
	 */
	private void sendMessage(ChatMessage message) {
		enqueueMessage(message);
		MessageNotifier messageNotifier = MessageNotifier.getInstance();
		UserInfo userInfo = dataManager.loadCurrentUser(getApplicationContext());
        messageNotifier.notifyMessageSent(getApplicationContext(), userInfo.getId(), userId, message);
		// An empty text message stops here with a toast and is not dispatched.
		if (message.getMsgType() == 0
				&& message.getContent().length() == 0) {
			CommonUtils.showToastIfNotEmpty(IMChatActivity.this, "消息内容不能为空");
			return;
		}
		// On the first send in this activity, delayListener is told the peer id once.
		if (sessionPending && socketClient.delayListener != null) {
			socketClient.delayListener.onDelay(userId);
			sessionPending = false;
		}
		if (message.getMsgType() == 0) {
			inputEdit.setText("");
			dispatchMessage(message);
		} else if (message.getMsgType() == 3) {
			// Voice messages always take the path of the most recent recording.
			message.setMediaPath(recordFilePath);
			uploadVoiceThenSend(MODE_UPLOAD_SEND, message);
		} else if (message.getMsgType() == 2) {
			uploadImageThenSend(MODE_UPLOAD_SEND, message);
		}
	}

	private OnTouchListener voiceTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Press: arm sending, remember the start Y, then start the second counter and the
			// recorder.
			case MotionEvent.ACTION_DOWN:
				sendOnRelease = true;
				talkArmed = true;
				cancelArmed = false;
				lastTouchY = (int) event.getY();
				setRecordHint(R.string.finger_up, 0);
				startRecordTimer();
				messageList.setSelection(messageAdapter.getMessages().size() - 1);
				startVoiceRecording();
				break;
			case MotionEvent.ACTION_MOVE: {
				int y = (int) event.getY();
				updateRecordZone(y);
				break;
			}
			// Release: stop the counter, restore the button, stop the recorder and hide the hint.
			// A clip is sent only if the finger is still in the send zone.
			case MotionEvent.ACTION_UP:
				stopRecordTimer();
				pressTalkButton.setText(getResources().getString(
						R.string.press_talk));
				pressTalkButton.setBackgroundResource(R.drawable.shape_white_voice);
				voiceRecorder.setRecording(false);
				voiceHintView.setVisibility(View.GONE);
				if (sendOnRelease) {
					// The timer's first tick fires at once, so recordSeconds reaches 3 about two
					// seconds into the press; a shorter press shows the toast instead.
					if (recordSeconds > 2) {
						ChatMessage voiceMessage = new ChatMessage();
						voiceMessage.setMediaPath(recordFilePath);
						voiceMessage.setFlags(recordSeconds);
						fillAndSend(3, voiceMessage);
					} else {
						Toast.makeText(IMChatActivity.this, R.string.not_Lessthan_two, Toast.LENGTH_SHORT).show();
					}
				}
				// Clearing this ends the amplitude polling loop.
				recording = false;
				break;
			// Cancel does the same cleanup as release but never sends; here the recorder is
			// null-checked first.
			case MotionEvent.ACTION_CANCEL:
				stopRecordTimer();
				pressTalkButton.setText(getResources().getString(
						R.string.press_talk));
				pressTalkButton.setBackgroundResource(R.drawable.shape_white_voice);
				if (voiceRecorder != null) {
					voiceRecorder.setRecording(false);
				}
				voiceHintView.setVisibility(View.GONE);
				recording = false;
				break;
			}
			// Returning true consumes the press, so this view keeps receiving the MOVE and UP
			// events.
			return true;
		}
	};

	/**
	 * A resId of 0 removes the hint background.
	 */
	private void setRecordHint(int stringId, int resId) {
		hintText.setText(getResources().getString(stringId));
		hintText.setBackgroundResource(resId);
	}

	/**
	 * Sends with the current user's name and logo. Text sends only its content; voice adds the
	 * uploaded media URL and its seconds subtype; images add the URL with subtype 0. Other types
	 * are ignored, and messageHandler is passed so that results can be posted back.
	 */
	private void dispatchMessage(ChatMessage message) {
		/* send messages to server */
		final UserInfo user = dataManager
				.loadCurrentUser(getApplicationContext());
		if (message.getMsgType() == 0) {
			chatMessageService.sendMessage(messageHandler, getApplicationContext(), user.getName(), user
					.getLogo(), 0, userId, message.getContent(), message.getFlags());
		} else if (message.getMsgType() == 3) {
			chatMessageService.sendMessageWithCallback(messageHandler, getApplicationContext(),
					user.getName(), user.getLogo(), 3,
					userId, message.getContent(), message.getMediaUrl(),
					message.getSubType(), message.getFlags());
		} else if (message.getMsgType() == 2) {
			chatMessageService.sendMessageWithCallback(messageHandler, getApplicationContext(),
					user.getName(), user.getLogo(), 2, userId,
					message.getContent(), message.getMediaUrl(), 0,
					message.getFlags());
		}
	}

	// sliding up past the threshold cancels the recording, sliding back down re-arms it
	private void updateRecordZone(int y) {
		// Example: a press at y 900 moving to 730 travels 170, which is past 160, so it switches
		// to cancel and lastTouchY becomes 730. Sending is re-armed only once y passes 890.
		if (talkArmed && lastTouchY - y > 160) {
			talkArmed = false;
			cancelArmed = true;
			lastTouchY = y;
			sendOnRelease = false;
			setRecordHint(R.string.finger_release, R.drawable.rcd_cancel_bg);
			setRecordLayoutVisibility(View.GONE, View.VISIBLE);
			pressTalkButton.setText(getResources().getString(
					R.string.finger_release));
		}
		if (cancelArmed && y - lastTouchY > 160) {
			cancelArmed = false;
			talkArmed = true;
			lastTouchY = y;
			sendOnRelease = true;
			setRecordHint(R.string.finger_up, 0);
			setRecordLayoutVisibility(View.VISIBLE, View.GONE);
			pressTalkButton.setText(getResources().getString(
					R.string.release_finish));
		}
	}

	private void setRecordLayoutVisibility(int startVisible, int cancelVisible) {
		startLayout.setVisibility(startVisible);
		cancelLayout.setVisibility(cancelVisible);
	}

	private void fillAndSend(int mode, ChatMessage voiceMessage) {
		// A sequence value formatted as a millisecond timestamp goes into the sender-avatar field.
		// setMessageStatus later hands that string to updateSendState as the message's key.
		voiceMessage.setSenderAvatar(DateUtils.formatMillis(AppUtils.createSeq(), "yyyy-MM-dd HH:mm:ss.SSS"));
		voiceMessage.setRead(false);
		voiceMessage.setSenderName(userName);
		voiceMessage.setChatId(userId);
		// mode becomes the message type, and the recorded seconds the subtype, which
		// dispatchMessage forwards for voice while images always send 0.
		voiceMessage.setMsgType(mode);
		voiceMessage.setStatus(0);
		voiceMessage.setSubType(recordSeconds);
		// Captures the socket state at send time; updateMessageStatus later matches messages on
		// this value.
		voiceMessage.setFlags(SocketClient.getInstance().getState());
		sendMessage(voiceMessage);
	}

	/**
	 * Posts `what` 0, so the adapter changes on the UI thread even when called from a socket
	 * callback.
	 */
	private void enqueueMessage(ChatMessage message) {
		Message obtainMessage = new Message();
		obtainMessage.what = 0;
		obtainMessage.obj = message;
		messageHandler.sendMessage(obtainMessage);
	}

	/**
	 * Used in receive mode: marks the message status 1 after a successful upload, then dispatches
	 * it.
	 */
	private void sendUploadedMessage(ChatMessage message) {
		setMessageStatus(message, 1);
		dispatchMessage(message);
	}

	/**
	 * Finds the views, wires the listeners and adds the floating recording hint window. The fields
	 * set here are later used by setupChat, the touch listeners and onDestroy.
	 */
	@Override
	protected void buildConvertView() {

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(userName);
		titleView.setVisibility(View.VISIBLE);

		rightMenuView = (TextView) findViewById(R.id.tv_menu_right);
		rightMenuView.setVisibility(View.GONE);
		// The profile menu is shown and clickable only when the caller did not pass hiddenUserInfo
		// true.
		if (!hiddenUserInfo) {
			rightMenuView.setVisibility(View.VISIBLE);
			rightMenuView.setOnClickListener(this);
		}

		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);

		addButton = (ImageButton) findViewById(R.id.btn_add);
		addButton.setOnClickListener(this);

		titleView.setOnClickListener(this);

		inputEdit = (EditText) findViewById(R.id.et_sendmessage);
		inputEdit.setOnFocusChangeListener(this);
		inputEdit.addTextChangedListener(inputWatcher);
		inputEdit.setOnClickListener(this);

		refreshListView = (PullToRefreshListView) findViewById(R.id.listview);

		// Messages live in the inner list of the pull-to-refresh view; the adapter and the
		// selection calls target this list.
		messageList = (ListView) refreshListView.refreshableView;

		soundToggleButton = (ImageButton) findViewById(R.id.addSound);
		soundToggleButton.setOnClickListener(this);

		pressTalkButton = (Button) findViewById(R.id.sound_butt);
		pressTalkButton.setOnTouchListener(voiceTouchListener);

		moreLayout = (RelativeLayout) findViewById(R.id.more_Layout);

		moreFunctionLayout = (FrameLayout) findViewById(R.id.mone_function);

		moreGridView = (GridView) findViewById(R.id.more_gridView);
		moreGridView.setOnItemClickListener(this);
		moreGridView.setSelector(new ColorDrawable(0));

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// A translucent, wrap-content application window. It is added once below and removed in
		// onDestroy.
		voiceHintLayoutParams = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, 40,
				PixelFormat.TRANSLUCENT);

		voiceHintView = inflater.inflate(R.layout.voice_rcd_hint_window, null);

		volumeView = (ImageView) voiceHintView.findViewById(R.id.volume);
		hintText = (TextView) voiceHintView.findViewById(R.id.sound_hink);
		startLayout = (LinearLayout) voiceHintView
				.findViewById(R.id.rcd_start);
		cancelLayout = (LinearLayout) voiceHintView
				.findViewById(R.id.rcd_cancel);
		// Starts hidden; startVoiceRecording shows it and release or cancel hides it.
		voiceHintView.setVisibility(View.GONE);
		windowManager.addView(voiceHintView, voiceHintLayoutParams);

		// Each pull loads the next older page through LoadHistoryTask.
		refreshListView
				.setOnRefreshListener(new PullRefreshCallbacks.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new LoadHistoryTask().execute();
					}

					@Override
					public void onRefreshText(String text) {
					}
				});

		faceChooseView = findViewById(R.id.ll_facechoose);

		setAspect(-1);
	}

	@Override
	protected void buildData() {

	}

	@Override
	protected void buildListeners() {

	}

	/**
	 * Switches to text mode by showing the input and hiding the talk button, without requesting
	 * focus.
	 */
	public void showTextInput() {
		soundToggleButton.setImageResource(R.drawable.chat_sound_bg);
		inputEdit.setVisibility(View.VISIBLE);
		pressTalkButton.setVisibility(View.GONE);
	}

	/**
	 * Shows the send button while the input holds text, and the voice toggle when it is empty.
	 */
	TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				soundToggleButton.setVisibility(View.INVISIBLE);
				sendButton.setVisibility(View.VISIBLE);
			} else {
				sendButton.setVisibility(View.INVISIBLE);
				soundToggleButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Each recording goes to a new file in the voice directory, named by the current milliseconds
	 * with an .spx extension. The recorder runs on its own thread, and a polling loop posts
	 * amplitude levels every 100 ms until recording is cleared.
	 */
	protected void startVoiceRecording() {
		pressTalkButton.setText(getResources().getString(
				R.string.release_finish));
		pressTalkButton.setBackgroundResource(R.drawable.shape_gray_voice);
		setRecordLayoutVisibility(View.VISIBLE, View.GONE);
		voiceHintView.setVisibility(View.VISIBLE);
		/* start recording thread */
		recordFilePath = FileNameUtil.getVoiceDir() + "/"
				+ System.currentTimeMillis() + ".spx";
		voiceRecorder = new VoiceRecorder(recordFilePath);
		new Thread(voiceRecorder).start();
		voiceRecorder.setRecording(true);
		recording = true;
		TaskExecutor.execute(new Runnable() {
			public void run() {
				while (recording) {
					int amplitude = voiceRecorder.getAmplitude();
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = amplitude / 1000;
					messageHandler.sendMessage(msg);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Uploads the local voice file. A result of 0 stores the returned string as the media URL and
	 * sends the message according to the mode. Any other result marks the message -1 and posts
	 * `what` 2 for the failure toast.
	 */
	protected void uploadVoiceThenSend(final int mode,
			final ChatMessage voiceMessage) {
		chatMessageService.sendToChat(getApplicationContext(), voiceMessage.getMediaPath(), new ApiCallbacks.StringCallback() {
            @Override
            public void onString(int result, String error, String list) {
                if (result == 0) {
                    voiceMessage.setMediaUrl(list);
                    if (mode == MODE_UPLOAD_SEND) {
                        dispatchMessage(voiceMessage);
                    } else {
                        sendUploadedMessage(voiceMessage);

                    }
                } else {
                    setMessageStatus(voiceMessage, -1);
                    messageHandler.sendEmptyMessage(2);
                }

            }
        });
	}

	/**
	 * Same flow for images, except that success also caches a PicSteadVO under the local path with
	 * the returned name, and failure posts `what` 22.
	 */
	protected void uploadImageThenSend(final int mode,
			final ChatMessage voiceMessage) {
		chatMessageService.sendToChat(getApplicationContext(), voiceMessage.getMediaPath(), new ApiCallbacks.StringCallback() {
            @Override
            public void onString(int result, String error, String list) {
                if (result == 0) {
                    voiceMessage.setMediaUrl(list);
                    PicSteadVO vo = new PicSteadVO();
                    vo.setFileName(list);
                    dataManager.getPicSteadCache().put(voiceMessage.getMediaPath(), vo);
                    if (mode == MODE_UPLOAD_SEND) {
                        dispatchMessage(voiceMessage);
                    } else {
                        sendUploadedMessage(voiceMessage);
                    }
                } else {
                    setMessageStatus(voiceMessage, -1);
                    messageHandler.sendEmptyMessage(22);
                }
            }
        });
	}

	/**
	 * Sets the status in memory, then posts `what` 3 carrying the sender-avatar key, so
	 * persistence and redraw run on the UI thread. Statuses used here: 0 when filled, 1 after an
	 * upload, and -1 on failure.
	 */
	protected void setMessageStatus(ChatMessage message, int status) {
		message.setStatus(status);
		Message uiMessage = new Message();
		uiMessage.obj = message.getSenderAvatar();
		uiMessage.arg1 = status;
		uiMessage.what = 3;
		messageHandler.sendMessage(uiMessage);
	}

	/**
	 * Reads the peer from the intent extras. Opening a chat with oneself opens the profile screen
	 * and finishes. Without extras, userId stays 0. A running value of 1 calls setServiceRunning
	 * with false.
	 */
	@Override
	public void init() {
		super.init();
		dataManager = new DataManager(getApplicationContext());
		socketClient = SocketContext.getInstance();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userId = extras.getLong("id");
			UserInfo user = dataManager
					.loadCurrentUser(getApplicationContext());
			if (user.getId() == userId) {
				startActivity(NewUserInfoActivity.class);
				finish();
				return;
			}

			userName = extras.getString("userName");

			peerLogo = extras.getLong("logo", 0);
			hiddenUserInfo = extras.getBoolean("hiddenUserInfo", false);
			int running = extras.getInt("running", 0);
			if (running == 1) {
				homeManager.setServiceRunning(getApplicationContext(), false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes this activity to the superclass before it handles the result.
		super.setContext(this);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Tapping the title closes the chat. Send needs both a network and an online socket; the text
	 * is escaped and then formatted before fillAndSend with type 0.
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.tv_title:
			finish();
			break;
		case R.id.btn_send:
			if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),
						"网络不可用");
			} else if (!SocketClient.getInstance().isOnline()) {
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),
						"通信服务器正在重新连接，请稍后...");
			} else {
				ChatMessage message = new ChatMessage();
				message.setContent(AppUtils.formatText(AppUtils
						.escapeText(inputEdit.getText().toString())));
				fillAndSend(0, message);
			}
			break;
		case R.id.tv_menu_right:
			openUserInfo();
			break;
		case R.id.addSound:
			toggleVoiceMode();
			break;
		// Tapping the input collapses the face and more panels and scrolls to the latest message.
		case R.id.et_sendmessage:
			faceChooseView.setVisibility(View.GONE);
			moreFunctionLayout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
			messageList.setSelection(messageAdapter.getMessages().size() - 1);
			hideMorePanel();
			hideFacePanel();
			break;
		case R.id.btn_add:
			toggleMorePanel();
			break;
		default:
			break;
		}
	}

	/**
	 * The peer's profile gets its userId extra; openOwnUserInfo below passes none.
	 */
	private void openUserInfo() {
		Intent intent = new Intent();
		intent.putExtra("userId", userId);
		intent.setClass(this, NewUserInfoActivity.class);
		startActivity(intent);
	}

	private void openOwnUserInfo() {
		Intent intent = new Intent();
		intent.setClass(this, NewUserInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * Keeps the soft keyboard hidden on entry. postHandler is created here for the delayed panel
	 * reveal in toggleMorePanel.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.chat_main);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		postHandler = new Handler();
	}

	/**
	 * Removes the hint window added in buildConvertView and clears the callback set in onStart. It
	 * also drops pending handler messages so none run after destroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		windowManager.removeView(voiceHintView);
		socketClient.messageCallback = null;
		messageHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			hideMorePanel();
			hideFacePanel();
			moreFunctionLayout.setVisibility(View.GONE);

			if (messageList != null && messageAdapter != null
					&& messageAdapter.getMessages() != null) {
				messageList.setSelection(messageAdapter.getMessages().size() - 1);
			}
		}
	}

	/**
	 * Uses the talk button's visibility as the current mode. Entering voice mode hides the
	 * keyboard and panels; leaving it shows the input and the keyboard.
	 */
	private void toggleVoiceMode() {
		if (pressTalkButton.getVisibility() == View.GONE) {
			hideKeyboard();
			moreFunctionLayout.setVisibility(View.GONE);
			soundToggleButton.setImageResource(R.drawable.chat_msg_bg);
			inputEdit.setVisibility(View.GONE);
			pressTalkButton.setVisibility(View.VISIBLE);
			hideMorePanel();
			hideFacePanel();
		} else {
			soundToggleButton.setImageResource(R.drawable.chat_sound_bg);
			inputEdit.setVisibility(View.VISIBLE);
			showKeyboard();
			pressTalkButton.setVisibility(View.GONE);
		}
	}

	/**
	 * If the function area is hidden, the panel slides in and the function area follows 300 ms
	 * later. If both are shown, the function area closes and the keyboard opens. Otherwise the
	 * panel is shown again.
	 */
	private void toggleMorePanel() {
		if (moreFunctionLayout.getVisibility() == View.VISIBLE) {
			if (moreLayout.getVisibility() == View.VISIBLE) {
				moreFunctionLayout.setVisibility(View.GONE);
				addButton.setImageResource(R.drawable.chat_more_bg);
				showKeyboard();
			} else {
				hideKeyboard();
				hideFacePanel();
				moreLayout.setAnimation(PanelAnimations.showAnimation());
				moreLayout.setVisibility(View.VISIBLE);
				addButton.setImageResource(R.drawable.chat_msg_bg);
			}
		} else {
			hideKeyboard();
			hideFacePanel();
			moreLayout.setAnimation(PanelAnimations.showAnimation());
			moreLayout.setVisibility(View.VISIBLE);
			postHandler.postDelayed(new Runnable() {
				public void run() {
					if (moreFunctionLayout != null) {
						moreFunctionLayout
								.setAnimation(PanelAnimations.showAnimation());
						moreFunctionLayout.setVisibility(View.VISIBLE);
						addButton.setImageResource(R.drawable.chat_msg_bg);
						showTextInput();
					}
				}
			}, 300);
		}
	}

	/**
	 * Always resets the add button icon, even if the panel was already hidden.
	 */
	private void hideMorePanel() {
		if (moreLayout != null && moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setAnimation(PanelAnimations.hideAnimation());
			moreLayout.setVisibility(View.GONE);
		}
		addButton.setImageResource(R.drawable.chat_more_bg);
	}

	/**
	 * Calls heartbeatListener.onHide when that listener is set; otherwise does nothing.
	 */
	private void hideFacePanel() {
		if (socketClient.heartbeatListener != null) {
            socketClient.heartbeatListener.onHide();
        }
	}

	public void showKeyboard() {
		inputEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputEdit, 0);
	}

	/**
	 * Hiding needs the focused view's window token, so with no focused view nothing happens.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (IMChatActivity.this.getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(IMChatActivity.this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Decodes the saved photo only to read its size. It builds img markup with that width, height
	 * and base name, then sends it as type 2.
	 */
	private void sendPhotoMessage() {
		UserInfo user = dataManager.loadCurrentUser(getApplicationContext());
		String dirPath = FileNameUtil.getUserDir(user.getLoginId());
		ChatMessage message = new ChatMessage();
		message.setMediaPath(dirPath + photoFileName);
		Bitmap map = BitmapFactory.decodeFile(dirPath + photoFileName);
		message.setContent("<img "
				+ "Width=\""
				+ map.getWidth()
				+ "\" "
				+ "Height=\""
				+ map.getHeight()
				+ "\" "
				+ "name=\"{"
				+ photoBaseName
				+ "}\"  hspace=1 vspace=1 src=\"{$USER_IMAGE_PATH$}{"
				+ photoBaseName + "}.jpg," + photoBaseName + "\">");
		fillAndSend(2, message);
	}

	/**
	 * Position 0 opens the camera and 1 the album. Both first pick a fresh timestamp name and set
	 * the target path under the user's directory; other positions are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		switch (arg2) {
		case 0:
			photoBaseName = String.valueOf(System.currentTimeMillis());
			photoFileName = photoBaseName + ".jpg";
			UserInfo user = dataManager.loadCurrentUser(getApplicationContext());
			setImagePath(FileNameUtil.getUserDir(user.getLoginId())
					+ photoFileName);
			takePhoto();
			break;

		case 1:
			photoBaseName = String.valueOf(System.currentTimeMillis());
			photoFileName = photoBaseName + ".jpg";
			UserInfo user1 = dataManager.loadCurrentUser(getApplicationContext());
			setImagePath(FileNameUtil.getUserDir(user1.getLoginId())
					+ photoFileName);
			pickFromAlbum();
			break;

		default:
			break;
		}
	}

	/**
	 * Posts `what` 10 so sendPhotoMessage runs on the UI thread; it rebuilds the path from
	 * photoFileName rather than using photoPath.
	 */
	@Override
	public void onPhotoSelected(String photoPath) {
		Message sendMsg = new Message();
		sendMsg.obj = photoPath;
		sendMsg.what = 10;
		messageHandler.sendMessage(sendMsg);
	}

	/**
	 * Resets the count to 0. The first tick runs immediately, then one tick follows every 1000 ms.
	 */
	private void startRecordTimer() {
		recordSeconds = 0;
		recordTimer = new Timer();
		recordTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				recordSeconds++;
			}
		}, new Date(), 1000);
	}

	/**
	 * A cancelled Timer cannot be rescheduled, which is why startRecordTimer creates a new one for
	 * each press.
	 */
	private void stopRecordTimer() {
		if (recordTimer != null)
			recordTimer.cancel();
	}

	/**
	 * If the function area is open, the first back press only closes it and returns false; other
	 * keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (moreFunctionLayout != null
					&& moreFunctionLayout.getVisibility() == View.VISIBLE) {
				moreFunctionLayout.setVisibility(View.GONE);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Marks this chat as current for the notifier, clears its unread count and broadcasts the new
	 * total, then rebuilds the chat on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MessageNotifier.getInstance().setCurrentChatId(userId);
		dataManager.removeUnread(getApplicationContext(), userId);
		if (socketClient.timeListener != null) {
            socketClient.timeListener.onTime(userId);
        }

		Intent unreadIntent = new Intent();
		unreadIntent.setAction("com.misavan.xjwifi.unread");
		unreadIntent.putExtra("chat_unread", dataManager.getUnreadTotal());
		getApplicationContext().sendBroadcast(unreadIntent);
		setupChat();
	}

	/**
	 * Replaces the listeners on the shared SocketContext on each call, so they always point at
	 * this activity's views and handler.
	 */
	private void setupChat() {
		messageAdapter = setupMessageList(messageList);
		MoreFunctionAdapter moreFunctionAdapter = new MoreFunctionAdapter(this);
		moreGridView.setAdapter(moreFunctionAdapter);
		socketClient.sendListener = new SocketContext.SendListener() {

			@Override
			public void onSend() {
				hideMorePanel();
			}
		};
		socketClient.stateListener = new SocketContext.StateListener() {
			@Override
			public void onConnected() {
				hideKeyboard();
			}

			@Override
			public void onDisconnected() {
				showKeyboard();
			}
		};
		socketClient.loginListener = new SocketContext.LoginListener() {

			@Override
			public void onLogin() {
				showTextInput();
			}
		};
		// A received message gets the current socket state as its flags and triggers a redraw.
		// Text is then dispatched and voice is uploaded in receive mode; other types only redraw.
		socketClient.receiveListener = new SocketContext.ReceiveListener() {

			@Override
			public void onReceive(ChatMessage message) {
				message.setFlags(SocketClient.getInstance().getState());
				messageHandler.sendEmptyMessage(4);
				switch (message.getMsgType()) {
				case 0:
					dispatchMessage(message);
					break;
				case 3:
					uploadVoiceThenSend(MODE_UPLOAD_RECEIVE, message);
				}
			}
		};
		socketClient.closeListener = new SocketContext.CloseListener() {

			@Override
			public void onClose() {
				messageHandler.sendEmptyMessage(4);
			}
		};
		loadChatHistory();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Routes socket messages through enqueueMessage onto the UI thread; onDestroy sets this
		// back to null.
		socketClient.messageCallback = new SocketContext.MessageCallback() {

			@Override
			public void onMessage(ChatMessage chatMessage) {
				enqueueMessage(chatMessage);
			}
		};
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When leaving the foreground, retryListener.onConnect is called if that listener is set.
		if (SocketContext.getInstance().retryListener != null) {
            SocketContext.getInstance().retryListener.onConnect();
        }
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so touches continue to normal handling.
		return false;
	}

	/**
	 * Builds a new adapter with the first page of history loaded synchronously at offset 0. Row
	 * taps close every panel and the keyboard; long presses are not consumed.
	 */
	public ChatAdapter setupMessageList(ListView messageList) {
		messageList
				.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		ChatAdapter adapter = new ChatAdapter(this, messageHandler);
		loadOffset = 0;
		adapter.getMessages().addAll(loadMessagePage());
		messageList.setAdapter(adapter);
		messageList.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});
		messageList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				moreFunctionLayout.setVisibility(View.GONE);
				hideMorePanel();
				hideFacePanel();
				hideKeyboard();
			}
		});
		messageList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, int pos, long arg3) {
				return false;
			}
		});
		return adapter;
	}

	/**
	 * Refreshes the avatar and title from the stored peer id and name, then asks shopApi to load
	 * the peer's info with messageHandler.
	 */
	private void loadChatHistory() {
		long uid = dataManager.findUserId(getApplicationContext(), userId);
		if (uid != 0) {
			messageAdapter.loadOtherAvatar(uid);
		}
		String name = dataManager.findUserName(getApplicationContext(), userId);
		if (!CommonUtils.isEmpty(name)) {
			userName = name;
			titleView.setText(userName);
		}
		shopApi.loadUserInfo(messageHandler, getApplicationContext(), userId);
	}

	/**
	 * Reads pageSize rows starting at loadOffset. It also switches the list to fill from the
	 * bottom when the page has five or more rows.
	 */
	private List<ChatMessage> loadMessagePage() {
		List<ChatMessage> chatHistory = chatMessageService.loadMessages(
				getApplicationContext(), userId, loadOffset, pageSize);
		int size = chatHistory.size();
		if (size >= 5) {
			messageList.setStackFromBottom(true);
		}
		return chatHistory;
	}

	private class LoadHistoryTask extends
			AsyncTask<Void, Void, List<ChatMessage>> {

		@Override
		protected List<ChatMessage> doInBackground(Void... params) {
			List<ChatMessage> messages = null;
			try {
				// The offset is the number of messages already shown. For example, with 10 shown,
				// the next page starts at row 10.
				loadOffset = messageAdapter.getMessages().size();
				messages = loadMessagePage();
				// Pauses 500 ms before returning the page. An interruption is ignored and the
				// loaded page is still returned.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return messages;
		}

		@Override
		protected void onPostExecute(List<ChatMessage> result) {
			showOlderMessages(result);
		}

		private void showOlderMessages(List<ChatMessage> result) {
			if (result != null && result.size() > 0) {
				// Older rows go at the front. Selecting result.size() - 1 lands on the newest of
				// them; for example, 10 loaded selects index 9.
				messageAdapter.getMessages().addAll(0, result);
				messageAdapter.notifyDataSetChanged();
				messageList.setSelection(result.size() - 1);
			}
			// The refresh indicator is completed even when the result is null or empty.
			refreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

}
