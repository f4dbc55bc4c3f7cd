/*
 * Drives an expandable list in which each group is a Touch, shown as a table, and its children are
 * that Touch's Product list. items is typed T, but every accessor casts entries to Touch, so
 * callers must fill getItems() with Touch objects. Group rows show the table code and name, plus a
 * checkbox whose clicks go to OnGroupCheckListener unless it is hidden. A group's last child row
 * adds a divider, and when type is 1 it also shows an add button for OnAddClickListener and the
 * order time. Both row kinds reuse views through holders stored with setTag.
 */
package com.misavan.jiebuy.ui.a.touchmerge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.api.Constants;
import com.misavan.jiebuy.bl.vo.Product;
import com.misavan.jiebuy.bl.vo.Touch;
import com.misavan.jiebuy.util.DateUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.slowjournalism.R;

import java.util.ArrayList;
import java.util.List;

public class TouchMergeAdapter<T> extends BaseExpandableListAdapter implements
		Constants {
	protected Context context;
	/**
	 * getItems returns this same list, so changes made through it are exactly what the group and
	 * child methods read.
	 */
	protected List<T> items = new ArrayList<T>();
	protected LayoutInflater inflater;
	/**
	 * When true, group checkboxes are made INVISIBLE and no click listener is attached to them.
	 */
	private boolean hideCheckBox = false;
	private OnGroupCheckListener groupListener;
	/**
	 * Only the value 1 is treated specially: it enables the add bar and order time on each group's
	 * last child.
	 */
	private int type;
	/**
	 * Called unchecked from the add button, so it must be non-null whenever type is 1.
	 */
	public OnAddClickListener addListener;
	public TouchMergeAdapter(Context context,boolean hideCheckBox,int type,OnAddClickListener addListener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.hideCheckBox = hideCheckBox;
		this.type = type;
		this.addListener = addListener;
	}

	public List<T> getItems() {
		return items;
	}

	public void setGroupListener(OnGroupCheckListener groupListener) {
		this.groupListener = groupListener;
	}

	/**
	 * The setter only stores the flag, so the change appears the next time getGroupView runs.
	 */
	public void setHideCheckBox(boolean hideCheckBox) {
		this.hideCheckBox = hideCheckBox;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((Touch) items.get(groupPosition)).getProducts().get(
				childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids come from Product.getId. hasStableIds returns false, so the list does not rely
		// on them across data changes.
		return ((Product) ((Touch) items.get(groupPosition)).getProducts().get(
				childPosition)).getId();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final Touch touch = (Touch) items.get(groupPosition);
		Product entityDO = (Product) touch.getProducts().get(childPosition);
		final ChildViewHolder holder;
		// A null convertView gets a new view and a holder cached with setTag. A non-null view must
		// therefore come from this same child layout, because its tag is cast back to
		// ChildViewHolder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.touch_merge_list_item, null);
			holder = new ChildViewHolder();
			holder.divider = convertView.findViewById(R.id.v_divitor);
			holder.logo = (ImageView) convertView.findViewById(R.id.tv_logo);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.addLayout = (LinearLayout) convertView.findViewById(R.id.ll_touch_add);
			holder.addButton = (Button) convertView.findViewById(R.id.bt_touch_add);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_touch_time);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Only the last child shows the divider. Non-last children set both the divider and the
		// add bar to GONE, which resets a reused view that last showed a group's final row.
		if (isLastChild) {
			holder.divider.setVisibility(View.VISIBLE);
			if(type == 1){
				holder.addLayout.setVisibility(View.VISIBLE);
				// The listener is replaced on every bind, so the button adds to the Touch of the
				// group now displayed.
				holder.addButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						addListener.onAddClick(touch);
					}
				});
				String timeString = DateUtils.formatMillis(touch.getCreateTime(), "yyyy-MM-dd HH:mm");
				holder.timeText.setText("下单时间："+timeString);
			}else{
				holder.addLayout.setVisibility(View.GONE);
			}
		} else {
			holder.divider.setVisibility(View.GONE);
			holder.addLayout.setVisibility(View.GONE);
		}
		// Here the logo is a String. A null value or "0" means there is no image and shows the
		// placeholder; any other value loads its "_120x120" variant.
		if(entityDO.getLogo()!=null && !entityDO.getLogo().equals("0")){
			ImageLoaderHelper.displayImage(ImageLoaderHelper.buildFileImageUrl(String.valueOf(entityDO.getLogo()), "_120x120"), holder.logo);
		}else{
			holder.logo.setImageResource(R.drawable.pic);
		}
		holder.name.setText(entityDO.getName());

		// The price goes through NumberUtils.formatTwoDecimals after "￥", and the count is
		// prefixed with X, so 3 shows as "X3".
		holder.price.setText("￥" + NumberUtils.formatTwoDecimals(entityDO.getPrice()));
		holder.count.setText("X"+entityDO.getCount());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((Touch) items.get(groupPosition)).getProducts().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return ((Touch) items.get(groupPosition)).getId();
	}

	@Override
	public View getGroupView(final int position, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final Touch touch = (Touch) items.get(position);
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.touch_merge_list_group, null);
			holder = new GroupViewHolder();
			holder.tableCode = (TextView) convertView
					.findViewById(R.id.tv_tablecode);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_group);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// INVISIBLE, unlike GONE, keeps the checkbox's space, so the table text stays in the same
		// position.
		if (hideCheckBox) {
			holder.checkBox.setVisibility(View.INVISIBLE);
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
			// The checked state is reapplied on every bind because a reused group view still holds
			// the previous group's state.
			if (touch.isChecked()) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			// The click reports the box's new state with isByUser true. The adapter does not write
			// it back into the Touch, so keeping touch.isChecked in sync is left to the listener.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox tempCheckBox = (CheckBox) v;
					if (tempCheckBox.isChecked()) {
						if (groupListener != null) {
							groupListener.onGroupChecked(position, true, true);
						}
					} else {
						if (groupListener != null) {
							groupListener.onGroupChecked(position, false, true);
						}
					}
				}
			});
		}

		// The table code and name are joined with "号", so code 5 and name A show as "5号A".
		holder.tableCode.setText(touch.getTableCode() + "号"+touch.getTableName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	/**
	 * Children are never selectable, so taps on product rows do not produce selections.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return false;
	}

	public static class GroupViewHolder {
		private TextView tableCode;
		private CheckBox checkBox;
	}

	public static class ChildViewHolder {
		private View divider;
		private ImageView logo;
		private TextView name;
		private TextView price;
		private TextView count;
		private LinearLayout addLayout;
		private Button addButton;
		private TextView timeText;
	}

	/**
	 * Both calls in this adapter pass true for isByUser.
	 */
	public interface OnGroupCheckListener {
		void onGroupChecked(int position, boolean isChecked, boolean isByUser);
	}
	public interface OnAddClickListener {
		void onAddClick(Touch touch);
	}
}
