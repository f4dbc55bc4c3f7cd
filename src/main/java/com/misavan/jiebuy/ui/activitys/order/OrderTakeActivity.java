/*
 * Lets a user enter an in-store payment amount and, optionally, a part excluded from discounts.
 * The server prices it, and the user submits it as an order followed by a payment record. Every
 * edit or checkbox change goes through scheduleCalculate, which starts one CalculateAmountTask a
 * second later. That task reads the fields and calls createOrder, and messageHandler receives the
 * reply, stores orderInfo and redraws the prices. Submitting needs that reply: submitOrder posts
 * the order, its reply calls createPayOrder, and that reply opens OrderPayActivity. The flags
 * calculating and orderLoaded link these steps.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misavan.jiebuy.JApplication;
import com.misavan.jiebuy.bl.model.DetailInfo;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.my.coupons.ShopGrouponsActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 提交订单
 */
public class OrderTakeActivity extends BaseActivity {
    private TextView orderMoneyText;         //实际支付金额
    private TextView favorableMoneyText;     //优惠金额
    private TextView totalMoneyText;         //订单总额
    private Button submitButton;             //提交按钮
    private TextView cashCouponText;         //现金抵扣券
    private TextView noPayHintText;          //不参与优惠金额提示
    private EditText payEditText;            //支付编辑框
    private EditText noPayEditText;          //不参与优惠编辑框
    private CheckBox memberCheckBox;         //使用现金抵用券复选框
    private TextView rebateNumberText;       //可用张数
    private OrderRequests orderBusiness = new OrderRequests();  //订单业务类
    private LoadingDialog loadingDialog;     //等待对话框
    private RelativeLayout cashCouponLayout; // 现金抵用券的layout
    private CheckBox favourableCheckBox;     //不参与优惠金额复选框
    private RelativeLayout favourableLayout; //不参与优惠金额layout
    private boolean useCashCoupon = false;   //使用现金抵用券
    private boolean useFavourable = false;   //输入不参与优惠金额
    private long shopId = 0;                 //商户iD
    private String noPayText = DEFAULT_NO_PAY_TEXT;      //不参与优惠金额的说明文本
    private double payAmount = 0;            //到店消费金额
    private double noPayAmount = 0;          //不参与优惠金额
    private double cashCouponAmount = 0;     //最多可抵扣的现金
    /**
     * Cleared whenever a calculation is scheduled, starts or fails, and set only when
     * messageHandler gets a result; submitOrder refuses to go on while it is false.
     */
    private boolean orderLoaded = false;     //金额计算结果是否已返回
    private OrderInfo orderInfo;             //订单信息
    private DetailInfo payOrder;             //支付订单信息
    private DataManager userStore = null;    //用户数据缓存类
    private Timer timer = new Timer();       //计算金额任务计时器
    /**
     * True from the moment a task is scheduled until that task starts running; while it is true,
     * further scheduleCalculate calls are dropped.
     */
    private boolean calculating = false;     //是否在计算
    private LinearLayout voucherLayout;      //可用优惠券的layout
    private TextView deductionsText;         //可用优惠券
    /**
     * 0 means no voucher is chosen; it is reset to 0 together with deductionsPar whenever a
     * calculation is scheduled with reloadDeductions.
     */
    private long deductionsId = 0;           //优惠券id
    private double deductionsPar = 0;        //优惠券面值
    private static final String DEFAULT_NO_PAY_TEXT = "例如房租，机票等";


    @Override
    protected void init() {
        super.init();
        userStore = new DataManager(getApplicationContext());
        title = getResources().getString(R.string.order_take);              //标题
        isShowBack = true;
        shopId = getIntent().getLongExtra("shopId", 0);                     //店铺ID
        // getStringExtra gives null when the extra is missing; buildData writes the hint only for
        // non-empty text.
        noPayText = getIntent().getStringExtra("noPayText");                //显示未参与金额描述
    }

    @Override
    protected void buildConvertView() {
        orderMoneyText = (TextView) findViewById(R.id.tv_order_money);
        favorableMoneyText = (TextView) findViewById(R.id.tv_order_favorable_money);
        totalMoneyText = (TextView) findViewById(R.id.tv_order_total_money);
        submitButton = (Button) findViewById(R.id.bt_order);
        cashCouponText = (TextView) findViewById(R.id.tv_cashpoupon);
        cashCouponLayout = (RelativeLayout) findViewById(R.id.ll_cashpoupon);
        favourableLayout = (RelativeLayout) findViewById(R.id.ll_favourable);
        noPayHintText = (TextView) findViewById(R.id.tv_nopaytext);
        memberCheckBox = (CheckBox) findViewById(R.id.cb_to_menber);
        favourableCheckBox = (CheckBox) findViewById(R.id.cb_favourable);
        payEditText = (EditText) findViewById(R.id.et_pay);
        noPayEditText = (EditText) findViewById(R.id.et_no_pay);
        voucherLayout = (LinearLayout) findViewById(R.id.lin_choose_voucher);
        rebateNumberText = (TextView) findViewById(R.id.tv_rebate_number);
        deductionsText = (TextView) findViewById(R.id.tv_deductions);
    }


    @Override
    protected void buildData() {
        if (!CommonUtils.isEmpty(noPayText)) {
            noPayHintText.setText("输入不参与优惠金额（" + noPayText + "）");
        }

        //启动定时器计算金额
        scheduleCalculate(true, true);

    }

    @Override
    protected void buildListeners() {
        submitButton.setOnClickListener(this);  //绑定提交监听器
        //会员复选框监听
        memberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking calls scheduleCalculate with restore false, which leaves the box
                // unchecked. The setChecked inside it fires no second event, because calculating
                // is already true by then.
                useCashCoupon = isChecked;
                //启动定时器计算金额
                scheduleCalculate(isChecked, true);
            }
        });
        //不参与优惠金额复选框监听
        favourableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    favourableLayout.setVisibility(View.VISIBLE);
                } else {
                    favourableLayout.setVisibility(View.GONE);
                }
                // Any change here reschedules with restore true, so the cash-coupon box is
                // switched back on as well.
                useFavourable = isChecked;
                //启动定时器计算金额
                scheduleCalculate(true, true);
            }
        });

        //设置支付金额输入框过滤，最大长度为6位
        payEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(6)
        });

        //加入符号
        payEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //格式化输入
                formatAmountInput(payEditText, s);
                // Runs after formatAmountInput. That method's setText calls re-enter this watcher,
                // but scheduleCalculate ignores every call while a task is pending.
                scheduleCalculate(true, true);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //设置不参与优惠金额输入框过滤，最大长度为6位
        noPayEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(6)
        });

        //加入符号
        noPayEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //格式化输入
                formatAmountInput(noPayEditText, s);
                scheduleCalculate(true, true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        voucherLayout.setOnClickListener(this);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the voucher chooser is started with request code 200; a chooser closed without data
        // leaves the current voucher unchanged.
        if (requestCode == 200 && data != null) {
            deductionsId = data.getLongExtra("deductionsId", 0);
            deductionsPar = data.getDoubleExtra("deductionsPar", 0);
            // A face value of 0 hides the label, the same state a reset in scheduleCalculate
            // leaves.
            if (deductionsPar == 0) {
                deductionsText.setVisibility(View.GONE);
            } else {
                deductionsText.setVisibility(View.VISIBLE);
                deductionsText.setText("优惠￥" + deductionsPar);
            }
            // Redraws from the last server result with the new voucher; no new calculation starts,
            // and nothing is drawn if orderInfo is still null.
            refreshPriceView(orderInfo);
        }
    }


    /**
     * 提交订单
     */
    private void submitOrder() {
        // Checks run in order: a finished calculation first, then the excluded part must not
        // exceed the amount; 120 excluded out of 100 is refused.
        if (!orderLoaded) {
            CommonUtils.showToastIfNotEmpty(getApplicationContext(), "等待金额计算结果...");
        } else if (noPayAmount > payAmount) {

            CommonUtils.showToastIfNotEmpty(getApplicationContext(), "不参与优惠金额不能大于到店消费金额");
        } else {
            loadingDialog = new LoadingDialog(this, "请稍后...");
            long customerId = userStore.loadCurrentUser(getApplicationContext()).getId();

            JsonArray jsonArray = new JsonArray();

            // The amount is split into two items, the discountable part and the excluded part;
            // with payAmount 100 and noPayAmount 30, the prices are 70 and 30.
            JsonObject shopPay = new JsonObject();
            shopPay.addProperty("id", 1);
            shopPay.addProperty("count", 1);
            shopPay.addProperty("price", payAmount - noPayAmount);
            shopPay.addProperty("type", 6);
            jsonArray.add(shopPay);

            JsonObject tencentPay = new JsonObject();
            tencentPay.addProperty("id", 2);
            tencentPay.addProperty("count", 1);
            tencentPay.addProperty("price", noPayAmount);
            tencentPay.addProperty("type", 6);
            jsonArray.add(tencentPay);

            String packageAmount = new Gson().toJson(jsonArray);

            // On what 0, the new order id from the reply's data goes to createPayOrder while the
            // loading dialog stays open. On -1, the dialog shows the error text instead of
            // closing.
            orderBusiness.submitOrderId(getApplicationContext(), customerId, shopId, packageAmount, 6, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            long orderId = msg.getData().getLong("orderId");
                            //调用支付业务
                            createPayOrder(orderId);
                            break;
                        case -1:
                            loadingDialog.setMessage(String.valueOf(msg.obj));
                            break;
                    }
                }
            });
        }
    }

    /**
     * 创建支付订单
     *
     * @param orderId
     */
    private void createPayOrder(long orderId) {
        // Builds the payment record. The cash-coupon amount is sent as rate only when the coupon
        // box is checked. The chosen voucher id travels as name text ("0" when none), and ownerId
        // carries the order id that startPayActivity reads back.
        payOrder = new DetailInfo();
        payOrder.setStatus(1);
        payOrder.setType(2);
        if (useCashCoupon){
            payOrder.setRate(cashCouponAmount);
        }
        payOrder.setName(""+deductionsId);
        payOrder.setOwnerId(orderId);//领单ID
        payOrder.setAddress(null);
        orderBusiness.submitPayment(getApplicationContext(), payOrder
                , new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Only success closes the dialog; every other code leaves it open and
                        // shows the message.
                        loadingDialog.dismiss();
                        //支付
                        startPayActivity();
                        break;
                    default:
                        loadingDialog.setMessage(String.valueOf(msg.obj));
                        break;
                }
            }
        });
    }

    /**
     * 格式化用户输入
     */
    private void formatAmountInput(EditText v, CharSequence s) {
        String currentText = s.toString();
        if (v != null && currentText != null) {

            //如第一次输入，在首部加“￥”
            if (s.length() == 1) {
                // At length one the field holds a single typed character. A leading dot is
                // cleared, and a digit gets the ￥ prefix ("5" becomes "￥5"). A lone ￥ left after
                // deleting the last digit clears the field.
                if (currentText.contains(".")){
                    v.setText("");
                    return;
                }
                if (!currentText.contains("￥")) {
                    // setText runs the text watchers again with the new text, so this method and
                    // scheduleCalculate are called once more from inside this call.
                    v.setText("￥" + currentText);
                } else {
                    v.setText("");
                }

            } else if (s.length() == 3) {
                //当输入框中文字长度为3的时候，判断如果第二个字符为数字0，第三个字符不为"."，则屏蔽此次输入
                String first = currentText.substring(1, 2);
                // With "￥05", first is "0" and second is "5", so the 5 is removed and "￥0"
                // remains; "￥0." is kept.
                String second = currentText.substring(2, 3);
                if (first.equals("0") && !second.equals(".")) {
                    v.setText(currentText.substring(0, currentText.length() - 1));
                }
            } else if (s.length() == 6) {
                //当输入框中文字长度为6的时候，判断如果第三或第六个字符为"."，则屏蔽此次输入
                if (currentText.indexOf(".") == 2 || currentText.indexOf(".") == 5) {
                    // For example, "￥1.234" has its dot at index 2 and becomes "￥1.23", and
                    // "￥1234." has its dot at index 5 and becomes "￥1234".
                    v.setText(currentText.substring(0, currentText.length() - 1));
                }
            }
            // Puts the cursor back at the end after any rewrite, and also after input that needed
            // no rewrite.
            v.setSelection(v.getText().length());

        }

    }


    /**
     * 变更金额数据
     */
    private void refreshPriceView(OrderInfo
                                          orderInfoBo) {
        if (orderInfoBo != null) {
            // The voucher value is taken off the server's payMoney, with a floor of zero. With
            // payMoney 80, totalMoney 20 and a voucher of 10, the screen shows 100 total, 70 to
            // pay and 30 off. A voucher of 90 shows 0 to pay.
            double realPayAmount = orderInfoBo.getPayMoney() - (deductionsPar > 0 ? deductionsPar : 0);
            realPayAmount = realPayAmount < 0 ? 0 : realPayAmount;
            cashCouponText.setText("\u00a5" + NumberUtils.formatTwoDecimals(orderInfoBo.getCanUseCashCoupon()));
            totalMoneyText.setText("￥" + NumberUtils.formatTwoDecimals(orderInfoBo.getPayMoney() + orderInfoBo.getTotalMoney()));
            orderMoneyText.setText("￥" + NumberUtils.formatTwoDecimals(realPayAmount));
            favorableMoneyText.setText("-￥" + NumberUtils.formatTwoDecimals(orderInfoBo.getTotalMoney() + (deductionsPar > 0 ? deductionsPar : 0)));
            rebateNumberText.setText(orderInfoBo.getDeductions().size() + "张可用");
        }
    }


    /**
     * 定时计算金额
     */
    private void scheduleCalculate(boolean restore, boolean reloadDeductions) {
        // Works as a one-second debounce: the first call schedules a task, and later calls are
        // dropped until that task starts. The task then reads whatever the fields hold at that
        // moment.
        if (!calculating) {
            calculating = true;
            orderLoaded = false;
            // With restore true, the cash-coupon box is forced on. calculating was set first, so
            // any checkbox event that setChecked fires finds a calculation already pending and
            // does nothing.
            if (restore) {
                useCashCoupon = true;
                memberCheckBox.setChecked(true);
            } else {
                useCashCoupon = false;
                memberCheckBox.setChecked(false);
            }
            // A call with reloadDeductions clears the chosen voucher and hides its label; every
            // caller in this class passes true.
            if (reloadDeductions) {
                deductionsPar = 0;
                deductionsId = 0;
                deductionsText.setVisibility(View.GONE);
                deductionsText.setText("优惠￥0");
            }
            // The task runs on the Timer's own background thread, not on the UI thread.
            timer.schedule(new CalculateAmountTask(), 1000);
        }
    }

    /**
     * 计算金额任务类
     */
    public class CalculateAmountTask extends TimerTask {

        @Override
        public void run() {
            // Clearing calculating first lets edits made from now on schedule a new task.
            orderLoaded = false;
            calculating = false;
            String payStr = payEditText.getText().toString();
            if (CommonUtils.isEmpty(payStr)) {
                payStr = "0";
            }
            // The currency sign is stripped before parsing, so "￥12.5" parses to 12.5, and an
            // empty field counts as 0.
            if (payStr.contains("￥")) {
                payStr = payStr.replace("￥", "");
            }
            // Text that does not parse ends the task with no request, leaving orderLoaded false
            // until the next edit.
            try {
                payAmount = Double.parseDouble(payStr);
            } catch (Exception e) {
                return;
            }
            String noPayStr = "0";
            // The excluded amount is read only while its checkbox is on; otherwise it counts as 0.
            if (useFavourable){
                noPayStr = noPayEditText.getText().toString();
            }

            if (CommonUtils.isEmpty(noPayStr)) {
                noPayStr = "0";
            }
            if (noPayStr.contains("￥")) {
                noPayStr = noPayStr.replace("￥", "");
            }
            try {
                noPayAmount = Double.parseDouble(noPayStr);
            } catch (Exception e) {
                return;
            }
            // Cancels requests under the tag quickpay_getcash before asking for a new calculation.
            // The coupon flag is sent as 1 when used and 2 when not.
            JApplication.getInstance().cancelAllRequests("quickpay_getcash");
            orderBusiness.createOrder(getApplicationContext(), shopId, payAmount, noPayAmount, (useCashCoupon ? 1 : 2), messageHandler);
        }
    }

    private void startPayActivity() {
        Intent intent = new Intent();
        // ownerId holds the order id set in createPayOrder, and this screen finishes right after
        // starting the pay screen.
        intent.putExtra("orderId", payOrder.getOwnerId());
        startActivityForResult(OrderPayActivity.class, intent, 0);
        finish();
    }

    /**
     * 金额计算结果消息
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    orderLoaded = true;
                    orderInfo = (OrderInfo) msg.getData().getSerializable("orderInfoBo");
                    // Kept so createPayOrder can send it as the payment rate.
                    cashCouponAmount = orderInfo.getCanUseCashCoupon();
                    refreshPriceView(orderInfo);
                    break;
                case -1:
                    orderLoaded = false;
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), msg.obj.toString());
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate, R.layout.order_take_lay);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_order:
                submitOrder();//提交订单
                break;
            case R.id.lin_choose_voucher:
                // The voucher chooser opens only after a calculation has returned at least one
                // usable voucher. The current choice is passed along, and the result comes back
                // through onActivityResult with code 200.
                if (null != orderInfo && orderInfo.getDeductions().size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("orderInfoBo", orderInfo);
                    intent.putExtra("deductionsId", deductionsId);
                    intent.putExtra("deductionsPar", deductionsPar);
                    startActivityForResult(ShopGrouponsActivity.class, intent, 200);
                }
                break;
        }
    }
}
