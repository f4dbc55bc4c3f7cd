/*
 * Lets the user pick an activity type, sex and cost filter from three radio groups and passes the
 * choice on through ApiCallbacks.tripleIntListener. The chosen positions are kept in static index
 * fields of SocketConfig.SocketCodes, so they carry over from one popup instance to the next. The
 * constructor re-checks the stored buttons, and onCheckedChanged updates an index on every change.
 * The commit button turns the three indexes into numeric codes, notifies the listener and
 * dismisses. Tapping the dismiss view closes the popup without notifying anyone.
 */
package com.misavan.jiebuy.ui.activitys.common.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.data.net.socket.SocketConfig;
import com.misavan.slowjournalism.R;

public class ActivityPopup extends BasePopup implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private android.view.View popupView;

	private android.widget.RadioGroup typeGroup;
	private android.widget.RadioGroup sexGroup;
	private android.widget.RadioGroup costGroup;

	public ActivityPopup(Activity activity) {
		super(activity);
		bindViews();
		restoreSelection();
	}

	// 将选中项映射为服务端筛选码
	private void applyFilter(int type, int sex, int cost) {
		// Each index is turned into the code the listener receives, and index 0 maps to 0 in all
		// three groups. For example, type index 2, sex index 1 and cost index 3 produce
		// onTripleInt(4002, 6001, 5001). An index that matches no case leaves the argument as it
		// was passed in, and onClick passes that same index.
		switch (SocketConfig.SocketCodes.activityTypeIndex) {
		case 0:
			type = 0;
			break;
		case 1:
			type = 4001;
			break;
		case 2:
			type = 4002;
			break;
		case 3:
			type = 4003;
			break;
		}
		switch (SocketConfig.SocketCodes.activitySexIndex) {
		case 0:
			sex = 0;
			break;
		case 1:
			sex = 6001;
			break;
		case 2:
			sex = 6002;
			break;
		}
		switch (SocketConfig.SocketCodes.activityCostIndex) {
		case 0:
			cost = 0;
			break;
		case 1:
			cost = 5002;
			break;
		case 2:
			cost = 5003;
			break;
		case 3:
			cost = 5001;
			break;
		}
		// The listener is a static field that may be unset; the popup still dismisses in that
		// case.
		if (ApiCallbacks.tripleIntListener != null) {
			ApiCallbacks.tripleIntListener.onTripleInt(type, sex, cost);
		}
		dismiss();
	}

	/**
	 * Runs after the superclass constructor, which has already filled popupView through
	 * createContentView. All three groups report to this popup's onCheckedChanged.
	 */
	private void bindViews() {
		((Button) this.popupView.findViewById(R.id.btn_commit)).setOnClickListener(this);
		typeGroup = (RadioGroup) popupView.findViewById(R.id.rg_type);
		typeGroup.setOnCheckedChangeListener(this);
		sexGroup = (RadioGroup) popupView.findViewById(R.id.rg_sex);
		sexGroup.setOnCheckedChangeListener(this);
		costGroup = (RadioGroup) popupView.findViewById(R.id.rg_cost);
		costGroup.setOnCheckedChangeListener(this);
		bindDismissOnClick(popupView.findViewById(R.id.dismiss));
	}

	/**
	 * In each group, checks the button whose child position equals the stored index, so a reopened
	 * popup shows the last choice. Checking a button re-enters onCheckedChanged, which sets the
	 * index from that button's id.
	 */
	private void restoreSelection() {
		for (int i = 0; i < sexGroup.getChildCount(); i++) {
			if (SocketConfig.SocketCodes.activitySexIndex == i) {
				RadioButton btn = (RadioButton) sexGroup.getChildAt(i);
				btn.setChecked(true);
			}
		}
		for (int i = 0; i < typeGroup.getChildCount(); i++) {
			if (SocketConfig.SocketCodes.activityTypeIndex == i) {
				RadioButton btn = (RadioButton) typeGroup.getChildAt(i);
				btn.setChecked(true);
			}
		}
		for (int i = 0; i < costGroup.getChildCount(); i++) {
			if (SocketConfig.SocketCodes.activityCostIndex == i) {
				RadioButton btn = (RadioButton) costGroup.getChildAt(i);
				btn.setChecked(true);
			}
		}
	}

	@Override
	public View getAnimationTarget() {
		return popupView.findViewById(R.id.popup_activity);
	}

	@Override
	public Animation getEnterAnimation() {
		// Slides the panel down from 1000 pixels above its place over 500 ms.
		return createTranslateAnimation(500, -1000);
	}

	@Override
	public View createContentView() {
		popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_activity_layout, null);
		return popupView;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
		switch (checkId) {
		case R.id.rb_sex_male:
			SocketConfig.SocketCodes.activitySexIndex = 1;
			break;
		case R.id.rb_sex_female:
			SocketConfig.SocketCodes.activitySexIndex = 2;
			break;
		case R.id.rb_sex_all:
			SocketConfig.SocketCodes.activitySexIndex = 0;
			break;
		case R.id.rb_type:
			SocketConfig.SocketCodes.activityTypeIndex = 0;
			break;
		case R.id.rb_type_1:
			SocketConfig.SocketCodes.activityTypeIndex = 1;
			break;
		case R.id.rb_type_2:
			SocketConfig.SocketCodes.activityTypeIndex = 2;
			break;
		case R.id.rb_type_3:
			SocketConfig.SocketCodes.activityTypeIndex = 3;
			break;
		case R.id.rb_all:
			SocketConfig.SocketCodes.activityCostIndex = 0;
			break;
		case R.id.rb_aa:
			SocketConfig.SocketCodes.activityCostIndex = 1;
			break;
		case R.id.rb_i_free:
			SocketConfig.SocketCodes.activityCostIndex = 2;
			break;
		case R.id.rb_free:
			SocketConfig.SocketCodes.activityCostIndex = 3;
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_commit:
			applyFilter(SocketConfig.SocketCodes.activityTypeIndex, SocketConfig.SocketCodes.activitySexIndex, SocketConfig.SocketCodes.activityCostIndex);
			break;
		}
	}

}
