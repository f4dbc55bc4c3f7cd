/*
 * Shows one page of the user's collected goods as a cached, refreshable list, filtered by the
 * state value passed to newInstance. Row callbacks do one of three things: ask for confirmation
 * and then call ShopBusiness with the item id, open the item's shop, or open a share dialog.
 * Replies to that call arrive on handler, which closes the loading dialog and fires both static
 * reload listeners in ApiCallbacks. Each instance registers one of those listeners according to
 * its state, so one reply reloads the lists of state 0 and state 2 together. Tab counts arrive
 * through onExtrasReady.
 */
package com.misavan.jiebuy.ui.activitys.shop.collect;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.a.media.GoodsCollectAdapter;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.share.ShareDialogHelper;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.slowjournalism.R;

import java.io.Serializable;

@SuppressLint("ValidFragment")
public class GoodsCollectFragment extends
		CachedRefreshListFragment<GoodsInfo> {

	private ShopBusiness shopBusiness = new ShopBusiness();
	private LoadingDialog loadingDialog;

	/**
	 * List filter sent to loadGoods, read from the arguments in init. It also picks which static
	 * reload listener buildListeners installs: 0 the primary, 2 the secondary, any other value
	 * none.
	 */
	private int state = 0;

	private RadioButton allTabButton;
	private RadioButton invalidTabButton;

	private ShareDialogHelper shareHelper;

	/**
	 * Stores state in the argument bundle so it is kept when the fragment is re-created; init
	 * reads it back under the same "state" key.
	 */
	public static GoodsCollectFragment newInstance(int state) {
		GoodsCollectFragment gcf = new GoodsCollectFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("state", state);

		gcf.setArguments(bundle);

		return gcf;
	}

	/**
	 * Receives replies from the ShopBusiness call made in confirmDelete. On 2000001 it closes the
	 * loading dialog and fires every registered reload listener. On -1 it closes the dialog and
	 * toasts msg.obj as text. Other codes are ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2000001:
				dismissLoading();
				notifyReloadListeners();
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
	 * The null checks are needed because each listener is set only by a fragment with the matching
	 * state and is cleared in onDestroy.
	 */
	private void notifyReloadListeners() {
		if (ApiCallbacks.primaryReloadListener != null) {
			ApiCallbacks.primaryReloadListener.onReload();
		}
		if (ApiCallbacks.secondaryReloadListener != null) {
			ApiCallbacks.secondaryReloadListener.onReload();
		}
	}

	/**
	 * Nulling the field after dismissing makes repeated calls harmless.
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
	protected BaseItemAdapter<GoodsInfo> createAdapter() {
		return new GoodsCollectAdapter(getFragmentActivity(),
				new GoodsCollectAdapter.GoodsCollectListener() {

					@Override
					public void onCollect(View v,
							GoodsCollectAdapter.GoodsCollectViewHolder holder, GoodsInfo info) {
						// Tapping the collect control does not act at once; it goes through the
						// confirmation dialog in confirmDelete first.
						long id = info.getId();

						confirmDelete(id);
					}

					@Override
					public void onShopClick(View v,
							GoodsCollectAdapter.GoodsCollectViewHolder holder, GoodsInfo info) {
						Intent it = new Intent();
						// The shop screen learns which shop to show from the "shopId" extra.
						it.putExtra("shopId", info.getShopId());

						ActivityNavigator.startActivityWithIntent(getFragmentActivity(),
								ShopFragmentActivity.class, it);
					}

					@Override
					public void onShare(View v, GoodsCollectAdapter.GoodsCollectViewHolder holder,
							GoodsInfo info) {
						shareGoods(info);
					}
				});
	}

	/**
	 * Builds a two-button dialog. Only the confirm button sends a request, passing the id and
	 * handler so the reply lands in handleMessage above. Cancel only closes the dialog.
	 */
	public void confirmDelete(final long id) {
		final CustomAlertDialog dialog = new CustomAlertDialog(
				getFragmentActivity());
		dialog.setMessage(getApplicationContext().getString(
				R.string.goods_collect_del_is));

		dialog.setButton(R.id.submit_butt, getApplicationContext().getString(
				com.hyphenate.easeui.R.string.ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Kept in the field so handleMessage can close it when the reply arrives.
				loadingDialog = new LoadingDialog(getFragmentActivity());

				shopBusiness.confirmOrder(handler, getApplicationContext(), id);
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

	public void shareGoods(GoodsInfo info) {

		// A null item does nothing, with no dialog or message.
		if (info != null) {
			// The share link carries the product id and isShare=true, and the text quotes the
			// price. String.valueOf turns a null logo into the text "null" instead of throwing.
			String url = "http://203.0.113.10:8080/app/touch/product_detail.html?productId="
					+ info.getId() + "&isShare=true";
			String title = info.getName();
			String context = "仅售" + info.getPrice() + "，强烈推荐！我在好物街发现一个不错的商品，赶快来看看吧。";
			String imageUrl = String.valueOf(info.getLogo());

			shareHelper.setShareContentWithImage(url, title, context, "",
					imageUrl);
			shareHelper.showShareDialog();
		}
	}

	@Override
	public void onExtrasReady(Serializable extras) {
		if (extras != null) {
			GoodsInfo.Statistics statistics = (GoodsInfo.Statistics) extras;

			// extras is cast to GoodsInfo.Statistics. The all tab sums the sell, close-down and
			// undercarriage counts, and the invalid tab shows undercarriage alone. For example, 5,
			// 2 and 3 give 全部宝贝(10) and 已失效(3).
			allTabButton.setText("全部宝贝("
					+ (statistics.getSell() + statistics.getCloseDown() + statistics
							.getUndercarriage()) + ")");

			invalidTabButton.setText("已失效("
					+ statistics.getUndercarriage() + ")");
		}
	}

	@Override
	protected void onListItemClick(Object item) {
	}

	@Override
	protected void loadData() {
		// Requests getPageSize() goods for this state, using one less than getStartIndex() as the
		// start, so a start index of 1 is sent as 0. Results go to messageHandler, not handler.
		shopBusiness.loadGoods(messageHandler, getApplicationContext(),
				1, state,
				getStartIndex() - 1, getPageSize());
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();

		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);

		// Looks up the tab buttons in the host activity rather than in this fragment's view, so
		// onExtrasReady can label them only if the host layout holds tab_rb_a and tab_rb_b.
		allTabButton = (RadioButton) getFragmentActivity().findViewById(R.id.tab_rb_a);
		invalidTabButton = (RadioButton) getFragmentActivity().findViewById(
				R.id.tab_rb_b);
	}

	@Override
	protected void buildListeners() {
		super.buildListeners();

		// Each callback posts 1000007 to this instance's messageHandler, which reloads this
		// fragment's list. A later instance with the same state replaces an earlier one's
		// callback.
		if (state == 0) {
			ApiCallbacks.primaryReloadListener = new ApiCallbacks.ReloadCallback() {

				@Override
				public void onReload() {
					messageHandler
							.sendEmptyMessage(1000007);
				}
			};
		} else if (state == 2) {
			ApiCallbacks.secondaryReloadListener = new ApiCallbacks.ReloadCallback() {

				@Override
				public void onReload() {
					messageHandler
							.sendEmptyMessage(1000007);
				}
			};
		}
	}

	@Override
	protected void init() {
		super.init();
		// The ShareSDK started here is stopped in onDestroy.
		ShareSDK.initSDK(getFragmentActivity());

		state = getArguments().getInt("state");
		
		shareHelper = new ShareDialogHelper(getFragmentActivity());
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(getFragmentActivity());

		// Both static listeners are cleared whatever this instance's state. Messages already
		// queued on handler are dropped so they are not handled after destroy.
		ApiCallbacks.primaryReloadListener = null;
		ApiCallbacks.secondaryReloadListener = null;

		handler.removeCallbacksAndMessages(null);
	}
}
