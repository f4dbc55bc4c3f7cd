/*
 * Wraps a light-themed, cancelable AlertDialog that shows a face image and a row of buttons. The
 * constructor shows it at once. Callers then configure buttons by view id, load an image by id, or
 * switch to a number display. showQrNumber replaces the button row with the number text.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.slowjournalism.R;

public class FaceDialog {
	AlertDialog dialog;
	Context context;
	Window window;
	ImageView faceImage;
	TextView qrNumText;
	LinearLayout buttonLayout;
	
	public FaceDialog(Context context){
		super();
		this.context = context;
		dialog = new AlertDialog.Builder(this.context, AlertDialog.THEME_HOLO_LIGHT).create();
		dialog.setCancelable(true);
		// The dialog is shown before its window content is set, because AlertDialog installs its
		// own layout on first show and would replace an earlier setContentView.
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.dialog_face);
		faceImage = (ImageView) window.findViewById(R.id.face_img);
		qrNumText = (TextView) window.findViewById(R.id.QRNum_tv);
		buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
		
	}

	public ImageView getFaceImage() {
		return faceImage;
	}
	
	/**
	 * The id must name a Button in the dialog_face layout; otherwise the cast or the null lookup
	 * throws.
	 */
	public void hideButton(int vId) {
		Button button = (Button) window.findViewById(vId);
		button.setVisibility(View.GONE);
	}
	
	public void setButton(int vId, String text, View.OnClickListener listener, int visibility) {
		Button button = (Button) window.findViewById(vId);
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(visibility);
	}
	
	/**
	 * Asks ImageLoaderHelper for the URL of the 500x500 variant of the image with this id and
	 * hands it to the loader for the face view.
	 */
	public void showFace(long id) {
		String url = ImageLoaderHelper.buildFileImageUrl(String.valueOf(id), "_500x500");
		ImageLoaderHelper.displayImage(url, faceImage);
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
	/**
	 * Hides the whole button row, so after this call only the number and the image remain.
	 */
	public void showQrNumber(long qrNumber) {
		qrNumText.setVisibility(View.VISIBLE);
		buttonLayout.setVisibility(View.GONE);
		qrNumText.setText(CommonUtils.toSafeString(qrNumber));
	}
}
