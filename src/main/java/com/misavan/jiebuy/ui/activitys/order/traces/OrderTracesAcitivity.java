/*
 * Shows the shipment tracking for one order: an order passed in the launching intent supplies the
 * id for a tracking request, and the reply arrives on a main-thread Handler. The handler fills a
 * header with the carrier name, waybill number and phone, and gives the reversed list of tracking
 * steps to the adapter. buildData issues the request and then builds the header, footer and
 * adapter that the success branch later writes into.
 */
package com.misavan.jiebuy.ui.activitys.order.traces;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.TracesInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.adapter.order.TracesAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 查看物流
 */
public class OrderTracesAcitivity extends BaseActivity {
	private OrderRequests orderBusiness;
	private OrderInfo orderInfo;
	private ListView listView;
	
	private TracesAdapter adapter;
	private List<TracesInfo> tracesList;
	private TextView tvTraceInfo ;//物流信息
	private TextView tvTraceName ;//物流商
	private TextView tvTraceNum ;//运单编号
	private TextView tvPhone ;//物流商电话
	private LoadingDialog loadingDialog;
	private TracesInfo tracesInfo;
	private View headerView;
	@Override
	protected void init() {
		isShowBack = true;
		isShowTitle=true;
		title="查看物流";
		orderBusiness  = new OrderRequests();
		if(getIntent().getExtras()!=null){
			 orderInfo =  (OrderInfo) getIntent().getExtras().get("orderInfo");
		}
	}
	/**
	 * 查看物流请求handler
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.what 0 carries a TracesInfo in msg.obj, and -1 carries an error text that is
			// shown as a toast; both branches dismiss the loading dialog only if it is still
			// showing.
			switch (msg.what) {
			case 0:
				//关闭数据读取Dialog
				if(loadingDialog != null &&  loadingDialog.isShowing()) loadingDialog.dismiss();
				tracesInfo=(TracesInfo) msg.obj;
				tracesList=tracesInfo.getDataList();
				// The list is reversed in place, so the order the server sent is flipped before
				// display; with entries A, B, C the adapter receives C, B, A.
				Collections.reverse(tracesList);
				adapter.setData(tracesList);
				adapter.notifyDataSetChanged();
				tvTraceNum.setText("运单编号："+tracesInfo.getLogisticCode());
				tvPhone.setText(tracesInfo.getComPhone());
				tvTraceName.setText("承运来源："+tracesInfo.getComName());
				break;
			case -1:
				//关闭数据读取Dialog
				if(loadingDialog != null &&  loadingDialog.isShowing()) loadingDialog.dismiss();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_traces);
	}

	@Override
	protected void buildConvertView() {
	    listView = (ListView)findViewById(R.id.lv_traces);
	}

	@Override
	protected void buildData() {
		loadingDialog = new LoadingDialog(this,"正在加载，请稍后......");
		// The request goes out before the adapter and header views exist, so the success branch of
		// the handler relies on the rest of this method having run before the reply is handled.
		orderBusiness.loadTraces(handler, getApplicationContext(), orderInfo.getId());
		tracesList=new ArrayList<TracesInfo>();
		adapter=new TracesAdapter(this, tracesList);
		LayoutInflater mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing listView with attachToRoot false gives the header the list's layout params
		// without adding it as a child; addHeaderView below does the actual adding.
		headerView = mInflater.inflate(R.layout.title_trace, listView, false);
		tvTraceInfo= (TextView) headerView.findViewById(R.id.tv_traceInfo);
		tvTraceName=(TextView) headerView.findViewById(R.id.tv_traceName);
		tvTraceNum=(TextView) headerView.findViewById(R.id.tv_traceNum);
		tvPhone=(TextView) headerView.findViewById(R.id.tv_phone);
		
		// The header and footer are added before setAdapter, an order older ListView versions
		// require.
		listView.addHeaderView(headerView);
		View footerView = mInflater.inflate(R.layout.foot_trace, listView, false);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		
		
	}

	@Override
	protected void buildListeners() {
		
	}

	@Override
	protected void onDestroy() {
		// Clears queued replies so the handler never touches views or the dialog of a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
