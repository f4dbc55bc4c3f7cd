/*
 * Lists the visitors returned by AppointmentService in pages and opens a visitor's profile on tap.
 * The base class pages through loadData and delivers results to messageHandler. buildConvertData
 * starts the first load by posting 1000001. onCreateView builds the appointment_list layout once
 * and reuses it, and an empty result shows the no-activity placeholder.
 */
package com.misavan.jiebuy.ui.activitys.appointment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.vo.Visitor;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.ui.appointment.VisitorAdapter;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.slowjournalism.R;

public class VisitorListFragment extends CachedRefreshListFragment<Visitor> {
	private AppointmentService appointmentService = new AppointmentService();
	private FrameLayout container;
	private View view;

	/**
	 * No arguments are stored, since loading needs only the context and paging values.
	 */
	public static VisitorListFragment newInstance() {
		VisitorListFragment newInstance = new VisitorListFragment();

		return newInstance;
	}

	@Override
	protected BaseItemAdapter<Visitor> createAdapter() {
		
		return new VisitorAdapter(getFragmentActivity());
	}

	@Override
	protected void onListItemClick(Object item) {
		Visitor visitor = (Visitor) item;
		
		Intent intent = new Intent();
		// The visitor's id goes under "userId", the key the other lists here use when opening
		// NewUserInfoActivity.
		intent.putExtra("userId", visitor.getId());
		ActivityNavigator.startActivityWithIntent(getFragmentActivity(), NewUserInfoActivity.class, intent);
	}

	@Override
	protected void onListItemLongClick(Object item) {
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);
		container = (FrameLayout) view.findViewById(R.id.fra_container);
		// Alpha 0 hides the container's foreground drawable.
		container.getForeground().setAlpha(0);
	}

	@Override
	protected void loadData() {
		// Shifts the start index down by one. A start index of 1 requests from 0.
		appointmentService.loadVisitors(messageHandler, getApplicationContext(), getStartIndex() - 1, getPageSize());
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		isSHowTitle = false;
		isShowBack = false;
		title = "";

		// The view is created once and cached, then removed from any old parent before it is
		// returned, since Android rejects a View that already has a parent.
		if (view == null) {

			view = super.onCreateView(R.layout.appointment_list, inflater, container, savedInstanceState);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	protected void onEmptyView() {
		// An empty visitor list reuses the activity placeholder image and message.
		showRefreshState(R.drawable.img_no_act, "暂无活动");
	}
}
