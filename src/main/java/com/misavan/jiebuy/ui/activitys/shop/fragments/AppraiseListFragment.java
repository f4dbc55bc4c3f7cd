/*
 * Lists a shop's reviews in a refreshable list, with a header of score statistics and four filter
 * buttons. The shop ID comes from the arguments set by newInstance. loadData asks
 * ShopBusiness.loadAppraises for one page on messageHandler, using filterType and the base class's
 * paging. onExtrasReady fills the rating, the average and the per-category counts. Filter clicks
 * set filterType and post message 1000001. Tapping a review's order opens its details when the
 * user is logged in, or the login page otherwise.
 */
package com.misavan.jiebuy.ui.activitys.shop.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.vo.AppraiseInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.a.media.AppraiseAdapter;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.view.IScrollView;
import com.misavan.jiebuy.ui.activitys.common.view.ParentScrollTouchListener;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.shop.AppraiseOrderInfoActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.travel.TravelFragmentActivity;
import com.misavan.jiebuy.util.DecimalUtils;
import com.misavan.slowjournalism.R;

import java.io.Serializable;

/**
 * 评价列表页面
 */
public class AppraiseListFragment extends CachedRefreshListFragment<AppraiseInfo> {

  /**
   * 评分控件
   */
  private RatingBar ratingBar;
  /**
   * 平均分
   */
  private TextView averageView;
  /**
   * 全部
   */
  private RadioButton allButton;
  /**
   * 好评
   */
  private RadioButton goodButton;
  /**
   * 中评
   */
  private RadioButton neutralButton;
  /**
   * 差评
   */
  private RadioButton badButton;
  /**
   * 评价容器
   */
  private LinearLayout container;
  /**
   * 登录状态查询
   */
  private DataManager appraiseStore;
  /**
   * 商家api
   */
  private ShopBusiness shopApi = new ShopBusiness();
  /**
   * 评论筛选类型
   */
  private int filterType = -1;
  /***
   * 商家ID
   */
  private long shopId;

  /**
   * Assigned from outside. While it is null, buildListeners attaches no touch listener, so it must
   * be set before that method runs.
   */
  public IScrollView scrollView;

  public static AppraiseListFragment newInstance(long shopId) {
    AppraiseListFragment fragment = new AppraiseListFragment();
    Bundle args = new Bundle();
    args.putLong("shopId", shopId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected BaseItemAdapter<AppraiseInfo> createAdapter() {
    AppraiseAdapter adapter = new AppraiseAdapter(getFragmentActivity(),
        new AppraiseAdapter.AppraiseListener() {

          @Override
          public void onOrderClick(AppraiseInfo orderInfo) {
            // Login is checked on every tap, so a user who logs in later goes straight to the
            // order page.
            if (appraiseStore.isLoggedIn(getApplicationContext())) {
              Intent intent = new Intent();
              intent.putExtra("orderId", orderInfo.getOrderId());
              startActivity(AppraiseOrderInfoActivity.class, intent);
            }
            else {
              startActivity(LoginByPwdActivity.class);
            }
          }
        });
    return adapter;
  }

  @Override
  public void onExtrasReady(Serializable extras) {
    if (extras != null) {
      // extras must be an AppraiseInfo.Statistics, or the cast fails; a null extras leaves the
      // header unchanged.
      AppraiseInfo.Statistics statistics = (AppraiseInfo.Statistics) extras;
      ratingBar.setRating((float) statistics.getScore());
      averageView.setText(DecimalUtils.formatOneDecimal(statistics.getScore()));
      // Each label is the category name followed directly by its count; for example, a total of 12
      // gives "全部12".
      allButton.setText("全部" + statistics.getTotal());
      goodButton.setText("好评" + statistics.getPositive());
      neutralButton.setText("中评" + statistics.getNeutral());
      badButton.setText("差评" + statistics.getNegative());
    }
  }

  @Override
  protected void onListItemClick(Object info) {

  }

  /**
   * 加载数据
   */
  @Override
  protected void loadData() {

    // getStartIndex() - 1 shifts the base class's start index down by one, so a start index of 1
    // is sent as 0; the 1 and 4 are fixed arguments.
    shopApi.loadAppraises(messageHandler, shopId, 1,
        4, filterType, getStartIndex() - 1,
        getPageSize());

  }

  /**
   * 数据初始化
   */
  @Override
  protected void buildConvertData() {
    super.buildConvertData();
    shopId = getArguments().getLong("shopId");
    // Posted only after shopId is read; onClick posts the same message after each filter change.
    messageHandler.sendEmptyMessage(1000001);
  }

  @Override
  protected void buildConvertView(View view) {
    super.buildConvertView(view);
    ratingBar = (RatingBar) view.findViewById(R.id.rb_ratingBar);
    averageView = (TextView) view.findViewById(R.id.tv_appralse_average);
    allButton = (RadioButton) view.findViewById(R.id.bt_appralse_all);
    goodButton = (RadioButton) view.findViewById(R.id.bt_appralse_2);
    neutralButton = (RadioButton) view.findViewById(R.id.bt_appralse_3);
    badButton = (RadioButton) view.findViewById(R.id.bt_appralse_4);
    container = (LinearLayout) view.findViewById(R.id.lin_shop_appralse);
    container.setFocusable(false);
    listView.setFocusable(false);

  }

  @Override
  protected void buildListeners() {
    super.buildListeners();
    allButton.setOnClickListener(this);
    goodButton.setOnClickListener(this);
    neutralButton.setOnClickListener(this);
    badButton.setOnClickListener(this);
    if (scrollView != null) {
      // Only these two host activities supply a threshold. In any other host the list gets no
      // touch listener, even when scrollView is set.
      if (getActivity() instanceof ShopFragmentActivity) {
        ShopFragmentActivity activity = (ShopFragmentActivity) getActivity();
        ParentScrollTouchListener listener = new ParentScrollTouchListener(
            getActivity(), scrollView, activity.threshold);
        listView.setOnTouchListener(listener);
      }
      else if (getActivity() instanceof TravelFragmentActivity) {
        TravelFragmentActivity activity = (TravelFragmentActivity) getActivity();
        ParentScrollTouchListener listener = new ParentScrollTouchListener(
            getActivity(), scrollView, activity.fadeThreshold);
        listView.setOnTouchListener(listener);
      }

    }

  }

  @Override
  protected void onEmptyView() {
    showRefreshState(R.drawable.img_no_appr, "该店铺暂无评价");
  }

  @Override
  protected void init() {
    super.init();
    appraiseStore = new DataManager(getApplicationContext());

  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.bt_appralse_all :
        // Filter codes are all 0, positive 1, neutral 2 and negative 3. Before any click
        // filterType is -1, so the first load sends -1.
        filterType = 0;
        messageHandler.sendEmptyMessage(1000001);
        break;
      case R.id.bt_appralse_2 :
        filterType = 1;
        messageHandler.sendEmptyMessage(1000001);
        break;
      case R.id.bt_appralse_3 :
        filterType = 2;
        messageHandler.sendEmptyMessage(1000001);
        break;
      case R.id.bt_appralse_4 :
        filterType = 3;
        messageHandler.sendEmptyMessage(1000001);
        break;
    }

  }

  @Override
  public int onMyCreateView() {
    return R.layout.shop_appralse_lay;
  }

}
