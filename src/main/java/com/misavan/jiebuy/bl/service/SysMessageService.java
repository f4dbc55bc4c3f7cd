/*
 * Handles chat and system messages. It forwards socket chat messages and pushed system messages to
 * MessageNotifier, fetches message lists from the server, and opens the matching screen for a
 * system message. It also tracks a message line in LineStore: listSysMessages sends the stored
 * line with each request and advances it when the server returns a larger one, and
 * getLastSysMessageId reads it back.
 */
package com.misavan.jiebuy.bl.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.ChatApi;
import com.misavan.jiebuy.bl.vo.SysMessage;
import com.misavan.jiebuy.bl.vo.SysMessageCommend;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.net.socket.MessageNotifier;
import com.misavan.jiebuy.data.parser.MessageParser;
import com.misavan.jiebuy.data.prefs.LineStore;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.init.InitActivity;
import com.misavan.jiebuy.ui.activitys.sysmessage.SysMessageListActivity;
import com.misavan.jiebuy.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SysMessageService extends BaseService {
	private DataManager localUserStore = new DataManager();
	private ShopApi socketHelper=new ShopApi();
	private ChatApi api = new ChatApi();
	 private LineStore messageStore = new LineStore();
	public void sendSocketMessage(Context context,long channelId, String socketToken,long committer,long chatId, String chatName,String messageBody, Short msgType) {
		// If the chat partner is not cached locally, loadUserInfo is called with no handler. The
		// title falls back from chatName to the stored user name, then to chatId as text.
		if(localUserStore.getUserInfo(chatId)==null){
			socketHelper.loadUserInfo(null,context,chatId);
		}
		String title = chatName;
		if(title==null||title.equals("")){
			title = localUserStore.findUserName(context, chatId);
			if(title==null){
				title = ""+chatId;
			}
		}
		
		long uid =localUserStore.findUserId(context, chatId);
		MessageNotifier.getInstance().onChatMessage(channelId, context, committer, uid, chatId, messageBody, msgType, socketToken, title, true);
	}
	
	public void listSysMessages(final Context context,final Handler handler,String extension, int page, int pageSize,int msgId,int chatId){
		
		// The line is read before the request; a value of 0 or below is sent as "0", otherwise the
		// line itself is sent.
		long myLine = this.messageStore.getLine(context);
		final ApiCallbacks.StringListWithTimeCallback callback = new ApiCallbacks.StringListWithTimeCallback() {
			@Override
			public void onStringListWithTime(int rt, String msg, List<String> strList, long line) {
				Message tmp= new Message();
				if(strList != null){
					// The line only moves forward. With 50 stored, a returned 40 keeps 50, while a
					// returned 60 stores 60.
					if(line>0&&line>messageStore.getLine(context)){
						messageStore.setLine(context, line);
					}
					Bundle bd = new Bundle();
					bd.putSerializable("datalist", (ArrayList)strList);
					tmp.setData(bd);
					tmp.what=1000002;
				}else{
					tmp.obj = msg;
					tmp.what=1000003;
				}
				handler.sendMessage(tmp);
			}
		};
		String extra = "0";
		if(myLine>0){
			extra = String.valueOf(myLine);
		}
		api.loadMessageList(buildSignParams(context, true), extension, page, pageSize, msgId, chatId, extra, callback);
	}
	
	/**
	 * Acts only for types 20, 30, 60 and 70 with a secondary type from 50 to 99. It opens
	 * SysMessageListActivity when MainFragmentActivity is the base of a running task, and
	 * InitActivity otherwise. FLAG_ACTIVITY_NEW_TASK allows the start from a non-activity context.
	 */
	public void openSysMessage(Context context,String action,SysMessage msg){
		int type = msg.getType();
		if (type==20 || type==30 || type==60 || type==70){
			int secondType = msg.getMsgType();
			if(secondType>=50 && secondType<100){
				Intent intent = new Intent();
				if(isActivityRunning(context,MainFragmentActivity.class.getName())){
					intent = new Intent(context,SysMessageListActivity.class);
				}else{
					intent.setClass(context, InitActivity.class);
				}
				// For type 70 the first recommendation's shopId is passed on; any exception while
				// reading the list is swallowed, so the screen still opens.
				if(type==70){
					try{
						List<SysMessageCommend> commenList = msg.getSysMessageCommendList();
						if(commenList.size()>0){
							intent.putExtra("shopId", commenList.get(0).getShopId());
						}
					}catch(Exception e){}
					
				}
				
				// 系统消息的会话id由消息类型偏移得出
				intent.putExtra("ucId", -199999L+type);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				
			}
		}
	}

    public void pushSysMessage(Context context, String socketToken,SysMessage msg,boolean playNew){

    	int type = msg.getType();
    	// Unlike openSysMessage, this also accepts type 10; the secondary type must still be 50 to
    	// 99.
    	if(type==20
    			|| type == 30 
    			|| type == 60 
    			|| type == 70
    			|| type == 10){
    		int secondType = msg.getMsgType();
	    	if(secondType>=50 && secondType<100){
	    		// With no signed-in user the local id is 0.
	    		long localUid= localUserStore.loadCurrentUser(context)!=null?localUserStore.loadCurrentUser(context).getId():0;
	    		long msgId=msg.getInfoId();
	    		String chatTitle=msg.getTitle();
	    		String chatMessage=msg.getContent();
	    		long createTime=System.currentTimeMillis();
	    		// Uses the same offset as openSysMessage, so type 20 gives chat id -199979. The
	    		// creation time is the device's current time, not the time inside the message.
	    		long chatId=-199999L+type;
	    		String dtlMessage = "";
	    		MessageNotifier.getInstance().onSystemMessage(msgId, context, localUid, chatId, chatMessage, socketToken, createTime, chatTitle, dtlMessage, playNew);
	    	}
    	}
    }

    /**
     * Stores MessageId as the line, so the next listSysMessages sends it as its extra value.
     */
    public void deleteSysMessage(Context context,long MessageId){
    	this.messageStore.setLine(context, MessageId);
    }
    
    public void markSysMessageRead(Context context, String token){
		// An empty token skips the call entirely; otherwise the request is signed through
		// buildSignParams.
		if(!CommonUtils.isEmpty(token)){
			final ApiCallbacks.ErrorCallback callback= new ApiCallbacks.ErrorCallback() {
				
				@Override
				public void onError(int rt, String msg) {
					Message tmp = new Message();
					tmp.what = -1;
					tmp.obj = msg;
					if (rt == 0) {
						tmp.what = 0;
					}
				}
			};
			api.markMessageViewed(buildSignParams(context, true), token, callback);
		}
    }
    
    /**
     * Returns null when parsing throws; the exception is only printed.
     */
    public SysMessage parseSysMessage(Context context, String strMessage){
    	SysMessage sysMessage = null;
    	try {
			sysMessage = MessageParser.parseSysMessageFromString(strMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return sysMessage;
    }
    
    public long getLastSysMessageId(Context context){
    	return this.messageStore.getLine(context);
    }
}
