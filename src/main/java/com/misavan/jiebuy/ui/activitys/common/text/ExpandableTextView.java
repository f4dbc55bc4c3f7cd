/*
 * Keeps a TextView clipped to three lines with a trailing ellipsis and flips between that limit
 * and no limit on each click, with one boolean as its only state. Every constructor runs the same
 * setup, so the clipped state and the toggle hold however the view is created; replacing the click
 * listener from outside removes the toggle.
 */
package com.misavan.jiebuy.ui.activitys.common.text;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Text shown collapsed to a few lines with an ellipsis; a tap expands it to full length and the
 * next tap collapses it again.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 3;

	private boolean expanded;

	public ExpandableTextView(Context context) {
		super(context);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setEllipsize(TextUtils.TruncateAt.END);
		setMaxLines(COLLAPSED_LINES);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		// Integer.MAX_VALUE lifts the limit; the ellipsis setting stays but shows only while the
		// text overflows.
		setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
	}
}
