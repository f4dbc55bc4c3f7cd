/*
 * Lets JavaScript in the page ask the app to take or choose a photo, crop it, upload it and return
 * the uploaded file id to the page. exec passes JS commands to WebJsBridge, and the bridge's
 * result codes come back as messages on uiHandler. Code 1001 creates a target file path and the
 * pick dialog. Its buttons start the camera (request 0) or the gallery (request 1).
 * onActivityResult sends the image to the SurfaceViewActivity cropper (request 6). An ok crop
 * posts SELECT_PHOTO, which starts the upload through UserBusiness; the 2000005 reply then calls
 * GLB.appSelectPhotoCallback. imageFilePath is the state shared by all of these steps.
 */
package com.misavan.jiebuy.ui.activitys.web;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.base.WebJsBridge;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.PhotoPickDialog;
import com.misavan.jiebuy.ui.activitys.common.photo.SurfaceViewActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.FileNameUtil;
import com.misavan.jiebuy.util.Md5Utils;
import com.misavan.slowjournalism.R;

import java.io.File;

import org.json.JSONObject;

public class UpPhotoWebView extends WebViewActivity {

    /**
     * Created when an upload starts and set back to null by dismissProgress.
     */
    private LoadingDialog progressDialog;

    /**
     * Context used for the pick dialog, the cropper intent and the content resolver; it is set to
     * this the first time any of them needs it.
     */
    private Context activity;

    private DataManager userSession =new DataManager();

    /**
     * Destination path for both the camera output and the cropped image; code 1001 sets it, and
     * requests 2 and 6 upload whatever path it holds.
     */
    protected String imageFilePath;

    private UserBusiness imageUploader = new UserBusiness();

    private PhotoPickDialog pickDialog;

    /**
     * Sent to the cropper as the isCheckFace extra; it stays false unless a subclass changes it.
     */
    protected boolean isCheckFace = false;

    public void showPickDialog() {
        activity = this;
        pickDialog = new PhotoPickDialog(activity,
                R.style.myDialog, pickClickListener);
    }
    
    /**
     * Calling super.onActivityResult here lets the base class handle every result before the
     * request-code switch below runs.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    public void launchIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void uploadImage(String filePath) {
        // The path travels as msg.obj with what set to SELECT_PHOTO, so the upload starts inside
        // uiHandler rather than in the caller.
        Message msg = new Message();
        msg.obj = filePath;
        msg.what = SELECT_PHOTO;
        uiHandler.sendMessage(msg);
    }
    
    /**
     * 裁剪
     */
    public void openCropper(String odlImageFilePath, int aspect) {
        // The cropper reads the source image from odlImageFilePath and writes to imageFilePath;
        // its result returns as request code 6.
        Intent intent = new Intent();
        intent.putExtra("imageFilePath", imageFilePath);
        intent.putExtra("odlImageFilePath", odlImageFilePath);
        intent.putExtra("aspect", this.aspect);
        if (activity == null) {
            activity = this;
        }
        intent.putExtra("isCheckFace", isCheckFace);
        intent.setClass(activity, SurfaceViewActivity.class);
        launchIntent(intent, 6);
    }

    public void dismissPickDialog() {
        if (pickDialog != null && pickDialog.isShowing()) {
            pickDialog.dismiss();
        }
    }

    public void setImageFilePath(String filePath) {
        imageFilePath = filePath;
    }

    public void takePhoto() {
        // The camera writes the full-size image straight to imageFilePath. That path must be set
        // first (code 1001), or new File(null) throws a NullPointerException.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(imageFilePath)));

        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        launchIntent(intent, 0);
    }

    public void pickPhoto() {
        // The gallery result returns as request code 1, carrying a content Uri that
        // onActivityResult turns into a file path.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        launchIntent(Intent.createChooser(intent, "Pick any photo"), 1);
    }

    @Override
    @JavascriptInterface
    public void exec(String arg) {
        ApiCallbacks.JsonCallback callback = new ApiCallbacks.JsonCallback() {
            @Override
            public void onJson(int code, JSONObject json) {
                // The bridge's result code becomes the message's what, so codes such as 1001, 1002
                // and 1010 reach the uiHandler switch with a null obj.
                uiHandler.sendEmptyMessage(code);
            }
        };
        // 防止快速执行js
        if ((System.currentTimeMillis() - startTime) > 1000) {
            // startTime is the inherited timestamp of the last accepted call. For example, if it
            // is 5000, a call at 5800 is dropped silently and a call at 6001 is dispatched and
            // becomes the new startTime.
            startTime = System.currentTimeMillis();
            WebJsBridge bridge = null;
           bridge = new WebJsBridge(this);
            bridge.dispatchWithCallback(arg, callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
    	handleActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Request codes are 0 for the camera, 1 for the gallery, 2 to upload imageFilePath
        // directly and 6 for the cropper.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    openCropper(imageFilePath, aspect);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    String imgPath = null;
                    // The path comes from the MediaStore DATA column when the query returns a
                    // cursor; otherwise the Uri's own path is used.
                    final Uri selectedImageUri = imageReturnedIntent.getData();
                    final String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    if (activity == null) {
                        activity = this;
                    }
                    final ContentResolver contentResolver = activity.getContentResolver();
                    if (contentResolver != null) {
                        final Cursor cursor = contentResolver.query(selectedImageUri, filePathColumn, null,
                                null, null);
                        if (cursor != null) {
                            try {
                                final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                // If the cursor is empty or has no DATA column, imgPath stays null
                                // and the result is ignored without a message.
                                if (cursor.moveToFirst() && columnIndex >= 0) {
                                    imgPath = cursor.getString(columnIndex);
                                }
                            } finally {
                                cursor.close();
                            }
                        } else if (selectedImageUri != null) {
                            imgPath = selectedImageUri.getPath();
                        }
                    } else if (selectedImageUri != null) {
                        imgPath = selectedImageUri.getPath();
                    }
                    if (imgPath != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, only the dimensions are read and no pixels
                        // are allocated. If decoding fails, outWidth and outHeight are -1, so the
                        // size check below rejects the file.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imgPath, options);
                        int width = options.outWidth;
                        int height = options.outHeight;
                        // Both sides must be at least 100 px. For example, 120x90 shows the
                        // too-small toast, while 100x100 opens the cropper.
                        if (width >= 100 && height >= 100) {
                            openCropper(imgPath, aspect);
                        } else {
                            CommonUtils.showToastIfNotEmpty(activity, "图片尺寸太小");
                        }
                    }
                }
                break;
            case 2:
                // Request 2 uploads imageFilePath without checking resultCode.
                uploadImage(imageFilePath);
                break;
            case 6:
                // The cropper signals success with the boolean extra ok; a null intent or a false
                // value uploads nothing.
                if (imageReturnedIntent != null) {
                    boolean isChoose = imageReturnedIntent.getBooleanExtra(
                            "ok", false);
                    if (isChoose) {
                        // 上传图片
                        uploadImage(imageFilePath);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sent to the cropper as its aspect extra.
     */
    private int aspect = 11;

    static final int SELECT_PHOTO = 10;

    /**
     * Each button closes the pick dialog before it starts the camera or gallery activity; other
     * view ids are ignored.
     */
    View.OnClickListener pickClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.photograph_btn:
                    dismissPickDialog();
                    takePhoto();
                    break;
                case R.id.album_btn:
                    dismissPickDialog();
                    pickPhoto();
                    break;
                default:
                    break;
            }
        }

    };

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SELECT_PHOTO:
                    dismissPickDialog();
                    progressDialog = new LoadingDialog(UpPhotoWebView.this);
                    // The upload posts its results back to this same handler, and the string lists
                    // the three image sizes requested. The user id comes from the session's
                    // current user.
                    imageUploader.uploadFile(uiHandler,
                            getApplicationContext(),
                            userSession.getCurrentUser()
                                    .getId(),
                             String.valueOf(msg.obj),
                            "[{height:200,width:200},{height:100,width:100},{height:500,width:500}]");
                    break;
                // Upload success. The fileId is read from the message's data bundle and passed as
                // a number to the page's JavaScript callback.
                case 2000005:
                    dismissProgress();
                    long fileId = (Long) msg.getData().get("fileId");
                    loadJs("javascript:GLB.appSelectPhotoCallback(" + fileId + ");");
                    // no break: the message toast below is shown as well
                case 0:
                    // Both 0 and -1 close the progress dialog and show msg.obj as a toast.
                    dismissProgress();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;
                case -1:
                    dismissProgress();
                    CommonUtils.showToastIfNotEmpty(getApplicationContext(), String.valueOf(msg.obj));
                    break;
                case 1001:
                    // Each 1001 request builds a new .jpg path named from the MD5 of the current
                    // time and the current user's id, then creates the pick dialog.
                    String filePath = FileNameUtil.buildFileName(
                            Md5Utils.md5("" + System.currentTimeMillis()),
                            getApplicationContext(),
                            String.valueOf(userSession.getCurrentUser().getId())) + ".jpg";
                    setImageFilePath(filePath);
                    showPickDialog();
                    break;
                case 1002:
                    // Code 1002 closes the page; 1010 calls GLB.appIntefaceAdd in the page.
                    finish();
                    break;
                case 1010:
                    loadJs("javascript:GLB.appIntefaceAdd();");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Setting the field to null makes repeated calls do nothing until a new dialog is created.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

	@Override
	public void onClick(View v) {
		
	}

    /**
     * This empty override replaces WebViewActivity.buildListeners.
     */
    @Override
    protected void buildListeners() {
       
    }

    /**
     * This empty override replaces WebViewActivity.buildData, so the opType broadcast is never
     * sent from this class.
     */
    @Override
    protected void buildData() {
      
    }
}
