/*
 * Wraps TouchOrderApi calls for listing and deleting touches, passing each asynchronous result to
 * a caller's Handler as a Message. Both calls start from the inherited buildSignParams. List
 * replies put the items under "datalist" with what 1000002, or send the message with 1000003; the
 * delete reply uses what 0 or -1.
 */
package com.misavan.jiebuy.bl.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.TouchOrderApi;
import com.misavan.jiebuy.bl.vo.Touch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TouchBusiness extends BaseService {

    private TouchOrderApi api = new TouchOrderApi();

    /**
     * The Bundle carries only "datalist", so callers get no "hasNext" flag from this loader; the
     * handler is used without a null check.
     */
    public void loadTouches(
            Context context,
            final Handler handler,
            long timestamp,
            int paging,
            int limit,
            int type) {
        ApiCallbacks.TouchListCallback callback
                = new ApiCallbacks.TouchListCallback() {

            @Override
            public void onTouchList(
                    int code,
                    String msg,
                    boolean isCanLoading,
                    List<Touch> touchList) {
                Message message = new Message();
                if (touchList != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) touchList);
                    message.setData(bundle);

                    message.what = 1000002;
                } else {
                    message.obj = msg;
                    message.what = 1000003;
                }

                handler.sendMessage(message);
            }
        };

        this.api.queryTouchList(this.buildSignParams(context, true),
                timestamp, paging, limit, type, callback);
    }

    /**
     * Deletes a touch by its string id; the handler, if present, gets what 0 on code 0 or -1
     * otherwise, with the message text in obj either way.
     */
    public void dismissTouch(final Handler handler, Context context, String touchId) {
        ApiCallbacks.ErrorCallback callback
                = new ApiCallbacks.ErrorCallback() {

            @Override
            public void onError(int code, String msg) {
                Message message = new Message();
                message.what = -1;
                message.obj = msg;
                if (code == 0) {
                    message.what = 0;
                }

                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        };

        this.api.deleteTouch(this.buildSignParams(context, true), touchId, callback);
    }
}
