/*
 * Shows a sign-in result by handing the whole bundle of launching extras to a SignResultFragment.
 * init2 sets the base activity's title bar flags and copies three values out of the extras, with
 * defaults for the equipment id and the ordered count. initData then adds the fragment once.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.misavan.jiebuy.bl.vo.SigninActivityVo;
import com.misavan.jiebuy.ui.activitys.appointment.fragment.SignResultFragment;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.slowjournalism.R;

public class SignResultActivity extends AbsFragmentActivity {

    private SignResultFragment resultFragment;
    private SigninActivityVo signinInfo;
    private String hardEquipmentId;
    private long orderedValue;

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
        // Creation is skipped when the fragment manager has already restored a fragment into the
        // content container, as happens on recreation.
        resultFragment = (SignResultFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (resultFragment != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment receives the extras unchanged, so every key that init2 reads is also
        // available to the fragment.
        resultFragment = SignResultFragment.newInstance(getIntent().getExtras());
        transaction.add(R.id.content, resultFragment);
        transaction.commit();
    }


    @Override
    protected void init2() {
        title = "";
        showBack = true;
        showTitle = true;

        // getExtras returns null when the intent carries no extras. The three fields then keep
        // their defaults of null and 0.
        if (getIntent().getExtras() != null) {
            // The cast requires the value under this key to be a SigninActivityVo. A value of any
            // other type throws ClassCastException.
            signinInfo = (SigninActivityVo) getIntent().getExtras().get("signinActivityVo");
            hardEquipmentId = getIntent().getExtras().getString("hardEquiId", defaultHardEquiId);
            orderedValue = getIntent().getExtras().getLong("ordered", 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, R.layout.base_frame_lay);
    }


}
