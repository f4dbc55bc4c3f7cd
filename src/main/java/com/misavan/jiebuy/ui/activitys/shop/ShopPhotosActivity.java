/*
 * Shows a shop's photo grid and opens a full-screen gallery on tap. buildData attaches a
 * ShopPhotoAdapter and calls ShopBusiness.loadFavoriteIds with the shop ID. The reply arrives on
 * the handler as message 0 carrying a List<Long> of IDs, which is appended to the adapter. A tap
 * turns every ID into an image URL and posts message 1, and the same handler turns that message
 * into a GalleryUrlActivity launch.
 */
package com.misavan.jiebuy.ui.activitys.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.ui.a.media.ShopPhotoAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家相册
 */
public class ShopPhotosActivity extends BaseActivity {

  /**
   * 网格控件
   */
  private GridView gridView;
  /**
   * 适配器
   */
  private ShopPhotoAdapter adapter;
  /**
   * 商家ID
   */
  private long shopId;

  /**
   * 商家api
   */
  private ShopBusiness shopApi = new ShopBusiness();
  /**
   * 信息处理器
   */
  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1 :
          Bundle bundle = msg.getData();
          Intent it = new Intent();
          it.putExtra("imgArray", bundle.getStringArray("imgArray"));
          it.putExtra("currentIndex", bundle.getInt("currentIndex"));
          it.setClass(ShopPhotosActivity.this, GalleryUrlActivity.class);
          ShopPhotosActivity.this.startActivity(it);
          break;

        case 0 :
          // New IDs are appended rather than replacing the list, so items already in the adapter
          // stay first.
          List<Long> photos = (List<Long>) msg.obj;
          for (int i = 0; i < photos.size(); i++) {
            adapter.getItems().add(photos.get(i));
          }
          adapter.notifyDataSetChanged();
          break;
        case -1 :
          CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
          break;
      }
    }
  };

  @Override
  protected void buildConvertView() {
    gridView = (GridView) findViewById(R.id.gridview_shop_photo);
  }

  @Override
  protected void buildData() {
    adapter = new ShopPhotoAdapter(this);
    gridView.setAdapter(adapter);
    // The shop ID is read in init, where a missing extra gives 0; the 0 and 100 are fixed
    // arguments to the call.
    shopApi.loadFavoriteIds(handler, getApplicationContext(), shopId, 0, 100);
  }

  @Override
  protected void buildListeners() {
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<Long> photoIds = adapter.getItems();
        List<String> urls = new ArrayList<String>();
        // URLs are built for the whole list in adapter order, so position picks the same photo in
        // the gallery. For example, a tap on the third cell sends currentIndex 2.
        for (int i = 0; i < photoIds.size(); i++) {
          long photoId = photoIds.get(i);
          String url = buildImageUrl(photoId + "");
          urls.add(url);
        }
        // 将图片地址集合放在Message中
        Message message = new Message();
        message.what = 1;
        Bundle bundle = new Bundle();
        bundle.putInt("currentIndex", position);
        String[] imgArray = new String [urls.size()];
        urls.toArray(imgArray);
        bundle.putStringArray("imgArray", imgArray);
        message.setData(bundle);
        // The launch goes through the handler as what 1 instead of starting here; the bundle
        // carries imgArray and currentIndex.
        handler.sendMessage(message);

      }
    });

  }

  private String buildImageUrl(String id) {
    String url = "http://203.0.113.10:8081/fileManages//img/get.html?id={id}&format=_500x500";
    // Puts the ID in place of the {id} placeholder; the rest of the template is fixed.
    url = url.replace("{id}", id);
    return url;
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  public void init() {
    title = "商家相册";
    shopId = getIntent().getLongExtra("shopId", 0);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.shop_photos_lay);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    handler.removeCallbacksAndMessages(null);
  }
}
