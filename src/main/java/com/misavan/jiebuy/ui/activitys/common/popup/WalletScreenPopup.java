/*
 * Shows a drop-down grid of the five tabTitles entries under an anchor view and reports the tapped
 * position to an OnTabSelectedListener. While the popup is open, the foreground of a supplied
 * FrameLayout is dimmed. The dismiss listener clears the dim again whichever way the popup closes.
 * The selected position is passed to the adapter, starting at 0.
 */
package com.misavan.jiebuy.ui.activitys.common.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.misavan.jiebuy.ui.activitys.common.gridview.CustomGridView;
import com.misavan.jiebuy.ui.wallet.AppSearchGridAdapter;
import com.misavan.jiebuy.util.DisplayUtils;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

public class WalletScreenPopup {
	private PopupWindow popupWindow;
	private OnTabSelectedListener owner;
	private String[] tabTitles = {"全部", "消费","收益","退款","充值"};
	private Context context;
	private FrameLayout anchorLayout;

	private List<String> titles;

	public WalletScreenPopup(final Context context, OnTabSelectedListener listener) {
		owner = listener;
		this.context = context;
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_walletscreen, null);
		CustomGridView gridView = (CustomGridView)contentView.findViewById(R.id.gridView);
		titles = new ArrayList<String>();
		loadTitles();
		final AppSearchGridAdapter adapter = new AppSearchGridAdapter(context);
		adapter.setData(titles);
		gridView.setAdapter(adapter);
		adapter.setSelectedIndex(0);
		adapter.notifyDataSetChanged();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedIndex(position);
				adapter.notifyDataSetChanged();
				// The position follows the tabTitles order, so 0 is the first title and 4 the
				// last.
				owner.onTabSelected(position);
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		// Replaces the MATCH_PARENT width with the screen width measured by DisplayUtils.
		popupWindow.setWidth(DisplayUtils.getScreenWidth(context));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(contentView);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// anchorLayout is set only when show receives a non-null layout, so a popup never
				// shown with one skips the reset.
				if (anchorLayout != null) {
					anchorLayout.getForeground().setAlpha(0);
				}
			}
		});
	}

	private void loadTitles() {
		if (titles != null) {
			for (int i = 0; i < tabTitles.length; i++) {
				titles.add(tabTitles[i]);
			}
		}
	}

	public void show(View anchor, FrameLayout anchorLayout) {
		popupWindow.setTouchable(true);
		popupWindow.showAsDropDown(anchor);
		if (anchorLayout != null) {
			this.anchorLayout = anchorLayout;

			// Drawable alpha runs from 0 to 255, so 120 gives a partial dim that onDismiss resets
			// to 0.
			anchorLayout.getForeground().setAlpha(120);
		}
	}

	public interface OnTabSelectedListener {
		void onTabSelected(int index);
	}

}
