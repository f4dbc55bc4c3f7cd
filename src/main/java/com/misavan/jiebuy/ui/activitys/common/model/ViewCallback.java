/*
 * One-method callback through which the wrapper passes a view to the code implementing it.
 */
package com.misavan.jiebuy.ui.activitys.common.model;

import android.view.View;

/**
 * Lets a pull-to-refresh wrapper hand an empty view to the list inside it, bypassing the list's
 * own setEmptyView override that forwards to the wrapper.
 */
public interface ViewCallback {
	void handleView(View view);
}
