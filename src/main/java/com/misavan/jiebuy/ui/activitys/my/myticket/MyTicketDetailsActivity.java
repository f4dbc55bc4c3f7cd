/*
 * Shows one ticket, passed in as a serialized MyTicketInfo, and drives its face-photo and QR
 * actions. init reads the ticket, and buildData fills the views and copies the ticket's id into
 * ticketId. Button clicks branch on the ticket's registState and end time. Taking a face photo
 * runs through handler as a chain of messages: 2 picks a file path and opens the picker, 10
 * uploads the photo, 2000005 calls giveTicket with the returned file id, and 2000001 sets the
 * ticket to state 2 and redraws. A separate cancelHandler receives the useTicket reply.
 */
package com.misavan.jiebuy.ui.activitys.my.myticket;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.MyTicketInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.dialog.FaceDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.photo.UpPhoto;
import com.misavan.jiebuy.ui.activitys.qrcode.QrCodeEncoder;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.FileNameUtil;
import com.misavan.jiebuy.util.Md5Utils;
import com.misavan.slowjournalism.R;

public class MyTicketDetailsActivity extends UpPhoto{
    private TextView nameView;//门票名
    private TextView priceView;//票价
    private TextView dateView;//门票有效期
    private TextView codeView;//核销码

    private Button deleteButton;
    private Button faceButton;//刷脸
    private Button qrButton;
    /**
     * The ticket on screen; the handlers change its state and avatar locally, then call buildData
     * to redraw.
     */
    private MyTicketInfo ticketInfo;
    private UserBusiness dataService = new UserBusiness();
    private LoadingDialog loadingDialog;//旋转中对话框
    /**
     * Copied from ticketInfo in buildData, so it stays 0 until buildData has run with a ticket;
     * giveTicket and useTicket both send it.
     */
    private long ticketId;
    /**
     * Shared by the face and QR dialogs; each show replaces the previous reference.
     */
    private FaceDialog qrDialog;
    private DataManager dataManager;
    /**
     * Directory and name of the QR image file, set in init. The name is fixed, so each encode
     * overwrites the previous file.
     */
    private String qrDir = "";
    private String qrFileName = "";


    /**
     * 头像文件
     */
    private long avatarFileId;
    /**
     * Handles the photo chain plus -1 and 0, which only close the loading dialog and toast msg.obj
     * as text.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    dismissLoading();
                    CommonUtils.showToastIfNotEmpty(
                            getApplicationContext(), String.valueOf(msg.obj));
                    break;
                case 0:
                    dismissLoading();
                    CommonUtils.showToastIfNotEmpty(
                            getApplicationContext(), String.valueOf(msg.obj));
                    break;
                // 上传头像成功
                case 2000001:
                    dismissLoading();
                    CommonUtils.showToastIfNotEmpty(
                            getApplicationContext(), String.valueOf(msg.obj));
                    ticketInfo.setAvaterId(avatarFileId);
                    ticketInfo.setRegistState(2);
                    // buildData redraws from the updated ticketInfo, so the face button follows
                    // the new state.
                    buildData();
                    break;
                // 选择上传头像
                case 2:
                    // Builds a new file name from the MD5 of the current time and the current
                    // user's id, plus .jpg, so each photo gets its own path; getCurrentUser() must
                    // be non-null here.
                    String filePath = FileNameUtil.buildFileName(Md5Utils.md5(("" + System.currentTimeMillis())), getApplicationContext(),
                            String.valueOf(dataManager.getCurrentUser().getId())) + ".jpg";
                    MyTicketDetailsActivity.this.setImagePath(filePath);
                    showPickDialog();
                    break;
                // 拍照完毕,开始上传照片
                case 10:
                    dismissPickDialog();
                    // 开始上传头像
                    loadingDialog = new LoadingDialog(MyTicketDetailsActivity.this);
                    // msg.obj carries the path from onPhotoSelected, and the size string asks for
                    // a height and width of 500. The loading dialog opened just above is closed
                    // when -1, 0 or 2000001 arrives.
                    dataService.uploadFile(handler, getApplicationContext(), dataManager.getCurrentUser().getId(),
                            String.valueOf(msg.obj), "[{height:500,width:500}]");
                    break;
                // 上传头像,保存到服务器
                case 2000005:
                    // The upload result carries the file id in the message's data bundle under
                    // "fileId"; getLong returns 0 if the key is missing.
                    Bundle b = msg.getData();
                    avatarFileId = b.getLong("fileId");
                    // The reply to giveTicket comes back to this same handler.
                    dataService.giveTicket(handler, getApplicationContext(), ticketId, avatarFileId);
                    break;
            }
        }
    };
    /**
     * Receives only the useTicket reply. On 0 the ticket goes back to registState 1 with avatar id
     * 0 and is redrawn; on -1 it just toasts msg.obj.
     */
    private Handler cancelHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case -1:
                    dismissLoading();
                    CommonUtils.showToastIfNotEmpty(
                            getApplicationContext(), String.valueOf(msg.obj));
                    break;
                case 0:
                    dismissLoading();
                    CommonUtils.showToastIfNotEmpty(
                            getApplicationContext(), "");
                    ticketInfo.setRegistState(1);
                    ticketInfo.setAvaterId(0);
                    buildData();
                    break;
            }
        }
    };
    /**
     * Checks for null and then clears the field, so calling it twice, or with no dialog open, does
     * nothing.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    /**
     * The cancel button is always shown, but the submit button only while the ticket's end time is
     * in the future. Both buttons route their clicks to this activity's onClick.
     */
    private void showFaceDialog(MyTicketInfo info) {
        qrDialog = new FaceDialog(getWindow().getContext());
        qrDialog.showFace(info.getAvaterId());
        qrDialog.setButton(R.id.cancel_butt, "", this, 0);

        if(info.getEndTime()>System.currentTimeMillis()){
            qrDialog.setButton(R.id.submit_butt, "",this, 0);
        }else{
            qrDialog.hideButton(R.id.submit_butt);
        }
    }

    private void showQrCode(final MyTicketInfo info) {
        qrDialog = new FaceDialog(getWindow().getContext());
        // Encoding and writing the 500 by 500 image run off the main thread. Only a successful
        // encode loads the file, and that step goes through runOnUiThread because views may only
        // be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(QrCodeEncoder.encode(CommonUtils.toSafeString(info.getTheCode()),
                        500, 500, null, qrDir, qrFileName)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrDialog.getFaceImage().setImageBitmap(BitmapFactory.decodeFile(qrDir+qrFileName));
                        }
                    });
                }

            }
        }).start();

        // The code text appears at once, while the image appears later, when the background encode
        // finishes.
        qrDialog.showQrNumber(info.getTheCode());
    }
    // 选服拍照完成回调
    @Override
    public void onPhotoSelected(String filePath) {
        // Hands the picked path to handler as message 10, so the upload starts on the handler's
        // thread.
        Message msg = new Message();
        msg.obj = filePath;
        msg.what = 10;
        handler.sendMessage(msg);
    }

    @Override
    protected void buildConvertView() {
        nameView =(TextView) findViewById(R.id.name_tv);
        priceView =(TextView) findViewById(R.id.subtotal_tv);
        dateView=(TextView) findViewById(R.id.date_tv);
        codeView=(TextView) findViewById(R.id.ticketCode_tv);
        deleteButton =(Button) findViewById(R.id.delete_btn);
        faceButton =(Button) findViewById(R.id.faceImg_btn);
        qrButton =(Button) findViewById(R.id.QRImg_btn);
    }

    @Override
    protected void buildData() {
        // Does nothing when ticketInfo is null, which happens if the extras lack a "myTicketInfo"
        // entry.
        if(ticketInfo!=null){
            ticketId =  ticketInfo.getId();
            nameView.setText(ticketInfo.getName());
            priceView.setText(""+ticketInfo.getPrice());
            dateView.setText(""+ DateUtils.formatNextDay(ticketInfo.getEndTime(), "yyyy-MM-dd")+"");
            codeView.setText(""+ticketInfo.getTheCode());
            deleteButton.setVisibility(View.GONE);
            // Each of the four registration states sets the face button text; any other state
            // leaves it unchanged.
            switch (ticketInfo.getRegistState()){
                case 1:
                    faceButton.setText("");
                    break;
                case 2:
                    faceButton.setText("");
                    break;
                case 3:
                    faceButton.setText("");
                    break;
                case 4:
                    faceButton.setText("");
                    break;
            }
        }
    }

    @Override
    protected void buildListeners() {
        deleteButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        qrButton.setOnClickListener(this);
    }

    @Override
    protected void init() {
        super.init();
        isShowBack =true;
        isShowTitle =true;
        title="";
        // Supplies the current user for the photo file name and the upload call.
        dataManager = new DataManager(getApplicationContext());
        // an empty path cannot be written
        qrDir = getCacheDir() + "/";
        qrFileName = "ticket_qrcode.jpg";
        // With no extras at all, the activity toasts and finishes; getSerializable returns null
        // when the key is absent.
        if(getIntent().getExtras()!=null){
            ticketInfo= (MyTicketInfo) getIntent().getExtras().getSerializable("myTicketInfo");
        }else{
            CommonUtils.showToastIfNotEmpty(getApplicationContext(),"没有门票信息！");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.faceImg_btn:
                // States 1 and 4 start the photo flow only while the ticket is unexpired, and an
                // expired ticket only gets a toast. States 2 and 3 open the face dialog, and other
                // states do nothing.
                switch (ticketInfo.getRegistState()){
                    case 1:
                        if(ticketInfo.getEndTime()>System.currentTimeMillis()){
                            handler.sendEmptyMessage(2);
                        }else {
                            CommonUtils.showToastIfNotEmpty(getApplicationContext(),"");
                        }
                        break;
                    case 2:
                        showFaceDialog(ticketInfo);
                        break;
                    case 3:
                        showFaceDialog(ticketInfo);
                        break;
                    case 4:
                        if(ticketInfo.getEndTime()>System.currentTimeMillis()){
                            handler.sendEmptyMessage(2);
                        }else {
                            CommonUtils.showToastIfNotEmpty(getApplicationContext(),"");
                        }
                        break;
                }
                break;
            case R.id.QRImg_btn:
                showQrCode(ticketInfo);
                break;
            // Reached from the face dialog's cancel button: it closes the dialog, sends useTicket
            // for ticketId and shows a loading dialog that cancelHandler later closes.
            case R.id.cancel_butt:
                if (qrDialog != null) {
                    qrDialog.dismiss();
                }
                dataService.useTicket(cancelHandler,getApplicationContext(),ticketId);
                loadingDialog = new LoadingDialog(this);
                break;
            // Reached from the face dialog's submit button, which only exists for unexpired
            // tickets; it restarts the photo flow through message 2.
            case R.id.submit_butt:
                if (qrDialog != null) {
                    qrDialog.dismiss();
                }
                // 显示拍照对话框
                handler.sendEmptyMessage(2);

                break;
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_myticket_details);
	}
}
