/*
 * Shows a city's areas in a top-anchored dialog with two lists. The left list holds a whole-city
 * entry and the areas, and the right list holds the sub-areas of the area picked on the left. init
 * stores the city and callback, starts the load through CityManager, and builds the dialog and
 * views. When the load delivers its list, the handler hides the loading animation and fills the
 * left list. A pick in either list closes the dialog and reports a TreeItem through AreaCallback.
 * The choose bar at the top forwards its click to onChooseClick.
 */
package com.misavan.jiebuy.ui.activitys.home.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.util.DeviceUtils;
import com.misavan.jiebuy.bl.service.CityManager;
import com.misavan.jiebuy.ui.activitys.common.model.ArrowItemRenderer;
import com.misavan.jiebuy.ui.activitys.common.model.CheckedItemRenderer;
import com.misavan.jiebuy.ui.activitys.common.model.ItemRenderer;
import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;
import com.misavan.slowjournalism.R;

import java.util.List;

/**
 * 首页中分类左右两列列表显示
 * 
 */
public class AreaPopup implements Constants {

	private LinearLayout chooseLayout;
	private LinearLayout listContainer;
	/**
	 * 缓冲进度条，用于动画效果
	 */
	private ImageView loadingView;
	private TextView cityLabel;
	private Context context;
	private ItemRenderer leftAdapter;
	private ItemRenderer rightAdapter;
	private ListView leftList;

	private ListView rightList;
	private Window window;

	private CityManager dataLoader = new CityManager();

	private AreaCallback callback;

	private AlertDialog dialog;
	private String city;

	private String selectedArea;
	private List<TreeItem> areas;

	private TreeItem allItem;

	/**
	 * 创建列表
	 * 
	 * @param listView
	 *            ListView control on the window object.
	 * @param type
	 *            Which listView you wants to initialize.
	 * @return ItemRenderer The control binder to the listView.
	 */
	public ItemRenderer createAdapter(ListView listView, int type) {
		// Type 1 builds the right list, where a click is final. Any other type builds the left
		// list, where an area with children expands into the right list instead of closing.
		ItemRenderer adapter;
		if (type == 1) {
			adapter = new CheckedItemRenderer(context);
			listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// The right list holds a copy of the parent area followed by its children, so
					// the first row selects the whole area.
					TreeItem item = (TreeItem) adapterView
							.getItemAtPosition(position);
					// The dialog closes before the callback runs, so the receiver sees it already
					// dismissed.
					dismiss();
					rightAdapter.setSelectedId(item.getId());
					callback.onItemSelected(item);
					leftAdapter.notifyDataSetChanged();
				}
			});
		} else {
			adapter = new ArrowItemRenderer(context);
			listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> an, View view,
						int position, long id) {
					TreeItem item = (TreeItem) an.getItemAtPosition(position);
					// Only allItem is set up with null children, so this is the whole-city row.
					if (item.getChildren() != null) {
						if (item.getChildren().size() > 0) {
							leftAdapter.setSelectedId(item.getId());
							// Clearing without resetting the right selection keeps a sub-area that
							// was picked earlier marked if it shows up again.
							clearRight(false);
							addChildren(item);
						} else {
							dismiss();
							clearRight(true);
							leftAdapter.setSelectedId(item.getId());
							callback.onItemSelected(item);
						}
					} else {

						dismiss();
						clearRight(true);
						leftAdapter.setSelectedId(item.getId());
						// A fresh item is reported instead of allItem: it has the same -99999 id
						// but carries the city name as its text.
						TreeItem tmp = new TreeItem();
						tmp.setId(-99999L);
						tmp.setText(city);
						callback.onItemSelected(tmp);
					}
					leftAdapter.notifyDataSetChanged();
				}
			});
		}
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setOnTouchListener(new OnTouchListener() {
			// 不拦截触摸事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		return adapter;
	}

	public void show() {
		// Calls show() only when the dialog is hidden, so repeated calls do nothing.
		if (!this.dialog.isShowing())
			this.dialog.show();
	}

	/**
	 * 初始化本对话框对象
	 */
	public void init(Context context, String city, String selectedArea,
			AreaCallback callback) {
		this.callback = callback;
		this.context = context;
		this.city = city;
		this.selectedArea = selectedArea;
		allItem = new TreeItem();
		// The load starts before the views below are assigned. A message sent to this Handler is
		// handled on a later pass of the creating thread's looper, after init has set loadingView
		// and listContainer.
		loadData();
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(true);
		this.window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// 设置显示位置
		window.setGravity(Gravity.TOP);
		lp.x = 0;// 新位置X坐标
		lp.y = DeviceUtils.dpToPxInt(context, 51);// 新位置Y坐标
		// The dialog is shown before the custom layout is put on its window, so that AlertDialog's
		// own content setup does not replace it.
		dialog.show();
		View layout = LayoutInflater.from(context).inflate(
				R.layout.area_popup_lay, null);

		leftList = (ListView) layout.findViewById(R.id.listview_one);
		// The left adapter is created before the right one, but click handlers look both up
		// through the fields when they run, so either order works.
		leftAdapter = createAdapter(leftList, 0);
		rightList = (ListView) layout.findViewById(R.id.listview_two);
		rightAdapter = createAdapter(rightList, 1);

		cityLabel = (TextView) layout.findViewById(R.id.tv_location_city);
		listContainer = (LinearLayout) layout.findViewById(R.id.lin_listview);
		chooseLayout = (LinearLayout) layout.findViewById(R.id.llay_choose);

		loadingView = (ImageView) layout.findViewById(R.id.iv_area_loding);
		// 加载动画
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading);
		loadingView.startAnimation(anim);

		chooseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AreaPopup.this.callback.onChooseClick(v);
				dismiss();
			}
		});
		window.setContentView(layout);
		// Setting the width to the display width and applying lp after setContentView makes the
		// dialog span the screen at the offset set above.
		lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
		window.setAttributes(lp);

		showCity();
	}

	/**
	 * The local allItem copies id, text and order from the parent and is placed above the
	 * children. Its shadowing of the field is deliberate: the field stays the whole-city row.
	 */
	public void addChildren(TreeItem item) {
		List<TreeItem> children = item.getChildren();
		TreeItem allItem = new TreeItem();
		allItem.setId(item.getId());
		allItem.setText(item.getText());
		allItem.setOrder(item.getOrder());
		rightAdapter.getItems().add(allItem);
		for (TreeItem obj : children) {
			rightAdapter.getItems().add(obj);
		}
		rightAdapter.notifyDataSetChanged();
	}

	/**
	 * 在左输块中添加要显示的内容，注意右边的显示内容已经被隐藏了
	 */
	public void fillData(List<TreeItem> items) {
		// An empty list leaves the left list empty; the loading view has already been hidden by
		// the handler.
		if (items.size() > 0) {
			leftAdapter.getItems().add(allItem);
			// The whole-city row is selected by default and stays selected unless selectedArea
			// matches an area or sub-area.
			leftAdapter.setSelectedId(-99999L);
			clearRight(false);
			boolean setDefault = false;
			for (TreeItem item : items) {

				// Ids are negated in place (12 becomes -12), so calling fillData twice on the same
				// list flips them back.
				item.setId(-1 * item.getId());
				leftAdapter.getItems().add(item);
				// A match on the area's own text is tried before its children. setDefault stops
				// matching after the first hit, so later areas with the same text stay unselected.
				if (this.selectedArea != null) {
					if (!setDefault) {
						if (item.getText().equals(this.selectedArea)) {
							leftAdapter.setSelectedId(item.getId());
							if (item.getChildren().size() > 0) {
								clearRight(false);
								rightAdapter.setSelectedId(item.getId());
								addChildren(item);
							}
							setDefault = true;
						}
					}
					if (!setDefault) {
						List<TreeItem> tlist = item.getChildren();
						for (TreeItem ti : tlist) {
							if (ti.getText().equals(this.selectedArea)) {
								clearRight(false);
								leftAdapter.setSelectedId(item.getId());
								rightAdapter.setSelectedId(ti.getId());
								addChildren(item);
								setDefault = true;
							}
						}
					}
				}
			}
			leftAdapter.notifyDataSetChanged();
		}
	}

	public void clearRight(boolean setSelectedIdNull) {
		if (rightAdapter != null) {
			rightAdapter.getItems().clear();
			if (setSelectedIdNull)
				rightAdapter.setSelectedId(-1l);
		}
	}

	public boolean isCreated() {
		// True once init has created the dialog; show, dismiss and isShowing need that first.
		return (dialog != null);
	}

	public ItemRenderer getLeftAdapter() {
		return leftAdapter;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	/**
	 * 加载对应城市的数据
	 */
	public void loadData() {
		dataLoader.loadCityShops(context, city, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Only what == 0 is handled. Other messages leave the loading animation running
				// and the lists hidden.
				case 0:
					// 清理动画加载对象，显示数据对象
					loadingView.clearAnimation();
					loadingView.setVisibility(View.GONE);
					listContainer.setVisibility(View.VISIBLE);
					areas = (List<TreeItem>) msg.obj;
					allItem.setText("全城");
					// Null children is what makes the left click handler treat this row as the
					// whole-city choice.
					allItem.setChildren(null);
					allItem.setId(-99999L);
					fillData(areas); // 显示所有行政区

					break;
				}
			};
		});
	}

	public void showCity() {
		cityLabel.setText("当前城市：" + this.city);
	}

	/**
	 * 关闭对话框对象
	 */
	public void dismiss() {
		dialog.dismiss();
	}

	/* Call back interface; */
	public interface AreaCallback {

		void onItemSelected(TreeItem target);

		void onChooseClick(View v);

	}
}
