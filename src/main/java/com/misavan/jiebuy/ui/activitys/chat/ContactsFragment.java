/*
 * Tab page without its own title that adds two UserListFragment pages, created with arguments 0
 * and 1, to the inherited fragments list and uses contact_main_lay as its layout.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import com.misavan.jiebuy.ui.activitys.common.base.TabFragment;
import com.misavan.slowjournalism.R;

public class ContactsFragment extends TabFragment {
	
	@Override
	protected void init() {
		super.init();
		isSHowTitle = false;
	}
	
	@Override
	protected void initFragment() {
		super.initFragment();
		fragments.add(UserListFragment.newInstance(0));
		fragments.add(UserListFragment.newInstance(1));
		
	}

	@Override
	public int onMyCreateView() {
		return R.layout.contact_main_lay;
	}
}
