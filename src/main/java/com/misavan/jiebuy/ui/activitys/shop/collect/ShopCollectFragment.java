/*
 * Shows the user's favourite shops as a cached, refreshable list, loaded page by page through
 * ShopBusiness.loadFavoriteShops. Tapping a row opens a shop screen chosen by the shop's product
 * show type. The collect control asks for confirmation and then calls removeFavorite, and the
 * share control fills and shows a share dialog. The removal reply reaches handler, which closes
 * the loading dialog and reloads only this list. A static dismiss callback in ApiCallbacks
 * triggers the same reload from elsewhere.
 */
package com.misavan.jiebuy.ui.activitys.shop.collect;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.a.media.ShopCollectAdapter;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.share.ShareDialogHelper;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.travel.TravelFragmentActivity;
import com.misavan.slowjournalism.R;

public class ShopCollectFragment extends CachedRefreshListFragment<ShopInfo> {

	private ShopBusiness shopBusiness = new ShopBusiness();
	private LoadingDialog loadingDialog;

	private ShareDialogHelper shareHelper;

	/**
	 * 操作Handler
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// On 2000001 the list reloads itself through messageHandler rather than through
			// ApiCallbacks listeners. On -1 it toasts msg.obj as text.
			case 2000001:
				dismissLoading();
				messageHandler.sendEmptyMessage(1000007);
				break;
			case -1:
				dismissLoading();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),
						String.valueOf(msg.obj));
				break;
			}
		}
	};

	/**
	 * Clearing the field makes repeated calls harmless.
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public int onMyCreateView() {
		return R.layout.base_list_lay;
	}

	@Override
	protected BaseItemAdapter<ShopInfo> createAdapter() {
		return new ShopCollectAdapter(getFragmentActivity(),
				new ShopCollectAdapter.OnShopCollectListener() {

					@Override
					public void onCollectClick(View v,
							ShopCollectAdapter.ViewHolder holder, ShopInfo shopInfo) {
						// Removal is not immediate; confirmDelete asks first.
						long shopId = shopInfo.getId();
						confirmDelete(shopId);
					}

					@Override
					public void onShareClick(View v, ShopCollectAdapter.ViewHolder holder,
							ShopInfo shopInfo) {
						shareShop(shopInfo);
					}
				});
	}

	/**
	 * Only the confirm button sends a request, with handler as the reply target so handleMessage
	 * above can close the loading dialog saved in the field.
	 */
	public void confirmDelete(final long id) {
		final CustomAlertDialog dialog = new CustomAlertDialog(
				getFragmentActivity());
		dialog.setMessage(getApplicationContext().getString(
				R.string.shop_collect_del_is));

		dialog.setButton(R.id.submit_butt, getApplicationContext().getString(
				com.hyphenate.easeui.R.string.ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				loadingDialog = new LoadingDialog(getFragmentActivity());

				shopBusiness.removeFavorite(handler, getApplicationContext(),
						id);
			}
		}, 0);

		dialog.setButton(R.id.cancel_butt, getApplicationContext().getString(
				com.hyphenate.easeui.R.string.cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}, 0);
	}

	public void shareShop(ShopInfo shopInfo) {
		if (shopInfo != null) {
			// The share link carries the shop id and isShare=true, and the text embeds the shop's
			// address.
			String url = "http://203.0.113.10:8080/app/touch/shopDetail.html?shopId="
					+ shopInfo.getId() + "&isShare=true";
			String title = shopInfo.getShopName();
			String content = "这家店很不错哟，一起去吧。(" + shopInfo.getAddress() + ")";
			String fileUrl = String.valueOf(shopInfo.getShopLog());

			shareHelper.setShareContentWithImage(url, title, content, "", fileUrl);
			shareHelper.showShareDialog();
		}
	}

	@Override
	protected void onListItemClick(Object item) {
		// A null item shows a please-refresh toast instead of navigating.
		if (item != null) {
			ShopInfo shopInfo = (ShopInfo) item;

			Intent it = new Intent();

			// Type 1 opens TravelFragmentActivity and any other value opens ShopFragmentActivity.
			// Both receive the id under "shopId".
			if (shopInfo.getProductShowType() == 1) {
				it.putExtra("shopId", shopInfo.getId());
				ActivityNavigator.startActivityWithIntent(getFragmentActivity(),
						TravelFragmentActivity.class, it);
			} else {
				it.putExtra("shopId", shopInfo.getId());
				ActivityNavigator.startActivityWithIntent(getFragmentActivity(),
						ShopFragmentActivity.class, it);
			}
		} else {
			CommonUtils.showResourceToast(getApplicationContext(),
					R.string.please_refresh);
		}
	}

	@Override
	protected void loadData() {
		// The start offset is one less than getStartIndex(), so a start index of 1 is sent as 0.
		// Results arrive on the inherited messageHandler.
		shopBusiness.loadFavoriteShops(messageHandler,
				getApplicationContext(), getStartIndex() - 1, getPageSize());
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();

		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	protected void buildListeners() {
		super.buildListeners();

		// The callback is static, so it reaches only the most recently registered instance.
		// onDestroy clears it.
		ApiCallbacks.dismissListener = new ApiCallbacks.DismissCallback() {

			@Override
			public void onDismiss() {
				messageHandler
						.sendEmptyMessage(1000007);
			}
		};
	}

	@Override
	protected void init() {
		super.init();

		shareHelper = new ShareDialogHelper(getFragmentActivity());
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Removal replies already queued on handler are dropped so none is handled after destroy.
		ApiCallbacks.dismissListener = null;

		handler.removeCallbacksAndMessages(null);
	}
}
