/*
 * Shows another user's public sign-in list by placing a UserSignListFragment in the content
 * container of the base frame layout. init2 reads the userId extra, which is 0 if absent. initData
 * depends on init2 having run first, so that the fragment is built with that id. The other
 * lifecycle hooks are left empty.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.ui.activitys.appointment.list.UserSignListFragment;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.slowjournalism.R;

public class OtherAppointmentActivity extends AbsFragmentActivity {
    private long userId;

    @Override
    protected void initViews() {


    }

    @Override
    protected void bindListeners() {


    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace is used rather than add, so a fragment restored into the container is swapped
        // for a fresh one instead of being stacked under it.
        transaction.replace(R.id.content,
                UserSignListFragment.newInstance(userId));
        transaction.commit();
    }

    @Override
    protected void init2() {
        super.init2();
        title = "TA公开的签到动态";
        userId = getIntent().getLongExtra("userId", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
    }
}
