package com.misavan.jiebuy.ui.activitys.common.chatpull;

/**
 * Callbacks of the pull-to-refresh views.
 */
public final class PullRefreshCallbacks {

	private PullRefreshCallbacks() {
	}

	/**
	 * onRefresh runs when the user releases a pull far enough. The other callbacks are optional
	 * hooks that listeners may override.
	 */
	public interface OnRefreshListener {
		void onRefresh();

		default void onRefresh(String label) {
		}

		default void onRefreshText(String text) {
		}

		default void onRefreshError(String message) {
		}

		default void onRefreshLabel(String label) {
		}
	}
}
