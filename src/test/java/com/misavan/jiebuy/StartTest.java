/*
 * Drives the app's start-up under Robolectric with native graphics, using Tour to run the looper,
 * follow activity starts and capture each screen. setUp resets StandInServer and the app's stored
 * user, so every test begins like a fresh install. Tests that need a returning user first log in
 * through Tour.login and mark the first launch done with HomeManager. Each test then checks which
 * activity the splash leads to and what it shows.
 */
package com.misavan.jiebuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.vo.UserInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.data.prefs.LocationStore;
import com.misavan.jiebuy.ui.activitys.init.AdGuideActivity;
import com.misavan.jiebuy.ui.activitys.init.GuideActivity;
import com.misavan.jiebuy.ui.activitys.init.InitActivity;
import com.misavan.newsslow.ui.home.NewsSlowMainActivity;
import com.misavan.slowjournalism.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** The start as a phone makes it: launcher, splash, guide on a first launch, then the news main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() {
        // Gives each test fresh server data and drops any user, toast or pending activity start
        // left by the previous test.
        Tour.server();
    }

    static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.misavan.slowjournalism", InitActivity.class.getName());
        // Starts InitActivity from a launcher intent, as the home screen would.
        Activity splash = Tour.start(launcher);
        List<String> texts = Tour.show(splash);
        assertTrue("the splash shows the app's version: " + texts, texts.contains("v1.0"));
        // Returns whatever the splash opens next: the guide, the advert or the main screen,
        // depending on the stored state.
        return Tour.next();
    }

    @Test
    public void firstLaunchShowsTheGuideThenTheNewsMainScreen() {
        Activity guide = launch();
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        // Visits every guide page so each is shown and saved; the short run lets the page change
        // settle before the capture.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            Tour.run(100);
            Tour.show(guide);
        }
        View enter = guide.findViewById(R.id.into_btn);
        // The enter button must be visible after the last page before it is tapped.
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        Activity main = Tour.next();
        assertTrue(main instanceof NewsSlowMainActivity);
        // Gives the main screen two seconds for its first requests and layout before its tab texts
        // are read.
        Tour.run(2000);
        List<String> texts = Tour.show(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("城市慢生活", "新闻", "互动", "我的")));
    }

    /** A later launch: the saved user logs in again on the splash, then the news main screen opens. */
    @Test
    public void laterLaunchLogsTheSavedUserInAndGoesStraightToTheMainScreen() {
        // Saves a user the way a real login does, so the splash has someone to log in again.
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        // Marks the first launch as done, so the splash skips the guide.
        new HomeManager().markFirstInto(RuntimeEnvironment.getApplication());
        DataManager store = new DataManager(RuntimeEnvironment.getApplication());
        UserInfo saved = store.loadCurrentUser(RuntimeEnvironment.getApplication());
        // Stored as offline, so that isOnline being true afterwards shows that the splash itself
        // logged in.
        saved.setOnline(false);
        store.saveUserInfo(RuntimeEnvironment.getApplication(), saved);

        Activity main = launch();
        assertTrue(main instanceof NewsSlowMainActivity);
        Tour.show(main);
        UserInfo user = store.loadCurrentUser(RuntimeEnvironment.getApplication());
        // Read back from storage, so it checks what the splash's login saved.
        assertEquals(10001, user.getId());
        assertTrue(user.isOnline());
    }

    /** The saved password no longer matches: the splash shows the server's refusal and the user stays offline. */
    @Test
    public void aWrongSavedPasswordIsRefusedOnTheSplash() {
        assertEquals(2000002, Tour.login("13800000001", "alice123"));
        new HomeManager().markFirstInto(RuntimeEnvironment.getApplication());
        DataManager store = new DataManager(RuntimeEnvironment.getApplication());
        UserInfo saved = store.loadCurrentUser(RuntimeEnvironment.getApplication());
        // Changing only the stored password makes the splash's automatic login fail on the server.
        saved.setPassword("wrong");
        store.saveUserInfo(RuntimeEnvironment.getApplication(), saved);

        assertTrue(launch() instanceof NewsSlowMainActivity);
        assertTrue(ShadowToast.showedToast("密码错误"));
        // A refused login leaves the stored user offline.
        assertFalse(store.loadCurrentUser(RuntimeEnvironment.getApplication()).isOnline());
    }

    /** The splash caches the area's advert; once its image is cached the advert page opens, then the main screen. */
    @Test
    public void theAreaAdvertShowsBeforeTheMainScreen() {
        new HomeManager().markFirstInto(RuntimeEnvironment.getApplication());
        LocationInfo location = new LocationInfo();
        // The stored city decides which area's advert the splash asks for.
        location.setCityCode("350200");
        new LocationStore().setLocationInfo(RuntimeEnvironment.getApplication(), location);
        Activity first = launch();
        // The first launch may only cache the advert image and go straight on; the second launch
        // then finds the image cached and opens AdGuideActivity.
        Activity advert = first instanceof AdGuideActivity ? first : launch();
        assertTrue(advert instanceof AdGuideActivity);
        Tour.show(advert);
        // Runs the advert page for 3.5 s, by which time it has started the main screen.
        Tour.run(3500);
        assertTrue(Tour.next() instanceof NewsSlowMainActivity);
    }
}
