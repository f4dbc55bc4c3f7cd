/*
 * Shows an update prompt that cannot be cancelled by back or by an outside touch. It therefore
 * closes only through dismiss, for example from a button listener set with setButton. Callers fill
 * in the HTML release notes and the version label, and they show, hide or wire buttons and other
 * views by their layout ids.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.misavan.slowjournalism.R;

public class UpdateDialog {
	AlertDialog dialog;
	Context context;
	Window window;
	private TextView contentText;
	private TextView versionText;
	
	public UpdateDialog(Context context){
		super();
		this.context = context;
		dialog = new AlertDialog.Builder(this.context, AlertDialog.THEME_HOLO_LIGHT).create();
		dialog.setCancelable(false);
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(R.layout.updata_dialog_lay);
		contentText = (TextView) window.findViewById(R.id.updatecontent_tv_dialog);
		versionText = (TextView) window.findViewById(R.id.version_tv_dialog);
		
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
	/**
	 * Works like setViewVisibility with GONE but casts to Button, so the id must name a Button in
	 * the layout.
	 */
	public void hideButton(int vId) {
		Button button = (Button) window.findViewById(vId);
		button.setVisibility(View.GONE);
	}
	
	public void setViewVisibility(int vId, int visibility) {
		View view = window.findViewById(vId);
		view.setVisibility(visibility);
	}
	
	public void setButton(int vId, String text, View.OnClickListener listener, int visibility) {
		Button button = (Button) window.findViewById(vId);
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(visibility);
	}
	
	public void setContent(String content) {
		// Content is parsed as HTML, so for example "<b>Fixes</b>" appears in bold rather than
		// with its tags shown literally.
		contentText.setText(Html.fromHtml(content));
	}
	
	public void setVersion(String version) {
		// Prefixes a "v", so "2.1" displays as "v2.1".
		versionText.setText("v" + version);
	}
}
