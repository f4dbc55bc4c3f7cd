/*
 * Runs a one-to-one chat screen that sends text, photo and press-and-hold voice messages to the
 * user whose id arrives in the launch extras. Outgoing messages go through prepareAndSend and
 * sendChatMessage. Those steps hand the message to messageHandler for display, then either send it
 * through CimCommands or upload the recorded file first. Callbacks installed on the shared
 * SocketContext singleton report results, which setSendStatus turns into handler messages that
 * persist the status. Older messages are paged in from the local database by a pull-to-refresh
 * task. The socket message callback is set in onStart and cleared in onDestroy, and
 * initChatSession reruns on every onResume.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.service.ShopApi;
import com.misavan.jiebuy.bl.vo.PicSteadVO;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.db.JieBuyDatabase;
import com.misavan.jiebuy.data.db.MessageStatusDao;
import com.misavan.jiebuy.data.net.request.CimWSReturnCallback;
import com.misavan.jiebuy.data.net.request.FileUploader;
import com.misavan.jiebuy.data.net.request.HttpRequests;
import com.misavan.jiebuy.data.net.request.WSReturnCallback;
import com.misavan.jiebuy.data.net.socket.ChatMessage;
import com.misavan.jiebuy.data.net.socket.CimCommands;
import com.misavan.jiebuy.data.net.socket.MessageNotifier;
import com.misavan.jiebuy.data.net.socket.SocketClient;
import com.misavan.jiebuy.data.net.socket.SocketContext;
import com.misavan.jiebuy.ui.adapter2.ChatAdapter;
import com.misavan.jiebuy.ui.adapter2.MoreFunctionAdapter;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullRefreshCallbacks;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.common.photo.UpPhoto;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.FileNameUtil;
import com.misavan.jiebuy.util.TaskExecutor;
import com.misavan.slowjournalism.R;
import com.misavan.xjwifi.gauss.audio.VoiceRecorder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天界面
 */
@SuppressLint("HandlerLeak")
public class ChatActivity extends UpPhoto implements OnClickListener, OnFocusChangeListener, OnTouchListener, OnItemClickListener, Constants {

    /**
     * Passed to uploadImage as sendType. TYPE_SEND_NOW only sends after a successful upload, while
     * TYPE_SEND_LATER also marks the message as sent (status 1) through markSentAndSend before
     * sending.
     */
    private static int TYPE_SEND_NOW = 1;
    private static int TYPE_SEND_LATER = 2;
    /**
     * Baseline Y of the voice-button gesture. It is reset on press and again each time
     * handleTouchMove switches modes, so every switch needs a fresh 160-pixel slide measured from
     * the last switch point.
     */
    private static int touchStartY;
    private TextView titleView;
    private TextView rightMenuView;
    private Button sendButton;
    /**
     * 更多view
     */
    private ImageButton addButton;
    private EditText inputEdit;
    private PullToRefreshListView pullRefreshList;
    private ImageButton soundToggleButton;
    private Button pressTalkButton;
    private RelativeLayout moreLayout;
    private GridView moreGridView;
    /**
     * A new recorder is built for every press in startRecording and writes to audioPath, which is
     * the .spx file later uploaded by sendChatMessage.
     */
    private VoiceRecorder voiceRecorder = null;
    private String audioPath = null;
    /**
     * Volatile because the amplitude polling loop reads it on a TaskExecutor thread, and clearing
     * it on release ends that loop.
     */
    private volatile boolean recording;
    /**
     * Incremented by the Timer thread once per second. It is read on release to enforce the
     * minimum length and is copied into subType by prepareAndSend.
     */
    private int recordSeconds;
    private Timer recordTimer;
    private WindowManager windowManager;
    /**
     * Together these attach voiceHintView as a separate overlay window in buildConvertView. The
     * view stays attached, hidden or shown, until onDestroy removes it.
     */
    private WindowManager.LayoutParams hintLayoutParams;
    /**
     * 动画
     */
    View voiceHintView = null;
    private ImageView volumeView;
    private TextView hintText;
    private LinearLayout recordStartLayout;
    private LinearLayout recordCancelLayout;

    /**
     * cancelPending and inRecordZone are the two states of the slide-to-cancel gesture, and
     * sendOnRelease decides whether lifting the finger sends the recording. firstSend makes
     * delayListener fire only once per activity instance.
     */
    private boolean cancelPending;
    private boolean inRecordZone;
    private boolean sendOnRelease;
    private boolean firstSend = true;

    /**
     * userId is the chat partner's id from the "id" extra. It keys every lookup, upload and send
     * here and stays 0 when the activity starts without extras.
     */
    private long userLogo;
    private boolean hideUserInfo;
    private long userId;
    private String userName;


    private ListView messageListView;
    private ChatAdapter chatAdapter;
    private SocketContext socketManager;
    private DataManager chatDataManager;
    private Handler uiHandler;

    /**
     * homeManager is only told that the service is not running when the "running" extra equals 1.
     */
    private HomeManager homeManager = new HomeManager();

    /**
     * Used only for loadUserInfo, which is given messageHandler. The handler's 2000004 case
     * re-reads the partner's name and avatar.
     */
    private ShopApi historyLoader = new ShopApi();

    /**
     * Offset passed to the local chat query. LoadHistoryTask sets it to the number of messages
     * already shown, so each pull asks for the rows after those.
     */
    private int loadOffset = 0;

    /**
     * 分页加载数量
     */
    private int pageSize = 10;

    private View faceLayout;
    /**
     * Container for the more-functions panel. toggleMorePanel shows it, and list taps, focus
     * changes and the back key hide it.
     */
    private FrameLayout functionLayout;
    /**
     * 照片文件名
     */
    private String imageFileName = "";
    /**
     * 照片基本名称（不含扩展名）
     */
    private String imageBaseName = "";

    /**
     * Maps a scaled amplitude to one of seven level icons, two values per icon. startRecording
     * divides the raw amplitude by 1000 first, so 4500 becomes 4 and shows amp3. Any value of 12
     * or more, or a negative one, falls to default and shows amp7.
     */
    private void updateVolumeIcon(double amplitude) {
        switch ((int) amplitude) {
            case 1:
            case 0:
                volumeView.setImageResource(R.drawable.amp1);
                break;
            case 3:
            case 2:
                volumeView.setImageResource(R.drawable.amp2);
                break;
            case 5:
            case 4:
                volumeView.setImageResource(R.drawable.amp3);
                break;
            case 7:
            case 6:
                volumeView.setImageResource(R.drawable.amp4);
                break;
            case 9:
            case 8:
                volumeView.setImageResource(R.drawable.amp5);
                break;
            case 11:
            case 10:
                volumeView.setImageResource(R.drawable.amp6);
                break;
            default:
                volumeView.setImageResource(R.drawable.amp7);
        }
    }

    /**
     * Single UI-thread dispatcher keyed by msg.what. The amplitude loop, upload callbacks and
     * socket listeners post here instead of touching views directly. Codes: 0 appends a message, 1
     * updates the volume icon, 2 shows the voice failure toast, 3 persists a status, 4 refreshes
     * the list, 5 and 6 open the profile, 10 sends the selected photo, and 2000004 reloads the
     * partner's name and avatar.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    sendImage();
                    break;
                case 2000004:
                    // Same lookup as loadLocalData. An id of 0 means nothing is stored, so the
                    // avatar is left alone, and an empty name keeps the current title.
                    long tempId = chatDataManager.findUserId(getApplicationContext(), userId);
                    if (tempId != 0) {
                        chatAdapter.loadOtherAvatar(tempId);
                    }

                    String tempName = chatDataManager.findUserName(getApplicationContext(), userId);

                    if (!CommonUtils.isEmpty(tempName)) {
                        userName = tempName;
                        titleView.setText(userName);
                    }
                    break;
                case 1:
                    int value = msg.arg1;
                    updateVolumeIcon(value);
                    break;
                case 2:
                    Toast.makeText(ChatActivity.this, "发送语言消息失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // arg1 carries the new status and obj carries the senderAvatar timestamp
                    // string that setSendStatus uses as the message key.
                    MessageStatusDao.getInstance().updateSendState(msg.arg1, getApplicationContext(), (String) msg.obj, userId);
                    chatAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    chatAdapter.notifyDataSetChanged();
                    break;
                case 0:
                    ChatMessage message = (ChatMessage) msg.obj;
                    chatAdapter.addMessage(message);
                    // Stacking from the bottom only starts once five or more messages exist, so
                    // short conversations stay top-aligned. Selecting the last row then scrolls to
                    // the new message.
                    if (chatAdapter.getMessages().size() >= 5) {
                        messageListView.setStackFromBottom(true);
                    }
                    chatAdapter.notifyDataSetChanged();
                    messageListView.setSelection(messageListView.getCount() - 1);
                    break;
                case 5:
                    openUserInfo();
                    break;
                case 6:
                    openUserInfoDirect();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Applies a socket result to the first displayed message whose flags equal the result's flags,
     * which prepareAndSend stamped from the socket state. Status 99 keeps a failed message at -1
     * and otherwise marks it sent. Status 0 or 200 marks it sent, and any other status marks it
     * failed. The break means that when several messages share the same flags, only the earliest
     * one is updated.
     */
    private void updateMessageStatus(int flags, int status) {
        for (ChatMessage message : chatAdapter.getMessages()) {
            if (message.getFlags() == flags) {
                if (status == 99) {
                    if (message.getStatus() == -1) {
                        setSendStatus(message, -1);
                    } else {
                        setSendStatus(message, 1);
                    }
                } else if (status == 0 || status == 200) {
                    setSendStatus(message, 1);
                } else {
                    setSendStatus(message, -1);
                }
                break;
            }
        }
    }

    /**
     * Press-and-hold recorder. A press starts the timer and the recorder, a move tracks the
     * slide-to-cancel gesture, and release or cancel tears everything down. Returning true keeps
     * the later move and up events coming to this listener.
     */
    private OnTouchListener voiceTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            switch (arg1.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelPending = false;
                    sendOnRelease = true;
                    inRecordZone = true;

                    touchStartY = (int) arg1.getY();

                    setHintText(R.string.finger_up, 0);

                    startRecordTimer();
                    messageListView.setSelection(chatAdapter.getMessages().size() - 1);
                    startRecording();
                    break;
                // A system cancel clears sendOnRelease and then falls through to the release
                // teardown, so the recording stops without being sent.
                case MotionEvent.ACTION_CANCEL:
                    sendOnRelease = false;
                case MotionEvent.ACTION_UP:
                    stopRecordTimer();
                    pressTalkButton.setText(getResources().getString(R.string.press_talk));
                    pressTalkButton.setBackgroundResource(R.drawable.shape_white_voice); //松开时背景恢复白色
                    voiceRecorder.setRecording(false);

                    voiceHintView.setVisibility(View.GONE);
                    if (sendOnRelease) {
                        // The timer ticks immediately and then every second, so a 2.5-second hold
                        // ticks at 0, 1 and 2 seconds, giving 3, and is sent. A 1.5-second hold
                        // only reaches 2 and shows the too-short toast.
                        if (recordSeconds > 2) {
                            ChatMessage msg = new ChatMessage();
                            msg.setMediaPath(audioPath);
                            // prepareAndSend overwrites flags with the socket state. The duration
                            // reaches the message as subType from recordSeconds.
                            msg.setFlags(recordSeconds);
                            prepareAndSend(76, msg);
                        } else {
                            Toast.makeText(ChatActivity.this, R.string.not_Lessthan_two, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Stops the amplitude polling loop started in startRecording.
                    recording = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int y = (int) arg1.getY();
                    handleTouchMove(y);
                    break;
            }
            return true;
        }
    };
    /**
     * The send button and the sound toggle swap visibility based on the text length. Any text
     * shows send, and empty input shows the voice toggle.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                soundToggleButton.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.INVISIBLE);
                soundToggleButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Timer with a start date of now, so the first increment happens at once and the next ones
     * every 1000 ms. A new Timer is made per press, and stopRecordTimer cancels the last one.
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

    private void stopRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
        }
    }

    /**
     * Queues the message for display first and reports it to MessageNotifier, then validates and
     * sends. Text is sent directly and the input is cleared. Voice (type 76) is uploaded first,
     * and uploadImage sends it once the server returns a path.
     */
    private void sendChatMessage(ChatMessage message) {
        enqueueMessage(message);

        UserInfo user = chatDataManager.loadCurrentUser(getApplicationContext());
        MessageNotifier.getInstance().notifyMessageSent(getApplicationContext(), user.getId(), userId, message);

        if (message.getMsgType() == 1) {
            // An empty text message returns here, before the delay listener fires and before
            // anything is sent.
            if (message.getContent().length() == 0) {
                CommonUtils.showToastIfNotEmpty(this, "消息内容不能为空");
                return;
            }
        }

        // Fires delayListener with the partner id on the first message that passes the check, and
        // only once per activity instance.
        if (firstSend && socketManager.delayListener != null) {
            socketManager.delayListener.onDelay(userId);
            firstSend = false;
        }

        if (message.getMsgType() == 1) {
            inputEdit.setText("");
            sendToServer(message);
        } else if (message.getMsgType() == 76) {
            // Resets the media path to the most recent recording file, which uploadImage then
            // uploads.
            message.setMediaPath(audioPath);
            uploadImage(TYPE_SEND_NOW, message);
        }

    }

    private void setHintText(int textResource, int backgroundResource) {
        hintText.setText(getResources().getString(textResource));
        hintText.setBackgroundResource(backgroundResource);
    }

    /**
     * Fills the fields every outgoing message shares. senderAvatar receives a
     * millisecond-precision formatted timestamp from AppUtils.createSeq, which setSendStatus later
     * uses as the key for MessageStatusDao updates. Status 0 marks the message pending. subType
     * takes recordSeconds for every type, and flags takes the socket client state, which
     * updateMessageStatus matches against results.
     */
    private void prepareAndSend(int messageType, ChatMessage message) {
        message.setSenderAvatar(DateUtils.formatMillis(AppUtils.createSeq(), "yyyy-MM-dd HH:mm:ss.SSS"));
        message.setRead(false);
        message.setSenderName(userName);
        message.setChatId(userId);
        message.setMsgType(messageType);
        message.setStatus(0);

        message.setSubType(recordSeconds);
        SocketClient client = SocketClient.getInstance();
        message.setFlags(client.getState());

        sendChatMessage(message);
    }

    /**
     * Text (type 1) goes through CimCommands.sendMessage, and type 76 goes through
     * sendGroupMessage with the content uploadImage built. Any other type is not sent.
     */
    private void sendToServer(ChatMessage message) {
        UserInfo user = chatDataManager.loadCurrentUser(getApplicationContext());
        if (message.getMsgType() == 1) {
            CimCommands.sendMessage(message.getFlags(), 0, userId, user.getName(), message.getContent());
        } else if (message.getMsgType() == 76) {
            CimCommands.sendGroupMessage(message.getFlags(), userId, user.getName(), message.getContent());
        }
    }

    /**
     * Screen Y grows downward, so sliding up more than 160 pixels from touchStartY enters cancel
     * mode, and sliding down more than 160 pixels from the new baseline restores it. For example,
     * pressing at 900 and moving to 730 (170) cancels; moving back to 900 (170) restores. Each
     * branch moves the baseline, so repeated switching needs a full slide each time.
     */
    private void handleTouchMove(int y) {
        if (inRecordZone && touchStartY - y > 160) {
            inRecordZone = false;
            cancelPending = true;
            touchStartY = y;

            sendOnRelease = false;

            setHintText(R.string.finger_release, R.drawable.rcd_cancel_bg);
            setRecordViews(View.GONE, View.VISIBLE);
            pressTalkButton.setText(getResources().getString(R.string.finger_release));
        }

        if (cancelPending && y - touchStartY > 160) {
            cancelPending = false;
            inRecordZone = true;
            touchStartY = y;

            sendOnRelease = true;

            setHintText(R.string.finger_up, 0);
            setRecordViews(View.VISIBLE, View.GONE);
            pressTalkButton.setText(getResources().getString(R.string.release_finish));
        }
    }

    private void setRecordViews(int start, int cancel) {
        recordStartLayout.setVisibility(start);
        recordCancelLayout.setVisibility(cancel);
    }

    /**
     * Hands the message to messageHandler as code 0, so appending and scrolling happen on the UI
     * thread. It is used both for this user's sends and for messages arriving through
     * messageCallback.
     */
    private void enqueueMessage(ChatMessage message) {
        Message handlerMessage = new Message();
        handlerMessage.what = 0;
        handlerMessage.obj = message;
        messageHandler.sendMessage(handlerMessage);
    }

    /**
     * Used by the TYPE_SEND_LATER upload path to persist status 1 before the message goes out.
     */
    private void markSentAndSend(ChatMessage msg) {
        setSendStatus(msg, 1);
        sendToServer(msg);
    }

    /**
     * Runs on every onResume. It builds a fresh adapter holding the first local page and replaces
     * the listener fields on the shared SocketContext so their callbacks reach this activity. It
     * loads the partner's stored name and avatar last.
     */
    private void initChatSession() {
        chatAdapter = setupMessageList(messageListView);

        MoreFunctionAdapter functionAdapter = new MoreFunctionAdapter(this);
        moreGridView.setAdapter(functionAdapter);

        socketManager.sendListener = new SocketContext.SendListener() {
            @Override
            public void onSend() {
                hideMorePanel();
            }
        };
        socketManager.stateListener = new SocketContext.StateListener() {
            @Override
            public void onConnected() {
                hideKeyboard();
            }

            @Override
            public void onDisconnected() {
                showKeyboard();
            }
        };

        socketManager.loginListener = new SocketContext.LoginListener() {
            @Override
            public void onLogin() {
                showTextInput();
            }
        };

        socketManager.resultListener = new SocketContext.ResultListener() {
            @Override
            public void onResult(int flags, int result) {
                // Socket results are passed straight to updateMessageStatus, which matches on
                // flags.
                updateMessageStatus(flags, result);
            }
        };

        socketManager.receiveListener = new SocketContext.ReceiveListener() {
            // Stamps the current socket state as flags and refreshes the list through code 4. Text
            // is then sent through sendToServer, and type 76 is uploaded with TYPE_SEND_LATER,
            // which marks it sent before sending.
            @Override
            public void onReceive(final ChatMessage message) {
                SocketClient client = SocketClient.getInstance();
                message.setFlags(client.getState());

                messageHandler.sendEmptyMessage(4);
                if (message.getMsgType() == 1) {
                    sendToServer(message);
                } else if (message.getMsgType() == 76) {
                    uploadImage(TYPE_SEND_LATER, message);
                }
            }
        };

        socketManager.closeListener = new SocketContext.CloseListener() {
            @Override
            public void onClose() {
                messageHandler.sendEmptyMessage(4);
            }
        };

        // 最后加载本地数据
        loadLocalData();
    }

    // 加载本地数据
    private void loadLocalData() {
        // A stored id of 0 leaves the avatar unchanged, and only a non-empty stored name replaces
        // the extras name and the title. historyLoader then receives messageHandler for the
        // 2000004 refresh.
        long tempId = chatDataManager.findUserId(getApplicationContext(), userId);
        if (tempId != 0) {
            chatAdapter.loadOtherAvatar(tempId);
        }

        String tempName = chatDataManager.findUserName(getApplicationContext(), userId);
        if (!CommonUtils.isEmpty(tempName)) {
            userName = tempName;
            titleView.setText(userName);
        }

        historyLoader.loadUserInfo(messageHandler, getApplicationContext(), userId);
    }

    /**
     * Opens the profile with the partner's id in the "userId" extra. openUserInfoDirect opens the
     * same screen without it.
     */
    private void openUserInfo() {
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        intent.setClass(this, NewUserInfoActivity.class);
        startActivity(intent);
    }

    private void openUserInfoDirect() {
        Intent intent = new Intent();
        intent.setClass(this, NewUserInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Has three paths. If functionLayout is hidden, the more panel is shown at once and
     * functionLayout 300 ms later on uiHandler, after the keyboard has been asked to hide. If both
     * are visible, functionLayout is closed and the keyboard returns. If only functionLayout is
     * visible, the more panel is shown inside it.
     */
    private void toggleMorePanel() {
        if (functionLayout.getVisibility() == View.VISIBLE) {
            if (moreLayout.getVisibility() == View.VISIBLE) {
                functionLayout.setVisibility(View.GONE);
                addButton.setImageResource(R.drawable.chat_more_bg);
                showKeyboard();
            } else {
                hideKeyboard();
                dismissPopup();
                moreLayout.setAnimation(PanelAnimations.showAnimation());
                moreLayout.setVisibility(View.VISIBLE);
                addButton.setImageResource(R.drawable.chat_msg_bg);
            }
        } else {
            hideKeyboard();
            dismissPopup();
            moreLayout.setAnimation(PanelAnimations.showAnimation());
            moreLayout.setVisibility(View.VISIBLE);
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The delayed runnable can run after the layout changes, so it rechecks
                    // functionLayout before touching it.
                    if (functionLayout != null) {
                        functionLayout.setAnimation(PanelAnimations.showAnimation());
                        functionLayout.setVisibility(View.VISIBLE);

                        addButton.setImageResource(R.drawable.chat_msg_bg);
                        showTextInput();
                    }
                }
            }, 300);
        }
    }

    // 语音和文字的切换
    private void toggleVoiceInput() {
        // The press-to-talk button's visibility acts as the mode flag. Hidden means text mode, so
        // switching to voice hides the keyboard, panels, popup and input field.
        if (pressTalkButton.getVisibility() == View.GONE) {
            hideKeyboard();
            functionLayout.setVisibility(View.GONE);
            soundToggleButton.setImageResource(R.drawable.chat_msg_bg);
            inputEdit.setVisibility(View.GONE);
            pressTalkButton.setVisibility(View.VISIBLE);
            hideMorePanel();
            dismissPopup();
        } else {
            soundToggleButton.setImageResource(R.drawable.chat_sound_bg);
            inputEdit.setVisibility(View.VISIBLE);
            showKeyboard();
            pressTalkButton.setVisibility(View.GONE);
        }
    }

    /**
     * The add icon is reset even when the panel was already hidden, so the icon always ends in its
     * "more" state.
     */
    private void hideMorePanel() {
        if (moreLayout != null && moreLayout.getVisibility() == View.VISIBLE) {
            moreLayout.setAnimation(PanelAnimations.hideAnimation());
            moreLayout.setVisibility(View.GONE);
        }
        addButton.setImageResource(R.drawable.chat_more_bg);
    }

    /**
     * Delegates to heartbeatListener.onHide when one is registered, and otherwise does nothing.
     */
    private void dismissPopup() {
        if (socketManager.heartbeatListener != null) {
            socketManager.heartbeatListener.onHide();
        }
    }

    /**
     * Runs on the UI thread through code 10 once a photo is chosen. It decodes the file named by
     * onItemClick to put its width and height into an img tag with base-name placeholders, then
     * displays and sends it as type 1. After the upload, the returned message is cached as a
     * PicSteadVO under the base name and a follow-up is sent, such as "x,{123}.jpg,{123}", or with
     * -1 in place of x when there is no reply.
     */
    private void sendImage() {
        UserInfo cu = chatDataManager.loadCurrentUser(getApplicationContext());

        String dir = FileNameUtil.getUserDir(cu.getLoginId());
        String imageFilePath = dir;
        ChatMessage message = null;
        message = new ChatMessage();
        message.setMediaPath(imageFileName);
        Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath + imageFileName);
        message.setContent("<img Width=\"" + bitmap.getWidth() + "\" Height=\"" + bitmap.getHeight() + "\" name=\"{" + imageBaseName + "}\"  hspace=1 vspace=1 src=\"{$USER_IMAGE_PATH$}{" + imageBaseName + "}.jpg," + imageBaseName + "\">");

        prepareAndSend(1, message);

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("fileName", imageFilePath + imageFileName);
        parameters.put("id", String.valueOf(userId));
        parameters.put("sessionId", chatDataManager.loadCurrentUser(getApplicationContext()).getSessionId());

        FileUploader.startUpload(parameters, "service/UserFileUpload", new CimWSReturnCallback() {
            @Override
            public void onResult(WSReturn cwsr) {
                String result = "";
                if (cwsr != null) {
                    PicSteadVO pvo = new PicSteadVO();
                    pvo.setFileImg(cwsr.getMessage());
                    pvo.setFileName(imageBaseName);
                    pvo.setFromUserId(chatDataManager.loadCurrentUser(getApplicationContext()).getId());
                    pvo.setReceiveUserId(userId);

                    Map<String, PicSteadVO> picSteadCache = chatDataManager.getPicSteadCache();
                    picSteadCache.put(imageBaseName, pvo);
                    chatDataManager.setPicSteads(picSteadCache);

                    result = cwsr.getMessage() + ",{" + imageBaseName + "}.jpg,{" + imageBaseName + "}";
                } else {
                    result = "-1,{" + imageBaseName + "}.jpg,{" + imageBaseName + "}";
                }

                UserInfo user = chatDataManager.loadCurrentUser(getApplicationContext());
                CimCommands.sendOnlineMessage(SocketClient.getInstance().getState(), 30, userId, user.getName(), result);
            }
        });
    }

    /**
     * Started by each pull-to-refresh. It loads the next page off the UI thread and prepends it.
     */
    private class LoadHistoryTask extends AsyncTask<Void, Void, List<ChatMessage>> {

        @Override
        protected List<ChatMessage> doInBackground(Void... params) {
            List<ChatMessage> history = null;
            try {
                loadOffset = chatAdapter.getMessages().size();
                history = loadHistoryMessages();
                // The 500 ms pause keeps the refresh indicator visible at least that long. An
                // interrupt is ignored, and any loaded history is still returned.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return history;
        }

        @Override
        protected void onPostExecute(List<ChatMessage> history) {
            if (history != null && history.size() > 0) {
                // Older rows go at index 0. Selecting history.size() - 1 leaves the previously
                // first message just below the view, so the user keeps their place.
                chatAdapter.getMessages().addAll(0, history);
                chatAdapter.notifyDataSetChanged();
                messageListView.setSelection(history.size() - 1);
            }

            pullRefreshList.onRefreshComplete();

            super.onPostExecute(history);
        }

    }

    // 下拉加载历史消息
    private List<ChatMessage> loadHistoryMessages() {
        // Builds a page of messages from the local database for the current user and the partner,
        // using loadOffset and pageSize. Columns are read by index 0 to 7. Each row is inserted at
        // the front of the list, so the page is in the reverse of the cursor's order. The partner
        // id is set as chatId only on rows whose column 1 is non-zero. It is called on the UI
        // thread by setupMessageList and on a background thread by LoadHistoryTask.
        JieBuyDatabase db = JieBuyDatabase.getInstance(getApplicationContext());
        UserInfo user = chatDataManager.loadCurrentUser(getApplicationContext());
        long currentUserId = user.getId();

        Cursor cursor = db.queryChatMessages(currentUserId, userId, loadOffset, pageSize);

        List<ChatMessage> messages = new ArrayList<ChatMessage>();

        ChatMessage message = null;
        while (cursor.moveToNext()) {
            message = new ChatMessage();
            message.setDuration(cursor.getLong(0));
            if (cursor.getInt(1) == 0) {
                message.setRead(false);
            } else {
                message.setRead(true);
                message.setChatId(userId);
            }
            message.setSenderAvatar(cursor.getString(2));
            message.setContent(cursor.getString(3));
            message.setMsgType(cursor.getInt(4));
            message.setSubType(cursor.getInt(5));
            message.setMediaPath(cursor.getString(6));
            message.setStatus(cursor.getInt(7));

            messages.add(0, message);
        }
        // The same five-message rule as the append path decides whether the list stacks from the
        // bottom.
        if (messages != null && messages.size() >= 5) {
            messageListView.setStackFromBottom(true);
        }

        cursor.close();
        return messages;
    }

    /**
     * Creates an adapter wired to messageHandler, seeds it with one local page at the current
     * loadOffset, and attaches it. Tapping a row closes the panels, popup and keyboard. The touch
     * and long-click listeners return false, so default list handling still runs.
     */
    public ChatAdapter setupMessageList(ListView list) {
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ChatAdapter adapter = new ChatAdapter(this, messageHandler);

        List<ChatMessage> history = loadHistoryMessages();
        adapter.getMessages().addAll(history);

        list.setAdapter(adapter);
        list.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                functionLayout.setVisibility(View.GONE);
                hideMorePanel();
                dismissPopup();
                hideKeyboard();
            }
        });
        list.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }

        });

        return adapter;
    }

    /**
     * Only hides the keyboard when some view has focus, because the window token comes from that
     * view.
     */
    public void hideKeyboard() {//隐藏软键盘
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Uploads the file at mediaPath along with the partner id and session id. On code 0 the
     * content becomes "path,path,seconds", so "v.spx" and 5 seconds give "v.spx,v.spx,5". A
     * non-zero code or a null reply marks the message failed and triggers the code 2 toast through
     * the handler.
     */
    protected void uploadImage(final int sendType, final ChatMessage message) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("fileName", message.getMediaPath());
        parameters.put("id", String.valueOf(userId));
        parameters.put("sessionId", chatDataManager.loadCurrentUser(getApplicationContext()).getSessionId());

        FileUploader.startUpload(parameters, "service/UserFileUpload", new CimWSReturnCallback() {
            @Override
            public void onResult(WSReturn cwsr) {
                if (cwsr != null) {
                    String path = cwsr.getMessage();
                    if (cwsr.getCode() == 0) {
                        String audioContent = path + "," + path + "," + message.getSubType();
                        message.setContent(audioContent);

                        if (sendType == TYPE_SEND_NOW) {
                            sendToServer(message);
                        } else {
                            markSentAndSend(message);
                        }
                    } else {
                        setSendStatus(message, -1);
                        messageHandler.sendEmptyMessage(2);
                    }
                } else {
                    setSendStatus(message, -1);
                    messageHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Updates the in-memory status at once. Persistence through MessageStatusDao and the list
     * refresh happen on the UI thread through code 3, keyed by the message's senderAvatar
     * timestamp.
     */
    protected void setSendStatus(ChatMessage message, int status) {
        message.setStatus(status);

        Message handlerMessage = new Message();
        handlerMessage.obj = message.getSenderAvatar();
        handlerMessage.arg1 = status;
        handlerMessage.what = 3;

        messageHandler.sendMessage(handlerMessage);
    }

    /**
     * The path goes into obj, but the code 10 case ignores it. sendImage works from imageFileName,
     * which was set before the photo was taken or picked.
     */
    @Override
    public void onPhotoSelected(String imagePath) {
        Message handlerMessage = new Message();
        handlerMessage.obj = imagePath;
        handlerMessage.what = 10;
        messageHandler.sendMessage(handlerMessage);
    }

    /**
     * Focus is requested first so the soft keyboard attaches to the input field.
     */
    public void showKeyboard() {
        inputEdit.requestFocus();
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.showSoftInput(inputEdit, 0);
    }

    /**
     * Binds the chat views and listeners. The profile menu is shown and clickable only when
     * hideUserInfo is false. The recording hint is added once as a hidden, non-focusable,
     * non-touch-modal overlay window, so touches still reach the press-to-talk button underneath.
     */
    @Override
    protected void buildConvertView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(userName);//设置标题
        titleView.setVisibility(View.VISIBLE);

        rightMenuView = (TextView) findViewById(R.id.tv_menu_right);
        rightMenuView.setVisibility(View.GONE);

        if (!hideUserInfo) {
            rightMenuView.setVisibility(View.VISIBLE);
            rightMenuView.setOnClickListener(ChatActivity.this);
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
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.listview);
        messageListView = (ListView) pullRefreshList.refreshableView;

        soundToggleButton = (ImageButton) findViewById(R.id.addSound);
        soundToggleButton.setOnClickListener(this);

        pressTalkButton = (Button) findViewById(R.id.sound_butt);
        pressTalkButton.setOnTouchListener(voiceTouchListener);
        moreLayout = (RelativeLayout) findViewById(R.id.more_Layout);

        functionLayout = (FrameLayout) findViewById(R.id.mone_function);

        moreGridView = (GridView) findViewById(R.id.more_gridView);
        moreGridView.setOnItemClickListener(this);
        moreGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));


        // 动画初始化
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        hintLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        voiceHintView = inflater.inflate(R.layout.voice_rcd_hint_window, null);
        volumeView = (ImageView) voiceHintView.findViewById(R.id.volume);
        hintText = (TextView) voiceHintView.findViewById(R.id.sound_hink);
        recordStartLayout = (LinearLayout) voiceHintView.findViewById(R.id.rcd_start);
        recordCancelLayout = (LinearLayout) voiceHintView.findViewById(R.id.rcd_cancel);

        voiceHintView.setVisibility(View.GONE);
        windowManager.addView(voiceHintView, hintLayoutParams);

        // Each pull starts a new LoadHistoryTask, which calls onRefreshComplete when it finishes.
        pullRefreshList.setOnRefreshListener(new PullRefreshCallbacks.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadHistoryTask().execute();
            }

            @Override
            public void onRefresh(String label) {

            }
        });

        faceLayout = findViewById(R.id.ll_facechoose);

        setAspect(-1);
    }

    @Override
    protected void buildData() {
    }

    @Override
    protected void buildListeners() {
    }

    /**
     * Returns the input row to text mode without touching the keyboard.
     */
    public void showTextInput() {
        soundToggleButton.setImageResource(R.drawable.chat_sound_bg);
        inputEdit.setVisibility(View.VISIBLE);
        pressTalkButton.setVisibility(View.GONE);
    }

    /**
     * Records to a new .spx file named by the current milliseconds. The recorder runs on
     * TaskExecutor, and a second task polls the amplitude every 100 ms while recording is true,
     * posting it as code 1 after dividing by 1000. For example, a raw 6800 becomes 6 and shows
     * amp4.
     */
    protected void startRecording() {
        pressTalkButton.setText(getResources().getString(R.string.release_finish));
        pressTalkButton.setBackgroundResource(R.drawable.shape_gray_voice);    //点击时，背景换为灰色

        setRecordViews(View.VISIBLE, View.GONE);
        voiceHintView.setVisibility(View.VISIBLE);
        audioPath = FileNameUtil.getVoiceDir() + "/" + System.currentTimeMillis() + ".spx";

        voiceRecorder = new VoiceRecorder(audioPath);
        TaskExecutor.execute(voiceRecorder);
        voiceRecorder.setRecording(true);
        recording = true;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                while (recording) {
                    int value = voiceRecorder.getAmplitude();
                    Message handlerMessage = new Message();
                    handlerMessage.what = 1;

                    value = value / 1000;
                    handlerMessage.arg1 = value;
                    messageHandler.sendMessage(handlerMessage);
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
     * Reads the launch extras. If the id equals the signed-in user's id, it opens that user's own
     * profile and finishes instead of chatting. A "running" extra of 1 sets the home service flag
     * to false.
     */
    @Override
    public void init() {
        super.init();

        chatDataManager = new DataManager(getApplicationContext());
        socketManager = SocketContext.getInstance();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userId = bundle.getLong("id");
            UserInfo cu = chatDataManager.loadCurrentUser(getApplicationContext());
            if (cu.getId() == userId) {
                startActivity(NewUserInfoActivity.class);
                finish();
                return;
            }
            userName = bundle.getString("userName");
            userLogo = bundle.getLong("logo", 0);
            hideUserInfo = bundle.getBoolean("hiddenUserInfo", false);

            if (bundle.getInt("running", 0) == 1) {
                homeManager.setServiceRunning(getApplicationContext(), false);
            }
        }
    }

    /**
     * Sets the context on the UpPhoto base before it handles the camera or album result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.setContext(this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sending requires both an available network and an online socket client; otherwise a toast
     * explains why. Input text is escaped, then formatted, before being sent as type 1. A tap on
     * the input field closes every panel and scrolls to the newest message.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                finish();
                break;
            case R.id.btn_send:// 发送
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    if (SocketClient.getInstance().isOnline()) {
                        ChatMessage message = new ChatMessage();
                        message.setContent(AppUtils.formatText(AppUtils.escapeText(inputEdit.getText().toString())));
                        prepareAndSend(1, message);
                    } else {
                        CommonUtils.showToastIfNotEmpty(getApplicationContext(), "通信服务器正在重新连接，请稍后...");
                    }
                } else {
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), "网络不可用");
                }

                break;
            case R.id.tv_menu_right:// 用户信息
                openUserInfo();
                break;

            case R.id.addSound:// 小喇叭，语音和文字切换
                toggleVoiceInput();
                break;
            case R.id.et_sendmessage:
                faceLayout.setVisibility(View.GONE);
                functionLayout.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                messageListView.setSelection(chatAdapter.getMessages().size() - 1);
                hideMorePanel();
                dismissPopup();
                break;
            case R.id.btn_add:// 更多选项
                toggleMorePanel();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is passed to the base onCreate. The soft keyboard starts hidden, and
        // uiHandler serves the delayed panel animation.
        super.onCreate(savedInstanceState, R.layout.chat_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        uiHandler = new Handler();
    }

    /**
     * Removes the overlay window, detaches the socket message callback and drops queued handler
     * messages, so pending status, volume or image work does not run against a finished activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (windowManager != null) {
            windowManager.removeView(voiceHintView);
        }
        socketManager.messageCallback = null;
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Gaining focus closes the panels and popup and scrolls to the last message. The null checks
     * cover focus events that arrive before initChatSession has built the adapter.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            hideMorePanel();
            dismissPopup();
            functionLayout.setVisibility(View.GONE);
            if (messageListView != null && chatAdapter != null && chatAdapter.getMessages() != null) {
                messageListView.setSelection(chatAdapter.getMessages().size() - 1);
            }
        }
    }

    /**
     * Grid position 0 takes a photo and 1 picks from the album. Both first name the file by the
     * current milliseconds inside the user's directory, because sendImage reads that name later.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                imageBaseName = String.valueOf(System.currentTimeMillis());
                imageFileName = imageBaseName + ".jpg";
                UserInfo cu = chatDataManager.loadCurrentUser(getApplicationContext());
                String dir = FileNameUtil.getUserDir(cu.getLoginId());
                setImagePath(dir + imageFileName);
                takePhoto();
                break;
            case 1:
                imageBaseName = String.valueOf(System.currentTimeMillis());
                imageFileName = imageBaseName + ".jpg";
                UserInfo tcu = chatDataManager.loadCurrentUser(getApplicationContext());
                String tdir = FileNameUtil.getUserDir(tcu.getLoginId());
                setImagePath(tdir + imageFileName);
                pickFromAlbum();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press only closes the function panel and returns false. Repeats, or presses
        // with the panel hidden, go to the base handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && functionLayout != null
                && functionLayout.getVisibility() == View.VISIBLE) {
            functionLayout.setVisibility(View.GONE);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Registers this partner as the active chat with MessageNotifier, clears their unread count
     * and broadcasts the new unread total before rebuilding the session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MessageNotifier.getInstance().setCurrentChatId(userId);
        chatDataManager.removeUnread(getApplicationContext(), userId);

        if (socketManager.timeListener != null) {
            socketManager.timeListener.onTime(userId);
        }
        Intent intent = new Intent();
        intent.setAction("com.misavan.xjwifi.unread");

        intent.putExtra("chat_unread", chatDataManager.getUnreadTotal());
        getApplicationContext().sendBroadcast(intent);

        initChatSession();
    }

    /**
     * Posts a getUserStatus request with the partner id and session id. On any non-null reply, it
     * waits one second on the callback thread and then sends status 10 over the socket. It also
     * registers messageCallback so incoming socket messages are appended through the handler.
     */
    @Override
    public void onStart() {
        super.onStart();

        Map<String, Object> postData = new HashMap<String, Object>();

        String sessionId = chatDataManager.loadCurrentUser(getApplicationContext()).getSessionId();
        postData.put("userId", userId);
        postData.put("sessionId", sessionId);
        postData.put("json", true);
        postData.put("notify", true);
        postData.put("function", "getUserStatus");
        postData.put("noPrefix", true);
        String url = "http://203.0.113.10:8080/api/service/HttpService";

        HttpRequests.post(url, postData, new WSReturnCallback() {
            @Override
            public void onResult(WSReturn result) {
                if (result != null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    CimCommands.sendStatus((short) 10);
                }
            }
        });

        socketManager.messageCallback = new SocketContext.MessageCallback() {
            @Override
            public void onMessage(ChatMessage message) {
                enqueueMessage(message);
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();

        // On stop, the retry listener registered on SocketContext, if any, is told to connect.
        if (SocketContext.getInstance().retryListener != null) {
            SocketContext.getInstance().retryListener.onConnect();
        }
    }

    /**
     * Returns false so touches on views using this listener keep their default handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
