/*
 * Shows the goods of one order as a list and lets a row open that product's detail page in a web
 * view. init reads the order id from the launching intent and creates the user store, and
 * buildData depends on both. buildConvertView binds the views and starts the loading state.
 * buildData sends an asynchronous goods request whose reply arrives on dataHandler, then attaches
 * an adapter over the still-empty list. dataHandler hides the loading state, copies each goods
 * into cartStore and gives the adapter the received list.
 */
package com.misavan.jiebuy.ui.activitys.shop;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.vo.CartInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.a.media.ShopGoodsSimpleAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.shop.fragments.CartManager;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

public class AppraiseOrderInfoActivity extends BaseActivity implements Constants  {

	private ListView goodsListView;
	private ShopGoodsSimpleAdapter adapter;
	/**
	 * Starts empty so the adapter built in buildData has a list before the reply arrives;
	 * dataHandler later replaces it with the reply's list.
	 */
	private List<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
	private ImageView loadingIcon;
	private RelativeLayout loadingLayout;
	private AnimationDrawable loadingAnimation;
	private DataManager userStore = null;
	private Long orderId;
	private OrderRequests orderService = new OrderRequests();
	private CartInfo cartItem = new CartInfo();
	private CartManager cartStore = new CartManager();

	/**
	 * Needs buildConvertView to have bound the views and the animation; the list stays hidden
	 * while the spinner runs.
	 */
	public void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		goodsListView.setVisibility(View.GONE);
		loadingAnimation.start();
	}

	/**
	 * Called for both reply codes the handler handles (0 and -1), so the spinner is stopped
	 * whether the request succeeds or fails.
	 */
	public void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
		goodsListView.setVisibility(View.VISIBLE);
		loadingAnimation.stop();
		loadingIcon.clearAnimation();
	}

	@Override
	protected void buildConvertView() {
		goodsListView = (ListView) findViewById(R.id.appraiseOrder_list_view);
		loadingIcon = (ImageView) findViewById(R.id.iv_running);
		loadingLayout = (RelativeLayout) findViewById(R.id.lay_running);
		if (loadingLayout != null) {
			// The animation is the icon's background drawable, so the layout must give iv_running
			// an AnimationDrawable background for this cast to succeed.
			loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
		}
		showLoading();
	}

	@Override
	protected void buildData() {
		//加载数据
		orderService.loadGoodsList(getApplicationContext(), userStore.getCurrentUser().getId(), orderId, dataHandler);
		//设置适配器
		adapter = new ShopGoodsSimpleAdapter(getApplicationContext(), goodsList);
		goodsListView.setAdapter(adapter);
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	private Handler dataHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				hideLoading();
				// The reply object is taken as a List<GoodsInfo> without a check, which is why the
				// unchecked warning is suppressed.
				goodsList = (List<GoodsInfo>) msg.obj;
				// For each goods, count, price, name and id are written into the cartItem field,
				// which is then appended to cartStore.cartItems.
				for (int i = 0; i < goodsList.size(); i++) {
					cartItem.setNumber(goodsList.get(i).getProducts_count());
					cartItem.setPrice(goodsList.get(i).getPrice());
					cartItem.setGoodsName(goodsList.get(i).getName());
					cartItem.setGoodsId(goodsList.get(i).getId());
					cartStore.cartItems.add(cartItem);
				}
				// Reassigning goodsList does not change the list the adapter was built with, so
				// the new list must be handed over through setData.
				adapter.setData(goodsList);
				break;
			case -1:
				hideLoading();
				Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void buildListeners() {
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GoodsInfo goodsInfo = (GoodsInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The product id goes into the detail page address with a view-only flag, and the
				// goods name becomes the web page title.
				bundle.putString("url", "http://203.0.113.10:8080/app/product_detail.html?productId=" + goodsInfo.getId() + "&isShowOnly=true");
				bundle.putString("title", goodsInfo.getName());
				intent.putExtras(bundle);
				ActivityNavigator.startActivityWithIntent(AppraiseOrderInfoActivity.this, WebViewActivity.class, intent);
			}
		});
	}

	@Override
	protected void init() {
		isShowBack = true;
		title = "订单详情";
		userStore = new DataManager(getApplicationContext());

		// The launching intent must carry extras with a long under orderId; getLong yields 0 when
		// the key is absent.
		orderId = getIntent().getExtras().getLong("orderId");

	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_appraiseorderinfo);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping queued messages keeps a late reply from touching the views of a destroyed
		// activity.
		dataHandler.removeCallbacksAndMessages(null);
	}

}
