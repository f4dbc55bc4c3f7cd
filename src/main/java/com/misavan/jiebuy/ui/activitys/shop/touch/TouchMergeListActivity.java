/*
 * Shows a shop's order records in a TouchListFragment in one of two modes set by the intent's
 * queryType. In mode 1 the bottom bar stays visible with the selected total and a checkout button
 * that calls submitOrder. In mode 2 the bar is hidden until the right menu turns on edit mode, and
 * the button then calls deleteChecked. The fragment reports selection changes through
 * TotalsListener, and the activity uses them to rewrite the total, the button label and the
 * select-all box. initData must set listFragment before bindListeners registers that listener.
 */
package com.misavan.jiebuy.ui.activitys.shop.touch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

public class TouchMergeListActivity extends AbsFragmentActivity implements View.OnClickListener{


    private TouchListFragment listFragment;
    private int queryType = 1; //1,未支付点餐2，已支付点餐
    private long shopId = 0;
    private TextView rightMenuText;
    private CheckBox selectAllBox;
    private Button orderButton;
    private TextView totalMoneyView;
    private LinearLayout bottomLayout;
    /**
     * Only toggled in mode 2, by the right menu text.
     */
    private boolean editMode = false;

    @Override
    protected void initViews() {
        rightMenuText = (TextView)findViewById(R.id.menu_right_text);
        selectAllBox = (CheckBox)findViewById(R.id.cb_touch_all);
        totalMoneyView = (TextView)findViewById(R.id.tv_order_money);
        orderButton = (Button)findViewById(R.id.bt_order);
        bottomLayout = (LinearLayout)findViewById(R.id.ll_buttom);
    }

    @Override
    protected void bindListeners() {
        rightMenuText.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);
        listFragment.setTotalsListener(new TouchListFragment.TotalsListener() {

            @Override
            public void onTotalsChanged(int selectedCount, double totalMoney,
                                        int selectedTouchs, int allTouches) {

                // Example in mode 1: 3 selected items make the button read "结账(3)". In mode 2 the
                // label changes only while editMode is on, so counts reported outside edit mode
                // leave the last label as it was.
                if (queryType == 1) {
                    totalMoneyView.setText("合计\uffe5" + NumberUtils.formatTwoDecimals(totalMoney));
                    orderButton.setText("结账(" + selectedCount + ")");
                }else if(queryType == 2){
                    if(editMode){
                        orderButton.setText("删除(" + selectedTouchs + ")");
                    }
                }
                // The box is checked exactly when every entry is selected, and an empty list (0 of
                // 0) also checks it.
                if (selectedTouchs == allTouches) {
                    selectAllBox.setChecked(true);
                } else {
                    selectAllBox.setChecked(false);
                }

            }
        });
    }

    @Override
    protected void loadData() {
        // Mode 2 starts with the bar hidden and the label preset to "删除(0)", ready for edit mode.
        // Any other mode hides both the menu and the bar.
        if(queryType == 1){
            rightMenuText.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }else if(queryType == 2){
            rightMenuText.setVisibility(View.VISIBLE);
            rightMenuText.setText("编辑");
            bottomLayout.setVisibility(View.GONE);
            totalMoneyView.setText("");
            orderButton.setText("删除(" + 0 + ")");
        }else{
            rightMenuText.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        listFragment = (TouchListFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        // A fragment already present in R.id.content, such as one restored by the fragment
        // manager, is reused and no new one is added.
        if (listFragment != null) {
            return;
        }
        FragmentTransaction fraTransaction = getSupportFragmentManager().beginTransaction();
        listFragment = TouchListFragment.newInstance(shopId ,queryType);
        fraTransaction.add(R.id.content, listFragment);
        fraTransaction.commit();
    }

    @Override
    protected void init2() {
        showBack = true;
        showTitle = true;
        shopId = getIntent().getLongExtra("shopId", 0L);
        // queryType defaults to 1 when the extra is absent, and only modes 1 and 2 get a title
        // here.
        queryType = getIntent().getIntExtra("queryType", 1);
        if(queryType == 1){
            title = "点餐记录(未支付)";
        }else if(queryType == 2){
            title = "点餐记录(已支付)";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK for request code 0 closes this list.
        if (resultCode == RESULT_OK && requestCode == 0) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, R.layout.touch_merge_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_right_text:
                // Ignored outside mode 2. The fragment receives the negation of the new editMode
                // value.
                if (queryType == 2) {
                    editMode = !editMode;
                    if (editMode) {
                        rightMenuText.setText("完成");
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        rightMenuText.setText("编辑");
                        bottomLayout.setVisibility(View.GONE);
                    }

                    listFragment.setEditMode(!editMode);
                }
                break;
            case R.id.bt_order:
                // Mode 1 calls submitOrder, mode 2 calls deleteChecked, and other modes do
                // nothing.
                if (queryType == 1) {
                    listFragment.submitOrder();
                }else {
                    if(queryType == 2){
                        listFragment.deleteChecked();
                    }
                }
                break;
            case R.id.cb_touch_all:
                if(listFragment != null){
                    // The CheckBox has already toggled when its click listener runs, so isChecked
                    // gives the new state, which checkAll applies to all entries.
                    listFragment.checkAll(((CheckBox)v).isChecked());
                }
                break;
        }
    }

}
