/*
 * Shows a photo action dialog inflated from dophoto_dialog as soon as it is constructed, sending
 * taps on both of its buttons to the one click listener passed in.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.misavan.slowjournalism.R;

public class PhotoEditDialog extends Dialog {
	private RelativeLayout setPhotoBtn;
	private RelativeLayout deleteBtn;

	public PhotoEditDialog(Context context, int theme,
			android.view.View.OnClickListener onClickListener) {
		super(context, theme);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dophoto_dialog, null);
		setPhotoBtn = (RelativeLayout) view.findViewById(R.id.setphoto_btn);
		// Both buttons share the listener, so it has to tell them apart by view id, setphoto_btn
		// or delete_btn.
		setPhotoBtn.setOnClickListener(onClickListener);
		deleteBtn = (RelativeLayout) view.findViewById(R.id.delete_btn);
		deleteBtn.setOnClickListener(onClickListener);
		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);
		this.setContentView(view);
		this.show();
	}
	
	/**
	 * Works after construction even though the dialog is already showing; only the delete button
	 * then stays visible.
	 */
	public void hideSetPhotoBtn() {
		setPhotoBtn.setVisibility(View.GONE);
	}
}
