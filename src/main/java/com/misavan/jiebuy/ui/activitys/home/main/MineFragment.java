/*
 * Drives the account tab: it builds a scrolling profile screen with avatar, nickname, signature,
 * age, sex icon, balance figures, order-state badges and menu tables, and sends each tap to the
 * matching screen. On each resume it checks the login state in DataManager. When online it binds
 * the cached UserInfo and asks UserBusiness for totals, which come back through userInfoHandler.
 * When offline it clears the screen and alternates between opening the login screen and reporting
 * position 0 to ApiCallbacks.positionListener. A broadcast receiver registered in init and removed
 * in onDestroy drives the chat unread dot, and phone changes return through onActivityResult into
 * the same handler.
 */
package com.misavan.jiebuy.ui.activitys.home.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.bl.vo.UserTotalInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.chat.ChatMainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.base.BaseFragment;
import com.misavan.jiebuy.ui.activitys.common.tableUI.TableViewItem;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.common.view.CircleDrawable;
import com.misavan.jiebuy.ui.activitys.common.view.IScrollView;
import com.misavan.jiebuy.ui.activitys.login.LoginByPwdActivity;
import com.misavan.jiebuy.ui.activitys.my.MyCashRollActivity;
import com.misavan.jiebuy.ui.activitys.my.community.MyCommunityActivity;
import com.misavan.jiebuy.ui.activitys.my.coupons.MyGrouponsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.my.menu.MyMenuListActivity;
import com.misavan.jiebuy.ui.activitys.my.myticket.MyTicketActivity;
import com.misavan.jiebuy.ui.activitys.my.pay.MyWalletActivity;
import com.misavan.jiebuy.ui.activitys.my.paysecurity.PayPasswordSetActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.order.AllMyOrderActivity;
import com.misavan.jiebuy.ui.activitys.order.WaitAppraiseOrderActivity;
import com.misavan.jiebuy.ui.activitys.set.CooperationActivity;
import com.misavan.jiebuy.ui.activitys.set.OpinionActivity;
import com.misavan.jiebuy.ui.activitys.set.ShareActivity;
import com.misavan.jiebuy.ui.activitys.set.SystemSetActivity;
import com.misavan.jiebuy.ui.activitys.shop.collect.MyCollectActivity;
import com.misavan.jiebuy.ui.easeui.EaseUserManager;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.DeviceUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

public class MineFragment extends BaseFragment implements Constants {

    private RelativeLayout waitPayLayout;
    private RelativeLayout mySureLayout;
    private RelativeLayout otherSureLayout;
    private RelativeLayout waitAppraiseLayout;
    private ImageView chatDots;
    private TextView waitPayNum;
    private TextView mySureNum;
    private TextView otherSureNum;
    private TextView waitAppraiseNum;


    /**
     * Unread chat total read from DataManager in init and used only by buildConvertData for the
     * first dot state; later broadcasts skip this field and call setChatDotVisible directly.
     */
    private int unreadCount = 0;


    private IScrollView scrollView;
    RelativeLayout topLayout;
    /**
     * Scroll distance in pixels at which the top bar becomes fully opaque; buildConvertView sets
     * it to 195dp minus 51dp, that is 144dp, e.g. 288px at a density of 2.
     */
    public int scrollThreshold = 0;

    private RelativeLayout loginLayout;
    private ImageView headerImg;
    private TextView nickNameText;
    private TextView signNameText;
    private ImageView chatImg;
    private TextView settingText;

    private ImageView sexImg;
    private TextView ageText;

    private TextView phoneText;

    private LinearLayout cardLayout;
    private LinearLayout couponsCardLayout;
    private LinearLayout cashRollLayout;
    private TextView purseNumText;
    private TextView cashNumText;
    private TextView deductionNumText;


    private UITableView orderTable;
    private UITableView collectTable;
    private UITableView communityTable;
    private UITableView cooperateTable;
    private UITableView inviteTable;


    private DataManager userDataManager;
    private UserBusiness userTotalService;

    /**
     * Built with no Looper argument, so it runs on the thread that creates the fragment; what 0
     * carries a UserTotalInfo, what 902 carries a phone string, and any other what is ignored.
     */
    private Handler userInfoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    UserTotalInfo userTotalInfo = (UserTotalInfo) msg.obj;
                    // Amounts get a yuan sign and two decimals; the deduction count is boxed to
                    // Double, goes through the same two-decimal formatter and then gets the 张
                    // suffix.
                    purseNumText.setText("￥" + NumberUtils.formatTwoDecimals(userTotalInfo.getBalance()));
                    cashNumText.setText("￥" + NumberUtils.formatTwoDecimals(userTotalInfo.getCashCoupon()));
                    deductionNumText.setText(NumberUtils.formatTwoDecimals(Double.valueOf(userTotalInfo.getDeductionNum())) + "张");
                    // All four badges follow the same rule: a count above zero shows the number,
                    // while zero or a negative count hides the badge so no stale number stays
                    // visible.
                    if (userTotalInfo.getOrder_pay() > 0) {
                        waitPayNum.setVisibility(View.VISIBLE);
                        waitPayNum.setText(userTotalInfo.getOrder_pay() + "");
                    } else {
                        waitPayNum.setVisibility(View.GONE);
                    }
                    if (userTotalInfo.getOrder_user_confirm() > 0) {
                        mySureNum.setVisibility(View.VISIBLE);
                        mySureNum.setText(userTotalInfo.getOrder_user_confirm() + "");
                    } else {
                        mySureNum.setVisibility(View.GONE);
                    }
                    if (userTotalInfo.getOrder_shop_confirm() > 0) {
                        otherSureNum.setVisibility(View.VISIBLE);
                        otherSureNum.setText(userTotalInfo.getOrder_shop_confirm() + "");
                    } else {
                        otherSureNum.setVisibility(View.GONE);
                    }
                    if (userTotalInfo.getOrder_evaluation() > 0) {
                        waitAppraiseNum.setVisibility(View.VISIBLE);
                        waitAppraiseNum.setText(userTotalInfo.getOrder_evaluation() + "");
                    } else {
                        waitAppraiseNum.setVisibility(View.GONE);
                    }
                    break;
                case 902:
                    // Writes the subtitle of the first row of communityTable, whose single row is
                    // added in buildConvertView; masking an already masked 11-character string
                    // returns it unchanged, e.g. 138****5678 stays 138****5678.
                    TextView phoneText = (TextView) communityTable.getRowView().get(0).findViewById(R.id.subtitle);
                    phoneText.setText(maskPhone(String.valueOf(msg.obj)));
                    break;
            }
        }
    };
    /**
     * Records whether the offline path of onResume has already opened the login screen, so that
     * successive offline resumes alternate between prompting and falling back to position 0.
     */
    private boolean loginPrompted;


    /**
     * Pushes a cached UserInfo into the header views and registers it as the current chat user;
     * empty fields fall back to defaults, while a missing name with id 0, a failed age calculation
     * or an unknown sex code leave the view as it was.
     */
    private void bindUserInfo(UserInfo userInfo) {
        EaseUser easeUser = new EaseUser(userInfo.getEmUsername());
        easeUser.setNickname(userInfo.getName());
        // The chat avatar URL is built from the logo id with the _104x104 suffix even when the
        // logo is 0; only the header image below checks the id first.
        easeUser.setAvatar(ImageLoaderHelper.buildFileImageUrl(String.valueOf(userInfo.getLogo()), "_104x104"));
        EaseUserManager.getInstance().setCurrentUser(easeUser);
        if (userInfo.getLogo() > 0) {
            // Loading is asynchronous, so the header keeps its previous image until a callback
            // runs; a failure or a null bitmap falls back to the bundled portrait, and every
            // result is wrapped in CircleDrawable for a round avatar.
            ImageLoader.getInstance().loadImage(ImageLoaderHelper.buildFileImageUrl(String.valueOf(userInfo.getLogo()), "_104x104"), ImageLoaderHelper.defaultOptions(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    headerImg.setImageDrawable(new CircleDrawable(BitmapFactory.decodeResource(headerImg.getResources(), R.drawable.head_portrait_)));
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        headerImg.setImageDrawable(new CircleDrawable(bitmap));
                    } else {
                        headerImg.setImageDrawable(new CircleDrawable(BitmapFactory.decodeResource(headerImg.getResources(), R.drawable.head_portrait_)));
                    }

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }

            });
        } else {
            // With no logo id no request is made; the bundled portrait is decoded and rounded the
            // same way as a loaded bitmap.
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.head_portrait_);
            headerImg.setImageDrawable(new CircleDrawable(bitmap));
        }

        // Nickname priority is the name, then the numeric id as text; with neither, the view keeps
        // its earlier text, such as the empty string left by clearUserInfo.
        if (!CommonUtils.isEmpty(userInfo.getName())) {
            nickNameText.setText(userInfo.getName());
        } else if (userInfo.getId() != 0) {
            nickNameText.setText(String.valueOf(userInfo.getId()));
        }

        String signName = "";
        if (!CommonUtils.isEmpty(userInfo.getSignature())) {
            signName = userInfo.getSignature();
        } else {
            signName = this.getAcitvityResources().getString(R.string.text_default_sign);
        }
        signNameText.setText(signName);

        // A birthday of 0 or less shows age 0; any exception from DateUtils.getAge is printed and
        // the age text is not updated.
        final long birthday = userInfo.getBirthday();
        if (birthday > 0) {
            try {
                int age = DateUtils.getAge(birthday);
                ageText.setText(String.valueOf(age));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ageText.setText("0");
        }
        String sex = userInfo.getSexCode();

        // Only 10001 (man icon) and 10002 (woman icon) change the image; any other code keeps the
        // current icon.
        switch (sex) {
            case "10001":
                sexImg.setImageResource(R.drawable.img_man_round);
                break;
            case "10002":
                sexImg.setImageResource(R.drawable.img_woman_round);
                break;
        }

    }


    /**
     * Keeps the first three and last four characters of an 11-character string and replaces
     * positions 3 to 6 with four asterisks, e.g. 13812345678 becomes 138****5678; any other length
     * returns an empty string, not the raw value.
     */
    private String maskPhone(String phone) {
        if (phone.length() == 11) {
            StringBuilder builder = new StringBuilder();
            String maskPhone = builder.append(phone.substring(0, 3)).append("****").append(phone.substring(7, 11)).toString();
            return maskPhone;
        } else {
            return "";
        }

    }

    /**
     * Reads the stored current user from DataManager; when none is stored the header is left
     * untouched.
     */
    private void loadLocalUserInfo() {
        UserInfo userInfo = userDataManager.loadCurrentUser(getApplicationContext());
        if (userInfo != null) {
            bindUserInfo(userInfo);
        }
    }


    /**
     * Restores the logged-out look: default signature, age 0, man icon, the portrait set directly
     * without rounding, empty amounts and all four order badges hidden.
     */
    public void clearUserInfo() {
        nickNameText.setText("");
        String signName = this.getAcitvityResources().getString(R.string.text_default_sign);
        signNameText.setText(signName);
        ageText.setText("0");
        sexImg.setImageResource(R.drawable.img_man_round);
        headerImg.setImageResource(R.drawable.head_portrait_);
        purseNumText.setText("");
        cashNumText.setText("");
        deductionNumText.setText("");
        waitPayNum.setVisibility(View.GONE);
        mySureNum.setVisibility(View.GONE);
        otherSureNum.setVisibility(View.GONE);
        waitAppraiseNum.setVisibility(View.GONE);
    }

    /**
     * Called from buildConvertData and from the broadcast receiver; until buildConvertView has
     * found the dot view, chatDots is null and the call does nothing.
     */
    public void setChatDotVisible(int unreadCount) {
        if (chatDots != null) {
            if (unreadCount > 0) {
                chatDots.setVisibility(View.VISIBLE);
            } else {
                chatDots.setVisibility(View.GONE);
            }
        }
    }

    public void dialPhone(String phone) {
        // ACTION_DIAL only fills in the dialer and needs no call permission; the user still has to
        // place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));  //跳转到拨号界面，同时传递电话号码
        startActivity(intent);
    }

    private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the chat_unread extra counts as 0 and hides the dot.
            int unreadCount = intent.getIntExtra("chat_unread", 0);
            setChatDotVisible(unreadCount);
        }

    };

    @Override
    protected void buildConvertData() {
        // Applies the unread total that init read from DataManager.
        setChatDotVisible(unreadCount);
    }


    @Override
    protected void buildConvertView(View convertView) {
        scrollThreshold = DeviceUtils.dpToPxInt(this.getApplicationContext(), 195) - DeviceUtils.dpToPxInt(this.getApplicationContext(), 51);

        topLayout = (RelativeLayout) convertView.findViewById(R.id.rel_top);
        // The top bar starts fully transparent; the scroll listener below raises its background
        // alpha as the content scrolls.
        topLayout.getBackground().setAlpha(0);
        scrollView = (IScrollView) convertView.findViewById(R.id.scrollView);

        DeviceUtils.dpToPxInt(this.getApplicationContext(), 96 + 48);

        scrollView.setOnScrollListener(new IScrollView.OnScrollListener() {
            @Override
            public void onScroll(int y) {

                // At or past the threshold the bar is fully opaque. Below it the alpha is y
                // divided by a tenth of the threshold in integer math: with a threshold of 288px
                // the step is 28, so y 140 gives alpha 5, y 287 gives 10, and y 288 gives 255.
                if (y >= scrollThreshold) {
                    topLayout.getBackground().setAlpha(255);
                } else if (y < scrollThreshold) {
                    int offset = y / (scrollThreshold / 10);
                    topLayout.getBackground().setAlpha(offset);

                }


            }
        });
        loginLayout = (RelativeLayout) convertView.findViewById(R.id.login_layout);
        headerImg = (ImageView) convertView.findViewById(R.id.header_img);
        nickNameText = (TextView) convertView.findViewById(R.id.nickName_text);
        signNameText = (TextView) convertView.findViewById(R.id.signName_text);

        chatImg = (ImageView) convertView.findViewById(R.id.chat_img);

        sexImg = (ImageView) convertView.findViewById(R.id.img_sex);
        ageText = (TextView) convertView.findViewById(R.id.tv_age);

        cardLayout = (LinearLayout) convertView.findViewById(R.id.lin_card);
        couponsCardLayout = (LinearLayout) convertView.findViewById(R.id.lin_coupons_card);
        cashRollLayout = (LinearLayout) convertView.findViewById(R.id.lin_cashroll);
        waitPayLayout = (RelativeLayout) convertView.findViewById(R.id.waitpay_relay);
        mySureLayout = (RelativeLayout) convertView.findViewById(R.id.mysure_relay);
        otherSureLayout = (RelativeLayout) convertView.findViewById(R.id.othersure_relay);
        waitAppraiseLayout = (RelativeLayout) convertView.findViewById(R.id.waitappraise_relay);
        purseNumText = (TextView) convertView.findViewById(R.id.tv_purseNum);
        cashNumText = (TextView) convertView.findViewById(R.id.tv_cashNum);
        deductionNumText = (TextView) convertView.findViewById(R.id.tv_deductionNum);

        waitPayNum = (TextView) convertView.findViewById(R.id.waitpay_num);
        mySureNum = (TextView) convertView.findViewById(R.id.mysure_num);
        otherSureNum = (TextView) convertView.findViewById(R.id.othersure_num);
        waitAppraiseNum = (TextView) convertView.findViewById(R.id.waitappraise_num);


        chatDots = (ImageView) convertView.findViewById(R.id.chat_dots);
        settingText = (TextView) convertView.findViewById(R.id.tv_setting);

        orderTable = (UITableView) convertView.findViewById(R.id.uitableview0);
        collectTable = (UITableView) convertView.findViewById(R.id.uitableview1);
        communityTable = (UITableView) convertView.findViewById(R.id.uitableview2);
        cooperateTable = (UITableView) convertView.findViewById(R.id.uitableview3);
        inviteTable = (UITableView) convertView.findViewById(R.id.uitableview5);

        // The order table gets only a header row through commitHeader, and its listener opens the
        // full order list whatever index it receives.
        orderTable.addItem(new TableViewItem(R.drawable.mine_main_goods_order, "我的订单", "查看全部订单", Color.BLACK));
        orderTable.commitHeader();

        // buildListeners addresses these rows by insertion index: 0 favourites, 1 tickets, 2 menu
        // orders; reordering these calls means changing that switch to match.
        collectTable.addItem(new TableViewItem(R.drawable.mine_main_collect, "我的收藏", "", Color.BLACK));
        collectTable.addItem(new TableViewItem(R.drawable.mine_main_myticket, "我的门票", "", Color.BLACK));
        collectTable.addItem(new TableViewItem(R.drawable.mien_my_menu, "我的点餐", "", Color.BLACK));
        collectTable.commit();

        // Row 0 of this table is also where userInfoHandler writes the masked phone as subtitle.
        communityTable.addItem(new TableViewItem(R.drawable.mine_main_community, "我的社区", "", Color.BLACK));
        communityTable.commit();

        // Index 0 of this table opens CooperationActivity and index 1 opens OpinionActivity, so
        // the switch below depends on this order.
        cooperateTable.addItem(new TableViewItem(R.drawable.mine_main_cooperate, "我要合作", "商家入驻，设备购买", Color.BLACK));
        cooperateTable.addItem(new TableViewItem(R.drawable.img_help, "意见反馈", "", Color.BLACK));
        cooperateTable.commit();

        inviteTable.addItem(new TableViewItem(R.drawable.mine_main_friends, "邀请好友", "", Color.BLACK));
        inviteTable.commit();

        // The phone text is a tap target that opens the dialer through onClick.
        phoneText = (TextView) convertView.findViewById(R.id.tv_phone);
    }


    @Override
    protected void buildListeners() {

        // Plain views all route to this fragment's onClick, where the view id picks the target;
        // the tables use their own index listeners below.
        cardLayout.setOnClickListener(this);
        couponsCardLayout.setOnClickListener(this);
        cashRollLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        waitPayLayout.setOnClickListener(this);
        mySureLayout.setOnClickListener(this);
        otherSureLayout.setOnClickListener(this);
        waitAppraiseLayout.setOnClickListener(this);
        chatImg.setOnClickListener(this);
        settingText.setOnClickListener(this);
        phoneText.setOnClickListener(this);

        orderTable.setClickListener(new UITableView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                ActivityNavigator.startActivityOfClass(MineFragment.this.getFragmentActivity(), AllMyOrderActivity.class);
            }
        });

        collectTable.setClickListener(new UITableView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0: {

                        startActivity(MyCollectActivity.class);
                    }
                    break;
                    case 1: {

                        startActivity(MyTicketActivity.class);
                    }
                    break;
                    case 2: {
                        startActivity(MyMenuListActivity.class);
                    }
                    break;
                }
            }
        });

        communityTable.setClickListener(new UITableView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0: {
                        //我的社区
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The community page reaches MyCommunityActivity as three extras: url,
                        // title and isSessionId set to true.
                        bundle.putString("url", "http://community.example/UserHome.aspx");
                        bundle.putString("title", "我的社区");
                        bundle.putBoolean("isSessionId", true);
                        intent.putExtras(bundle);
                        startActivity(MyCommunityActivity.class, intent);
                    }
                    break;
                }
            }
        });

        cooperateTable.setClickListener(new UITableView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0: {
                        //我要合作
                        ActivityNavigator.startActivityOfClass(MineFragment.this.getFragmentActivity(), CooperationActivity.class);
                    }
                    break;
                    case 1: {
                        //意见反馈
                        ActivityNavigator.startActivityOfClass(MineFragment.this.getFragmentActivity(), OpinionActivity.class);
                    }
                    break;
                }
            }
        });

        inviteTable.setClickListener(new UITableView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0: {
                        //分享
                        startActivity(ShareActivity.class);
                    }
                    break;
                }
            }
        });
    }

    @Override
    protected void init() {
        // DataManager is created here, so every method that reads userDataManager, including
        // onResume and onClick, depends on init having run first.
        userDataManager = new DataManager(this.getApplicationContext());
        title = getString(R.string.my);
        userTotalService = new UserBusiness();
        unreadCount = userDataManager.getUnreadTotal();

        // The receiver is registered on the host activity, not the fragment; onDestroy unregisters
        // it from that same activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.misavan.xjwifi.unread");
        getFragmentActivity().registerReceiver(unreadReceiver, intentFilter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The switch is on resultCode, not requestCode: results 0 and 1 both reload the cached
        // user into the header, and 902 carries a new phone number.
        switch (resultCode) {
            case 0: {
                loadLocalUserInfo();
                break;
            }
            case 1: {
                loadLocalUserInfo();
                break;
            }
            case 902: {
                if (intent != null) {
                    // The new number is masked here and posted to userInfoHandler, so the view
                    // update runs on the handler's thread, where the value is masked again.
                    String newPhone = intent.getExtras().getString("newPhone");
                    String maskPhone = maskPhone(newPhone);
                    Message msg = new Message();
                    msg.obj = maskPhone;
                    msg.what = 902;
                    this.userInfoHandler.sendMessage(msg);
                }
                break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_img: {

                // Chat needs a login: when offline the tap opens the password login screen
                // instead.
                if (userDataManager.isOnline(getApplicationContext())) {
                    startActivity(ChatMainFragmentActivity.class);
                } else {
                    startActivity(LoginByPwdActivity.class);
                }

                break;
            }
            case R.id.tv_phone: {

                dialPhone("400-000-0000");

                break;
            }
            case R.id.login_layout: {
                // Reads the stored user, not the views, and passes its id to the profile screen as
                // the userId extra.
                UserInfo user = userDataManager.loadCurrentUser(getApplicationContext());
                Intent intent = new Intent();
                intent.putExtra("userId", user.getId());
                startActivity(NewUserInfoActivity.class, intent);
                break;
            }
            case R.id.lin_card: {
                UserInfo user = userDataManager.loadCurrentUser(getApplicationContext());
                // Opens the wallet only when the cached user already has a payment password;
                // otherwise the user is sent to set one first.
                if (user.isHasPayPassword()) {
                    startActivity(MyWalletActivity.class);
                } else {
                    startActivity(PayPasswordSetActivity.class);
                }
                break;
            }
            case R.id.lin_coupons_card: {
                startActivity(MyCashRollActivity.class);
                break;
            }
            case R.id.lin_cashroll:
                Intent iGroupons = new Intent();
                iGroupons.putExtra("type", 0);
                startActivity(MyGrouponsFragmentActivity.class, iGroupons);
                break;

            // The four order cells all open WaitAppraiseOrderActivity with type 0 and way 0 and
            // differ only in state: 1 for waitpay_relay, 2 for othersure_relay, 3 for mysure_relay
            // and 5 for waitappraise_relay.
            case R.id.waitpay_relay:
                Intent iWaitPay = new Intent();
                iWaitPay.putExtra("type", 0);
                iWaitPay.putExtra("state", 1);
                iWaitPay.putExtra("way", 0);
                startActivity(WaitAppraiseOrderActivity.class, iWaitPay);
                break;
            case R.id.othersure_relay:
                Intent iOtherSure = new Intent();
                iOtherSure.putExtra("type", 0);
                iOtherSure.putExtra("state", 2);
                iOtherSure.putExtra("way", 0);
                startActivity(WaitAppraiseOrderActivity.class, iOtherSure);
                break;
            case R.id.mysure_relay:
                Intent iMySure = new Intent();
                iMySure.putExtra("type", 0);
                iMySure.putExtra("state", 3);
                iMySure.putExtra("way", 0);
                startActivity(WaitAppraiseOrderActivity.class, iMySure);
                break;
            case R.id.waitappraise_relay:
                Intent iWaitAppraise = new Intent();
                iWaitAppraise.putExtra("type", 0);
                iWaitAppraise.putExtra("state", 5);
                iWaitAppraise.putExtra("way", 0);
                startActivity(WaitAppraiseOrderActivity.class, iWaitAppraise);
                break;

            case R.id.tv_setting: {
                startActivity(SystemSetActivity.class);

                break;
            }
        }
    }

    /**
     * Pending userInfoHandler messages are dropped so that a late totals or phone message cannot
     * update the views of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销消息
        userInfoHandler.removeCallbacksAndMessages(null);
        // Any exception from unregistering, such as a receiver that was never registered, is
        // caught and ignored.
        try {
            if (unreadReceiver != null) {
                getFragmentActivity().unregisterReceiver(unreadReceiver);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public int onMyCreateView() {
        return R.layout.mian_my_lay;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Online resumes refresh and set loginPrompted. The first offline resume opens the login
        // screen; if the user comes back still offline, the next resume reports position 0 and
        // resets the flag. Because the online path sets the flag, the first offline resume after a
        // logout takes the position 0 branch; clearUserInfo runs on every offline resume.
        if (userDataManager.isOnline(getApplicationContext())) {

            refreshUserInfo();
            loginPrompted = true;
        } else {
            if (!loginPrompted) {
                startActivity(LoginByPwdActivity.class);
                loginPrompted = true;
            } else {
                if (ApiCallbacks.positionListener != null) {
                    ApiCallbacks.positionListener.onPosition(0);

                }
                loginPrompted = false;

            }
            clearUserInfo();
        }
    }

    /**
     * Does nothing when offline. It binds the cached user at once, then asks UserBusiness for
     * totals with userInfoHandler as the target, whose what 0 branch expects a UserTotalInfo in
     * obj.
     */
    public void refreshUserInfo() {
        if (userDataManager.isOnline(getApplicationContext())) {
            loadLocalUserInfo();
            userTotalService.fetchTotalInfo(userInfoHandler, getApplicationContext());
        }
    }
}
