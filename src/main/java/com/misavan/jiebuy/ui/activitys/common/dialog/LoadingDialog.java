/*
 * Shows a spinner dialog with an optional message as soon as it is constructed. The spinner
 * animation runs on the image until setMessage turns the dialog into a text-only notice. Touches
 * outside do not close it, so callers must call dismiss.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.slowjournalism.R;

public class LoadingDialog {

	private AlertDialog dialog;
	private Window window;
	private Animation loadingAnimation;
	private ImageView loadingImage ;
	private TextView messageText;
	public LoadingDialog(Context context){
		// Passing null keeps whatever text the progressdialog layout defines.
		this(context,null);
	}
	public LoadingDialog(Context context,String msg){
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.progressdialog);
		loadingImage = (ImageView) window.findViewById(R.id.loadingImageView);
		messageText = (TextView)window.findViewById(R.id.id_tv_loadingmsg);
		// Both null and empty messages leave the layout's default text in place.
		if(msg != null && !msg.equals("")){
			messageText.setText(msg);
		}
		loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);
		loadingImage.startAnimation(loadingAnimation);

	}
	public AlertDialog getDialog() {
		return dialog;
	}
	public void setMessage(String info){
		// Stops and hides the spinner. Nothing in this class restarts it, so later show calls
		// display only the text.
		loadingImage.clearAnimation();
		loadingImage.setVisibility(View.GONE);
		messageText.setText(info);
	}
	public boolean isShowing(){
		return dialog.isShowing();
	}
	public void dismiss(){
		dialog.dismiss();
	}
	/**
	 * Re-displays the same dialog after dismiss, keeping its current content.
	 */
	public void show() {
		if(dialog == null){
			return;
		}
		dialog.show();
	}
}
