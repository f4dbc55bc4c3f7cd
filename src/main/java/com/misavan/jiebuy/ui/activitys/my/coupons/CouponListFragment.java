/*
 * Shows a paged, refreshable list of the user's cards (CardInfo) for one status value supplied
 * through newInstance's arguments. init reads that status back, and loadData asks UserBusiness for
 * a page, with replies going to the inherited messageHandler. Tapping a card opens its shop.
 * Long-pressing asks for confirmation, shows a loading dialog and calls fetchTicketDetail with the
 * card id. That reply comes back on resultHandler, which closes the dialog, shows the message and,
 * on success, posts 1000007 to messageHandler.
 */
package com.misavan.jiebuy.ui.activitys.my.coupons;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.card.ShopGrouponAdapter;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DisplayUtils;
import com.misavan.slowjournalism.R;

public class CouponListFragment extends CachedRefreshListFragment<CardInfo>{
	/**
	 * One service instance per fragment; each of its calls takes the Handler that receives the
	 * result.
	 */
	private UserBusiness dataService = new UserBusiness();
	/**
	 * Card status filter, set from the arguments in init; only 1, 2 and 3 make loadData fetch
	 * anything.
	 */
	private int status = 0;
	/**
	 * Stores status in the argument bundle so it survives fragment re-creation; init reads it back
	 * under the same "status" key.
	 */
	public static CouponListFragment newInstance(int status){
		CouponListFragment f =  new CouponListFragment();
		Bundle args = new Bundle();
		args.putInt("status", status);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Receives the result of fetchTicketDetail. Both 0 and -1 close the loading dialog and toast
	 * msg.obj as text, but only 0 also posts 1000007; other what values are ignored.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sendCacheRequest();
				CommonUtils.showToastIfNotEmpty(
    					getApplicationContext(), String.valueOf(msg.obj));
				// refresh the list after a successful delete
				messageHandler.sendEmptyMessage(1000007);
                break;
			case -1:
				sendCacheRequest();
				CommonUtils.showToastIfNotEmpty(
    					getApplicationContext(), String.valueOf(msg.obj));
                break;

			}
		}
	};
	/**
	 * Created when the delete confirmation is accepted and cleared by sendCacheRequest, so null
	 * means no dialog is waiting for a reply.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Sends the card id to fetchTicketDetail; the outcome arrives on resultHandler, not on the
	 * list's messageHandler.
	 */
	private void deleteCoupon(long cardId){
		dataService.fetchTicketDetail(resultHandler, getApplicationContext(), cardId);
	}
	/**
	 * Dismisses and forgets the loading dialog; the null check makes a repeated call, or a call
	 * with no dialog shown, do nothing.
	 */
	private void sendCacheRequest(){
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}	

	@Override
	protected BaseItemAdapter<CardInfo> createAdapter() {
		return new ShopGrouponAdapter(getFragmentActivity());
	}

	@Override
	protected void onListItemClick(Object item) {
		// Opens the shop screen for the tapped card, passing its shop id as the "shopId" extra;
		// null items are ignored.
		if(item!=null){
			CardInfo card= (CardInfo) item;
			Intent intent =new Intent();
			intent.putExtra("shopId",card.getShopId());
			ActivityNavigator.startActivityWithIntent(getFragmentActivity(), ShopFragmentActivity.class,intent);
		}
	}

	@Override
	protected void loadData() {
		// All three handled statuses send the same request, and any other status, including the
		// default 0, loads nothing. The start index is lowered by one, so a start index of 1 is
		// sent as 0.
		if(status ==3 ){
			dataService.fetchCardPage(messageHandler, getApplicationContext(),status, getStartIndex()-1, getPageSize());
		}else if(status ==1){
			dataService.fetchCardPage(messageHandler, getApplicationContext(),status, getStartIndex()-1, getPageSize());
		}else if(status ==2){
			dataService.fetchCardPage(messageHandler, getApplicationContext(),status, getStartIndex()-1, getPageSize());
		}

    }

	@Override
	protected void onListItemLongClick(Object item) {
		if(item!=null){
			CardInfo card= (CardInfo) item;
			// A long press only asks for confirmation; nothing is sent until the submit button is
			// pressed.
			confirmDelete(card.getCardId());
		}
	}
	public void confirmDelete(final long cardId) {
		final CustomAlertDialog dialog = new CustomAlertDialog(
				getFragmentActivity());
		dialog.setMessage("是否删除抵扣券");
		dialog.setButton(R.id.submit_butt, getString(R.string.query),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is created before the request goes out, so resultHandler finds it and
				// dismisses it through sendCacheRequest.
				loadingDialog = new LoadingDialog(getFragmentActivity(),"");
				deleteCoupon(cardId);
				dialog.dismiss();
			}
		}, 0);
		dialog.setButton(R.id.cancel_butt,
				getString(com.hyphenate.easeui.R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}, 0);
	}
	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		// After the base conversion, posts 1000001 to the inherited messageHandler.
		messageHandler.sendEmptyMessage(1000001);
	}
	@Override
	protected void buildConvertView(View v) {
		super.buildConvertView(v);	
		// Sets a 10 dp gap between rows, rounded to whole pixels for this device, and registers
		// the empty-list picture.
		getListView().setDividerHeight((int)DisplayUtils.dpToPxRounded(getFragmentActivity(), 10));
		showEmptyContent(R.drawable.cartoon_no_coupon, "");
	}

	@Override
	protected void init() {
		super.init();
		// Must run before loadData; getArguments() returns null unless the fragment was built
		// through newInstance.
		status = getArguments().getInt("status");
	}
	@Override
	public void onClick(View v) {
	}

	@Override
	public int onMyCreateView() {
		return R.layout.my_groupons_frame_lay;
	}
}
