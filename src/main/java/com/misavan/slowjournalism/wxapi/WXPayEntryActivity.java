/*
 * Copies the result extras of the launching intent into a broadcast and closes. It keeps no state,
 * so each launch passes on exactly one result.
 */
package com.misavan.slowjournalism.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * WeChat's answer to a pay request arrives here (extra "errCode": 0 paid, -2 cancelled, else failed).
 * It is passed on to the pay screens as the "com.misavan.xjwifi.payweixin" broadcast and the activity
 * closes at once.
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent("com.misavan.xjwifi.payweixin");
        // -1 is used when the incoming intent has no errCode, so receivers see neither 0 nor -2
        // and take it as a failure.
        result.putExtra("errCode", getIntent().getIntExtra("errCode", -1));
        result.putExtra("errStr", getIntent().getStringExtra("errStr"));
        result.putExtra("extData", getIntent().getStringExtra("extData"));
        sendBroadcast(result);
        finish();
    }
}
