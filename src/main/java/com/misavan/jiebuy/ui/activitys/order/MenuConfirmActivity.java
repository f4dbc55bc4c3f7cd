/*
 * Shows the cart held by the CartManager singleton for one table, lets the user change quantities,
 * and submits it as an order. init reads shopId and touch from the launching Intent,
 * buildConvertView finds the views, and buildData fills them from the cart, so buildData must run
 * after both. The complete button serializes the cart to JSON and passes it to
 * ShopBusiness.submitOrder together with the handler. The outcome comes back only as handler
 * messages: on success the cart is emptied, the touch merge list opens and this screen closes; on
 * failure a toast shows the message.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.Touch;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.shop.fragments.CartManager;
import com.misavan.jiebuy.ui.activitys.shop.touch.TouchMergeListActivity;
import com.misavan.jiebuy.ui.adapter.order.GoodsAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuConfirmActivity extends BaseActivity {

    private ListView menuList;
    private Button completeButton;
    private GoodsAdapter menuAdapter;
    private TextView priceView;
    private TextView numberView;
    private TextView tableCodeView;

    /**
     * Table data from the launching Intent; buildData and onClick dereference it, so the Intent
     * must carry a "touch" extra.
     */
    private Touch touch;

    private ShopBusiness orderHelper = new ShopBusiness();
    /**
     * Stays 0 when the Intent has no "shopId" extra; it is sent with the order and forwarded to
     * TouchMergeListActivity on success.
     */
    private long shopId = 0;

    /**
     * Created only when an order is submitted, which is why both handler branches null-check it
     * before dismissing.
     */
    private LoadingDialog progressDialog;

    /**
     * Receives the submitOrder outcome: what 0 means the order went through, -1 means failure with
     * the message in obj, and any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Order submitted
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    Intent touchIntent = new Intent();
                    touchIntent.putExtra("shopId", shopId);
                    startActivity(TouchMergeListActivity.class, touchIntent);
                    // The goods list is also cleared directly; it is the same list the adapter was
                    // given in buildData.
                    CartManager.getInstance().clearCart();
                    CartManager.getInstance().getGoods().clear();
                    // RESULT_OK tells the launching screen that the order was placed before this
                    // one finishes.
                    setResult(Activity.RESULT_OK);
                    MenuConfirmActivity.this.finish();
                    break;
                case -1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;
            }
        }
    };

    @Override
    protected void init() {
        super.init();
        isShowBack = true;
        isShowTitle = true;
        title = "确定点餐";
        shopId = getIntent().getLongExtra("shopId", 0);
        touch = (Touch) getIntent().getSerializableExtra("touch");
    }

    @Override
    protected void buildConvertView() {
        tableCodeView = (TextView) findViewById(R.id.tableCard_tv);
        menuList = (ListView) findViewById(R.id.menu_lv);
        completeButton = (Button) findViewById(R.id.complete_btn);
        priceView = (TextView) findViewById(R.id.price_tv);
        numberView = (TextView) findViewById(R.id.number_tv);
    }

    @Override
    protected void buildData() {
        // Shows the table code followed by the 号桌 suffix, e.g. code 12 displays as 12号桌.
        tableCodeView.setText(touch.getTableCode() + "号桌");
        priceView.setText(CartManager.getInstance().getTotalPrice());
        numberView.setText(CartManager.getInstance().getTotalCount());
        menuAdapter = new GoodsAdapter(getApplicationContext(),
                CartManager.getInstance().getGoods(),
                new GoodsAdapter.GoodsClickListener() {
                    @Override
                    public void onMinusClick(View view, GoodsAdapter.GoodsViewHolder viewHolder, GoodsInfo goodsInfo) {
                        // After a minus, the totals and the list are refreshed no matter what
                        // replaceCartItem did.
                        orderHelper.replaceCartItem(goodsInfo);
                        priceView.setText(CartManager.getInstance().getTotalPrice());
                        numberView.setText(CartManager.getInstance().getTotalCount());
                        menuAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onAddClick(View view, GoodsAdapter.GoodsViewHolder viewHolder, GoodsInfo goodsInfo) {
                        // The views refresh only when addToCart returns true; otherwise the screen
                        // stays unchanged.
                        boolean result = orderHelper.addToCart(getApplicationContext(), goodsInfo);
                        if (result) {
                            priceView.setText(CartManager.getInstance().getTotalPrice());
                            numberView.setText(CartManager.getInstance().getTotalCount());
                            menuAdapter.notifyDataSetChanged();
                        }
                    }
                }
        );
        menuList.setAdapter(menuAdapter);
    }

    @Override
    protected void buildListeners() {
        completeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.complete_btn:
                String orderInfo = "";
                // An empty cart stops here, before any JSON is built or a dialog is created.
                if (CartManager.getInstance().getGoods().size() == 0) {
                    Toast.makeText(getApplicationContext(), "购物车里没有商品", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    orderInfo = buildCartJson();
                    progressDialog = new LoadingDialog(this, "请稍候...");
                    // The result is delivered later through handler, not returned here.
                    orderHelper.submitOrder(handler, this.getApplicationContext(), 2, touch.getTableId(), shopId, orderInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_confirm_menu);
    }

    /**
     * Writes one {"id", "count"} object per cart entry, with the count looked up in CartManager by
     * id, e.g. two goods give [{"id":5,"count":2},{"id":8,"count":1}]. onClick never calls this
     * with an empty cart.
     */
    private String buildCartJson() throws JSONException {
        JSONArray orderInfo = new JSONArray();
        List<GoodsInfo> goodsInfos = CartManager.getInstance().getGoods();
        for (int i = 0; i < goodsInfos.size(); i++) {
            JSONObject goodsInfo = new JSONObject();
            goodsInfo.put("id", goodsInfos.get(i).getId());
            goodsInfo.put("count", CartManager.getInstance().getGoodsCount(goodsInfos.get(i).getId()));
            orderInfo.put(goodsInfo);
        }
        return orderInfo.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so that a late submit result cannot start an activity or finish
        // this one after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
