/*
 * Receives a broadcast with the userinfo_process action and copies its online flag and session id
 * into the cached current user, then saves that user back through DataManager.
 */
package com.misavan.jiebuy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.util.CommonUtils;

public class WebViewProcessReceiver extends BroadcastReceiver {

	private DataManager cacheManager = new DataManager();


	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction() != null) {
			if ("com.misavan.xjwifi.userinfo_process".equals(intent.getAction())) {
				// Nothing is written when no current user is cached, so this broadcast never
				// creates a user record.
				UserInfo userInfo = cacheManager.loadCurrentUser(context.getApplicationContext());

				if (userInfo != null) {
					String sessionId = intent.getStringExtra("sessionId");
					// A missing online extra reads as false. An empty or missing sessionId clears
					// the stored id rather than keeping the old one.
					boolean isOnline = intent.getBooleanExtra("online", false);
					userInfo.setOnline(isOnline);
					if (!CommonUtils.isEmpty(sessionId))
						userInfo.setSessionId(sessionId);
					else
						userInfo.setSessionId(null);
					cacheManager.saveUserInfo(context.getApplicationContext(), userInfo);
				}

			}
		}
	}

}
