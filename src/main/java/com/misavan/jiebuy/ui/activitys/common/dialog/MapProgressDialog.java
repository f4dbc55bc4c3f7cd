/*
 * Shows a spinner-only dialog immediately on construction. Its window background is transparent,
 * so only the animated image appears. It stays until dismiss is called, since outside touches are
 * ignored.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.misavan.slowjournalism.R;

public class MapProgressDialog {

	private AlertDialog dialog;
	private Window window;
	private Animation loadingAnimation;
	private ImageView loadingImage ;

	public MapProgressDialog(Context context){
		dialog = new AlertDialog.Builder(context).create();
		// The background is replaced before show, so the default dialog frame is not drawn around
		// the spinner.
		dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.map_progressdialog);
		loadingImage = (ImageView) window.findViewById(R.id.loadingImageView);
		loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);
		loadingImage.startAnimation(loadingAnimation);
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
}
