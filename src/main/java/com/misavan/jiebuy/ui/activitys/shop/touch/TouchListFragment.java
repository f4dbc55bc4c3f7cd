/*
 * Shows a shop's order-note records (Touch objects) in a pull-to-refresh expandable list, lets the
 * user check them, and turns checked records into an order or a delete request. Loads go through
 * TouchBusiness and post results to the shared handler. Message 1000002 replaces both the touches
 * list and the adapter items, then expands every group. Checking changes flags on the Touch
 * objects and recomputes totals for the TotalsListener. submitOrder merges checked products into
 * one order request, and openOrder then loads that order and starts OrderActivity; each handler
 * ignores messages once destroyed is set.
 */
package com.misavan.jiebuy.ui.activitys.shop.touch;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.service.TouchBusiness;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.Product;
import com.misavan.jiebuy.bl.vo.Touch;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.a.touchmerge.TouchMergeAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.BaseFragment;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullRefreshCallbacks;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshExpandableListView;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.order.OrderActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouchListFragment extends BaseFragment implements Constants,
		TouchMergeAdapter.OnGroupCheckListener {

	private OrderRequests orderService = new OrderRequests();
	private TouchBusiness touchService = new TouchBusiness();
	public ExpandableListView listView = null;
	protected TouchMergeAdapter<Touch> adapter;
	/**
	 * Every element is cast to Touch elsewhere, and its indexes line up with the adapter groups
	 * because the adapter items are copied from it in the same order.
	 */
	private List<Serializable> touches = new ArrayList<Serializable>();
	public PullToRefreshExpandableListView pullList;
	private RelativeLayout runningLayout;
	private ImageView runningIcon;
	private AnimationDrawable runningAnimation;
	

	private DataManager userStore = null;

	private long shopId = 0;
	/**
	 * Set from the fragment arguments in init; the value 2 makes the adapter editable in
	 * buildConvertView, which therefore relies on init having run first.
	 */
	private int queryType = 0;
	
	private boolean editable = false;
	
	private TotalsListener totalsListener;
	
	private LoadingDialog loadingDialog;
	
	/**
	 * Filled by submitOrder from the first checked record that has a non-empty code, then
	 * forwarded to OrderActivity by openOrder.
	 */
	private String tableCode;
	
	/**
	 * Set in onDestroy so that late replies from any of the three handlers are dropped instead of
	 * touching views or starting activities.
	 */
	private boolean destroyed = false;

	/**
	 * The arguments stored here are read back in init.
	 */
	public static TouchListFragment newInstance(long shopId, int queryType) {
		TouchListFragment f = new TouchListFragment();

		Bundle args = new Bundle();
		args.putLong("shopId", shopId);
		args.putInt("queryType", queryType);
		f.setArguments(args);

		return f;
	}
	
	/**
	 * On success, closes the loading dialog opened by submitOrder and starts OrderActivity with
	 * request code 0. On failure, the error text is shown in that dialog, which stays open.
	 */
	private void openOrder(long orderId){
		long currentUserId = userStore.loadCurrentUser(getApplicationContext()).getId();
		orderService.loadOrderInfo(getApplicationContext(), currentUserId, orderId, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(destroyed) return;
				switch (msg.what) {
				case 0:
					dismissLoading();
					
					OrderInfo orderInfoBo = (OrderInfo) msg.getData().getSerializable("orderInfoBo");
					Intent intent = new Intent();
					intent.putExtra("orderInfoBo", orderInfoBo);
					intent.putExtra("tableCode", tableCode);
					startActivityForResult(OrderActivity.class, intent, 0);
					
					break;
				case -1:
					
					loadingDialog.setMessage(String.valueOf(msg.obj));
					break;
				}
			}
		});
	}
	
	/**
	 * Nulling the field makes a second call a no-op, which onDestroy relies on.
	 */
	private void dismissLoading(){
		if(loadingDialog!=null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	private void hideEmptyView(){
		if(pullList!=null && pullList.emptyView!=null && pullList.emptyView.getVisibility()==View.VISIBLE){
			pullList.emptyView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Example: two checked records, one with a product priced 2.5 with count 2 and one with a
	 * product priced 1.0 with count 3, give numGoods 5, sum 8.0 and pages 2. totalPage is the
	 * count of all records, checked or not.
	 */
	private void updateTotals(){
		int numGoods = 0;
		double sum = 0.0;
		int pages = 0;
		int totalPage = touches.size();
		
		for(int i=0; i<totalPage; i++){
			Touch touch = (Touch)touches.get(i);
			if(touch.isChecked()){
				pages++;
				for(Product product : touch.getProducts()){
					numGoods+=product.getCount();
					double temp = NumberUtils.multiplyDouble(product.getPrice(), product.getCount());
					sum += temp;
				}
			}
		}
		
		if(totalsListener!=null){
			totalsListener.onTotalsChanged(numGoods, sum, pages, totalPage);
		}
		
	}
	
	private void showEmptyView(){
		if(pullList!=null && pullList.emptyView!=null && pullList.emptyView.getVisibility()==View.GONE){
			// The empty view is only shown when the list has no header views.
			if(listView.getHeaderViewsCount() <= 0){
				pullList.emptyView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void loadTouches(){
		// The refresh path; replies arrive through the shared handler just like the initial load,
		// which passes 30 where this passes 60.
		touchService.loadTouches(getApplicationContext(), handler, shopId, queryType, 0, 60);
	}

	@Override
	public void onClick(View v) {

	}
	
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(destroyed) return;
			
			switch(msg.what) {
			case 0://刷新请求
				dismissLoading();
				loadTouches();
				break;
			case -1:
				dismissLoading();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			// A successful load replaces the records: the old list is cleared, the new one is
			// taken from the "datalist" bundle entry and copied into the adapter.
			case 1000002:

				touches.clear();
				touches = (List) msg.getData().getSerializable("datalist");
				
				adapter.getItems().clear();
				for (int i = 0; i < touches.size(); i++) {
					Serializable data = touches.get(i);
					adapter.getItems().add((Touch)data);
				}
				
				if(adapter.getItems().size() == 0){
					showEmptyView();
				} else {
					hideEmptyView();
				}
				// Every group is expanded because group clicks are consumed, so the user cannot
				// expand groups by hand.
				int count = adapter.getGroupCount();
				for(int i=0;i<count;i++){
					listView.expandGroup(i);
				}
				adapter.notifyDataSetChanged();
				onRequestFinished(true, null);
				break;
			case 1000003:
				
				// A failed load hides the running view, shows the empty view and toasts the
				// message.
				onRequestFinished(false, String.valueOf(msg.obj));
				
				break;
			}
		};
	};
	

	@Override
	protected void buildConvertData() {
		// The full-screen running view stays up until onRequestFinished hides it.
		showLoading();
		touchService.loadTouches(getApplicationContext(), handler, shopId, queryType, 0, 30);
	}

	@Override
	protected void buildConvertView(View v) {
		pullList = (PullToRefreshExpandableListView) v.findViewById(R.id.ref_list_view);
		listView = (ExpandableListView) pullList.refreshableView;
		//去除扩展列表组图标
		listView.setGroupIndicator(null);
		runningIcon = (ImageView) v.findViewById(R.id.iv_running);
		runningLayout = (RelativeLayout)v.findViewById(R.id.lay_running);
		
		if(runningLayout != null){
			runningLayout.setVisibility(View.GONE);
			// The icon background must be an AnimationDrawable; it is only fetched when the
			// running layout exists.
			runningAnimation = (AnimationDrawable) runningIcon.getBackground();
		}
		
		if(queryType == 2){
			editable = true;
		}
		
		// The add button on a record opens AddTouchActivity with the shop id and that record.
		adapter = new TouchMergeAdapter<Touch>(getApplicationContext(), editable, queryType, new TouchMergeAdapter.OnAddClickListener(){

			@Override
			public void onAddClick(Touch touch) {
				Intent intent = new Intent();
				intent.putExtra("shopId", shopId);
				intent.putExtra("touch", touch);
				startActivityForResult(AddTouchActivity.class, intent, 0);
			}
			
		});
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		
		//组项点击，设置成默认不展开
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so groups stay as the load expanded them.
				return true;
			}
		});

	}
	
	/**
	 * Runs loadTouches off the main thread and always returns null; the data comes back only
	 * through handler messages.
	 */
	private class LoadTouchTask extends AsyncTask<Void, Void, List<Object>> {

		@Override
		protected List<Object> doInBackground(Void... params) {
			loadTouches();
			return null;
		}
		
	}

	@Override
	protected void buildListeners() {
		// Check changes in the adapter come back to onGroupChecked.
		adapter.setGroupListener(this);
		pullList.setOnRefreshListener(new PullRefreshCallbacks.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Each pull starts a new task.
				new LoadTouchTask().execute();
			}

			@Override
			public void onRefreshError(String message) {
				
			}
		});
	}
	
	public void submitOrder(){
		// The local shopId shadows the field: the field goes first to submitOrderNote, and the
		// first checked record's table id goes second.
		String ids = "";
		JsonArray goodsArr = new JsonArray();
		long shopId = 0;
		// Reset so a code from an earlier submit is not reused.
		tableCode = null;
		 
		Map<String, Integer> goodsMap = new HashMap<String, Integer>();
		
		for(int i=0; i<touches.size();i++){
			Touch touch = (Touch)touches.get(i);
			if(touch.isChecked()){
				if(shopId == 0){
					shopId = touch.getTableId();
				}
				if(CommonUtils.isEmpty(tableCode)){
					tableCode = touch.getTableCode();
				}
				
				// Counts are summed per product id across all checked records. Example: record A
				// has p1×2 and p2×1, record B has p1×3; the map ends with p1→5 and p2→1, and ids
				// becomes "A,B,".
				for (Product product : touch.getProducts()) {
					Integer count = goodsMap.get(String.valueOf(product.getId()));
					if(count!=null){
						count += product.getCount();
					} else {
						count = product.getCount();
					}
					goodsMap.put(String.valueOf(product.getId()), count);
				}
				
				ids += touch.getId()+",";
			}
		}
		
		if( CommonUtils.isEmpty(ids) ){
			CommonUtils.showToastIfNotEmpty(getApplicationContext(), "请选择需要结账的点单记录");
			return;
		}
		
		// The JSON entry order follows HashMap iteration, not record order.
		for(String key : goodsMap.keySet()){
			JsonObject o = new JsonObject();
			o.addProperty("id", key);
			o.addProperty("count", goodsMap.get(key));
			goodsArr.add(o);
		}

		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length() - 1);
		}
		
		String goods = new Gson().toJson(goodsArr);
		// Created before the request so both the error branch and openOrder can use it; it is
		// dismissed only when the order info loads.
		loadingDialog = new LoadingDialog(getFragmentActivity(), "正在获取购买信息");
		orderService.submitOrderNote(getApplicationContext(), this.shopId, shopId, ids, goods, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(destroyed) return;
				switch (msg.what) {
				case 0:
					
					long orderId = msg.getData().getLong("orderId");
					openOrder(orderId);
					
					break;
				case -1:
					
					loadingDialog.setMessage(String.valueOf(msg.obj));
					break;
				}
			}
		});
	}
	
	/**
	 * 显示加载中视图
	 */
	public void showLoading(){
		runningLayout.setVisibility(View.VISIBLE);
		pullList.setVisibility(View.GONE);
		if(!runningAnimation.isRunning()){
			runningAnimation.start();
		}
	}
	
	/**
	 * 关闭加载中视图
	 */
	public void hideLoading(){
		runningLayout.setVisibility(View.GONE);
		pullList.setVisibility(View.VISIBLE);
		runningAnimation.stop();
		// Clears any view animation on the icon as well as stopping the frame animation.
		runningIcon.clearAnimation();
	}
	
	public void stopRefresh(){
		pullList.onRefreshComplete();
	}

	@Override
	protected void init() {
		super.init();
		// Reads the arguments written by newInstance, defaulting both to 0.
		userStore = new DataManager(getApplicationContext());
		shopId = getArguments().getLong("shopId", 0);
		queryType = getArguments().getInt("queryType", 0);
	}
	
	@Override
	public void onGroupChecked(int position, boolean checked, boolean notify) {
		((Touch)touches.get(position)).setChecked(checked);
		adapter.notifyDataSetChanged();
		// checkAll passes false so the totals are computed once after the loop rather than once
		// per record.
		if(notify){
			updateTotals();
		}
	}
	
	/**
	 * On confirm, the delete reply goes to the shared handler: code 0 reloads the list and -1
	 * toasts the error, and both close the loading dialog.
	 */
	public void showDeleteDialog(Context c, final String touchIds) {
		final CustomAlertDialog dialog = new CustomAlertDialog(c);
		dialog.setMessage(c.getString(R.string.touch_del_is));
		dialog.setButton(R.id.submit_butt, c.getString(com.hyphenate.easeui.R.string.ok), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				loadingDialog = new LoadingDialog(getFragmentActivity());
				
				touchService.dismissTouch(handler,
						getApplicationContext(), touchIds);
			}
		}, 0);
		dialog.setButton(R.id.cancel_butt, c.getString(com.hyphenate.easeui.R.string.cancel), new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, 0);
	}
	
	public static interface TotalsListener{
		public void onTotalsChanged(int count, double sum, int pages, int totalPage);
	}
	
	public void setTotalsListener(TotalsListener l){
		totalsListener = l;
	}
	
	/**
	 * Checks or unchecks every record, then reports the totals once.
	 */
	public void checkAll(boolean checked){
		for(int i=0; i<touches.size();i++){
			onGroupChecked(i, checked, false);
		}
		updateTotals();
	}
	
	/**
	 * Called after every load, successful or not, to clear the running view and the
	 * pull-to-refresh state.
	 */
	public void onRequestFinished(boolean success, String message){
		hideLoading();
		stopRefresh();
		
		if(!success){
			
			showEmptyView();
			
			try {
				// Toast length 0 is Toast.LENGTH_SHORT; the try block keeps a failed toast from
				// breaking the callback.
				Toast.makeText(getApplicationContext(), String.valueOf(message), 0).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the comma-separated id string the same way submitOrder does, and confirms with the
	 * user before deleting.
	 */
	public void deleteChecked(){
		String ids = "";
		
		for(int i=0; i<touches.size();i++){
			Touch touch = (Touch)touches.get(i);
			if(touch.isChecked()){
				ids += touch.getId()+",";
			}
		}
		
		if( CommonUtils.isEmpty(ids) ){
			CommonUtils.showToastIfNotEmpty(getApplicationContext(), "请选择需要删除的点单记录");
			return;
		}
		
		if (ids.endsWith(",")) {
			ids = ids.substring(0, ids.length() - 1);
		}
		
		showDeleteDialog(getFragmentActivity(), ids);
	}
	
	public void setEditMode(boolean flag){
		// The flag is stored and passed to the adapter's setHideCheckBox, and the list is redrawn.
		editable = flag;
		adapter.setHideCheckBox(editable);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag is set first, then queued messages are removed, so nothing that is still
		// pending can reach the views.
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		dismissLoading();
	}

	@Override
	public int onMyCreateView() {
		// The layout must contain ref_list_view, iv_running and lay_running, which are looked up
		// in buildConvertView.
		return R.layout.base_expandable_list_lay;
	}


}
