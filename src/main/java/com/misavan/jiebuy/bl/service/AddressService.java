/*
 * Wraps address-book operations for the signed-in user. Each public method builds a callback,
 * stamps the request with the current time and a signature from buildSign, and hands it to the
 * address API. The callback turns the result into an android.os.Message and posts it to the
 * caller's Handler. The user id comes from userStore.loadCurrentUser, so a user must be signed in
 * before any of these are called. List results travel in a Bundle under "datalist"; write
 * operations report only a what code and the server message.
 */
package com.misavan.jiebuy.bl.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.api.AddressApi;
import com.misavan.jiebuy.bl.vo.AddressInfo;

import java.util.ArrayList;
import java.util.List;

public class AddressService extends BaseService {
	
	/**
	 * One API instance serves every call made through this service object.
	 */
	AddressApi api = new AddressApi();
	
	public void listAddress(final Handler handler, final Context context, int page, int pageSize){
		// A non-null list counts as success whatever rt says. The cast to ArrayList lets the list
		// go into the Bundle as Serializable, and it requires the API to hand back an ArrayList
		// instance.
		final ApiCallbacks.AddressListCallback callback=new ApiCallbacks.AddressListCallback() {
			@Override
			public void onAddressList(int rt, String msg, List<AddressInfo> adrList) {
				Message tmp=new Message();
				if(adrList!=null){ /*返回了数据集*/
					Bundle bd = new Bundle();
					bd.putSerializable("datalist", (ArrayList)adrList);
					tmp.setData(bd);
					tmp.what=1000002; 
				}else{
					tmp.obj = msg;
					tmp.what=1000003; 
				}
				// The handler is not null-checked here, unlike in the write methods, so callers of
				// listAddress must always pass one.
				handler.sendMessage(tmp);
			}
		};
		// The same millisecond timestamp is passed both as the request time and into buildSign,
		// keeping the sent time and the signature paired.
		long TimeNow= System.currentTimeMillis();
		api.loadAddressList(userStore.loadCurrentUser(context).getId(), TimeNow,buildSign(context, TimeNow), page, pageSize, callback);
	}
	
	
	/**
	 * Posts what 0 when rt is 0, otherwise what -1 with the server message in obj; the id is
	 * forwarded unchanged.
	 */
	public void removeAddress(final Handler handler, final Context context, long id){
		final ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int rt, String msg) {
				Message tmp = new Message();
				tmp.what =-1;
				tmp.obj = msg;
				if (rt == 0) {
					tmp.what = 0;
				} else {
					tmp.obj = msg;
					tmp.what = -1;
				}
				// The null check lets callers fire this operation without listening for its
				// result.
				if (handler != null) {
					handler.sendMessage(tmp);
				}
			}
		};
		long TimeNow = System.currentTimeMillis();
		api.setDefaultAddress(userStore.loadCurrentUser(context).getId(), TimeNow,buildSign(context, TimeNow), id, callback);
	}
	
	
	/**
	 * On success this posts what 2000001 rather than 0, so the receiving handler must test for
	 * that code. The id and every address field are passed through to updateAddress.
	 */
	public void saveAddress(final Handler handler, final Context context,long id,String name,String tel,String province,String city,String district,String address,String zipcode,String seq){
		final ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int rt, String msg) {
				Message tmp = new Message();
				tmp.what =-1;
				tmp.obj = msg;
				if (rt == 0) {
					tmp.what = 2000001;
				} else {
					tmp.obj = msg;
					tmp.what = -1;
				}
				if (handler != null) {
					handler.sendMessage(tmp);
				}
			}
		};
		long TimeNow = System.currentTimeMillis();
		api.updateAddress(userStore.loadCurrentUser(context).getId(),
				TimeNow,buildSign(context, TimeNow),
				id, name, tel, province, city, district, address, zipcode, seq, callback);
	}
	
	
	/**
	 * Same shape as saveAddress but without an id, and success posts what 0 instead of 2000001.
	 */
	public void addAddress(final Handler handler, final Context context,String name,String tel,String province,String city,String district,String address,String zipcode,String seq){
		final ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int rt, String msg) {
				Message tmp = new Message();
				tmp.what =-1;
				tmp.obj = msg;
				if (rt == 0) {
					tmp.what = 0;
				} else {
					tmp.obj = msg;
					tmp.what = -1;
				}
				if (handler != null) {
					handler.sendMessage(tmp);
				}
			}
		};
		long TimeNow = System.currentTimeMillis();
		api.addAddress(userStore.loadCurrentUser(context).getId(),
				TimeNow,buildSign(context, TimeNow),
				name, tel, province, city, district, address, zipcode, seq, callback);
	}
	
	
	/**
	 * Success posts what 2000001; failure posts -1 with the server message in obj.
	 */
	public void setDefaultAddress(final Handler handler, final Context context,long id){
		final ApiCallbacks.ErrorCallback callback = new ApiCallbacks.ErrorCallback() {
			@Override
			public void onError(int rt, String msg) {
				Message tmp = new Message();
				tmp.what =-1;
				tmp.obj = msg;
				if (rt == 0) {
					tmp.what = 2000001;
				} else {
					tmp.obj = msg;
					tmp.what = -1;
				}
				if (handler != null) {
					handler.sendMessage(tmp);
				}
			}
		};
		long TimeNow = System.currentTimeMillis();
		api.removeAddress(userStore.loadCurrentUser(context).getId(), TimeNow,buildSign(context, TimeNow), id, callback);
	}
}
