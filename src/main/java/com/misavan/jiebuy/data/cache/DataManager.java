/*
 * Gathers the app's locally kept data behind one object. The current user comes lazily from the
 * prefs through PrefsStore, which also stores friends' names and avatar ids. Favourites, hot
 * searches and the area and industry trees go through their own delegates. City codes come from
 * AppPrefs, with a server lookup as fallback. Unread counters live in a static map mirrored in
 * per-user SharedPreferences, loaded for the logged-in user on first use. Each method takes an
 * optional context: the one passed, else the instance's, else the application.
 */
package com.misavan.jiebuy.data.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.hyphenate.chat.EMClient;
import com.misavan.jiebuy.JApplication;
import com.misavan.jiebuy.bl.api.AreaApi;
import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.bl.vo.PicSteadVO;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.prefs.AppPrefs;
import com.misavan.jiebuy.logic.ApiCallbacks;
import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;
import com.misavan.jiebuy.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Local state of the app in one place: the current user (PrefsStore), friends' names and avatar
 * ids, photo files (NickNameCache), favourite shops (ShopCollectCache), hot searches
 * (StringListLoader), the industry and area trees, city codes (AppPrefs), the chat picture cache
 * and the unread counters. All state is static, so every instance sees the same values.
 */
public class DataManager extends PrefsStore {

	/** Friends' profiles fetched this session, by user id. */
	private static final Map<Long, UserInfo> users = new HashMap<Long, UserInfo>();
	/** Chat pictures by local path. */
	private static Map<String, PicSteadVO> picSteads = new HashMap<String, PicSteadVO>();
	/** Unread messages per chat id, of the user in unreadOwner. */
	private static final Map<Long, Integer> unread = new HashMap<Long, Integer>();
	/**
	 * 0 means no counters are loaded; the next counter call then has owner() load them for the
	 * logged-in user.
	 */
	private static long unreadOwner;

	/**
	 * The application context, so keeping it here never holds on to an activity.
	 */
	private final Context context;
	private final NickNameCache photoFiles = new NickNameCache();
	private final ShopCollectCache favorites = new ShopCollectCache();
	private final StringListLoader hotSearches = new StringListLoader();
	private final AreaRepository areas = new AreaRepository();
	private final IndustryRepository industries = new IndustryRepository();
	private final AppPrefs appPrefs = new AppPrefs();

	public DataManager() {
		this(null);
	}

	public DataManager(Context context) {
		this.context = context == null ? null : context.getApplicationContext();
	}

	/**
	 * Null only when no context is passed, none was given to the constructor and the application
	 * has not been created yet.
	 */
	private Context ctx(Context given) {
		if (given != null) {
			return given;
		}
		return context != null ? context : JApplication.getInstance();
	}

	// ---- current user

	/** The saved user, read from the prefs the first time; null when nobody ever logged in. */
	public UserInfo loadCurrentUser(Context context) {
		// Read from the prefs only when no user is held, so after the first read every call
		// returns the same object until it is replaced.
		if (getCurrentUser() == null && ctx(context) != null) {
			loadUserInfo(ctx(context));
		}
		return getCurrentUser();
	}

	public UserInfo getUserInfo(Context context) {
		return loadCurrentUser(context);
	}

	public UserInfo getUserInfo() {
		return loadCurrentUser(null);
	}

	public UserInfo getUser(Context context) {
		return loadCurrentUser(context);
	}

	public void saveUser(Context context, UserInfo user) {
		if (user == null) {
			return;
		}
		// Kept in memory for getUserInfo(long), and the name and avatar id are written to the
		// prefs so they survive a restart.
		users.put(user.getId(), user);
		saveNickName(ctx(context), user.getId(), user.getName());
		saveFaceIndex(ctx(context), user.getId(), user.getLogo());
	}

	/** A friend's profile fetched this session, or null. */
	public UserInfo getUserInfo(long userId) {
		return users.get(userId);
	}

	/** True while the saved user is logged in (logout saves it with online false). */
	public boolean isOnline(Context context) {
		UserInfo user = loadCurrentUser(context);
		return user != null && user.isOnline();
	}

	public boolean isLoggedIn(Context context) {
		return isOnline(context);
	}

	/** Forgets what belongs to the user who is logging out. */
	public void clearLoginData() {
		// Resetting unreadOwner makes the next counter call reload the counters of whoever is
		// logged in then; the prefs files of earlier users are left in place.
		users.clear();
		unread.clear();
		unreadOwner = 0;
		// An empty list replaces the saved favourites, so the next user does not inherit the
		// previous user's shops.
		favorites.saveShopCollectIds(new ArrayList<Long>());
	}

	public void clearHistory() {
		clearLoginData();
	}

	// ---- friends: nick name and avatar id

	public String findUserName(Context context, long userId) {
		return getNickName(ctx(context), userId);
	}

	public void setUserName(Context context, long userId, String name) {
		saveNickName(ctx(context), userId, name);
	}

	/** The friend's avatar (face) id, 0 when unknown. */
	public long findUserId(Context context, long userId) {
		return getFaceIndex(ctx(context), userId);
	}

	public void saveUserRelation(Context context, long userId, long faceIndex) {
		saveFaceIndex(ctx(context), userId, faceIndex);
	}

	// ---- own photos: file id -> local file

	public void saveUserName(Context context, long fileId, String path) {
		photoFiles.putNickName(ctx(context), fileId, path);
	}

	public void saveIds(Context context, List<Long> fileIds) {
		photoFiles.loadNickNames(ctx(context), fileIds);
	}

	public Map<Long, String> getPicSteads() {
		return photoFiles.getNickNames();
	}

	// ---- chat pictures

	public Map<String, PicSteadVO> getPicSteadCache() {
		return picSteads;
	}

	public void setPicSteads(Map<String, PicSteadVO> cache) {
		// Null becomes an empty map, so getPicSteadCache never returns null.
		picSteads = cache != null ? cache : new HashMap<String, PicSteadVO>();
	}

	// ---- favourite shops

	public List<Long> getFavoriteIds() {
		if (favorites.getShopCollectIds() == null) {
			// Loaded from storage on first use; afterwards the list held in memory is returned.
			favorites.loadShopCollectIds();
		}
		return favorites.getShopCollectIds();
	}

	public void saveFavoriteIds(List<Long> ids) {
		favorites.saveShopCollectIds(ids);
	}

	public List<Long> getFriendIds() {
		return getFavoriteIds();
	}

	public void setFriendIds(List<Long> ids) {
		saveFavoriteIds(ids);
	}

	// ---- hot searches

	/** The hot search words; an empty list starts loading them for the next call. */
	public List<String> getHistory() {
		if (hotSearches.getItems().isEmpty()) {
			hotSearches.loadItems();
		}
		return hotSearches.getItems();
	}

	// ---- industry tree and area tree

	public TreeItem getCachedArea() {
		// Loaded only when nothing is cached; a cached tree is reused until setArea or
		// clearNotifications replaces it.
		if (industries.getIndustry() == null) {
			industries.loadIndustry();
		}
		return industries.getIndustry();
	}

	public void setArea(TreeItem industry) {
		industries.saveIndustry(industry);
	}

	/** Reads the bundled industry tree, replacing the cached one. */
	public void clearNotifications(Context context) {
		industries.loadFromAssets(ctx(context));
	}

	/** Provinces, with their cities and districts. */
	public TreeItem getLocationArea() {
		TreeItem root = areas.getAreas();
		// Loads on first use, or again after a failed load left the root empty, but only when some
		// context is available.
		if ((root.getChildren() == null || root.getChildren().isEmpty()) && ctx(null) != null) {
			areas.loadFromAssets(ctx(null));
		}
		return areas.getAreas();
	}

	/** The area whose code (or numeric order) is areaCode, searched at every level; or null. */
	public TreeItem getArea(String areaCode) {
		return CommonUtils.isEmpty(areaCode) ? null : findArea(getLocationArea().getChildren(), areaCode);
	}

	private TreeItem findArea(List<TreeItem> items, String areaCode) {
		if (items == null) {
			return null;
		}
		for (TreeItem item : items) {
			// Matches on the code or on the order as text, so areaCode "110000" finds an item
			// whose order is 110000 even without a code. The search is depth-first, so a parent is
			// tested before its children.
			if (areaCode.equals(item.getCode()) || areaCode.equals(String.valueOf(item.getOrder()))) {
				return item;
			}
			TreeItem found = findArea(item.getChildren(), areaCode);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// ---- city codes

	/** The code saved for this city name, or placeholderString. */
	public String findAreaCode(Context context, String cityName) {
		return appPrefs.getCityCodeByName(ctx(context), cityName);
	}

	/**
	 * The saved code; when there is none it is asked from the server and saved. With wait true
	 * (and off the main thread) the answer is awaited, otherwise it serves the next call.
	 */
	public String findAreaCodeOrFetch(Context context, String cityName, boolean wait) {
		final Context appContext = ctx(context);
		String code = findAreaCode(appContext, cityName);
		// Returns at once when a code is already saved, or when there is no city name to ask
		// about.
		if (!CommonUtils.isEmpty(code) || CommonUtils.isEmpty(cityName)) {
			return code;
		}
		final CountDownLatch done = new CountDownLatch(1);
		new AreaApi().findCityByName(cityName, null, new ApiCallbacks.CityCallback() {
			@Override
			public void onCity(int rt, String msg, CityInfo city) {
				// Saved only on success (rt 0) with a non-empty code, but the latch is released
				// either way, so a waiting caller is freed as soon as any answer arrives.
				if (rt == 0 && city != null && !CommonUtils.isEmpty(city.getCityCode())) {
					appPrefs.saveQueryCity(appContext, city);
				}
				done.countDown();
			}
		}, 0, 0);
		// On the main thread it returns without waiting, even when wait is true; the fetched code
		// then serves a later call.
		if (wait && Looper.myLooper() != Looper.getMainLooper()) {
			try {
				// Waits at most 10 seconds; after a timeout the saved code is read again and may
				// still be the placeholder.
				done.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller can still see it.
				Thread.currentThread().interrupt();
			}
			code = findAreaCode(appContext, cityName);
		}
		return code;
	}

	public String fetchAreaCode(Context context, String cityName) {
		return findAreaCodeOrFetch(context, cityName, true);
	}

	// ---- unread chat messages, kept per logged-in user in "chat_unread_<userId>"

	private SharedPreferences unreadPrefs(Context context, long userId) {
		return ctx(context).getSharedPreferences("chat_unread_" + userId, Context.MODE_PRIVATE);
	}

	/** Loads the counters of this user, replacing those in memory. */
	public void loadUnreadCount(Context context, long userId) {
		// The lock keeps counter updates from other threads out while the map is swapped to
		// another user's counters.
		synchronized (unread) {
			unread.clear();
			unreadOwner = userId;
			for (Map.Entry<String, ?> entry : unreadPrefs(context, userId).getAll().entrySet()) {
				if (entry.getValue() instanceof Integer) {
					// Keys are chat ids stored as text, so key "42" with value 3 becomes 42 -> 3;
					// entries of any other type are skipped.
					unread.put(Long.valueOf(entry.getKey()), (Integer) entry.getValue());
				}
			}
		}
	}

	/** The user the counters belong to, loading them for the logged-in user when none are. */
	private long owner(Context context) {
		// Loads only when nothing is loaded and a user is logged in; otherwise unreadOwner stays 0
		// and counters are written to the "chat_unread_0" file.
		if (unreadOwner == 0 && ctx(context) != null && isOnline(context)) {
			loadUnreadCount(context, loadCurrentUser(context).getId());
		}
		return unreadOwner;
	}

	/** Counts one more unread message in this chat (a message that arrived while it was not open). */
	public void markRead(Context context, long chatId) {
		long owner = owner(context);
		synchronized (unread) {
			// A chat with 2 unread becomes 3, both in memory and in the owner's prefs; commit
			// writes before returning.
			int count = getUnreadCount(chatId) + 1;
			unread.put(chatId, count);
			unreadPrefs(context, owner).edit().putInt(String.valueOf(chatId), count).commit();
		}
	}

	/** The chat was opened: its messages are read. */
	public void removeUnread(Context context, long chatId) {
		long owner = owner(context);
		synchronized (unread) {
			unread.remove(chatId);
			unreadPrefs(context, owner).edit().remove(String.valueOf(chatId)).commit();
		}
	}

	public int getUnreadCount(long chatId) {
		synchronized (unread) {
			Integer count = unread.get(chatId);
			return count == null ? 0 : count;
		}
	}

	public int getUnreadCount() {
		return getUnreadTotal();
	}

	/** The counters above plus the unread EaseMob chat messages of the logged-in chat account. */
	public int getUnreadTotal() {
		// Called for its side effect: it makes sure the logged-in user's counters are loaded
		// before they are summed.
		owner(null);
		int total = EMClient.getInstance().chatManager().getUnreadMessageCount();
		synchronized (unread) {
			for (Integer count : unread.values()) {
				total += count;
			}
		}
		return total;
	}
}
