/*
 * Lists the current user's own sign-ins through the cached, paged refresh list base, with a header
 * that shows a coloured summary of count and money. Tapping an item's state asks
 * AppointmentService to flip it. The reply arrives on a private handler, which updates the
 * matching items in the adapter and redraws. Tapping an item's content opens the sign-in details
 * screen. Page loads go through the inherited messageHandler instead.
 */
package com.misavan.jiebuy.ui.activitys.appointment.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.ui.activitys.appointment.details.SignAppoDetailsActivity;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.appointment2.MySignListAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.util.List;

@SuppressLint("HandlerLeak")
public class AppointmentListFragment extends CachedRefreshListFragment<AppointmentInfo> {

	@Override
	protected BaseItemAdapter<AppointmentInfo> createAdapter() {
		// The third argument sets adapter mode 1. updateSignMode later switches this same adapter
		// between 1 and 11.
		return new MySignListAdapter(getFragmentActivity(), new MySignListAdapter.SignActionListener() {
			@Override
			public void onStateClick(AppointmentInfo info) {
				loadingDialog = new LoadingDialog(getFragmentActivity(), "");
				// toggles the state between 2 and 1
				if (info.getState() == 2) {
					// The reply comes back on the private handler, whose case 0 applies the new
					// state to the list.
					appointmentService.setSignInState(handler, getApplicationContext(), info.getId(), 1);
				} else {
					appointmentService.setSignInState(handler, getApplicationContext(), info.getId(), 2);
				}
			}
			
			@Override
			public void onContentClick(AppointmentInfo info) {
				Intent intent = new Intent();
				// The item's activity id, not its own id, is passed as the activityId extra.
				intent.putExtra("activityId", info.getActivityId());
				startActivity(SignAppoDetailsActivity.class, intent);
			}
		}, 1);
	}

	@Override
	protected void onListItemClick(Object item) {
		
	}
	
	public void updateSignMode(boolean showSingleZanButton) {
		// The cast relies on the inherited adapter being the one createAdapter builds. The adapter
		// can be null before the base class creates it, and the update is skipped in that case.
		MySignListAdapter adapter = (MySignListAdapter) this.adapter;
		if (null != adapter) {
			if (showSingleZanButton) {
				adapter.setSignMode(11);
			} else {
				adapter.setSignMode(1);
			}
			// Redraws so that the new mode shows on rows already on screen.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void loadData() {
		// The service takes an index one below the base class's start index. For example, a start
		// index of 1 is sent as 0.
		appointmentService.loadMyAppointments(messageHandler, getApplicationContext(), 
				getStartIndex() - 1, getPageSize());
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	protected void buildConvertView(View view,Bundle savedInstanceState) {
		super.buildConvertView(view,savedInstanceState);
		// The header is inflated here and attached in onListViewReady. moneyDescText stays null
		// until this method runs, and showSignCount guards against that.
		headerView = View.inflate(getApplicationContext(), R.layout.activity_my_sign_list_top, null);
		moneyDescText = (TextView) headerView.findViewById(R.id.tv_money_desc);
	}

	@Override
	protected void onEmptyView() {
		showRefreshState(R.drawable.img_no_act, "");
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void init() {
		isShowBack = false;
		isSHowTitle = false;
	}

	@Override
	public int onMyCreateView() {
		return R.layout.base_list_lay_nodivider;
	}
	
	public void showSignCount(long count, double money) {
		if (null != moneyDescText) {
			String desc = NumberUtils.formatTwoDecimals(money);
			// The count and the formatted amount sit inside one font span, so both render in the
			// same colour. Html.fromHtml turns the markup into styled text.
			String descHtml = "共签到<font color=#FF6500>" + count + "次，" + desc + "元</font>";
			CharSequence charSequence = Html.fromHtml(descHtml);
			moneyDescText.setText(charSequence);
		}
	}
	
	public void onListViewReady(ListView listView) {
		super.onListViewReady(listView);
		// Adds the header inflated in buildConvertView, so that method must have run before the
		// list view is ready.
		listView.addHeaderView(headerView);
	};
	
	/**
	 * The reference is cleared after dismissing, so a second call does nothing.
	 */
	private void dismissLoadingDialog() {
		if (null != loadingDialog) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending handler messages so that a late reply cannot touch the adapter or show
		// toasts after the fragment is gone.
		handler.removeCallbacksAndMessages(null);
	}

	private AppointmentService appointmentService = new AppointmentService();
	private View headerView;
	private LoadingDialog loadingDialog;
	private TextView moneyDescText;
	
	/**
	 * Receives setSignInState replies. Case -1 carries an error text in obj. Case 0 carries the
	 * item id in obj and the new state in arg1. Both cases close the loading dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				dismissLoadingDialog();
				break;

			case 0:
				List<AppointmentInfo> list = adapter.getItemList();
				// obj must be a Long. A null value or any other type throws on the cast or the
				// unboxing.
				long activityId = (Long) msg.obj;
				// Every item with a matching id is updated, so duplicate entries all change.
				for (AppointmentInfo p : list) {
					if (p.getId() == activityId) {
						p.setState(msg.arg1);
					}
				}
				adapter.notifyDataSetChanged(); 
				
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "");
				dismissLoadingDialog();
				break;
			}
		}
	};
}
