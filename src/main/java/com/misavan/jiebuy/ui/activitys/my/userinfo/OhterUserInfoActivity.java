/*
 * Shows another user's profile and lets the viewer block, follow or message them. buildData seeds
 * a UserInfo from intent extras and renders it at once, then calls friendManager.loadLocation with
 * the saved coordinates. Every friendManager call is given handler, whose messages are dispatched
 * by msg.what to redraw the views. The relation between the two users is kept as flags in
 * allStates, changed by setStateFlag and turned into a label by updateRelationState. The block and
 * follow buttons hold their current state in their own text, which onClick reads to choose the
 * request to send.
 */
package com.misavan.jiebuy.ui.activitys.my.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.ShopApi;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.appointment.OtherAppoListActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.jiebuy.ui.activitys.common.gridview.MyGridView;
import com.misavan.jiebuy.ui.activitys.common.gridview.PhotoGridAdapter;
import com.misavan.jiebuy.ui.activitys.common.view.CircleDrawable;
import com.misavan.jiebuy.ui.easeui.officialchat.OfficialChatActivity;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户详细资料界面
 */
public class OhterUserInfoActivity extends BaseActivity {

	// 这里之后将获取的信息保存到userInfo对象里
	private UserInfo userInfo;
	protected TextView titleView;
	private TextView sexView;// 性别背景和年龄
	private TextView attentionMeStateView;
	private TextView activityCountView;// 活动
	private TextView signCountView;// 签到次数
	private TextView createTimeView;// 注册时间
	private TextView signatureView;// 个性签名数据
	private TextView constellationView;// 星座

	private LinearLayout signCountLayout;
	// 图片
	private ImageView userPhotoView;

	// 屏蔽、发消息和关注布局
	private LinearLayout blockedLayout, sendMessageLayout;
	private LinearLayout attenLayout;

	// 屏蔽和关注
	private TextView blockedTextView, attenTextView;

	// 消息
	private TextView sendMessageTextView;
	// 约活动
	private View appoListLayout;
	private MyGridView photoGridView;
	private PhotoGridAdapter photoAdapter;


	// 对方id
	private long targetUserId;
	// 对方姓名
	private String userName;
	
	// 对方头像
	private long logo;
	private ShopApi friendManager = new ShopApi();
	private LocationService locationHelper = new LocationService();
	/**
	 * Both stay -1 until buildData copies the saved location into them, just before the request.
	 */
	private double latitude = -1;
	private double longitude = -1;
	private boolean fromChat = false;
	/**
	 * Passed to ApiCallbacks.dispatchEvent whenever the block or follow display is set; it is -1
	 * when the intent has no "queryType".
	 */
	private int queryType = -1;
	// 当前关系状态
	private int allStates;

	/**
	 * Flags are tested in priority order: flag 2 wins over everything, then flag 0, then flags 3
	 * and 1 together give 好友, and flag 3 alone gives 关注; no match falls back to 陌生人. For example,
	 * flags 1, 2 and 3 all set show 屏蔽, while flags 1 and 3 alone show 好友.
	 */
	private void updateRelationState(int states) {

		String relation = "";
		if(AppUtils.isFlagSet(states, 2)){
			relation = "屏蔽";
		}else if(AppUtils.isFlagSet(states, 0)){
			relation = "陌生人";
		}
		else if(AppUtils.isFlagSet(states, 3)
				&& AppUtils.isFlagSet(states, 1)){
			relation = "好友";
		}
		else if(AppUtils.isFlagSet(states, 3)){
			relation = "关注";
		}
		else {
			relation = "陌生人";
		}
		
		attentionMeStateView.setText(relation);
	}
	
	
	/**
	 * msg.what codes: 2000001 and 2000003 are the follow and unfollow replies, 0 is a block toggle
	 * reply, -1 is a failure with toast text in obj, 2000004 carries the loaded UserInfo, and 1 is
	 * the gallery request posted by the photo grid.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2000001: { // 设为已关注
				dismissDialog();
				setFollowState(false);
				// Passing false sets flag 3, so the relation label is recomputed with the follow
				// flag on.
				setStateFlag(false, 3);
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),
						String.valueOf(msg.obj));
				break;
			}
			case 2000003: { // 设为未关注
				dismissDialog();
				setFollowState(true);
				setStateFlag(true, 3);
				
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),
						String.valueOf(msg.obj));
				break;
			}
			case -1: {
				dismissDialog();
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),
						String.valueOf(msg.obj));
				break;
			}
			case 0: { // 屏蔽/取消屏蔽
				dismissDialog();
				// arg1 carries the result: 1 means the user is now blocked, and any other value
				// means unblocked. Both the button label and flag 2 follow it.
				int data = Integer.valueOf(msg.arg1); 
				if (data == 1) { // 设成已屏蔽状态
					setBlockedState(false);
					setStateFlag(false, 2);
					
				} else { // 设成可以屏蔽状态
					setBlockedState(true);
					setStateFlag(true, 2);
				}
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),
						String.valueOf(msg.obj));
				break;
			}

			case 2000004: { // 所有数据放在一个对象中
				dismissDialog();
				// Replaces the placeholder object seeded in buildData, so startChat and
				// setStateFlag use the loaded profile from here on.
				userInfo = (UserInfo) msg.obj;
				showUserInfo(userInfo);
				break;
			}

			case 1: {

				// Only the photo grid click listener posts this message; the bundle holds every
				// photo URL and the tapped position.
				Bundle data = msg.getData();

				Intent intent = new Intent();
				intent.putExtra("imgArray", data.getStringArray("imgArray"));
				intent.putExtra("currentIndex", data.getInt("currentIndex"));
				intent.setClass(OhterUserInfoActivity.this,
						GalleryUrlActivity.class);
				startActivity(intent);
				break;
			}

			default: {
				break;
			}
			}
		}
	};

	/**
	 * Substitutes the photo id into the {id} slot of the fixed template string.
	 */
	private String buildImageUrl(String id) {
		return "http://203.0.113.1:8081/fileManages//img/get.html?id={id}&format=_500x500"
				.replace("{id}", id);
	}

	/**
	 * The adapter list is cleared and then refilled from getPhotos, so repeated calls don't pile
	 * up items. With no photos, the single -9998 sentinel keeps the grid non-empty, and the click
	 * listener ignores taps while it is the only item.
	 */
	private void showPhotos(UserInfo user) {
		List<Long> urlList = user.getPhotos();

		photoAdapter.getItems().clear();

		for (int i = 0; i < urlList.size(); i++) {
			photoAdapter.getItems().add(urlList.get(i));
		}
		// 没有照片时放入一个占位项
		if (photoAdapter.getItems().size() == 0) {
			photoAdapter.getItems().add(-9998L);
		}
		photoAdapter.notifyDataSetChanged();
	}

	/** 设置屏蔽和取消屏蔽 false 为屏蔽，true 为取消屏蔽 */
	private void setBlockedState(boolean z) {
		if (z) {
			blockedTextView.setText("屏蔽");
		} else {
			blockedTextView.setText("已屏蔽");
		}
		// 屏蔽即不可以发消息和关注。
		sendMessageLayout.setEnabled(z);
		attenLayout.setEnabled(z);
		// Runs on every render, including the first one from showUserInfo, so ApiCallbacks is
		// notified with queryType each time.
		ApiCallbacks.dispatchEvent(queryType);
	}
	
	//flag 0.陌生人  1.好友  2.屏蔽  3.关注; state false sets the flag (false = followed / blocked, as in setFollowState)
	private void setStateFlag(boolean state, int flag){

		// Only the relation label is refreshed. The changed states are kept in allStates, so each
		// call starts from the states left by an earlier toggle.
		if(null != userInfo){
			// Example: with allStates holding only flag 1, a follow reply (state false, flag 3)
			// sets flag 3 and the label shows 好友. An unfollow reply then clears flag 3 and the
			// label returns to 陌生人.
			int states = allStates;
			if(!state) {
				states = AppUtils.setFlag(states, flag);
			}
			else {
				states = AppUtils.clearFlag(states, flag);
			}
			allStates = states;

			updateRelationState(states);
		}
	}

	/**
	 * Nulling the field makes a later call do nothing, so a second reply can't dismiss the same
	 * dialog again.
	 */
	private void dismissDialog() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Renders every profile field and derives the button states from user.getAllStates(). It
	 * overwrites allStates, so this is where the local flags are reset to the user's own flags. A
	 * null user leaves the screen untouched.
	 */
	private void showUserInfo(final UserInfo user) {
		if (user != null) {

			signCountView.setText("累计签到" + user.getToSignCount() + "次");

			// A positive logo id loads the 104x104 image asynchronously and shows it wrapped in a
			// CircleDrawable. A failed or null load, or a logo id of zero or less, shows the
			// bundled default portrait instead.
			if (user.getLogo() > 0) {
				String url = ImageLoaderHelper.buildFileImageUrl(
						String.valueOf(user.getLogo()),
						"_104x104");
				ImageLoader.getInstance().loadImage(url,
						ImageLoaderHelper.defaultOptions(),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {

								userPhotoView.setImageDrawable(new CircleDrawable(
										BitmapFactory.decodeResource(
												getResources(),
												R.drawable.head_portrait_)));
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1,
									Bitmap bm) {

								if (bm != null) {
									userPhotoView.setImageDrawable(new CircleDrawable(
											bm));
								} else {
									userPhotoView.setImageDrawable(new CircleDrawable(
											BitmapFactory.decodeResource(
													getResources(),
													R.drawable.head_portrait_)));
								}
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});
			} else {
				Bitmap bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.head_portrait_);
				userPhotoView.setImageDrawable(new CircleDrawable(bm));
			}

			String name = user.getName();
			// An empty name falls back to the numeric user id as the title.
			if(CommonUtils.isEmpty(name)){
				name = String.valueOf(user.getId());
			}
			titleView.setText(name);
			// Only sex code "10002" selects the pink female style; any other code, including null,
			// gets the blue male style.
			if ("10002".equals(user.getSexCode())) {
				sexView.setBackgroundResource(R.drawable.gender_pink_rectangle_big);
				sexView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female_icons, 0, 0, 0);
			} else {
				sexView.setBackgroundResource(R.drawable.gender_bule_rectangle_big);
				sexView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male_icons, 0, 0, 0);
			}
			String sign = user.getSignature();
			if (CommonUtils.isEmpty(sign)) {
				sign = this.getResources().getString(R.string.text_default_sign);
			}
			signatureView.setText(sign);
			// Age and zodiac are shown only for a positive birthday. Any exception from the
			// DateUtils conversions is printed, and the rest of the profile still renders.
			try{
				long birthday = user.getBirthday();
				if(birthday > 0){
					sexView.setText(String.valueOf(DateUtils.getAge(birthday)));
					constellationView.setText(DateUtils
							.getZodiacByMillis(birthday));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			long createTime = user.getCreateTime();
			if (createTime > 0) {
				createTimeView.setText(DateUtils.formatMillis(createTime, "yyyy-MM-dd"));
			}
			activityCountView.setText("( " + user.getActivityCount() + " )");
			
			// Flag 2 set disables messaging and following through setBlockedState(false); flag 3
			// set shows the 已关注 button.
			int states = user.getAllStates();
			allStates = states;
			updateRelationState(states);
			
			//屏蔽状态
			if (AppUtils.isFlagSet(states, 2)) {
				setBlockedState(false);
			} else {
				setBlockedState(true);// 可以屏蔽对方
			}
			
			//关注状态
			if (AppUtils.isFlagSet(states, 3)) {
				setFollowState(false);

			} else {
				setFollowState(true);
			}

			showPhotos(user);
		}
	}

	/** 设置关注和取消关注 false 为关注，true 为取消关注 */
	private void setFollowState(boolean z) {
		Drawable drawable = null;
		if (z) {
			attenTextView.setText("关注");
			drawable = getResources().getDrawable(
					R.drawable.friends_attention_user);

		} else {
			attenTextView.setText("已关注");
			drawable = getResources().getDrawable(
					R.drawable.friends_attention_cancel_user);

		}
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		attenTextView.setCompoundDrawables(drawable, null, null, null);
		
		// Like setBlockedState, notifies ApiCallbacks with queryType each time the button is
		// redrawn.
		ApiCallbacks.dispatchEvent(queryType);
	}

	/**
	 * Created by the block and follow clicks just before their request, then dismissed and cleared
	 * by the handler when a reply arrives.
	 */
	private LoadingDialog progressDialog;

	/**
	 * When this screen was opened from the chat (isStartChatActivity), finishing returns there
	 * instead of opening a second chat. Otherwise the chat gets the chat user name and id from
	 * userInfo, but the display name and logo from the intent extras.
	 */
	public void startChat() {
		if (fromChat) {
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("userId", userInfo.getEmUsername());
			intent.putExtra("id", String.valueOf(userInfo.getId()));
			intent.putExtra("name", userName);
			intent.putExtra("headIndex", logo);
			intent.setClass(this, OfficialChatActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void buildConvertView() {
		photoGridView = (MyGridView) findViewById(R.id.photo_grid_view);
		// A transparent selector removes the grid's default tap highlight.
		photoGridView.setSelector(new ColorDrawable(0));
		sexView = (TextView) findViewById(R.id.chat_sex);
		constellationView = (TextView) findViewById(R.id.chat_constellation);
		signCountView = (TextView) findViewById(R.id.tv_sign_count);
		signatureView = (TextView) findViewById(R.id.signature_all_text);
		attentionMeStateView = (TextView) findViewById(R.id.attentionMeState_text);
		createTimeView = (TextView) findViewById(R.id.createTime_text);

		userPhotoView = (ImageView) findViewById(R.id.iv_user_photo_pic);

		// 显示当前用户活动条数
		activityCountView = (TextView) findViewById(R.id.activityCount_text);

		signCountLayout = (LinearLayout) findViewById(R.id.ll_sign_count);

		blockedLayout = (LinearLayout) findViewById(R.id.blocked); // 屏蔽布局
		blockedTextView = (TextView) findViewById(R.id.blocked_text); // 屏蔽文字

		sendMessageLayout = (LinearLayout) findViewById(R.id.send_message); // 发送消息布局
		attenLayout = (LinearLayout) findViewById(R.id.atten_TA); // 关注布局
		attenTextView = (TextView) findViewById(R.id.atten_TA_text); // 关注文字
		sendMessageTextView = (TextView) findViewById(R.id.send_message_text);// 发送消息
		appoListLayout = (RelativeLayout) findViewById(R.id.rl_appo_list); // 活动
		this.titleView = (TextView) findViewById(R.id.tv_title);

		photoAdapter = new PhotoGridAdapter(getApplicationContext(), 1);
		photoGridView.setAdapter(photoAdapter);

	}

	@Override
	protected void buildData() {

		// A missing "id" extra gives -1, which is still sent to every request; only 0 is rejected,
		// and only by the appointment-list click.
		targetUserId = this.getIntent().getLongExtra("id", -1);
		userName = this.getIntent().getStringExtra("userName");
		logo = this.getIntent().getLongExtra("logo", -1);
		fromChat = this.getIntent().getBooleanExtra("isStartChatActivity", false);
		this.queryType = this.getIntent().getIntExtra("queryType", -1);
		// 初始化分配空间
		userInfo = new UserInfo();
		userInfo.setId(targetUserId);
		userInfo.setName(userName);
		userInfo.setLogo(logo);
		showUserInfo(userInfo);

		// 读取已保存的定位
		final LocationInfo location = locationHelper
				.getSavedLocation(getApplicationContext()
						.getApplicationContext());
		// The saved coordinates are sent with the target id and 1 to loadLocation, whose reply
		// reaches handler.
		this.longitude = location.getLongitude();
		this.latitude = location.getLatitude();
		friendManager.loadLocation(handler, getApplicationContext(),
				targetUserId, 1, latitude, longitude);

	}

	@Override
	protected void buildListeners() {

		blockedLayout.setOnClickListener(this); // 屏蔽
		sendMessageLayout.setOnClickListener(this); // 发送消息
		appoListLayout.setOnClickListener(this);
		attenLayout.setOnClickListener(this);
		signCountLayout.setOnClickListener(this);
		titleView.setOnClickListener(this);

		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				List<Long> objs = photoAdapter.getItems();

				if (objs != null && objs.size() == 1) { // 只有一张默认图
					long item = objs.get(0);
					if (item == -9998l) {
						return; // 直接返回
					}
				}
				// Each adapter id becomes a full URL in grid order, so arg2 indexes the same photo
				// in the gallery.
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < objs.size(); i++) {
					Long item = (Long) objs.get(i);
					list.add(buildImageUrl(item + ""));
				}

				// The gallery is started by handler's case 1, which reads this bundle.
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();

				bundle.putInt("currentIndex", arg2);

				bundle.putStringArray("imgArray",
						list.toArray(new String[list.size()]));
				msg.setData(bundle);

				handler.sendMessage(msg);

			}
		});

	}

	@Override
	protected void init() {
		// Sets the placeholder title 加载中 and turns off the title and back-button fields.
		title = "加载中";
		isShowBack = false;
		this.isShowTitle = false;

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title: {
			finish();
			break;
		}
		case R.id.ll_sign_count: {

			Intent intent = new Intent();
			// The long "userId" extra is what NewUserInfoActivity reads in init2.
			intent.putExtra("userId", targetUserId);
			intent.setClass(OhterUserInfoActivity.this,
					NewUserInfoActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.rl_appo_list: {
			if (targetUserId != 0) {
				Intent intent = new Intent();
				intent.putExtra(OtherAppoListActivity.activityUserIdKey,targetUserId);
				intent.setClass(OhterUserInfoActivity.this,
						OtherAppoListActivity.class);
				startActivity(intent);
			}
			break;
		}
		// 拉黑
		case R.id.blocked: {
			progressDialog = new LoadingDialog(this);
			// The label text decides the request: 屏蔽 means not yet blocked, so 1 is sent; any
			// other text sends 0. The reply's arg1 then updates the label in handler case 0.
			if ("屏蔽".equals(blockedTextView.getText())) { // 点击屏蔽后应该变成取消屏蔽即设置待取消屏蔽状态。
				friendManager
						.loadShopDetail(handler, getApplicationContext(),
								targetUserId, 1);// 屏蔽用户
			} else { // 执行到这里应该对方已经成功屏蔽掉了。
				friendManager
						.loadShopDetail(handler, getApplicationContext(),
								targetUserId, 0);// 取消屏蔽用户
			}
			break;
		}
		// 跳到聊天Activity
		case R.id.send_message: {
			startChat();
			break;
		}
		// 关注/取消关注
		case R.id.atten_TA: {
			progressDialog = new LoadingDialog(this);

			// The same text-driven choice applies: 关注 calls loadCollect, and anything else calls
			// cancelCollect. The handler's follow cases then redraw the button.
			if ("关注".equals(attenTextView.getText())) {
				friendManager.loadCollect(handler, getApplicationContext(),
						targetUserId);
			} else {
				friendManager.cancelCollect(handler, getApplicationContext(),
						targetUserId);
			}
			break;
		}

		default: {
			break;
		}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.other_userinfo);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops pending replies and gallery messages, so none is handled after the activity is
		// destroyed.
		this.handler.removeCallbacksAndMessages(null);
	}

}
