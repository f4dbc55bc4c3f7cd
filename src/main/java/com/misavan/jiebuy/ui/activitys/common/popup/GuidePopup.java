/*
 * Shows a full-screen translucent guide overlay made of two images, which can step through two
 * screens. A tap on the content either dismisses the overlay or, when hasSecond was true, swaps in
 * the images held in firstImageRes and secondImageRes. The swap clears the flag, so the next tap
 * dismisses. Those two fields are read only at that swap, so their setters must be called before
 * it. The Menu key also dismisses while the popup is showing.
 */
package com.misavan.jiebuy.ui.activitys.common.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.misavan.slowjournalism.R;

@SuppressLint("ViewConstructor")
public class GuidePopup extends PopupWindow {

	private int firstImageRes;
	private int secondImageRes;
	private boolean hasSecondStep;
	private View contentView;

	@SuppressWarnings("deprecation")
	public GuidePopup(Context ctx, int firstImage, int secondImage, boolean hasSecond) {
		super(ctx);
		hasSecondStep = hasSecond;
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件
		contentView = inflater.inflate(R.layout.guide_popup_layout, null);

		// 获取需要设置ImageView
		final ImageView image1 = (ImageView) contentView.findViewById(R.id.tv_guide_pic1);
		final ImageView image2 = (ImageView) contentView.findViewById(R.id.tv_guide_pic2);
		image1.setImageResource(firstImage);
		image2.setImageResource(secondImage);
		// 设置视图
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(0);
		// 设置弹出窗体外部不可点击
		this.setOutsideTouchable(false);
		// Focusable in touch mode so the content view receives the key events handled below.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Consumes Menu only when it closes the popup; every other key passes through.
				if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// hasSecondStep starts from the constructor argument and is cleared after the
				// swap, so the images are swapped at most once.
				if (!hasSecondStep) {
					dismiss();
				} else {
					image1.setImageResource(getFirstImageRes());
					image2.setImageResource(getSecondImageRes());
					hasSecondStep = false;
				}

			}
		});

	}

	public int getFirstImageRes() {
		return firstImageRes;
	}

	public void setFirstImageRes(int firstImageRes) {
		this.firstImageRes = firstImageRes;
	}

	public int getSecondImageRes() {
		return secondImageRes;
	}

	public void setSecondImageRes(int secondImageRes) {
		this.secondImageRes = secondImageRes;
	}

}
