/*
 * Hosts one OtherAppoListFragment in the fl_content container of a window with no title, passing
 * on the user id read from the launching intent. onCreate sets the content view first, then sets
 * up a title bar whose arrow closes the screen, then loads the fragment. The findViewById calls
 * depend on that order.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.appointment.fragment.OtherAppoListFragment;
import com.misavan.slowjournalism.R;

public class OtherAppoListActivity extends FragmentActivity {
	/**
	 * Intent extra key that callers use to pass the user id. loadFragment reads it with 0 as the
	 * fallback when the extra is missing.
	 */
	public static String activityUserIdKey = "activityUserId";

    private OtherAppoListFragment listFragment;
    private TextView titleView;
    long activityUserId = 0;

    private void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("");

        Drawable drawable = getResources().getDrawable(R.drawable.nav_arrow);
        // Compound drawables are drawn only once their bounds are set, so the arrow is sized to
        // its own minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleView.setCompoundDrawables(drawable, null, null, null);
    }

    private void bindListeners() {
        titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    protected void loadFragment() {
    	activityUserId = getIntent().getLongExtra(activityUserIdKey, 0);
        // After a recreation the fragment manager has already restored the fragment into
        // fl_content, so adding it again would stack a second copy.
        listFragment = (OtherAppoListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (listFragment != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        listFragment = OtherAppoListFragment.newInstance(activityUserId);
        transaction.add(R.id.fl_content, listFragment);
        transaction.commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_publish);

        initTitleBar();
        bindListeners();
        loadFragment();
    }
}
