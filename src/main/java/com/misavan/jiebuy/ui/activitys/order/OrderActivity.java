/*
 * Shows an order confirmation screen for the OrderInfo passed in the launching intent. The user
 * picks a delivery mode, an address, a coupon and whether to use the cash coupon, then submits the
 * order and the payment screen opens. init reads the intent extras, buildConvertView binds the
 * views, buildData fills them and may start an address request, and buildListeners wires clicks
 * and toggles; the last three all read orderInfo, so init must set it first. Every change to
 * coupon, cash-coupon switch, delivery choice or freight goes through updateTotals. Results arrive
 * two ways: the shared handler gets address lists and freight, and onActivityResult gets the
 * chosen address, coupon or payment outcome.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.model.DetailInfo;
import com.misavan.jiebuy.bl.service.AddressService;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.Product;
import com.misavan.jiebuy.ui.adapter.order.CartProductAdapter;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.my.address.MyReceivingAddress;
import com.misavan.jiebuy.ui.activitys.my.coupons.ShopGrouponsActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity {
    /**
     * Request code used by both address controls in onClick to open the address picker;
     * onActivityResult matches it to read back the chosen AddressInfo.
     */
    public static int                      ADDRESS_REQUEST_CODE = 100;                          // 选择收货地址的请求code

    /**
     * Set once in init from the "orderInfoBo" extra; almost every method reads it without a null
     * check, so the activity depends on that extra being present.
     */
    private                 OrderInfo      orderInfo;                                           // 订单详情对象
    private                 Button         submitButton;                                        // 提交按钮
    private                 ListView       productListView;                                     // 产品列表
    private                 TextView       cartNumberText;                                      // 产品数量
    private                 TextView       cartMoneyText;                                       // 产品总金额
    private                 TextView       rebateNumberText;                                    // 返利卷数
    private                 TextView       orderMoneyText;                                      // 要付的金额
    private                 EditText       remarkEditText;                                      // 前台备注
    private                 TextView       favorableMoneyText;                                  // 优惠金额
    private                 TextView       totalMoneyText;                                      // 商品金额总计
    private                 RadioGroup     deliveryRadioGroup;                                  // 配送方式单选框
    private                 TextView       addressText;                                         // 地址
    private                 TextView       consigneeText;                                       // 收货人姓名
    private                 TextView       phoneText;                                           // 收货人联系方式
    private                 TextView       defaultIconText;                                     // 默认收货地址标示
    private                 View           addressLayout;                                       // 地址信息根控件对象
    private                 TextView       addAddressText;                                      // 添加地址文本信息对象
    private                 TextView       cashCouponText;                                      // 可用现金券的金额
    private                 TextView       deductionsView;                                      // 选择的可用优惠券的金额
    private                 CheckBox       memberCheckBox;                                      // 选中表示使用现金券
    private                 FrameLayout    contentFrame;                                        // 用来控制地址是否显示
    private                 LinearLayout   voucherLayout;                                       // 选择优惠券布局
    private                 LinearLayout   orderLayout;                                         // 订单样式
    private                 RelativeLayout cashCouponLayout;                                    // 现金卷布局
    private                 LinearLayout   carMoneyLayout;                                      // 运费
    private                 LinearLayout   tableCodeLayout;                                     // 桌号
    private                 LinearLayout   orderStyleLayout;                                    // 订单样式：到店/上门
    private                 TextView       toStoreText;                                         // 到店消费
    private                 TextView       toHouseText;                                         // 上门服务
    private                 TextView       carMoneyText;                                        // 运费金额
    private                 TextView       tableCodeText;                                       // 桌号文本
    private CartProductAdapter            productAdapter;                                      // 商品列表适配器
    private LoadingDialog                 loadingDialog;                                       // 数据加载框
    private AddressService                addressLoader = new AddressService();                // 地址信息IOService对象
    private OrderRequests                 orderService  = new OrderRequests();                 // 订单IOService
    private DetailInfo     orderRequest;                                        // 请求订单对象
    /**
     * -1 marks that no address is chosen; submitOrder refuses a delivery order while it is at or
     * below -1, and freight is requested only once it is above 0.
     */
    private long           addressId        = -1;                                               // 地址ID
    /**
     * Sent as text in the request's name field by submitOrder; stays 0 until a coupon comes back
     * from the coupon picker.
     */
    private long           deductionsId     = 0;                                                // 优惠券ID
    /**
     * Face value of the chosen coupon; updateTotals adds it to the discount only when it is
     * positive.
     */
    private double         deductionsPar    = 0;                                                // 优惠券面值
    /**
     * Mirrors the member check box; when false, updateTotals and submitOrder both treat the
     * cash-coupon deduction as 0.
     */
    private boolean        useCashCoupon    = true;                                             // 是否使用代金券
    /**
     * Written only by updateTotals, so submitOrder sends whatever the last recalculation produced.
     */
    private double         cashCouponValue  = 0;                                                // 使用代金券抵扣的金额
    /**
     * Replaced in init by the "prevWaveCode" extra, which can be null when the intent lacks it.
     */
    private String         prevWaveCode     = DEFAULT_PREV_WAVE_CODE;                           // 前台波号码
    /**
     * Set by the freight reply in handler; stays 0 until a reply arrives, so totals shown earlier
     * carry no freight.
     */
    private double         carMoney         = 0;                                                // 运费
    /**
     * A non-empty value means a dine-in order: buildData hides the order style block, updateTotals
     * drops freight and submitOrder forces status 1.
     */
    private String         tableCode;                                                           // 桌号
    private EditText       invoiceEditText;                                                     // 发票抬头输入框
    /**
     * Reassigned to the list carried in each address message, so it holds whatever the last
     * message delivered.
     */
    private List<Serializable> dataList    = new ArrayList<Serializable>();                     // 地址基本信息对象列表
    /**
     * Rebuilt from dataList each time an address list arrives.
     */
    private List<AddressInfo>  addressList = new ArrayList<AddressInfo>();                      // 地址基本信息列表

    /**
     * 计算总费用: 支付金额 = 商品金额 - 优惠券优惠金额 + 运费；<br />
     * 若是到店样式的订单，订单样式布局会被隐藏，用于判断是否显示运费； 若是上门样式的订单，订单样式布局会被显示出来，
     * 通过判断选择框的选择值判断是否显示运费；
     */
    private void updateTotals() {
        // 取总费用
        double totalsMoney = orderInfo.getTotalMoney();
        // Upper limit of cash coupon this order accepts, while userCash is the user's balance.
        double canUseCash  = orderInfo.getCanUseCashCoupon();
        double userCash    = orderInfo.getUserCashPoupon();
        // The deduction becomes the smaller of balance and limit; if either is 0 or negative the
        // row is hidden and nothing is deducted. Example: balance 30 and limit 20 give 20, balance
        // 5 and limit 20 give 5.
        if (userCash <= 0 || canUseCash <= 0) {
            cashCouponLayout.setVisibility(View.GONE);
            // 若现金券不可用,设置可用现金卷的值为0
            userCash = 0;
        } else if (userCash < canUseCash) {
            cashCouponText.setText("¥" + NumberUtils.formatTwoDecimals(userCash));
        } else {
            userCash = canUseCash;
            cashCouponText.setText("¥" + NumberUtils.formatTwoDecimals(userCash));
        }
        // 计算优惠金额
        double price = 0;
        // price gathers the whole discount: coupon face value plus the cash-coupon amount that
        // survives the checks below.
        if (deductionsPar > 0) {
            price = price + deductionsPar;
        }
        // Unchecking the member box keeps the row visible but deducts nothing.
        if (!useCashCoupon) {
            userCash = 0;
        }
        // 记录使用代金券抵扣的金额
        cashCouponValue = userCash;
        price = price + userCash;
        // 设置运费
        double carPrice = 0;// 运费
        // Freight applies only without a table number, and then only for sale style 2 or when the
        // to-house radio button is checked; style 1 or to-store leaves it at 0.
        if (CommonUtils.isEmpty(tableCode)) {// 桌号为空时是到店或者上门
            // 判断订单样式
            if (orderInfo.getShopInfo().getSaleStyle() == 2){// 上门服务，必须使用配送运费
                carPrice = carMoney;
            } else if (deliveryRadioGroup.getCheckedRadioButtonId() == R.id.rb_to_house) {
                // 选中配送到家
                carPrice = carMoney;
            } else {
                carPrice = 0;
            }
        } else {
            carPrice = 0;
        }
        // Example: total 100, coupon 10, cash coupon 20 and freight 8 on a to-house order give 100
        // - 30 + 8 = 78; a total of 15 with 30 off would give -15, which is clamped to 0.
        double f = totalsMoney - price + carPrice;
        if (f < 0) {
            f = 0;
        }
        // 总费用=产品总计 - 优惠金额+ 运费
        favorableMoneyText.setText("-￥" + NumberUtils.formatTwoDecimals(price));
        orderMoneyText.setText("￥" + NumberUtils.formatTwoDecimals(f));
    }

    /**
     * Takes the "datalist" list from an address message; the loop writes each entry into the same
     * views, so the last entry stays on screen and its id ends up in addressId, and freight is
     * then requested for it. With an empty list the add-address prompt is shown instead.
     */
    @SuppressWarnings("unchecked")
    private void handleAddressList(Message msg) {
        dataList.clear();
        addressList.clear();
        // Unchecked cast: the bundle must hold a List whose items are AddressInfo, or the cast
        // inside the loop fails.
        dataList = (List<Serializable>) msg.getData().getSerializable("datalist");
        if (dataList.size() > 0) {
            addressLayout.setVisibility(View.VISIBLE);
            addAddressText.setVisibility(View.GONE);
            for (int i = 0; i < dataList.size(); i++) {
                AddressInfo baseInfo = (AddressInfo) dataList.get(i);
                addressList.add(baseInfo);
                // The list is never empty here, since an entry was just added above.
                if (addressList.size() > 0) {
                    consigneeText.setText(addressList.get(i).getAddrConsignee());
                    phoneText.setText(addressList.get(i).getAddrMobile());
                    if (addressList.get(i).getAddrIsDefault() == 1) {
                        defaultIconText.setVisibility(View.VISIBLE);
                    } else {
                        defaultIconText.setVisibility(View.GONE);
                    }
                    addressId = addressList.get(i).getAddrId();
                    addressText.setText(addressList.get(i).getCityabCodeName() + addressList.get(i).getAddrStreet());
                }
            }
            if (addressId > 0) {
                // The freight reply comes back on handler with what 0, which stores carMoney and
                // reruns updateTotals.
                orderService.loadCarPrice(handler, getApplicationContext(), orderInfo.getId(), addressId);
            }
        } else {
            // On an empty list addressId keeps whatever value it had before.
            addressLayout.setVisibility(View.GONE);
            addAddressText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // 显示加载等待框
        loadingDialog = new LoadingDialog(this, "请稍后...");
        // 构建请求对象
        orderRequest = new DetailInfo();
        // Status rule: a table code or sale style 1 gives 1, style 2 gives 2, and any other style
        // follows the radio group, to-store 1 and otherwise 2; every status 2 path needs an
        // address.
        if (CommonUtils.isEmpty(tableCode)) {// 如果桌号为空时表示是到店或上门支付： 到店 -> status = 1, 上门 -> status = 2
            if (orderInfo.getShopInfo().getSaleStyle() == 1) {// 到店服务
                orderRequest.setStatus(1);
            } else if (orderInfo.getShopInfo().getSaleStyle() == 2) {// 上门服务
                orderRequest.setStatus(2);
                // Each early return closes the loading dialog created above before leaving.
                if (addressId <= -1) {
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), "收货地址不能为空");
                    dismissLoading();
                    return;
                }
                // The chosen address id travels in the request's amount field.
                orderRequest.setAmount(addressId);
            } else {// 选择方式
                // getCheckedRadioButtonId returns -1 when nothing is checked, so this branch
                // catches a missing choice.
                if (deliveryRadioGroup.getCheckedRadioButtonId() <= 0) {
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), "请选择到店消费或送货上门");
                    dismissLoading();
                    return;
                } else if (deliveryRadioGroup.getCheckedRadioButtonId() == R.id.rb_to_store) {
                    orderRequest.setStatus(1);
                } else {
                    orderRequest.setStatus(2);
                    if (addressId <= -1) {
                        CommonUtils.showToastIfNotEmpty(getApplicationContext(), "收货地址不能为空");
                        dismissLoading();
                        return;
                    }
                    orderRequest.setAmount(addressId);
                }
            }
        } else {// 桌号不为空表示是堂食，status=1
            orderRequest.setStatus(1);
        }
        // 设置交易类型
        orderRequest.setType(2);
        // 设置优惠券ID
        orderRequest.setName("" + deductionsId);
        // 如果选择了不使用现金券支付，则此处会是0；否则统计好的值；
        if (!useCashCoupon) {
            // Checks the switch again before sending; updateTotals already zeroes the value in the
            // same case.
            cashCouponValue = 0;
        }
        // The cash-coupon deduction travels in the request's rate field.
        orderRequest.setRate(cashCouponValue);
        // Order id; startPayActivity reads it back from this request.
        orderRequest.setOwnerId(orderInfo.getId());
        // Invoice flag, the same value buildConvertView uses to show or hide the invoice title
        // box.
        orderRequest.setCount(orderInfo.getIsInvo());
        // Invoice title text is read even when its box is hidden.
        orderRequest.setCode(invoiceEditText.getText().toString());
        // 设置前台波号
        orderRequest.setPhone(prevWaveCode);
        // 设置订单备注
        String remarkTxt = String.valueOf(remarkEditText.getText());
        // The remark travels in the request's address field.
        orderRequest.setAddress(remarkTxt);
        // 提交订单发送请求
        orderService.submitPayment(getApplicationContext(), orderRequest, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what 0 means success: the dialog closes and the payment screen opens; any other
                // value keeps the dialog up and shows msg.obj as its text.
                if (msg.what == 0) {
                    loadingDialog.dismiss();
                    startPayActivity();
                } else {
                    loadingDialog.setMessage(String.valueOf(msg.obj));
                }
            }
        });
    }

    /**
     * Does nothing when no dialog exists; nulling it lets a later call know the dialog is gone.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 启动支付界面。
     */
    private void startPayActivity() {
        // Passes the order id, plus the table code and wave number only when they are non-empty;
        // request code 0 makes onActivityResult treat the reply as the payment result.
        Intent intent = new Intent();
        intent.putExtra("orderId", orderRequest.getOwnerId());
        // 对于桌号不为空时：标识桌号和前台桌号展示。
        if (!CommonUtils.isEmpty(tableCode)) {
            intent.putExtra("tableCode", tableCode);
        }
        if (!CommonUtils.isEmpty(prevWaveCode)) {
            intent.putExtra("prevWaveCode", prevWaveCode);
        }
        startActivityForResult(OrderPayActivity.class, intent, 0);
    }

    /**
     * Sizes the list to show every row: the sum of measured row heights plus the dividers between
     * rows. Example: three rows of 60 px and a 1 px divider give 180 + 2 = 182. Does nothing when
     * the list has no adapter.
     */
    public void fitListViewHeight(ListView list) {
        ListAdapter listAdapter = list.getAdapter();
        if (listAdapter != null) {
            int h = 0;
            int cnt = listAdapter.getCount();
            for (int i = 0; i < cnt; i++) {
                View listItem = listAdapter.getView(i, null, list);
                // measure(0, 0) passes unspecified specs, so each row reports its natural height.
                listItem.measure(0, 0);
                h += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = list.getLayoutParams();
            // n rows have n - 1 dividers between them.
            params.height = h + (list.getDividerHeight() * (cnt - 1));
            list.setLayoutParams(params);
        }
    }

    @Override
    protected void backActivityBeAction() {
        // The caller receives result code 9001 when this back hook runs.
        setResult(9001);
    }

    @Override
    protected void buildConvertView() {
        productListView = (ListView) findViewById(R.id.list_view);
        // The product list is for display only, so it is disabled.
        productListView.setEnabled(false);
        cartNumberText = (TextView) findViewById(R.id.tv_cart_number);
        cartMoneyText = (TextView) findViewById(R.id.tv_cart_money);
        rebateNumberText = (TextView) findViewById(R.id.tv_rebate_number);
        orderMoneyText = (TextView) findViewById(R.id.tv_order_money);
        favorableMoneyText = (TextView) findViewById(R.id.tv_order_favorable_money);
        totalMoneyText = (TextView) findViewById(R.id.tv_order_total_money);
        submitButton = (Button) findViewById(R.id.bt_order);
        deliveryRadioGroup = (RadioGroup) findViewById(R.id.rg_order);
        orderStyleLayout = (LinearLayout) findViewById(R.id.ll_order_style);
        toHouseText = (TextView) findViewById(R.id.tv_to_house);
        toStoreText = (TextView) findViewById(R.id.tv_to_store);
        contentFrame = (FrameLayout) findViewById(R.id.fl_content);
        addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
        consigneeText = (TextView) findViewById(R.id.tv_username);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        defaultIconText = (TextView) findViewById(R.id.tv_icon);
        addressText = (TextView) findViewById(R.id.tv_address);
        addAddressText = (TextView) findViewById(R.id.tv_add_address);
        cashCouponText = (TextView) findViewById(R.id.tv_cashpoupon);
        voucherLayout = (LinearLayout) findViewById(R.id.lin_choose_voucher);
        cashCouponLayout = (RelativeLayout) findViewById(R.id.ll_cashpoupon);
        orderLayout = (LinearLayout) findViewById(R.id.ll_order);
        carMoneyLayout = (LinearLayout) findViewById(R.id.ll_order_car_money);
        tableCodeLayout = (LinearLayout) findViewById(R.id.ll_table_code);
        memberCheckBox = (CheckBox) findViewById(R.id.cb_to_menber);
        deductionsView = (TextView) findViewById(R.id.tv_deductions);
        remarkEditText = (EditText) findViewById(R.id.et_remark);
        carMoneyText = (TextView) findViewById(R.id.tv_order_car_money);
        tableCodeText = (TextView) findViewById(R.id.tv_table_code);
        invoiceEditText = (EditText) findViewById(R.id.et_invo);
        // Reads orderInfo, so init must have run first; the invoice title box appears only when
        // the flag is 1.
        if(orderInfo.getIsInvo()==1){
            invoiceEditText.setVisibility(View.VISIBLE);
        } else {
            invoiceEditText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void buildData() {
        // 判断是否有桌号
        if (!CommonUtils.isEmpty(tableCode)) {// 桌号不为空时
            // Dine-in hides the whole order style block and shows the table number in its place.
            orderLayout.setVisibility(View.GONE);
            tableCodeLayout.setVisibility(View.VISIBLE);
            tableCodeText.setText(tableCode + "号桌");
        } else {// 桌号为空时或者没有桌号时
            // 判断订单样式：orderStyleLayout -> 订单样式布局
            if (orderInfo.getShopInfo().getSaleStyle() == 1) {
                deliveryRadioGroup.setVisibility(View.GONE);
                orderStyleLayout.setVisibility(View.VISIBLE);
                toStoreText.setVisibility(View.VISIBLE);
                toHouseText.setVisibility(View.GONE);
            } else if (orderInfo.getShopInfo().getSaleStyle() == 2) {
                deliveryRadioGroup.setVisibility(View.GONE);
                orderStyleLayout.setVisibility(View.VISIBLE);
                toStoreText.setVisibility(View.GONE);
                toHouseText.setVisibility(View.VISIBLE);
                carMoneyLayout.setVisibility(View.VISIBLE);
                // 在显示地址的上门支付时需要判断地址内容是否为空，然后根据运费然后后台计算
                contentFrame.setVisibility(View.VISIBLE);
                addressLoader.listAddress(handler, this, 0, 1);
            } else {
                //当前台波号不为空时(prevWaveCode!=null)默认选中
                if (!CommonUtils.isEmpty(prevWaveCode) && deliveryRadioGroup != null && deliveryRadioGroup.getChildAt(0) != null) {
                    ((RadioButton) deliveryRadioGroup.getChildAt(0)).setChecked(true);
                }
                // 后台获取用户收货地址列表
                addressLoader.listAddress(handler, this, 0, 1);
            }
        }
        // 初始化商品列表
        List<Product> proList = orderInfo.getProducts();
        productAdapter = new CartProductAdapter(this, proList, null);
        productListView.setAdapter(productAdapter);
        // Must follow setAdapter, since the height is measured from the adapter's rows.
        fitListViewHeight(productListView);
        // 值写入 UI
        int productNumber = orderInfo.getProductNumber();
        cartNumberText.setText("共" + productNumber + "件商品  合计：");
        cartMoneyText.setText("￥" + NumberUtils.formatTwoDecimals(orderInfo.getProductTotalMoney()));
        totalMoneyText.setText("￥" + NumberUtils.formatTwoDecimals(orderInfo.getTotalMoney()));
        // Starts as the goods total; updateTotals below replaces it with the discounted amount.
        orderMoneyText.setText("￥" + NumberUtils.formatTwoDecimals(orderInfo.getTotalMoney()));

        // Shows how many coupons the order offers, the same list onClick checks before opening the
        // coupon picker.
        rebateNumberText.setText(orderInfo.getDeductions().size() + "张可用");
        updateTotals();
    }

    @Override
    protected void buildListeners() {
        // The activity itself handles these clicks; onClick dispatches on the view id.
        submitButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        addAddressText.setOnClickListener(this);
        voucherLayout.setOnClickListener(this);
        // 选择控件事件监听：to_store到店、to_house上门,用于显示或者隐藏运费和地址
        deliveryRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // Each branch recalculates, since freight depends on which button is checked;
                // other ids are ignored.
                switch (arg1) {
                    case R.id.rb_to_store:// 到店：不显示运费和收货地址
                        contentFrame.setVisibility(View.GONE);
                        carMoneyLayout.setVisibility(View.GONE);
                        updateTotals();
                        break;
                    case R.id.rb_to_house:// 上门：显示运费和收货地址
                        contentFrame.setVisibility(View.VISIBLE);
                        carMoneyLayout.setVisibility(View.VISIBLE);
                        updateTotals();
                        break;
                }
            }
        });
        // 现金选择监听
        memberCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    useCashCoupon = true;
                } else {
                    useCashCoupon = false;
                }
                // Reruns the totals so the cash-coupon deduction follows the new check state.
                updateTotals();
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        title = getResources().getString(R.string.order_confirm);
        isShowBack = true;
        // Requires the launching intent to carry extras, with the order under "orderInfoBo".
        orderInfo = (OrderInfo) getIntent().getExtras().get("orderInfoBo");
        prevWaveCode = getIntent().getStringExtra("prevWaveCode");
        tableCode = getIntent().getStringExtra("tableCode");
        // For trade type 8 the table code falls back to the one on the order when the intent gives
        // none, which turns it into a dine-in order.
        if (null != orderInfo && orderInfo.getTradeType() == 8) {
            if (CommonUtils.isEmpty(tableCode)) {
                tableCode = orderInfo.getTableCode();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the payment screen: on success the result is passed up only for dine-in
        // orders, this screen closes, and the static cancel listener in ApiCallbacks is notified
        // when set.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (!CommonUtils.isEmpty(tableCode)) {
                setResult(RESULT_OK);
            }
            finish();
            if (ApiCallbacks.cancelListener != null) {
                ApiCallbacks.cancelListener.onCancel();
            }
        } else if (requestCode == ADDRESS_REQUEST_CODE) {
            // Coming back from the address picker without data reloads the address list instead.
            if (data != null) {
                addressLayout.setVisibility(View.VISIBLE);
                addAddressText.setVisibility(View.GONE);
                // Shows one returned address the same way handleAddressList shows list entries,
                // then requests freight for it.
                AddressInfo info = (AddressInfo) data.getSerializableExtra("addressInfo");
                consigneeText.setText(info.getAddrConsignee());
                phoneText.setText(info.getAddrMobile());
                if (info.getAddrIsDefault() == 1) {
                    defaultIconText.setVisibility(View.VISIBLE);
                } else {
                    defaultIconText.setVisibility(View.GONE);
                }
                addressText.setText(info.getCityabCodeName() + info.getAddrStreet());
                addressId = info.getAddrId();
                if (addressId > 0) {
                    orderService.loadCarPrice(handler, getApplicationContext(), orderInfo.getId(), addressId);
                }
            } else {
                addressLoader.listAddress(handler, this, 0, 1);
            }
        } else if (requestCode == 200 && data != null) {
            deductionsId = data.getLongExtra("deductionsId", 0);
            deductionsPar = data.getDoubleExtra("deductionsPar", 0);
            if (deductionsPar == 0) {
                deductionsView.setVisibility(View.GONE);
            } else {
                deductionsView.setVisibility(View.VISIBLE);
                deductionsView.setText("优惠￥" + deductionsPar);
            }
            updateTotals();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_order:// 提交
                submitOrder();
                break;
            case R.id.rl_address:// 收货地址信息点击事件
                Intent orderadd = new Intent();
                orderadd.putExtra("from_order", "is_order");
                startActivityForResult(MyReceivingAddress.class, orderadd, ADDRESS_REQUEST_CODE);
                break;
            case R.id.tv_add_address:// 添加地址点击事件
                Intent order = new Intent();
                order.putExtra("from_order", "is_order");
                startActivityForResult(MyReceivingAddress.class, order, ADDRESS_REQUEST_CODE);
                break;
            case R.id.lin_choose_voucher:// 选择优惠券
                // The coupon picker opens only when the order lists at least one coupon, and gets
                // the current choice so it can show it.
                if (orderInfo.getDeductions().size() > 0) {
                    Intent voucher = new Intent();
                    voucher.putExtra("orderInfoBo", orderInfo);
                    voucher.putExtra("deductionsId", deductionsId);
                    voucher.putExtra("deductionsPar", deductionsPar);
                    startActivityForResult(ShopGrouponsActivity.class, voucher, 200);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id goes to the base class onCreate overload.
        super.onCreate(savedInstanceState, R.layout.order_lay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending address and freight messages so none of them reaches views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 处理运费计算结果与收货地址列表的回调消息
     */
    private Handler handler = new Handler() {
        // Built when the activity is constructed, so it runs on that thread's looper; it handles
        // replies from both addressLoader and orderService.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Address list delivered; handleAddressList fills the address views and may
                // request freight.
                case 1000002://获取收货地址方法
                    handleAddressList(msg);
                    break;
                // Address request failed: the add-address prompt is shown and the user is asked to
                // set an address.
                case 1000003://获取收货地址方法失败
                    addressLayout.setVisibility(View.GONE);
                    addAddressText.setVisibility(View.VISIBLE);
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), "请设置收货地址");
                    break;
                // Freight reply: the "car" value becomes carMoney and the totals are recalculated
                // with it.
                case 0:// 上门使用：根据店铺和收货地址计算运费
                    carMoney = msg.getData().getDouble("car");
                    carMoneyText.setText("+￥" + NumberUtils.formatTwoDecimals(carMoney));
                    updateTotals();
                    break;
            }
        }
    };
}
