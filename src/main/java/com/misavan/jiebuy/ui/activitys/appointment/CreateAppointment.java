/*
 * Collects the fields of a new appointment, validates them, and hands them to
 * AppointmentCreditCost as a serializable Appointment. The radio groups, the type dialog, the shop
 * result and the date picker each write one field: objType, inviteStyle, activityType, shopId and
 * startTime. submit reads those fields together with the two text inputs. The shop is chosen in
 * ShopListCheckActivity under request code 100. The next screen is started under 999, and a result
 * code of 999 closes this screen as well.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.picker.DateTimePicker;
import com.misavan.jiebuy.ui.appointment.TypeListAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.jiebuy.bl.vo.Appointment;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopListCheckActivity;
import com.misavan.slowjournalism.R;

import java.util.Calendar;

/**
 * 创建活动
 */
public class CreateAppointment extends BaseActivity {
	private EditText titleInput, contentInput;
	private TextView dateText, shopText, typeText;
	private Button commitButton;
	private RadioGroup sexGroup, costGroup;
	/**
	 * Each row pairs a label for TypeListAdapter with the code stored in activityType. The adapter
	 * is built from this same array, so a clicked list position indexes straight back into it.
	 */
	private Object[][] typeOptions = new Object[][]{
			{"\u5927\u5403\u5927\u559d", 4001},
			{"\u4f11\u95f2\u5a31\u4e50", 4002},
			{"\u65c5\u6e38", 4003}
	};

	private ListView typeList;
	private Dialog typeDialog;
	private View dateLayout, shopLayout, typeLayout, typeDialogView;
	private String defaultDate;

	/**
	 * Captured once in buildData. It is used both as the earliest pickable time and as the base
	 * for the six-hour default start.
	 */
	private Calendar calendar;

	private TypeListAdapter typeAdapter;
	// 邀请对象类别 6001:男 6002:女 6003:不限
	private int objType = 6002;
	// 费用 5001:免费 5002:AA制 5003:费用一人承担
	private int inviteStyle = 5001;
	// 活动类型
	private int activityType = 4001;

	private String activityTitle;
	/**
	 * Zero means no shop has been picked yet, and submit refuses to go on while it is zero. It is
	 * set from the shop result in onActivityResult.
	 */
	private long shopId;
	/**
	 * Epoch milliseconds of the start. buildData presets it to the calendar time plus 21,600,000
	 * ms (6 × 60 × 60 × 1000), so that default is sent unless the picker replaces it.
	 */
	private long startTime;

	private String activityContent;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// title is a base-class field. It is assigned before the base onCreate, which receives the
		// layout, runs.
		title = "\u53d1\u5e03\u6d3b\u52a8";
		super.onCreate(savedInstanceState, R.layout.appointment_create_lay);

	}

	/**
	 * 数据提交
	 */
	private void submit() {
		// Both texts are reread on every submit, so edits made after a failed check are picked up
		// on the next try.
		activityTitle = titleInput.getText().toString();

		activityContent = contentInput.getText().toString();

		// Checks run in a fixed order and stop at the first failure with a single toast: empty
		// title, empty content, no shop, no time, then the two length limits. An empty title is
		// therefore reported as empty, not as too short.
		if (activityTitle.equals("")) {
			ToastUtils.showToast(this, "\u6d3b\u52a8\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a");
			return;
		}

		if (activityContent.equals("")) {
			ToastUtils.showToast(this, "\u6d3b\u52a8\u8bf4\u660e\u4e0d\u80fd\u4e3a\u7a7a");
			return;
		}

		if (shopId == 0) {
			ToastUtils.showToast(this, "\u8bf7\u9009\u62e9\u5546\u5bb6");
			return;
		}

		if (startTime == 0) {
			ToastUtils.showToast(this, "\u8bf7\u9009\u62e9\u6d3b\u52a8\u65f6\u95f4");
			return;
		}

		// Inclusive bounds on char count. A 3-char title such as "abc" passes the empty check
		// above but stops here, while a 25-char title passes.
		if (activityTitle.length() < 4 || activityTitle.length() > 25) {
			ToastUtils.showToast(this, "\u8bf7\u8f93\u51654~25\u5b57\u4ee5\u5185\u7684\u6d3b\u52a8\u6807\u9898\uff01");
			return;
		}

		// The same inclusive pattern applies to content, from 10 to 500 chars; a 9-char text stops
		// here.
		if (activityContent.length() < 10 || activityContent.length() > 500) {
			ToastUtils.showToast(this, "\u8bf7\u8f93\u516510~500\u5b57\u7684\u6d3b\u52a8\u8bf4\u660e\uff01");
			return;
		}

		// Reached only when every check has passed. The codes chosen through the radio groups and
		// the type dialog go in unchanged.
		Appointment appoInfo = new Appointment();
		appoInfo.setActivityTitle(activityTitle);
		appoInfo.setActivityType(activityType);
		appoInfo.setActivityContent(activityContent);
		appoInfo.setActivityStartDatetimeMillis(startTime);
		appoInfo.setActivityInviteStyle(inviteStyle);
		appoInfo.setActivityObjType(objType);
		appoInfo.setShopId(shopId);

		Bundle bundle = new Bundle();
		bundle.putSerializable("appoInfo",appoInfo);
		Intent intent = new Intent(this, AppointmentCreditCost.class);
		intent.putExtras(bundle);
		// Started under request code 999. onActivityResult finishes this screen when the result
		// code is 999, whichever request the result answers.
		startActivityForResult(intent, 999);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_commit://验证并提交
				submit();
				break;
			case R.id.ll_activity_date://时间选择器
				showDatePicker();
				break;
			case R.id.ll_activity_type://类型选择
				showTypePicker();
				break;
			case R.id.ll_activity_shop://商家选择器
				// Request code 100 is matched in onActivityResult to read the chosen shop.
				startActivityForResult(ShopListCheckActivity.class, new Intent(), 100);
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick with null data leaves shopId and the shop label as they were. The
		// "shop_info" extra is cast to ShopInfo.
		if (requestCode == 100 && data != null) {
			ShopInfo shopInfo = (ShopInfo) data.getSerializableExtra("shop_info");
			shopId = shopInfo.getId();
			shopText.setText(shopInfo.getShopName());
		}

		// This is tested on resultCode alone, independently of the requestCode branch above.
		if (resultCode == 999) {
			finish();
		}

	}

	/**
	 * 显示类型选择窗口
	 */
	private void showTypePicker() {

		// Each tap inflates a new view and builds a new dialog. The adapter is shared, so every
		// dialog shows the same rows.
		typeDialogView = getLayoutInflater().inflate(R.layout.dialog_appo_type, null);

		typeList = (ListView) typeDialogView.findViewById(R.id.list_view);
		typeList.setAdapter(typeAdapter);
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// typeDialog is assigned further down, before show(), so it is already set by the
				// time a row can be clicked.
				typeDialog.dismiss();
				typeText.setText(typeAdapter.getTypeName(position));
				// For example, clicking the third row (position 2) sets activityType to 4003.
				activityType = (Integer) typeOptions[position][1];
			}
		});

		typeDialog = new Dialog(this, R.style.CustomDialog);
		typeDialog.setContentView(typeDialogView);
		typeDialog.setCanceledOnTouchOutside(true);
		typeDialog.show();

	}

	/**
	 * 显示时间选择对话框
	 */
	private void showDatePicker() {
		// defaultDate was computed in buildData, so the picker opens six hours after the moment
		// the screen was built, not six hours after this tap.
		DateTimePicker picker = new DateTimePicker(this, defaultDate);
		// The minimum comes from the calendar captured in buildData, not from the current clock.
		picker.setMinDate(calendar.getTime().getTime());

		picker.show(dateText, false);

		picker.setSelectListener(new DateTimePicker.OnDateTimeSelectedListener() {
			@Override
			public void onSelected(String picked) {
				if (picked != null) {

					try {
						String currentTime = DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");

						// The pick is compared with the current time using the minute pattern.
						// Only a result of 0 accepts it; any other result falls back to the
						// default below.
						int result = DateUtils.compareDateStrings(picked, currentTime, 1L, "yyyy-MM-dd HH:mm");
						if (result == 0) {
							// The pick is reformatted to the seconds pattern before parseDate,
							// which takes no pattern, turns it into epoch millis.
							picked = DateUtils.reformatDate(picked, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss");
							startTime = DateUtils.parseDate(picked).getTime();
						} else {
							// 恢复默认显示，不能小于当前时间
							dateText.setText(defaultStartTime());
							startTime = calendar.getTimeInMillis() + 6 * 60 * 60 * 1000;
							CommonUtils.showToastIfNotEmpty(getApplicationContext(), "\u8bbe\u7f6e\u7684\u65f6\u95f4\u65e0\u6548");
						}

					} catch (Exception e) {
						// Any failure in formatting, comparing or parsing is only logged, and
						// startTime keeps its previous value.
						e.printStackTrace();
					}

				}
			}
		});
	}

	// 默认活动时间为当前时间后6小时
	private String defaultStartTime() {
		// This local calendar shadows the field, so the field captured in buildData is not changed
		// here.
		Calendar calendar = Calendar.getInstance();

		// Calendar is lenient by default, so an hour past 23 rolls into the next day. At 21:30,
		// HOUR_OF_DAY 27 becomes 03:30 on the following day.
		calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 6);

		return DateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
	}

	@Override
	protected void buildConvertView() {
		// These views must be bound before buildData and buildListeners use dateText, the layouts
		// and the radio groups.
		titleInput = (EditText) findViewById(R.id.et_title);
		dateText = (TextView) findViewById(R.id.tv_date);
		shopText = (TextView) findViewById(R.id.tv_shop);
		sexGroup = (RadioGroup) findViewById(R.id.rg_sex);
		costGroup = (RadioGroup) findViewById(R.id.rg_cost);
		typeText = (TextView) findViewById(R.id.tv_type);
		contentInput = (EditText) findViewById(R.id.et_content);
		commitButton = (Button) findViewById(R.id.btn_commit);

		dateLayout = (LinearLayout) findViewById(R.id.ll_activity_date);
		shopLayout = (LinearLayout) findViewById(R.id.ll_activity_shop);
		typeLayout = (LinearLayout) findViewById(R.id.ll_activity_type);
	}

	@Override
	protected void buildData() {
		// Keeps the soft keyboard hidden when the screen opens, even though the screen has text
		// inputs.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		calendar = Calendar.getInstance();

		// The default label is written only when nothing is shown yet, so an existing value is
		// kept.
		if (dateText.getText().equals("")) {
			dateText.setText(defaultStartTime());
		}

		defaultDate = defaultStartTime();

		typeAdapter = new TypeListAdapter(this, typeOptions);

		// Uses the same six-hour offset as the label, taken from the calendar captured just above.
		startTime = calendar.getTimeInMillis() + 6 * 60 * 60 * 1000;
	}

	@Override
	protected void buildListeners() {
		// All four views route to onClick, which switches on the view id.
		dateLayout.setOnClickListener(this);
		shopLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		// Only these three ids change objType. Until one of them is checked, the field keeps its
		// default of 6002.
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_sex_male:
						objType = 6001;
						break;
					case R.id.rb_sex_female:
						objType = 6002;
						break;
					case R.id.rb_sex_all:
						objType = 6003;

				}

			}
		});

		// The same pattern applies to inviteStyle, which stays at its default of 5001 until a
		// button is checked.
		costGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is the RadioButton selected
				switch (checkedId) {
					case R.id.rb_free:
						inviteStyle = 5001;
						break;
					case R.id.rb_aa:
						inviteStyle = 5002;
						break;
					case R.id.rb_i_free:
						inviteStyle = 5003;
						break;
				}
			}
		});

	}

}
