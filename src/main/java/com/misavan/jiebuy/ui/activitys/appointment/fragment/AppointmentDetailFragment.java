/*
 * Shows one appointment's details as a list header above a paged list of its comments, and handles
 * the actions on that appointment. init reads the appointment from the arguments, takes the saved
 * location and asks AppointmentService for details. dataHandler receives that reply under code 0,
 * and bindAppointment fills the header views that onListViewReady created. Comments load through
 * loadData into the inherited messageHandler, while CommentAdapter posts reply, delete and profile
 * requests back to dataHandler. Header clicks go from onClick to clickListener, and report replies
 * arrive at reportHandler, which closes the report dialog.
 */
package com.misavan.jiebuy.ui.activitys.appointment.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.CommentService;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.CommentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentDetails;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentModify;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.activitys.my.userinfo.NewUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.appointment.CommentAdapter;
import com.misavan.jiebuy.ui.appointment.TypeListAdapter;
import com.misavan.jiebuy.ui.easeui.ChatIdUtils;
import com.misavan.jiebuy.ui.easeui.officialchat.OfficialChatActivity;
import com.misavan.jiebuy.util.ActivityNavigator;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.slowjournalism.R;

public class AppointmentDetailFragment extends CachedRefreshListFragment<CommentInfo> {

    /**
     * Views of the report dialog, rebuilt on every showReportDialog call; typeDialog is the one
     * reportHandler dismisses when a report reply arrives.
     */
    private ListView typeListView;
    private Dialog typeDialog;
    private TextView tvDialogTitle;
    private TypeListAdapter typeAdapter;
    private View dialogView;
    private View viewLine;

    /**
     * Request code for the edit screen; onActivityResult accepts a result only when it carries
     * this code.
     */
    int requestCode = 1;
    //评论
    private CommentService commentService = new CommentService();
    /**
     * Set from the fragment arguments in init and replaced by each detail reply (code 0 in
     * dataHandler); the shop and edit buttons read it.
     */
    private AppointmentInfo appointmentInfo;
    /**
     * Id sent with detail, comment and report requests; stays 0 when the arguments hold no
     * appointment.
     */
    private long activityId;
    private AppointmentService appointmentService = new AppointmentService();
    private LocationService locationService = new LocationService();
    /**
     * Copied from the saved location in init and sent with every detail request; 0.0 until then.
     */
    private double longitude = 0.0;
    private double latitude = 0.0;
    private CommentAdapter commentAdapter;
    /**
     * Comment total handed to the adapter; onCountUpdated overwrites it only with a non-zero
     * count.
     */
    private int commentType;
    private LoadingDialog loadingDialog;

    /**
     * Created in buildConvertData and read only by updateFooterAndScroll; every other current-user
     * check goes through userDataStore.
     */
    private DataManager userDataCache;
    /**
     * Owner of the appointment, set by bindAppointment; compared with the current user to pick the
     * visible buttons and to decide whether profile screens get a userId.
     */
    private long userId;
    /**
     * Falls back to the owner id as text when the appointment has no nickname; also sent to the
     * chat screen.
     */
    private String nickName;
    private RelativeLayout rlContent;
    private View rootView;
    /**
     * Sign-up count, kept so resetData and applyExtras can rewrite the text after restyling it.
     */
    private int joinCount;
    /**
     * Avatar path; null or "0" means the default portrait is shown. The chat button also parses it
     * as a long.
     */
    private String logo;

    private FrameLayout flContainer;
    private View headerView;

    public RoundImageView avatarView;
    public TextView tvNickname, tvAge, tvConstellation;
    public TextView tvShopName;
    public TextView tvActivityTitle;
    public TextView tvAddress;
    public TextView tvDate, tvContent;
    public TextView tvComments;
    public TextView tvCreditNum, tvVisitor;
    public TextView tvDistance;
    public TextView tvType, tvTypeDesc;
    public TextView tvSexNumber;
    public TextView tvSignUp;
    public TextView tvCommentsNum;
    public Button btnShopDetails, btnChat, btnReport, btnEditAppo;
    private DataManager userDataStore = new DataManager();
    /**
     * Single-bit masks tested against getAllStates() in bindAppointment; for example a state of
     * 0x0035 has all four bits set.
     */
    private int flagMgmt = 0x0020;
    private int flagJoinable = 0x0010;
    private int flagSignedUp = 0X0004;
    private int flagClosed = 0X0001;

    /**
     * Label and number pairs given to TypeListAdapter for the report dialog; the click handler in
     * showReportDialog sends position plus one as the type, together with the same label.
     */
    private Object[][] reportReasons = {{"酒托/饭托", 4001}, {"骚扰", 4002}, {"色情", 4003}, {"广告", 4002}, {"虚假信息", 4002}};

    /**
     * Receives report replies: -1 shows the error text carried in msg.obj and 0 shows a success
     * toast; both close typeDialog.
     */
    private Handler reportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1: {
                    Toast.makeText(getApplicationContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    typeDialog.dismiss();
                }
                break;
                case 0: {
                    Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
                    typeDialog.dismiss();
                }
                default:
                    break;
            }
        }
    };

    private AppointmentService reportService;


    /**
     * Puts a drawable on the left of a text view at its intrinsic size; setBounds is needed
     * because setCompoundDrawables draws with the drawable's existing bounds. Does nothing when no
     * activity is attached.
     */
    private void setDrawableLeft(int rId, TextView tView) {
        if (getFragmentActivity() != null) {
            Resources res = getAcitvityResources();
            Drawable imgs = res.getDrawable(rId);
            imgs.setBounds(0, 0, imgs.getMinimumWidth(), imgs.getMinimumHeight());
            tView.setCompoundDrawables(imgs, null, null, null);
        }
    }

    /**
     * Looks up the header widgets and routes their clicks to this fragment's onClick.
     * bindAppointment writes to these fields, so this must run before a detail reply is bound.
     */
    private void initViews(View view) {
        avatarView = (RoundImageView) view.findViewById(R.id.iv_avatar);
        tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
        tvAge = (TextView) view.findViewById(R.id.tv_age);
        tvConstellation = (TextView) view.findViewById(R.id.tv_constellation);
        tvActivityTitle = (TextView) view.findViewById(R.id.tv_activity_title);
        // Title and content are allowed to wrap over several lines.
        tvActivityTitle.setSingleLine(false);
        tvShopName = (TextView) view.findViewById(R.id.tv_shop_name);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        tvSexNumber = (TextView) view.findViewById(R.id.tv_sexnumber);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvCreditNum = (TextView) view.findViewById(R.id.tv_credit_num);
        tvDistance = (TextView) view.findViewById(R.id.tv_distance);
        tvType = (TextView) view.findViewById(R.id.tv_type);
        tvVisitor = (TextView) view.findViewById(R.id.tv_visitor);
        tvSignUp = (TextView) view.findViewById(R.id.tv_sign_up);
        tvTypeDesc = (TextView) view.findViewById(R.id.tv_type_desc);
        tvComments = (TextView) view.findViewById(R.id.tv_comments);
        tvCommentsNum = (TextView) view.findViewById(R.id.tv_comments_num);
        btnShopDetails = (Button) view.findViewById(R.id.btn_shop_details);
        btnChat = (Button) view.findViewById(R.id.mBtn_chat);
        btnEditAppo = (Button) view.findViewById(R.id.btn_edit_appo);
        btnReport = (Button) view.findViewById(R.id.mBtn_report);
        rlContent = (RelativeLayout) view.findViewById(R.id.rl_content);
        rlContent.setVisibility(View.VISIBLE);
        tvContent.setSingleLine(false);
        btnReport.setOnClickListener(this);
        btnEditAppo.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        btnShopDetails.setOnClickListener(this);
        tvNickname.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    /**
     * Fills the header from a detail reply. An appointment with a null or empty title is treated
     * as not found and only produces a toast. The owner keeps the edit button, while other users
     * keep chat and report instead.
     */
    private void bindAppointment(AppointmentInfo appointment) {
        if (appointment.getTitle() != null && !appointment.getTitle().equals("")) {
            userId = appointment.getUserId();
            logo = appointment.getLogo();
            if (userDataStore.loadCurrentUser(getFragmentActivity()).getId() == userId) {
                btnChat.setVisibility(View.GONE);
                btnReport.setVisibility(View.GONE);
            } else {
                btnEditAppo.setVisibility(View.GONE);
            }
            if (logo != null && !"0".equals(logo)) {
                ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileThumbUrlByPath(logo), avatarView);
            } else {
                avatarView.setImageResource(R.drawable.head_portrait_);
            }
            if (appointment.getConsName() != null && !appointment.getConsName().equals("")) {
                tvConstellation.setText(appointment.getConsName());
            } else {
                tvConstellation.setText("未知");
            }
            if (appointment.getNikeName() == null || appointment.getNikeName().equals("")) {
                nickName = String.valueOf(userId);
            } else {
                nickName = appointment.getNikeName();
            }
            tvNickname.setText(nickName);
            joinCount = appointment.getJoinCount();
            tvSignUp.setText(String.valueOf(joinCount));
            // Only the code "10001" selects the male icon and blue background; any other value,
            // null included, gets the female styling.
            if (appointment.getSexCode() != null && appointment.getSexCode().equals("10001")) {
                setDrawableLeft(R.drawable.male_icons, tvAge);
                tvAge.setBackgroundResource(R.drawable.gender_bule_rectangle_big);
            } else {
                setDrawableLeft(R.drawable.female_icons, tvAge);
                tvAge.setBackgroundResource(R.drawable.gender_pink_rectangle_big);
            }
            tvAge.setText(String.valueOf(appointment.getAge()));
            tvActivityTitle.setText(appointment.getTitle());
            // Distances of 1000 or more are divided by 1000 and shown with "km"; smaller ones are
            // shown in metres.
            if (appointment.getDis() >= 1000) {
                tvDistance.setText(appointment.getDis() / 1000 + "km");
            } else {
                tvDistance.setText(appointment.getDis() + "m");
            }
            tvShopName.setText(appointment.getShopName());
            tvContent.setText(appointment.getContent());
            tvAddress.setText(appointment.getAddress());
            tvComments.setText(String.valueOf(appointment.getReplyCount()));
            // 6001 and 6002 select the two specific target labels; any other value shows the
            // unrestricted one.
            if (appointment.getObjType() == 6001) {
                tvSexNumber.setText("活动对象:男");
            } else if (appointment.getObjType() == 6002) {
                tvSexNumber.setText("活动对象:女");
            } else {
                tvSexNumber.setText("活动对象:不限");
            }
            tvDate.setText(DateUtils.formatDate(appointment.getStartDatetime(), "yyyy-MM-dd HH:mm"));
            tvCreditNum.setText(String.valueOf(appointment.getCreditCount()));
            tvVisitor.setText(String.valueOf(appointment.getSeeCount()));
            tvType.setText(appointment.getInviteStyleName());
            tvTypeDesc.setText(appointment.getTypeName());
            tvCommentsNum.setText("共" + appointment.getReplyCount() + "条评论");
            // The management bit is checked first and the closed bit decides inside it; otherwise
            // signed-up or not sets the text, and the closed bit then overrides it. Example:
            // 0x0021 hides edit and shows a disabled expired button, while 0x0005 first styles the
            // count as signed up, then disables the button with the closed text.
            int states = appointment.getAllStates();
            if (hasFlag(states, flagMgmt)) {
                if (hasFlag(states, flagClosed)) {
                    btnEditAppo.setVisibility(View.GONE);
                    ((AppointmentDetails) getFragmentActivity()).updateSignUpButton("已过期", 1, false);
                } else {
                    ((AppointmentDetails) getFragmentActivity()).updateSignUpButton("活动管理", 1, true);
                }
            } else {
                if (hasFlag(states, flagSignedUp)) {
                    ((AppointmentDetails) getFragmentActivity()).updateSignUpButton("已报名", 3, true);
                    applyExtras();
                } else {
                    ((AppointmentDetails) getFragmentActivity()).updateSignUpButton("报名", 2, true);
                    resetData();
                }
                if (hasFlag(states, flagClosed)) {
                    ((AppointmentDetails) getFragmentActivity()).updateSignUpButton("约会已关闭", 4, false);
                }
            }
            // The 0x0010 bit alone decides the value passed to the activity's setCollected.
            if (hasFlag(states, flagJoinable)) {
                ((AppointmentDetails) getFragmentActivity()).setCollected(true);
            } else {
                ((AppointmentDetails) getFragmentActivity()).setCollected(false);
            }
        } else {
            ToastUtils.showToast(getApplicationContext(), "没有找到活动信息");
        }
    }

    private Handler dataHandler = new Handler() {
        // Target of the last reply request, kept between messages.
        private long replyUserId;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Error reply: closes any loading dialog and shows msg.obj as text when it is not
                // empty.
                case -1: {
                    dismissLoading();
                    CommonUtils.showToastIfNotEmpty(getFragmentActivity(), String.valueOf(msg.obj));
                }
                break;
                // Reply request from the adapter: the bundle carries the target user's id and name
                // plus a list position; the activity opens its reply input and the list scrolls to
                // that item.
                case 2000001: // 回复
                    Bundle bundle = msg.getData();
                    replyUserId = bundle.getLong("comtReplyUserId");
                    int position = bundle.getInt("position");
                    String userName = bundle.getString("commentUserName");
                    ((AppointmentDetails) getFragmentActivity()).showReply(userName, replyUserId);
                    getListView().setSelection(position);
                    break;
                // Deletion reply: closes the loading dialog from deleteComment and sends code
                // 1000001, the same code buildConvertData sends.
                case 2000003: // 删帖
                    dismissLoading();
                    messageHandler.sendEmptyMessage(1000001);
                    ToastUtils.showToast(getFragmentActivity(), "删除评论成功！");
                    break;
                // Detail reply: stored in the field first, because the shop and edit buttons read
                // it, then bound to the header.
                case 0:
                    AppointmentInfo appointmentInfo = (AppointmentInfo) msg.obj;
                    AppointmentDetailFragment.this.appointmentInfo = appointmentInfo;
                    bindAppointment(appointmentInfo);
                    break;
                // Profile request: the current user's own profile opens without a userId extra,
                // while anyone else's gets the id.
                case 2000004: {
                    if (userDataStore.getCurrentUser().getId() == msg.getData().getLong("userId")) {
                        ActivityNavigator.startActivityOfClass(getFragmentActivity(), NewUserInfoActivity.class);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("userId", msg.getData().getLong("userId"));
                    intent.setClass(getFragmentActivity(), NewUserInfoActivity.class);
                    startActivity(intent);
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * True only when every bit of flag is set in total, e.g. hasFlag(0x0035, 0x0020) is true and
     * hasFlag(0x0005, 0x0020) is false.
     */
    private boolean hasFlag(int total, int flag) {
        return (total & flag) == flag;
    }

    /**
     * Passes the comment id to listCommentsCount with dataHandler as the reply target;
     * deleteComment calls it after confirmation.
     */
    private void loadDetailById(long commentId) {
        commentService.listCommentsCount(dataHandler, getFragmentActivity(), commentId);
    }


    @Override
    public void onCountUpdated(int commentCount) {
        // A count of zero is ignored, so the adapter keeps its previous total.
        if (commentCount != 0) {
            commentType = commentCount;
            commentAdapter.setTotalCount(commentType);
            commentAdapter.notifyDataSetChanged();
        }
    }

    public static AppointmentDetailFragment newInstance() {
        AppointmentDetailFragment fragment = new AppointmentDetailFragment();
        return fragment;
    }


    public void deleteComment(final long commentId) {
        // Builds a confirm and cancel dialog. Confirm stores a LoadingDialog so dismissLoading can
        // close it when dataHandler gets the reply, then sends the request and closes this dialog.
        final CustomAlertDialog dialog = new CustomAlertDialog(getFragmentActivity());
        dialog.setMessage(R.string.text_delete_comment);
        dialog.setButton(R.id.submit_butt, getString(R.string.query),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadingDialog = new LoadingDialog(getFragmentActivity(), "正在删除");
                        loadDetailById(commentId);
                        dialog.dismiss();
                    }
                }, 0);
        dialog.setButton(R.id.cancel_butt, getString(com.hyphenate.easeui.R.string.cancel),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, 0);

    }


    private void dismissLoading() {
        // Nulling the field makes any later call a no-op until a new loading dialog is stored.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Shared click handler for the header widgets registered in initViews.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Avatar and nickname both open the owner's profile.
                case R.id.iv_avatar:
                    updateFooterAndScroll();
                    break;
                case R.id.tv_nickname:
                    updateFooterAndScroll();
                    break;
                case R.id.mBtn_chat:
                    // Opens chat with the owner. The chat user id is ChatIdUtils.PREFIX followed
                    // by the numeric id, and logo is parsed as a long for headIndex.
                    Intent intent = new Intent();
                    intent.putExtra("userId", ChatIdUtils.PREFIX + userId);
                    intent.putExtra("id", String.valueOf(userId));
                    intent.putExtra("name", nickName);
                    intent.putExtra("headIndex", Long.parseLong(logo));
                    intent.setClass(getActivity(),
                            OfficialChatActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_shop_details:
                    Intent shop_intent = new Intent();
                    shop_intent.putExtra("shopId", appointmentInfo.getShopId());
                    ActivityNavigator.startActivityWithIntent(getFragmentActivity(), ShopFragmentActivity.class, shop_intent);
                    break;
                case R.id.btn_edit_appo:
                    //此处加入编辑约会页面
                    Intent editIntent = new Intent();
                    // Writes activityId back into the appointment before handing it to the edit
                    // screen; onActivityResult applies what that screen returns.
                    appointmentInfo.setActivityId(activityId);
                    editIntent.putExtra("appoInfo", appointmentInfo);

                    startActivityForResult(AppointmentModify.class, editIntent, requestCode);
                    break;
                case R.id.mBtn_report:
                    showReportDialog();
                default:
                    break;
            }
        }
    };

    @Override
    protected BaseItemAdapter<CommentInfo> createAdapter() {
        // Kept in a field so onCountUpdated and sendCacheRequest can reach it; commentType
        // supplies the initial total.
        commentAdapter = new CommentAdapter(getFragmentActivity(), dataHandler, commentType);
        return commentAdapter;
    }

    @Override
    public void onListViewReady(ListView lv) {
        // The header holds every appointment widget; initViews runs right after inflation so that
        // bindAppointment can write to them.
        LayoutInflater inflater = (LayoutInflater) getFragmentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.item_activity_details, null);
        lv.addHeaderView(headerView);
        initViews(headerView);
    }

    @Override
    protected void loadData() {
        // Requests a page of comments for this appointment into the inherited messageHandler,
        // using the start index minus one as the offset.
        commentService.listComments(messageHandler, getApplicationContext(), activityId, getStartIndex() - 1, getPageSize());
    }

    @Override
    protected void onListItemClick(Object data) {
    }

    @Override
    protected void onListItemLongClick(Object data) {
        // A long press offers deletion only on comments written by the current user.
        if (data != null) {
            CommentInfo comment = (CommentInfo) data;
            if (comment.getaComtUserId() == userDataStore.getCurrentUser().getId()) {
                deleteComment(comment.getaComtId());
            }
        }
    }

    @Override
    protected void buildConvertData() {
        // After the base setup, sends 1000001 to the inherited messageHandler, the same code sent
        // after a comment is deleted.
        super.buildConvertData();
        userDataCache = new DataManager();
        messageHandler.sendEmptyMessage(1000001);
    }

    @Override
    protected void buildConvertView(View rootView) {
        super.buildConvertView(rootView);
        flContainer = (FrameLayout) rootView.findViewById(R.id.fra_container);
        // Makes the container's foreground fully transparent (alpha 0).
        flContainer.getForeground().setAlpha(0);

    }

    @Override
    protected void buildListeners() {
        super.buildListeners();
    }

    public void sendCacheRequest() {
        // Always reloads details; comments are reloaded only once the adapter exists.
        appointmentService.loadAppointmentDetailByLocation(dataHandler, getApplicationContext(), activityId, latitude, longitude);
        if (commentAdapter != null) {
            loadData();
            commentAdapter.notifyDataSetChanged();
        }
    }

    public void resetData() {
        // Grey icon and text for a user who has not signed up; applyExtras applies the blue
        // signed-up style.
        setDrawableLeft(R.drawable.friends_p_icons_before, tvSignUp);
        tvSignUp.setTextColor(getAcitvityResources().getColor(R.color.fAAAAAA));
        tvSignUp.setText(String.valueOf(joinCount));
    }

    public void applyExtras() {
        setDrawableLeft(R.drawable.friends_p_icons_pressed, tvSignUp);
        tvSignUp.setText(String.valueOf(joinCount));
        tvSignUp.setTextColor(getAcitvityResources().getColor(R.color.blue_0e9));
    }

    public void appendData() {
        // appendData and onLoadFinished both only re-request details, so the header is refreshed
        // after list loads.
        appointmentService.loadAppointmentDetailByLocation(dataHandler, getApplicationContext(), activityId, latitude, longitude);
    }

    @Override
    public void onLoadFinished() {
        appointmentService.loadAppointmentDetailByLocation(dataHandler, getApplicationContext(), activityId, latitude, longitude);
    }

    @Override
    protected void init() {
        super.init();
        // activityId stays 0 when the arguments hold no appointment, and the detail request is
        // still sent. The report service is created here, so reporting needs init to have run.
        appointmentInfo = (AppointmentInfo) getArguments().getSerializable(AppointmentDetails.EXTRA_APPOINTMENT_INFO);
        if (appointmentInfo != null) {
            activityId = appointmentInfo.getId();
        }
        LocationInfo location = locationService.getSavedLocation(getApplicationContext());
        longitude = location.getLongitude();
        latitude = location.getLatitude();
        appointmentService.loadAppointmentDetailByLocation(dataHandler, getApplicationContext(), activityId, latitude, longitude);
        reportService = new AppointmentService();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying this fragment's request code, RESULT_OK and data are used. The
        // returned credit count is added to the stored one, e.g. 10 stored plus 5 returned shows
        // 15, while title and content are replaced.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            AppointmentInfo appointmentInfo = (AppointmentInfo) data.getSerializableExtra("result_appoInfo");
            this.appointmentInfo.setCreditCount(this.appointmentInfo.getCreditCount() + appointmentInfo.getCreditCount());
            this.tvActivityTitle.setText(appointmentInfo.getTitle());
            this.tvContent.setText(appointmentInfo.getContent());
            this.tvCreditNum.setText(String.valueOf(this.appointmentInfo.getCreditCount()));
        }
    }

    @Override
    public void onClick(View v) {
        clickListener.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused; removing it from a previous parent avoids the
        // exception Android throws when a view that already has a parent is added again.
        if (rootView == null) {
            rootView = super.onCreateView(R.layout.appointment_list, inflater, container, savedInstanceState);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void updateFooterAndScroll() {
        Intent intent = new Intent();
        // Opens the owner's profile; the userId extra is left out when the owner is the current
        // user.
        if (userDataCache.loadCurrentUser(getFragmentActivity()).getId() != userId) {
            intent.putExtra("userId", userId);
        }
        intent.setClass(getFragmentActivity(), NewUserInfoActivity.class);
        startActivity(intent);
    }

    /**
     * 举报类型
     */
    private void showReportDialog() {
        // Inflates a new dialog view on each call and shows the title and divider, which the
        // shared layout otherwise may hide.
        dialogView = getFragmentActivity().getLayoutInflater().inflate(R.layout.dialog_appo_type, null);
        typeListView = (ListView) dialogView.findViewById(R.id.list_view);
        tvDialogTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        viewLine = dialogView.findViewById(R.id.view_line);
        tvDialogTitle.setVisibility(View.VISIBLE);
        viewLine.setVisibility(View.VISIBLE);
        typeAdapter = new TypeListAdapter(getFragmentActivity(), reportReasons);
        typeListView.setAdapter(typeAdapter);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions 0 to 4 send report types 1 to 5 with the matching label; replies go to
                // reportHandler, which closes this dialog.
                switch (position) {
                    case 0:
                        reportService.publishActivityContent(reportHandler, getApplicationContext(), 1, "酒托/饭托", activityId);
                        break;
                    case 1:
                        reportService.publishActivityContent(reportHandler, getApplicationContext(), 2, "骚扰", activityId);
                        break;
                    case 2:
                        reportService.publishActivityContent(reportHandler, getApplicationContext(), 3, "色情", activityId);
                        break;
                    case 3:
                        reportService.publishActivityContent(reportHandler, getApplicationContext(), 4, "广告", activityId);
                        break;
                    case 4:
                        reportService.publishActivityContent(reportHandler, getApplicationContext(), 5, "虚假信息", activityId);
                        break;
                    default:
                        break;
                }
            }
        });
        typeDialog = new Dialog(getFragmentActivity(), R.style.CustomDialog);
        typeDialog.setContentView(dialogView);
        // Tapping outside closes the dialog without sending a report.
        typeDialog.setCanceledOnTouchOutside(true);
        typeDialog.show();
    }

}
