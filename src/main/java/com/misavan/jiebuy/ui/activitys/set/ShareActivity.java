/*
 * Shares the current user's recommendation link. init saves the bundled logo as a JPEG in the
 * cache directory and hands ShareDialogHelper the link, title, text and logo path. buildData
 * encodes the same link into a 400 by 400 QR image file on a background thread and shows it on the
 * UI thread if encoding succeeds. Each button maps to one ShareDialogHelper method. ShareSDK is
 * initialized before the base onCreate and stopped in onDestroy.
 */
package com.misavan.jiebuy.ui.activitys.set;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.qrcode.QrCodeEncoder;
import com.misavan.jiebuy.ui.activitys.share.ShareDialogHelper;
import com.misavan.jiebuy.util.FileNameUtil;
import com.misavan.slowjournalism.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 分享
 */
public class ShareActivity extends BaseActivity {
	private ImageView qrImage;
	private Button wechatButton;
	private Button momentsButton;
	private Button qqButton;
	private Button qzoneButton;
	private Button messageButton;
	private Button copyButton;

	private ShareDialogHelper shareHelper;

	/**
	 * File paths are built as picDir plus a file name, with no separator added here, so the cache
	 * directory string acts as a prefix.
	 */
	private String picDir = FileNameUtil.getCacheDir();
	private String qrFileName = "share_qrcode.png";

	private String recomUrl;
	private String shareTitle = "";
	private String shareText = "推荐小九手机应用，玩全城签到游戏，享逛街赚钱乐趣";
	private String logoFileName = "logo_pic.jpg";
	private Bitmap logoBitmap;

	/**
	 * Writes logoBitmap as a JPEG at quality 100 to picDir + logoFileName; if the file cannot be
	 * opened, the stack trace is printed, and the share content still points at that path.
	 */
	private void saveLogo() {
		try {
			FileOutputStream out = new FileOutputStream(picDir + logoFileName);
			logoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SDK is started before the base onCreate and stopped in onDestroy, giving one start
		// and one stop per activity instance.
		ShareSDK.initSDK(this);
		super.onCreate(savedInstanceState, R.layout.activity_shareapp);
	}

	@Override
	protected void init() {
		title = "";
		logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_pic);
		// saveLogo compresses logoBitmap, so the decode must come first.
		saveLogo();
		DataManager dataStore = new DataManager(getApplicationContext());
		// recomUrl feeds both the share content here and the QR code built in buildData.
		recomUrl = dataStore.loadCurrentUser(getApplicationContext()).getRecomUrl();
		shareHelper = new ShareDialogHelper(this);
		shareHelper.setShareContent(recomUrl, shareTitle, shareText,
				picDir + logoFileName);
	}

	@Override
	protected void buildConvertView() {
		qrImage = (ImageView) findViewById(R.id.share_downloadimage);
		wechatButton = (Button) findViewById(R.id.btn_weChat);
		momentsButton = (Button) findViewById(R.id.btn_weChatMonents);
		qqButton = (Button) findViewById(R.id.btn_qq);
		qzoneButton = (Button) findViewById(R.id.btn_qZone);
		messageButton = (Button) findViewById(R.id.btn_message);
		copyButton = (Button) findViewById(R.id.btn_copy);
	}

	@Override
	protected void buildData() {
		// QR encoding and file writing run off the UI thread; the ImageView is only touched inside
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean created = QrCodeEncoder.encode(recomUrl, 400,
						400, null, picDir, qrFileName);
				// If encoding fails, the image view is left unchanged, and no message is shown.
				if (created) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							qrImage.setImageBitmap(BitmapFactory
									.decodeFile(picDir + qrFileName));
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void buildListeners() {
		wechatButton.setOnClickListener(this);
		momentsButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		qzoneButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each share button calls exactly one helper method; any other id matches no case and does
		// nothing.
		switch (v.getId()) {
		case R.id.btn_weChat:
			shareHelper.shareImageToWechat();
			break;
		case R.id.btn_weChatMonents:
			shareHelper.shareImageToMoments();
			break;
		case R.id.btn_qq:
			shareHelper.shareImageToQq();
			break;
		case R.id.btn_qZone:
			shareHelper.shareImageToQzone();
			break;
		case R.id.btn_message:
			shareHelper.shareBySms();
			break;
		case R.id.btn_copy:
			shareHelper.copyToClipboard();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
