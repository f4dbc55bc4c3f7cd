/*
 * Image preview and rotate screen, started with fileName, fileId and type extras. It decodes the
 * file from the current user's images folder, scaled to the screen size; type 10 instead decodes
 * fileName as a path of its own, and types 0 and 10 show the complete button. If nothing decodes,
 * it starts a FileDownloader for fileId and shows a progress dialog. reloadBitmap decodes the file
 * again and, on success, shows it and deletes the file. The rotate button turns the image in
 * 90-degree steps, and complete saves the rotated bitmap into the images folder and finishes.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.net.request.FileDownloader;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.image.CropImageView;
import com.misavan.jiebuy.util.AppUtils;
import com.misavan.jiebuy.util.BitmapUtils;
import com.misavan.jiebuy.util.TaskExecutor;
import com.misavan.slowjournalism.R;

public class SurfaceViewActivity extends BaseActivity implements View.OnClickListener {

    private CropImageView imageView;
    private Button completeButton;
    
    /**
     * 按钮
     */
    private Button rotateButton;
    /**
     * 顶部栏偏移
     */
    private int topOffset;
    /**
     * Current rotation in degrees, always one of 0, 90, 180 or 270.
     */
    private int rotation =0;
    
    private ViewTreeObserver viewTreeObserver;
    
    private String fileName;
    private String fileId;
    
    private DataManager accountStore;
    private Bitmap bitmap;
    /**
     * Defaults to 0; only the values 0 and 10 reveal the complete button.
     */
    private int imageType=0;

    private ProgressDialog loadingDialog;
    
    /**
     * 设备屏幕宽度
     */
    private int screenWidth;

    /**
     * 设备屏幕高度
     */
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.surface);
        accountStore = new DataManager(getApplicationContext());
        // getExtras must not be null here, so the activity has to be started with these extras.
        Bundle bundle=getIntent().getExtras();
        fileName=bundle.getString("fileName");
        fileId=bundle.getString("fileId");
        imageType=bundle.getInt("type");
        initViews();
    }

    private void initViews() {
        WindowManager wm = (WindowManager) this.getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        imageView = (CropImageView) findViewById(R.id.image);
        
        completeButton=(Button) findViewById(R.id.complete_butt);
        completeButton.setOnClickListener(this);
        setupLayoutListener();
        
        // The path is built from the current user's login id, so DataManager must have a current
        // user loaded.
        bitmap = BitmapUtils.decodeFileScaled(getApplicationContext(),"/sdcard/xiaojiu/"+accountStore.loadCurrentUser(getApplicationContext()).getLoginId()
                +"/images/"+fileName, screenWidth, screenHeight);
        if(imageType==0){
        	completeButton.setVisibility(View.VISIBLE);
        }else if(imageType==10){
        	// Replaces the bitmap decoded above with one decoded from fileName used as a full
        	// path.
        	bitmap =BitmapUtils.decodeFileScaled(this,fileName, screenWidth, screenHeight);
        	completeButton.setVisibility(View.VISIBLE);
        }
        rotateButton=(Button)findViewById(R.id.rotate_butt);
        rotateButton.setOnClickListener(this);
        // When decoding fails, the image is fetched on a background task and a progress dialog is
        // shown in the meantime.
        if(bitmap==null){
        	TaskExecutor.execute(new FileDownloader(fileId,fileName,this));
        	showLoading();
        }else{
        	imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 布局完成后设置图片控件的可用宽高
     */
    private void setupLayoutListener() {
        imageView.setmActivity(this);
        viewTreeObserver = imageView.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The measurement runs only until a non-zero top inset has been stored;
                        // after that, the listener returns early on each layout pass. Example: a
                        // 1920 px screen with a 75 px top inset gives the image view a usable
                        // height of 1845.
                        if (topOffset == 0) {
                            Rect r = new Rect();
                            getWindow().getDecorView()
                                    .getWindowVisibleDisplayFrame(r);
                            topOffset = r.top;
                            imageView.setScreen_H(screenHeight - topOffset);
                            imageView.setScreen_W(screenWidth);
                        }
                    }
                });
    }
    
    
    
    public void showLoading(){
    	  // The dialog is indeterminate and cancelable, and it is kept in a field so that
    	  // dismissLoading can close it.
    	  loadingDialog =ProgressDialog.show(this,getResources()
                  .getString(com.edmodo.cropper.R.string.app_name),getResources().getString(R.string.downingimg),true,true);
    	
    }
    
    public void dismissLoading(){
    	// Only valid after showLoading has created the dialog.
    	loadingDialog.dismiss();
    }
    
    
	@Override
	protected void buildConvertView() {
		
	}

	@Override
	protected void buildData() {
		
	}

	@Override
	protected void buildListeners() {
		
	}
    
	public void reloadBitmap(){
		bitmap = BitmapUtils.decodeFileScaled(getApplicationContext(),"/sdcard/xiaojiu/"+accountStore.loadCurrentUser(getApplicationContext()).getLoginId()
	                +"/images/"+fileName, screenWidth, screenHeight);
		if(bitmap!=null){
			imageView.setImageBitmap(bitmap);
			// The file is deleted only after it has been decoded into memory; a failed decode
			// keeps the file.
			AppUtils.deleteFile(  "/sdcard/xiaojiu/"+accountStore.loadCurrentUser(getApplicationContext())
					.getLoginId()+"/images/", fileName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotate_butt:
			// Each press rotates the original bitmap by the total angle, so turns do not compound.
			// Example: pressing at 270 gives 360, which wraps to 0 and shows the image unrotated.
			rotation+=90;
			if(rotation==360){
				rotation=0;
			}
			imageView.setImageBitmap(BitmapUtils.rotateBitmap( rotation, bitmap));
			break;
		case R.id.complete_butt:
			// Saves the image at the current rotation. Slashes are stripped from fileName, so a
			// path-like name becomes a single file name in the images folder.
			BitmapUtils.saveSmallImage(BitmapUtils.rotateBitmap( rotation, bitmap), "/sdcard/xiaojiu/"
					+accountStore.loadCurrentUser(getApplicationContext()).getLoginId()+"/images/", fileName.replaceAll("/", ""));
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		// The null check covers the case where nothing was ever decoded, and recycle frees the
		// bitmap's pixel memory.
		if(bitmap!=null){
			bitmap.recycle();
			bitmap=null;
		}
		super.onDestroy();
	}
    
    
}
