/*
 * Collects chat search filters and passes them to ApiCallbacks.errorCodeListener when OK is
 * tapped. Sex comes from a radio group, an age range from two text fields that a drop-down list
 * fills, and a constellation code from a second list. The sex choice is stored in the static
 * SocketConfig.SocketCodes.chatSexIndex and restored on construction, while the age text and
 * constellationId belong to this instance. The constructor binds views first because populateLists
 * and bindListeners use the fields bindViews sets. Tapping the age or constellation row toggles
 * its list, and picking an item fills its label and hides the list.
 */
package com.misavan.jiebuy.ui.activitys.common.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.vo.SearchAgeInfo;
import com.misavan.jiebuy.bl.vo.SearchConstellationInfo;
import com.misavan.jiebuy.data.net.socket.SocketConfig;
import com.misavan.jiebuy.ui.search.SearchAgeAdapter;
import com.misavan.jiebuy.ui.search.SearchConstellationAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

public class ChatFilterPopup extends BasePopup implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, Constants {

	private android.view.View popupView;

	private List<View> inputViews = new ArrayList<View>();

	private android.widget.RadioGroup sexGroup;

	private android.widget.ListView ageList;
	private android.widget.ListView constellationList;

	private android.widget.TextView minAgeText;
	private android.widget.TextView maxAgeText;
	private LinearLayout ageRow;

	private LinearLayout constellationRow;

	private int constellationId;

	private android.widget.TextView constellationLabel;

	private List<SearchConstellationInfo> constellationItems;

	private android.widget.TextView ageLabel;
	private List<SearchAgeInfo> ageItems;

	private SearchAgeAdapter ageAdapter;

	private SearchConstellationAdapter constellationAdapter;

	public ChatFilterPopup(Activity activity) {
		super(activity);
		bindViews();
		populateLists();
		bindListeners();
	}

	private void applyFilter(int gender) {
		// Sent unchanged when both age fields are empty, which is what the age list's first item
		// produces.
		String result = EMPTY;
		int age = -1;
		String minAge = String.valueOf(minAgeText.getText());
		String maxAge = String.valueOf(maxAgeText.getText());
		// 年龄范围格式为 "最小,最大"
		if (!CommonUtils.isEmpty(minAge) || !CommonUtils.isEmpty(maxAge)) {
			// A missing bound falls back to 0 or 100. So min 18 with no max gives "18,100", and
			// min 23 with max 26 gives "23,26".
			result = "";
			if (!CommonUtils.isEmpty(minAge)) {
				result += minAge + ",";
			} else {
				result += "0,";
			}
			if (!CommonUtils.isEmpty(maxAge)) {
				result += maxAge;
			} else {
				result += "100";
			}

		}
		// age receives the sex code: index 1 gives 10001 and index 2 gives 10002. Index 0, or any
		// other index, leaves -1.
		switch (SocketConfig.SocketCodes.chatSexIndex) {
		case 1:
			age = 10001;
			break;
		case 2:
			age = 10002;
			break;
		}
		if (ApiCallbacks.errorCodeListener != null) {
			// constellationId stays 0 until a constellation item is picked, and then keeps the
			// last pick for this popup's lifetime.
			ApiCallbacks.errorCodeListener.onErrorCode(age, result, constellationId);
		}
		dismiss();
	}

	/**
	 * minAgeText and maxAgeText are the fields applyFilter reads; the second id comes from the
	 * com.hyphenate.easeui R class, not the app's own.
	 */
	private void bindViews() {
		((Button) popupView.findViewById(R.id.ok_btn)).setOnClickListener(this);
		minAgeText = (android.widget.TextView) popupView.findViewById(R.id.text1);
		maxAgeText = (android.widget.TextView) popupView.findViewById(com.hyphenate.easeui.R.id.text2);
		sexGroup = (android.widget.RadioGroup) popupView.findViewById(R.id.release_shop_radio);
		sexGroup.setOnCheckedChangeListener(this);
		ageRow = (LinearLayout) popupView.findViewById(R.id.lin_age);
		ageRow.setOnClickListener(this);
		constellationRow = (LinearLayout) popupView.findViewById(R.id.lin_constellation);
		constellationRow.setOnClickListener(this);
		ageList = (android.widget.ListView) popupView.findViewById(R.id.lv_age);
		constellationList = (android.widget.ListView) popupView.findViewById(R.id.lv_constellation);
		ageLabel = (android.widget.TextView) popupView.findViewById(R.id.tv_age_pop);
		constellationLabel = (android.widget.TextView) popupView.findViewById(R.id.tv_constellation_pop);
		bindDismissOnClick(popupView.findViewById(R.id.dismiss));
		bindDismissOnClick(popupView.findViewById(R.id.cancel_btn));
	}

	/**
	 * Restores the sex button from the stored index, then builds the fixed lists. Each age item
	 * holds start and end strings, and each constellation item pairs a name with the code that
	 * becomes constellationId, 0 meaning no limit.
	 */
	private void populateLists() {
		inputViews.add(minAgeText);
		inputViews.add(maxAgeText);
		for (int i = 0; i < sexGroup.getChildCount(); i++) {
			if (SocketConfig.SocketCodes.chatSexIndex == i) {
				RadioButton btn = (RadioButton) sexGroup.getChildAt(i);
				btn.setChecked(true);
			}
		}

		ageItems = new ArrayList<SearchAgeInfo>();
		ageItems.add(new SearchAgeInfo("无限制", ""));
		ageItems.add(new SearchAgeInfo("18", "22"));
		ageItems.add(new SearchAgeInfo("23", "26"));
		ageItems.add(new SearchAgeInfo("27", "35"));
		ageItems.add(new SearchAgeInfo("35+", ""));
		ageAdapter = new SearchAgeAdapter(ageItems, getActivity());
		ageList.setAdapter(ageAdapter);

		constellationItems = new ArrayList<SearchConstellationInfo>();
		constellationItems.add(new SearchConstellationInfo("无限制", 0));
		constellationItems.add(new SearchConstellationInfo("水瓶座", 3001));
		constellationItems.add(new SearchConstellationInfo("双鱼座", 3002));
		constellationItems.add(new SearchConstellationInfo("牡羊座", 3003));
		constellationItems.add(new SearchConstellationInfo("金牛座", 3004));
		constellationItems.add(new SearchConstellationInfo("双子座", 3005));
		constellationItems.add(new SearchConstellationInfo("巨蟹座", 3006));
		constellationItems.add(new SearchConstellationInfo("狮子座", 3007));
		constellationItems.add(new SearchConstellationInfo("处女座", 3008));
		constellationItems.add(new SearchConstellationInfo("天秤座", 3009));
		constellationItems.add(new SearchConstellationInfo("天蝎座", 3010));
		constellationItems.add(new SearchConstellationInfo("射手座", 3011));
		constellationItems.add(new SearchConstellationInfo("摩羯座", 3012));
		constellationAdapter = new SearchConstellationAdapter(constellationItems, getActivity());
		constellationList.setAdapter(constellationAdapter);
	}

	private void bindListeners() {
		ageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position 0 clears both fields, so applyFilter sends no range. The last item sets
				// only the minimum, giving "35,100". Any other item copies its start and end; for
				// example, position 1 gives fields 18 and 22 and the label 18~22.
				if (position == 0) {
					minAgeText.setText("");
					maxAgeText.setText("");
					ageLabel.setText(ageItems.get(position).getAge_start());
				} else if (position == ageItems.size() - 1) {
					minAgeText.setText("35");
					maxAgeText.setText("");
					ageLabel.setText(ageItems.get(position).getAge_start());
				} else {
					minAgeText.setText(ageItems.get(position).getAge_start());
					maxAgeText.setText(ageItems.get(position).getAge_end());
					ageLabel.setText(ageItems.get(position).getAge_start() + "~"
							+ ageItems.get(position).getAge_end());
				}
				ageList.setVisibility(View.GONE);

			}

		});
		constellationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				constellationLabel.setText(constellationItems.get(position).getName());
				constellationId = constellationItems.get(position).getCons();
				constellationList.setVisibility(View.GONE);
			}

		});
	}

	@Override
	public View getAnimationTarget() {
		return popupView.findViewById(R.id.popup_chat);
	}

	@Override
	public Animation getEnterAnimation() {
		return createTranslateAnimation(500, -1000);
	}

	@Override
	public View createContentView() {
		popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_chat_layout, null);
		return popupView;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
		// Only the three sex buttons are handled; any other id leaves chatSexIndex as it was.
		switch (checkId) {
		case R.id.radioNosex:
			SocketConfig.SocketCodes.chatSexIndex = 0;
			break;
		case R.id.radioMale:
			SocketConfig.SocketCodes.chatSexIndex = 1;
			break;
		case R.id.radioFemale:
			SocketConfig.SocketCodes.chatSexIndex = 2;
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lin_age:
			// isShown is true only when the view and all its ancestors are visible, so the toggle
			// follows the list's effective visibility.
			if (ageList.isShown()) {
				ageList.setVisibility(View.GONE);
			} else {
				ageList.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.lin_constellation:
			if (constellationList.isShown()) {
				constellationList.setVisibility(View.GONE);
			} else {
				constellationList.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ok_btn:
			applyFilter(SocketConfig.SocketCodes.chatSexIndex);
			break;
		}
	}

}
