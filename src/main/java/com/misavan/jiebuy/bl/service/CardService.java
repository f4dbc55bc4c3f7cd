/*
 * Loads a page of cards from the coupon API and posts the result to a Handler. A non-null list
 * goes into a Bundle under "datalist" with what 1000002; otherwise the server message goes in obj
 * with what 1000003. Unlike the other services, it sends no user id or signature.
 */
package com.misavan.jiebuy.bl.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.CouponApi;
import com.misavan.jiebuy.bl.vo.CardInfo;

import java.util.ArrayList;
import java.util.List;

public class CardService extends BaseService{
	 private CouponApi api = new CouponApi();
	public void listCards(final Handler handler,int page,int pageSize){
		final ApiCallbacks.CardListCallback callback=new ApiCallbacks.CardListCallback() {
			
			@Override
			public void onCardList(int rt, String msg, List<CardInfo> list) {
				Message tmp=new Message();
				if(list!=null){ /*返回了数据集*/
					Bundle bd = new Bundle();
					bd.putSerializable("datalist", (ArrayList)list);
					tmp.setData(bd);
					tmp.what=1000002; 
				}else{
					tmp.obj = msg;
					tmp.what=1000003; 
				}
				// The handler must be non-null; there is no check before sending.
				handler.sendMessage(tmp);
			}
		};
		api.loadCoupons( page, pageSize, callback);
	}
}
