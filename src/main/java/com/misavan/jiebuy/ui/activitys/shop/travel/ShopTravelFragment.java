/*
 * Shows one shop's ticket list and its descriptive text inside a nested scroll layout, and starts
 * a one-ticket purchase. showData takes the ShopInfo, fills the description rows from its
 * ticket-buy info, then asks ShopBusiness for tickets; the handler adds them to the TicketAdapter
 * and resizes the list. A buy click, when the user is online, submits an order through
 * OrderRequests, loads that order and opens OrderTravelActivity with it; otherwise it opens the
 * login screen. loadingDialog is shared by all these steps: each request replaces it, failures
 * write into it, and dismissLoading closes and clears it.
 */
package com.misavan.jiebuy.ui.activitys.shop.travel;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.TicketInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.a.tickets.TicketAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.BaseFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.view.IScrollView;
import com.misavan.jiebuy.ui.activitys.common.view.ParentScrollTouchListener;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.order.travel.OrderTravelActivity;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家详情－门票
 */
public class ShopTravelFragment extends BaseFragment {

	private ListView ticketListView;
	private ListView descListView; // 介绍
	private TicketAdapter ticketAdapter;
	private SimpleAdapter descAdapter;
	/**
	 * Backing data for descAdapter; each row is a map keyed "title" and "content", matching the
	 * SimpleAdapter from-keys. showShopInfo appends without clearing, so a second showData adds
	 * the rows again.
	 */
	List<Map<String, Object>> descList = new ArrayList<Map<String, Object>>();
	private ShopInfo shopInfo;

	private ShopBusiness userManager = new ShopBusiness();
	private OrderRequests orderService = new OrderRequests();
	/**
	 * Stays null until init runs; createOrder, openOrderPage and buyListener all call through it.
	 */
	private DataManager loginManager = null;

	private ScrollView scrollView;

	/**
	 * Set from outside; while it is null the touch forwarding to the outer scroll view is skipped.
	 */
	public IScrollView outerScrollView;
	private TextView ticketNumText;

	private LoadingDialog loadingDialog;

	/**
	 * 生成订单
	 * 
	 * @param tickId
	 *            门票ID
	 * @param prodName
	 *            门票名称
	 */
	private void createOrder(final long tickId, final String prodName) {
		// The dialog stays open through both requests; it is dismissed only when openOrderPage
		// succeeds or the fragment is destroyed.
		loadingDialog = new LoadingDialog(getFragmentActivity(), "正在获取购买信息");
		// A user must be logged in (buyListener checks isOnline), and showData must have set
		// shopInfo, which supplies the shop id below.
		long userId = loginManager.loadCurrentUser(getApplicationContext())
				.getId();

		// The same value goes into the JSON "type" field and the prodType argument, so the two
		// always agree.
		int prodType = 7;

		JsonArray prodInfoArr = new JsonArray();
		JsonObject prodObj = new JsonObject();
		prodObj.addProperty("id", tickId);
		prodObj.addProperty("count", 1);
		prodObj.addProperty("type", prodType);
		prodInfoArr.add(prodObj);

		// For ticket id 42 this gives [{"id":42,"count":1,"type":7}].
		String prodInfo = new Gson().toJson(prodInfoArr);
		orderService.submitOrderId(getApplicationContext(), userId,
				shopInfo.getId(), prodInfo, prodType, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						// Success carries the new order id in the message data; the dialog stays
						// up while the order details are fetched.
						case 0:
							long orderId = msg.getData().getLong("orderId");
							openOrderPage(orderId, tickId, prodName);
							break;
						// Failure text replaces the dialog message and the dialog is left showing.
						case -1:
							if (loadingDialog != null)
								loadingDialog.setMessage(String.valueOf(msg.obj));
							break;
						}
					}
				});

	}

	/**
	 * 跳转至订单页面,加载订单信息
	 * 
	 * @param orderId
	 *            订单id
	 * @param ticketId
	 *            门票id
	 * @param ticketName
	 *            门票名称
	 */
	private void openOrderPage(long orderId, final long ticketId,
			final String ticketName) {
		long userId = loginManager.loadCurrentUser(getApplicationContext())
				.getId();

		// Success closes the dialog and opens the order screen with request code 0, passing the
		// loaded order plus the ticket id and name that createOrder received.
		orderService.loadOrderInfo(getApplicationContext(), userId, orderId,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							dismissLoading();
							OrderInfo orderData = (OrderInfo) msg.getData()
									.getSerializable("orderInfoBo");
							Intent intent = new Intent();
							intent.putExtra("orderInfoBo", orderData);
							intent.putExtra("prodId", ticketId);
							intent.putExtra("name", ticketName);
							startActivityForResult(OrderTravelActivity.class,
									intent, 0);

							break;
						case -1:
							if (loadingDialog != null)
								loadingDialog.setMessage(String.valueOf(msg.obj));
							break;
						}
					}
				});

	}

	/** 处理购票 */
	private TicketAdapter.OnBuyClickListener buyListener = new TicketAdapter.OnBuyClickListener() {

		@Override
		public void onBuyClick(View view,
				TicketAdapter.TicketViewHolder delegate, TicketInfo ticketData) {

			// Only a logged-in user can order; the others go to the password login screen and
			// nothing is submitted.
			if (loginManager.isOnline(getApplicationContext())) {
				createOrder(ticketData.getId(), ticketData.getTicketName());
			} else {
				startActivity(LoginByPwdActivity.class);
			}
		}
	};

	/**
	 * 显示商户信息
	 */
	public void showShopInfo(ShopInfo shop) {
		// Each entry becomes a row whose title gets a "● " prefix; the list height is then fixed
		// so the outer ScrollView shows every row before tickets are requested.
		List<ShopInfo.TicketBuyInfo> ticketBuyInfoList = shop
				.getTicketBuyInfoList();
		for (int i = 0; i < ticketBuyInfoList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", "● " + ticketBuyInfoList.get(i).getTitle());
			map.put("content", ticketBuyInfoList.get(i).getContent());
			descList.add(map);
		}

		descAdapter.notifyDataSetChanged();
		fixListViewHeight(descListView);
		loadingDialog = new LoadingDialog(getFragmentActivity(), "正在获取门票信息");
		userManager.loadTickets(handler, getApplicationContext(), shop.getId(),
				0, 8);
	}

	public void showData(Object... agr) {
		// Only the first argument is used, and it must be a ShopInfo or the cast throws.
		if (agr != null && agr.length > 0) {
			shopInfo = (ShopInfo) agr[0];
			showShopInfo(shopInfo);
		}

	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 加载门票
			case 1000002:
				dismissLoading();
				List<TicketInfo> templist = (List<TicketInfo>) msg.getData()
						.getSerializable("datalist");
				for (int i = 0; i < templist.size(); i++) {
					TicketInfo data = templist.get(i);
					ticketAdapter.getItems().add(data);
				}
				ticketNumText.setText("门票（" + templist.size() + "）");
				ticketAdapter.notifyDataSetChanged();
				fixListViewHeight(ticketListView);
				break;
			// Shows the failure text in the dialog and leaves it open.
			case 1000003:
				loadingDialog.setMessage(String.valueOf(msg.obj));
				break;
			}

		}
	};
	/**
	 * Clearing the field makes the null checks in the other handlers skip a dialog that is already
	 * gone.
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		
	}

	@Override
	protected void buildConvertData() {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against the list for layout params but not attached; addHeaderView then places
		// it above the tickets, starting at a count of 0.
		View headView = inflater.inflate(R.layout.title_ticket, ticketListView,
				false);
		ticketNumText = (TextView) headView.findViewById(R.id.ticketNum_tv);
		ticketNumText.setText("门票（0）");
		ticketListView.addHeaderView(headView);

		ticketAdapter = new TicketAdapter(getActivity(), buyListener);
		ticketListView.setAdapter(ticketAdapter);
		descAdapter = new SimpleAdapter(getFragmentActivity(), descList,
				R.layout.shop_travel_desc_item,
				new String[]{"title", "content"}, new int[]{R.id.title,
						R.id.content});
		descListView.setAdapter(descAdapter);
	}

	@Override
	protected void buildConvertView(View view) {

		ticketListView = (ListView) view.findViewById(R.id.lv_ticket);
		descListView = (ListView) view.findViewById(R.id.list_ticket_desc);
		scrollView = (ScrollView) view.findViewById(R.id.scroll_shop_travel);
		// Turning focus off keeps the lists from taking focus and scrolling the ScrollView on
		// their own.
		ticketListView.setFocusable(false);
		descListView.setFocusable(false);
		scrollView.setFocusable(false);

	}

	@Override
	protected void buildListeners() {
		if (outerScrollView != null) {
			// The activity is cast to TravelFragmentActivity, so whenever outerScrollView is set
			// the fragment must be hosted there.
			TravelFragmentActivity parent = (TravelFragmentActivity) getActivity();
			ParentScrollTouchListener listener = new ParentScrollTouchListener(
					getActivity(), outerScrollView, parent.fadeThreshold);
			scrollView.setOnTouchListener(listener);
		}
		// Touching a list stops the outer scroll view from intercepting while letting this
		// fragment's ScrollView intercept; returning false lets the list still handle the event.
		ticketListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (ShopTravelFragment.this.outerScrollView != null)
					ShopTravelFragment.this.outerScrollView
							.requestDisallowInterceptTouchEvent(true);
				ShopTravelFragment.this.scrollView
						.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		descListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (ShopTravelFragment.this.outerScrollView != null)
					ShopTravelFragment.this.outerScrollView
							.requestDisallowInterceptTouchEvent(true);
				ShopTravelFragment.this.scrollView
						.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
	}

	@Override
	protected void init() {

		super.init();

		loginManager = new DataManager(getApplicationContext());
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending ticket messages so the handler does not touch views after destroy.
		handler.removeCallbacksAndMessages(null);
		dismissLoading();
	}

	/**
	 * 按所有子项的高度设置ListView的高度
	 */
	public static void fixListViewHeight(ListView listView) {
		// 如果没有设置数据适配器，则ListView没有子项，返回。
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// With a header added, getAdapter returns the wrapping adapter, so the header row is
		// measured and counted too.
		for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
			View listViewItem = listAdapter.getView(index, null, listView);
			// 计算子项View 的宽高
			listViewItem.measure(0, 0);
			// 计算所有子项的高度和
			totalHeight += listViewItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 15;
		listView.setLayoutParams(params);
	}

	@Override
	public int onMyCreateView() {

		return R.layout.shop_travel_lay;
	}
}
