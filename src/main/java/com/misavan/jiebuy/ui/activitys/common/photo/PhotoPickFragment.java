/*
 * Drives a photo-picking flow from a list fragment: the user chooses camera or album in
 * PhotoPickDialog, the chosen image goes to SurfaceViewActivity for cropping, and the crop result
 * reaches the subclass through onPhotoSelected. Each step is started with startActivityForResult
 * under its own request code, and onActivityResult routes each returned code to the next step.
 * imagePath is shared by every step as the final destination file, so subclasses must call
 * setImagePath before takePhoto or any crop starts. context is filled lazily from the hosting
 * activity and also backs getContext.
 */
package com.misavan.jiebuy.ui.activitys.common.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.ui.adapter.BaseItemAdapter;
import com.misavan.jiebuy.ui.activitys.common.dialog.PhotoPickDialog;
import com.misavan.jiebuy.ui.activitys.common.base.CachedRefreshListFragment;
import com.misavan.jiebuy.ui.activitys.common.selectimage.SelectImageActivity;
import com.misavan.slowjournalism.R;

import java.io.File;

/**
 * 使用内置相册上传图片类, 此类封装使用 PhotoPickFragment
 */
public abstract class PhotoPickFragment<T> extends CachedRefreshListFragment<T> {

    /**
     * Null until setContext, showPickDialog, startCropActivity or the album branch of
     * onActivityResult assigns it; getContext returns this field, so it yields null before then.
     */
    private Context context;
    protected String imagePath;
    private PhotoPickDialog dialog;
    /**
     * Sent to the crop screen as "aspect": there 43 fixes 4:3, -1 leaves the frame free, and any
     * other value, including this 11, fixes 1:1.
     */
    private int aspect = 11;
    /**
     * When true the crop screen refuses to save an image in which FaceDetector finds no face.
     */
    protected boolean checkFace = false;

    /**
     * Lets the base class handle the result first; onActivityResult calls this before applying its
     * own request codes.
     */
    public void dispatchActivityResult(int requestCode, int resultCode,
                                       Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void startForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * 照相、相册选图并裁剪完成后的回调
     *
     * @param imagePath 图片保存路径
     */
    abstract public void onPhotoSelected(String imagePath);

    /**
     * Sends two paths: "imageFilePath" is the destination this.imagePath, where the cropped image
     * is written, and "odlImageFilePath" is the parameter, the source to crop. The aspect sent is
     * always the field. Request code 6 brings the outcome back to onActivityResult.
     */
    public void startCropActivity(String imagePath, int aspect) {
        Intent intent = new Intent();
        intent.putExtra("imageFilePath", this.imagePath);
        intent.putExtra("odlImageFilePath", imagePath);
        intent.putExtra("aspect", this.aspect);
        if (this.context == null) {
            this.context = getFragmentActivity();
        }
        intent.putExtra("isCheckFace", checkFace);
        intent.setClass(context, SurfaceViewActivity.class);
        startForResult(intent, 6);
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    public void showPickDialog() {
        this.context = getFragmentActivity();
        // Passes this fragment as listener, so the dialog's photograph_btn and album_btn clicks
        // land in onClick below.
        dialog = new PhotoPickDialog(context, R.style.myDialog, this);
    }

    public void dismissPickDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size picture straight to imagePath; with
        // imagePath still null, new File throws NullPointerException.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(imagePath)));
        intent.putExtra("android.intent.extra.videoQuality", 0);
        startForResult(intent, 0);
    }

    @Override
    public Context getContext() {
        return context;
    }

    public void pickFromAlbum() {
        startActivityForResult(SelectImageActivity.class,
                new Intent(),
                100);
    }

    @Override
    protected BaseItemAdapter<T> createAdapter() {
        return null;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onListItemClick(Object value) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 100 and 0 go straight to cropping. Code 1 first resolves a content Uri to
        // a file path and checks its size. Code 6 reports only when the crop screen set "ok". Code
        // 2 reports imagePath without cropping.
        String path = null;
        dispatchActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:// 内置相册
                if (resultCode == Activity.RESULT_OK) {
                    startCropActivity(data.getExtras().getString("imageFilePath"), aspect);
                }
                break;
            case 0:// 摄影
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote to imagePath, so the crop's source and destination are the
                    // same file.
                    startCropActivity(imagePath, aspect);
                }
                break;
            case 1:// 相册
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    if (null == context) {
                        context = getFragmentActivity();
                    }
                    ContentResolver resolver = context.getContentResolver();
                    if (null != resolver) {
                        // Looks up the MediaStore DATA column, the file path behind the returned
                        // Uri; when no resolver or no cursor is available, the Uri's own path is
                        // used instead.
                        Cursor cursor = resolver.query(uri, proj, null, null,
                                null);
                        if (null != cursor) {
                            int columnIndex = cursor
                                    .getColumnIndex(proj[0]);
                            if (cursor.moveToFirst() && columnIndex >= 0) {
                                path = cursor.getString(columnIndex);
                            }
                            cursor.close();
                        } else {
                            if (null != uri) {
                                path = uri.getPath();
                            }
                        }
                    } else {
                        if (null != uri) {
                            path = uri.getPath();
                        }
                    }
                    if (null != path) {
                        try {
                            // Reads only the file header: with inJustDecodeBounds no pixel memory
                            // is allocated, yet outWidth and outHeight are filled in.
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            // decode the Bounds
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path,
                                    options);
                            int w = options.outWidth;
                            int h = options.outHeight;
                            // Images under 100 pixels on either side are refused: 80x1200 shows
                            // the toast, 100x100 goes to cropping. A file that cannot be decoded
                            // leaves both sizes at -1 and is refused as well.
                            if (w < 100 || h < 100) {
                                CommonUtils.showToastIfNotEmpty(
                                        context, "图片尺寸太小");
                            } else {
                                startCropActivity(
                                        path, aspect);
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();

                        }

                    }
                }
                break;
            case 6:// 裁剪后的处理
                // The crop screen's result code is not checked; only the "ok" extra, set after a
                // successful save, counts, so a cancel or a failed face check reports nothing.
                if (data != null && data.getBooleanExtra("ok", false)) {
                    onPhotoSelected(imagePath);
                }
                break;
            case 2:
                onPhotoSelected(imagePath);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photograph_btn:
                dismissPickDialog();
                takePhoto();
                break;
            case R.id.album_btn:
                dismissPickDialog();
                pickFromAlbum();
                break;
        }
    }

}
