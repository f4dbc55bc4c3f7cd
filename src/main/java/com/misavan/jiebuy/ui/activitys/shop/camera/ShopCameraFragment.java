/*
 * Shows a shop's cameras as a cached, refreshable list that opens video playback when an item is
 * tapped. init reads the shop id from the arguments set by newInstance, and loadData hands
 * messageHandler to VideoBusiness so results come back through the base list fragment. The same
 * empty-state image and prompt are used after loading and when the list is empty. Its action
 * button sends a follow request, and the private handler turns the reply into a toast.
 */
package com.misavan.jiebuy.ui.activitys.shop.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misavan.jiebuy.bl.service.ShopBusiness;
import com.misavan.jiebuy.bl.service.VideoBusiness;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.Video;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.a.media.CameraAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.view.IScrollView;
import com.misavan.jiebuy.ui.activitys.common.view.ParentScrollTouchListener;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.travel.TravelFragmentActivity;
import com.misavan.jiebuy.ui.activitys.video.VideoActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

public class ShopCameraFragment extends CachedRefreshListFragment<Video> {

	/**
	 * Loads the camera list for shopId; results arrive through messageHandler.
	 */
	private VideoBusiness cameraService = new VideoBusiness();
	/**
	 * Used only by the empty-state button to send the follow request.
	 */
	private ShopBusiness chatService = new ShopBusiness();
	private long shopId;
	/**
	 * Optional; supplied by the host through setShopInfo and read only when an item is clicked.
	 */
	private ShopInfo shopInfo;
	/**
	 * Public so the host can set it before buildListeners runs; if it is still null then, no touch
	 * forwarding is installed.
	 */
	public IScrollView scrollView;

	/**
	 * The arguments bundle is the only source of shopId, because init reads it back with
	 * getArguments().
	 */
	public static ShopCameraFragment newInstance(long shopid) {
		ShopCameraFragment fragment = new ShopCameraFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("shopId", shopid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected BaseItemAdapter<Video> createAdapter() {
		return new CameraAdapter(getApplicationContext());
	}

	public void setShopInfo(ShopInfo shopInfo) {
		this.shopInfo = shopInfo;
	}

	@Override
	protected void onListItemClick(Object item) {
		Video camera = (Video) item;
		if (camera != null) {
			Intent intent = new Intent();
			adapter.getItemList();
			Bundle mBundle = new Bundle();
			mBundle.putLong("shopId", shopId);
			mBundle.putString("deviceId", camera.getDeviceId());
			// The logo and shop name are added only when shopInfo was supplied and its logo value
			// is positive, so VideoActivity must work without those extras.
			if (shopInfo != null && shopInfo.getShopLog() > 0l) {
				mBundle.putLong("shopLogo", shopInfo.getShopLog());
				mBundle.putString("deviceName", shopInfo.getShopName());
			}
			intent.putExtras(mBundle);
			// Starts VideoActivity with request code 8002, so a result for this fragment comes
			// back with that code.
			startActivityForResult(VideoActivity.class, intent, 8002);
		}
	}

	@Override
	public void finishLoading(boolean mHasData, String msg) {
		// The empty-state image, prompt and action listener are set every time loading finishes,
		// after the base handling.
		super.finishLoading(mHasData, msg);
		showRefreshState(R.drawable.img_no_camera, "暂无实景,提醒商家安装");
		refreshView.emptyLayout.setActionListener(this);
	}

	@Override
	protected void loadData() {
		cameraService.loadVideos(messageHandler, getApplicationContext(), shopId);
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		// Sends a bare message with what 1000001 to the base class's messageHandler once the data
		// setup is done.
		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);
		// 锁定listview
		listView.setFocusable(false);

	}

	@Override
	protected void buildListeners() {
		super.buildListeners();
		if (scrollView != null) {
			// The scroll threshold comes from the host activity's field, and only these two host
			// types are handled; any other host gets no touch listener.
			if (getActivity() instanceof ShopFragmentActivity) {
				ShopFragmentActivity actvity = (ShopFragmentActivity) getActivity();
				ParentScrollTouchListener touchListener = new ParentScrollTouchListener(this.getActivity(), scrollView,
						actvity.threshold);
				listView.setOnTouchListener(touchListener);
			} else if (getActivity() instanceof TravelFragmentActivity) {
				TravelFragmentActivity actvity = (TravelFragmentActivity) getActivity();
				ParentScrollTouchListener touchListener = new ParentScrollTouchListener(this.getActivity(), scrollView,
						actvity.fadeThreshold);

				listView.setOnTouchListener(touchListener);
			}

		}
	}

	@Override
	protected void onEmptyView() {
		showRefreshState(R.drawable.img_no_camera, "暂无实景，提醒商家安装");
		// Registers this fragment as the empty layout's action listener, which sends taps to
		// onClick.
		refreshView.emptyLayout.setActionListener(this);
	}

	@Override
	protected void init() {
		// Turns off loading by the base class; loadData itself fetches the whole camera list in
		// one call.
		loadDisabled = true;
		shopId = getArguments().getLong("shopId");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_chat_btn:
			// The reply goes to the local handler, not messageHandler, so it shows only a toast
			// and never changes the list.
			chatService.followShop(handler, getApplicationContext(), shopId);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(R.layout.base_list_lay, inflater, container, savedInstanceState);
	}

	/**
	 * what 0 means the follow succeeded and shows a fixed toast; what -1 shows msg.obj as text, so
	 * an error message in obj is shown as is.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), "已提醒");
				break;
			case -1:
				CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// Removes pending follow replies before teardown so that no toast runs against a destroyed
		// fragment.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
