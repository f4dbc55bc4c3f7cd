/*
 * Shows a shop list with a search box. initData puts an unfiltered ShopListFragment in the content
 * container. Each search click replaces it with a new fragment whose arguments carry the trimmed
 * keyword.
 */
package com.misavan.jiebuy.ui.activitys.shop;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.fragments.ShopListFragment;
import com.misavan.slowjournalism.R;

/**
 * 商家搜索页面
 */
public class ShopListCheckActivity extends AbsFragmentActivity {

  /**
   * 搜索按钮
   */
  private Button searchButton;
  /**
   * 搜索文本框
   */
  private EditText searchEdit;

  @Override
  protected void initViews() {
    searchButton = (Button) findViewById(R.id.bt_search);
    searchButton.setText("搜索");
    searchButton.setVisibility(View.VISIBLE);
    searchEdit = (EditText) findViewById(R.id.et_search);
    searchEdit.setVisibility(View.VISIBLE);
    searchEdit.setHint("输入商家名称");
  }

  @Override
  protected void bindListeners() {

    // Each click builds a fresh fragment rather than updating the old one, so the keyword reaches
    // the list only through setArguments before the transaction commits.
    searchButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The trimmed text may be empty, and it is still passed on as the keyword.
        String keyWord = searchEdit.getText().toString().trim();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ShopListFragment shopListFragment = new ShopListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyWord);
        shopListFragment.setArguments(bundle);
        ft.replace(R.id.content, shopListFragment);
        ft.commit();
      }
    });

  }

  @Override
  protected void loadData() {

  }

  @Override
  protected void initData() {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ShopListFragment shopListFragment = new ShopListFragment();
    // This first fragment has no arguments, so it gets no keyword.
    ft.replace(R.id.content, shopListFragment);
    ft.commit();

  }

  @Override
  protected void init2() {
    super.init2();

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.setupActivity(savedInstanceState, R.layout.activity_shopchecklist);

  }

}
