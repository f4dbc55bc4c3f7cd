/*
 * Shows one shop's page: a header that fades in as the user scrolls, four pager tabs (goods,
 * appraisals, camera, shop info), a cart bar with a pop-up cart list, and a floating shake overlay
 * added through WindowManager. The base activity's hooks must run in order. init2 reads the intent
 * extras. initData builds the fragments. initViews finds the views and hands the shared scroll
 * view to every fragment. loadData starts the requests. Replies come back on mHandler (favorite
 * and shop detail) and signHandler (sign-in activity). Cart totals and counts come from the
 * CartManager singleton, which the goods fragment and the pop-up also change.
 */
package com.misavan.jiebuy.ui.activitys.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.SigninActivityVo;
import com.misavan.jiebuy.bl.vo.Touch;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.a.media.CartPopupAdapter;
import com.misavan.jiebuy.ui.a.media.ShopGoodsAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.SignQuestionDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.SigninActivityDialog;
import com.misavan.jiebuy.ui.activitys.common.image.MoveImageView;
import com.misavan.jiebuy.ui.activitys.common.view.FlyAnimator;
import com.misavan.jiebuy.ui.activitys.common.view.IScrollView;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderTakeActivity;
import com.misavan.jiebuy.ui.activitys.share.ShareDialogHelper;
import com.misavan.jiebuy.ui.activitys.shop.camera.ShopCameraFragment;
import com.misavan.jiebuy.ui.activitys.shop.fragments.AppraiseListFragment;
import com.misavan.jiebuy.ui.activitys.shop.fragments.CartManager;
import com.misavan.jiebuy.ui.activitys.shop.fragments.ShopGoodsFragment;
import com.misavan.jiebuy.ui.activitys.shop.fragments.ShopInfoFragment;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.ui.easeui.ChatIdUtils;
import com.misavan.jiebuy.ui.easeui.officialchat.OfficialChatActivity;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DeviceUtils;
import com.misavan.jiebuy.util.DisplayUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

import java.util.List;

public class ShopFragmentActivity extends BasePageFragmentActivity implements View.OnClickListener, Constants,
		IScrollView.OnScrollListener {

	/**
	 * Used by the goods fragment to report whether its request worked; initData's version either
	 * closes the loading dialog or puts the failure text on it.
	 */
	public static interface RequestCallback {

		public void onRequestResult(boolean success, String msg);
	}

	/**
	 * Null until mHandler receives message 2000007, so click handlers that read it check for null
	 * first.
	 */
	private ShopInfo shopInfo;
	private DataManager userDataManager;
	private List<Long> attentions;
	private Touch touch;

	/**
	 * Taken from the "isStartAdv" extra; when true, loadData also asks for the sign-in activity,
	 * whose reply goes to signHandler.
	 */
	private boolean startAdv;
	private String hardEquipId;
	private long signActId;

	private LoadingDialog loadingDialog;

	private ShopGoodsFragment goodsListFragment;
	private ShopInfoFragment shopBrowseFragment;
	private AppraiseListFragment shopDetailFragment;
	private ShopCameraFragment cameraFragment;

	private IScrollView myScrollView;
	private FlyAnimator flyAnimator;
	private ImageView tempImageView;
	private LinearLayout shopCar;
	private Button tvDetermine;
	private PopupWindow mPopup;
	private CartPopupAdapter mAdapter;
	/**
	 * Last offset passed to onScroll, kept so that favorite replies can pick the icon that matches
	 * the current header state.
	 */
	private int scrollY;
	private View line_bottom;
	private WindowManager mWindowManager;

	private View shakeLayout;

	private MoveImageView imgView;

	private WindowManager.LayoutParams wmParams;
	private TextView tvBuyNumber;
	/**
	 * True only between a successful addView in showShakeView and a removal; it stops the overlay
	 * being added or removed twice.
	 */
	private boolean isShowShakeView;

	private ShareDialogHelper shareHelper;

	private boolean hasShowRecommandPacket;

	private LinearLayout carLayout;
	private RelativeLayout topLayout;
	private ImageButton favoritesBtn;
	private ImageButton shareBtn;
	private ImageButton backBtn;
	private TextView shopAreaTv;
	private TextView shopDistanceTv;
	private TextView topTitleTextView;
	private TextView bidaisTitleTv;
	private ImageView ivContact;
	private ImageView ivPayFast;
	private ImageView ivShopPhoto;
	private ImageView ivShopPhotoPic;
	private TextView goodsSum;
	private ImageView iv_shoppingCar;

	private ShopBusiness shopDataService = new ShopBusiness();
	private long shopId = 0l;
	/**
	 * Favorite state of this shop; it decides whether a tap on the favorite button removes or adds
	 * the favorite, and which icon variant is drawn.
	 */
	private boolean collected = false;
	private String prevWaveCode = placeholderString;

	private LocationService locationHelper = new LocationService();

	private AppointmentService shopInfoLoader = new AppointmentService();

	/**
	 * Scroll offset in pixels at which the header becomes fully opaque, set in initViews as 173dp
	 * minus 51dp; onScroll and the favorite replies compare scrollY against it.
	 */
	public int threshold = 0;

	/**
	 * Receives the favorite, unfavorite and shop-detail replies from ShopBusiness and the
	 * red-packet replies, then updates views on the main thread. Each case picks the icon variant
	 * from scrollY so it matches what onScroll last drew.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				// The flag is set before the icon so that a later onScroll redraws the pressed
				// state.
				ShopFragmentActivity.this.collected = true;
				if (scrollY >= threshold) {
					favoritesBtn.setImageResource(R.drawable.nav_collect_pressed);
				} else {
					favoritesBtn.setImageResource(R.drawable.nav_collect_pressed_w);
				}
				refreshCartBadge();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "收藏成功");
				break;
			// Unfavorite reply: mirrors case 0, clearing the flag and restoring the unpressed icon
			// in the variant that matches the scroll position.
			case 2000001:
				ShopFragmentActivity.this.collected = false;
				if (scrollY >= threshold) {
					favoritesBtn.setImageResource(R.drawable.nav_collect);
				} else {
					favoritesBtn.setImageResource(R.drawable.nav_collect_w);
				}
				refreshCartBadge();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "收藏已取消");
				break;
			case 2000012:
				// 用于弹出 红包红包
				final SigninActivityVo vo = (SigninActivityVo) msg.obj;
				dismissLoading();
				openRedPacket(vo);
				break;
			case 2000011:
				dismissLoading();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			case -1:
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			// Failure to load the shop: after the message is shown the page closes, because
			// nothing on it can work without a ShopInfo.
			case 2000008:
				dismissLoading();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				finish();
				break;
			// Shop detail arrived: it is stored first, then passed to the camera fragment, the
			// header and the goods and info fragments, so later clicks can use it.
			case 2000007:
				shopInfo = (ShopInfo) msg.obj;
				cameraFragment.setShopInfo(shopInfo);

				updateShopInfo(shopInfo);

				// 设置商品的货物列表
				goodsListFragment.setData(shopInfo);
				shopBrowseFragment.bindData(shopInfo);

				break;
			}
		}

		// Fills the header from the loaded shop. Logo and banner images load only when their ids
		// are positive. The contact and quick-pay icons show only when the shop allows them. The
		// shake overlay is shown or hidden to match the shop's shake flag.
		private void updateShopInfo(final ShopInfo shopInfo) {
			topTitleTextView.setText(shopInfo.getShopName());
			bidaisTitleTv.setText(shopInfo.getShopName());

			long id = shopInfo.getShopLog();

			if (id > 0) {
				String url = ImageLoaderHelper.buildFileThumbUrl(shopInfo.getShopLog());
				ImageLoaderHelper.displayShopLogoPic(url, ivShopPhotoPic);
			}

			if (shopInfo.getBanner() > 0) {
				String url = ImageLoaderHelper.buildFileImageUrl(String.valueOf(shopInfo.getBanner()), "_828x414");
				ImageLoaderHelper.displayShopLogo(url, ivShopPhoto);
			}
			shopAreaTv.setText(shopInfo.getAreaName());

			// A distance of 1000 or more is divided by 1000 and given a km suffix; anything
			// smaller is shown as-is in metres.
			if (shopInfo.getDis() >= 1000) {
				shopDistanceTv.setText(shopInfo.getDis() / 1000 + "km");
			} else {
				shopDistanceTv.setText(shopInfo.getDis() + "m");
			}
			if (shopInfo.getIsDisOrder() == 1) {
				ivPayFast.setVisibility(View.VISIBLE);
			} else {
				ivPayFast.setVisibility(View.GONE);
			}
			if (shopInfo.getShopUserId() > 0){
				ivContact.setVisibility(View.VISIBLE);
			}else{
				ivContact.setVisibility(View.GONE);
			}

			if (shopInfo.getIsShopShake() == 1) {
				showShakeView();
			} else {
				hideShakeView();
			}
		}
	};

	/**
	 * Shows the red-packet dialog only for a non-null result whose money is above zero, and only
	 * while the activity is not finishing. The saved location and the equipment id go to the
	 * dialog in a Bundle. Any exception from building the dialog is swallowed, so no dialog
	 * appears.
	 */
	private void openRedPacket(final SigninActivityVo vo) {
		LocationInfo location = locationHelper.getSavedLocation(getApplicationContext());

		Bundle data = new Bundle();
		data.putDouble("lng", location.getLongitude());
		data.putDouble("lat", location.getLatitude());
		data.putString("hardEquiId", hardEquipId);

		if (vo != null && vo.getMoney() > 0) {
			try {
				if (!isFinishing()) {
					new SigninActivityDialog(this, vo, data);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Used when the sign-in result has a non-zero question type; passes the same location and
	 * equipment data as openRedPacket, but always opens the question dialog.
	 */
	private void openSignActivity(SigninActivityVo vo) {
		LocationInfo location = locationHelper.getSavedLocation(getApplicationContext());

		Bundle data = new Bundle();
		data.putString("hardEquiId", hardEquipId);
		data.putDouble("lng", location.getLongitude());
		data.putDouble("lat", location.getLatitude());

		new SignQuestionDialog(this, vo, data);
	}

	/**
	 * Clears the field after dismissing, so repeated calls from several replies are harmless and
	 * the RequestCallback's null check can tell the dialog is gone.
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Handles the reply to loadSigninActivity; both outcomes mark the recommended packet as
	 * handled and close the loading dialog before anything is shown.
	 */
	private Handler signHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				hasShowRecommandPacket = true;

				dismissLoading();

				// 打开对话框
				SigninActivityVo vo = (SigninActivityVo) msg.obj;
				if (vo != null) {
					// Question type 0 goes straight to the red packet; any other type opens the
					// question dialog first.
					if (vo.getQuestionType() == 0) {
						openRedPacket(vo);
					} else {
						openSignActivity(vo);
					}
				}

				break;
			case -1:
				hasShowRecommandPacket = true;

				dismissLoading();

				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			}
		}

	};

	/**
	 * 调用全局监听器
	 */
	private void refreshCartBadge() {
		// Runs the shared dismissListener from ApiCallbacks, if one is registered, after each
		// favorite change.
		if (ApiCallbacks.dismissListener != null) {
			ApiCallbacks.dismissListener.onDismiss();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		tvBuyNumber = (TextView) findViewById(R.id.tv_buynumber);

		carLayout = (LinearLayout) findViewById(R.id.car_relay);

		// Pager height is the screen height minus 51dp, the status bar and 100dp; onTabSelected
		// repeats this sum for the first tab and uses 50dp instead of 100dp on the other tabs.
		int viewPagerNormalHeight = DisplayUtils.getScreenHeight(getApplicationContext())
				- DeviceUtils.dpToPxInt(getApplicationContext(), 51)
				- AppUtils.getStatusBarHeight(getApplicationContext())
				- DeviceUtils.dpToPxInt(getApplicationContext(), 100);

		threshold = DeviceUtils.dpToPxInt(getApplicationContext(), 173) - DeviceUtils.dpToPxInt(getApplicationContext(), 51);

		viewPager.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.getScreenWidth(getApplicationContext()),
				viewPagerNormalHeight));
		favoritesBtn = (ImageButton) findViewById(R.id.ib__nav_collect);
		shareBtn = (ImageButton) findViewById(R.id.ib__nav_share);
		backBtn = (ImageButton) findViewById(R.id.ib_back);
		shopAreaTv = (TextView) findViewById(R.id.shop_area);
		shopDistanceTv = (TextView) findViewById(R.id.shop_distance);
		topTitleTextView = (TextView) findViewById(R.id.tv_title_two);
		bidaisTitleTv = (TextView) findViewById(R.id.tv_shop_name);
		bidaisTitleTv.setShadowLayer(10, 0, 0, Color.BLACK);
		ivContact = (ImageView) findViewById(R.id.iv_contact);
		ivPayFast = (ImageView) findViewById(R.id.iv_payfast);
		ivShopPhoto = (ImageView) findViewById(R.id.iv_shop_photo);
		ivShopPhotoPic = (ImageView) findViewById(R.id.iv_shop_photo_pic);
		topLayout = (RelativeLayout) findViewById(R.id.lay_top);
		myScrollView = (IScrollView) findViewById(R.id.myScrollView);
		myScrollView.setOnScrollListener(this);
		goodsSum = (TextView) findViewById(R.id.tv_shopping_money);
		iv_shoppingCar = (ImageView) findViewById(R.id.iv_shopping_cart);
		tvDetermine = (Button) findViewById(R.id.tv_determine);
		// Runs when the fly-to-cart animation ends: only then are the badge count, total price and
		// closed cart image updated, so the numbers change as the image lands.
		flyAnimator = new FlyAnimator(new FlyAnimator.FinishListener() {
			@Override
			public void onFinished() {
				tvBuyNumber.setText(CartManager.getInstance().getTotalCount());

				if (!tvBuyNumber.isShown()) {
					tvBuyNumber.setVisibility(View.VISIBLE);
				}

				goodsSum.setText(CartManager.getInstance().getTotalPrice());
				iv_shoppingCar.setImageDrawable(getResources().getDrawable(R.drawable.shopping_trolley));
			}
		});

		// Starts the header in its unscrolled state: bar and title invisible, button backgrounds
		// half opaque, matching what onScroll gives at offset 0.
		topLayout.setAlpha(0);
		topTitleTextView.setAlpha(0);
		backBtn.getBackground().setAlpha(127);
		favoritesBtn.getBackground().setAlpha(127);
		shareBtn.getBackground().setAlpha(127);
		shopCar = (LinearLayout) findViewById(R.id.shopCar_lin);

		// All four fragments share one scroll view, so they must already exist here; initData has
		// to run before initViews.
		goodsListFragment.scrollView = myScrollView;
		shopDetailFragment.scrollView = myScrollView;
		cameraFragment.scrollView = myScrollView;
		shopBrowseFragment.scrollView = myScrollView;

		line_bottom = findViewById(R.id.line_bottom);

		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// TYPE_APPLICATION with FLAG_NOT_FOCUSABLE puts the shake overlay in its own window above
		// the activity without taking key focus, so the page behind keeps its input.
		wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

		shakeLayout = inflater.inflate(R.layout.shake_window, null);

		imgView = (MoveImageView) shakeLayout.findViewById(R.id.waveslog_img);

		imgView.setOnLinsener(new MoveImageView.MoveClickListener() {
			@Override
			public void onClick() {
				// Tapping the overlay opens the shake web page with the shop id and the current
				// session id; users who are not logged in go to the login screen instead.
				if(userDataManager.isOnline(getApplicationContext())){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					String url = "http://203.0.113.10:8080/app/touch/shopShake.html?shopId=" + shopId
							+ "&sessionId=" + userDataManager.loadCurrentUser(getApplicationContext()).getSessionId();
							
					bundle.putString("url", url);
					bundle.putString("title", "摇一摇");
					intent.putExtras(bundle);
					ActivityNavigator.startActivityWithIntent(ShopFragmentActivity.this, WebViewActivity.class, intent);
				}else{
					startActivity(new Intent(ShopFragmentActivity.this, LoginByPwdActivity.class));
				}
				
			}
		});

		// The overlay sits on the left edge, 120dp down; its width is set later in
		// onWindowFocusChanged, once imgView has been measured.
		wmParams.gravity = Gravity.LEFT;

		wmParams.y = DeviceUtils.dpToPxInt(getApplicationContext(), 120);

		imgView.startAuto();
	}

	@Override
	public void onScroll(int scrollY) {// 滑动时的变化
		this.scrollY = scrollY;
		// At or past the threshold the header is fully opaque, the button backgrounds are cleared
		// and the non-"_w" icons are used.
		if (scrollY >= threshold) {
			topLayout.setAlpha(1);
			topTitleTextView.setAlpha(1);
			backBtn.getBackground().setAlpha(0);
			favoritesBtn.getBackground().setAlpha(0);
			shareBtn.getBackground().setAlpha(0);
			if (collected) {
				favoritesBtn.setImageResource(R.drawable.nav_collect_pressed);
			} else {
				favoritesBtn.setImageResource(R.drawable.nav_collect);
			}
			shareBtn.setImageResource(R.drawable.nav_share);
			backBtn.setImageResource(R.drawable.nav_arrow);
			line_bottom.setVisibility(View.VISIBLE);
		} else if (scrollY < threshold) {
			// Below the threshold the opacity rises in tenths. For example, with a threshold of
			// 240, step is scrollY / 24, so scrollY 120 gives step 5 and opacity 0.5.
			int step = (int) scrollY / (threshold / 10);
			topLayout.setAlpha((float) 0.1 * step);
			topTitleTextView.setAlpha((float) 0.1 * step);

			final int startAlpha = 127;
			// The background alpha falls from 127 by one for every factor pixels. With a threshold
			// of 240, 240 / 255 is 0, so factor becomes 1, and scrollY 120 gives alpha 7; the
			// floor of 0 keeps it from going negative.
			int factor = threshold / 255;
			if (factor == 0) {
				factor = 1;
			}

			int alpha = startAlpha - scrollY / factor;
			if (alpha <= 0) {
				alpha = 0;
			}

			backBtn.getBackground().setAlpha(alpha);

			favoritesBtn.getBackground().setAlpha(alpha);
			shareBtn.getBackground().setAlpha(alpha);
			if (collected) {
				favoritesBtn.setImageResource(R.drawable.nav_collect_pressed_w);
			} else {
				favoritesBtn.setImageResource(R.drawable.nav_collect_w);
			}
			shareBtn.setImageResource(R.drawable.nav_share_w);
			backBtn.setImageResource(R.drawable.nav_arrow_w);
			line_bottom.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the dim layer that showCartPopup puts on the goods fragment's frame, once the pop-up
	 * closes.
	 */
	class CartPopupDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			goodsListFragment.frameLay.getForeground().setAlpha(0);
		}
	}

	/**
	 * Builds the cart pop-up over the current CartManager goods. Its plus and minus buttons go
	 * through ShopBusiness, then refresh the totals, the badge, the goods list adapter and the
	 * pop-up adapter, so both lists show the same counts.
	 */
	public void showCartPopup(View anchorView, FrameLayout foreground) {
		View popupView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.popupwindow_goodscar, null);

		TextView tv_clear = (TextView) popupView.findViewById(R.id.goodscar_cleartv);
		ListView popupList = (ListView) popupView.findViewById(R.id.goodscar_listview);

		mAdapter = new CartPopupAdapter(popupView.getContext(), CartManager.getInstance().getGoods(),
				new CartPopupAdapter.CartListener() {
					@Override
					public void onMinus(View view, CartPopupAdapter.CartViewHolder viewHolder, GoodsInfo goodsInfo) {
						shopDataService.replaceCartItem(goodsInfo);

						// When the last item is removed the pop-up closes at once and the badge is
						// hidden below.
						if (CartManager.getInstance().getGoods().size() == 0) {
							mPopup.dismiss();
						}

						goodsSum.setText(CartManager.getInstance().getTotalPrice());
						tvBuyNumber.setText(CartManager.getInstance().getTotalCount());
						if (CartManager.getInstance().getGoods().size() <= 0) {
							tvBuyNumber.setVisibility(View.GONE);
						}
						goodsListFragment.goodsAdapter.notifyDataSetChanged();
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onAdd(View view, CartPopupAdapter.CartViewHolder viewHolder, GoodsInfo goodsInfo) {
						// The totals change only if ShopBusiness accepted the item; a refused add
						// leaves every view unchanged.
						boolean added = shopDataService.addToCart(getApplicationContext(), goodsInfo);

						if (added) {
							goodsSum.setText(CartManager.getInstance().getTotalPrice());
							tvBuyNumber.setText(CartManager.getInstance().getTotalCount());
							if (!tvBuyNumber.isShown()) {
								tvBuyNumber.setVisibility(View.VISIBLE);
							}
							goodsListFragment.goodsAdapter.notifyDataSetChanged();
							mAdapter.notifyDataSetChanged();
						}

					}
				});
		popupList.setAdapter(mAdapter);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Caps the pop-up at a third of the screen. For example, 1920 pixels gives 640; with
		// 300-pixel rows count is 2, so three or more items get a fixed 640 height and fewer wrap
		// their content.
		int screenHeight = dm.heightPixels / 3;// 屏幕高度的三分之一
		int popHeight = (int) DisplayUtils.dpToPx(getWindow().getContext(), 100);
		int count = screenHeight / popHeight;
		if (mAdapter.getCount() > count) {
			mPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight, true);
		} else {
			mPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		mPopup.setFocusable(true);
		mPopup.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		mPopup.setBackgroundDrawable(dw);

		tv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the goods list and then calls clearCart, so the adapters, totals and
				// badge that follow read an empty cart before the pop-up closes.
				CartManager.getInstance().getGoods().clear();
				CartManager.getInstance().clearCart();

				goodsListFragment.goodsAdapter.notifyDataSetChanged();
				mAdapter.notifyDataSetChanged();

				goodsSum.setText(CartManager.getInstance().getTotalPrice());
				tvBuyNumber.setText(CartManager.getInstance().getTotalCount());
				if (CartManager.getInstance().getGoods().size() <= 0) {
					tvBuyNumber.setVisibility(View.GONE);
				}

				mPopup.dismiss();
			}
		});

		// Dims the goods frame while the pop-up is open; CartPopupDismissListener sets the alpha
		// back to 0.
		foreground.getForeground().setAlpha(120);

		mPopup.setOnDismissListener(new CartPopupDismissListener());

		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);

		// Shown at the bottom of the screen and raised by the cart bar's height, so the list sits
		// just above the bar.
		mPopup.showAtLocation((View) anchorView.findViewById(R.id.shopCar_lin), Gravity.BOTTOM, 0, anchorView.findViewById(
				R.id.shopCar_lin).getHeight());

		mPopup.update();

	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		favoritesBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		ivContact.setOnClickListener(this);
		ivPayFast.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		ivShopPhotoPic.setOnClickListener(this);
		shopCar.setOnClickListener(this);
		tvDetermine.setOnClickListener(this);
	}

	@Override
	public void onTabSelected(int idx) {
		super.onTabSelected(idx);
		if (idx == 0) {
			if (shopInfo.getIsShopShake() == 1) {
				showShakeView();
			} else {
				hideShakeView();
			}
			carLayout.setVisibility(View.VISIBLE);
			int normalViewPagerHeight = DisplayUtils.getScreenHeight(getApplicationContext()) - DeviceUtils.dpToPxInt(getApplicationContext(), 51)
					- AppUtils.getStatusBarHeight(getApplicationContext())
					- DeviceUtils.dpToPxInt(getApplicationContext(), 100);

			viewPager.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.getScreenWidth(getApplicationContext()),
					normalViewPagerHeight));
		} else {
			hideShakeView();
			carLayout.setVisibility(View.GONE);
			int normalViewPagerHeight = DisplayUtils.getScreenHeight(getApplicationContext()) - DeviceUtils.dpToPxInt(getApplicationContext(), 51)
					- AppUtils.getStatusBarHeight(getApplicationContext())
					- DeviceUtils.dpToPxInt(getApplicationContext(), 50);

			viewPager.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.getScreenWidth(getApplicationContext()),
					normalViewPagerHeight));
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		// The favorite state comes from the cached id list; when it is null or empty, collected
		// keeps its false default and the icon is left alone.
		attentions = userDataManager.getFriendIds();
		if (attentions != null && attentions.size() != 0) {
			if (attentions.contains(shopId)) {
				favoritesBtn.setImageResource(R.drawable.nav_collect_pressed_w);
				collected = true;
			} else {
				favoritesBtn.setImageResource(R.drawable.nav_collect_w);
				collected = false;
			}
		}

		LocationInfo info = locationHelper.getSavedLocation(getApplicationContext());
		double lat = info.getLatitude();
		double lng = info.getLongitude();

		// The sign-in activity is requested only when the intent asked for it, using the saved
		// location, the district code, the Android id and the equipment id.
		if (startAdv) {
			String districtCode = info.getDistrictCode();
			shopInfoLoader.loadSigninActivity(signHandler, this, districtCode,
					DeviceUtils.getAndroidId(getApplicationContext()), info.getLongitude(), info.getLatitude(),
					hardEquipId, 0);
		}

		// The dialog is created before the request so it shows until the goods fragment's
		// RequestCallback or a failure reply closes it.
		loadingDialog = new LoadingDialog(this, "正在获取商铺信息");

		shopDataService.loadShopDetail(mHandler, getApplicationContext(), shopId, lat, lng);
	}

	@Override
	public void initData() {
		super.initData();

		// 第一个是主页面
		goodsListFragment = ShopGoodsFragment.newInstance(prevWaveCode, shopId, touch);
		// Plus starts a flying image from the tapped view to the cart icon and opens the cart
		// image. The badge and total update later in the FlyAnimator finish listener, not here.
		goodsListFragment.setGoodsListener(new ShopGoodsAdapter.OnGoodsClickListener() {

			/***
			 * 点击 +
			 */
			@Override
			public void onAddClick(View view, ShopGoodsAdapter.ViewHolder viewHolder, GoodsInfo goodsInfo) {
				int[] start_location = new int[2];

				view.getLocationInWindow(start_location);// 获取点击商品图片的位置

				tempImageView = new ImageView(ShopFragmentActivity.this);
				tempImageView.setImageResource(R.drawable.sign);

				flyAnimator.flyTo(ShopFragmentActivity.this, (ViewGroup) getWindow().getDecorView(), iv_shoppingCar,
						tempImageView, start_location);

				iv_shoppingCar.setImageDrawable(getResources().getDrawable(R.drawable.shopping_trolley_open));

			}

			/****
			 * 点击 -
			 */
			@Override
			public void onMinusClick(View view, ShopGoodsAdapter.ViewHolder viewHolder, GoodsInfo goodsInfo) {

			}

			@Override
			public void onCollectClick(View view, ShopGoodsAdapter.ViewHolder viewHolder, GoodsInfo goodsInfo) {
				// Refreshes the total, the count and the badge visibility from CartManager after
				// the goods fragment reports this click.
				goodsSum.setText(CartManager.getInstance().getTotalPrice());
				tvBuyNumber.setText(CartManager.getInstance().getTotalCount());
				if (CartManager.getInstance().getGoods().size() <= 0) {
					tvBuyNumber.setVisibility(View.GONE);
				}
			}
		});

		goodsListFragment.setCallback(new RequestCallback() {
			@Override
			public void onRequestResult(boolean success, String msg) {
				if (success) {
					dismissLoading();
				} else {
					if (loadingDialog != null) {
						loadingDialog.setMessage(msg);
					}
				}
			}
		});

		// The order in which fragments are added sets the tab index, so onTabSelected's idx 0 is
		// the goods fragment and the cart bar belongs to it.
		fragments.add(goodsListFragment);

		// 第二个页面
		shopDetailFragment = AppraiseListFragment.newInstance(shopId);
		fragments.add(shopDetailFragment);

		// 第三个页面
		cameraFragment = ShopCameraFragment.newInstance(shopId);
		fragments.add(cameraFragment);

		// 第四个页面
		shopBrowseFragment = new ShopInfoFragment();
		fragments.add(shopBrowseFragment);

	}

	@Override
	protected void init2() {
		super.init2();
		// Runs first: it sets up the data manager and reads the shop id, wave code, touch,
		// equipment id and sign-in flags that initData and loadData rely on.
		showTitle = false;

		userDataManager = new DataManager(getApplicationContext());

		Intent intent = getIntent();

		prevWaveCode = intent.getStringExtra("prevWaveCode");
		// A missing "shopId" extra leaves 0, which is then used for every request and for the
		// fragments.
		shopId = intent.getLongExtra("shopId", 0);
		touch = (Touch) intent.getSerializableExtra("touch");

		startAdv = intent.getBooleanExtra("isStartAdv", false);
		hardEquipId = intent.getStringExtra("hardEquiId");
		signActId = intent.getLongExtra("signActId", 0);

		shareHelper = new ShareDialogHelper(this);
	}

	/**
	 * Adds the overlay only while the activity is not finishing; if addView throws, the flag stays
	 * false so a later call can try again.
	 */
	public void showShakeView() {
		if (!isShowShakeView) {
			try {
				if (!isFinishing()) {
					mWindowManager.addView(shakeLayout, wmParams);
					isShowShakeView = true;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * removeViewImmediate is called only when the flag says the overlay is attached, and the flag
	 * is cleared so the next show adds it again.
	 */
	public void hideShakeView() {
		if (isShowShakeView) {
			mWindowManager.removeViewImmediate(shakeLayout);
			isShowShakeView = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 returning RESULT_OK closes this page; a result code of 8001 from any request
		// switches back to the first tab.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			finish();
		}

		if (resultCode == 8001) {
			viewPager.setCurrentItem(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_payfast: {
			if (shopInfo == null) {
				break;
			}
			// Quick pay needs a login; the order screen gets the shop id and the shop's no-pay
			// text.
			if(userDataManager.isOnline(getApplicationContext())){
				Intent intent = new Intent();
				intent.setClass(this, OrderTakeActivity.class);
				intent.putExtra("shopId", shopInfo.getId());
				intent.putExtra("noPayText", shopInfo.getNoPayText());
				startActivity(intent);
			}else{
				startActivity(new Intent(ShopFragmentActivity.this, LoginByPwdActivity.class));
			}
			break;
		}
		case R.id.iv_shop_photo_pic: {
			if (shopInfo == null) {
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("shopId", shopInfo.getId());
			ActivityNavigator.startActivityWithIntent(this, ShopPhotosActivity.class, intent);
			break;
		}
		case R.id.tv_determine: {
			goodsListFragment.checkout();
			break;
		}
		case R.id.iv_contact: {
			if (shopInfo == null) {
				break;
			}
			if(userDataManager.isOnline(getApplicationContext())){
				// Contacting the shop opens a chat with the shop user, whose id is prefixed with
				// ChatIdUtils.PREFIX, unless that user is the one logged in; then the user's own
				// info screen opens instead.
				if(shopInfo.getShopUserId() != userDataManager.loadCurrentUser(getApplicationContext()).getId()){
					Intent intent = new Intent();
					intent.putExtra("userId", ChatIdUtils.PREFIX + shopInfo.getShopUserId());
					intent.putExtra("id", String.valueOf(shopInfo.getShopUserId()));
					intent.putExtra("name", shopInfo.getShopName());
					intent.putExtra("headIndex", shopInfo.getShopLog());
				
					intent.setClass(this, OfficialChatActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(this, NewUserInfoActivity.class);
					startActivity(intent);
				}
			}else{
				startActivity(new Intent(ShopFragmentActivity.this, LoginByPwdActivity.class));
			}
			
			break;
		}
		case R.id.shopCar_lin: {
			// An empty cart only shows a toast, so the pop-up and its dim layer are never shown
			// without rows.
			if (CartManager.getInstance().getGoods().size() != 0) {
				showCartPopup(v, goodsListFragment.frameLay);
			} else {
				Toast.makeText(getApplicationContext(), "购物车里没有商品", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.ib__nav_collect: {
			if(userDataManager.isOnline(getApplicationContext())){
				// The button toggles: it removes the favorite when collected is true and adds it
				// otherwise; the reply reaches mHandler, which flips the flag and the icon.
				if (collected) {
					shopDataService.removeFavorite(mHandler, getApplicationContext(), shopId);
				} else {
					shopDataService.favorite(mHandler, getApplicationContext(), shopId);
				}
			}else{
				startActivity(new Intent(ShopFragmentActivity.this, LoginByPwdActivity.class));
			}
			
			break;
		}
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib__nav_share:
			// Sharing waits for the shop detail, because the title, address text and logo id come
			// from shopInfo.
			if (shopInfo != null) {
			
				String url = "http://203.0.113.10:8080/app/touch/shopDetail.html?shopId=" + shopId + "&isShare=true";
				String title = shopInfo.getShopName();
				String text = "这家店很不错哟，一起去吧。(" + shopInfo.getAddress() + ")";
				String imgPath = String.valueOf(shopInfo.getLogo());

				shareHelper.setShareContentWithImage(url, title, text, "", imgPath);
				shareHelper.showShareDialog();
			}
			break;
		
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// ShareSDK is started before the layout is set up and stopped in onDestroy, keeping the
		// two calls paired.
		ShareSDK.initSDK(this);
		super.setupActivity(savedInstanceState, R.layout.shop_main_lay);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ShareSDK.stopSDK(this);

		// Pending replies are dropped so neither handler touches views or opens dialogs after
		// destruction; the overlay is removed because it lives in a separate window held by
		// WindowManager.
		ShopFragmentActivity.this.mHandler.removeCallbacksAndMessages(null);
		signHandler.removeCallbacksAndMessages(null);

		dismissLoading();

		if (isShowShakeView) {
			mWindowManager.removeViewImmediate(shakeLayout);
			isShowShakeView = false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Coming back from another screen, the cart badge, total and goods list are reloaded from
		// CartManager, because other screens may have changed the shared cart.
		if (tvBuyNumber == null) {
			tvBuyNumber = (TextView) findViewById(R.id.tv_buynumber);
		}

		tvBuyNumber.setText(CartManager.getInstance().getTotalCount());

		if (CartManager.getInstance().getGoods().size() > 0) {
			tvBuyNumber.setVisibility(View.VISIBLE);
		} else {
			tvBuyNumber.setVisibility(View.GONE);
		}

		if (goodsSum != null) {
			goodsSum.setText(CartManager.getInstance().getTotalPrice());
		}

		if (goodsListFragment.goodsAdapter != null) {
			goodsListFragment.goodsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Sets the overlay window's width to imgView's measured width, which is known once the
		// window has focus, and only while the overlay is attached.
		if (isShowShakeView) {
			wmParams.width = imgView.getWidth();
			mWindowManager.updateViewLayout(shakeLayout, wmParams);
		}
	}
}
