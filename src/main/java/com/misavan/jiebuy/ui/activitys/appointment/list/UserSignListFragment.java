/*
 * Shows one user's public sign-ins as a paged, cached list; OtherAppointmentActivity places this
 * fragment. newInstance stores the user id in the arguments bundle and init reads it back, so the
 * fragment must be built through newInstance. loadData then requests pages for that id. The
 * adapter runs in mode 3 and ignores state taps, while content taps open the sign-in details
 * screen.
 */
package com.misavan.jiebuy.ui.activitys.appointment.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.ui.activitys.appointment.details.SignAppoDetailsActivity;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.appointment2.MySignListAdapter;
import com.misavan.slowjournalism.R;

public class UserSignListFragment extends CachedRefreshListFragment<AppointmentInfo> {

    public static UserSignListFragment newInstance(long userId) {
        UserSignListFragment fragment = new UserSignListFragment();
        Bundle bundle = new Bundle();

        // Arguments survive fragment recreation, unlike constructor fields, so the id is kept
        // here.
        bundle.putLong("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BaseItemAdapter<AppointmentInfo> createAdapter() {
        // The third argument sets mode 3. The state callback does nothing in this list.
        return new MySignListAdapter(getFragmentActivity(), new MySignListAdapter.SignActionListener() {
            @Override
            public void onStateClick(AppointmentInfo info) {
            }

            @Override
            public void onContentClick(AppointmentInfo info) {
                Intent intent = new Intent();
                // The item's own id is passed as activityId, whereas the current user's list
                // passes getActivityId.
                intent.putExtra("activityId", info.getId());
                startActivity(SignAppoDetailsActivity.class, intent);
            }
        }, 3);
    }

    @Override
    protected void onListItemClick(Object item) {

    }

    @Override
    protected void loadData() {
        // The service receives the start index minus one and the user id read in init, so init
        // must run first.
        appointmentService.loadUserAppointmentsPage(messageHandler, getApplicationContext(),
                getStartIndex() - 1, getPageSize(), userId);
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        messageHandler.sendEmptyMessage(1000001);
    }

    @Override
    protected void buildConvertView(View view, Bundle savedInstanceState) {
        super.buildConvertView(view, savedInstanceState);
        headerView = View.inflate(getApplicationContext(), R.layout.activity_my_userinfo_sign_list_top, null);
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
        // getArguments is null unless arguments were set, as newInstance does. A missing key
        // yields 0.
        userId = getArguments().getLong("userId");
    }

    private AppointmentService appointmentService = new AppointmentService();
    private View headerView;

    /**
     * Filled in from the arguments in init, and 0 until then.
     */
    private long userId;

    @Override
    public int onMyCreateView() {
        return R.layout.base_list_lay_nodivider;
    }
}
