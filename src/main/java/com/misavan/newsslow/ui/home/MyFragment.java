package com.misavan.newsslow.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseFragment;
import com.misavan.jiebuy.ui.activitys.common.view.CircleDrawable;
import com.misavan.jiebuy.ui.activitys.common.view.IScrollView;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.order.AllMyOrderActivity;
import com.misavan.jiebuy.ui.activitys.rec.WavesMainActivity;
import com.misavan.jiebuy.util.DeviceUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.newsslow.ui.my.MyCollectActivity;
import com.misavan.newsslow.ui.my.MyConsultListActivity;
import com.misavan.newsslow.ui.my.MyConverstionListActivity;
import com.misavan.newsslow.ui.my.MyEarningsActivity;
import com.misavan.newsslow.ui.my.MyReadHistoryActivity;
import com.misavan.newsslow.ui.my.MyUserInfoActivity;
import com.misavan.newsslow.ui.my.SetActivity;
import com.misavan.newsslow.ui.my.ShopListActivity;
import com.misavan.slowjournalism.R;

/**
 * Profile page. Every entry except the login text and the shop sends an offline user to the login
 * page first.
 */
public class MyFragment extends BaseFragment {
	private CheckBox nightLightCheck;
    private RelativeLayout collectLayout;
    private RelativeLayout signLayout;
    private RelativeLayout earningsLayout;
    private RelativeLayout shopLayout;
    private RelativeLayout historyLayout;
    private RelativeLayout orderLayout;
    private RelativeLayout myLayout;
    private RelativeLayout readHistoryLayout;
    private ImageView headerImage;
    private ImageView sexImage;
    private ImageView settingImage;
    private ImageView chatImage;
    private ImageView chatDotView;
    private TextView nickNameText;
    private TextView loginText;
    private IScrollView scrollView;
    RelativeLayout topLayout;
    /**
     * 195dp minus 51dp, about 144dp converted to pixels; at density 2.0 that is roughly 288px.
     */
    public int scrollThreshold = 0;
    private int unreadCount = 0;
    private DataManager userDataManager;
    /**
     * A missing "chat_unread" extra counts as 0 and hides the dot.
     */
    private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int unreadTotal = intent.getIntExtra("chat_unread", 0);
	    	updateUnreadDot(unreadTotal);
		}
	};
	public MyFragment() {
		super();
	}
	
	@Override
	public int onMyCreateView() {
		return R.layout.news_my_lay;
	}

	@Override
	protected void buildConvertData() {
		// Uses headerImage, so this relies on buildConvertView having run. The dot starts from the
		// count stored when init ran.
		updateUnreadDot(unreadCount);
		 headerImage.setImageDrawable(new CircleDrawable(BitmapFactory.decodeResource(getResources(),R.drawable.img_news_default_head)));
	}

	@Override
	protected void buildConvertView(View contentView) {
		nightLightCheck = (CheckBox) contentView.findViewById(R.id.cb_nightLight);

		collectLayout = (RelativeLayout) contentView.findViewById(R.id.relay_myCollect);
		signLayout = (RelativeLayout) contentView.findViewById(R.id.relay_mySign);
		earningsLayout = (RelativeLayout) contentView.findViewById(R.id.relay_myEarnings);
		shopLayout = (RelativeLayout) contentView.findViewById(R.id.relay_redShop);
		historyLayout = (RelativeLayout) contentView.findViewById(R.id.relay_myHistory);
		myLayout = (RelativeLayout) contentView.findViewById(R.id.relay_my);
	    orderLayout= (RelativeLayout) contentView.findViewById(R.id.relay_order);
	    headerImage = (ImageView) contentView.findViewById(R.id.header_img);
	    nickNameText = (TextView) contentView.findViewById(R.id.nickName_text);
	    sexImage = (ImageView) contentView.findViewById(R.id.img_sex);
	    settingImage = (ImageView) contentView.findViewById(R.id.img_set);
	    chatImage = (ImageView) contentView.findViewById(R.id.img_chat);
	    loginText = (TextView) contentView.findViewById(R.id.tv_login);
	    chatDotView = (ImageView) contentView.findViewById(R.id.chat_dots);
	    readHistoryLayout = (RelativeLayout) contentView.findViewById(R.id.relay_myReadHistory);
	    scrollThreshold = DeviceUtils.dpToPxInt(getApplicationContext(), 195.0F)-DeviceUtils.dpToPxInt(getApplicationContext(), 51.0F);
	    topLayout = (RelativeLayout) contentView.findViewById(R.id.rel_top);
	    scrollView = (IScrollView) contentView.findViewById(com.hyphenate.easeui.R.id.scrollView);
	    
	}

	@Override
	protected void buildListeners() {
		nightLightCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
				// The cast assumes the host is NewsSlowMainActivity. Checked sets night mode,
				// theme and tab background to 1; unchecked sets all three to 0.
				NewsSlowMainActivity main=(NewsSlowMainActivity) getActivity();
				if(ischecked){
					main.saveSkinType(1);
					main.setupStatusBarColor(1);
					main.setTabBackground(1);
				}else{
					main.saveSkinType(0);
					main.setupStatusBarColor(0);
					main.setTabBackground(0);
				}
			}
		});
		collectLayout.setOnClickListener(this);
		earningsLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		shopLayout.setOnClickListener(this);
		historyLayout.setOnClickListener(this);
		myLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		settingImage.setOnClickListener(this);
		chatImage.setOnClickListener(this);
		loginText.setOnClickListener(this);
		readHistoryLayout.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		// The stored unread total is read before the receiver is registered, so the dot has a
		// value before any broadcast arrives.
		userDataManager = new DataManager(getApplicationContext());
		this.unreadCount = userDataManager.getUnreadTotal();
		// Any registration failure is swallowed; the dot then shows only the stored count.
		try {
			IntentFilter unreadFilter = new IntentFilter();
			unreadFilter.addAction("com.misavan.xjwifi.unread");
			getFragmentActivity().registerReceiver(unreadReceiver, unreadFilter);
		}catch (Exception e) {
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Login state is checked on every resume, so coming back from the login page switches
		// between nickname and login text.
		if (userDataManager.isOnline(getApplicationContext())) {
			nickNameText.setVisibility(View.VISIBLE);
	    	loginText.setVisibility(View.GONE);
	    	refreshUserInfo();
		}else {
			nickNameText.setVisibility(View.GONE);
	    	loginText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors the registration in init. Failures are swallowed, for example when registration
		// never succeeded.
		try {
			if (null != unreadReceiver)
				getFragmentActivity().unregisterReceiver(unreadReceiver);
		}catch (Exception e) {
		}
	}
	
	/**
	 * Shows avatar, name and sex icon. The avatar loads only for a logo id above 0; a failed load
	 * or a null bitmap falls back to the default head.
	 */
	private void bindUserInfo(UserInfo item){
		if (item.getLogo()>0) {
			ImageLoader.getInstance().loadImage(ImageLoaderHelper.buildFileImageUrl(String.valueOf(item.getLogo()),
	    			"_104x104"), ImageLoaderHelper.defaultOptions(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					headerImage.setImageDrawable(new CircleDrawable(BitmapFactory.decodeResource(
							headerImage.getResources(), R.drawable.img_news_default_head)));
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if (loadedImage != null) {
						headerImage.setImageDrawable(new CircleDrawable(loadedImage));
					} else {
						headerImage.setImageDrawable(new CircleDrawable(BitmapFactory.decodeResource(
								headerImage.getResources(), R.drawable.img_news_default_head)));
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}else {
			Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.img_news_default_head);
			headerImage.setImageDrawable(new CircleDrawable(bitmap));
		}
		// An empty name shows the id instead. With id 0 as well, the previous text stays.
		if (!CommonUtils.isEmpty(item.getName())) {
			nickNameText.setText(item.getName());
		}else if(item.getId() != 0) {
			nickNameText.setText(String.valueOf(item.getId()));
		}
		// "10001" gives the man icon, "10002" the woman icon, and any other code the man icon. A
		// null code makes the string switch throw NullPointerException.
		switch (item.getSexCode()) {
		case "10001":
			sexImage.setImageResource(R.drawable.img_man_round);
			break;
		case "10002":
			sexImage.setImageResource(R.drawable.img_woman_round);
			break;
		default:
			sexImage.setImageResource(R.drawable.img_man_round);
			break;
		}
	}
	public void refreshUserInfo(){
		UserInfo item =userDataManager.loadCurrentUser(getApplicationContext());
		// With no stored user nothing is bound, and the header keeps what it showed before.
		if (item != null) {
			bindUserInfo(item);
		}	
	}
	public void updateUnreadDot(int unreadTotal) {
    	// The null check covers calls made before buildConvertView has found the view, such as an
    	// early broadcast.
    	if (chatDotView != null) {
			if (unreadTotal > 0)
				chatDotView.setVisibility(View.VISIBLE);
			else
				chatDotView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			startActivity(LoginByPwdActivity.class);
			break;
		case R.id.relay_my://我
			if (!userDataManager.isOnline(getApplicationContext())) {
				startActivity(LoginByPwdActivity.class);
				break;
			}
			startActivity(MyUserInfoActivity.class);
			break;
		case R.id.relay_myCollect://收藏
			if (!userDataManager.isOnline(getApplicationContext())) {
				startActivity(LoginByPwdActivity.class);
				break;
			}
			startActivity(MyCollectActivity.class);
			break;
		case R.id.relay_myReadHistory://阅读历史
			if (!userDataManager.isOnline(getApplicationContext())) {
				startActivity(LoginByPwdActivity.class);
				break;
			}
			startActivity(MyReadHistoryActivity.class);
			break;
		case R.id.relay_myHistory://咨询历史
			if (!userDataManager.isOnline(getApplicationContext())) {
				startActivity(LoginByPwdActivity.class);
				break;
			}
			startActivity(MyConsultListActivity.class);
			break;
		case R.id.relay_order://我的订单
			if (!userDataManager.isOnline(getApplicationContext())) {
				startActivity(LoginByPwdActivity.class);
				break;
			}
			startActivity(AllMyOrderActivity.class);
			break;
		case R.id.relay_mySign://签到
			if (!userDataManager.isOnline(getApplicationContext())) {
				startActivity(LoginByPwdActivity.class);
				break;
			}
			startActivity(WavesMainActivity.class);
			break;
		case R.id.relay_redShop://商城
			startActivity(ShopListActivity.class);
			break;
		case R.id.relay_myEarnings://收益
			if (!userDataManager.isOnline(getApplicationContext())) {
				startActivity(LoginByPwdActivity.class);
				break;
			}
			startActivity(MyEarningsActivity.class);
			break;
		case R.id.img_set://设置
			if (!userDataManager.isOnline(getApplicationContext())) {
				startActivity(LoginByPwdActivity.class);
				break;
			}
			
			startActivity(SetActivity.class);
			break;
		case R.id.img_chat:
			if (!userDataManager.isOnline(getApplicationContext())) {
				startActivity(LoginByPwdActivity.class);
				break;
			}
			startActivity(MyConverstionListActivity.class);
			break;
		default:
			break;
		}
	}

	
}
