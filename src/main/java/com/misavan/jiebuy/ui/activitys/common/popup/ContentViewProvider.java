package com.misavan.jiebuy.ui.activitys.common.popup;

import android.view.View;

public interface ContentViewProvider {
	/**
	 * Called from the BasePopup constructor, before the subclass constructor runs.
	 */
	View createContentView();
}
