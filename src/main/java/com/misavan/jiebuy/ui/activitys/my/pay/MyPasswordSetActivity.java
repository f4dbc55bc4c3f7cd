/*
 * Screen with two table rows: one opens the pay password setting screen and the other opens the
 * screen for finding the pay password. buildListeners uses the table fields assigned in
 * buildConvertView, so it depends on that method having run first. init sets the back button, the
 * title flag and the title text from a string resource.
 */
package com.misavan.jiebuy.ui.activitys.my.pay;

import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.my.paysecurity.FindPayPasswordActivity;
import com.misavan.jiebuy.ui.activitys.my.paysecurity.PayPasswordSetActivity;
import com.misavan.slowjournalism.R;

public class MyPasswordSetActivity extends BaseActivity {

	private UITableView payPasswordTable;
	private UITableView findPayPasswordTable;

	@Override
	protected void buildConvertView() {
		payPasswordTable = (UITableView) this.findViewById(R.id.uitableview0);
		payPasswordTable.setTitle("");
		payPasswordTable.build();

		findPayPasswordTable = (UITableView) this.findViewById(R.id.uitableview1);
		findPayPasswordTable.setTitle("");
		findPayPasswordTable.build();
	}

	@Override
	protected void buildData() {

	}

	@Override
	protected void buildListeners() {

		payPasswordTable.setClickListener(new UITableView.OnItemClickListener() {

			@Override
			public void onItemClick(int index) {
				// The row index is ignored, so any row in this table opens the same screen.
				startActivity(PayPasswordSetActivity.class);
			}
		});

		findPayPasswordTable.setClickListener(new UITableView.OnItemClickListener() {

			@Override
			public void onItemClick(int index) {
				// As above, every row of the second table opens the find-password screen.
				startActivity(FindPayPasswordActivity.class);
			}
		});

	}

	@Override
	protected void init() {
		isShowBack = true;
		isShowTitle = true;
		title = getResources().getString(R.string.paypassword);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_mypasswordset);
	}

	@Override
	public void onClick(View v) {
	}
}
