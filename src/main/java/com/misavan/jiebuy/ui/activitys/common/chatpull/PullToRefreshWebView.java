package com.misavan.jiebuy.ui.activitys.common.chatpull;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.misavan.jiebuy.ui.activitys.common.view.ScrollCallbackWebView;
import com.misavan.slowjournalism.R;

/**
 * Pull-to-refresh WebView with the circle header. A pull reloads the refresh URL. The listener
 * hears onRefreshStart when a reload starts, onRefreshComplete whenever a page has fully loaded,
 * and onRefreshError when a reload is asked for without a network. errorView (hidden until a
 * screen shows it) offers a retry.
 */
public class PullToRefreshWebView extends PullToRefreshBase {

	public interface PullRefreshListener {
		void onRefreshStart();

		void onRefreshComplete();

		void onRefreshError();
	}

	public final ScrollCallbackWebView contentView;
	public final NoDataView errorView;
	private final PullRefreshListener listener;
	private String reFreshUrl;
	private boolean atTop = true;

	public PullToRefreshWebView(Context context, PullRefreshListener listener) {
		this(context, listener, false);
	}

	/**
	 * @param showHeaderBackground whether the circle header shows its background layer
	 */
	public PullToRefreshWebView(Context context, PullRefreshListener listener, boolean showHeaderBackground) {
		super(context);
		this.listener = listener;
		contentView = (ScrollCallbackWebView) getRefreshableView();
		setHeaderLayout(new CircleRefreshHeader(context, showHeaderBackground));
		contentView.setOnScrollChangedCallback(new ScrollCallbackWebView.OnScrollChangedCallback() {
			@Override
			public void onScroll(int scrollX, int scrollY) {
				atTop = scrollY == 0;
			}
		});
		contentView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					onRefreshComplete();
					if (PullToRefreshWebView.this.listener != null) {
						PullToRefreshWebView.this.listener.onRefreshComplete();
					}
				}
			}
		});
		errorView = emptyLayout;
		errorView.setEmptyContent(R.drawable.img_no_net, "网络不给力，点击重新加载");
		errorView.setActionListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				reload();
			}
		});
		setOnRefreshListener(new PullRefreshCallbacks.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
			}
		});
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollCallbackWebView(context, attrs);
	}

	@Override
	protected boolean isReadyForPull() {
		return atTop;
	}

	public void setReFreshUrl(String reFreshUrl) {
		this.reFreshUrl = reFreshUrl;
	}

	private void reload() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm != null ? cm.getActiveNetworkInfo() : null;
		if (network == null || !network.isConnected()) {
			onRefreshComplete();
			if (listener != null) {
				listener.onRefreshError();
			}
			return;
		}
		if (listener != null) {
			listener.onRefreshStart();
		}
		if (reFreshUrl != null) {
			contentView.loadUrl(reFreshUrl);
		} else {
			contentView.reload();
		}
	}
}
