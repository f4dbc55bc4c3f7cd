package com.misavan.jiebuy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.init.InitActivity;
import com.misavan.slowjournalism.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void applicationAndLauncherComeUpFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof JApplication);
        assertNotNull(JApplication.getInstance());
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        TextView version = activity.findViewById(R.id.tv_version);
        assertTrue(version.getText().toString().startsWith("v"));
    }
}
