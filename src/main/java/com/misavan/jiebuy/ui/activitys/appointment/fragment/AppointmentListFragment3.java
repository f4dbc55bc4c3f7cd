/*
 * Shows the people who signed up for one activity and lets the organizer chat with them, open
 * their profiles, or toggle their selection. newInstance stores the activity id in the arguments,
 * and onCreateView reads it back before the base layout is built. The base class pages data
 * through loadData into messageHandler. Accept taps create a loading dialog and send a request
 * whose result arrives in handler. handler then dismisses the dialog through sendCacheRequest.
 */
package com.misavan.jiebuy.ui.activitys.appointment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.ui.appointment.SignupAdapter;
import com.misavan.jiebuy.ui.appointment.SignupAdapter.SignupListener;
import com.misavan.jiebuy.ui.appointment.SignupAdapter.SignupViewHolder;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.easeui.ChatIdUtils;
import com.misavan.jiebuy.ui.easeui.officialchat.OfficialChatActivity;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.slowjournalism.R;

public class AppointmentListFragment3 extends CachedRefreshListFragment<AppointmentInfo> {
	private SignupAdapter adapter2;
	private AppointmentService appointmentService = new AppointmentService();
	private DataManager userCache = new DataManager();
	private LoadingDialog loadingDialog;
	private long activityId;
	private FrameLayout container;

	/**
	 * The "activityId" key must match the one read in onCreateView, or the id comes back as 0 and
	 * loadData and onAccept send no requests.
	 */
	public static AppointmentListFragment3 newInstance(long activityId) {
		AppointmentListFragment3 f = new AppointmentListFragment3();
		Bundle args = new Bundle();
		args.putLong("activityId", activityId);
		f.setArguments(args);
		return f;
	}

	/**
	 * Receives the results of cancelSignIn and loadActivityStatus. Every handled code closes the
	 * loading dialog. Code -1 also shows msg.obj as a toast, and codes 2000001 and 0 also forward
	 * 1000007 to messageHandler.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2000001:
				messageHandler.sendEmptyMessage(1000007);
				sendCacheRequest();
				break;
			case -1:
				sendCacheRequest();
				CommonUtils.showToastIfNotEmpty(getFragmentActivity(), msg.obj + "");
				break;
			case 0:
				messageHandler.sendEmptyMessage(1000007);
				sendCacheRequest();
				break;
			}
		};
	};

	/**
	 * Only closes the loading dialog. Nulling the field makes repeat calls a no-op, so several
	 * handler messages or a missing dialog are harmless.
	 */
	private void sendCacheRequest() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected BaseItemAdapter<AppointmentInfo> createAdapter() {
		adapter2 = new SignupAdapter(getFragmentActivity(), activityId, new SignupListener() {

			@Override
			public void onChat(View view, SignupViewHolder holder, int pos, AppointmentInfo info) {
				Intent intent = new Intent();
				// Two forms of the same id are sent: "userId" carries ChatIdUtils.PREFIX in front,
				// and "id" is the bare number. For user 42 these are PREFIX + "42" and "42".
				intent.putExtra("userId",  ChatIdUtils.PREFIX+ info.getUserId());
				intent.putExtra("id", String.valueOf(info.getUserId()));
				// equals is called on getUserName(), so the name must be non-null. An empty name
				// falls back to the login id as the chat title.
				if (!info.getUserName().equals("")) {
					intent.putExtra("name",info.getUserName());
			     } else {
					intent.putExtra("name",info.getLoginId());
				}
			     intent.putExtra("headIndex", info.getUserLogoId());
			     intent.setClass(getActivity(), OfficialChatActivity.class);
			     startActivity(intent);
			}

			@Override
			public void onAccept(View view, SignupViewHolder holder, int pos, AppointmentInfo info) {

				// The dialog goes into the field so that whichever handler case answers can close
				// it through sendCacheRequest.
				loadingDialog = new LoadingDialog(getFragmentActivity());
				if (activityId != 0) {
					// A selection flag of 1 means the user is already chosen, so the tap cancels
					// the sign-in. Any other value calls loadActivityStatus instead. Both replies
					// come back to handler.
					if(info.getJoinUserIsSelected()==1){
						appointmentService.cancelSignIn(handler, getFragmentActivity(), activityId,info.getUserId());
					}else{
						appointmentService.loadActivityStatus(handler, getFragmentActivity(), activityId,info.getUserId());
					}
				}
			
			
			}
		});

		return adapter2;
	}

	@Override
	protected void onListItemClick(Object item) {
		AppointmentInfo info = (AppointmentInfo) item;
		// Your own entry opens the profile screen with no extra. Anyone else's passes their id as
		// "userId".
		if (userCache.getCurrentUser().getId()==info.getUserId()) {
		
			ActivityNavigator.startActivityOfClass(getFragmentActivity(), NewUserInfoActivity.class);
		} else {
			Intent i = new Intent();
			i.putExtra("userId", info.getUserId());

			ActivityNavigator.startActivityWithIntent(getFragmentActivity(), NewUserInfoActivity.class, i);

		}
	}

	@Override
	protected void onListItemLongClick(Object item) {
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		// Posts code 1000001 to the inherited messageHandler after the base setup, the same
		// kick-off every list here uses.
		messageHandler.sendEmptyMessage(1000001);
	}

	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);
		container = (FrameLayout) view.findViewById(R.id.fra_container);
		// Alpha 0 makes the container's foreground drawable fully transparent.
		container.getForeground().setAlpha(0);
	}

	@Override
	protected void loadData() {
		// The service gets a start index shifted down by one. If getStartIndex() returns 1, the
		// request asks from 0.
		if (activityId != 0)
			appointmentService.loadAppointmentsByUser(messageHandler, getFragmentActivity(), getStartIndex() - 1, getPageSize(), activityId);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Read from the arguments set by newInstance, before the base class builds the
		// appointment_list layout.
		activityId = getArguments().getLong("activityId");

		return super.onCreateView(R.layout.appointment_list, inflater, container, savedInstanceState);
	}

}
