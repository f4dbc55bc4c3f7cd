/*
 * Three-tab screen of the user's tickets. initData adds a MyTicketListFragment for status 0, 1 and
 * 3, in the order of tabs a, b and c. onActivityResult hands a result to the fragment whose tab is
 * checked.
 */
package com.misavan.jiebuy.ui.activitys.my.myticket;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;

import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.slowjournalism.R;

public class MyTicketActivity extends BasePageFragmentActivity {
    private RadioButton firstTab;
    private RadioButton secondTab;
    private RadioButton thirdTab;
    @Override
    protected void initData() {
        super.initData();
        // List positions 0, 1 and 2 must stay matched to tab_rb_a, tab_rb_b and tab_rb_c, because
        // onActivityResult picks fragments by index.
        fragments.add(MyTicketListFragment.newInstance(0));
        fragments.add(MyTicketListFragment.newInstance(1));
        fragments.add(MyTicketListFragment.newInstance(3));
    }

	@Override
	protected void init2(){
		super.init2();
		showBack =true;
		title ="";
		firstTab = (RadioButton) findViewById(R.id.tab_rb_a);
		secondTab = (RadioButton) findViewById(R.id.tab_rb_b);
		thirdTab = (RadioButton) findViewById(R.id.tab_rb_c);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the checked tab's fragment gets the result, and if no tab is checked it is dropped.
        // The tab fields come from init2, which must have run first.
        if(firstTab.isChecked()){
            System.out.println(1111111);
            fragments.get(0).onActivityResult(requestCode, resultCode, data);
        }else if(secondTab.isChecked()){
            System.out.println(2222222);
            fragments.get(1).onActivityResult(requestCode, resultCode, data);
        }else if(thirdTab.isChecked()){
            System.out.println(3333333);
            fragments.get(2).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.myticket_lay);
	}

}
