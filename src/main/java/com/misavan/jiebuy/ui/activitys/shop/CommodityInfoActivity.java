/*
 * Shows a product's detail page in the base web view and keeps a cart bar with item count and
 * total price in step with the shared CartManager singleton. There are two ways in: from an
 * external link (isJump), it clears the cart and fetches the goods and then the shop through
 * goodsHandler; otherwise goods and shop arrive in the intent. Page script calls exec to add or
 * subtract one unit, the cart popup edits quantities, and each change is pushed back to the page
 * through changeBuyCount. Checkout either opens a menu confirmation screen when a touch is
 * present, or submits the cart, loads the resulting order and opens the order screen.
 */
package com.misavan.jiebuy.ui.activitys.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.vo.CartInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.Touch;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.a.media.CartPopupAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.BaseWebActivity;
import com.misavan.jiebuy.ui.activitys.common.base.WebJsBridge;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.order.MenuConfirmActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderActivity;
import com.misavan.jiebuy.ui.activitys.share.ShareDialogHelper;
import com.misavan.jiebuy.ui.activitys.shop.fragments.CartManager;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.JsonUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.slowjournalism.R;

import java.util.List;

import org.json.JSONObject;

public class CommodityInfoActivity extends BaseWebActivity {

	private TextView cartCountView;
	private TextView totalPriceView;
	private Button confirmButton;
	private LinearLayout cartLayout;
	/**
	 * True when opened from an external link; on that path goodsInfo stays null until goodsHandler
	 * receives the goods.
	 */
	private boolean fromJump;

	private GoodsInfo goodsInfo;
	private ShopInfo shopInfo;
	private ShopBusiness goodsService = new ShopBusiness();
	private OrderRequests orderService = new OrderRequests();
	/**
	 * Units of this page's goods held in the cart; it is the value the page script receives
	 * through changeBuyCount.
	 */
	private int buyCount;
	private long goodsId;
	private LoadingDialog loadingDialog;
	private DataManager cartCache;

	private DataManager userStore;
	private CartPopupAdapter popupAdapter;
	private PopupWindow cartPopup;
	private ImageButton shareButton;
	private ImageButton collectButton;
	private ShareDialogHelper shareHelper;
	private Touch touch;
	/**
	 * Replaced in init by the intent value; passed on to the order screen only when not empty.
	 */
	private String prevWaveCode = CommodityInfoActivity.placeholderString;
	private long shopId = 0;
	private boolean collected = false;

	@Override
	protected void backActivityBeAction() {
		super.backActivityBeAction();
		setResult(999);
	}

	@Override
	protected void buildConvertView() {
		super.buildConvertView();
		cartCountView = (TextView) findViewById(R.id.tv_buynumber);
		totalPriceView = (TextView) findViewById(R.id.tv_shopping_money);
		confirmButton = (Button) findViewById(R.id.tv_determine);
		cartLayout = (LinearLayout) findViewById(R.id.car_relay);
		collectButton = (ImageButton) findViewById(R.id.ib__nav_collect);
		shareButton = (ImageButton) findViewById(R.id.ib__nav_share);
		collectButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		// On the external-link path goodsInfo is not loaded yet, so the icon falls to the plain
		// state here and is set again in goodsHandler once shop info arrives.
		if (!fromJump && AppUtils.isFlagSet(goodsInfo.getIcons(), 0)) {//是否收藏
			collectButton.setImageResource(R.drawable.nav_collect_pressed);
			collected = true;
		} else {
			collectButton.setImageResource(R.drawable.nav_collect);
			collected = false;
		}
	}

	@Override
	protected void buildData() {
		// Count and total come from the shared cart; the count badge is hidden whenever the cart
		// holds no goods.
		cartCountView.setText(CartManager.getInstance().getTotalCount());
		if (CartManager.getInstance().getGoods().size() > 0) {
			if (!cartCountView.isShown()) {
				cartCountView.setVisibility(View.VISIBLE);
			}
		} else {
			cartCountView.setVisibility(View.GONE);
		}
		totalPriceView.setText(CartManager.getInstance().getTotalPrice());
		// On the external-link path the visit is recorded later, in goodsHandler after shop info
		// arrives, because goodsInfo is still null here.
		if (!fromJump) {// 如果不是从外部链接跳转过来的
			goodsService.markVisit(getApplicationContext(), goodsInfo.getId(), 2);
		}

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private Handler goodsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取商品
				goodsInfo = (GoodsInfo) msg.obj;
				// The shop reply comes back to this same handler as 2000007, using the shopId read
				// from the intent.
				goodsService.loadShopDetail(goodsHandler, getApplicationContext(), shopId, 0.0, 0.0);
				break;
			case -1:// 失败
				dismissLoading();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			case 2000007:// 获取店铺信息
				shopInfo = (ShopInfo) msg.obj;
				if (AppUtils.isFlagSet(goodsInfo.getIcons(), 0)) {//是否收藏
					collectButton.setImageResource(R.drawable.nav_collect_pressed);
					collected = true;
				} else {
					collectButton.setImageResource(R.drawable.nav_collect);
					collected = false;
				}
				goodsService.markVisit(getApplicationContext(), goodsInfo.getId(), 2);
				buyCount = CartManager.getInstance().getGoodsCount(goodsInfo.getId());
				// loadingDialog exists only on the external-link path; dismissLoading ignores
				// null.
				dismissLoading();
				break;
			case 9001:// 加载完成 加载第一次数量
				// Sent when the page finishes loading and after popup edits or a cart clear, so
				// the page shows the current count.
				loadJs("javascript:changeBuyCount(" + buyCount + ");");
				break;
			case 1002:// 加载价格 数量 总价
				loadJs("javascript:changeBuyCount(" + buyCount + ");");
				cartCountView.setText(CartManager.getInstance().getTotalCount());
				if (CartManager.getInstance().getGoods().size() > 0) {
					if (!cartCountView.isShown()) {
						cartCountView.setVisibility(View.VISIBLE);
					}
				} else {
					cartCountView.setVisibility(View.GONE);
				}
				totalPriceView.setText(CartManager.getInstance().getTotalPrice());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reply codes for the collect toggle: 2000001 shows the plain icon, 0 the pressed one, and -1
	 * shows the error text.
	 */
	private Handler collectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2000001:// 取消收藏
				collectButton.setImageResource(R.drawable.nav_collect);
				collected = false;
				break;
			case 0:// 收藏
				collectButton.setImageResource(R.drawable.nav_collect_pressed);
				collected = true;
				break;
			case -1:// 失败
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void buildListeners() {
		confirmButton.setOnClickListener(this);
		cartLayout.setOnClickListener(this);
	}

	@Override
	@JavascriptInterface
	public void exec(String data) {
		// Only action 1002 is handled. add raises buyCount only when addToCart succeeds and
		// returns otherwise; sub is ignored at zero, otherwise it lowers buyCount and calls
		// replaceCartItem. Example: buyCount 2 with sub gives 1, and the page gets
		// changeBuyCount(1). The view refresh goes through goodsHandler rather than being done in
		// the callback.
		ApiCallbacks.JsonCallback callback = new ApiCallbacks.JsonCallback() {
			@Override
			public void onJson(int action, JSONObject json) {
				// A missing operate yields "", so neither branch runs but 1002 is still sent and
				// the bar is refreshed.
				String targetJson = JsonUtils.optString(json, "operate", "");
				switch (action) {
				case 1002:// 添加商品
					if (targetJson.equals("add")) {
						if (goodsService.addToCart(getApplicationContext(), goodsInfo)) {
							buyCount = buyCount + 1;
						} else {
							return;
						}
					} else if (targetJson.equals("sub")) {
						if (buyCount == 0) {
							return;
						} else {
							buyCount = buyCount - 1;
							goodsService.replaceCartItem(goodsInfo);
						}
					}
					goodsHandler.sendEmptyMessage(action);
					break;
				default:
					break;
				}
			}
		};

		// Any call less than 1000 ms after the last accepted one is dropped; for example a second
		// tap 600 ms later does nothing. startTime belongs to the base class.
		if ((System.currentTimeMillis() - startTime) > 1000L) {// 过滤快速点击
			startTime = System.currentTimeMillis();
			// The bridge gets the current title text, or null when there is no title view.
			String title = tv_title != null ? String.valueOf(tv_title.getText()) : null;
			WebJsBridge webJsBridge = new WebJsBridge(this, title);
			webJsBridge.dispatchWithCallback(data, callback);
		}

	};

	@Override
	protected void init() {
		super.init();
		cartCache = new DataManager(getApplicationContext());
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			fromJump = bundle.getBoolean("isJump", false);
			url = bundle.getString("url");
			title = bundle.getString("title");
			prevWaveCode = bundle.getString("prevWaveCode");
			touch = (Touch) bundle.getSerializable("touch");
			if (fromJump) {// 如果是外部链接过来的
				// Ids arrive as strings on this path. The goods request is sent before the shared
				// cart and goods list are emptied, and its reply lands on goodsHandler. The dialog
				// created here is closed on failure or when shop info arrives.
				goodsId = NumberUtils.toLong(bundle.getString("prodId", ""));
				shopId = NumberUtils.toLong(bundle.getString("shopId", ""));
				goodsService.loadGoodsDetail(goodsHandler, getApplicationContext(), goodsId);
				CartManager.getInstance().clearCart();
				CartManager.getInstance().goodsItems.clear();
				loadingDialog = new LoadingDialog(this, "正在加载......");
			} else {
				// Without the jump flag, the intent must carry goodsInfo, since getId is called on
				// it at once.
				goodsInfo = (GoodsInfo) bundle.getSerializable("goodsInfo");
				shopInfo = (ShopInfo) bundle.getSerializable("shopInfo");
				shopId = (long) bundle.getLong("shopId", 0);
				buyCount = CartManager.getInstance().getGoodsCount(goodsInfo.getId());
				goodsId = goodsInfo.getId();
			}
		}
		userStore = new DataManager(getApplicationContext());
		shareHelper = new ShareDialogHelper(this);
	}

	@SuppressWarnings("unchecked")
	class WindowAlphaResetListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}
	}

	@SuppressWarnings("deprecation")
	private void showCartPopup(final View anchor) {
		View popupView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.popupwindow_goodscar, null);
		TextView clearTv = (TextView) popupView.findViewById(R.id.goodscar_cleartv);
		ListView listView = (ListView) popupView.findViewById(R.id.goodscar_listview);
		popupAdapter = new CartPopupAdapter(popupView.getContext(), CartManager.getInstance().getGoods(), new CartPopupAdapter.CartListener() {
			@Override
			public void onMinus(View view, final CartPopupAdapter.CartViewHolder holder, GoodsInfo goodsItem) {
				// Uses the same replaceCartItem call as exec's sub action; the popup is dismissed
				// once the cart holds no goods, before the bar is refreshed.
				goodsService.replaceCartItem(goodsItem);
				if (CartManager.getInstance().getGoods().size() == 0) {
					cartPopup.dismiss();
				}
				totalPriceView.setText(CartManager.getInstance().getTotalPrice());
				cartCountView.setText(CartManager.getInstance().getTotalCount());
				if (CartManager.getInstance().getGoods().size() > 0) {
					if (!cartCountView.isShown()) {
						cartCountView.setVisibility(View.VISIBLE);
					}
				} else {
					cartCountView.setVisibility(View.GONE);
				}
				popupAdapter.notifyDataSetChanged();
				if (goodsItem.getId() == CommodityInfoActivity.this.goodsId) {
					CommodityInfoActivity.this.buyCount = CartManager.getInstance().getGoodsCount(CommodityInfoActivity.this.goodsId);
					if (buyCount < 0) CommodityInfoActivity.this.buyCount = 0;
					goodsHandler.sendEmptyMessage(9001);
				}
			}

			@Override
			public void onAdd(View view, final CartPopupAdapter.CartViewHolder holder, GoodsInfo goodsInfo) {
				// Nothing is refreshed when addToCart refuses the goods.
				if (goodsService.addToCart(getApplicationContext(), goodsInfo)) {
					int[] startLocation = new int[2];
					view.getLocationInWindow(startLocation);
					totalPriceView.setText(CartManager.getInstance().getTotalPrice());
					cartCountView.setText(CartManager.getInstance().getTotalCount());
					if (CartManager.getInstance().getGoods().size() > 0) {
						if (!cartCountView.isShown()) {
							cartCountView.setVisibility(View.VISIBLE);
						}
					} else {
						cartCountView.setVisibility(View.GONE);
					}
					popupAdapter.notifyDataSetChanged();
					if (goodsInfo.getId() == CommodityInfoActivity.this.goodsId) {
						CommodityInfoActivity.this.buyCount = CartManager.getInstance().getGoodsCount(CommodityInfoActivity.this.goodsId);
						if (buyCount < 0) CommodityInfoActivity.this.buyCount = 0;
						goodsHandler.sendEmptyMessage(9001);
					}
				}
			}

		});
		listView.setAdapter(popupAdapter);
		// Full width, 400 px high, focusable and outside-touchable, so a tap outside closes it.
		cartPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, 400, true);
		cartPopup.setFocusable(true);
		cartPopup.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		cartPopup.setBackgroundDrawable(dw);
		clearTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing empties both the goods list and the cart items, then sets buyCount to 0
				// and tells the page before closing.
				CartManager.getInstance().getGoods().clear();
				CartManager.getInstance().clearCart();
				popupAdapter.notifyDataSetChanged();
				totalPriceView.setText(CartManager.getInstance().getTotalPrice());
				cartCountView.setText(CartManager.getInstance().getTotalCount());
				if (CartManager.getInstance().getGoods().size() > 0) {
					if (!cartCountView.isShown()) {
						cartCountView.setVisibility(View.VISIBLE);
					}
				} else {
					cartCountView.setVisibility(View.GONE);
				}
				CommodityInfoActivity.this.buyCount = 0;
				goodsHandler.sendEmptyMessage(9001);
				cartPopup.dismiss();
			}
		});
		// Dims the window to half opacity while the popup is up; WindowAlphaResetListener undoes
		// this on dismiss.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		cartPopup.setOnDismissListener(new WindowAlphaResetListener());
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// The popup's top is the anchor's screen y minus the popup height, so it sits just above
		// the bar: an anchor at y 1500 puts it at 1100.
		cartPopup.showAtLocation((View) anchor.findViewById(R.id.iv_shopping_cart), Gravity.NO_GRAVITY, location[0], location[1] - cartPopup.getHeight());
		cartPopup.update();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the order screen: any result other than 9001 closes this page, clearing the
		// cart first on the external-link path. Request 1 is menu confirmation, whose RESULT_OK is
		// passed up before closing.
		if (requestCode == 0) {
			if (resultCode != 9001)// 当返回的时候清空购物车
			{
				if (fromJump) {
					CartManager.getInstance().clearCart();
				}
				finish();
			}
		} else if (resultCode == RESULT_OK && requestCode == 1) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib__nav_collect:
			// The reply lands on collectHandler, which sets the icon and the collected flag from
			// its code.
			if (collected) {
				goodsService.confirmOrder(collectHandler, getApplicationContext(), goodsInfo.getId());
			} else {
				goodsService.cancelOrder(collectHandler, getApplicationContext(), goodsInfo.getId());
			}
			break;
		case R.id.car_relay:
			if (CartManager.getInstance().getGoods().size() == 0) {
				Toast.makeText(getApplicationContext(), "购物车里没有商品", Toast.LENGTH_SHORT).show();
			} else {
				showCartPopup(v);
			}
			break;
		case R.id.tv_determine:
			checkout();
			break;
		case R.id.ib__nav_share:
			// Sharing waits until goodsInfo is known. The text carries the price, the link carries
			// the product id with a share flag, and the logo is the image.
			if (goodsInfo != null) {
				String title = goodsInfo.getName();
				String content = "仅售" + goodsInfo.getPrice() + "，强烈推荐！我在小九发现一个不错的商品，赶快来看看吧。";
				String url = "http://203.0.113.10:8080/app/touch/product_detail.html?productId=" + goodsInfo.getId() + "&isShare=true";
				String logoUrl = String.valueOf(goodsInfo.getLogo());
				shareHelper.setShareContentWithImage(url, title, content, "", logoUrl);
				shareHelper.showShareDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the order for dataId. On success it closes the dialog and opens the order screen with
	 * request 0, whose result onActivityResult handles; on failure the dialog shows the error
	 * text.
	 */
	private void createOrder(final long dataId) {
		// Requires a current user; checkout only leads here after isOnline has passed.
		final long userId = userStore.loadCurrentUser(getApplicationContext()).getId();
		orderService.loadOrderInfo(getApplicationContext(), userId, dataId, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					dismissLoading();
					Bundle bundle = msg.getData();
					OrderInfo orderInfo = (OrderInfo) bundle.getSerializable("orderInfoBo");
					Intent intent = new Intent();
					intent.putExtra("orderInfoBo", orderInfo);
					if (!CommonUtils.isEmpty(prevWaveCode)) {
						intent.putExtra("prevWaveCode", prevWaveCode);
					}
					startActivityForResult(OrderActivity.class, intent, 0);
					break;
				case -1:
					loadingDialog.setMessage(String.valueOf(msg.obj));
					break;
				}
			}
		});
	}

	private void checkout() {
		// Needs at least one cart item. A user who is not online is sent to login; with a touch
		// the menu confirmation screen opens with request 1; otherwise the cart is submitted
		// directly.
		if (CartManager.getInstance().cartItems.size() > 0) {
			if (cartCache.isOnline(getApplicationContext())) {
				if (touch != null) {
					Intent intent = new Intent();
					intent.putExtra("shopId", shopId);
					intent.putExtra("touch", touch);
					startActivityForResult(MenuConfirmActivity.class, intent, 1);
				} else {
					createOrderFromCart();
				}
			} else {
				startActivity(LoginByPwdActivity.class);
			}
		} else {
			ToastUtils.showToast(getApplicationContext(), "请添加商品！");
		}

	}

	/**
	 * Builds one JSON object per cart item with a fixed type of 1; two items give
	 * [{"id":5,"count":2,"type":1},{"id":8,"count":1,"type":1}]. The returned orderId is passed on
	 * to createOrder. shopInfo must already be set, from the intent or from goodsHandler's 2000007
	 * branch.
	 */
	private void createOrderFromCart() {
		loadingDialog = new LoadingDialog(this, "正在获取购买信息");
		long userId = userStore.loadCurrentUser(getApplicationContext()).getId();
		// This local shadows the field and takes the id from shopInfo, not from the intent.
		long shopId = shopInfo.getId();
		List<CartInfo> cartItems = CartManager.getInstance().cartItems;
		JsonArray goodsArray = new JsonArray();
		JsonObject goodsItem;
		for (CartInfo cartItem : cartItems) {
			goodsItem = new JsonObject();
			goodsItem.addProperty("id", cartItem.getGoodsId());
			goodsItem.addProperty("count", cartItem.getNumber());
			goodsItem.addProperty("type", 1);
			goodsArray.add(goodsItem);
		}
		String products = new Gson().toJson(goodsArray);
		orderService.submitOrderId(getApplicationContext(), userId, shopId, products, 1, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Bundle bundle = msg.getData();
					long dataId = bundle.getLong("orderId");
					createOrder(dataId);
					break;
				case -1:
					loadingDialog.setMessage(String.valueOf(msg.obj));
					break;
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The share library is started before the base setup and stopped in onDestroy.
		ShareSDK.initSDK(this); // 初始化ShareSdk
		super.onCreate(savedInstanceState, R.layout.activity_commodity_info_lay);
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
		// Clearing both handlers stops late replies from touching destroyed views; any dialog
		// still shown is closed.
		goodsHandler.removeCallbacksAndMessages(null);
		collectHandler.removeCallbacksAndMessages(null);
		dismissLoading();
	}

	/**
	 * Nulling the field after dismissing makes repeated calls harmless and lets a later path
	 * create a fresh dialog.
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onWebViewLodingFinish() {
		// Sends the starting buyCount to the page once it has loaded, since changeBuyCount can
		// only run after that.
		goodsHandler.sendEmptyMessage(9001);
	}

}
