/*
 * Turns server JSON into NewsItem lists and an AuthorInfo. The three list parsers share one shape:
 * they unwrap result.list, build a new NewsItem per entry in server order, and read each field
 * with a fixed default (0, "" or PLACEHOLDER_STRING). Each parser fills a different set of fields,
 * so callers must pick the parser that matches what their adapter reads.
 */
package com.misavan.newsslow.model;

import java.util.ArrayList;
import java.util.List;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsParser implements Constants {
	/**
	 * Expects {"result":{"list":[...]}}. A missing "result" or "list" throws JSONException, while
	 * a missing field inside an entry falls back to its default. An empty list gives an empty,
	 * non-null list. Only id, title, type and creation time (the time the collection list shows) are read here.
	 */
	public static List<NewsItem> parseNewsList(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		JSONArray jsons = result.getJSONArray("list");
		List<NewsItem> newsInfos = new ArrayList<NewsItem>();
		// A fresh NewsItem is made on every pass, so each list element is a distinct object even
		// though this one variable is reused.
		NewsItem newsInfo = null;
		for (int i = 0; i < jsons.length(); i++) {
			JSONObject jsonObject = jsons.getJSONObject(i);
			newsInfo = new NewsItem();
			newsInfo.setId(JsonUtils.optLong(jsonObject, "newsInId", 0));
			newsInfo.setTitle(JsonUtils.optString(jsonObject, "newsInTitle",
					PLACEHOLDER_STRING));
			newsInfo.setTypeId(JsonUtils.optInt(jsonObject, "newsInTypeId", 0));
			newsInfo.setCreateTime(JsonUtils.optLong(jsonObject,
					"newsInCreatetime", 0));
			newsInfos.add(newsInfo);
		}
		return newsInfos;
	}

	/**
	 * Same envelope and failure rules as parseNewsList, but adds image id, full content and visit
	 * time, and stores "newsInCreatetime" in publishTime. Items from here therefore keep
	 * createTime at 0.
	 */
	public static List<NewsItem> parseNewsDetailList(JSONObject json)
			throws JSONException {
		JSONObject result = json.getJSONObject("result");
		JSONArray jsons = result.getJSONArray("list");
		List<NewsItem> newsInfos = new ArrayList<NewsItem>();
		NewsItem newsInfo;
		for (int i = 0; i < jsons.length(); i++) {
			JSONObject jsonObject = jsons.getJSONObject(i);
			newsInfo = new NewsItem();
			newsInfo.setId(JsonUtils.optLong(jsonObject, "newsInId", 0));
			newsInfo.setTitle(JsonUtils.optString(jsonObject, "newsInTitle",
					PLACEHOLDER_STRING));
			newsInfo.setFiPsId(JsonUtils.optLong(jsonObject, "newsInFiPsId", 0));
			newsInfo.setTypeId(JsonUtils.optInt(jsonObject, "newsInTypeId", 0));
			newsInfo.setPublishTime(JsonUtils.optLong(jsonObject,
					"newsInCreatetime", 0));
			// Content falls back to PLACEHOLDER_STRING, not "", when the key is absent.
			newsInfo.setContent(JsonUtils.optString(jsonObject,
					"newsInContent", PLACEHOLDER_STRING));
			newsInfo.setVisitTime(JsonUtils.optLong(jsonObject,
					"visitTime", 0));
			newsInfos.add(newsInfo);
		}
		return newsInfos;
	}

	/**
	 * Same envelope as parseNewsList, plus image id, intro and the author's nickname and avatar
	 * id. These are the fields NewsListAdapter shows for column rows, where an avatar id of 0
	 * still triggers a load that ends in the default head image.
	 */
	public static List<NewsItem> parseAuthorNewsList(JSONObject json)
			throws JSONException {

		JSONObject result = json.getJSONObject("result");
		JSONArray jsons = result.getJSONArray("list");
		List<NewsItem> newsInfos = new ArrayList<NewsItem>();
		NewsItem newsInfo;
		for (int i = 0; i < jsons.length(); i++) {
			JSONObject jsonObject = jsons.getJSONObject(i);
			newsInfo = new NewsItem();
			newsInfo.setId(JsonUtils.optLong(jsonObject, "newsInId", 0));
			newsInfo.setTitle(JsonUtils.optString(jsonObject, "newsInTitle",
					PLACEHOLDER_STRING));
			newsInfo.setFiPsId(JsonUtils.optLong(jsonObject, "newsInFiPsId", 0));
			newsInfo.setTypeId(JsonUtils.optInt(jsonObject, "newsInTypeId", 0));
			newsInfo.setCreateTime(JsonUtils.optLong(jsonObject,
					"newsInCreatetime", 0));
			// Intro and nickname default to "" here, while the title defaults to
			// PLACEHOLDER_STRING.
			newsInfo.setIntro(JsonUtils.optString(jsonObject, "newsInIntrod",
					""));
			newsInfo.setNickName(JsonUtils.optString(jsonObject,
					"authorNikeName", ""));
			newsInfo.setAvatarId(JsonUtils.optLong(jsonObject,
					"authorAvaterId", 0));
			newsInfos.add(newsInfo);
		}
		return newsInfos;
	}

	/**
	 * Reads the top-level "author" object. With org.json's getJSONObject, a missing or non-object
	 * "author" throws JSONException. If "authorId" is absent or JSON null, this returns an
	 * AuthorInfo left at its own defaults instead.
	 */
	public static AuthorInfo parseAuthor(JSONObject json) throws JSONException {

		JSONObject result = json.getJSONObject("author");
		AuthorInfo info=new AuthorInfo();
		if(result!=null&&!result.isNull("authorId")){
			// Each setter gets a value from the key named beside it. Changing a key here changes
			// what the matching AuthorInfo field holds.
			info.setAuthorId(JsonUtils.optLong(result, "authorId", 0));
			info.setAuthorName(JsonUtils.optString(result, "authorNikeName", ""));
			info.setJoinTime(JsonUtils.optLong(result, "authorAvaterId", 0));
			info.setLevel(JsonUtils.optInt(result, "authorGender", 0));
			info.setAvatarUrl(JsonUtils.optString(result, "authorIntro", ""));
		}
		return info;
	}
}
