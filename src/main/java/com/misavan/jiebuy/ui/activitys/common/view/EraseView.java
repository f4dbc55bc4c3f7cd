/*
 * Subclasses the scratch card so every instance, from code or XML, starts with one fixed grey
 * cover, a 40-pixel wiping stroke and a 1-pixel move tolerance.
 */
package com.misavan.jiebuy.ui.activitys.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.misavan.jiebuy.ui.activitys.common.text.Text_Rubbler;

/**
 * Scratch layer placed over a dialog's content: the same scratch card as Text_Rubbler, covered
 * with plain grey from the start.
 */
public class EraseView extends Text_Rubbler {

	public EraseView(Context context) {
		super(context);
		initScratch(null, 0xFFCECECE, 40, 1f);
	}

	public EraseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScratch(null, 0xFFCECECE, 40, 1f);
	}
}
