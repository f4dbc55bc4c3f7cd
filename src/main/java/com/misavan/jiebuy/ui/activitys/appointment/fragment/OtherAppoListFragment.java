/*
 * Lists appointments near the saved location for the id passed to newInstance, and opens an
 * appointment's details on tap. buildConvertData loads the saved coordinates and the argument id
 * into fields, then posts 1000001. loadData uses those fields, so they must be set before any page
 * request. onCreateView keeps one root view in a field and reuses it across view recreations.
 */
package com.misavan.jiebuy.ui.activitys.appointment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentDetails;
import com.misavan.jiebuy.ui.activitys.appointment.OtherAppoListActivity;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.appointment.AppointmentAdapter;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.slowjournalism.R;

public class OtherAppoListFragment extends CachedRefreshListFragment<AppointmentInfo> {
	private AppointmentService appointmentService = new AppointmentService();
	private LocationService locationService = new LocationService();
	private FrameLayout container;
	/**
	 * Both stay 0 until buildConvertData copies the saved location in.
	 */
	private double longitude = 0, latitude = 0;
	private long activityId;
	private View view;

	public static OtherAppoListFragment newInstance(long userId) {
		OtherAppoListFragment newInstance = new OtherAppoListFragment();
		Bundle args = new Bundle();
		// This key is read back in buildConvertData into the activityId field.
		args.putLong(OtherAppoListActivity.activityUserIdKey, userId);
		newInstance.setArguments(args);
		return newInstance;
	}

	@Override
	protected BaseItemAdapter<AppointmentInfo> createAdapter() {
		return new AppointmentAdapter(getFragmentActivity());
	}

	@Override
	protected void onListItemClick(Object item) {
		AppointmentInfo info = (AppointmentInfo) item;
		Intent intent = new Intent();
		// The whole AppointmentInfo travels as an extra under the key AppointmentDetails defines.
		intent.putExtra(AppointmentDetails.EXTRA_APPOINTMENT_INFO, info);
		ActivityNavigator.startActivityWithIntent(getFragmentActivity(), AppointmentDetails.class, intent);

	}

	@Override
	protected void onListItemLongClick(Object item) {
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		// Location and id are captured here, before 1000001 is posted, so loadData always sends
		// the values from this setup.
		LocationInfo savedLocation = locationService.getSavedLocation(getApplicationContext());
		longitude = savedLocation.getLongitude();
		latitude = savedLocation.getLatitude();
		activityId = getArguments().getLong(OtherAppoListActivity.activityUserIdKey);
		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);
		container = (FrameLayout) view.findViewById(R.id.fra_container);

		container.getForeground().setAlpha(0);
	}

	@Override
	protected void loadData() {
		// Note the argument order: latitude before longitude. The start index is reduced by one,
		// as in the other lists.
		appointmentService.loadAppointmentsAt(messageHandler, getApplicationContext(), getStartIndex() - 1, getPageSize(), latitude, longitude, activityId);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Title flags are cleared before super.onCreateView so the base layout is built without a
		// title or back button.
		isSHowTitle = false;
		isShowBack = false;
		title = "";

		// The view is built once and kept. On later calls it is detached from its old parent
		// first, because Android will not add a View that already has a parent.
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
		// Shows the no-activity drawable and fixed message when the list is empty.
		showRefreshState(R.drawable.img_no_act, "暂无活动");
	}

}
