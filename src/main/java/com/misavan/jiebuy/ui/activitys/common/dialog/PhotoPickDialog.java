/*
 * Shows a two-choice dialog from photo_dialog as soon as it is constructed, sending taps on the
 * photograph and album buttons to the single listener given.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.misavan.slowjournalism.R;

public class PhotoPickDialog extends Dialog {
	private RelativeLayout photographBtn;
	private RelativeLayout albumBtn;

	public PhotoPickDialog(Context context, int theme,
			android.view.View.OnClickListener onClickListener) {
		super(context, theme);
		View view = LayoutInflater.from(context).inflate(
				R.layout.photo_dialog, null);
		photographBtn = (RelativeLayout) view.findViewById(R.id.photograph_btn);
		// The shared listener tells the two buttons apart by view id, photograph_btn or album_btn.
		photographBtn.setOnClickListener(onClickListener);
		albumBtn = (RelativeLayout) view.findViewById(R.id.album_btn);
		albumBtn.setOnClickListener(onClickListener);
		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);
		this.setContentView(view);
		this.show();
	}
}
