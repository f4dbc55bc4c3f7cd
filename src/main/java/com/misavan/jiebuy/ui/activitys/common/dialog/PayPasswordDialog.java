/*
 * Shows a full-width payment password dialog anchored to the bottom of the screen. Input is
 * handled by a PayPasswordKeyboard bound to the inflated view. When the keyboard reports a
 * complete password, the dialog closes itself and passes the password to the caller's listener.
 * setMessage changes the tv_message text in the same view.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.my.paysecurity.PayPasswordKeyboard;
import com.misavan.slowjournalism.R;

public class PayPasswordDialog {

	private AlertDialog dialog;
	private Context context;
	private TextView messageText;
	private Window window;

	public void dismiss(){
		dialog.dismiss();
	}

	public void setMessage(String message){
		messageText.setText(message);
	}

	public interface PayPasswordListener{

		public void onPasswordEntered(String password);
	}

	public PayPasswordDialog(final Context context,final PayPasswordListener listener) {
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(false);
		window = dialog.getWindow();
		// Gravity is set before show and the size after it. The width becomes the full screen once
		// the window exists, while the height wraps the content.
		window.setGravity(Gravity.BOTTOM);
		dialog.show();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		View view = LayoutInflater.from(context).inflate(R.layout.pay_password_dialog, null);
		messageText = (TextView)view.findViewById(R.id.tv_message);

		// The keyboard is attached to the view before that view becomes the window content.
		new PayPasswordKeyboard(view
				,new PayPasswordKeyboard.KeyboardCallback() {

					@Override
					public void onPasswordComplete(String password) {
						// The dialog is dismissed first, so the listener runs with it already
						// closed.
						dismiss();
						listener.onPasswordEntered(password);
					}

					@Override
					public void onInputChanged() {

					}
				}
				);
		

		window.setContentView(view);
	}
}
