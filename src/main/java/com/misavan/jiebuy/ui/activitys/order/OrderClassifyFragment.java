/*
 * Shows five one-row tables of order categories, each with its own icon and label, and opens a
 * different order activity when a row is tapped. buildConvertView looks up the tables,
 * buildConvertData fills and commits them, and buildListeners attaches the tap handlers. The last
 * two use the fields the first one sets, so buildConvertView has to run before them.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.BaseFragment;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.slowjournalism.R;

public class OrderClassifyFragment extends BaseFragment {
	
	/**
	 * There is one table per category and each holds a single row, so a tap anywhere on a table
	 * selects that category.
	 */
	private UITableView deliveryTable,shopTable,fastTable,ticketTable,touchTable;
	
	
	@Override
	public int onMyCreateView() {
		return R.layout.activity_orderclassify;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void buildConvertView(View view) {
		deliveryTable = (UITableView)view.findViewById(R.id.uitableview1);
		shopTable = (UITableView)view.findViewById(R.id.uitableview2);
		fastTable = (UITableView)view.findViewById(R.id.uitableview3);
		ticketTable = (UITableView)view.findViewById(R.id.uitableview4);
		touchTable = (UITableView)view.findViewById(R.id.uitableview5);
		
	}

	@Override
	protected void buildConvertData() {
		// Each table gets exactly one row and is committed right after that row is added.
		deliveryTable.addItem(R.drawable.order_up_logo, "送货上门");
		deliveryTable.commit();
		shopTable.addItem(R.drawable.order_shop_logo, "到店消费");
		shopTable.commit();
		fastTable.addItem(R.drawable.order_fast_logo, "快捷买单");
		fastTable.commit();
		ticketTable.addItem(R.drawable.order_ticket_logo, "购票订单");
		ticketTable.commit();
		touchTable.addItem(R.drawable.order_touch_logo, "电子点单");
		touchTable.commit();
	}

	@Override
	protected void buildListeners() {
		
		// The index argument is ignored in every listener because each table only has the one row
		// added in buildConvertData.
		deliveryTable.setClickListener(new UITableView.OnItemClickListener() {

			@Override
			public void onItemClick(final int index) {
				startActivity(MyOrderFragmentActivity.class);
			}
		});
		
		shopTable.setClickListener(new UITableView.OnItemClickListener() {

			@Override
			public void onItemClick(final int index) {
				startActivity(MyOrderOtherFragmentActivity.class);
			}
		});
		
		fastTable.setClickListener(new UITableView.OnItemClickListener() {

			@Override
			public void onItemClick(final int index) {
				startActivity(OrderFastFragmentActivity.class);
			}
		});
		
		ticketTable.setClickListener(new UITableView.OnItemClickListener() {

			@Override
			public void onItemClick(final int index) {
				startActivity(OrderTicketFragmentActivity.class);
			}
		});
		
		touchTable.setClickListener(new UITableView.OnItemClickListener() {

			@Override
			public void onItemClick(final int index) {
				startActivity(OrderTouchFragmentActivity.class);
			}
		});
		
		
	}

}
