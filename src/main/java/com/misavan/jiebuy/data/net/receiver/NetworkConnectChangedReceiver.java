/*
 * Reacts to two system broadcasts: Wi-Fi network state changes, which pass through a RateLimiter
 * under the key "netchange", and connectivity changes, which are handled every time. On a
 * connectivity change it logs the chat client (EMClient) back in when Wi-Fi is connected, or when
 * Wi-Fi is present but down while mobile data is connected, provided a current user with chat
 * credentials is stored. On a Wi-Fi state change with Wi-Fi connected, checkWifiChange compares
 * the current SSID and time with those saved in the "wifiInfo" preferences and returns 0, 1 or 2.
 * The result decides whether the status listener is told code 1, or an activity is opened and the
 * listener is told code 0. The saved SSID and time are read before they are rewritten, so the
 * order of steps inside checkWifiChange matters.
 */
package com.misavan.jiebuy.data.net.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.net.socket.SocketConfig;
import com.misavan.jiebuy.ui.activitys.init.InitActivity;
import com.misavan.jiebuy.util.AuthLogger;
import com.misavan.jiebuy.util.RateLimiter;
import com.misavan.newsslow.ui.home.NewsSlowMainActivity;
import com.misavan.xjwifi.auth.WifiAuthenticator;

import java.util.Date;

/**
 * 网络广播接收器
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver{

    /**
     * Read only by handleConnectivityChange; when true, a switch to mobile data also reports
     * status code 1 to the listener.
     */
    private boolean flag=false;
    private WifiAuthenticator helper = new WifiAuthenticator();
    private DataManager userStore = new DataManager();
    /**
     * Shared throttle for Wi-Fi state broadcasts; when isRateLimited("netchange", now) returns
     * true, the broadcast is dropped.
     */
    private RateLimiter throttle = new RateLimiter(1000, 2000, 1);

    /**
     * 重新登录聊天服务
     * @param context
     */
    private void reconnectChatClient(Context context) {
        // Login runs only when userStore reports the user online; the callback only logs the
        // outcome, so a failed login is not retried here.
        if(userStore.isOnline(context.getApplicationContext())){
            UserInfo  user = userStore.loadCurrentUser(context.getApplicationContext());
            if(user!= null && user.getEmUsername() != null && user.getEmPassword() != null){
                EMClient.getInstance().login(user.getEmUsername(), user.getEmPassword(), new EMCallBack() {
                    @Override public void onSuccess() {
                        AuthLogger.debug("---", "CM 登录成功");
                    }

                    @Override public void onError(int i, final String s) {
                        AuthLogger.debug("---", "CM 登录失败");
                    }

                    @Override public void onProgress(int i, String s) {

                    }
                });
            }
        }
    }

    /**
     * 当wifi变化后，保存最后一次wifi连接的情况
     * @param context
     * @param ssid 连接的ssid名称
     */
    private void saveWifiInfo(Context context,String ssid){
        // Mode 0 is Context.MODE_PRIVATE; the keys written here are the same ones checkWifiChange
        // reads back.
        SharedPreferences wifiInfoSP = context.getSharedPreferences("wifiInfo", 0); // 私有数据
        Editor editor = wifiInfoSP.edit();// 获取编辑器
        editor.putString("ssid", ssid);
        // checkWifiChange measures the 1200000 ms window from this timestamp.
        editor.putLong("lastTime", System.currentTimeMillis());
        // commit() writes synchronously, so the next broadcast sees the new values.
        editor.commit();
    }

    /**
     * 网络连接变化时，重新登录聊天服务
     * @param context
     */
    private void handleConnectivityChange(Context context){

        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getNetworkInfo can return null on a device without that network type, and the state then
        // stays null.
        NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        State wifiState = null;
        if (null != wifiInfo) {
            wifiState = wifiInfo.getState();
        }

        NetworkInfo dataInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        State dataState = null;
        if (null != dataInfo) {
            dataState = dataInfo.getState();
        }

        // Both states must be known, so a device lacking either radio falls through to the
        // Wi-Fi-only branch.
        if (wifiState != null && dataState != null
                && State.CONNECTED != wifiState && State.CONNECTED == dataState) {
            if (flag == true) {
                if (ApiCallbacks.statusCodeListener != null) {
                    // 通知界面修改
                    ApiCallbacks.statusCodeListener.onStatusCode(1);
                }
            }
            /** 数据网络下重新登录聊天 */
            reconnectChatClient(context);
        } else if (wifiState != null && State.CONNECTED == wifiState) {
            // Wi-Fi connected: re-login whatever the mobile data state is.
            reconnectChatClient(context);
        }
    }

    /**
     * wifi状态变化检查
     * 根据检查结果通知界面或打开验证页面
     * @param context
     */
    private void handleWifiState(Context context){
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        State wifiState = null;
        if (null != wifiInfo) {
            wifiState = wifiInfo.getState();
        }
        if(wifiState != null && State.CONNECTED == wifiState){
            // This local flag hides the field of the same name and holds the 0/1/2 result.
            int flag = checkWifiChange(context);
            if (flag == 1) {  // 不弹验证窗口
                // 改变验证提示的图片
                if (ApiCallbacks.statusCodeListener != null) {
                    ApiCallbacks.statusCodeListener.onStatusCode(1);
                }
            }else if (flag == 2) { // 需要验证窗口
                if(SocketConfig.enabled) {// 允许弹窗时
                    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                    // Activity; NewsSlowMainActivity is reopened when it is already running,
                    // otherwise InitActivity is started.
                    if(!NewsSlowMainActivity.isRunning){
                        context.startActivity(new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setClass(context, InitActivity.class));
                    }else{
                        context.startActivity(new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setClass(context, NewsSlowMainActivity.class));
                    }
                    // 通知界面修改
                    if (ApiCallbacks.statusCodeListener != null) {
                        ApiCallbacks.statusCodeListener.onStatusCode(0);
                    }
                }

            }
        }
    }


    /**
     * 检查wifi状态并决定是否需要弹窗
     * @param context
     * @return
     */
    private int checkWifiChange(Context context) {
        // A result of 0 means no UI action and no save, so the earlier timestamp keeps counting.
        int flag = 0; // 1 不弹窗
                      // 2 弹窗
                      // 0 中间状况
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Any network other than the campus Wi-Fi gives 1 and skips the SSID check.
        if (helper.isCampusWifi(context)) { // 如果wifi是指定的Wifi热点
            AuthLogger.debug("wifiChange", "wifi变化------");
            new HomeManager().setWifiFlag(context, true); // 需要验证
            SharedPreferences wifiInfoSP = context.getSharedPreferences("wifiInfo",
                    Activity.MODE_PRIVATE);
            String ssid = wifiInfoSP.getString("ssid", "");
            long time = wifiInfoSP.getLong("lastTime", 0L);
            // Same SSID as last saved: 1200000 ms is 20 minutes. Saved 10 minutes ago, 600000 <
            // 1200000 gives 0; saved 25 minutes ago, 1500000 ≥ 1200000 gives 2. A different SSID
            // always gives 2.
            if (ssid.equals(info.getSSID())) {// 上次的wifi和这次一样
                long curTime = System.currentTimeMillis();
                if (curTime - time >= 1200000L) {
                    flag = 2; // 超过验证的超时时间
                } else {
                    flag = 0;
                }
            } else {
                flag = 2;
            }
        } else { // 如果wifi不是指定的wifi热点
            flag = 1;// flag = 1表示没有弹出验证广播
        }

        // Only results 1 and 2 restart the window. Reconnecting to the same campus SSID within 20
        // minutes therefore does not push the timeout forward.
        if (flag == 1 || flag == 2) {// 保存wifi的状态信息
            saveWifiInfo(context, info.getSSID());
        }
        return flag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        // Wi-Fi state broadcasts are throttled; connectivity broadcasts below are not.
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            if(!throttle.isRateLimited("netchange", (new Date()).getTime())){
                handleWifiState(context);
            }
        } else if (intent.getAction().equals(
                ConnectivityManager.CONNECTIVITY_ACTION)) {
            /**
             * 接收广播：网络状态改变
             */
            handleConnectivityChange(context);
        }
    }


}
