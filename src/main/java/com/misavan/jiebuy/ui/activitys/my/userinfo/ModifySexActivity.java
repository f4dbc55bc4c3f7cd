/*
 * Lets the user choose between two sex options in a list and saves the choice to the profile.
 * buildData adds the two labels and preselects row 1 when the cached user's code is "10002". A row
 * click stores its position in selectedIndex and redraws, and bindHolder shows the check icon only
 * on that row. submit maps the index back to a code and calls updateProfile with the shared
 * handler. The handler's reply closes the loading dialog, then either shows the error text or
 * finishes with RESULT_OK.
 */
package com.misavan.jiebuy.ui.activitys.my.userinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

/**
 * Setting sex
 * 
 * 
 */
public class ModifySexActivity extends BaseActivity {
	private Button saveButton;
	private ListView listView;
	private SexOptionAdapter adapter;
	/**
	 * Row index into the two-item list; it stays 0 unless the stored code selects row 1 or the
	 * user taps another row.
	 */
	private int selectedIndex = 0;
	private LoadingDialog loadingDialog;
	private UserBusiness service = new UserBusiness();
	private DataManager userData;
	/**
	 * Replies from updateProfile: -1 carries an error text in obj, and 0 means success and closes
	 * the screen.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				CommonUtils.showToastIfNotEmpty(ModifySexActivity.this, String.valueOf(msg.obj));
				dismissLoading();
				break;
			case 0:
				dismissLoading();
				CommonUtils.showResourceToast(ModifySexActivity.this, R.string.upload_success);
				// The parent checks for RESULT_OK under request code 3 and reloads its fields when
				// it arrives.
				ModifySexActivity.this.setResult(RESULT_OK);
				ModifySexActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void buildConvertView() {

		saveButton = (Button) findViewById(R.id.save_butt);
		listView = (ListView) findViewById(R.id.ref_list_view);
		// buildData adds items to this adapter, so buildConvertView has to run before it.
		adapter = initAdapter(listView);
	}

	@Override
	protected void buildData() {
		adapter.getItems().add("男");
		adapter.getItems().add("女");
		UserInfo cur = userData.loadCurrentUser(getApplicationContext());
		// With no cached user, or any other code, the selection stays on row 0.
		if (cur != null && "10002".equals(cur.getSexCode())) {
			selectedIndex = 1;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void buildListeners() {
		saveButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		this.title = getResources().getString(R.string.sex);
		this.userData = new DataManager(getApplicationContext());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.save_butt:
			submit();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.modify_mine_sex);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing pending messages keeps replies that arrive after destruction from touching the
		// dialog or finishing the activity.
		handler.removeCallbacksAndMessages(null);
	}

	private void submit() {
		loadingDialog = new LoadingDialog(this);
		String sexCode = null;
		// Row 1 sends "10002" and any other index sends "10001". This matches the check in
		// buildData, so a reopened screen preselects the saved row.
		if (selectedIndex == 1) {
			sexCode = "10002";
		} else {
			sexCode = "10001";
		}
		// The placeholder fills the first field, the sex code goes second, and the cached
		// signature is resent unchanged.
		service.updateProfile(handler, getApplicationContext(),
				Constants.placeholderString, sexCode, userData
						.getCurrentUser().getSignature(), 0, 0);
	}

	private void dismissLoading() {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}
	}

	public SexOptionAdapter initAdapter(ListView view) {
		SexOptionAdapter adapter = new SexOptionAdapter(this);
		view.setAdapter(adapter);
		// A cache colour hint of 0 is transparent, so the list draws no solid background while
		// scrolling.
		view.setCacheColorHint(0);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A tap only records the row and redraws; nothing is sent until the save button is
				// pressed.
				selectedIndex = position;
				ModifySexActivity.this.adapter.notifyDataSetChanged();
			}
		});
		return adapter;
	}

	/**
	 * Row views come from the inflate, create-holder and bind hooks of BaseItemAdapter; binding
	 * reads the outer selectedIndex to place the check icon.
	 */
	public class SexOptionAdapter extends BaseItemAdapter<String> {
		public SexOptionAdapter(Context context) {
			super(context);
		}

		@Override
		public View inflateItem(LayoutInflater inflater) {
			return inflater.inflate(R.layout.string_selected_node, null);
		}

		@Override
		public Object createHolder(View item, String data) {
			ViewHolder ret = new ViewHolder();
			ret.messageText = (TextView) item.findViewById(R.id.message);
			ret.lightIcon = (ImageView) item.findViewById(R.id.rb_light);
			return ret;
		}

		@Override
		public void bindHolder(View item, Object holder, String data, int position) {
			ViewHolder cur = (ViewHolder) holder;
			cur.messageText.setText(data);
			if (position == selectedIndex) {
				cur.lightIcon.setVisibility(View.VISIBLE);
			} else {
				cur.lightIcon.setVisibility(View.GONE);
			}

		}

		public final class ViewHolder {
			public TextView messageText;
			public ImageView lightIcon;
		}
	}
}
