/*
 * Reads comment replies from the server: parseComments maps each element of result.list to a
 * CommentInfo, and parseCommentCount reads the total count from the result object.
 */
package com.misavan.jiebuy.data.parser;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.CommentInfo;
import com.misavan.jiebuy.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser implements Constants {

	public static List<CommentInfo> parseComments(JSONObject json)
			throws JSONException {

		JSONArray jsonList = json.getJSONObject("result").getJSONArray("list");
		List<CommentInfo> commentList = new ArrayList<CommentInfo>();

		for (int i = 0; i < jsonList.length(); i++) {

			JSONObject obj = jsonList.getJSONObject(i);
			CommentInfo comment = new CommentInfo();
			// The comment, poster, reply-to user and logo ids and the creation time are longs
			// falling back to 0; the text fields fall back to placeholderString.
			comment.setaComtId(JsonUtils.optLong(obj, "aComtId", 0));
			comment.setaComtContent(JsonUtils.optString(obj, "aComtContent",
					placeholderString));
			comment.setaComtUserId(JsonUtils.optLong(obj, "aComtUserId", 0));
			comment.setaComtCreatetime(JsonUtils.optLong(obj,
					"aComtCreatetime", 0));
			comment.setUserName(JsonUtils.optString(obj, "userName",
					placeholderString));
			comment.setUserLogoId(JsonUtils.optLong(obj, "userLogoId", 0));
			comment.setaComtReplyUserId(JsonUtils.optLong(obj,
					"aComtReplyUserId", 0));
			comment.setReplayUserName(JsonUtils.optString(obj,
					"replayUserName", placeholderString));
			commentList.add(comment);
		}

		return commentList;
	}

	/**
	 * Returns result.count with 0 as the fallback passed to JsonUtils; only a missing result
	 * object throws JSONException.
	 */
	public static int parseCommentCount(JSONObject json) throws JSONException {

		JSONObject rsltObj = json.getJSONObject("result");
		int count = JsonUtils.optInt(rsltObj, "count", 0);

		return count;
	}

}
