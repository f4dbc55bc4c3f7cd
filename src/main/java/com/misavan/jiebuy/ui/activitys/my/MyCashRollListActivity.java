/*
 * Lists the user's cash-coupon history in a refreshable, paged list fragment. initData places a
 * CashRollListFragment in R.id.content. Its loadData fetches pages of coupons through the static
 * presenter into the base messageHandler, and buildConvertData also requests the balance on the
 * fragment's own handler. Unlike the card screen, the presenter is created when the class loads,
 * so it exists before the fragment first uses it.
 */
package com.misavan.jiebuy.ui.activitys.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.Cashcoupon;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.cashcoupon.CashcouponAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

/**
 * 现金券历史记录
 */
public class MyCashRollListActivity extends  AbsFragmentActivity {
	

	@SuppressLint("ValidFragment") 
	  public static class CashRollListFragment extends CachedRefreshListFragment<Cashcoupon>{
		/**
		 * Receives only the balance request made in buildConvertData; it handles just -1 by
		 * showing the message, and every other result, including a balance value, is ignored.
		 */
		@SuppressLint("HandlerLeak") 
		public Handler	handler=new Handler(){
			
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					CommonUtils.showToastIfNotEmpty(getApplicationContext(),String.valueOf(msg.obj));
					break;
				}
			}
		};
		@Override
		public int onMyCreateView() {
			return R.layout.activity_mycashroll;
		}

		@Override
		protected void onListItemClick(Object object) {
			
		}

		@Override
		protected void loadData() {
			 // As on the card list, the offset is getStartIndex() minus one, so a start index of 1
			 // asks for offset 0; the third argument here is 0.
			 presenter.fetchCashcoupons(messageHandler, getApplicationContext(),0, getStartIndex()-1, getPageSize());
		}
		  
		  @Override
		protected void buildConvertData() {
			super.buildConvertData();
			// The balance answer goes to handler, not messageHandler, so it never mixes with the
			// list's page results.
			messageHandler.sendEmptyMessage(1000001);
			//查询余额
			  presenter.fetchBalance(handler, getApplicationContext());
		}
		  
		  
		  @Override
		protected void buildConvertView(View view) {
			super.buildConvertView(view);
		}
		  
		  
		@Override
		public void onClick(View v) {
			
		}
		

		@Override
		protected BaseItemAdapter<Cashcoupon> createAdapter() {
			 return  new CashcouponAdapter(getFragmentActivity());
		}
	}
	
	private static UserBusiness presenter=new UserBusiness();
	


	@Override
	@SuppressLint("MissingSuperCall")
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
		 transition.replace(R.id.content, new CashRollListFragment());
		 transition.commit();
	}
	
	@Override
    protected void init2()
    {
		super.init2();
		 title = "现金券历史记录";
    }
	
}
