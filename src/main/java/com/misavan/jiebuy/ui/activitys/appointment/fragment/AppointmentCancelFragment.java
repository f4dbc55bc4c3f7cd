/*
 * Shows a paged list of appointments near the saved location and lets a long press open a delete
 * confirmation for items in state 2 or 3. buildConvertData copies the saved coordinates into
 * latitude and longitude and then posts 1000001 to the inherited messageHandler; loadData sends
 * those fields with the page window to loadNearbyAppointments. A long press stores the item in the
 * appointment field, and onClick reads it when the confirm button is pressed. The request reports
 * to the private handler, which closes the progress dialog and then reloads on what 0 or shows
 * msg.obj on -1.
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

public class AppointmentCancelFragment extends CachedRefreshListFragment<AppointmentInfo> {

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
    //定义预约活动的业务服务类
    private AppointmentService appointmentService = new AppointmentService();
    //定义经纬度
    private double longitude = 0;
    /**
     * Both coordinates stay 0 until buildConvertData overwrites them, and loadData sends whatever
     * values are held when it runs.
     */
    private double latitude = 0;
    //定义位置类的业务服务类
    private LocationService locationUtil = new LocationService();

    public static AppointmentCancelFragment newInstance(){
        return new AppointmentCancelFragment();
    }

    //business:删除确认框。
    private void showConfirmDialog() {
        // The first call builds the dialog and routes both buttons to this fragment's onClick.
        // Later calls reuse the same instance through show().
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

    //business:带进度条的提示框，显示和关闭
    private void showProgressDialog() {
        // The first call builds the loading dialog once. Later deletions reuse it through show().
        if (progressDialog == null) {
            progressDialogBuilder = new LoadingDialog(getActivity(), "正在删除，请稍后......");
            progressDialog = progressDialogBuilder.getDialog();
        } else {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // progressDialog is null until showProgressDialog has run, so this may only be reached
        // after the submit path in onClick.
        progressDialog.dismiss();
    }

    //创建适配器
    @Override
    protected BaseItemAdapter<AppointmentInfo> createAdapter() {
        return new AppointmentAdapter(getFragmentActivity());
    }

    @Override
    protected void onListItemClick(Object objItem) {
        // A local variable is used here, so a plain tap leaves the appointment field that the
        // delete flow reads unchanged.
        AppointmentInfo appointment = (AppointmentInfo) objItem;
        Intent intent = new Intent();
        intent.putExtra(AppointmentDetails.EXTRA_APPOINTMENT_INFO, appointment);
        ActivityNavigator.startActivityWithIntent(getFragmentActivity(), AppointmentDetails.class, intent);
    }

    @Override
    protected void loadData() {
        // The service receives one less than getStartIndex(): a start index of 1 is sent as 0, and
        // 11 is sent as 10.
        appointmentService.loadNearbyAppointments(messageHandler, getApplicationContext(), getStartIndex() - 1, getPageSize(), latitude, longitude);
    }

    //business:长按时弹出删除确认框，进行中的活动提示不能删除
    @Override
    protected void onListItemLongClick(Object objItem) {
        // The item is kept in a field so onClick can read its id after the dialog closes. States 2
        // and 3 open the dialog, state 1 shows a toast, and any other state does nothing.
        appointment = (AppointmentInfo) objItem;
        if (appointment.getState() == 2 || appointment.getState() == 3) {
            showConfirmDialog();
        } else if (appointment.getState() == 1) {
            CommonUtils.showToastIfNotEmpty(getApplicationContext(), "正在进行的活动不能删除！");
        }
    }

    //读取保存的位置并发送加载消息
    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        // The coordinates must be stored before the 1000001 message is posted, because loadData
        // reads these fields.
        LocationInfo locationInfo = locationUtil.getSavedLocation(getApplicationContext());
        longitude = locationInfo.getLongitude();
        latitude = locationInfo.getLatitude();
        messageHandler.sendEmptyMessage(1000001);
    }

    //得到列表的外层容器，前景透明度设为0
    @Override
    protected void buildConvertView(View root) {
        super.buildConvertView(root);
        frameContainer=(FrameLayout) root.findViewById(R.id.fra_container);
        // Alpha 0 makes the container's foreground drawable fully transparent, so it draws nothing
        // over the list.
        frameContainer.getForeground().setAlpha(0);
    }

    @Override
    protected void onEmptyView() {
            showRefreshState(R.drawable.img_no_act,  "暂无活动");
    }

    //business:确认框的按钮响应
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_butt:
                // Cancel only closes the dialog, and appointment keeps the last long-pressed item.
                confirmDialogBuilder.dismiss();
                break;
            case R.id.submit_butt:
                // The reply goes to the private handler, not messageHandler, so it reaches the -1
                // and 0 branches below. The progress dialog is shown after the request is issued.
                appointmentService.loadActivityDetail(handler, getApplicationContext(), appointment.getId());
                confirmDialog.dismiss();
                showProgressDialog();
                break;
        }
    }

    //只创建一次根视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isSHowTitle = false;
        isShowBack = false;
        title = "";
        // The view is inflated only on the first call and is then returned again, so the list
        // inside it is not rebuilt.
        if (rootView == null) {
            rootView = super.onCreateView(R.layout.appointment_list,inflater, container, savedInstanceState);
        }
        // A kept view may still sit in the previous container. Adding a view that already has a
        // parent throws IllegalStateException on Android, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On -1, obj holds the text shown as a toast. On 0, the current page is reloaded and
            // success is confirmed. Other codes are ignored.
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
        // Passing null removes every queued message and callback, so handleMessage cannot touch
        // the dialogs after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
