/*
 * Shows a drop-down PopupWindow with one TreeAdapter list of fixed options, in single- or
 * multi-select mode. In single mode a click closes the popup, highlights the row and passes the
 * item to ItemPickListener. In multi mode an OK button adds up the order values of the checked
 * items and passes the total to ConfirmListener. The caller runs init, fills the list with
 * showOptions or a load method, then opens and closes it with toggle. The foreground of
 * parentLayout is dimmed while the popup is open.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.misavan.jiebuy.util.DisplayUtils;
import com.misavan.jiebuy.ui.activitys.common.model.TreeAdapter;
import com.misavan.jiebuy.ui.activitys.common.model.TreeItem;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

public class OptionPopup {

  private ItemPickListener pickListener;
  private ConfirmListener confirmListener;
  private TreeAdapter adapter;
  private ListView listView;
  private PopupWindow popup;
  private FrameLayout parentLayout;
  private Button okButton;
  private Context context;
  private LinearLayout okContainer;
  /**
   * Fixed by init. It decides whether clicks close the popup and whether the OK bar appears, and
   * it is passed to the TreeAdapter.
   */
  boolean multiSelect = false;

  public TreeAdapter getAdapter() {
    return this.adapter;
  }

  public TreeAdapter createAdapter(ListView listView, int type) {
    TreeAdapter adapter = new TreeAdapter(context, type, multiSelect, false);
    listView.setAdapter(adapter);
    listView.setCacheColorHint(0);
    listView.setOnTouchListener(new OnTouchListener() {
      // 不拦截触摸事件
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    });
    // 加选中监听
    listView.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
        TreeItem item = (TreeItem) arg0.getItemAtPosition(index);
        // In multi mode a click neither closes the popup nor reports anything; the list is only
        // redrawn, and the result comes from the OK button.
        if (!multiSelect) {
          popup.dismiss();
          OptionPopup.this.adapter.setHighlightIndex(index);
        }
        if (pickListener != null && !multiSelect) {
          pickListener.onItemPicked(item);
        }
        if (OptionPopup.this.adapter != null) {
          OptionPopup.this.adapter.notifyDataSetChanged();
        }
      }
    });
    return adapter;
  }

  public void showOptions(Context context, int type) {
    // Only types 3 and 4 load options; any other type leaves the list as it is.
    if (type == 3) {
      loadSortOptions();
    } else if (type == 4) {
      loadServiceOptions();
    }
  }

  /**
   * Initialize popup object.
   */
  public void init(Context context, FrameLayout parentLayout, boolean multi) {
    this.context = context;
    this.parentLayout = parentLayout;
    this.multiSelect = multi;
    View layout = LayoutInflater.from(context).inflate(R.layout.popup_one_list_view, null);
    listView = (ListView) layout.findViewById(R.id.listview_one);
    okContainer = (LinearLayout) layout.findViewById(R.id.ll_btn_ok);
    okButton = (Button) layout.findViewById(R.id.btn_ok);
    if (multi) {
      okContainer.setVisibility(View.VISIBLE);
      okButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Checked orders are added up. The service orders are distinct powers of two, so each
          // combination gives its own total: checking 2 and 128 gives 130. With nothing checked
          // the total is 0.
          long order = 0l;
          List<TreeItem> items = new ArrayList<TreeItem>();
          items = adapter.getCheckedItems();
          for (int i = 0; i < items.size(); i++) {
            order += items.get(i).getOrder();
          }
          popup.dismiss();
          // confirmListener must be set before OK is pressed in multi mode.
          confirmListener.onConfirm(order);
        }
      });
    }
    // The adapter is created after multiSelect is set, because TreeAdapter receives the flag at
    // construction.
    adapter = createAdapter(listView, 0);
    popup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
    popup.setOutsideTouchable(true);
    popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    popup.setWidth(DisplayUtils.getScreenWidth(context));
    popup.setHeight(LayoutParams.WRAP_CONTENT);
    popup.setContentView(layout);
    popup.setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss() {
        if (OptionPopup.this.parentLayout != null) {
          OptionPopup.this.parentLayout.getForeground().setAlpha(0);
        }
      }
    });
  }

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
   * Add items into the adapter.
   * 
   * @param adapter the adapter which needs to fill.
   * @param items The target items you wants to add.
   */
  public void fillAdapter(TreeAdapter adapter, List<TreeItem> items) {
    if (items != null) {
      for (int i = 0; i < items.size(); i++) {
        TreeItem item = items.get(i);
        // Items are appended under the root node without clearing, so loading options twice lists
        // them twice.
        adapter.getRootNode().addChild(item);
      }
      // Clears the highlight on the popup's own adapter so no row looks picked until a click.
      this.adapter.setHighlightIndex(-1);
      adapter.notifyDataSetChanged();
    }
  }

  public void setConfirmListener(ConfirmListener listener) {
    this.confirmListener = listener;
  }

  public void setPickListener(ItemPickListener listener) {
    this.pickListener = listener;
  }

  public boolean isCreated() {
    return (popup != null);
  }

  public boolean isShowing() {
    if (popup == null) {
      return false;
    } else {
      return popup.isShowing();
    }
  }

  public void loadSortOptions() {
    List<TreeItem> items = new ArrayList<TreeItem>();
    String[] strTexts = {"最高可省现金", "好评优先", "距离最近", "评价数", "综合排序"};
    long ids[] = {3, 2, 1, 5, 10};
    for (int i = 0; i < strTexts.length; i++) {
      TreeItem item = new TreeItem();
      // The id is just the position; the order carries the value that the pick or confirm passes
      // on.
      item.setId(i);
      item.setOrder(ids[i]);
      item.setText(strTexts[i]);
      items.add(item);
    }
    fillAdapter(adapter, items);
  }

  public void loadServiceOptions() {
    List<TreeItem> items = new ArrayList<TreeItem>();
    String[] strTexts = {"有实景", "有抵扣券", "实体店铺", "有小九WiFi", "是否微商", "有保证金"};
    // Each order here is a single bit, which is what makes the summed total in the OK handler
    // decodable.
    long ids[] = {2, 8, 128, 4, 256, 512};
    for (int i = 0; i < strTexts.length; i++) {
      TreeItem item = new TreeItem();
      item.setId(i);
      item.setOrder(ids[i]);
      item.setText(strTexts[i]);
      items.add(item);
    }
    fillAdapter(adapter, items);
  }

  public interface ItemPickListener {
    void onItemPicked(TreeItem target);
  }

  public interface ConfirmListener {
    void onConfirm(long total);
  }

}
