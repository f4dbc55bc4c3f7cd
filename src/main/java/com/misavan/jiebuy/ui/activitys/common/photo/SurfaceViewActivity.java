/*
 * Crops an image for the picker screens. init reads the source path, the destination path, the
 * aspect code and the face-check flag from the launching Intent, and buildData decodes a
 * screen-sized copy of the source into CropImageView. The complete button saves the crop through
 * TaskExecutor, which reports back over handler: handler shows error toasts and, after every save
 * attempt, closes the progress dialog and finishes. A successful save sets the result extra "ok"
 * to true, which the caller waits for before calling onPhotoSelected.
 */
package com.misavan.jiebuy.ui.activitys.common.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.misavan.jiebuy.util.BitmapUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.TaskExecutor;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.slowjournalism.R;

/**
 * 此类为剪切图片，并更改剪图后文件名称
 */
public class SurfaceViewActivity extends BaseActivity implements
		View.OnClickListener {
	private CropImageView cropImageView;
	private Button completeButton, rotateButton, cancelButton;
	private Bitmap bitmap = null;
	private LoadingDialog progressDialog;
	private int aspect;

	/**
	 * Holds the converted copy used for face detection; it is a separate bitmap, so onDestroy
	 * recycles it apart from bitmap.
	 */
	Bitmap faceBitmap = null;
	FaceDetector faceDetector = null;
	final int maxFaces = 1;
	FaceDetector.Face[] faces;

	private String imagePath;
	private String oldImagePath;
	private boolean checkFace;
	/**
	 * Created as a field during construction, so it is bound to the main thread's Looper and lets
	 * the background save show toasts and finish the activity. what -1 shows obj as a toast; 0
	 * closes the screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),
						String.valueOf(msg.obj));
				break;
			case 0:
				dismissProgress();
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void saveCroppedImage() {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// getCroppedImage runs inside the task; an OutOfMemoryError here becomes a
					// toast, and message 0 is still sent, so the screen always closes.
					if (saveBitmap(cropImageView.getCroppedImage(), checkFace)) {
						Intent resultData = new Intent();
						resultData.putExtra("ok", true);
						// The "ok" extra is only added when saveBitmap returned true; a false
						// return leaves the activity with no result data.
						setResult(1, resultData);
					}
				} catch (OutOfMemoryError e) {
					showError("图片容量过大，请截取图片或重新上传图片");
				}

				handler.sendEmptyMessage(0);
			}
		});
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void prepareFaceDetector(Bitmap bitmap) {
		faceBitmap = bitmap;
		// 将非偶数宽度图片转换为偶数
		if (1 == faceBitmap.getWidth() % 2) {
			// FaceDetector needs an even width: a 301-pixel-wide bitmap is stretched to 302, while
			// a 300-pixel one is kept as is.
			faceBitmap = Bitmap.createScaledBitmap(faceBitmap,
					faceBitmap.getWidth() + 1, faceBitmap.getHeight(), false);
		}

		// 必须是偶数宽度图片才能被FaceDetector处理
		faceBitmap = faceBitmap.copy(Bitmap.Config.RGB_565, true);
		// w and h are read after the conversion, so the detector is built for the exact even-width
		// RGB_565 bitmap it will scan.
		final int w = faceBitmap.getWidth();
		final int h = faceBitmap.getHeight();

		Log.i("face", "待检测图像: w = " + w + "h = " + h);
		faceDetector = new FaceDetector(w, h, maxFaces);
		faces = new FaceDetector.Face[maxFaces];
	}

	public void showError(String cause) {
		Message message = new Message();
		message.obj = cause;
		message.what = -1;
		handler.sendMessage(message);
	}

	public boolean hasFace() {
		// findFaces fills at most maxFaces (1) entries and returns the count, so any detected face
		// gives n = 1.
		int n = faceDetector.findFaces(faceBitmap, faces);
		Log.i("face", "检测到人脸：n = " + n);
		return n > 0;
	}

	/**
	 * Returns false, after queuing an error toast, when the bitmap is null or recycled, or when
	 * isCheckFace is set and no face is found. Otherwise it compresses the cropped bitmap itself,
	 * not the RGB_565 copy, to imagePath.
	 */
	public boolean saveBitmap(Bitmap bitmap, boolean isCheckFace) {
		boolean bl = true;
		if (bitmap != null && !bitmap.isRecycled()) {
			if (isCheckFace) {
				prepareFaceDetector(bitmap);
				if (hasFace()) {
					BitmapUtils.compressAndSave(imagePath, bitmap, 500);
				} else {
					showError("不是人脸，请重新上传图片");
					bl = false;
				}
			} else {
				BitmapUtils.compressAndSave(imagePath, bitmap, 500);
			}
		} else {
			showError("系统无响应，请重新上传图片");
			bl = false;
		}
		return bl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before the base onCreate so it is already in place when that call builds the screen
		// from the websurface layout.
		isShowTitle = false;
		super.onCreate(savedInstanceState, R.layout.websurface);
	}

	@Override
	protected void buildConvertView() {
		cropImageView = (CropImageView) findViewById(R.id.image);
		completeButton = (Button) findViewById(R.id.complete_butt);
		rotateButton = (Button) findViewById(R.id.rotate_butt);
		cancelButton = (Button) findViewById(R.id.cancel_butt);
	}

	@Override
	protected void buildData() {
		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(oldImagePath, options);

			// Calculate inSampleSize
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			// calculateInSampleSize compares the source bounds with the screen size, so a large
			// photo is decoded subsampled; if decoding still runs out of memory, bitmap stays null
			// and the view is given null.
			WindowManager windowManager = getWindowManager();
			decodeOptions.inSampleSize = BitmapUtils.calculateInSampleSize(options,
					windowManager.getDefaultDisplay().getWidth(),
					windowManager.getDefaultDisplay().getHeight());

			bitmap = BitmapFactory.decodeFile(oldImagePath, decodeOptions);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		cropImageView.setImageBitmap(bitmap);
		// -1 leaves the crop frame free; 43 fixes it to 4:3; every other code fixes it to 1:1.
		if (aspect != -1) {
			if (aspect == 43) {
				cropImageView.setAspectRatio(4, 3);
			} else {
				cropImageView.setAspectRatio(1, 1);
			}
			cropImageView.setFixedAspectRatio(true);
		}
		cropImageView.setGuidelines(1);
	}

	@Override
	protected void buildListeners() {
		completeButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		Bundle bundle = getIntent().getExtras();
		imagePath = bundle.getString("imageFilePath");
		oldImagePath = bundle.getString("odlImageFilePath");
		aspect = bundle.getInt("aspect");
		checkFace = bundle.getBoolean("isCheckFace", false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_butt:
			// The loading dialog is only created for a face check; dismissProgress copes with it
			// being null.
			if (checkFace)
				progressDialog = new LoadingDialog(this, "正在识别人脸中");

			saveCroppedImage();
			break;
		case R.id.rotate_butt:
			try {
				cropImageView.rotateImage(90);
			} catch (OutOfMemoryError e) {
				CommonUtils.showToastIfNotEmpty(getApplicationContext(),
						"图片容量过大，请重新上传图片");
			}
			break;
		case R.id.cancel_butt:
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both bitmaps are recycled when the screen is destroyed; the isRecycled checks skip one
		// that is already freed.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (faceBitmap != null && !faceBitmap.isRecycled()) {
			faceBitmap.recycle();
			faceBitmap = null;
		}
	}
}
