/*
 * Shows a web page with the no-title layout, reading only url, title and the pull-to-refresh flag
 * from the intent extras; the other hooks are empty or call the base class.
 */
package com.misavan.jiebuy.ui.activitys.web;

import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.BaseWebActivity;
import com.misavan.slowjournalism.R;

public class WebViewActivityNoTitle extends BaseWebActivity {

        @Override
        protected void backActivityBeAction() {
            super.backActivityBeAction();
        }

        @Override
        protected void buildConvertView() {
            super.buildConvertView();
        }

        @Override
        protected void buildData() {
        }

        @Override
        protected void buildListeners() {
        }

        @Override
        protected void init() {
            super.init();
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                url = bundle.getString("url");
                title = bundle.getString("title");
                // Defaults to true when the key is absent; if the intent has no extras, the
                // inherited value stays.
                isPullToRefreshWebView = bundle.getBoolean("isPullToRefreshWebView", true);
                // Only an empty title is replaced with the fixed default label; a null title stays
                // null.
                if (title != null && title.length() == 0) {
                    title = "返回";
                }
            }
        }

        @Override
        public void onClick(View arg0) {

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Uses webview_notitle_lay where the other web activities use webview_lay.
            super.onCreate(savedInstanceState, R.layout.webview_notitle_lay);
        }
        @Override
        public void onWebViewLodingFinish() {
        }

}
