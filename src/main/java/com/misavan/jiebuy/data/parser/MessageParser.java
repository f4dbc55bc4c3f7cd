/*
 * Decodes messaging replies: system messages, recent chat sessions, chat messages and pushed
 * message batches. parseSysMessage builds a SysMessage whose extra fields depend on its type code,
 * and parseMessageList keeps each pushed message as raw JSON text so it can later go through
 * parseSysMessageFromString. Chat sessions and single chat messages are both represented as
 * ChatUser, each keeping its source JSON text.
 */
package com.misavan.jiebuy.data.parser;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.ChatUser;
import com.misavan.jiebuy.bl.vo.SysMessage;
import com.misavan.jiebuy.bl.vo.SysMessageCommend;
import com.misavan.jiebuy.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser implements Constants {

	public static SysMessage parseSysMessageFromString(String message) throws JSONException {
		JSONObject json = new JSONObject(message);
		SysMessage msg = parseSysMessage(json);
		
		return msg;
	}
	
	/**
	 * The common fields are read first; content comes from the context key and may be replaced
	 * below.
	 */
	public static SysMessage parseSysMessage(JSONObject json)
			throws JSONException {

		SysMessage msg = new SysMessage();
		msg.setType(JsonUtils.optInt(json, "type", 0));
		msg.setMsgType(JsonUtils.optInt(json, "msgType", 0));
		msg.setTime(JsonUtils.optLong(json, "time", 0));
		msg.setContent(JsonUtils.optString(json, "context", placeholderString));
		msg.setTitle(JsonUtils.optString(json, "title", placeholderString));
		msg.setInfoId(JsonUtils.optLong(json, "infoId", 0));

		// Type 70 carries a list of SysMessageCommend entries, type 10 a link in href, and every
		// other type an id.
		if (msg.getType() == 70) {
			List<SysMessageCommend> commentList = new ArrayList<SysMessageCommend>();
			
			String shopLit = null;
			// shopLit is JSON array text found either on the message itself or inside context; in
			// the second case context is itself JSON text whose desc replaces the raw context as
			// content, and a missing desc or shopLit throws JSONException. For example, context
			// {"desc":"x","shopLit":"[]"} gives content x and an empty list.
			if(!json.isNull("shopLit")){
				shopLit = json.getString("shopLit");
			}else{
				String context = json.getString("context");
				JSONObject jsonContext = new JSONObject(context);
				String desc = jsonContext.getString("desc");
				msg.setContent(desc);
				
				shopLit = jsonContext.getString("shopLit");
			}
			
			if (shopLit != null) {

				// An empty array yields an empty list, and the list is set on the message in every
				// type-70 case.
				JSONArray jsonList = new JSONArray(shopLit);

				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject obj = jsonList.getJSONObject(i);
					SysMessageCommend comment = new SysMessageCommend();
					comment.setDeDesc(JsonUtils.optString(obj, "deDesc",
							placeholderString));
					comment.setDeName(JsonUtils.optString(obj, "deName",
							placeholderString));
					comment.setDePhoId(JsonUtils.optLong(obj, "dePhoId", 0));
					comment.setShopId(JsonUtils.optLong(obj, "shopId", 0));
					commentList.add(comment);
				}
			}
			msg.setSysMessageCommendList(commentList);
		} else if (msg.getType() == 10) {
			msg.setHref(JsonUtils.optString(json, "href", placeholderString));
		} else {
			msg.setId(JsonUtils.optLong(json, "id", 0));
		}

		return msg;
	}

	/**
	 * The recents array sits at the top level of the reply, not under result; friendId is kept as
	 * a string while userId is a long.
	 */
	public static List<ChatUser> parseRecentChats(JSONObject json)
			throws JSONException {

		List<ChatUser> userList = new ArrayList<ChatUser>();
		JSONArray jsonList = json.getJSONArray("recents");

		for (int i = 0; i < jsonList.length(); i++) {

			ChatUser user = new ChatUser();
			JSONObject obj = jsonList.getJSONObject(i);

			user.setJson(obj.toString());
			user.setUserId(JsonUtils.optLong(obj, "userId", 0));
			user.setLastTime(JsonUtils.optLong(obj, "lastTime", 0));
			user.setWaterMark(JsonUtils.optLong(obj, "waterMark", 0));
			user.setUnreadNum(JsonUtils.optInt(obj, "unreadNum", 0));
			user.setAckTime(JsonUtils.optLong(obj, "ackTime", 0));
			user.setType(JsonUtils.optInt(obj, "type", 0));
			user.setFriendId(JsonUtils.optString(obj, "friendId",
					placeholderString));
			userList.add(user);
		}

		return userList;
	}

	public static List<ChatUser> parseChatMessages(JSONObject json)
			throws JSONException {

		List<ChatUser> msgList = new ArrayList<ChatUser>();
		JSONArray jsonList = json.getJSONArray("msgs");

		for (int i = 0; i < jsonList.length(); i++) {

			ChatUser msg = new ChatUser();
			JSONObject obj = jsonList.getJSONObject(i);

			// Fields are renamed into ChatUser: id to msgId, sendTime to lastTime, msgType to
			// type, sendUserId to friendId and recvUserId to userId.
			msg.setJson(obj.toString());
			msg.setMsgId(JsonUtils.optLong(obj, "id", 0));
			msg.setLastTime(JsonUtils.optLong(obj, "sendTime", 0));
			msg.setType(JsonUtils.optInt(obj, "msgType", 0));
			msg.setFriendId(JsonUtils.optString(obj, "sendUserId",
					placeholderString));
			msg.setMsgContent(JsonUtils.optString(obj, "msgContent",
					placeholderString));
			msg.setUserId(JsonUtils.optLong(obj, "recvUserId", 0));

			msgList.add(msg);
		}

		return msgList;
	}

	/**
	 * The pushed system messages of result.list, each kept as its JSON text for
	 * parseSysMessageFromString.
	 */
	public static List<String> parseMessageList(JSONObject json) throws JSONException {
		List<String> messages = new ArrayList<String>();
		JSONArray jsonList = json.getJSONObject("result").getJSONArray("list");
		for (int i = 0; i < jsonList.length(); i++) {
			// Each element's toString is stored, so an object element stays as JSON text.
			messages.add(jsonList.get(i).toString());
		}
		return messages;
	}

	/** The newest push line the reply covers (result.waterMark), sent back as "line70" next time. */
	public static long parseWaterMark(JSONObject json) throws JSONException {
		return JsonUtils.optLong(json.getJSONObject("result"), "waterMark", 0);
	}

}
