/*
 * Lets the user report a shop. The shop name and ID arrive as intent extras, and a radio group
 * picks the report type and reason. The submit button sends them through
 * ShopBusiness.submitFeedback. The listener keeps reportType and reportReason in step with the
 * checked button, and onClick checks both before sending. The reply comes back on the handler:
 * message 0 shows a success toast and closes the page, and message -1 shows obj as text.
 */
package com.misavan.jiebuy.ui.activitys.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.slowjournalism.R;

/**
 * 举报商家页面
 */
public class ReportShopActivity extends BaseActivity {

  /**
   * 举报类型
   */
  private RadioGroup reportTypeGroup;
  /**
   * 其他详情文本框
   */
  private EditText reasonEdit;
  /**
   * 提交举报按钮
   */
  private Button submitButton;
  /**
   * 举报原因
   */
  private String reportReason = "";
  /**
   * 商家api
   */
  private ShopBusiness shopApi = new ShopBusiness();
  /**
   * 举报类型
   */
  private int reportType = -1;
  /**
   * 商家ID
   */
  private long shopId;
  /**
   * 商家名称
   */
  private String shopName;
  /**
   * 商家名称
   */
  private TextView shopNameView;

  /**
   * 信息处理器
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message temp) {
      switch (temp.what) {
        case 0 :
          Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
          finish();
          break;
        case -1 :
          // String.valueOf turns a null obj into the text "null" instead of throwing.
          Toast.makeText(getApplicationContext(), String.valueOf(temp.obj), Toast.LENGTH_SHORT)
              .show();
          break;
      }
    }
  };

  /**
   * 绑定控件
   */
  @Override
  protected void buildConvertView() {

    reportTypeGroup = (RadioGroup) findViewById(R.id.report_rg);
    reasonEdit = (EditText) findViewById(R.id.report_ed);
    submitButton = (Button) findViewById(R.id.report_btn);
    shopNameView = (TextView) findViewById(R.id.report_shopname);
  }

  /**
   * 数据填充
   */
  @Override
  protected void buildData() {
    shopNameView.setText(shopName);

  }

  /**
   * 绑定事件
   */
  @Override
  protected void buildListeners() {
    ReportTypeListener reportTypeListener = new ReportTypeListener();
    reportTypeGroup.setOnCheckedChangeListener(reportTypeListener);
    submitButton.setOnClickListener(this);

  }

  /**
   * 接受上一个页面传递的参数
   */
  @Override
  protected void init() {

    title = "举报店铺";
    // The intent must carry the shopName and shopId extras, because getExtras returns null when it
    // has none.
    shopName = getIntent().getExtras().getString("shopName");
    shopId = getIntent().getExtras().getLong("shopId");
  }

  /**
   * 点击事件
   */
  @Override
  public void onClick(View v) {
    // Only the "other" type (4) takes its reason from the text box, trimmed. Types 1 to 3 already
    // set reportReason from a string resource when their button was checked.
    if (reportType == 4) {
      reportReason = reasonEdit.getText().toString().trim();
    }
    // Blocks submission when no type is checked (reportType is still -1) or the reason is empty.
    // For example, type 4 with a box holding only spaces trims to "" and is rejected.
    if (reportReason.equals("") || reportType == -1) {
      Toast.makeText(getApplicationContext(), "请选择举报类型或输入举报内容", Toast.LENGTH_SHORT).show();
    }
    else {
      shopApi.submitFeedback(handler, getApplicationContext(), reportType, reportReason, shopId);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_reportshop);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops queued reply messages so that a late result cannot show a toast or call finish on a
    // destroyed activity.
    handler.removeCallbacksAndMessages(null);
  }

  class ReportTypeListener implements RadioGroup.OnCheckedChangeListener {

    /**
     * 参数代表我们选择的控件的ID
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {

      switch (checkId) {

        // 上传色情图片的点击事件逻辑
        case R.id.report_rb1 :
          reportReason = getResources().getString(R.string.upload_pornographic_pictures);
          reasonEdit.setVisibility(View.GONE);
          // Clearing the box means a later switch to type 4 starts empty, so an old custom reason
          // is not sent.
          reasonEdit.setText(null);
          reportType = 1;
          break;
        // 不良信息的点击事件逻辑
        case R.id.report_rb2 :
          reportReason = getResources().getString(R.string.provide_illegal_information);
          reasonEdit.setVisibility(View.GONE);
          reasonEdit.setText(null);
          reportType = 2;
          break;
        // 违反规则的点击事件逻辑
        case R.id.report_rb3 :
          reportReason = getResources().getString(R.string.violaterules);
          reasonEdit.setVisibility(View.GONE);
          reasonEdit.setText(null);
          reportType = 3;
          break;
        // 其他
        case R.id.report_rb4 :

          // reportReason keeps the previous preset reason here; onClick overwrites it from the box
          // before checking.
          reasonEdit.setVisibility(View.VISIBLE);
          reportType = 4;
      }
    }
  }

}
