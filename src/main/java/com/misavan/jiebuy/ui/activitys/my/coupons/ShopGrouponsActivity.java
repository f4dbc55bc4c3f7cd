/*
 * Lets the user choose one shop deduction voucher for an order and returns the choice to the
 * caller. buildData reads the order from the "orderInfoBo" extra and any preselected id and value,
 * fills ShopDeductionAdapter, and gives it a DeductionSelectListener. That listener keeps
 * deductionId, deductionPar and the hint text up to date. The confirm button, the back key and
 * backActivity all go through finishWithResult, which returns the two values with result code 200.
 */
package com.misavan.jiebuy.ui.activitys.my.coupons;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Deductions;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.card.ShopDeductionAdapter;
import com.misavan.slowjournalism.R;

import java.util.List;

public class ShopGrouponsActivity extends BaseActivity {

    private ListView listView;
    private TextView hintText;
    private Button sureButton;
    private ShopDeductionAdapter adapter;
    /**
     * 0 means no voucher is chosen; the listener and the hint treat only values above 0 as a
     * selection.
     */
    private long deductionId = 0;
    private double deductionPar=0.00;
    private List<Deductions> deductions;
    private OrderInfo orderInfo;

    // 回调 选中抵扣券
    public interface DeductionSelectListener {
        /**
         * Implemented in buildData and handed to the adapter; an id of 0 or below clears the
         * selection.
         */
        public void onDeductionSelected(long deductionsId, double deductionsPar);
    }

    public void finishWithResult() {
        Intent i = new Intent();
        i.putExtra("deductionsId", deductionId);
        i.putExtra("deductionsPar", deductionPar);
        // The extras always carry the current selection, which may be 0 and 0.00. The result code
        // is 200, not RESULT_OK, so callers must check for 200.
        setResult(200, i);

        finish();
    }

    /**
     * return from activity
     */
    @Override
    public void backActivity() {
        finishWithResult();
        super.backActivity();
    }

    @Override
    protected void buildConvertView() {
        listView = (ListView) findViewById(R.id.shopgroupons_lv);
        hintText = (TextView) findViewById(R.id.choosegroupons_tv);
        sureButton = (Button) findViewById(R.id.shopgroupons_sureBtn);

    }

    @Override
    protected void buildData() {
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfoBo");
        deductions = orderInfo.getDeductions();

        // A positive id from the caller counts as a preselection and switches the hint to the "one
        // selected" form.
        deductionId = getIntent().getLongExtra("deductionsId", 0);
        if (deductionId > 0)
            hintText.setText("可用抵扣券" + deductions.size() + "张,已选择1张");
        else
            hintText.setText("可用抵扣券" + deductions.size() + "张");
        
        deductionPar=getIntent().getDoubleExtra("deductionsPar",0.00);
        // The adapter gets the preselected id from the caller.
        adapter = new ShopDeductionAdapter(this, deductionId);
        adapter.setData(deductions);
        listView.setAdapter(adapter);
        hintText.setText("可用抵扣券" + deductions.size() + "张");

        // 选中抵扣券
        DeductionSelectListener listener = new DeductionSelectListener() {
            @Override
            public void onDeductionSelected(long deductionsId, double deductionsPar) {
                // Both values are reset first, so a call with an id of 0 or an empty list clears
                // the choice. For example, id 15 with value 5.0 and three vouchers stores both
                // values and the hint reads 3 available, 1 selected; a later call with id 0 sets
                // both back to 0.
                deductionId = 0;
                deductionPar=0.00;
                if (deductions.size() > 0 && deductionsId > 0) {
                    deductionId = deductionsId;
                    deductionPar=deductionsPar;
                    hintText.setText("可用抵扣券" + deductions.size() + "张,已选择1张");
                } else {
                    hintText.setText("可用抵扣券" + deductions.size() + "张");
                }
            }
        };
        adapter.setSelectListener(listener);
    }

    @Override
    protected void buildListeners() {
        sureButton.setOnClickListener(this);
    }

    @Override
    protected void init() {
        title = "店铺抵扣券";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.shopgroupons_sureBtn:
                finishWithResult();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_shopgroupons);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean handle = false;
        // Acts only on the first down event of the back key (repeat count 0), so holding the key
        // calls finishWithResult once. Other keys return false without calling super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            handle = true;
            finishWithResult();
        }
        return handle;
    }

}
