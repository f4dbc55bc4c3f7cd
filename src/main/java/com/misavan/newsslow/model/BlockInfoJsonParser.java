/*
 * Turns a server reply into model lists. Each method reads rootObject.result.list and builds one
 * model per array entry. Fields are read through JsonUtils with 0 or placeholderString as the
 * third argument; placeholderString is a constant from the Constants interface this class
 * implements. The result and list lookups use org.json getters, which throw JSONException when a
 * key is missing, and BlockInfoApi turns that into code -11.
 */
package com.misavan.newsslow.model;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockInfoJsonParser implements Constants {

	
	/**
	 * Maps each entry's blIn keys onto a BlockInfo. An empty list array yields an empty ArrayList,
	 * not null.
	 */
	public static List<BlockInfo> parseBlocks(JSONObject rootObject) throws JSONException {
		JSONObject jsResult = rootObject.getJSONObject("result");
		JSONArray jsList = jsResult.getJSONArray("list");
		List<BlockInfo> datalist = new ArrayList<BlockInfo>();
		for (int i = 0; i < jsList.length(); i++) {
			JSONObject jsObj = jsList.getJSONObject(i);
			BlockInfo blockInfo = new BlockInfo();
			blockInfo.setId(JsonUtils.optLong(jsObj, "blInId", 0));
			blockInfo.setName(JsonUtils.optString(jsObj, "blInBlockName", placeholderString));
			blockInfo.setTypeId(JsonUtils.optInt(jsObj, "blInTypeId", 0));
			blockInfo.setPsId(JsonUtils.optLong(jsObj, "blInPsId", 0));
			blockInfo.setBlockCount(JsonUtils.optInt(jsObj, "blInBlockCount", 0));
			datalist.add(blockInfo);
		}
		return datalist;
	}
	
	/**
	 * Same shape for activities; the start and end times come from the Datetime keys as longs.
	 */
	public static List<ActivityItem> parseActivities(JSONObject rootObject) throws JSONException {
		JSONObject jsResult = rootObject.getJSONObject("result");
		JSONArray jsList = jsResult.getJSONArray("list");
		List<ActivityItem> datalist = new ArrayList<ActivityItem>();
		for (int i = 0; i < jsList.length(); i++) {
			JSONObject jsObj = jsList.getJSONObject(i);
			ActivityItem activity = new ActivityItem();
			activity.setActivityId(JsonUtils.optLong(jsObj, "actDeInId", 0));
			activity.setTitle(JsonUtils.optString(jsObj, "actDeInTitle", placeholderString));
			activity.setPsId(JsonUtils.optLong(jsObj, "actDeInPsId", 0));
			activity.setStartTime(JsonUtils.optLong(jsObj, "actDeInStartDatetime", 0));
			activity.setEndTime(JsonUtils.optLong(jsObj, "actDeInEndDatetime", 0));
			activity.setAddress(JsonUtils.optString(jsObj, "actDeInAddress", placeholderString));
			datalist.add(activity);
		}
		return datalist;
	}
	
	/**
	 * Builds each Question first, then its answers from that entry's answerList array.
	 */
	public static List<Question> parseQuestions(JSONObject rootObject) throws JSONException{
		JSONObject jsResult = rootObject.getJSONObject("result");
		JSONArray jsList = jsResult.getJSONArray("list");
		List<Question> datalist = new ArrayList<Question>();
		for (int i = 0; i < jsList.length(); i++) {
			JSONObject jsObj = jsList.getJSONObject(i);
			Question question = new Question();
			question.setId(JsonUtils.optLong(jsObj, "conQaInId", 0));
			question.setUserId(JsonUtils.optLong(jsObj, "conQaInUserId", 0));
			question.setUserName(JsonUtils.optString(jsObj, "conQaInUserName", placeholderString));
			question.setAvatarId(JsonUtils.optLong(jsObj, "conQaInUserAvaterId", 0));
			question.setContent(JsonUtils.optString(jsObj, "conQaInContent", placeholderString));
			question.setCreateTime(JsonUtils.optLong(jsObj, "conQaInCreatetime", 0));
			List<Answer> answers = new ArrayList<Answer>();
			// Read with getJSONArray, so an entry without answerList throws and fails the whole
			// page rather than giving a question with no answers.
			JSONArray answerList = jsObj.getJSONArray("answerList");
			for(int j = 0;j<answerList.length();j++){
				JSONObject anwserJson = answerList.getJSONObject(j);
				Answer answer = new Answer();
				// Answers use the same conQaIn key names as questions, so each answer object is
				// shaped like a question entry.
				answer.setId(JsonUtils.optLong(anwserJson, "conQaInId", 0));
				answer.setUserId(JsonUtils.optLong(anwserJson, "conQaInUserId", 0));
				answer.setUserName(JsonUtils.optString(anwserJson, "conQaInUserName", placeholderString));
				answer.setAvatarId(JsonUtils.optLong(anwserJson, "conQaInUserAvaterId", 0));
				answer.setContent(JsonUtils.optString(anwserJson, "conQaInContent", placeholderString));
				answer.setCreateTime(JsonUtils.optLong(anwserJson, "conQaInCreatetime", 0));
				answers.add(answer);
			}
			// Replaces the empty list a Question starts with by this one, which is empty when
			// answerList has no entries.
			question.setAnswers(answers);
			datalist.add(question);
		}
		return datalist;
	}
}
