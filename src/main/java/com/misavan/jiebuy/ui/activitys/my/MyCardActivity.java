/*
 * Shows the user's membership cards in a refreshable, paged list hosted as a fragment. initData
 * puts a CardListFragment into R.id.content. The fragment's loadData asks the shared static
 * presenter, created in init2, for a page of cards, and the answer goes to messageHandler. Each
 * card's adapter callbacks open the shop page or the phone dialer.
 */
package com.misavan.jiebuy.ui.activitys.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.card.CardAdapter;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.slowjournalism.R;

/**
 * 会员卡
 */
@SuppressLint("ValidFragment")
public class MyCardActivity extends AbsFragmentActivity {
	
	/**
	 * Membership card list. A static nested class (the support library adds no other kind) that uses the activity's presenter.
	 */
	public static class   CardListFragment extends CachedRefreshListFragment<CardInfo> {
		
		@Override
		protected BaseItemAdapter<CardInfo> createAdapter() {
			// Use opens ShopFragmentActivity with the card's shopId as an extra; the phone action
			// dials the shop's number.
			return new CardAdapter(getFragmentActivity(),
					new CardAdapter.CardActionListener(){
						
						@Override
						public void onCardUseClick(View itemView,
								CardAdapter.CardHolder holder, int index, CardInfo object) {
							Intent intent = new Intent();
							intent.putExtra("shopId", object.getShopId());
							startActivity(ShopFragmentActivity.class,intent);
						}
						
						@Override
						public void onPhoneClick(View itemView, CardAdapter.CardHolder holder,
								int index, CardInfo object) {
							  // A null or empty number shows a toast and returns, so the dialer
							  // never opens with a bare tel: URI.
							  if( object.getTel() == null || object.getTel().equals("")){
								  ToastUtils.showToast(getFragmentActivity(), "商家电话不存在");
								  return;
							  }
							  dialPhone(object.getTel());
						}
		});
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return super.onCreateView(R.layout.base_list_lay, inflater, container, savedInstanceState);
		}

		@Override
		public void onClick(View v) {
			
		}
		
		public void 	dialPhone(String phone){
	    	// ACTION_DIAL only opens the dialer with the number filled in; the user still places
	    	// the call, so no call permission is needed.
	    	Intent 	intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			startActivity(intent);
	    }
		
		@Override
		protected void buildConvertData() {
			super.buildConvertData();
			messageHandler.sendEmptyMessage(1000001);
		}
		@Override
		protected void onListItemClick(Object object) {
			
		}
		
		
		@Override
		protected void buildConvertView(View view) {
			super.buildConvertView(view);
			refreshView.setEmptyContent(R.drawable.cartoon_no_membership_card, "空空如也");
		}

		@Override
		protected void onListItemLongClick(Object o) {
			
		}

		@Override
		protected void loadData() {
			// The page offset is getStartIndex() minus one, so a start index of 1 requests offset
			// 0; the third argument, -1, is passed through as is.
			presenter.fetchCardList(messageHandler,getApplicationContext(),-1,getStartIndex()-1,getPageSize());
		}
		
	}

	/**
	 * Static because the static fragment can only reach the activity's static members; it stays
	 * null until init2 runs, so loadData relies on init2 coming first.
	 */
	private static UserBusiness	presenter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void bindListeners() {
		
	}

	@Override
	protected void loadData() {
		
	}
	
	@Override
	protected void initData() {
		FragmentTransaction	transition = this.getSupportFragmentManager().beginTransaction();
		 transition.replace(R.id.content, new CardListFragment());
		 transition.commit();
	}
	
	@Override
    protected void init2()
    {
		super.init2();
		title = "会员卡";
		presenter = new UserBusiness();
    }

}
