/*
 * Keeps the current user's instant-messaging connections open for the service's lifetime. onCreate
 * clears ImSyncManager's queues and, if a user is loaded and online, opens a ClientImpl through
 * ClientManager and also logs in the separate SocketClient. Login results arrive in onResult,
 * which stores the chat session fields on the user and runs queued commands; command message code
 * 10 also runs the queue. Socket chat packets of type "msg" are handed to SysMessageService, and
 * onDestroy releases the client and destroys the SocketClient.
 */
package com.misavan.jiebuy.ui.servers;

import net.protocol.FrameInfo;
import net.protocol.NumberReader;
import net.protocol.Sender;
import net.protocol.ShortReader;
import net.protocol.client.ClientImpl;
import net.protocol.client.ClientListener;
import net.protocol.client.ClientManager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.service.SysMessageService;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.net.socket.SocketClient;
import com.misavan.jiebuy.data.net.socket.message.CimMessage;
import com.misavan.jiebuy.data.net.socket.message.MessageListener;
import com.misavan.jiebuy.data.prefs.AppPrefs;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.im.ImSyncManager;
import com.misavan.jiebuy.util.CommonUtils;

import java.util.Date;

/**
 * 即时通信连接服务
 */
public class IMServer extends Service implements ClientListener, Constants, MessageListener {

	// 链接服务
	private ClientImpl connection = null;
	// 同步连接数据
	private ClientManager connector = null;
	// 配置连接数据
	private AppPrefs stateHolder = new AppPrefs();
	/**
	 * Created lazily in getUserStore because the application context can only be used after the
	 * service is attached, not during field initialisation.
	 */
	private DataManager userStore;
	private ImSyncManager imManager=new ImSyncManager();
     
	/**
	 * 计算毫秒差
	 */

	private long timeSince(long begin) {
		// Returns milliseconds elapsed since begin; for example, a begin of 1500 ms ago gives
		// 1500. A begin of zero or less gives 0.
		return begin > 0 ? new Date().getTime() - begin : 0;
	}
	
	/**
	 * 开始连接
	 */
	private synchronized void startIMConnection(){
		// Nothing is opened unless a user is stored and marked online.
		UserInfo user=getUserStore().loadCurrentUser(getApplicationContext());
		if(user!=null&&getUserStore().isOnline(getApplicationContext())){
			if(connector==null){
				connector=new ClientManager(this);
			}
			// Any earlier client is released before a new one is obtained, so a repeated start
			// does not leave two connections.
			if(connection!=null){
				connector.releaseClient(connection);
			}
			connection= connector.getClient("203.0.113.10", 7777);
			// The login id is "*1-" followed by the user id, sent with the user's stored sign and
			// ts.
			connection.connect("*1-"+user.getId(), user.getSign(), user.getTs());
			// The socket chat logs in beside it; its chat messages go to the notifier below.
			SocketClient.getInstance().setMessageListener(this);
			SocketClient.getInstance().login(String.valueOf(user.getId()), (short) 1);
		}
	}

    /**
     * 停止同步服务
     */
	private synchronized void stopIMConnection(){
		// connection can only be non-null once connector exists. SocketClient is destroyed whether
		// or not a connection was open.
		if(connector==null){
			connector=new ClientManager(this);
		}
		if(connection!=null){
			connector.releaseClient(connection);
			connection=null;
		}
		SocketClient.getInstance().destroy();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		imManager.clearQueues();
		startIMConnection();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopIMConnection();
	}

	@Override
	public void onReady(ClientImpl client) {

	}

	@Override
	public void onFailed(ClientImpl client, int error) {

	}

	@Override
	public int getState() {
		return 0;
	}

	@Override
	public int getRetry() {
		return 0;
	}

	@Override
	public int onResult(int cmd, String text, FrameInfo data) {
		// A login counts as successful only for cmd 0 with a positive frame id and a non-empty
		// name. The frame's length field is passed to timeSince, and the resulting difference is
		// saved as the chat time offset.
		if (cmd == 0 && data.getId() > 0
				&& !CommonUtils.isEmpty(data.getName())) {
			System.out.println("登陆成功");
			stateHolder.setChatTimeDec(getApplicationContext(),
					timeSince(data.getLength()));
			UserInfo user=getUserStore().loadCurrentUser(getApplicationContext());
			if(user!=null&&getUserStore().isOnline(getApplicationContext())){
				// The frame name becomes the chat session id and its time the chat key. The user
				// is saved before queued commands run, so those commands see the new session.
				user.setChatSid(data.getName());
				user.setChatKey(data.getTime());
				getUserStore().saveUserInfo(getApplicationContext(), user);
				imManager.runCommandQueue(getApplicationContext());
			}
		}else{
			System.out.println("登陆成功失败:"+text);
		}

		return 0;
	}

	@Override
	public int onPacket(NumberReader numberReader) {
		return 0;
	}

	@Override
	public int onMessage(ShortReader shortReader) {
		Log.e("debug", "有新的命令消息："+(int) shortReader.getCode()+":"+shortReader.getTimestamp());
		// Only command code 10 runs the command queue; other codes are just logged.
		if(shortReader.getCode()==10){
			imManager.runCommandQueue(getApplicationContext());
		}
		return 0;
	}

	@Override
	public int onPush(ShortReader shortReader, int i, String s, Sender sender) {
		return 0;
	}

	/** A packet of the socket chat (on its reader thread): a chat message to this user. */
	@Override
	public void onMessage(CimMessage message) {
		// Missing id and from values default to 0 and a missing msgType defaults to 1; the
		// receiver is the currently loaded user.
		if (message.is("msg")) {
			new SysMessageService().sendSocketMessage(getApplicationContext(), message.getLong("id", 0), message.getBody(),
					getUserStore().loadCurrentUser(getApplicationContext()).getId(), message.getLong("from", 0),
					message.get("name"), message.get("time"), (short) message.getInt("msgType", 1));
		}
	}

	public DataManager getUserStore() {
		if (userStore == null) {
			userStore = new DataManager(getApplicationContext());
		}
		return userStore;
	}

}
