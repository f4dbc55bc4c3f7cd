/*
 * Shows a filter dialog with a grid of sort options and a two-level area picker, and reports the
 * choice through OnFilterListener when confirm is tapped. The constructor shows the dialog, fills
 * the sort grid for listType and loads the first-level areas for regionCode from DataManager.
 * Tapping a first-level area either lists its children in the second list or, for a leaf, empties
 * that list. A tap on either list overwrites selectedId with the tapped item's order value, and a
 * grid tap overwrites sortIndex. Confirm passes both to the listener and then dismisses.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.gridview.CustomGridView;
import com.misavan.jiebuy.ui.activitys.common.model.ArrowItemRenderer;
import com.misavan.jiebuy.ui.activitys.common.model.CheckedItemRenderer;
import com.misavan.jiebuy.ui.activitys.common.model.ItemRenderer;
import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;
import com.misavan.jiebuy.ui.appointment.GridTextAdapter;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

public class AreaFilterDialog implements Constants {

	private OnFilterListener confirmListener;
	private AlertDialog dialog;

	private Context context;
	private List<String> gridItems;
	private ItemRenderer areaAdapter;
	private ItemRenderer subAreaAdapter;
	private GridTextAdapter gridAdapter;
	private TextView areaText;
	private String regionCode;
	/**
	 * 0 or 1 picks a set of sort labels in fillGridItems(); any other value leaves the grid empty.
	 */
	private int listType = 0;
	private String[] typeZeroItems = { "金额最高", "时间最新", "进度最低" };
	private String[] typeOneItems = { "金额最高", "时间最新", "进度最低" };
	/**
	 * One-based: grid position 0, highlighted in the constructor, matches this default of 1.
	 */
	private int sortIndex = 1;// 排序索引
	/**
	 * Starts as the defaultId passed in, so confirming without touching the area lists reports
	 * that value unchanged.
	 */
	private String selectedId;
	/**
	 * Also holds defaultId; loadAreas() converts it to a number to use as the order of the
	 * synthetic all-areas entry.
	 */
	private String defaultName;
	private DataManager dao = new DataManager();

	public AreaFilterDialog(Context context, String regionCode, String defaultId, int listType) {
		this.context = context;
		this.regionCode = regionCode;
		this.selectedId = defaultId;
		this.listType = listType;
		this.defaultName = defaultId;
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(true);
		// show() runs before the window content is replaced, because AlertDialog installs its own
		// layout on first show and would overwrite an earlier setContentView().
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setContentView(R.layout.dialog_appo_search);

		CustomGridView gridView = (CustomGridView) window.findViewById(R.id.gridview);
		gridItems = new ArrayList<String>();
		fillGridItems();
		gridAdapter = new GridTextAdapter(context, gridItems);
		gridView.setAdapter(gridAdapter);
		// Highlights grid position 0 so the grid agrees with the sortIndex default of 1.
		gridAdapter.setSelectedPosition(0);
		gridAdapter.notifyDataSetChanged();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gridAdapter.setSelectedPosition(position);
				gridAdapter.notifyDataSetChanged();
				// Example: tapping the third cell (position 2) sets sortIndex to 3.
				sortIndex = position + 1;
			}
		});

		areaText = (TextView) window.findViewById(R.id.tv_area);
		ListView areaListView = (ListView) window.findViewById(R.id.listview_one);
		ListView subAreaListView = (ListView) window.findViewById(R.id.listview_two);
		areaAdapter = new ArrowItemRenderer(context);
		areaListView.setAdapter(areaAdapter);
		subAreaAdapter = new CheckedItemRenderer(context);
		subAreaListView.setAdapter(subAreaAdapter);

		loadAreas();
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TreeItem item = (TreeItem) parent.getItemAtPosition(position);
				// A parent refills the second list with itself and its children and keeps that
				// list's selected id. A leaf, including the all-areas entry whose children are
				// null, empties the second list and resets its selection to -1.
				if (item.getChildren() != null && item.getChildren().size() > 0) {
					areaAdapter.setSelectedId(item.getId());
					resetSubAreas(false);
					showSubAreas(item);
					areaText.setText("当前：" + item.getText());
					// The reported value is the item's order, turned into a string, not its id.
					selectedId = String.valueOf(item.getOrder());
				} else {
					areaAdapter.setSelectedId(item.getId());
					resetSubAreas(true);
					areaText.setText("当前：" + item.getText());
					selectedId = String.valueOf(item.getOrder());
				}
				areaAdapter.notifyDataSetChanged();
			}
		});

		subAreaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TreeItem item = (TreeItem) parent.getItemAtPosition(position);
				// A second-level tap changes selectedId but leaves the first-level highlight as it
				// was.
				subAreaAdapter.setSelectedId(item.getId());
				subAreaAdapter.notifyDataSetChanged();
				areaText.setText("当前：" + item.getText());
				selectedId = String.valueOf(item.getOrder());
			}
		});

		Button commitBtn = (Button) window.findViewById(R.id.btn_commit);
		commitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					// Without a listener the tap still closes the dialog, and the selection is not
					// passed anywhere.
					confirmListener.onConfirm(selectedId, sortIndex);
				}
				dismiss();
			}
		});

	}

	public AlertDialog getDialog() {
		return dialog;
	}

	/**
	 * 确认筛选条件，点击确认按钮的时候触发
	 */
	public interface OnFilterListener {
		/**
		 * @param region
		 *            地区ID
		 * @param sortIndex
		 *            排序
		 */
		void onConfirm(String region, int sortIndex);
	}

	/**
	 * The dialog is already showing when the constructor returns, so set this before the user can
	 * tap confirm.
	 */
	public void setConfirmListener(OnFilterListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	/**
	 * Appends, so callers empty the list first with resetSubAreas(). The parent itself goes first,
	 * followed by its children in stored order, which lets the whole parent be picked from the
	 * second list.
	 */
	public void showSubAreas(TreeItem superItem) {
		List<TreeItem> subItems = superItem.getChildren();
		TreeItem allAreaItem = new TreeItem();
		allAreaItem.setId(superItem.getId());
		allAreaItem.setText(superItem.getText());
		allAreaItem.setOrder(superItem.getOrder());
		subAreaAdapter.getItems().add(superItem);
		if (subItems != null) {
			for (TreeItem item : subItems) {
				subAreaAdapter.getItems().add(item);
			}
		}
		subAreaAdapter.notifyDataSetChanged();
	}

	/**
	 * Always empties the second list; clear=true also resets its selection to -1. Does nothing if
	 * the adapter is not yet created.
	 */
	public void resetSubAreas(boolean clear) {
		if (subAreaAdapter != null) {
			subAreaAdapter.getItems().clear();
			if (clear) {
				subAreaAdapter.setSelectedId(-1);
			}
		}
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Appends to gridItems, so calling it again duplicates the labels; does nothing while
	 * gridItems is null.
	 */
	public void fillGridItems() {
		int i = 0;
		if (gridItems != null) {
			switch (listType) {
			case 0:
				for (; i < typeZeroItems.length; i++) {
					gridItems.add(typeZeroItems[i]);
				}
				break;
			case 1:
				for (; i < typeOneItems.length; i++) {
					gridItems.add(typeOneItems[i]);
				}
				break;
			default:
				break;
			}
		}
	}

	public void loadAreas() {
		// regionCode is mapped to an area code and then to an area tree. If the code is empty, the
		// area is missing or it has no children, the first list stays empty.
		String areaCode = dao.findAreaCode(
				context.getApplicationContext(), regionCode);
		TreeItem item = null;
		List<TreeItem> subItems = null;
		if (!CommonUtils.isEmpty(areaCode)) {
			item = dao.getArea(areaCode);
			if (item != null) {
				subItems = item.getChildren();
			}
		}

		if (subItems != null) {
			// "全部区域" entry at the top of the first-level list
			TreeItem allAreaItem = new TreeItem();
			allAreaItem.setText("全部区域");
			allAreaItem.setChildren(null);
			// Id -99999 is preselected below, so the dialog opens with this entry highlighted. Its
			// order is defaultName parsed by NumberUtils.toLong(), and choosing it reports that
			// number back as a string.
			allAreaItem.setId(-99999L);
			allAreaItem.setOrder(NumberUtils.toLong(defaultName));
			areaAdapter.getItems().add(allAreaItem);
			areaAdapter.setSelectedId(-99999L);
			// First-level areas follow the all-areas entry in the order the tree stores them.
			for (int i = 0; i < subItems.size(); i++) {
				TreeItem onelevelItem = subItems.get(i);
				areaAdapter.getItems().add(onelevelItem);
			}
			areaAdapter.notifyDataSetChanged();
		}
	}

}
