/*
 * Lists appointments near the user by area code through the cached, paged refresh list base, and
 * opens the sign-in details screen when an item is tapped. Both services are created in init
 * before initCity reads the saved location, so the city and area code exist before any load. The
 * create button opens an area filter in mode 1. Confirming stores the chosen code and type and
 * posts message 1000001 to the inherited messageHandler, so loadData uses them.
 */
package com.misavan.jiebuy.ui.activitys.appointment.list;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.ui.activitys.appointment.details.SignAppoDetailsActivity;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.AreaFilterDialog;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.appointment2.AppointmentAdapter;
import com.misavan.slowjournalism.R;

public class NearAppoListFragment extends CachedRefreshListFragment<AppointmentInfo> {
	
	/**
	 * Only stores the values. The next loadData call picks them up.
	 */
	private void setArea(String cityCode, int type) {
		this.cityCode = cityCode;
		this.type = type;
	}
	
	
	private void initCity () {
		LocationInfo location = locationService.getSavedLocation(getApplicationContext());
		city = location.getCity();
		cityCode = location.getCityCode();
	}
	

	@Override
	protected BaseItemAdapter<AppointmentInfo> createAdapter() {
		return new AppointmentAdapter(getFragmentActivity());
	}

	@Override
	protected void onListItemClick(Object item) {
		AppointmentInfo info = (AppointmentInfo) item;
		Intent intent = new Intent();
		// The item's activity id is passed as the activityId extra.
		intent.putExtra("activityId", info.getActivityId());
		startActivity(SignAppoDetailsActivity.class, intent);
	}

	
	@Override
	protected void loadData() {
		// The start index is lowered by one for the service. cityCode and type come from the saved
		// location or from the last filter choice.
		appointmentService.loadAppointmentsByAreaCode(messageHandler, getApplicationContext(), cityCode, type,
				getStartIndex() - 1, getPageSize());
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);
		createButton = (ImageButton) view.findViewById(R.id.ib_create_appointment);
		// Made visible here. buildListeners sets its listener, so this must run first or
		// createButton is still null.
		createButton.setVisibility(View.VISIBLE);
	}
	@Override
	protected void buildListeners() {
		super.buildListeners();
		createButton.setOnClickListener(this);
	}

	@Override
	protected void onEmptyView() {
		showRefreshState(R.drawable.img_no_act, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_create_appointment:
			// After the first click the cached dialog is reused. The first click builds the filter
			// with mode 1, while the city list passes 0.
			if (null != dialog) {
				dialog.show();
			} else {
				areaDialog = new AreaFilterDialog(getFragmentActivity(), city, cityCode, 1);
				areaDialog.setConfirmListener(new AreaFilterDialog.OnFilterListener() {
					@Override
					public void onConfirm(String areaCode, int type) {
						setArea(areaCode, type);
						messageHandler.sendEmptyMessage(1000001);
					}
				});
				dialog = areaDialog.getDialog();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void init() {
		isShowBack = false;
		isSHowTitle = false;
		// The services are built here rather than at declaration, so init must run before initCity
		// and loadData use them.
		appointmentService = new AppointmentService();
		locationService = new LocationService();
		initCity();
	}

	protected double longitude = -1;
	protected double latitude = -1;
	/**
	 * type defaults to 1 until the filter reports another value.
	 */
	private int type = 1;
	private String city;
	private String cityCode;
	private AppointmentService appointmentService;
	private LocationService locationService;
	private AreaFilterDialog areaDialog;
	private ImageButton createButton;
	private Dialog dialog;
	
	@Override
	public int onMyCreateView() {
		return R.layout.main_appolist_lay;
	}

}
