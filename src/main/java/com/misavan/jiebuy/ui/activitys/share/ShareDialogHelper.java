/*
 * Builds a bottom-anchored share sheet that sends the content from setShareContent or
 * setShareContentWithImage to the Wechat, WechatMoments, QQ or QZone platform, to the SMS composer
 * or to the clipboard. The same sheet also holds reading settings: a font-size seek bar with five
 * size labels, and a night-mode check box. Buttons and size labels all route through onClick. The
 * seek bar and check box write to the "AppSkinType" preferences and then call
 * ShareDialogCallback.refresh so the host can redraw. Share content must be set before a button is
 * pressed, because each share method reads the fields at that moment.
 */
package com.misavan.jiebuy.ui.activitys.share;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

import java.util.HashMap;

/**
 * One instance is both the click listener for the sheet's views and the default result listener
 * for platform shares.
 */
public class ShareDialogHelper implements View.OnClickListener, PlatformActionListener {
    /**
     * URL, title and text are used by every channel; SMS and clipboard send the text followed by
     * the URL.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareText;
    
    
    

    /**
     * Read only by the shareImageTo* methods, which onClick picks when both imageUrl and
     * imageAddress are empty.
     */
    private String localImagePath;
    /**
     * When non-null it replaces this object as the result listener on every platform share, so
     * this class's onComplete, onError and onCancel, and their dismissDialog calls, do not run.
     */
    private PlatformActionListener platformListener;
    
    /**
     * imageUrl wins when non-empty; otherwise imageAddress is turned into a thumbnail URL through
     * ImageLoaderHelper.buildFileThumbUrlByPath.
     */
    private String imageUrl;
    private String imageAddress;
    
    /**
     * Both are looked up only when showShareDialog builds a new dialog; restoreSettings and the
     * size-label branches of onClick dereference them.
     */
    private SeekBar fontSeekBar;
    private CheckBox nightLightCheck;

    /**
     * Kept between calls so a hidden dialog can be shown again, and so share, SMS and copy can
     * dismiss it.
     */
    private AlertDialog dialog;
    private Context context;
    
    private ShareDialogCallback callback;
    
    /**
     * Opened lazily from "AppSkinType" by whichever of restoreSettings, saveSkinType or
     * saveFontSize runs first; being public, a caller may also assign it beforehand.
     */
    public SharedPreferences prefs;
    
    private int skinValue=0;
    
    
    /**
     * With this constructor callback stays null, so settings are still saved but notifyCallback
     * tells no one.
     */
    public ShareDialogHelper(Context context) {
       this.context = context;
    }
    public ShareDialogHelper(Context context, ShareDialogCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The null and isShowing check lets share results, SMS and copy call this before any dialog
     * exists, or after it has closed, without effect.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shares a webpage link. The image is imageUrl, else a thumbnail URL from imageAddress, else
     * none; onClick calls this only when at least one of the two is set.
     */
    private void shareToWechat(){
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sharePara = new Platform.ShareParams();
        sharePara.setUrl(shareUrl);
        sharePara.setTitle(shareTitle);
        sharePara.setText(shareText);
        if(!CommonUtils.isEmpty(imageUrl)){
        	sharePara.setImageUrl(imageUrl);
        }else if(!CommonUtils.isEmpty(imageAddress)){
        	sharePara.setImageUrl(ImageLoaderHelper.buildFileThumbUrlByPath(imageAddress));
        }
        sharePara.setShareType(Platform.SHARE_WEBPAGE);
        
        if(platformListener!=null){
           	wechat.setPlatformActionListener(platformListener);
        }else{
        	 wechat.setPlatformActionListener(this);
        }
        wechat.share(sharePara);
    }

    /**
     * Same parameters and image choice as shareToWechat, sent to the WechatMoments platform.
     */
    private void shareToMoments(){
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sharePara = new Platform.ShareParams();
        sharePara.setUrl(shareUrl);
        sharePara.setTitle(shareTitle);
        sharePara.setText(shareText);
        if(!CommonUtils.isEmpty(imageUrl)){
        	sharePara.setImageUrl(imageUrl);
        }else if(!CommonUtils.isEmpty(imageAddress)){
        	sharePara.setImageUrl(ImageLoaderHelper.buildFileThumbUrlByPath(imageAddress));
        }
        sharePara.setShareType(Platform.SHARE_WEBPAGE);
        
        if(platformListener!=null){
            wechatMoments.setPlatformActionListener(platformListener);
        }else{
        	wechatMoments.setPlatformActionListener(this);
        }
        wechatMoments.share(sharePara);
    }

    /**
     * QQ takes the link through setTitleUrl rather than setUrl and gets no share type; the image
     * choice is the same as the Wechat methods.
     */
    private void shareToQq(){
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams sharePara = new Platform.ShareParams();
        sharePara.setTitle(shareTitle);
        sharePara.setTitleUrl(shareUrl);
        sharePara.setText(shareText);
        if(!CommonUtils.isEmpty(imageUrl)){
        	sharePara.setImageUrl(imageUrl);
        }else if(!CommonUtils.isEmpty(imageAddress)){
        	sharePara.setImageUrl(ImageLoaderHelper.buildFileThumbUrlByPath(imageAddress));
        }
        if(platformListener!=null){
            qq.setPlatformActionListener(platformListener);
        }else{
        	qq.setPlatformActionListener(this);
        }
        qq.share(sharePara);
    }

    /**
     * Like shareToQq, plus the site URL set to shareUrl.
     */
    private void shareToQzone(){
        Platform qZone = ShareSDK.getPlatform(QZone.NAME);
        Platform.ShareParams sharePara = new Platform.ShareParams();
        sharePara.setTitle(shareTitle);
        sharePara.setTitleUrl(shareUrl);
        sharePara.setText(shareText);
        sharePara.setSite("");
        sharePara.setSiteUrl(shareUrl);
        if(!CommonUtils.isEmpty(imageUrl)){
        	sharePara.setImageUrl(imageUrl);
        }else if(!CommonUtils.isEmpty(imageAddress)){
        	sharePara.setImageUrl(ImageLoaderHelper.buildFileThumbUrlByPath(imageAddress));
        }
        if(platformListener!=null){
            qZone.setPlatformActionListener(platformListener);
        }else{
        	qZone.setPlatformActionListener(this);
        }
        qZone.share(sharePara);
    }
    
    /**
     * 恢复设置
     */
    private void restoreSettings() {
    	// Restores the views from saved values. Skin value 0 leaves the box unchecked and any
    	// other value checks it. Each font string from 0.8 to 1.2 puts the bar at the centre of
    	// its band; a stored string outside those five leaves the bar where the layout put it.
    	if(prefs==null){
			prefs = context.getSharedPreferences("AppSkinType", Context.MODE_PRIVATE);
    	}
 		
 		//如果是白天 0 就显示白天模式
 		if(prefs.getInt("AppSkinTypeValue", 0)==0){
 			this.nightLightCheck.setChecked(false);
 		}else{
 			this.nightLightCheck.setChecked(true);
 		}
 		
 		//拉动内容大小的回复到原先
 		String fontSize=prefs.getString("fontSize","1.0");
 		// The default "1.0" maps to 50; the five targets 8, 29, 50, 71 and 93 match where
 		// onStopTrackingTouch snaps.
 		if(fontSize.equals("0.8")){this.fontSeekBar.setProgress(8);}
 		if(fontSize.equals("0.9")){this.fontSeekBar.setProgress(29);}
 		if(fontSize.equals("1.0")){this.fontSeekBar.setProgress(50);}
 		if(fontSize.equals("1.1")){this.fontSeekBar.setProgress(71);}
 		if(fontSize.equals("1.2")){this.fontSeekBar.setProgress(93);}
    }
    
    
    
    /**
     * A dialog that exists but is hidden is shown again as it is, without re-running
     * restoreSettings. In every other case a new dialog is built and its views, listeners and
     * settings are set up from scratch.
     */
    public void showShareDialog(){
    	if(dialog!=null&&!dialog.isShowing()){
    		dialog.show();
    	}else{
    		dialog = new AlertDialog.Builder(context).create();
    		
    		dialog.setCancelable(true);
    		// The custom layout is placed on the window after show(), once the dialog has
    		// installed its own content, so the layout replaces that content rather than being
    		// replaced by it.
    		dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.activity_share_dialog);
            // Anchors the sheet to the bottom of the screen and widens it to the full screen
            // width.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);

            
            Button weChatBtn = (Button) window.findViewById(R.id.btn_weChat);
            Button weChatMonentsBtn = (Button) window.findViewById(R.id.btn_weChatMonents);
            Button qqBtn = (Button) window.findViewById(R.id.btn_qq);
            Button qZoneBtn = (Button) window.findViewById(R.id.btn_qZone);
            Button messageBtn = (Button) window.findViewById(R.id.btn_message);
            Button copyBtn =(Button) window.findViewById(R.id.btn_copy);
            fontSeekBar = (SeekBar) window.findViewById(R.id.seekBar);
            TextView tv_small=(TextView) window.findViewById(R.id.tv_small);
            TextView tv_middle=(TextView) window.findViewById(R.id.tv_middle);
            TextView tv_large=(TextView) window.findViewById(R.id.tv_large);
            TextView tv_super=(TextView) window.findViewById(R.id.tv_super);
            TextView tv_huge=(TextView) window.findViewById(R.id.tv_huge);
            
            nightLightCheck=(CheckBox) window.findViewById(R.id.cb_nightLight);
            //恢复原先的设置
            restoreSettings();

            // Listeners are attached only after restoreSettings, so restoring the check box state
            // does not trigger saveSkinType or notifyCallback.
            weChatBtn.setOnClickListener(this);
            weChatMonentsBtn.setOnClickListener(this);
            qqBtn.setOnClickListener(this);
            qZoneBtn.setOnClickListener(this);
            messageBtn.setOnClickListener(this);
            copyBtn.setOnClickListener(this);
            //字体大小
            tv_small.setOnClickListener(this);
            tv_middle.setOnClickListener(this);
            tv_large.setOnClickListener(this);
            tv_super.setOnClickListener(this);
            tv_huge.setOnClickListener(this);
            
            fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				    
					// Only the finger lift is handled, so dragging saves nothing until release.
					// Progress up to 18 snaps to 8 (0.8), 19 to 40 to 29 (0.9), 41 to 60 to 50
					// (1.0), 61 to 82 to 71 (1.1), and above 82 to 93 (1.2). For example,
					// releasing at 45 snaps to 50 and saves "1.0".
					int progress = seekBar.getProgress();
					if(progress <= 18) {
						seekBar.setProgress(8);
						
						//设置字体大小
						saveFontSize("0.8");
					} else if(progress > 18 && progress <= 40) {
						seekBar.setProgress(29);
						//设置字体大小
						saveFontSize("0.9");
					
					} else if(progress > 40 && progress <= 60) {
						seekBar.setProgress(50);
						//设置字体大小
						saveFontSize("1.0");
						
					} else if(progress > 60 && progress <= 82) {
						seekBar.setProgress(71);
						//设置字体大小
						saveFontSize("1.1");
						
					} else if(progress > 82) {
						seekBar.setProgress(93);
						//设置字体大小
						saveFontSize("1.2");
					}
					
					// Runs on every release, even when the size band is the same as before.
					notifyCallback();
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}
			});
            
            nightLightCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked stores 1 and unchecked stores 0, the values restoreSettings reads
					// back, where 0 means unchecked.
					if(isChecked){
						saveSkinType(1);
					}else{
						saveSkinType(0);
					}
					notifyCallback();
				}
			});
    	}
    }
    
    /**
	 * 保存皮肤的设置
	 */
	protected void saveSkinType(int i) {
		// commit() writes synchronously and returns only when it is done, so the value is stored
		// before notifyCallback asks the host to refresh.
		if(prefs==null){
			prefs = context.getSharedPreferences("AppSkinType", Context.MODE_PRIVATE);
    	}
		SharedPreferences.Editor edit = prefs.edit();  //获取编辑器
 	    edit.putInt("AppSkinTypeValue", i);
 	    edit.commit();
	}

    public void setPlatformListener(PlatformActionListener platformListener) {
    	this.platformListener=platformListener;
   }
    
    /**
     * Public, so a size can be saved without the dialog; any string is stored, but restoreSettings
     * recognises only the five values 0.8 to 1.2.
     */
    public void saveFontSize(String fontsize) {
		if(prefs==null){
			prefs = context.getSharedPreferences("AppSkinType", Context.MODE_PRIVATE);
    	}
		SharedPreferences.Editor edit = prefs.edit();  //获取编辑器
 	    edit.putString("fontSize",fontsize);
 	    edit.commit();
	}

	/**
	 * Sets content for sharing a local image. imageUrl and imageAddress are not cleared, so values
	 * left by an earlier setShareContentWithImage still send onClick to the link methods.
	 */
	public void setShareContent(String shareUrl, String shareTitle, String shareText, String localImagePath) {
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareText = shareText;
        this.localImagePath = localImagePath;
    }
	
	/**
	 * Sets the remote image sources; localImagePath is left as it was.
	 */
	public void setShareContentWithImage(String shareUrl, String shareTitle, String shareText,String imgUrl,String imageAddress) {
		this.shareUrl = shareUrl;
		this.shareTitle = shareTitle;
		this.shareText = shareText;
		this.imageUrl=imgUrl;
		this.imageAddress=imageAddress;
	}
	
    /**
     * Returns null until showShareDialog has run once.
     */
    public AlertDialog getDialog(){
        return dialog;
    }
    
    /**
     * Same as shareToWechat, except the image is attached as the local file path instead of an
     * image URL.
     */
    public void shareImageToWechat() {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sharePara = new Platform.ShareParams();
        sharePara.setUrl(shareUrl);
        sharePara.setTitle(shareTitle);
        sharePara.setText(shareText);
        sharePara.setImagePath(localImagePath);
        sharePara.setShareType(Platform.SHARE_WEBPAGE);
        if(platformListener!=null){
           	wechat.setPlatformActionListener(platformListener);
        }else{
        	wechat.setPlatformActionListener(this);
        }
        wechat.share(sharePara);
    }

    public void shareImageToMoments() {
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sharePara = new Platform.ShareParams();
        sharePara.setUrl(shareUrl);
        sharePara.setTitle(shareTitle);
        sharePara.setText(shareText);
        sharePara.setImagePath(localImagePath);
        sharePara.setShareType(Platform.SHARE_WEBPAGE);
        if(platformListener!=null){
            wechatMoments.setPlatformActionListener(platformListener);
        }else{
        	wechatMoments.setPlatformActionListener(this);
        }
        wechatMoments.share(sharePara);
    }
    
    /**
     * QQ variant of the local-image share: the link goes through setTitleUrl and no share type is
     * set.
     */
    public void shareImageToQq() {
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams sharePara = new Platform.ShareParams();
        sharePara.setTitle(shareTitle);
        sharePara.setTitleUrl(shareUrl);
        sharePara.setText(shareText);
        sharePara.setImagePath(localImagePath);
        if(platformListener!=null){
            qq.setPlatformActionListener(platformListener);
        }else{
        	qq.setPlatformActionListener(this);
        }
        qq.share(sharePara);
    }
  
    /**
     * Like shareImageToQq, plus the site URL set to shareUrl.
     */
    public void shareImageToQzone() {
        Platform qZone = ShareSDK.getPlatform(QZone.NAME);
        Platform.ShareParams sharePara = new Platform.ShareParams();
        sharePara.setTitle(shareTitle);
        sharePara.setTitleUrl(shareUrl);
        sharePara.setText(shareText);
        sharePara.setSite("");
        sharePara.setSiteUrl(shareUrl);
        sharePara.setImagePath(localImagePath);
        if(platformListener!=null){
            qZone.setPlatformActionListener(platformListener);
        }else{
        	qZone.setPlatformActionListener(this);
        }
        qZone.share(sharePara);
    }
    

    /**
     * Builds one SMS body from text and URL, opens the composer, then closes the sheet.
     */
    public void shareBySms(){
        String content = shareText+""+shareUrl;
        Uri smsUri = Uri.parse("smsto:");
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsUri);
        smsIntent.putExtra("sms_body",content);
        smsIntent.setType("vnd.android-dir/mms-sms");
        context.startActivity(smsIntent);

        dismissDialog();
    }

    @SuppressWarnings("deprecation")
	public void copyToClipboard(){
        // Copies text followed by URL as plain text, shows a toast, then closes the sheet.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("newPlainTextLabel", shareText + "" + shareUrl));
        CommonUtils.showToastIfNotEmpty(context, "已复制到剪切板");

        dismissDialog();
    }

    /**
     * Called after every settings save from the seek bar, the check box and the size labels.
     */
    protected void notifyCallback(){
        if(callback != null){
            callback.refresh();
        }
    }
    
    /**
     * The default result handlers each call CommonUtils.showToastIfNotEmpty and close the sheet;
     * they run only when no platformListener is set.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        CommonUtils.showToastIfNotEmpty(context, "");
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_weChat://微信好友
                // Each platform button follows the same rule. If neither imageUrl nor imageAddress
                // is set, it shares localImagePath, or does nothing when that is empty too.
                // Otherwise it shares the link with the remote image. For example, an empty
                // imageUrl with imageAddress set calls shareToWechat with a thumbnail URL.
                if(CommonUtils.isEmpty(imageUrl)&&CommonUtils.isEmpty(imageAddress)){
                	if(!CommonUtils.isEmpty(localImagePath)){
                		shareImageToWechat();
                	}
                }else{
                	shareToWechat();
                }
                break;
            case R.id.btn_weChatMonents://朋友圈
                if(CommonUtils.isEmpty(imageUrl)&&CommonUtils.isEmpty(imageAddress)){
                	if(!CommonUtils.isEmpty(localImagePath)){
                		shareImageToMoments();
                	}
                }else{
                	shareToMoments();
                }
                break;
            case R.id.btn_qq:
            	if(CommonUtils.isEmpty(imageUrl)&&CommonUtils.isEmpty(imageAddress)){
                	if(!CommonUtils.isEmpty(localImagePath)){
                		shareImageToQq();
                	}
                }else{
                	 shareToQq();
                }
               
                break;
            case R.id.btn_qZone:
            	if(CommonUtils.isEmpty(imageUrl)&&CommonUtils.isEmpty(imageAddress)){
                	if(!CommonUtils.isEmpty(localImagePath)){
                		shareImageToQzone();
                	}
                }else{
                	 shareToQzone();
                }
                
                break;
            case R.id.btn_message:
                shareBySms();
                break;
            case R.id.btn_copy:
                copyToClipboard();
                break;
            case R.id.tv_small:
            	// Size labels jump straight to the band centres the seek bar snaps to. Because
            	// setProgress does not fire onStopTrackingTouch, the size is saved only once,
            	// here.
            	fontSeekBar.setProgress(8);
				//设置字体大小
				saveFontSize("0.8");
            	notifyCallback();
                break;
            case R.id.tv_middle:
            	fontSeekBar.setProgress(29);
				//设置字体大小
				saveFontSize("0.9");
            	notifyCallback();
            	break;
            case R.id.tv_large:
            	fontSeekBar.setProgress(50);
				//设置字体大小
				saveFontSize("1.0");
            	notifyCallback();
            	break;
            case R.id.tv_super:
            	fontSeekBar.setProgress(71);
				//设置字体大小
				saveFontSize("1.1");
            	notifyCallback();
            	break;
            case R.id.tv_huge:
            	fontSeekBar.setProgress(93);
				//设置字体大小
				saveFontSize("1.2");
            	notifyCallback();
            	break;
            default:
                break;
        }
    }
    
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        CommonUtils.showToastIfNotEmpty(context, "");
        dismissDialog();
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        CommonUtils.showToastIfNotEmpty(context, "");
        dismissDialog();
    }
    
   
    
    /**
     * Lets the host re-read the saved font and skin settings after either one changes.
     */
    public interface ShareDialogCallback{
        void refresh();
    }


}
