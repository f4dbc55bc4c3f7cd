/*
 * Collects a consignee, phone, area, street and postcode, then sends them through AddressService.
 * It creates a new address, or updates one when an AddressInfo arrives in the ADDRESS_INFO_EXTRA
 * extra. Tapping the area row opens MyAddressList for request 100, and its result replaces
 * cityCode and the area text. Saving checks the fields in a fixed order, and the handler then
 * dismisses the loading dialog and either closes the screen or shows the returned message.
 */
package com.misavan.jiebuy.ui.activitys.my.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.AddressService;
import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.slowjournalism.R;

public class MyAddressAdd extends BaseActivity {

	/**
	 * Intent key for a serialized AddressInfo; the extra's presence switches the screen to edit
	 * mode, both in buildData and when saving.
	 */
	public static String ADDRESS_INFO_EXTRA = "item_address_info";

	private EditText usernameEdit, phoneEdit, addressEdit, postcodeEdit;
	private Button saveButton;
	private TextView areaText;
	private View areaLayout;

	/**
	 * Working copies of the form; cityCode is the only location value sent on save, while area is
	 * used just to check that something was picked.
	 */
	private String consignee, mobile, area, street, cityCode;
	private CharSequence cityName;
	private long addressId;
	private String postcode;

	private AddressService addressService;
	private LoadingDialog addressSaveTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = "新增收货地址";
		super.onCreate(savedInstanceState, R.layout.my_address_add);
	}

	@Override
	protected void buildConvertView() {
		usernameEdit = (EditText) findViewById(R.id.et_username);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		addressEdit = (EditText) findViewById(R.id.et_address);
		areaText = (TextView) findViewById(R.id.tv_area);
		saveButton = (Button) findViewById(R.id.btn_sava);
		areaLayout = (LinearLayout) findViewById(R.id.ll_address);
		postcodeEdit = (EditText) findViewById(R.id.et_postcode);
	}

	@Override
	protected void buildData() {
		addressService = new AddressService();
		// In edit mode the fields, addressId and cityCode are seeded from the extra, so saving
		// without picking a new area keeps the stored city code.
		if (getIntent().getSerializableExtra(ADDRESS_INFO_EXTRA) != null) {
			this.title = "修改地址";
			tv_title.setText(title);
			AddressInfo addressInfo = (AddressInfo) getIntent()
					.getSerializableExtra(ADDRESS_INFO_EXTRA);
			consignee = addressInfo.getAddrConsignee();
			mobile = addressInfo.getAddrMobile();
			street = addressInfo.getAddrStreet();
			cityCode=String.valueOf(addressInfo.getCityabCode());
			cityName=addressInfo.getCityabCodeName();
			postcode=addressInfo.getAddrPostcode();
			addressId=addressInfo.getAddrId();
			
			areaText.setText(cityName);
			usernameEdit.setText(consignee);
			phoneEdit.setText(mobile);
			addressEdit.setText(street);
			postcodeEdit.setText(postcode);
		}
	}

	@Override
	protected void buildListeners() {
		saveButton.setOnClickListener(this);
		areaLayout.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100 is handled and the result code is not checked; leaving the picker
		// without a choice gives null data, so the previous cityCode and area text stay.
		if (requestCode == 100 && data != null) {
			AddressInfo addressInfo = (AddressInfo) data
					.getSerializableExtra("address");
			cityCode=String.valueOf(addressInfo.getCityabCode());
			areaText.setText(addressInfo.getCityabCodeName());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_address) {
			Intent intent = new Intent();
			intent.setClass(MyAddressAdd.this, MyAddressList.class);
			startActivityForResult(intent, 100);
		} else if (v.getId() == R.id.btn_sava) {
			// Fields are reread on each save, and the checks below run in order, showing only the
			// first failure; e.g. an empty name is reported even when the phone is empty too.
			consignee = usernameEdit.getText().toString();
			mobile = phoneEdit.getText().toString();
			area = areaText.getText().toString();
			street = addressEdit.getText().toString();
			postcode=postcodeEdit.getText().toString();
			if (consignee.equals("")) {
				ToastUtils.showToast(MyAddressAdd.this, "请输入收货人姓名");
				
			} else if (mobile.equals("")) {
				ToastUtils.showToast(MyAddressAdd.this, "请输入电话号码");
				
			} else if (mobile.length() != 11) {
				ToastUtils.showToast(MyAddressAdd.this, "请输入有效的电话号码");
				
			} else if (area.equals("")) {
				ToastUtils.showToast(MyAddressAdd.this, "请选择收货地址");
				
			} else if (street.equals("")) {
				ToastUtils.showToast(MyAddressAdd.this, "请输入详细地址");
				
			} else if (cityCode.equals("0")) {
				ToastUtils.showToast(MyAddressAdd.this, "请选择详细地址");
				
			}else if (postcode.equals("")) {
				ToastUtils.showToast(MyAddressAdd.this, "请输入邮政编码");
				
			} else {
				// The same extra test as in buildData chooses saveAddress, which also sends
				// addressId, over addAddress; both report back through handler.
				if(this.getIntent().getSerializableExtra(ADDRESS_INFO_EXTRA)!=null){
					addressSaveTask = new LoadingDialog(this);
					addressService.saveAddress(handler, this,addressId,
							cityCode, street,postcode, consignee, null, null, null, mobile);
				}else{
					addressSaveTask = new LoadingDialog(this);
					addressService.addAddress(handler, this,
							cityCode, street,postcode, consignee, null, null, null, mobile);
				}
			}
		}
	}

    /**
     * Codes 2000001 and 0 both close the screen, and -1 shows msg.obj as text; any other code is
     * ignored and leaves the dialog showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000001:
                    hideProgress();
                    finish();
                    break;
                case 0:
                    hideProgress();
                    finish();
                    break;
                case -1:
                    hideProgress();
                    CommonUtils.showToastIfNotEmpty(MyAddressAdd.this, String.valueOf(msg.obj));
                    break;
            }
            return;
        }
    };

    private void hideProgress() {
        addressSaveTask.dismiss();
    }
}
