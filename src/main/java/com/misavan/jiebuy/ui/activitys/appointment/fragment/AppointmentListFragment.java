/*
 * Shows a paged list of appointments near the user's saved location and opens a detail screen on a
 * tap. buildConvertData reads the saved location before sending 1000001 to the inherited
 * messageHandler, and loadData sends those coordinates with each page request. Details open with
 * request code 9001, and a returned result code of 9002 reloads the list.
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
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.appointment.AppointmentAdapter;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.slowjournalism.R;

public class AppointmentListFragment extends CachedRefreshListFragment<AppointmentInfo> {

    private View rootView;
    private FrameLayout flContainer;
    private AppointmentService appointmentService = new AppointmentService();
    private LocationService locationService = new LocationService();
    /**
     * Stay 0.0 until buildConvertData copies the saved location.
     */
    private double longitude = 0.0;
    private double latitude = 0.0;

    public static AppointmentListFragment newInstance() {
        AppointmentListFragment fragment = new AppointmentListFragment();
        return fragment;
    }

    @Override
    protected BaseItemAdapter<AppointmentInfo> createAdapter() {
        return new AppointmentAdapter(getFragmentActivity());
    }

    @Override
    protected void onListItemClick(Object data) {
        // Passes the tapped appointment and type 2 to the detail screen.
        AppointmentInfo info = (AppointmentInfo) data;
        Intent intent = new Intent();
        intent.putExtra(AppointmentDetails.EXTRA_APPOINTMENT_INFO, info);
        intent.putExtra("type", 2);
        ActivityNavigator.startActivityForResult(getFragmentActivity(), AppointmentDetails.class, intent, 9001);
    }

    @Override
    protected void loadData() {
        // Uses the start index minus one as the page offset.
        appointmentService.loadAppointmentsInRegion(messageHandler, getFragmentActivity(), getStartIndex() - 1, getPageSize(), latitude, longitude);
    }

    @Override
    protected void onListItemLongClick(Object data) {

    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        LocationInfo location = locationService.getSavedLocation(getFragmentActivity().getApplicationContext());
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        messageHandler.sendEmptyMessage(1000001);
    }

    @Override
    protected void buildConvertView(View rootView) {
        super.buildConvertView(rootView);
        flContainer = (FrameLayout) rootView.findViewById(R.id.fra_container);
        flContainer.getForeground().setAlpha(0);

    }

    @Override
    protected void onEmptyView() {
        // An empty list shows a placeholder image and text.
        showRefreshState(R.drawable.img_no_act, "暂无活动");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on result code 9002 alone; the request code is not checked.
        if (resultCode == 9002) {
            loadData();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title and back button are switched off before the base class builds the view, which is
        // then reused and detached from any previous parent.
        isSHowTitle = false;
        isShowBack = false;
        title = "";
        if (rootView == null) {
            rootView = super.onCreateView(R.layout.appointment_list, inflater, container, savedInstanceState);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
}
