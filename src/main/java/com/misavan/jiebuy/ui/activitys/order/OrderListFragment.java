/*
 * Shows a pageable list of orders filtered by type, state and way, and lets the user open, pay,
 * receive, appraise, refund, close or delete an order from its row. The filter values and a load
 * flag come in through the arguments set by newInstance. init reads them back, and they are passed
 * to OrderRequests.loadOrderList whenever the base class asks for data. List loads report to the
 * base class's messageHandler. The confirm-dialog actions report to the local handler, which
 * dismisses any loading dialog and then either fires the global refresh or shows a toast.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.adapter.order.OrderAdapter;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

public class OrderListFragment extends CachedRefreshListFragment<OrderInfo>{
	/**
	 * These filter values stay at -1 until init copies them from the arguments.
	 */
	private int type = -1;
	private int state = -1;
	private int way = -1;
	/**
	 * When true, the list loads and registers for refreshes as soon as buildConvertData runs, not
	 * only when the page becomes visible.
	 */
	private boolean needLoad = false;
	private OrderRequests orderService = new OrderRequests();
	/**
	 * Created when an action is confirmed and cleared by sendCacheRequest once the handler gets a
	 * reply.
	 */
	private LoadingDialog loadingDialog;
	
	public Handler handler = new Handler(){
        public void handleMessage(Message msg) {
        	
            // For what 0 the dialog is dropped and ApiCallbacks.notifyRefresh is called. For -1
            // the dialog is dropped and msg.obj is shown as toast text. Other codes are ignored.
            switch (msg.what) { 
            case 0: 
            	sendCacheRequest();
            	ApiCallbacks.notifyRefresh();
                break; 
            case -1:
            	sendCacheRequest(); 
            	CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
            	break;
             }
        }  
	};
	/**
	 * The flags are packed into the Bundle arguments so they survive if the system re-creates the
	 * fragment. init reads them back under the same keys.
	 */
	public static OrderListFragment newInstance(boolean load,int type,int state,int way) {
		OrderListFragment fragment = new OrderListFragment();  
		Bundle args = new Bundle();  
		args.putBoolean("load", load);
		args.putInt("type", type);
		args.putInt("state", state);
		args.putInt("way", way);
		fragment.setArguments(args);  
		return fragment;  
	}

	@Override
	public int onMyCreateView() {
		return R.layout.base_list_lay;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void init() {
		super.init();
		// getArguments() must be non-null here, so the fragment has to be built through
		// newInstance.
		needLoad = getArguments().getBoolean("load");
		type =  getArguments().getInt("type");
		state =  getArguments().getInt("state");
		way =  getArguments().getInt("way");
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		if (needLoad) {
			messageHandler.sendEmptyMessage(1000001);
			// refreshListener is one static slot, so the last fragment to register receives every
			// notifyRefresh call. This fragment answers by posting to its own messageHandler.
			ApiCallbacks.refreshListener = new ApiCallbacks.RefreshCallback() {
				
				@Override
				public void onRefresh() {
					messageHandler.sendEmptyMessage(1000007);
				}
			};
		}
	}

	@Override
	protected BaseItemAdapter<OrderInfo> createAdapter() {
		return new OrderAdapter(getFragmentActivity(),new OrderAdapter.OrderClickListener() {
			
			@Override
			public void onItemClick(View convertView, OrderAdapter.OrderViewHolder holder,	final OrderInfo itemData) {
				openOrderDetail(itemData.getId());
			}
			
			@Override
			public void onReceiveClick(View convertView, OrderAdapter.OrderViewHolder holder,final OrderInfo itemData) {
				confirmReceipt(getFragmentActivity(), itemData.getId());
			}
			
			@Override
			public void onAppraiseClick(View convertView, OrderAdapter.OrderViewHolder holder, final OrderInfo itemData) {
				// Appraisal only opens for an order with status TRADE_SUCCESS and evaluate state
				// 2. A tap on any other order does nothing.
				if(itemData.getOrderStatus() == OrderInfo.TRADE_SUCCESS && itemData.getEvaluateState() == 2){
					Intent intent = new Intent();
					intent.putExtra("orderId", itemData.getId());
					intent.putExtra("tradeType", itemData.getTradeType());
					startActivity(OrderCommentActivity.class, intent);
				}
			}
			
			@Override
			public void onPayClick(View convertView, OrderAdapter.OrderViewHolder holder,final OrderInfo itemData) {
				openPayPage(itemData.getId());
			}
			
			@Override
			public void onDeleteClick(View convertView, OrderAdapter.OrderViewHolder holder, final OrderInfo itemData) {
				long id = itemData.getId();
				confirmDelete(getFragmentActivity(), id);
			}
			
			@Override
			public void onCloseClick(View convertView, OrderAdapter.OrderViewHolder holder,final OrderInfo itemData) {
				long id = itemData.getId();
				confirmClose(getFragmentActivity(), id);
			}
			
			@Override
			public void onRefundClick(View convertView, OrderAdapter.OrderViewHolder holder,final OrderInfo itemData) {
				// Refund states 0, 3 and 4 open the refund form, and 1 and 2 open the refund
				// history. Any other value does nothing.
				switch (itemData.getRefundState()) {
                case 0:
                	openRefundPage(itemData);
                    break;
                case 1:
                	openRefundHistory(itemData);
                    break;
                case 2:
                	openRefundHistory(itemData);
                    break;
                case 3:
                	openRefundPage(itemData);
                    break;
                case 4: 
                	openRefundPage(itemData);
                    break;
				}
			}
		});
	}
	
	@Override
	protected void onListItemClick(Object view) {
		// The base class passes the row's data object, and a null item is skipped.
		OrderInfo itemData = (OrderInfo) view;
		if(itemData != null){
			openOrderDetail(itemData.getId());
		}
	}
	
	@Override
	protected void loadData() {
		// One is subtracted from the start index before it is sent, so a start index of 1 goes out
		// as 0. The reply goes to messageHandler.
		orderService.loadOrderList(messageHandler, getApplicationContext(), type, state,way, getStartIndex() - 1, getPageSize(), 2);
	}

	

	private void openOrderDetail(long orderId){
		Intent intent = new Intent();
		intent.putExtra("orderId", orderId);
		// Request code 9001 is checked in onActivityResult, where a result of 9002 reloads the
		// list. The result arrives at the host activity, and WaitAppraiseOrderActivity forwards it
		// to this fragment.
		ActivityNavigator.startActivityForResult(getFragmentActivity(), OrderInfoActivity.class, intent, 9001);
	}

	/**
	 * Only the OK button sends a request. It targets the local handler, so the reply dismisses
	 * loadingDialog and then triggers a refresh or a toast. Cancel just closes the dialog.
	 */
	public void confirmDelete(final Context context,final long orderId){
    	final CustomAlertDialog dialog = new CustomAlertDialog(context);
	    dialog.setMessage(context.getString(R.string.order_del_is));
	    dialog.setButton(R.id.submit_butt, context.getString(com.hyphenate.easeui.R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				loadingDialog = new LoadingDialog(getFragmentActivity());
				orderService.refundOrder(handler, context, orderId);
			}
		}, 0);
	    
	    dialog.setButton(R.id.cancel_butt, context.getString(com.hyphenate.easeui.R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, 0);
    }
	
	
	 /**
     * 确认收货
     */
    public void confirmReceipt(final Context context,final long orderId){
    	final CustomAlertDialog dialog = new CustomAlertDialog(context);
	    dialog.setMessage(context.getString(R.string.order_receipt_is));
	    dialog.setButton(R.id.submit_butt, context.getString(com.hyphenate.easeui.R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				loadingDialog = new LoadingDialog(getFragmentActivity());
				// Same pattern as confirmDelete, with OrderRequests.confirmReceipt as the call.
				orderService.confirmReceipt(handler, context, orderId);
			}
		}, 0);
	    
	    dialog.setButton(R.id.cancel_butt, context.getString(com.hyphenate.easeui.R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, 0);
    }
    
    
    public void confirmClose(final Context context,final long orderId){
    	final CustomAlertDialog dialog = new CustomAlertDialog(context);
	    dialog.setMessage(context.getString(R.string.order_close_is));
	    dialog.setButton(R.id.submit_butt, context.getString(com.hyphenate.easeui.R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				loadingDialog = new LoadingDialog(getFragmentActivity());
				// Same pattern again, calling OrderRequests.cancelOrder.
				orderService.cancelOrder(handler, context, orderId);
			}
		}, 0);
	    
	    dialog.setButton(R.id.cancel_butt, context.getString(com.hyphenate.easeui.R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, 0);
    }
    
    private void openRefundPage(OrderInfo orderInfo){
    	Intent i = new Intent();
    	// Sends the order's id, refund state, status, pay amount and way as extras to the refund
    	// page.
    	i.putExtra("orderId", orderInfo.getId());
    	i.putExtra("refundState",orderInfo.getRefundState());
		i.putExtra("status", orderInfo.getOrderStatus());
		i.putExtra("money", orderInfo.getPayMoney());
		i.putExtra("way",orderInfo.getWay());
		startActivity(OrderRefundActivity.class,i);
    }
    
    private void openPayPage(long orderId){
    	Intent intent = new Intent();
		intent.putExtra("orderId", orderId);
		ActivityNavigator.startActivityWithIntent(getFragmentActivity(), OrderPayActivity.class, intent);
    }
    
    public void openRefundHistory(OrderInfo orderInfo){
    	Intent intent = new Intent();
    	intent.putExtra("orderId", orderInfo.getId());
		startActivity(OrderRefundHistoryActivity.class,intent);
    }
    
    /**
     * Does nothing when no loading dialog is pending.
     */
    private void sendCacheRequest(){
    	if(loadingDialog !=null){
        	loadingDialog.dismiss();
        	loadingDialog = null;
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Pending handler messages are dropped so handleMessage cannot run after destruction. The
    	// static refresh callback is cleared so ApiCallbacks no longer points at this fragment.
    	handler.removeCallbacksAndMessages(null);
    	ApiCallbacks.refreshListener = null;
    };

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 9001 && resultCode == 9002){
			messageHandler.sendEmptyMessage(1000001);
		}
	}

	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible it reloads and takes over the static refresh
		// callback, so among pager pages the visible one is the one that gets refreshed.
		if(isVisibleToUser){
			messageHandler.sendEmptyMessage(1000001);
			ApiCallbacks.refreshListener = new ApiCallbacks.RefreshCallback() {
				
				@Override
				public void onRefresh() {
					messageHandler.sendEmptyMessage(1000007);
				}
			};
		}
	}
	
	
}
