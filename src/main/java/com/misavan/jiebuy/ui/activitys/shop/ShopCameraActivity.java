/*
 * Sets the title and reads the shopId extra as a string. The view, listener and data hooks are
 * empty, so the screen shows only the base frame layout.
 */
package com.misavan.jiebuy.ui.activitys.shop;

import android.content.Intent;
import android.os.Bundle;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.slowjournalism.R;

/**
 * 视频播放
 */
public class ShopCameraActivity extends AbsFragmentActivity {

  /**
   * 商家ID
   */
  private String shopId;

  @Override
  protected void initViews() {

  }

  @Override
  protected void bindListeners() {

  }

  @Override
  protected void loadData() {

  }

  @Override
  protected void initData() {

  }

  @Override
  protected void init2() {
    super.init2();
    title = "视频播放";
    Intent intent = getIntent();
    // The intent is checked for null, and shopId stays null when the extra is missing.
    if (intent != null) {
      shopId = intent.getStringExtra("shopId");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
  }
}
