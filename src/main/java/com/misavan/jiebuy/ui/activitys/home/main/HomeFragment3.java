/*
 * Reuses the whole-country tab and changes only the query area, the label text and where a tap on
 * the label goes; the location, header, paging and reloads all come from HomeFragment2.
 */
package com.misavan.jiebuy.ui.activitys.home.main;

import com.misavan.jiebuy.util.CommonUtils;

/**
 * Home page of the saved city in MainFragmentActivity: the shops of that city, nearest first.
 * Tapping the city label asks the host to switch to the whole-country tab (HomeFragment2).
 */
public class HomeFragment3 extends HomeFragment2 {
	private OnChangedListener changeListener;

	public interface OnChangedListener {
		void onChanged();
	}

	public void setChangeListener(OnChangedListener listener) {
		this.changeListener = listener;
	}

	@Override
	protected String areaCode() {
		// With no saved location this is null, which makes the query the same as the whole-country
		// tab's.
		return location == null ? null : location.getCityCode();
	}

	@Override
	protected String areaLabel() {
		String city = location == null ? null : location.getCity();
		// E.g. no saved city gives "本地  |  切换到全国".
		return (CommonUtils.isEmpty(city) ? "本地" : city) + "  |  切换到全国";
	}

	@Override
	protected void onAreaClicked() {
		if (changeListener != null) {
			changeListener.onChanged();
		}
	}

	/**
	 * The saved city may have changed (located again or picked elsewhere): reload for it.
	 */
	public void reloadLocation() {
		sendCacheRequest();
	}

	public void updateUnreadDot(int count) {
		updateUnreadBadge(count);
	}
}
