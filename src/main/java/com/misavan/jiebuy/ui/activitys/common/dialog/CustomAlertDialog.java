/*
 * Wraps an AlertDialog that is shown with the custom_alert layout as soon as it is constructed;
 * callers then set the message and configure that layout's buttons by view id.
 * setCancelable(false) stops the back key and outside touches from closing it, so it closes only
 * when dismiss() is called, for example from a button listener.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.misavan.slowjournalism.R;

public class CustomAlertDialog {
	Window w;
	TextView textView;
	AlertDialog dialog;
	Context context;

	public CustomAlertDialog(Context context) {
		this.context = context;
		dialog = new AlertDialog.Builder(context, 3).create();
		dialog.setCancelable(false);
		dialog.show();
		w = dialog.getWindow();
		w.setContentView(R.layout.custom_alert);
		textView = (TextView) w.findViewById(R.id.message);
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	public void setMessage(int rid) {
		textView.setText(rid);
	}

	/**
	 * id must name a Button inside custom_alert; visibility takes a View constant such as
	 * View.GONE to hide a button the caller does not use.
	 */
	public void setButton(int id, String text, View.OnClickListener listener, int visibility) {
		Button btn = (Button) w.findViewById(id);
		btn.setText(text);
		btn.setOnClickListener(listener);
		btn.setVisibility(visibility);
	}

	public void setMessage(String text) {
		textView.setText(text);
	}

	public void dismiss() {
		dialog.dismiss();
	}

}
