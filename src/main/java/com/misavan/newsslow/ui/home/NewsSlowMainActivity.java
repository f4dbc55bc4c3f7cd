/*
 * Acts as the app's main shell. It switches three bottom tabs by swapping fragments in
 * R.id.maincontent and keeps the tab row's selected state in step. Outside callbacks post codes to
 * one Handler, which works through them: position requests switch tabs, the update check may show
 * a dialog, and system message IDs are parsed, stored and marked read. While the user is online,
 * onStart starts the NetServer and IMServer services and logs in to the chat client. The chat
 * listeners save each sender's name and avatar and broadcast the unread count. onDestroy removes
 * the listeners, stops the services and logs out. The static isRunning flag is true from init2
 * until onDestroy.
 */
package com.misavan.newsslow.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.SysMessageService;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.Advert;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.SysMessage;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.net.socket.SocketContext;
import com.misavan.jiebuy.data.prefs.AppPrefs;
import com.misavan.jiebuy.ui.activitys.init.AdGuideActivity;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.sysmessage.SysMessageListActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivityNoTitle;
import com.misavan.jiebuy.ui.easeui.ChatIdUtils;
import com.misavan.jiebuy.ui.easeui.EaseUserManager;
import com.misavan.jiebuy.ui.easeui.officialchat.OfficialChatActivity;
import com.misavan.jiebuy.ui.servers.IMServer;
import com.misavan.jiebuy.ui.servers.NetServer;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.AuthLogger;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.newsslow.ui.base.BaseNewsSlowFragmentActivity;
import com.misavan.slowjournalism.R;

import java.util.List;

/**
 * APP 入口方法
 *
 */
public class NewsSlowMainActivity extends BaseNewsSlowFragmentActivity implements View.OnClickListener{

	/**
	 * Static, so other code can check it without holding a reference. It is set in init2 and
	 * cleared in onDestroy.
	 */
	public static boolean isRunning = false;
	private LinearLayout tabLayout;
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;
	private NewsHomeFragment homeFragment;
	private MyFragment myFragment;
	private ActivityCenterFragment centerFragment;
	/**
	 * 0 means no first back press is waiting for a second one.
	 */
	private long lastBackPressTime = 0;
	/**
	 * ucId, shopId and advertUrl come from the launch extras in init2 and are used once in
	 * loadData.
	 */
	private long ucId;
	private long shopId;
	private String advertUrl;
	private DataManager userManager;
	/** 长连接 */
	private SocketContext socketClient;
	/** 应用全局设置 */
	private HomeManager appSettings = new HomeManager();
	/** 定位功能 */
	private LocationService locationManager = new LocationService();
	/** 推送服务 */
	private UserBusiness pushManager = new UserBusiness();
	/** 聊天监听 */
	protected EMMessageListener messageListener = null;
	/** 系统消息 */
	private SysMessageService messageManager = new SysMessageService();
	private AppPrefs networkManager = new AppPrefs();
	
	@Override
	protected void initViews() {
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		LinearLayout tab1 = (LinearLayout) findViewById(R.id.tab_1) ;
		LinearLayout tab2 = (LinearLayout) findViewById(R.id.tab_2) ;
		LinearLayout tab3 = (LinearLayout) findViewById(R.id.tab_3) ;
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		fragmentManager = getSupportFragmentManager();
		if (homeFragment == null) {
			homeFragment = new NewsHomeFragment();
		}
		transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.maincontent, homeFragment, "homeFragment");
		transaction.addToBackStack(null);
		transaction.commit();
		selectTab(0);
		// This must be assigned before registerMessageListeners, because the message listener
		// reads socketClient.delayListener.
		socketClient = SocketContext.getInstance();
		// 通知栏样式
		setNotificationProvider(this);
		// 全局监听
		registerMessageListeners();

	}

	/**
	 * show the selected fragment
	 * 
	 * @param index
	 */
	private void showFragment(int index) {
		// Each fragment is created on first use and reused after that. Every switch adds a
		// back-stack entry. An index outside 0 to 2 does nothing.
		switch (index) {
		case 0:
			if (homeFragment == null) {
				homeFragment = new NewsHomeFragment();
			}
			transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.maincontent, homeFragment, "homeFragment");
			transaction.addToBackStack(null);
			transaction.commit();
			selectTab(index);
			break;
		case 1:
			if (centerFragment == null) {
				centerFragment = new ActivityCenterFragment();
			}
			transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.maincontent, centerFragment,
					"centerFrament");
			transaction.addToBackStack(null);
			transaction.commit();
			selectTab(index);
			break;
		case 2:
			if (myFragment == null) {
				myFragment = new MyFragment();
			}
			transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.maincontent, myFragment, "myFragment");
			transaction.addToBackStack(null);
			transaction.commit();
			selectTab(index);
			break;
		}
	}

	/**
	 * 底部按钮处理
	 */
	private void selectTab(int index) {
		// Marks only the child at index as selected. For example, index 1 with three children
		// selects child 1 and clears children 0 and 2.
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			if (index == i) {
				tabLayout.getChildAt(i).setSelected(true);
			} else {
				tabLayout.getChildAt(i).setSelected(false);
			}
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void bindListeners() {
		// 按位置切换页面
		ApiCallbacks.positionListener = new ApiCallbacks.PositionCallback() {

			@Override
			public void onPosition(int position) {
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 3000001;
				handler.sendMessage(msg);
			}
		};
		// 在线时拉取通知消息
		ApiCallbacks.completeListener = new ApiCallbacks.CompleteCallback() {

			@Override
			public void onComplete() {
				// Fetches system messages only while the user is online.
				if (userManager.isOnline(getApplicationContext())) {
					messageManager.listSysMessages(getApplicationContext(),
							handler, null, 2, 0, 0, 99);
				}
			}
		};
	}

	@Override
	protected void loadData() {
		// 标记应用程序 非第一次启动
		appSettings.markFirstInto(getApplicationContext());
		appSettings.setWifiFlag(getApplicationContext(), false);
		// 检测更新
		appSettings.checkUpdate(handler, getApplicationContext());
		//是否需要跳转消息页
		if (ucId != 0) {
			Intent intent2 = new Intent();
			intent2.putExtra("ucId", ucId);
			intent2.putExtra("shopId", shopId);
			ActivityNavigator.startActivityWithIntent(this, SysMessageListActivity.class, intent2);
		}
		//是否需要跳转web页
		if (!CommonUtils.isEmpty(advertUrl)) {
			Intent intent3 = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", advertUrl);
			bundle.putBoolean("isPullToRefreshWebView", false);
			intent3.putExtras(bundle);
			ActivityNavigator.startActivityWithIntent(this,WebViewActivityNoTitle.class, intent3);
		}
		if (userManager.isOnline(getApplicationContext())) {
			messageManager.listSysMessages(getApplicationContext(),
			handler, null, 2, 0, 0, 999);
	    }
	}

	/**
	 * 处理接收到的消息
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000002:
				// 其他接受过的消息，读取其中的通知消息
				List<String> dataList = (List<String>) msg.getData().getSerializable("datalist");
				String infoIds = "";
				for (int i = 0; i < dataList.size(); i++) {
					String messageId = dataList.get(i);
					SysMessage msgInfo = messageManager.parseSysMessage(getApplicationContext(), messageId);
					if (msgInfo != null) {
						messageManager.pushSysMessage(getApplicationContext(), messageId, msgInfo, true);
						if(msgInfo.getType() != 70) {
							infoIds += msgInfo.getInfoId()  + ",";
						}
					}
				}
				// Removes the last separator. For example, "12,34," becomes "12,34". An empty
				// string skips markSysMessageRead.
				if (infoIds.endsWith(",")) {
					infoIds = infoIds.substring(0, infoIds.length() -1);
				}
				if (infoIds.length() > 0) {
					messageManager.markSysMessageRead(getApplicationContext(),infoIds);
				}
				break;
			case 2000009:// 检测更新
				int updateType = networkManager.getUpdateType(getApplicationContext());
				// Only update types 1 and 3 show the dialog. The isFinishing check keeps it off a
				// window that is closing.
				if (updateType == 1
						|| updateType == 3) {
					if (!isFinishing()) {
						appSettings.showUpdateDialog(getWindow().getContext(),false);
					}
				}
				break;
			case 3000001:
				showFragment(msg.arg1);
				break;
			}
		}

	};
	

	public void setTabBackground(int index) {
		// Index 0 gets the light background, and any other index gets the dark one.
		if (index == 0) {
			tabLayout.setBackgroundResource(R.color.my_button_background);
		} else {
			tabLayout.setBackgroundResource(R.color.my_button_background_dark);
		}
	}
	

	@Override
	protected void init2() {
		super.init2();
		showTitle = false;
		isEnabled = true;
		// loadData, onStart, onResume and all the listeners use userManager, so it must be created
		// here before they run.
		userManager = new DataManager(this.getApplicationContext());
		Intent intent = getIntent();
		// 通知消息ID
		ucId = intent.getLongExtra("ucId", 0);
		// 店铺ID
		shopId = intent.getLongExtra("shopId", 0);
		// 广告连接
		advertUrl = intent.getStringExtra("advertUrl");
		isRunning = true;
	}


	/*
	 * 设置通知栏的样式
	 */
	public void setNotificationProvider(Context context) {
		EaseUserManager.getInstance().getEaseUI().getNotifier().setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {
		    
		    //修改标题
		    @Override
		    public String getTitle(EMMessage message) {
		        return null;
		    }

		    //文字提示
		    @Override
		    public String getDisplayedText(EMMessage message) {
		    	String content = EaseCommonUtils.getMessageDigest(message, context);
		    	if(message.getType() == EMMessage.Type.TXT){
		    		// Replaces bracketed tokens of two or three characters. For example, "hi[ab]"
		    		// becomes "hi[表情]".
		    		content = content.replaceAll("\\[.{2,3}\\]", "[表情]");
		    	}
		    	long fromId = ChatIdUtils.parseChatId(message.getFrom());
		    	String nickName = message.getStringAttribute("nickname", null);
		    	if(CommonUtils.isEmpty(nickName)){
		    		// Falls back to the name stored by onMessageReceived when the message has no
		    		// "nickname" attribute.
		    		nickName = userManager.findUserName(getApplicationContext(), fromId);
		    	}
		        return nickName + ": " + content;
		    }

		    //状态栏提示
		    @Override
		    public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
		        return "慢新闻提醒您有"+userManager.getUnreadTotal()+"条未读消息";		    	
		    }

		    //这个用来改变通知栏的Icon图标
		    @Override
		    public int getSmallIcon(EMMessage message) {
		        return 0;
		    }
		    
		    //点击后会传来的intent
		    @Override
		    public Intent getLaunchIntent(EMMessage message) {
		    	Intent intent = null;
		        // Only single chats get an intent. Any other chat type returns null. An empty
		        // sender returns the intent without extras.
		        if(message.getChatType() == EMMessage.ChatType.Chat){
		        intent = new Intent(context, OfficialChatActivity.class);
		        String membe = message.getFrom();
		        if(CommonUtils.isEmpty(membe)){
		        	return intent;
		        }
		        long userId2 =ChatIdUtils.parseChatId(membe);
		        long headId = message.getLongAttribute("avatarId", 0);
		        // Uses the message's "avatarId" when it is nonzero, and otherwise the id stored by
		        // saveUserRelation.
		        long headIndex = headId == 0 ? userManager.findUserId(getApplicationContext(), userId2) : headId;
		    	String nickName = message.getStringAttribute("nickname", null);
		    	if(CommonUtils.isEmpty(nickName)){
		    		nickName = userManager.findUserName(getApplicationContext(), userId2);
		    	}
		    	// "userId" is the sender id with ChatIdUtils.PREFIX added, while "id" is the bare
		    	// number as a string.
		    	intent.putExtra("userId", ChatIdUtils.PREFIX + userId2);
		    	intent.putExtra("id", String.valueOf(userId2));
		    	intent.putExtra("name", nickName);
		    	intent.putExtra("headIndex", headIndex);
		        }
		        
		        return intent;
		    }
		});
	}
	/*
	 * 监听
	 */
	protected void registerMessageListeners() {
		messageListener = new EMMessageListener() {
			
			@Override
			public void onMessageReceived(List<EMMessage> messages) {	
				// When a delay listener is set, it is called with 0 each time a batch of messages
				// arrives.
				if(socketClient.delayListener != null) {
					//回调
					socketClient.delayListener.onDelay(0L);
				}
				for (EMMessage message : messages) {
					long fromId = ChatIdUtils.parseChatId(message.getUserName());
					String nickName = message.getStringAttribute("nickname", null);
					long headId = message.getLongAttribute("avatarId", 0);
					//保存消息头像信息
					userManager.saveUserRelation(getApplicationContext(), fromId, headId);
					//保存消息姓名信息
					userManager.setUserName(getApplicationContext(), fromId, nickName);
						// A notification is raised only when the chat UI reports no foreground
						// activities.
						if(!EaseUserManager.getInstance().getEaseUI().hasForegroundActivies()){
							EaseUserManager.getInstance().getEaseUI().getNotifier().onNewMsg(message);
						}
				}
			    // Broadcasts the unread total after each batch. onResume sends the same broadcast.
			    Intent intent = new Intent();
			    intent.setAction("com.misavan.xjwifi.unread");
			    intent.putExtra("chat_unread", userManager.getUnreadTotal());
			    getApplicationContext().sendBroadcast(intent); 
			}
			
			@Override
			public void onCmdMessageReceived(List<EMMessage> messages) {
				
			}
			
			@Override
			public void onMessageReadAckReceived(List<EMMessage> messages) {
				
			}
			
			@Override
			public void onMessageDeliveryAckReceived(List<EMMessage> message) {
				
			}
			
			@Override
			public void onMessageChanged(EMMessage message, Object change) {
			}
		};
		// These listeners are removed in onDestroy.
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
		EMClient.getInstance().addConnectionListener(connectionListener);
	}
	
	/**
	 * 监听环信登录状态。
	 * 有新的登录：底下线，跳转
	 */
	protected EMConnectionListener connectionListener = new EMConnectionListener() {
		@Override
		public void onConnected() {

		}
		@Override
		public void onDisconnected(int error) {
	           // Only a login from another device is handled. It broadcasts the finish action,
	           // clears the push tag if one exists, stops NetServer, logs out of chat and opens
	           // the login screen with isForcedlogoff set.
	           if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
	        	   //通知有人登录了底线
	   			Intent intent = new Intent();
	   			intent.setAction("com.misavan.xjwifi.finish");
	   			sendBroadcast(intent);
	        	   
	               	String teg = pushManager.buildPushTag(getApplicationContext());
	           		if(!CommonUtils.isEmpty(teg)){
	           			MiPushClient.c(getApplicationContext(), teg, null);
	           			MiPushClient.h(getApplicationContext());
	           		}
	           		//关闭长连接服务
	                   stopService(new Intent(NewsSlowMainActivity.this, NetServer.class));
	                   EMClient.getInstance().logout(true);
	                   
	                   Intent intent2 = new Intent(NewsSlowMainActivity.this.getApplicationContext(),LoginByPwdActivity.class);
	                   intent2.putExtra("isForcedlogoff", true);
	                   // NEW_TASK is needed because the activity is started from the application
	                   // context, not from an activity.
	                   intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                   getApplicationContext().startActivity(intent2);
	           }
		  }
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_1:
			// tab_1, tab_2 and tab_3 map to indices 0, 1 and 2.
			showFragment(0);
			break;

		case R.id.tab_2:
			showFragment(1);
			break;
		case R.id.tab_3:
			showFragment(2);
			break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState,R.layout.news_main_lay);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//清空消息队列
		handler.removeCallbacksAndMessages(null);
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
		EMClient.getInstance().removeConnectionListener(connectionListener);
		//重置长连接上下文
		SocketContext.reset();
		//清空座标监听
		ApiCallbacks.positionListener = null;
		// From here the static flag tells other code that the main screen is gone.
		isRunning = false;
		stopService(new Intent(NewsSlowMainActivity.this, NetServer.class));
		stopService(new Intent(NewsSlowMainActivity.this, IMServer.class));
		EMClient.getInstance().logout(false,new EMCallBack() {
			@Override
			public void onSuccess() {
				AuthLogger.debug("---", "CM 退出成功");
			}

			@Override
			public void onError(int arg0, String arg1) {
				AuthLogger.debug("---", "CM 退出失败");
			}

			@Override
			public void onProgress(int arg0, String arg1) {
				
			}
		});
	}

	/**
	 * 监听back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key. Events that are not handled return false and go on to
		// default handling.
		boolean ret = true;

		switch (event.getKeyCode()) {
		// 监听返回键
		case KeyEvent.KEYCODE_BACK:

			int action = event.getAction();
			int repeat = event.getRepeatCount();

			// Only the first down event of a back press counts. Key-up and repeat events fall
			// through with false.
			if (action == KeyEvent.ACTION_DOWN && repeat == 0) {
				// 按下返回键
				if (lastBackPressTime == 0
						|| (System.currentTimeMillis() - lastBackPressTime) > 2000) {
					lastBackPressTime = System.currentTimeMillis();
					ToastUtils.showToast(this, getResources().getString(R.string.nceao_gain));
				} else {
					lastBackPressTime = 0;
					// 标记已探究过
					appSettings.setWifiFlag(getApplicationContext(), true);
					moveTaskToBack(true);
				}
			} else {
				ret = false;
			}

			break;
		default:
			ret = false;
			break;
		}

		return ret;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Intent intent = new Intent();
		intent.setAction("com.misavan.xjwifi.unread");
		intent.putExtra("chat_unread", userManager.getUnreadTotal());
		getApplicationContext().sendBroadcast(intent); 
	}
	
	 @Override
	 public void onStart() {
		 super.onStart();
		 //登录长连接服务
		 if(userManager.isOnline(getApplicationContext())) {
			 startService(new Intent(NewsSlowMainActivity.this,NetServer.class));
			 startService(new Intent(NewsSlowMainActivity.this, IMServer.class));
			 UserInfo u =userManager.getCurrentUser();
			 if(u != null && u.getEmUsername() != null && u.getEmPassword() != null){
				 EMClient.getInstance().login(u.getEmUsername(),u.getEmPassword(),new EMCallBack() {
					@Override
					public void onSuccess() {
						AuthLogger.debug("---", "CM 登录成功");
						// 加载本地缓存的消息记录
						EMClient.getInstance().chatManager().loadAllConversations();
					}
					@Override
					public void onProgress(int progress, String status) {
									
					}
					@Override
					public void onError(int code, String message) {
						AuthLogger.debug("---", "CM 登录失败");
						
					}
				});
			}
		 }
		 //是否有广告展示
		 if(appSettings.isVip(getApplicationContext())) {
			 LocationInfo locationInfo = locationManager.getSavedLocation(getApplicationContext());
			 String advertAreaCode;
			 if (!CommonUtils.isEmpty(locationInfo.getDistrictCode())) {
				 advertAreaCode = locationInfo.getDistrictCode();
			 }else{
				 advertAreaCode = locationInfo.getCityCode();
			 }
			 Advert advertInfo = appSettings.getAdvert(getApplicationContext(),advertAreaCode);
			 // The ad guide opens only when the advert has a positive photo id that is already
			 // cached. Otherwise any registered status listener receives 0.
			 if (advertInfo != null && advertInfo.getPhoId() > 0
					&& appSettings.isImageCached(getApplicationContext(), advertInfo.getPhoId())) {
					Intent intent = new Intent();
					intent.putExtra("phoId", advertInfo.getPhoId());
					intent.putExtra("advertUrl", advertInfo.getAdvertUrl());
					intent.putExtra("type", 1);
					ActivityNavigator.startActivityWithIntent(this,AdGuideActivity.class, intent);
			 } else {
				if (ApiCallbacks.statusCodeListener != null) {
					ApiCallbacks.statusCodeListener.onStatusCode(0);
				}
			 }
			//标记WIFI未探究过
			appSettings.setWifiFlag(getApplicationContext(), false);
		 }
	 }
	}
