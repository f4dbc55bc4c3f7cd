package com.misavan.jiebuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.misavan.jiebuy.ui.activitys.init.GuideActivity;
import com.misavan.jiebuy.ui.activitys.init.InitActivity;
import com.misavan.newsslow.ui.home.NewsSlowMainActivity;
import com.misavan.slowjournalism.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The start as a phone makes it: launcher, splash, guide on a first launch, then the news main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() {
        Tour.server();
    }

    static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.misavan.slowjournalism", InitActivity.class.getName());
        Activity splash = Tour.start(launcher);
        Tour.show(splash);
        return Tour.next();
    }

    @Test
    public void firstLaunchShowsTheGuideThenTheNewsMainScreen() {
        Activity guide = launch();
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            Tour.run(100);
            Tour.show(guide);
        }
        View enter = guide.findViewById(R.id.into_btn);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        Activity main = Tour.next();
        assertTrue(main instanceof NewsSlowMainActivity);
        Tour.run(2000);
        List<String> texts = Tour.show(main);
        assertTrue(texts.toString(), texts.size() > 0);
    }
}
