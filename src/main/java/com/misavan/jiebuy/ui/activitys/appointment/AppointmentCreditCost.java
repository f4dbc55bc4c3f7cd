/*
 * Collects the credit amount for a new appointment and submits it. On start it reads the saved
 * location and the Appointment passed as "appoInfo", and asks for the user's credit balance.
 * Typing an amount of 10 or more asks for an estimated daily rank. Commit, accepted at most once
 * per five seconds, checks the amount and creates the appointment with the location; a success
 * reply opens the completion screen, sets result 999 and closes. Every reply comes back through
 * handler, where msg.what picks the branch.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.Appointment;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.slowjournalism.R;

import java.util.Calendar;

public class AppointmentCreditCost extends BaseActivity {

    private EditText creditEdit;
    private Button getCreditButton, commitButton;
    private String creditInput;
    private AppointmentService appointmentService = new AppointmentService();
    private LocationService locationService = new LocationService();
    private Appointment appointment;
    private double longitude = 0.0;
    private double latitude = 0.0;
    private long cityId = 0;
    private UserBusiness appointmentApi = new UserBusiness();
    private TextView rankText, creditBalanceText;
    /**
     * Time of the last accepted commit tap, used to ignore taps within five seconds of it.
     */
    private long lastCommitTime = 0;

    @Override
    protected void buildConvertView() {
        creditEdit = (EditText) findViewById(R.id.et_credit_cost);
        getCreditButton = (Button) findViewById(R.id.btn_get_credit);
        commitButton = (Button) findViewById(R.id.btn_commit);
        rankText = (TextView) findViewById(R.id.tv_credit_num);
        creditBalanceText = (TextView) findViewById(R.id.tv_credit_balance);
    }

    @Override
    protected void buildData() {
        // cityId comes from the saved location, and the commit path refuses to submit while it is
        // 0.
        LocationInfo info = locationService.getSavedLocation(getApplicationContext());
        longitude = info.getLongitude();
        latitude = info.getLatitude();
        cityId = info.getCityId();
        appointment = (Appointment) getIntent().getSerializableExtra("appoInfo");
        // The balance reply arrives in handler as message 2000006.
        appointmentApi.fetchCredit(handler, getApplicationContext());
    }

    @Override
    protected void buildListeners() {
        commitButton.setOnClickListener(this);
        getCreditButton.setOnClickListener(this);
        creditEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit holding a number from 10 up to Integer.MAX_VALUE - 1 requests a rank
                // for cityId; smaller numbers leave the rank text as it was, and non-numeric or
                // out-of-range text is caught below.
                if (!creditEdit.getText().toString().equals("")) {
                    try {
                    if (Integer.parseInt(creditEdit.getText().toString()) >= 10
                            && Integer.parseInt(creditEdit.getText().toString()) < Integer.MAX_VALUE) {
                        appointmentService.loadAppointmentByState(handler, getApplicationContext(), cityId,
                                Integer.parseInt(creditEdit.getText().toString()));
                    }
                    } catch (NumberFormatException e) {
                        // 超出int范围的输入不查询排名
                    }

                } else {
                    // An empty field resets the estimate to 999+.
                    rankText.setText("预计今日排名:" + "999+");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_credit:
                ToastUtils.showToast(getApplicationContext(), "功能未开放，敬请期待！");
                break;
            case R.id.btn_commit:
                Calendar cal = Calendar.getInstance();
                long curTime = cal.getTimeInMillis();
                // The time is stored before any check, so even a rejected tap blocks the next five
                // seconds: taps at 0 s and 3 s are handled once, and a tap at 6 s is handled
                // again.
                if (curTime - lastCommitTime > 5 * 1000) {
                    lastCommitTime = curTime;

                    creditInput = creditEdit.getText().toString();
                    if (!creditInput.equals("") && creditInput != null) {
                        // AppointmentModify.parseCredit must give at least 10, and the amount
                        // actually sent is parsed again with Integer.parseInt.
                        if (AppointmentModify.parseCredit(creditInput) >= 10) {
                            // A cityId of 0 means no usable saved location, so nothing is sent and
                            // an error toast is shown.
                            if (cityId != 0) {
                                appointmentService.createAppointment(handler, getApplicationContext(),
                                        appointment.getActivityTitle(), appointment.getActivityContent(),
                                        appointment.getActivityStartDatetimeMillis(), appointment.getActivityType(),
                                        appointment.getActivityInviteStyle(), appointment.getActivityObjType(),
                                        appointment.getShopId(), Integer.parseInt(creditInput), latitude, longitude,
                                        cityId);
                            } else {
                                ToastUtils.showToast(this, "系统错误,请联系管理员");
                            }

                        } else {
                            ToastUtils.showToast(this, "请输入大于或等于10的信用值");
                        }
                    } else {
                        ToastUtils.showToast(this, "请输入信用值");
                    }
                }

                break;

            default:
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000006:
                    // A reply without a credit key shows 0.
                    int credit = msg.getData().getInt("credit", 0);
                    creditBalanceText.setText(String.valueOf(credit));
                    break;
                case 0:
                    // 发布成功
                    long activityId = (Long) msg.obj;
                    Intent intent = new Intent();
                    intent.putExtra("mAppo", appointment);
                    intent.putExtra("activityId", activityId);
                    startActivity(CreateAppointmentComplete.class, intent);
                    setResult(999);
                    finish();
                    break;

                case -1:
                    CommonUtils.showToastIfNotEmpty(AppointmentCreditCost.this, String.valueOf(msg.obj));
                    break;
                // Here 2000003 carries the AppointmentInfo from the rank query, and its index
                // becomes the shown rank.
                case 2000003:
                    handleCreditPelvis(msg);
                    break;

                default:
                    break;
            }
        }
    };

    private void handleCreditPelvis(Message msg) {
        AppointmentInfo info = (AppointmentInfo) msg.obj;

        rankText.setText("预计今日排名:" + String.valueOf(info.getIndex()));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = "信用花费";
        super.onCreate(savedInstanceState, R.layout.activity_credit_cost);
        // Keeps the soft keyboard hidden when the screen opens, even though the amount field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
