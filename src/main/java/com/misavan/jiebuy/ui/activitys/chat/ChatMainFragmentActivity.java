/*
 * Three-tab messaging screen. Clicks on tab_1, tab_2 and tab_3 call showTab with 0, 1 and 2.
 * showTab lazily creates the conversation list, contacts or signing list fragment and swaps it
 * into R.id.maincontent, with a slide direction chosen from the old and new tab index. It then
 * marks the matching child of tab_layout as selected and sets the title. currentTab links these
 * steps and is updated only inside setTabAnimation. The back key finishes the activity at once.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.misavan.jiebuy.ui.activitys.appointment.fragment.SigningListFragment;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.easeui.ConversationListFragment;
import com.misavan.slowjournalism.R;

public class ChatMainFragmentActivity extends AbsFragmentActivity implements View.OnClickListener {
    private ConversationListFragment conversationFragment;
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private ContactsFragment contactFragment;
    private SigningListFragment recordFragment;
    private LinearLayout tabLayout;
    /**
     * Index of the tab on screen; it starts at 0 to match the conversation list that initViews
     * shows first.
     */
    private int currentTab=0;
    
    /**
     * Selection goes by child position in tab_layout, so the tab children must be in the order of
     * indexes 0 to 2; an index outside that range clears every tab.
     */
    private void selectTab(int index){
    	for (int i = 0; i < tabLayout.getChildCount(); i++) {
			if(index==i){
				tabLayout.getChildAt(i).setSelected(true);
			}else{
				tabLayout.getChildAt(i).setSelected(false);
			}
		}
    }
    
    /**
     * A higher index slides the new fragment in from the right and the old one out to the left,
     * and a lower index mirrors this. Example: going from tab 0 to tab 2 uses the right-in set and
     * sets currentTab to 2. Reselecting the current tab sets no animation and leaves currentTab
     * unchanged.
     */
    private void setTabAnimation(FragmentTransaction transaction,int tab){
        if(currentTab!=tab){
            if(tab>currentTab){
            	transaction.setCustomAnimations(R.anim.slide_fragment_horizontal_right_in,
                        R.anim.slide_fragment_horizontal_left_out,
                        R.anim.slide_fragment_horizontal_left_in, R.anim.slide_fragment_horizontal_right_out);
            }else{
            	transaction.setCustomAnimations(R.anim.slide_fragment_horizontal_left_in,
                        R.anim.slide_fragment_horizontal_right_out, R.anim.slide_fragment_horizontal_right_in,
                        R.anim.slide_fragment_horizontal_left_out);
            }
            currentTab=tab;
        }
    }
    
    private void showTab(int index){
    	
    	switch (index) {
		case 0:
			// Fragment instances are kept in fields, so a tab that is revisited gets the same
			// fragment object back.
			if(conversationFragment==null){
				conversationFragment = new ConversationListFragment();
			}
			
			
			transaction = fragmentManager
	                .beginTransaction();
			 setTabAnimation(transaction, index);
	         transaction.replace(R.id.maincontent, conversationFragment,"easeConversationListFragment");
	         // Each switch adds a back stack entry, but onKeyDown finishes the activity on back
	         // rather than popping these entries.
	         transaction.addToBackStack(null);
	         transaction.commit();
	         selectTab(index);
	         setTitleText(R.string.news);
			break;
		case 1:
			
			if(contactFragment==null){
				contactFragment = new ContactsFragment();
			}
			
			transaction = fragmentManager
	                .beginTransaction();
			 setTabAnimation(transaction, index);
	         transaction.replace(R.id.maincontent, contactFragment,"chatMainFragment");
	         transaction.addToBackStack(null);
	         transaction.commit();
	         selectTab(index);
	         setTitleText(R.string.contact);
			break;
		case 2:
			
			if(recordFragment==null){
				recordFragment = new SigningListFragment();
			}
			
			transaction = fragmentManager
	                .beginTransaction();
			 setTabAnimation(transaction, index);
	         transaction.replace(R.id.maincontent, recordFragment,"chatRecordListFragment");
	         transaction.addToBackStack(null);
	         transaction.commit();
	         selectTab(index);
	         setTitleText(R.string.doing);
			break;

		}
    	
    }
    
    private void setTitleText(int id){
		 // The title is left unchanged when getTitleView returns null.
		 if(getTitleView()!=null){
			 getTitleView().setText(id);
		 }
    }

	@Override
	protected void initViews() {
		tabLayout=(LinearLayout) findViewById(R.id.tab_layout);
		selectTab(0);
	    // showTab(0) later reuses this instance. setTabAnimation is not called here, so the first
	    // display has no custom animation and currentTab stays 0.
	    conversationFragment = new ConversationListFragment();
	    fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager
                .beginTransaction();
        transaction.replace(R.id.maincontent, conversationFragment,"easeConversationListFragment");
        transaction.addToBackStack(null);
        transaction.commit();
        
		LinearLayout tab1=(LinearLayout) findViewById(R.id.tab_1);
		LinearLayout tab2=(LinearLayout) findViewById(R.id.tab_2);
		LinearLayout tab3=(LinearLayout) findViewById(R.id.tab_3);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
	}

	@Override
	protected void bindListeners() {
		
	}

	@Override
	protected void loadData() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void init2() {
		super.init2();
		showBack = true;
		showTitle=true;
		title = "消息";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_1:
			showTab(0);
			break;
		case R.id.tab_2:
			showTab(1);
			break;
		case R.id.tab_3:
			
			showTab(2);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, R.layout.chat_main_lay);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only the first down event of a back press closes the screen; every other key event
        // returns false with no further handling.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0){
            finish();
            return true;
        }
        return false;
    }
}
