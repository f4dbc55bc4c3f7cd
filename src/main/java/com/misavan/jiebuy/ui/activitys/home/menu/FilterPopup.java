/*
 * Shows a drop-down PopupWindow under a given view for picking an area or ticket category, with a
 * left list of parents and a right list of children. With type 3 only the right list is used. The
 * expected call order is init, setCallback, loadData, then toggle. loadData reads area trees from
 * DataManager according to the type and preselects the entry whose order equals the given id.
 * While the popup is open the foreground of parentLayout is dimmed to alpha 120, and the dismiss
 * listener resets it to 0. Picks are reported through FilterCallback together with the popup type.
 */
package com.misavan.jiebuy.ui.activitys.home.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.util.DisplayUtils;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.ui.activitys.common.model.ArrowItemRenderer;
import com.misavan.jiebuy.ui.activitys.common.model.CheckedItemRenderer;
import com.misavan.jiebuy.ui.activitys.common.model.ItemRenderer;
import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;
import com.misavan.slowjournalism.R;

import java.util.List;

/**
 * 弹出下拉列表显示，主要内置了左右两列，这里没有添加动画效果，
 * 相关列表内容加载请查看init方法以及loadData方法
 * 关于AreaPopup：这里实现的功能跟上面的几乎一模一样，唯一的区别是AreaPopup弹出的是一个对话框，
 * 然后加载了里面的其它内容块以及动态加载图片为一体，详细情况请查看AreaPopup类文件
 */
public class FilterPopup implements Constants {
  private Context context;
  private ItemRenderer leftAdapter;
  private ItemRenderer rightAdapter;
  private ListView leftList;
  private ListView rightList;
  private PopupWindow popup;

  private FilterCallback callback;
  private FrameLayout parentLayout;
  private TreeItem allItem;
  private DataManager dataSource = new DataManager();

  /**
   * Set by init: 1 for cached areas, 2 for the areas of a named city, 3 for a single right-hand
   * list; it also chooses the loadData branch.
   */
  private int type = 0; // 列表类型，默认为0

  public ItemRenderer getLeftAdapter() {
    return this.leftAdapter;
  }

  public ItemRenderer createAdapter(ListView listView, int type) {
    ItemRenderer adapter;
    if (type == 1) {
      adapter = new CheckedItemRenderer(context);
      listView.setOnItemClickListener(new OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
          TreeItem item = (TreeItem) adapterView.getItemAtPosition(position);
          popup.dismiss();
          rightAdapter.setSelectedId(item.getId());
          callback.onFilterSelected(item, FilterPopup.this.type);
          // In type 3 no left adapter is created, so the refresh is skipped.
          if (leftAdapter != null)
            leftAdapter.notifyDataSetChanged();
        }
      });
    } else {
      adapter = new ArrowItemRenderer(context);
      listView.setOnItemClickListener(new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> an, View view, int position, long id) {
          TreeItem item = (TreeItem) an.getItemAtPosition(position);
          // Null children marks allItem, which is reported as-is so the receiver gets its order
          // (-1 or the city's area code).
          if (item.getChildren() != null) {
            // A level 1 item is final even when it has children, and it is reported with type 1
            // whatever this popup's type is.
            if (item.getLevel() == 1) {
              popup.dismiss();
              callback.onFilterSelected(item, 1);
            } else {
              if (item.getChildren().size() > 0) {
                leftAdapter.setSelectedId(item.getId());
                clearRight(false);
                addChildren(item);
              } else {
                popup.dismiss();
                clearRight(true);
                leftAdapter.setSelectedId(item.getId());
                callback.onFilterSelected(item, FilterPopup.this.type); 
              }
            }

          }else{
        	  popup.dismiss();
              clearRight(true);
              leftAdapter.setSelectedId(item.getId());
              callback.onFilterSelected(allItem, FilterPopup.this.type);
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

  /**
   * 初始化PopupWindow对象，默认使用双列表，
   * type为3时不创建leftAdapter，从而使整个列表成为一列
   * 
   * @param parentLayout 弹出时需要变暗的布局对象
   */
  public void init(int type, Context context, FrameLayout parentLayout) {
    this.context = context;
    this.parentLayout = parentLayout;
    this.type = type;
    View layout = LayoutInflater.from(context).inflate(R.layout.popup_two_list_view, null);
    leftList = (ListView) layout.findViewById(R.id.listview_one);
    rightList = (ListView) layout.findViewById(R.id.listview_two);
    rightAdapter = createAdapter(rightList, 1);
    // The final true makes the popup focusable, so a back press or a touch outside dismisses it.
    popup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
    popup.setOutsideTouchable(true);
    popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    popup.setWidth(DisplayUtils.getScreenWidth(context));
    // With type 3 leftAdapter stays null, and loadData takes the type 3 branch, which never
    // touches it.
    if (type == 3) { // 门票类型时只显示右边的列表
      leftList.setVisibility(View.GONE);
      popup.setHeight(LayoutParams.WRAP_CONTENT);
    } else {
      leftAdapter = createAdapter(leftList, 0);

      // Height is half the screen plus 20dp, for example 1920 / 2 + 60 = 1020 px at density 3.
      popup.setHeight(DisplayUtils.getScreenHeight(context) / 2 + (int) DisplayUtils.dpToPx(context, 20));
    }
    popup.setContentView(layout);
    popup.setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss() {
        if (FilterPopup.this.parentLayout != null) {
          // Assumes parentLayout has a foreground drawable; toggle raises it to 120 and this
          // resets it to 0.
          FilterPopup.this.parentLayout.getForeground().setAlpha(0);
        }
      }
    });
  }

  /**
   * 根据type加载列表数据，并按id选中对应的项
   * 
   * @param id 要选中项的order值
   * @param cityName 哪座城市
   */
  public void loadData(long id, String cityName) {
    // 加载所有区域数据
    List<TreeItem> list = null;
    switch (type) {
      case 1:
        TreeItem item = dataSource.getCachedArea();
        // If the cache is empty, clearNotifications is called and the cache is read again. The
        // second result is used without a check.
        if (item == null || item.getChildren() == null || item.getChildren().size() == 0) {
          dataSource.clearNotifications(context);
          item = dataSource.getCachedArea();
        }
        // 加载所有区域数据
        list = item.getChildren();
        break;
      case 2:
        // Type 2 leaves list null when the city has no area code or no area for that code, and
        // then nothing is added.
        String code = dataSource.findAreaCode(context.getApplicationContext(), cityName);
        if (!CommonUtils.isEmpty(code)) {
          TreeItem treeItem = dataSource.getArea(code);
          if (treeItem != null) {
            list = treeItem.getChildren();
          }
        }
        break;
      case 3:
        List<TreeItem> items = dataSource.getCachedArea().getChildren();
        for (int i = 0; i < items.size(); i++) {
          // Without a break, the last top-level area whose order equals id is used. If none match,
          // list stays null.
          list = id == items.get(i).getOrder() ? items.get(i).getChildren() : list;
        }
        break;
    }
    if (list != null) {
      // Selection is driven by order values, and selectedAreaId <= 0 stops matching after the
      // first positive-id hit.
      long selectedAreaId = -1;
      if (type == 3) {
        allItem = new TreeItem();
        // The ticket header row carries the requested order as its own order and has null
        // children, so a left click would report it. In type 3 it is picked through the right
        // list.
        allItem.setText("门票");
        allItem.setChildren(null);
        allItem.setId(-99999L);
        allItem.setOrder(id);
        rightAdapter.getItems().add(allItem);
        for (int i = 0; i < list.size(); i++) {
          TreeItem childrenItem = list.get(i);
          rightAdapter.getItems().add(childrenItem);
          // Only a positive id selects anything; 0 or less leaves only the list filled.
          if (id > 0 && selectedAreaId <= 0) {
            if (childrenItem.getOrder() == id) {
              selectedAreaId = childrenItem.getId();
              rightAdapter.setSelectedId(selectedAreaId);
            }
          }
        }
        rightAdapter.notifyDataSetChanged();
      } else {
        // 添加一个所有项
        allItem = new TreeItem();
        allItem.setText("所有"); // Default 'All' text.
        allItem.setChildren(null);
        allItem.setId(-99999L);
        allItem.setOrder(-1);
        if (type == 2) {
          String code = dataSource.findAreaCode(context.getApplicationContext(), cityName);
          if (!CommonUtils.isEmpty(code)) {
            // For type 2 the all-row's order becomes the numeric area code; Long.parseLong throws
            // on a non-numeric code.
            allItem.setOrder(Long.parseLong(code));
          }
        }
        leftAdapter.getItems().add(allItem);
        leftAdapter.setSelectedId(-99999L);
        for (int i = 0; i < list.size(); i++) {
          TreeItem curItem = list.get(i);
          leftAdapter.getItems().add(curItem);
          if (id > 0 && selectedAreaId <= 0) {
            // 按order查找要选中的项
            if (curItem.getOrder() == id) {
              // 左边的项匹配
              selectedAreaId = curItem.getId();
              leftAdapter.setSelectedId(selectedAreaId);
              rightAdapter.setSelectedId(selectedAreaId);
              addChildren(curItem);
            } else {
              // 在该项的子项中查找
              List<TreeItem> tmps = curItem.getChildren();
              // Searching children needs each area's children to be non-null; the first matching
              // child wins, and its parent is expanded.
              for (int j = 0; j < tmps.size(); j++) {
                TreeItem tmpItem = tmps.get(j);
                if (tmpItem.getOrder() == id) {
                  selectedAreaId = tmpItem.getId();
                  leftAdapter.setSelectedId(curItem.getId());
                  rightAdapter.setSelectedId(selectedAreaId);
                  addChildren(curItem);
                  break;
                }
              }
            }
          }
        }
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Each call flips between shown and hidden. Showing dims parentLayout, and the dismiss listener
   * undoes that.
   */
  public void toggle(View parent) {
    if (popup.isShowing()) {
      popup.dismiss();
    } else {
      popup.setOutsideTouchable(true);
      popup.setTouchable(true);
      popup.showAsDropDown(parent);
      if (parentLayout != null) {
        parentLayout.getForeground().setAlpha(120);
      }
    }
  }

  /**
   * 根据左边点击的TreeItem，给右边添加相应的子项数据
   */
  public void addChildren(TreeItem item) {
    // Unlike the left list's allItem, the parent item itself is put at the top of the right list;
    // the local copy is built but not added.
    List<TreeItem> children = item.getChildren();
    TreeItem allItem = new TreeItem();
    allItem.setId(item.getId());
    allItem.setText(item.getText());
    allItem.setOrder(item.getOrder());
    rightAdapter.getItems().add(item);
    // Null children give a right list with only the parent row.
    if (children != null) {
      for (TreeItem obj : children) {
        rightAdapter.getItems().add(obj);
      }
    }
    rightAdapter.notifyDataSetChanged();
  }

  public void setCallback(FilterCallback callback) {
    this.callback = callback;
  }

  public void clearRight(boolean setSelectedIdNull) {
    if (rightAdapter != null) {
      rightAdapter.getItems().clear();
      if (setSelectedIdNull)
        rightAdapter.setSelectedId(-1l);
    }
  }

  public boolean isCreated() {
    return (popup != null);
  }

  public boolean isShowing() {
    // Returns false before init instead of touching a null popup.
    if (popup == null) {
      return false;
    } else {
      return popup.isShowing();
    }
  }

  /* Call back interface; */
  public interface FilterCallback {
    void onFilterSelected(TreeItem target, int type);
  }
}
