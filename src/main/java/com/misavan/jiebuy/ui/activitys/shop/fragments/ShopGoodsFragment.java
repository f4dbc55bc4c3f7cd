/*
 * Shows a shop's menu categories beside the goods of the selected category, and lets the user add
 * goods to the cart, mark favourites and check out. setData passes in the shop, which updates the
 * free-shipping tip and asks ShopBusiness for the menus. The reply reaches messageHandler, which
 * fills menuList and the first menu's goods. Cart contents live in CartManager, which is emptied
 * when the data is built and again on the cancel callback. Checkout either opens
 * MenuConfirmActivity when a Touch argument exists, or submits the cart as JSON, loads the
 * resulting order and opens OrderActivity, showing progress in one LoadingDialog.
 */
package com.misavan.jiebuy.ui.activitys.shop.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.vo.CartInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.MenuInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.Touch;
import com.misavan.jiebuy.ui.a.media.ShopGoodsAdapter;
import com.misavan.jiebuy.ui.a.media.ShopMenuAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.BaseFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.view.IScrollView;
import com.misavan.jiebuy.ui.activitys.common.view.ParentScrollTouchListener;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.order.MenuConfirmActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderActivity;
import com.misavan.jiebuy.ui.activitys.shop.CommodityInfoActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.slowjournalism.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品Fragment
 * @ClassName: ShopGoodsFragment 
 
 */
public class ShopGoodsFragment extends BaseFragment implements Constants {

	private ListView menuListView;
	private ListView goodsListView;
	private List<MenuInfo> menuList;
	private List<GoodsInfo> goodsList;
	private ShopMenuAdapter menuAdapter;
	public ShopGoodsAdapter goodsAdapter;
	private ShopInfo shopInfo;
	public FrameLayout frameLay;
	/**
	 * Holds the last menu reply taken from the 1000002 message's "datalist" entry.
	 */
	private List<Serializable> dataList;
	private LoadingDialog loadingDialog;
	/**
	 * Read from the arguments in init. When it is non-null, checkout goes to MenuConfirmActivity
	 * instead of submitting the cart, and it is also passed on to the goods detail screen.
	 */
	private Touch touch;
	
	private TextView baoyouText;			//包邮
	
	private ShopBusiness favoriteBiz = new ShopBusiness();
	private OrderRequests orderBiz = new OrderRequests();
	
	private DataManager accountStore = null;

	/**
	 * Overwritten in init from the arguments, so it is null when newInstance got an empty code; it
	 * is forwarded to OrderActivity and the detail screen only when non-empty.
	 */
	private String prevWaveCode = placeholderString;
	/** 店铺编号 */
	private long shopId = 0;

	/**
	 * 
	* 功能描述: 使用此方法，请注意参数的顺序
	 */
	public static ShopGoodsFragment newInstance(String prevWaveCode,long shopId,Touch touch) {
		ShopGoodsFragment f = new ShopGoodsFragment();
		Bundle args = new Bundle();
		args.putLong("shopId",shopId);
		// Empty codes and a null touch are left out of the bundle, so init reads them back as
		// null; shopId is always stored.
		if (!CommonUtils.isEmpty(prevWaveCode)) {
			args.putString("prevWaveCode", prevWaveCode);
		}
		if( touch!=null ){
			args.putSerializable("touch",touch);
		}
		f.setArguments(args);
		return f;
	}

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 999 clears the cart; 0 and 2000001 are the favourite and unfavourite
			// replies, carrying the goods id as a Long; 1000002 and 1000003 are menu load success
			// and failure; -1 shows the error text as a toast.
			switch (msg.what) {
				case 999:
					/**清除缓存*/
					CartManager.getInstance().getGoods().clear();
					CartManager.getInstance().clearCart();
					// goodsAdapter is null until buildConvertData runs.
					if( goodsAdapter!=null ){
						goodsAdapter.notifyDataSetChanged();
					}
					break;
				case 2000001: // 取消收藏
					updateFavorite(((Long) msg.obj).longValue(), false);
					break;
				case 0: // 收藏
					updateFavorite(((Long) msg.obj).longValue(), true);
					break;
				case 1000002: // 成功
					// Menus are appended to menuList, and only the first menu (i == 0) also fills
					// goodsList, so the goods panel opens on the first category. The lists and
					// adapters come from buildConvertData, which must have run before this reply
					// arrives.
					dataList = (List<Serializable>) msg.getData().getSerializable("datalist");
					for(int i=0;i<dataList.size();i++){
						MenuInfo item = (MenuInfo) dataList.get(i);
						menuList.add(item);
						if(i==0){
							List<GoodsInfo> goodsList_ = item.getProducts();
							for (GoodsInfo o : goodsList_) {
								GoodsInfo info = (GoodsInfo) o;
								goodsList.add(info);
							}
						}
					}
					menuAdapter.notifyDataSetChanged();
					goodsAdapter.notifyDataSetChanged();
					// callback is optional; it tells the host activity whether the menu load
					// worked, with the error text on failure.
					if( callback!=null ){
						callback.onRequestResult(true, null);
					}
				    break;
				case 1000003: //失败
					if( callback!=null ){
						callback.onRequestResult(false, String.valueOf(msg.obj));
					}
					break;
				case -1: // fail
					CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
					break;
			}
		}
	};
	
	/**
	 * Second step of the non-Touch checkout, reached from submitCart's success. It dismisses or
	 * updates the LoadingDialog that submitCart created, so calling it before submitCart would hit
	 * a null dialog.
	 */
	private void createOrder(long orderId) {
		long userId = accountStore.loadCurrentUser(getApplicationContext()).getId();
		orderBiz.loadOrderInfo(getApplicationContext(), userId, orderId, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						loadingDialog.dismiss();

						OrderInfo orderInfoBo = (OrderInfo) msg.getData().getSerializable("orderInfoBo");

						Intent intent = new Intent();
						intent.putExtra("orderInfoBo", orderInfoBo);
						
						if (!CommonUtils.isEmpty(prevWaveCode)) {
							intent.putExtra("prevWaveCode", prevWaveCode);
						}
						
						// Request code 0 is used for the order screen; the goods detail and menu
						// confirm screens use 1.
						startActivityForResult(OrderActivity.class,
								intent, 0);
						break;
					case -1: // fail
						loadingDialog.setMessage(String.valueOf(msg.obj));
						break;
				}
			}
		});
	}

	/**
	 * Finds the first adapter item with the given id. Favouriting sets bit 0 of its icons;
	 * unfavouriting masks the icons with 126. Either way the reload listeners fire and a toast is
	 * shown. The list is redrawn even when no item matched.
	 */
	private void updateFavorite(long goodsId, boolean isFavorite) {
		List<GoodsInfo> list = goodsAdapter.getItems();
		for (int i = 0; i < list.size(); i++) {
			GoodsInfo item = list.get(i);
			if (item.getId() == goodsId) {
				if (isFavorite) {
					item.setIcons(item.getIcons() | 1);
					notifyCartChanged();
					CommonUtils.showToastIfNotEmpty(getApplicationContext(), "收藏成功");
				} else {
					notifyCartChanged();
					item.setIcons(item.getIcons() & 126);
					CommonUtils.showToastIfNotEmpty(getApplicationContext(), "收藏已取消");
				}
				break;
			}
		}
		goodsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Both listeners are static fields of ApiCallbacks set elsewhere; each is called only if
	 * present.
	 */
	private void notifyCartChanged() {
		if (ApiCallbacks.primaryReloadListener != null) {
			ApiCallbacks.primaryReloadListener.onReload();
		}
		if (ApiCallbacks.secondaryReloadListener != null) {
			ApiCallbacks.secondaryReloadListener.onReload();
		}
	}
	
	/**
	 * 更新免邮提醒
	 */
	private void updateFreeShippingTip() {
		// Returns without change while either the shop or the text view is missing.
		if ( shopInfo == null || baoyouText == null) {
			return;
		}

		// The shop's map holds the out-of-town (outFuFree) and local (loFuFree) thresholds as
		// Double; a missing or non-positive value means no offer. With 99.0 and 49.0 both parts
		// are joined into one text, and a Double is appended as 99.0, not 99.
		Double heavyFreePackageFee = (Double) shopInfo.getCar().get("outFuFree");
		Double lightFreePackageFee = (Double) shopInfo.getCar().get("loFuFree");
		if (null != heavyFreePackageFee && heavyFreePackageFee > 0
				&& null != lightFreePackageFee && lightFreePackageFee > 0) {
			// 外地和本地
			baoyouText.setVisibility(View.VISIBLE);
			baoyouText.setText(new StringBuilder().append("外地满")
					.append(heavyFreePackageFee).append("包邮").append("，")
					.append("本地满").append(lightFreePackageFee)
					.append("包邮").append("！"));
		} else if (null != heavyFreePackageFee && heavyFreePackageFee > 0) {
			// 外地
			baoyouText.setVisibility(View.VISIBLE);
			baoyouText.setText(new StringBuilder().append("外地满")
					.append(heavyFreePackageFee).append("包邮").append("！"));
		} else if (null != lightFreePackageFee && lightFreePackageFee > 0) {
			// 本地
			baoyouText.setVisibility(View.VISIBLE);
			baoyouText.setText(new StringBuilder().append("本地满")
					.append(lightFreePackageFee).append("包邮").append("！"));
		} else {
			// 都不满足免邮要求
			baoyouText.setText("");
			baoyouText.setVisibility(View.GONE);
		}
	}
	
	/*
	 * 提交购物车
	 */
	private void submitCart() {
		/** 显示加载提示 **/
		loadingDialog = new LoadingDialog(getFragmentActivity(),
				"正在获取购买信息");

		// accountStore is created in init, and checkout calls this method only after isOnline
		// succeeded.
		long userId = accountStore.loadCurrentUser(getApplicationContext()).getId();

		// 获取购物车里面的商品
		List<CartInfo> cartItems = CartManager.getInstance().cartItems;
		// Each cart line becomes an object with id, count and type 1. A cart holding goods 7 with
		// number 2 serialises to [{"id":7,"count":2,"type":1}].
		JsonArray goodsArray = new JsonArray();
		for (CartInfo goodsInfo : cartItems) {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("id", goodsInfo.getGoodsId());
			jsonObject.addProperty("count", goodsInfo.getNumber());
			jsonObject.addProperty("type", 1);
			goodsArray.add(jsonObject);
		}
		// 将购物车里面的商品存成字符串传过去
		String goodsIds = new Gson().toJson(goodsArray);
		// shopInfo comes from setData, so a checkout before the shop is set fails here. On success
		// the returned order id goes to createOrder; on failure the dialog shows the error text.
		orderBiz.submitOrderId(getApplicationContext(), userId, shopInfo.getId(), goodsIds, 1, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						long orderId = msg.getData().getLong("orderId");
						createOrder(orderId);
						break;
					case -1: // fail
						loadingDialog.setMessage(String.valueOf(msg.obj));
						break;
				}
			}
		});
	}
	
	public void checkout(){
        // Order of checks: an empty cart shows a toast, logged-out users go to login, a Touch
        // argument leads to MenuConfirmActivity with request code 1, and only otherwise is the
        // cart submitted.
        if (CartManager.getInstance().cartItems.size() > 0) {
            if (accountStore.isOnline(getApplicationContext())) {
                if( touch!=null ){
                    // 跳转到填写订单页面
                    Intent intent = new Intent();
                    intent.putExtra("shopId", shopId);
                    intent.putExtra("touch", touch);
                    startActivityForResult(MenuConfirmActivity.class,intent,1);
                    return;
                }
                submitCart();
            } else {
                startActivity(LoginByPwdActivity.class);
            }
        }else{
            ToastUtils.showToast(getApplicationContext(),"请添加商品！");
        }
	}
	
	/**
	 * The inner adapter listener calls this one after add and minus clicks without a null check,
	 * so it must be set before the user taps.
	 */
	public void setGoodsListener(ShopGoodsAdapter.OnGoodsClickListener listener) {
		goodsListener = listener;
	}

	/**
	 * Must be set before buildListeners runs for the lists to get the parent-scroll touch
	 * handling.
	 */
	public IScrollView scrollView;
	
	ShopFragmentActivity.RequestCallback callback;
	public void setCallback(ShopFragmentActivity.RequestCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Only the first argument, a ShopInfo, is read. The menus for its id come back through
	 * messageHandler as code 1000002 or 1000003.
	 */
	public void setData(Object... args) {
		if (args != null && args.length > 0) {
			shopInfo = (ShopInfo) args[0];
			updateFreeShippingTip();
			favoriteBiz.loadMenus(messageHandler, getApplicationContext(),shopInfo.getId(),-1, 0, 500);
		}  
	}
	
	@Override
	public void onClick(View v) {
	}

	public ShopGoodsAdapter.OnGoodsClickListener goodsListener;

	@Override
	protected void buildConvertData() {
		// The shared cart is emptied each time this fragment builds its data, so this screen
		// starts with an empty cart.
		CartManager.getInstance().clearCart(); 
		CartManager.getInstance().getGoods().clear(); 
		menuList = new ArrayList<MenuInfo>();
		goodsList = new ArrayList<GoodsInfo>();
        menuAdapter = new ShopMenuAdapter(getFragmentActivity(),menuList);
		goodsAdapter = new ShopGoodsAdapter(getFragmentActivity(), goodsList, new ShopGoodsAdapter.OnGoodsClickListener() {
			@Override
			public void onAddClick(View v, ShopGoodsAdapter.ViewHolder vh, GoodsInfo goodsInfo) {
				// addToCart returns whether the goods were added; only then is the list redrawn
				// and the outer listener told.
				if (favoriteBiz.addToCart(getApplicationContext(), goodsInfo)) {
					goodsAdapter.notifyDataSetChanged();
					goodsListener.onAddClick(v, vh, goodsInfo);
				}
			}

			@Override
			public void onCollectClick(View v, ShopGoodsAdapter.ViewHolder vh, GoodsInfo goodsInfo) {

				// 如果未登录，不能收藏
				if (accountStore.isOnline(getApplicationContext())) {
					// Bit 0 of the icons picks which ShopBusiness call is sent. The reply arrives
					// on messageHandler as code 0 or 2000001 and is applied by updateFavorite.
					if (AppUtils.isFlagSet(goodsInfo.getIcons(), 0)) {
						favoriteBiz.confirmOrder(messageHandler, getApplicationContext(),
								goodsInfo.getId());
					} else {
						favoriteBiz.cancelOrder(messageHandler, getApplicationContext(),
								goodsInfo.getId());
					}
				} else {
					startActivity(LoginByPwdActivity.class);
				}
			}

			@Override
			public void onMinusClick(View v, ShopGoodsAdapter.ViewHolder vh, GoodsInfo goodsInfo) {
				favoriteBiz.replaceCartItem(goodsInfo);
				goodsAdapter.notifyDataSetChanged();
				goodsListener.onCollectClick(v, vh, goodsInfo);
			}
		});
		menuListView.setAdapter(menuAdapter);
		goodsListView.setAdapter(goodsAdapter);
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// position indexes goodsList, which holds only the current menu's goods. The
					// detail screen gets a page address built from the goods id, plus the goods,
					// shop, shopId and touch, and opens with request code 1.
					GoodsInfo goodsInfo = goodsList.get(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("url",
							"http://203.0.113.10:8080/app/product_detail.html?productId="
									+ goodsInfo.getId());
					bundle.putString("title",
							goodsInfo.getName());
					bundle.putSerializable("goodsInfo", goodsInfo);
					if (!CommonUtils.isEmpty(prevWaveCode)) {
						bundle.putString("prevWaveCode", prevWaveCode);
					}
					bundle.putLong("shopId", shopId);//店铺Id
					bundle.putSerializable("touch", touch);
					bundle.putSerializable("shopInfo", shopInfo);//店铺信息
					intent.putExtras(bundle);
					startActivityForResult(CommodityInfoActivity.class, intent, 1);				
				}        	
        	}
		);
	}

	@Override
	protected void buildConvertView(View v) {
		menuListView = (ListView) v.findViewById(R.id.menu_list_view);
		goodsListView = (ListView) v.findViewById(R.id.goods_list_view);
		frameLay = (FrameLayout) v.findViewById(R.id.frame_lay);
		// The frame's foreground starts fully transparent (alpha 0); the layout must give it a
		// foreground drawable, or this line throws a NullPointerException.
		frameLay.getForeground().setAlpha(0);
		baoyouText = (TextView) v.findViewById(R.id.tv_baoyou);
		
		frameLay.setFocusable(false);
		menuListView.setFocusable(false);
		goodsListView.setFocusable(false);
	}

	@Override
	protected void buildListeners() {
		// 列表嵌套在滚动视图中，用触摸监听协调两者的滑动
		if(scrollView != null){
			// The host must be ShopFragmentActivity, whose threshold configures the listener; each
			// list gets its own listener instance.
			final ShopFragmentActivity activity = (ShopFragmentActivity)getActivity();
			ParentScrollTouchListener listener = new ParentScrollTouchListener(getActivity(),scrollView, activity.threshold);
			goodsListView.setOnTouchListener(listener);
		}
		
		if(scrollView != null){
			final ShopFragmentActivity activity = (ShopFragmentActivity)getActivity();
			ParentScrollTouchListener listener = new ParentScrollTouchListener(getActivity(),scrollView,activity.threshold);
			menuListView.setOnTouchListener(listener);
		}
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        		// Picking a menu highlights it and swaps the goods panel to that menu's products
        		// before redrawing.
        		menuAdapter.setSelectedPosition(position);
        		menuAdapter.notifyDataSetChanged();
        		goodsAdapter.getItemList().clear();
        		List<GoodsInfo> goodsList_ = ((MenuInfo)parent.getItemAtPosition(position)).getProducts();
        		for (int i = 0; i < goodsList_.size(); i++) {
        			GoodsInfo info = (GoodsInfo) goodsList_.get(i);
        			goodsList.add(info);
				}
        		goodsAdapter.notifyDataSetChanged();
        	}        	
        });
        
        // Static hook: a cancel posts 999 so that the cart is cleared on this fragment's handler;
        // onDestroy resets it to null.
        ApiCallbacks.cancelListener = new ApiCallbacks.CancelCallback() {
			@Override
			public void onCancel() {
				if(messageHandler != null) {
					messageHandler.sendEmptyMessage(999);
				}
			}
		};
    }

	@Override
	protected void init() {
		super.init();

		accountStore = new DataManager(getApplicationContext());
		
		// Missing keys give a null prevWaveCode and touch, and a shopId of 0.
		prevWaveCode = getArguments().getString("prevWaveCode");
		shopId = getArguments().getLong("shopId", 0);
		touch = (Touch) getArguments().getSerializable("touch");
	}

	@Override
	public int onMyCreateView() {
		return R.layout.shop_goods_lay;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops pending menu, favourite and cancel messages so none reach a destroyed fragment,
		// then unhooks the static cancel listener that points at it.
		messageHandler.removeCallbacksAndMessages(null);
		ApiCallbacks.cancelListener = null;
	}
}
