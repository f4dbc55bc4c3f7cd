/*
 * Settings screen with two rows that open PushActivity and SetTextActivity, and a button that logs
 * the user out through SystemSetActivity.logout. buildConvertView looks the three views up in
 * news_set_lay. buildListeners must run after it, because it registers this fragment as the click
 * listener on those same views.
 */
package com.misavan.newsslow.ui.my.news;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.misavan.jiebuy.ui.activitys.common.base.BaseFragment;
import com.misavan.jiebuy.ui.activitys.set.SystemSetActivity;
import com.misavan.newsslow.ui.my.PushActivity;
import com.misavan.newsslow.ui.my.SetTextActivity;
import com.misavan.slowjournalism.R;

/**
 * 消息设置界面
 *
 */
public class NewsSettingsFragment extends BaseFragment {

	private RelativeLayout informationLayout,textLayout;
	private Button escButton;

	@Override
	protected void buildConvertView(View v) {
		informationLayout = (RelativeLayout) v.findViewById(R.id.relay_information);
		textLayout = (RelativeLayout) v.findViewById(R.id.relay_text);
		escButton = (Button) v.findViewById(R.id.btn_esc);

	}

	@Override
	protected void buildListeners() {
		informationLayout.setOnClickListener(this);
		textLayout.setOnClickListener(this);
		escButton.setOnClickListener(this);
	}


	@Override
	protected void buildConvertData() {

	}


	@Override
	public int onMyCreateView() {
		return R.layout.news_set_lay;
	}

	@Override
	public void onClick(View v) {
		// One handler serves all three views by switching on the view id; any other id falls
		// through with no action.
		switch (v.getId()){
			case R.id.relay_information:
				startActivity(PushActivity.class);
				break;
			case R.id.relay_text:
				startActivity(SetTextActivity.class);
				break;
			case R.id.btn_esc:
				SystemSetActivity.logout(getFragmentActivity());
				break;
		}
	}


}
