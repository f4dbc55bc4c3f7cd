/*
 * Lists appointments near the saved location and lets the user delete items in state 2 or 3 after
 * confirming. buildConvertData stores the saved coordinates and then posts 1000001 to
 * messageHandler; loadData passes them with the page window to loadAppointmentsNear. A long press
 * keeps the item in appointment, and the confirm button sends removeActivity with its id to the
 * private handler. That handler closes the progress dialog and then reloads or shows msg.obj. A
 * tap opens the details page without waiting for a result.
 */
package com.misavan.jiebuy.ui.activitys.appointment.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentDetails;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.appointment.AppointmentAdapter;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

public class AppointmentRemoveFragment extends CachedRefreshListFragment<AppointmentInfo> {

    //定义根视图
    private View rootView;
    //定义列表的外层容器
    private FrameLayout frameContainer;
    //定义活动的实体类
    private AppointmentInfo appointment;
    //定义确认框和进度框
    private AlertDialog confirmDialog,progressDialog;
    //定义确认框的Builder
    private CustomAlertDialog confirmDialogBuilder;
    //定义带进度条的提示框
    private LoadingDialog progressDialogBuilder;
    //定义预约活动的服务类
    private AppointmentService appointmentService = new AppointmentService();
    /**
     * latitude and longitude are -1 until buildConvertData replaces them with the saved location.
     */
    private double latitude = -1;
    private double longitude = -1;
    private LocationService locationUtil = new LocationService();

    public static AppointmentRemoveFragment newInstance() {
        return new AppointmentRemoveFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isSHowTitle = false;
        isShowBack = false;
        title = "";
        // Inflation happens once, and the same view is returned on later calls.
        if (rootView == null) {
            rootView = super.onCreateView(R.layout.appointment_list,inflater, container, savedInstanceState);
        }
        // A kept view can still be attached to the previous container. Android refuses to add a
        // view that already has a parent, so it is detached here.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    //删除确认框
    private void showConfirmDialog() {
        // The first call builds the dialog and sends both buttons to onClick. Later calls reuse it
        // with show().
        if (confirmDialog == null) {
            confirmDialogBuilder = new CustomAlertDialog(getActivity());
            confirmDialogBuilder.setMessage("确定要删除该活动吗？");
            confirmDialogBuilder.setButton(R.id.cancel_butt, "取消", this, 0);
            confirmDialogBuilder.setButton(R.id.submit_butt, "确定", this, 0);
            confirmDialog = confirmDialogBuilder.getDialog();
        } else {
            confirmDialog.show();
        }
    }

    //进度框
    private void showProgressDialog() {
        // The loading dialog is built once and shown again for each later deletion.
        if (progressDialog == null) {
            progressDialogBuilder = new LoadingDialog(getActivity(), "正在删除，请稍后......");
            progressDialog = progressDialogBuilder.getDialog();
        } else {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // progressDialog is null until showProgressDialog runs, so only the handler's reply path
        // after a confirm may call this.
        progressDialog.dismiss();
    }

    @Override
    protected BaseItemAdapter<AppointmentInfo> createAdapter() {
        return new AppointmentAdapter(getFragmentActivity());
    }

    @Override
    protected void onListItemClick(Object objItem) {
        // Using a local variable leaves the appointment field, read by onClick, untouched by a
        // tap.
        AppointmentInfo appointment = (AppointmentInfo) objItem;
        Intent intent = new Intent();
        intent.putExtra(AppointmentDetails.EXTRA_APPOINTMENT_INFO, appointment);
        ActivityNavigator.startActivityWithIntent(getFragmentActivity(), AppointmentDetails.class, intent);
    }

    @Override
    protected void loadData() {
        // The service gets getStartIndex() minus one: start index 1 is sent as 0.
        appointmentService.loadAppointmentsNear(messageHandler, getFragmentActivity(), getStartIndex() - 1, getPageSize(), latitude, longitude);
    }

    @Override
    protected void onListItemLongClick(Object objItem) {
        // The item is stored for the confirm button. State 2 or 3 opens the dialog, state 1 shows
        // a toast, and other states do nothing.
        appointment = (AppointmentInfo) objItem;
        if (appointment.getState() == 2 || appointment.getState() == 3) {
            showConfirmDialog();
        } else if (appointment.getState() == 1) {
            CommonUtils.showToastIfNotEmpty(getApplicationContext(), "正在进行的活动不能删除！");
        }
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        // The coordinates must be set before 1000001 is posted, because loadData reads these
        // fields.
        LocationInfo locationInfo = locationUtil.getSavedLocation(getFragmentActivity().getApplicationContext());
        longitude = locationInfo.getLongitude();
        latitude = locationInfo.getLatitude();
        messageHandler.sendEmptyMessage(1000001);
    }

    @Override
    protected void buildConvertView(View root) {
        super.buildConvertView(root);
        frameContainer=(FrameLayout) root.findViewById(R.id.fra_container);
        // Alpha 0 leaves the container's foreground drawable fully transparent over the list.
        frameContainer.getForeground().setAlpha(0);
    }

    @Override
    protected void onEmptyView() {
        showRefreshState(R.drawable.img_no_act,  "暂无活动");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_butt:
                // Cancel just closes the dialog, and the stored appointment stays as it was.
                confirmDialogBuilder.dismiss();
                break;
            case R.id.submit_butt:
                // Replies arrive on the private handler, not the list's messageHandler. The
                // progress dialog is shown after the request starts.
                appointmentService.removeActivity(handler, getApplicationContext(), appointment.getId());
                confirmDialog.dismiss();
                showProgressDialog();
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On -1 the error text in obj is shown as a toast. On 0 the list reloads and success
            // is reported. Other codes are ignored.
            switch (msg.what) {
                case -1:
                    dismissProgressDialog();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;
                case 0:
                    dismissProgressDialog();
                    loadData();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), "删除成功");
                    break;

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token clears every pending message, so no reply is handled after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}
