/*
 * Builds and submits a refund request for one order. init reads the order id, refund state, order
 * amount, status and way from the intent, and buildData uses them to choose the refund-type
 * options, decide whether the amount can be edited and decide whether the history link shows. The
 * reason comes from RefundinfoReasonActivity (request 3). Up to three photos are picked through
 * the inherited UpPhoto dialog, uploaded, and kept as file ids in photoIds. A single Handler runs
 * the photo flow (2 opens the picker, 10 uploads, 2000005 returns the uploaded id) and also
 * receives the submit result (0 or -1). submitRefund validates the input and sends it.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.photo.UpPhoto;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.FileNameUtil;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.Md5Utils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

public class OrderRefundActivity extends UpPhoto {

	private TextView rightTitleText;
	private Button saveButton;
	private EditText moneyEdit;
	private EditText descEdit;
	private RelativeLayout reasonLayout;
	private TextView reasonText;
	private TextView moneyLimitText;
	private ImageView photoView1;
	private ImageView photoView2;
	private ImageView photoView3;
	private ListView listView;

	// 记录ListView选中的位置
	private int selectedPos = 0;
	private LoadingDialog loadingDialog;

	private ReasonAdapter reasonAdapter;
	private OrderRequests orderService = new OrderRequests();
	private long orderId = 0;
	/**
	 * A value of 3 or 4 turns the right title text into a link to the refund history.
	 */
	private int refundState = 0;
	private double money = 0d;
	/**
	 * status and way are overwritten from the intent, where a missing key defaults to 0. When way
	 * is 1 or status is 2, only one refund type is offered and the amount is locked.
	 */
	private int status = -1;
	private int way = -1;
	/**
	 * One-based reason index as returned by the reason picker. 0 means no reason chosen yet, and
	 * submitRefund accepts only 1 to 5.
	 */
	private int reasonPos = 0;

	private DataManager dataStore;

	private UserBusiness refundService = new UserBusiness();
	/**
	 * Photo slot, 0 to 2, that the next uploaded photo fills. It is set by the photo click before
	 * the picker opens.
	 */
	private int photoIndex = 0;

	/**
	 * One uploaded file id per photo slot. A value of 0 marks an empty slot.
	 */
	private long[] photoIds = { 0, 0, 0 };

	/**
	 * 提交退款申请
	 * 
	 */
	private void submitRefund() {
		// The refund type is 1 unless the second list row (selectedPos 1) is chosen, which gives
		// 2. The checks run in order: order id, amount, description length of at most 200, then
		// reason 1 to 5. The first failure shows a toast and returns without sending anything.
		int refund = 1;
		if (selectedPos == 1) {
			refund = 2;
		}
		if (orderId <= 0) {
			CommonUtils.showToastIfNotEmpty(getApplicationContext(), "");
			return;
		}
		String money = moneyEdit.getText().toString();
		// "." is rejected because Double.parseDouble would throw on it. The local money shadows
		// this.money, which is the order total, so entering 12.5 against a 10.00 order is refused.
		if (CommonUtils.isEmpty(money) || money.equals(".")) {
			CommonUtils.showToastIfNotEmpty(getApplicationContext(), "退款金额不能为空");
			return;
		} else {
			double tm = Double.parseDouble(money);
			if (tm > this.money) {
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "退款金额不能超过订单金额");
				return;
			} else {
				// Stores the parsed number, so an input of "5." is sent as "5.0".
				money = "" + tm;
			}
		}
		String desc = descEdit.getText().toString();
		if (!CommonUtils.isEmpty(desc)) {
			if (desc.length() > 200) {
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "退款说明不能超过200个字");
				return;
			}
		}

		int reason = this.reasonPos;
		if (reason <= 0 || reason > 5) {
			CommonUtils.showToastIfNotEmpty(getApplicationContext(), "");
			return;
		}
		// Joins the positive ids with commas, so {12, 0, 34} becomes "12,34". The inherited
		// EMPTY_PHOTO_IDS is compared by reference. On the first id it is replaced by a new empty
		// String, so its content never prefixes the list, and the check below can tell whether any
		// id was added.
		String photoIds = EMPTY_PHOTO_IDS;
		for (int i = 0; i < this.photoIds.length; i++) {
			long photoId = this.photoIds[i];
			if (photoId > 0) {
				if (photoIds == EMPTY_PHOTO_IDS) {
					photoIds = new String();
				}
				photoIds += photoId + ",";
			}
		}
		if (photoIds != EMPTY_PHOTO_IDS) {
			// Removes the trailing comma left by the loop.
			photoIds = photoIds.substring(0, photoIds.length() - 1);
		}
		loadingDialog = new LoadingDialog(this);
		orderService.submitRefund(handler, getApplicationContext(), orderId, refund, Double.parseDouble(money), desc,
				reason, photoIds);
	}

	/**
	 * Ignores non-positive ids, so a failed upload leaves the slot unchanged.
	 */
	private void showPhoto(long fileId) {
		if (fileId > 0) {
			setPhoto(fileId, photoIndex);
		}
	}

	/**
	 * Records the id in the slot every time, but only loads a thumbnail for a positive id. index
	 * 0, 1 and 2 map to the three image views.
	 */
	private void setPhoto(long photoId, int index) {
		this.photoIds[index] = photoId;
		if (photoId > 0) {
			ImageView imageView = photoView1;
			switch (index) {
			case 0:
				imageView = photoView1;
				break;
			case 1:
				imageView = photoView2;
				break;

			case 2:
				imageView = photoView3;
				break;
			}
			ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrl(photoId), imageView);
		}
	}

	/**
	 * Tapping a row stores its position in selectedPos and rebinds the list so that only that row
	 * shows its highlight. The listener uses the reasonAdapter field, which buildConvertView
	 * assigns from this method's return value.
	 */
	public ReasonAdapter initAdapter(ListView listView) {
		ReasonAdapter adapter = new ReasonAdapter(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPos = position;
				reasonAdapter.notifyDataSetChanged();
			}
		});
		return adapter;
	}

	/**
	 * Sums the heights of all rows, each measured with unspecified specs, plus the dividers
	 * between them. For example, two rows of 48px with a 1px divider give 48 + 48 + 1 = 97. The
	 * result is set as the list's fixed height.
	 */
	public void setListHeight(ListView mListView) {
		ListAdapter mAdapter = mListView.getAdapter();
		if (mAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = mAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = mAdapter.getView(i, null, mListView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		params.height = totalHeight + (mListView.getDividerHeight() * (mAdapter.getCount() - 1));
		// params.height最后得到整个ListView完整显示需要的高度
		mListView.setLayoutParams(params);
	}

	@Override
	protected void buildConvertView() {
		rightTitleText = (TextView) findViewById(R.id.tv_tittle_right);
		saveButton = (Button) findViewById(R.id.save_butt);
		moneyEdit = (EditText) findViewById(R.id.et_refundinfo_money);
		descEdit = (EditText) findViewById(R.id.et_refundinfo_desc);
		reasonLayout = (RelativeLayout) findViewById(R.id.rl_refundinfo_reason);
		reasonText = (TextView) findViewById(R.id.tv_refundinfo_reason);
		moneyLimitText = (TextView) findViewById(R.id.tv_money_limit);
		photoView1 = (ImageView) findViewById(R.id.iv_refundphoids1);
		photoView2 = (ImageView) findViewById(R.id.iv_refundphoids2);
		photoView3 = (ImageView) findViewById(R.id.iv_refundphoids3);
		listView = (ListView) findViewById(R.id.ref_list_view);
		reasonAdapter = initAdapter(listView);
	}

	@Override
	protected void buildData() {
		// Must run after buildConvertView has created reasonAdapter.
		if (refundState == 4 || refundState == 3) {
			rightTitleText.setText("");
			rightTitleText.setOnClickListener(this);
		}
		moneyLimitText.setText("" + NumberUtils.formatTwoDecimals(money) + ")");
		// Two refund-type rows are offered unless way is 1 or status is 2, in which case there is
		// one row and selectedPos 0 keeps the refund type at 1.
		if (way != 1 && status != 2) {
			reasonAdapter.getItems().add("我要退款（无需退货）");
			reasonAdapter.getItems().add("");
		} else {
			reasonAdapter.getItems().add("");
		}
		reasonAdapter.notifyDataSetChanged();
		// The amount is prefilled with the full order amount. Removing the key listener makes the
		// field read-only in the locked case.
		moneyEdit.setText(NumberUtils.formatTwoDecimals(money));
		if (way == 1 || status == 2) {
			moneyEdit.setKeyListener(null);
		}
		// Called after the rows are added, so the measured height includes every row.
		setListHeight(listView);
	}

	@Override
	protected void buildListeners() {
		saveButton.setOnClickListener(this);
		reasonLayout.setOnClickListener(this);
		photoView1.setOnClickListener(this);
		photoView2.setOnClickListener(this);
		photoView3.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		dataStore = new DataManager(getApplicationContext());
		title = getResources().getString(R.string.refund);
		orderId = getIntent().getLongExtra("orderId", 0);
		refundState = getIntent().getIntExtra("refundState", 0);
		money = getIntent().getDoubleExtra("money", 0);
		status = getIntent().getIntExtra("status", 0);
		way = getIntent().getIntExtra("way", 0);
	}

	/**
	 * Request 3 returns the reason text under "message" and its index under "pos". The text is
	 * only replaced when a message came back.
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				String message = data.getStringExtra("message");
				reasonPos = data.getIntExtra("pos", 0);
				if (message != null) {
					reasonText.setText(message);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_tittle_right:
			Intent intent = new Intent();
			intent.putExtra("orderId", orderId);
			this.startActivity(OrderRefundHistoryActivity.class, intent);
			break;
		case R.id.save_butt:
			submitRefund();
			break;
		// Each photo view records its slot and then posts message 2 to open the picker.
		case R.id.iv_refundphoids1:
			photoIndex = 0;
			handler.sendEmptyMessage(2);

			break;
		case R.id.iv_refundphoids2:
			photoIndex = 1;
			handler.sendEmptyMessage(2);
			break;
		case R.id.iv_refundphoids3:
			photoIndex = 2;
			handler.sendEmptyMessage(2);
			break;
		case R.id.rl_refundinfo_reason:
			Intent intent1=new Intent(OrderRefundActivity.this, RefundinfoReasonActivity.class);
			// reasonPos is one-based, so it is shifted down by one for the picker. reasonPos 3
			// opens it at 2, and 0 is clamped to 0.
			intent1.putExtra("pos", reasonPos-1>=0?reasonPos-1:0);
			startActivityForResult(intent1,3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.order_refund);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Upload result: reads the new file id from the message data and fills the slot held
			// in photoIndex.
			case 2000005: {
				dismissLoading();
				long photoId = msg.getData().getLong("fileId");
				showPhoto(photoId);
				break;
			}
			// The refund was accepted. The handler toasts the service text, calls
			// ApiCallbacks.notifyRefresh and closes the screen.
			case 0:
				dismissLoading();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				ApiCallbacks.notifyRefresh();
				finish();
				break;
			case -1:
				dismissLoading();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			// Builds a .jpg name from an MD5 of the current time and the current user's id, sets
			// it as the image path, then opens the picker. A logged-in user is required.
			case 2:
				String msgUrl = FileNameUtil.buildFileName(Md5Utils.md5("" + System.currentTimeMillis()),
						getApplicationContext(), String.valueOf(dataStore.getCurrentUser().getId()))
						+ ".jpg";
				setImagePath(msgUrl);
				showPickDialog();
				break;
			// Posted by onPhotoSelected with the local path in obj. It closes the picker, shows
			// loading and uploads the file for the current user.
			case 10:
				dismissPickDialog();
				loadingDialog = new LoadingDialog(OrderRefundActivity.this);
				refundService.uploadAvatar(handler, getApplicationContext(),
						dataStore.getCurrentUser().getId(), String.valueOf(msg.obj));
				break;
			}
		}
	};

	/**
	 * Nulls the field after dismissing it, so a second reply does not dismiss the same dialog
	 * again.
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Routes the chosen path through the handler as message 10, so the upload always starts from
	 * the handler.
	 */
	@Override
	public void onPhotoSelected(String photoPath) {
		Message msg = new Message();
		msg.obj = photoPath;
		msg.what = 10;
		handler.sendMessage(msg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * The rows are the refund-type labels added in buildData. The highlight follows selectedPos,
	 * not the row data.
	 */
	public class ReasonAdapter extends BaseItemAdapter<String> {

		public ReasonAdapter(Context context) {
			super(context);
		}

		@Override
		public View inflateItem(LayoutInflater inflater) {
			return inflater.inflate(R.layout.string_selected_node, null);
		}

		@Override
		public Object createHolder(View v, String itemData) {
			ViewHolder holder = new ViewHolder();
			holder.messageText = (TextView) v.findViewById(R.id.message);
			holder.message20Text = (TextView) v.findViewById(R.id.message_20dp);
			holder.lightView = (ImageView) v.findViewById(R.id.rb_light);
			return holder;
		}

		/**
		 * Only the 20dp text view is used; the other text view is always hidden.
		 */
		@Override
		public void bindView(View v, Object ho, String itemData, int position) {
			ViewHolder holder = (ViewHolder) ho;
			holder.messageText.setVisibility(View.GONE);
			holder.message20Text.setVisibility(View.VISIBLE);
			holder.message20Text.setText(itemData);
			if (position == selectedPos) {
				holder.lightView.setVisibility(View.VISIBLE);
			} else {
				holder.lightView.setVisibility(View.GONE);
			}
		}

		public final class ViewHolder {
			public TextView messageText;

			public ImageView lightView;
			public TextView message20Text;
		}
	}
}
