/*
 * Lists appointments within range of the saved location and deletes one in state 2 or 3 after the
 * user confirms. buildConvertData copies the saved coordinates into the fields and posts 1000001
 * to messageHandler; loadData then sends them with the page window to loadAppointmentsWithinRange.
 * A long press stores the item in appointment, and the confirm button sends removeActivity with
 * its id to the private handler. That handler closes the progress dialog and either reloads or
 * shows the error text. A tap opens the details page with extra type 3, and a returned result code
 * of 903 reloads the list.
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

public class AppointmentDeleteFragment extends CachedRefreshListFragment<AppointmentInfo> {

    //缓存的根视图
    private View rootView;

    //定义确认框和进度框
    private AlertDialog confirmDialog,progressDialog;
    //定义确认框和进度框的自定义Builder
    private CustomAlertDialog confirmDialogBuilder;
    private LoadingDialog progressDialogBuilder;
    //定义活动的服务类
    private AppointmentService appointmentService = new AppointmentService();
    //定义经纬度
    private double latitude = -1;
    /**
     * Both start at -1, so any loadData call before buildConvertData runs sends -1 for latitude
     * and longitude.
     */
    private double longitude = -1;
    //定义位置的服务类
    private LocationService locationUtil = new LocationService();
    //列表的外层容器
    private FrameLayout frameContainer;

    //删除操作的对象
    private AppointmentInfo appointment;

    //活动列表页面产生
    public static AppointmentDeleteFragment newInstance() {
        return new AppointmentDeleteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //不显示标题和返回键
        isSHowTitle = false;
        isShowBack = false;
        title = "";

        //只创建一次根视图
        if (rootView == null) {
            // The view is inflated only once and is then reused, so the list and its state are not
            // rebuilt when the view is requested again.
            rootView = super.onCreateView(R.layout.appointment_list,inflater, container, savedInstanceState);
        }

        //从原来的父布局中移除根视图
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused view may still be attached to its old container. Android throws
        // IllegalStateException if a view that has a parent is added elsewhere.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    //弹出删除确认框
    private void showConfirmDialog() {
        // The first call builds the dialog and sends both button clicks to this fragment's
        // onClick. Later calls show the same instance again.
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

    //弹出进度条
    private void showProgressDialog() {
        // The loading dialog is created once and reused by show() for later deletions.
        if (progressDialog == null) {
            progressDialogBuilder = new LoadingDialog(getActivity(), "正在删除，请稍后......");
            progressDialog = progressDialogBuilder.getDialog();
        } else {
            progressDialog.show();
        }
    }

    //关闭进度条
    private void dismissProgressDialog() {
        // progressDialog stays null until showProgressDialog first runs, so this is only valid
        // after the confirm path in onClick.
        progressDialog.dismiss();
    }

    @Override
    protected BaseItemAdapter<AppointmentInfo> createAdapter() {
        return new AppointmentAdapter(getFragmentActivity());
    }

    //点击某一个列表项
    @Override
    protected void onListItemClick(Object objItem) {
        // This local variable shadows the field, so tapping an item does not change which item a
        // pending delete targets.
        AppointmentInfo appointment = (AppointmentInfo) objItem;
        Intent intent = new Intent();
        intent.putExtra(AppointmentDetails.EXTRA_APPOINTMENT_INFO, appointment);
        intent.putExtra("type", 3);
        // onActivityResult looks only at the result code, so it is the details page returning 903
        // that triggers the reload, not this request code.
        startActivityForResult(AppointmentDetails.class, intent, 903);
    }

    @Override
    protected void loadData() {
        // The offset is one less than getStartIndex(): a start index of 1 becomes 0. The
        // fragment's activity is passed as the context.
        appointmentService.loadAppointmentsWithinRange(messageHandler, getFragmentActivity(), getStartIndex() - 1, getPageSize(), latitude, longitude);
    }

    //长按时弹出删除确认框，进行中的活动提示不能删除
    @Override
    protected void onListItemLongClick(Object objItem) {
        // The field keeps the pressed item for onClick. States 2 and 3 ask for confirmation, state
        // 1 shows a toast, and other states are ignored.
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
        // The coordinates are stored before posting 1000001, because loadData reads the fields.
        LocationInfo locationInfo = locationUtil.getSavedLocation(getFragmentActivity().getApplicationContext());
        longitude = locationInfo.getLongitude();
        latitude = locationInfo.getLatitude();
        messageHandler.sendEmptyMessage(1000001);
    }

    @Override
    protected void buildConvertView(View root) {
        super.buildConvertView(root);
        frameContainer=(FrameLayout) root.findViewById(R.id.fra_container);
        //设置页面的前景色透明度是0
        frameContainer.getForeground().setAlpha(0);
    }

    @Override
    protected void onEmptyView() {
        showRefreshState(R.drawable.img_no_act,  "暂无活动");
    }

    //详情页返回903时重新加载
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity that sets result 903 reloads the page, whatever its request code.
        // Other results do nothing.
        switch (resultCode) {
            case 903:
                loadData();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_butt:
                // Cancel only hides the dialog, and appointment still holds the last long-pressed
                // item.
                confirmDialogBuilder.dismiss();
                break;
            case R.id.submit_butt:
                // removeActivity reports to the private handler rather than messageHandler. The
                // progress dialog opens after the call is issued.
                appointmentService.removeActivity(handler, getApplicationContext(), appointment.getId());
                confirmDialog.dismiss();
                showProgressDialog();
                break;
        }
    }

    //接受消息处理
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // For -1 the text in obj is shown as a toast. For 0 the current page reloads and
            // success is shown. Any other code is ignored.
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

    //跟handle配对使用的，它可以避免handler导致的内存泄露（匿名内部类）
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null token matches every pending message and callback, so all of them are dropped.
        handler.removeCallbacksAndMessages(null);
    }
}
