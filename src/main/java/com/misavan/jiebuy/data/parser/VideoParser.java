/*
 * Static helpers that map server JSON into Video objects or lists of ids. hasNext, parseVideoList
 * and parseCommentList require a "result" object and throw JSONException when it or its "list"
 * array is missing. parseDeviceList reads "deviceList" from the top level, and parseVideo reads
 * the object it is given. Individual fields are read through JsonUtils with a default:
 * placeholderString for text and 0 for numbers. parseCameraAdvertIds returns an empty list when
 * its array is absent.
 */
package com.misavan.jiebuy.data.parser;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.Video;
import com.misavan.jiebuy.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoParser implements Constants {

    /**
     * Reads result.hasnext, defaulting to false; a missing result object throws.
     */
    public static boolean hasNext(JSONObject jsonObject) throws JSONException {
        JSONObject result = jsonObject.getJSONObject("result");
        return JsonUtils.optBoolean(result, "hasnext", false);
    }

    /**
     * Each entry fills only deviceId, deviceName and imgAddr, and a missing deviceList throws.
     */
    public static List<Video> parseDeviceList(JSONObject jsonObject) throws JSONException {
        List<Video> videos = new ArrayList<Video>();
        JSONArray jsonArray = jsonObject.getJSONArray("deviceList");
        for (int i = 0; i < jsonArray.length(); i++) {
            Video video = new Video();
            JSONObject object = jsonArray.getJSONObject(i);
            video.setDeviceId(JsonUtils.optString(object, "deviceId", placeholderString));
            video.setDeviceName(JsonUtils.optString(object, "deviceName", placeholderString));
            video.setImgAddr(JsonUtils.optString(object, "imgAddr", placeholderString));
            videos.add(video);
        }
        return videos;
    }

    /**
     * Sets only streamUrl; every other Video field keeps its default.
     */
    public static Video parseVideo(JSONObject jsonObject) {
        Video video = new Video();
        video.setStreamUrl(JsonUtils.optString(jsonObject, "streamUrl", placeholderString));
        return video;
    }

    public static List<Video> parseVideoList(JSONObject jsonObject) throws JSONException {
        JSONObject jsonObj = jsonObject.getJSONObject("result");
        JSONArray jsonArray = jsonObj.getJSONArray("list");
        List<Video> videoList = new ArrayList<Video>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            Video video = new Video();
            // Ids and shopLogo are read as longs defaulting to 0, while deviceId is read as a
            // string.
            video.setColInfoId(JsonUtils.optLong(object, "colInfoId", 0L));
            video.setColInfoName(JsonUtils.optString(object, "colInfoName", placeholderString));
            video.setColInfoDesc(JsonUtils.optString(object, "colInfoDesc", placeholderString));
            video.setShopId(JsonUtils.optLong(object, "shopId", 0L));
            video.setShopName(JsonUtils.optString(object, "shopName", placeholderString));
            video.setPhoId(JsonUtils.optLong(object, "phoId", 0L));
            video.setDeviceId(JsonUtils.optString(object, "deviceId", placeholderString));
            video.setShopLogo(JsonUtils.optLong(object, "shopLogo", 0L));
            video.setImgAddr(JsonUtils.optString(object, "imgAddr", placeholderString));
            videoList.add(video);
        }
        return videoList;
    }

    public static List<Video> parseCommentList(JSONObject jsonObject) throws JSONException {
        JSONObject jsonObj = jsonObject.getJSONObject("result");
        JSONArray jsonArray = jsonObj.getJSONArray("list");
        List<Video> videoList = new ArrayList<Video>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            Video video = new Video();
            video.setOnViComId(JsonUtils.optLong(object, "onViComId", 0L));
            video.setOnViComUserId(JsonUtils.optLong(object, "onViComUserId", 0L));
            video.setOnViComContent(JsonUtils.optString(object, "onViComContent", placeholderString));
            video.setOnViComReplyUserId(JsonUtils.optLong(object, "onViComReplyUserId", 0L));
            // The creation time is read as a long and is 0 when absent.
            video.setOnViComCreatetime(JsonUtils.optLong(object, "onViComCreatetime", 0L));
            video.setSayUserLoginId(JsonUtils.optLong(object, "sayUserLoginId", 0L));
            video.setSayUserName(JsonUtils.optString(object, "sayUserName", placeholderString));
            video.setSayUserLogo(JsonUtils.optLong(object, "sayUserLogo", 0L));
            video.setReplyUserLoginId(JsonUtils.optLong(object, "replyUserLoginId", 0L));
            video.setReplyUserName(JsonUtils.optString(object, "replyUserName", placeholderString));
            video.setReplyUserLogo(JsonUtils.optLong(object, "replyUserLogo", 0L));
            video.setShopId(JsonUtils.optLong(object, "shopId", 0L));
            // Read from the enclosing result object, not from the entry, so every Video carries
            // the same total. For example, {allCount:7, list:[a,b]} gives two Videos that both
            // have allCount 7.
            video.setAllCount(JsonUtils.optInt(jsonObj, "allCount", 0));
            videoList.add(video);
        }
        return videoList;
    }

    public static List<Long> parseCameraAdvertIds(JSONObject jsonObject) throws JSONException {
        JSONObject result = JsonUtils.optJSONObject(jsonObject, "result", null);
        JSONArray cameraAdvertList = JsonUtils.optJSONArray(result, "cameraAdvertList", null);
        List<Long> idList = new ArrayList<Long>();
        // An absent array gives an empty list, and an element that cannot be read as a long throws
        // JSONException.
        if (cameraAdvertList != null) {
            for (int i = 0; i < cameraAdvertList.length(); i++) {
                idList.add(cameraAdvertList.getLong(i));
            }
        }
        return idList;
    }
}
