/*
 * Fills a shop detail panel from a ShopInfo passed to bindData and sends taps on its rows to maps,
 * the dialer, web pages, reporting or login. buildConvertView finds the views and buildListeners
 * wires them, so both must run before bindData. The onClick handlers read the shopInfo field, so
 * they depend on bindData having run. If the host supplies scrollView, touches on the inner
 * ScrollView are forwarded to it.
 */
package com.misavan.jiebuy.ui.activitys.shop.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseFragment;
import com.misavan.jiebuy.ui.activitys.common.view.IScrollView;
import com.misavan.jiebuy.ui.activitys.common.view.ParentScrollTouchListener;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.map.ShopMap;
import com.misavan.jiebuy.ui.activitys.shop.ReportShopActivity;
import com.misavan.jiebuy.ui.activitys.web.ShareWebViewActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class ShopInfoFragment extends BaseFragment implements Constants {

	private TextView evaluationText;
	private TextView addressText;
	private TextView businessTimeText;
	private TextView maxCouponText;
	private ImageButton telButton;
	private ShopInfo shopInfo;
	private ImageView wifiIcon;
	private ImageView shippingIcon;
	private ImageView walletDiscountIcon;
	private ImageView cashCouponIcon;
	private ImageView deductionCouponIcon;
	private ImageView memberCardIcon;
	private ImageView queueIcon;
	private ImageView physicalStoreIcon;
	private ImageView microIcon;
	private ImageView depositIcon;

	private RatingBar ratingBar;
	private LinearLayout urlLayout;
	private LinearLayout reportLayout;
	/**
	 * Supplies the current user for the share link and the online check before reporting.
	 */
	private DataManager dataManager;
	private LinearLayout styleLayout;
	/**
	 * Public so the host can set it before buildListeners; if it is null, no touch forwarding is
	 * installed.
	 */
	public IScrollView scrollView;
	private ScrollView scrollShopView;

	/**
	 * Shows the view when AppUtils.isFlagSet reports index set in icons, and hides it with GONE
	 * otherwise, so the view takes no space.
	 */
	private void setIconVisible(int icons, ImageView view, int index) {
		if (AppUtils.isFlagSet(icons, index)) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	private void bindShopInfo(ShopInfo shopInfo) {
		// Each badge reads its own index in the same icons value; the indices 0 to 9 must match
		// the ones the server uses.
		setIconVisible(shopInfo.getIcons(), wifiIcon, 2);
		setIconVisible(shopInfo.getIcons(), shippingIcon, 1);
		setIconVisible(shopInfo.getIcons(), walletDiscountIcon, 6);
		setIconVisible(shopInfo.getIcons(), cashCouponIcon, 5);
		setIconVisible(shopInfo.getIcons(), deductionCouponIcon, 3);
		setIconVisible(shopInfo.getIcons(), memberCardIcon, 4);
		setIconVisible(shopInfo.getIcons(), queueIcon, 0);
		setIconVisible(shopInfo.getIcons(), physicalStoreIcon, 7);
		setIconVisible(shopInfo.getIcons(), microIcon, 8);
		setIconVisible(shopInfo.getIcons(), depositIcon, 9);

		ratingBar.setRating((float) shopInfo.getScore());
		evaluationText.setText(shopInfo.getJudge() + "评价");
		addressText.setText(shopInfo.getAddress());
		String business = shopInfo.getBusinessTime();
		// An empty or missing business time becomes "", so the label shows only its prefix.
		if (CommonUtils.isEmpty(business))
			business = "";
		businessTimeText.setText("营业时间：" + business);
		int maxCoupon = shopInfo.getMaxCashCoupon();
		// The number is shown with a percent sign, e.g. 15 gives "15%", and its color comes from
		// AppUtils.getCouponColor for that same value.
		maxCouponText.setText(maxCoupon + "%");
		maxCouponText.setTextColor(AppUtils.getCouponColor(
				getApplicationContext(), maxCoupon));
		// This check reads the field, not the parameter; bindData sets the field first, so both
		// are the same object.
		if (this.shopInfo.getMicroSite() != null
				&& this.shopInfo.getMicroSite().length() > 0) {
			urlLayout.setVisibility(View.VISIBLE);
		} else {
			urlLayout.setVisibility(View.GONE);
		}
		if (shopInfo.isHasThemeIntro()) {
			styleLayout.setVisibility(View.VISIBLE);
			// The click listener is only attached when there is a theme intro; hidden otherwise.
			styleLayout.setOnClickListener(this);
		} else {
			styleLayout.setVisibility(View.GONE);
		}
	}

	private void openMap(ShopInfo shopInfo) {
		// A null shop is ignored; type 0 and the NEW_TASK flag are passed with the coordinates,
		// address and name.
		if (shopInfo != null) {
			Intent intent = new Intent();
			intent.putExtra("latitude", shopInfo.getLat());
			intent.putExtra("longitude", shopInfo.getLng());
			intent.putExtra("address", shopInfo.getAddress());
			intent.putExtra("title", shopInfo.getShopName());
			intent.putExtra("type", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ActivityNavigator.startActivityWithIntent(getFragmentActivity(),
					ShopMap.class, intent);
		}
	}


	private void openMicroSite(ShopInfo shopInfo) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putString("url", shopInfo.getMicroSite());
		// The session flag is set only when the micro-site URL points at the app's own server
		// host.
		mBundle.putBoolean("isSessionId", isAppServerUrl(shopInfo.getMicroSite()));
		intent.putExtras(mBundle);
		startActivity(WebViewActivity.class, intent);
	}

	private boolean isAppServerUrl(String url) {
		if (url == null) {
			return false;
		}
		// The URL is trimmed before parsing, and getHost leaves out the scheme and port, so a URL
		// on that host with port 8080 still matches; null input or a URL with no host gives false.
		String host = Uri.parse(url.trim()).getHost();
		return "203.0.113.10".equals(host);
	}

	public void bindData(Object... data) {
		// Only the first argument is used, and it must be a ShopInfo; nothing happens for null or
		// empty input.
		if (data != null && data.length > 0) {
			shopInfo = (ShopInfo) data[0];
			bindShopInfo(shopInfo);
		}
	}

	@Override
	protected void buildConvertData() {
	}

	@Override
	protected void buildConvertView(View view) {
		// Every view used by bindShopInfo and buildListeners is looked up here, so this must run
		// first.
		scrollShopView = (ScrollView) view.findViewById(R.id.scroll_shop);
		wifiIcon = (ImageView) view.findViewById(R.id.wifi_iv);
		shippingIcon = (ImageView) view.findViewById(R.id.shiping_iv);
		walletDiscountIcon = (ImageView) view.findViewById(R.id.qianbaodazhe_iv);
		cashCouponIcon = (ImageView) view.findViewById(R.id.daijinjuan_iv);
		deductionCouponIcon = (ImageView) view.findViewById(R.id.dikoujuan_iv);
		memberCardIcon = (ImageView) view.findViewById(R.id.huiyuanka_iv);
		queueIcon = (ImageView) view.findViewById(R.id.paidui_iv);
		physicalStoreIcon = (ImageView) view.findViewById(R.id.shiti_iv);
		microIcon = (ImageView) view.findViewById(R.id.wei_iv);
		depositIcon = (ImageView) view.findViewById(R.id.baozhengjin_iv);

		ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		evaluationText = (TextView) view.findViewById(R.id.shop_ev_number);
		addressText = (TextView) view.findViewById(R.id.tv_addrst);
		businessTimeText = (TextView) view.findViewById(R.id.tv_businessTime);
		maxCouponText = (TextView) view.findViewById(R.id.tv_maxcashcoupon);
		telButton = (ImageButton) view.findViewById(R.id.shoptel_tv);
		urlLayout = (LinearLayout) view.findViewById(R.id.lin_shop_url);
		reportLayout = (LinearLayout) view.findViewById(R.id.reportshop_lin);
		styleLayout = (LinearLayout) view.findViewById(R.id.lin_shop_style);

	}

	@Override
	protected void buildListeners() {
		addressText.setOnClickListener(this);
		telButton.setOnClickListener(this);
		reportLayout.setOnClickListener(this);
		urlLayout.setOnClickListener(this);
		// Forwards touches on the shop ScrollView to the host's scroll view with a fixed threshold
		// of 336.
		if (scrollView != null) {
			ParentScrollTouchListener touchListener = new ParentScrollTouchListener(
					this.getActivity(), scrollView, 336);
			scrollShopView.setOnTouchListener(touchListener);

		}
	}

	@Override
	protected void init() {
		super.init();
		dataManager = new DataManager(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_addrst:
			openMap(shopInfo);
			break;
		case R.id.shoptel_tv:
			// Opens the dialer with the number already entered, not a direct call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ shopInfo.getTel()));
			startActivity(intent);
			break;
		case R.id.lin_shop_style:
			String url = "http://203.0.113.10:8080/app/share/shareShop.html?shopId="
					+ shopInfo.getId() + "&userId=" + dataManager.getCurrentUser().getId();
			Intent intent2 = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("url",  url);
			mBundle.putString("title", shopInfo.getShopName());
			mBundle.putString("shareTitle", shopInfo.getShopName());
			mBundle.putString("shareDesc", "这家店很不错哟，一起去吧。(" + shopInfo.getAddress() + ")");
			// The shared link is the same URL with isShare=true added, and the page is opened with
			// the session flag set.
			mBundle.putString("shareUrl", url + "&isShare=true" );
			mBundle.putString("shareHead", ImageLoaderHelper.buildFileThumbUrl(shopInfo.getLogo()));
			mBundle.putBoolean("isSessionId", true);
			mBundle.putBoolean("isShare", true);
			intent2.putExtras(mBundle);
			ActivityNavigator.startActivityWithIntent(getFragmentActivity(),
					ShareWebViewActivity.class, intent2);
			break;
		case R.id.reportshop_lin:
			// Only online users reach the report screen; everyone else is sent to password login.
			if (dataManager.isOnline(getApplicationContext())) {
				Intent intent1 = new Intent();
				intent1.putExtra("shopName", shopInfo.getShopName());
				intent1.putExtra("shopId", shopInfo.getId());
				ActivityNavigator.startActivityWithIntent(
						getFragmentActivity(), ReportShopActivity.class,
						intent1);
			} else {
				startActivity(LoginByPwdActivity.class);
			}
			break;
		case R.id.lin_shop_url:
			openMicroSite(shopInfo);
			break;
		}
	}

	@Override
	public int onMyCreateView() {
		// Gives the layout that the base class inflates for this fragment.
		return R.layout.shop_info_lay;
	}
}
