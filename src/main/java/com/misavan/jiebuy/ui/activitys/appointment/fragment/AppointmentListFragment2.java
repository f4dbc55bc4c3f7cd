/*
 * Shows a paged appointment list filtered by type, picked date, filter text and city, with a
 * create button made visible for type 2. newInstance puts the type into the arguments,
 * buildConvertView finds the views, and buildConvertData reads the type and the saved location.
 * buildConvertData posts 1000004 to messageHandler only when the city id is positive. loadData
 * sends every filter field with the page window to loadFilteredAppointments. A date delivered
 * through the static ApiCallbacks.tripleIntListener updates the date fields and posts 1000001, and
 * onDestroy clears that static listener.
 */
package com.misavan.jiebuy.ui.activitys.appointment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentDetails;
import com.misavan.jiebuy.ui.activitys.appointment.CreateAppointment;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.appointment.AppointmentAdapter;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.slowjournalism.R;

import java.util.Calendar;

public class AppointmentListFragment2 extends CachedRefreshListFragment<AppointmentInfo> {

    //列表的外层容器
    private FrameLayout frameContainer;
    //定义预约活动的服务类
    private AppointmentService appointmentService = new AppointmentService();
    //定义所在城市id
    private long cityId;
    //定义创建预约活动的按钮
    private ImageButton createButton;
    //定义经纬度
    private double longitude = 0;
    private double latitude = 0;
    //定义年、月、日，默认都为0
    private int pickedYear = 0;
    private int pickedMonth = 0;
    private int pickedDay = 0;
    //定义过滤条件，默认为""和0
    private String filter = "";
    /**
     * Nothing in this class changes filter or filterType, so every request sends their initial
     * values.
     */
    private int filterType = 0;
    //定义活动类型
    private int appointmentType;
    //上一次点击列表项的时间
    private long lastClickTime = 0;
    //定义一个位置的服务类
    private LocationService locationUtil = new LocationService();

    //创建活动列表页面
    public static AppointmentListFragment2 newInstance(int type) {
        // The type travels in the arguments under "appo_type" and is read back in
        // buildConvertData.
        AppointmentListFragment2 fm = new AppointmentListFragment2();
        Bundle bundle = new Bundle();
        bundle.putInt("appo_type", type);
        fm.setArguments(bundle);
        return fm;
    }

    //创建适配器
    @Override
    protected BaseItemAdapter<AppointmentInfo> createAdapter() {
        return new AppointmentAdapter(getFragmentActivity());
    }

    /**
     * Long presses are ignored in this list.
     */
    @Override
    protected void onListItemLongClick(Object objItem) {

    }

    //点击某一个列表项
    @Override
    protected void onListItemClick(Object objItem) {
        //局部变量时间:得到设备的日历并且获得当前时间
        long nowTime = Calendar.getInstance().getTimeInMillis();
        //当前时间-上一次点击列表项的时间>800，防止重复点击
        if (nowTime - lastClickTime > 800) {
            //使上一个点击时间与这个相同
            lastClickTime = nowTime;
            //点击的活动
            AppointmentInfo appointment = (AppointmentInfo) objItem;
            // Example: taps at 1000 ms and 1500 ms open the page once, because 500 is not above
            // 800. A rejected tap leaves lastClickTime at 1000, so a tap at 1900 opens it again.
            Intent intent = new Intent();
            intent.putExtra(AppointmentDetails.EXTRA_APPOINTMENT_INFO, appointment);
            intent.setClass(getFragmentActivity(), AppointmentDetails.class);
            //跳转到活动详情页面，并等待返回结果
            startActivityForResult(intent, 901);
        }
    }

    @Override
    protected void loadData() {
        // The offset is getStartIndex() minus one, so a start index of 1 is sent as 0. The date
        // fields are 0 until a date is picked.
        appointmentService.loadFilteredAppointments(messageHandler, getFragmentActivity(),
                getStartIndex() - 1, getPageSize(), latitude, longitude, appointmentType,
                pickedYear, pickedMonth, pickedDay, filter, filterType, cityId);
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();

        //读取传入的活动类型
        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is absent, and appointmentType also stays 0
            // when there are no arguments.
            appointmentType = getArguments().getInt("appo_type");
        }

        //appo_type这个变量值==2的时候，让创建预约活动的按钮可见
        if (appointmentType == 2) {
            // createButton is assigned in buildConvertView, so this line relies on that step
            // having run first. This class only ever makes the button visible.
            createButton.setVisibility(View.VISIBLE);
        }

        //读取保存的位置信息
        LocationInfo locationInfo = locationUtil.getSavedLocation(getFragmentActivity().getApplicationContext());
        //得到经纬度
        longitude = locationInfo.getLongitude();
        latitude = locationInfo.getLatitude();
        //得到所在城市id
        cityId = locationInfo.getCityId();

        //当所在城市id大于0时，发送消息
        if (cityId > 0) {
            // With a city id of 0 or below, no load message is posted from here.
            messageHandler.sendEmptyMessage(1000004);
        }
    }

    @Override
    protected void buildConvertView(View root) {
        super.buildConvertView(root);

        //得到列表的外层容器
        frameContainer=(FrameLayout) root.findViewById(R.id.fra_container);
        //设置容器的前景透明度为0
        frameContainer.getForeground().setAlpha(0);

        //得到创建预约活动的按钮
        createButton = (ImageButton) root.findViewById(R.id.ib_create_appointment);
    }

    @Override
    protected void buildListeners() {
        super.buildListeners();

        //设置点击监听
        createButton.setOnClickListener(this);

        //选择日期后记录年月日并重新加载
        ApiCallbacks.tripleIntListener = new ApiCallbacks.TripleIntCallback() {
            @Override
            public void onTripleInt(int year, int month, int day) {
                pickedYear = year;
                pickedMonth = month;
                pickedDay = day;
                messageHandler.sendEmptyMessage(1000001);
            }
        };
    }

    @Override
    protected void init() {
        super.init();
        //不显示标题和返回键
        isSHowTitle = false;
        isShowBack = false;
        title = "";

        //偏移量 -70
        pullOffset = -70;

        // The cache key is a fixed string, so every instance shares it whatever type it shows.
        super.setCacheKey("appointmentlistfragment");
    }

    //从详情页返回且结果为902时重新加载
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 901 matches onListItemClick; result 902 comes back from the details page.
        if (requestCode == 901 && resultCode == 902) {
            messageHandler.sendEmptyMessage(1000001);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_create_appointment:
                //创建预约活动页面
                startActivity(CreateAppointment.class);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //清除回调
        ApiCallbacks.tripleIntListener = null;
    }

    @Override
    public int onMyCreateView() {
        return R.layout.appointment_list;
    }
}
