/*
 * Builds the top bar and a content FrameLayout in code, then swaps between two list fragments in
 * that container through the child fragment manager. The field state (current tab, unread count,
 * container id and the two fragment instances) lives on the fragment instance, so it outlives a
 * rebuilt view and is reapplied when the view is built again. The static badge helpers are public
 * so other screens can create and update the same chat entry.
 */
package com.misavan.jiebuy.ui.activitys.home.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.appointment.list.CityAppoListFragment;
import com.misavan.jiebuy.ui.activitys.appointment.list.NearAppoListFragment;
import com.misavan.jiebuy.ui.activitys.chat.ChatMainFragmentActivity;

/**
 * Appointment tab of MainFragmentActivity: the appointments of the saved city ("同城") and those
 * nearby ("附近") as two tabs over one container, and a chat entry showing the unread count.
 * The views are built in code.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Package-visible so other home screens can use the same highlight colour.
	 */
	static final int ACCENT = 0xFFFF6500;

	private TextView cityTab;
	private TextView nearTab;
	private TextView chatBadge;
	private int containerId;
	private int currentTab = 0;
	/**
	 * Kept so a count that arrives while no view exists is shown once the badge is built.
	 */
	private int unreadCount;
	private CityAppoListFragment cityFragment;
	private NearAppoListFragment nearFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(activity);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		cityTab = createTab(activity, "同城");
		nearTab = createTab(activity, "附近");
		chatBadge = createChatBadge(activity);
		showUnread(chatBadge, unreadCount);
		// Zero width with weight 1 splits the free space equally between the two tabs, leaving the
		// badge at its natural width.
		bar.addView(cityTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(nearTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(chatBadge);
		root.addView(bar);

		FrameLayout content = new FrameLayout(activity);
		// The id stays the same when the view is built again, as the kept lists are bound to it.
		if (containerId == 0) {
			containerId = View.generateViewId();
		}
		content.setId(containerId);
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The transaction needs the container with containerId to be in the view hierarchy, so the
		// tab is shown only after it is created.
		showTab(currentTab);
	}

	private TextView createTab(Activity activity, String text) {
		TextView tab = new TextView(activity);
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(16);
		int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
		tab.setPadding(padding, padding, padding, padding);
		tab.setOnClickListener(this);
		return tab;
	}

	/**
	 * Each list is created once and kept; the chosen tab is drawn in the accent colour.
	 */
	private void showTab(int index) {
		currentTab = index;
		Fragment fragment;
		if (index == 0) {
			if (cityFragment == null) {
				cityFragment = new CityAppoListFragment();
			}
			fragment = cityFragment;
		} else {
			if (nearFragment == null) {
				nearFragment = new NearAppoListFragment();
			}
			fragment = nearFragment;
		}
		cityTab.setTextColor(index == 0 ? ACCENT : Color.BLACK);
		nearTab.setTextColor(index == 1 ? ACCENT : Color.BLACK);
		// replace removes the other list from the container; the same instance comes back when its
		// tab is chosen again.
		getChildFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		if (v == cityTab) {
			showTab(0);
		} else if (v == nearTab) {
			showTab(1);
		}
	}

	/**
	 * May be called before the views exist; the count is then shown when they are built.
	 */
	public void updateUnreadBadge(int count) {
		unreadCount = count;
		// chatBadge is still null before onCreateView, and showUnread ignores null.
		showUnread(chatBadge, count);
	}

	/**
	 * The chat entry of the home tabs: "消息" with the unread count; a tap opens the chat screens.
	 */
	public static TextView createChatBadge(final Activity activity) {
		TextView badge = new TextView(activity);
		badge.setGravity(Gravity.CENTER);
		badge.setTextSize(14);
		int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
		badge.setPadding(padding, padding, padding, padding);
		badge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, ChatMainFragmentActivity.class));
			}
		});
		// Starts as the plain label until a real count is known.
		showUnread(badge, 0);
		return badge;
	}

	public static void showUnread(TextView badge, int count) {
		if (badge != null) {
			// Zero or a negative count shows just "消息" in black; e.g. 3 gives "消息(3)" in the
			// accent colour.
			badge.setText(count > 0 ? "消息(" + count + ")" : "消息");
			badge.setTextColor(count > 0 ? ACCENT : Color.BLACK);
		}
	}
}
