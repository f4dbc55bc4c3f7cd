/*
 * Provides a pull-to-refresh wrapper whose scrolling content is an expandable list.
 * createRefreshableView supplies that content as an inner ExpandableListView with the id
 * android.R.id.list. Empty-view and context-menu calls pass between the wrapper and the inner
 * list. setEmptyView on the list is sent to the wrapper, handleView reaches the list's own
 * setEmptyView, and the wrapper reads context-menu info from the list.
 */
package com.misavan.jiebuy.ui.activitys.common.chatpull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.misavan.jiebuy.ui.activitys.common.model.ViewCallback;

/**
 * 对可折叠列表实现下拉刷新的扩展
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
        // Each constructor passes false here after the base constructor runs; the three
        // constructors differ only in the arguments given to super.
        setDisableScrollingWhileRefreshing(false);
    }

    public PullToRefreshExpandableListView(Context context, int mode) {
        super(context, mode);
        setDisableScrollingWhileRefreshing(false);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // The cast relies on getRefreshableView returning the inner list built by
        // createRefreshableView.
        return ((InternalExpandableListView) getRefreshableView()).getContextMenuInfo();
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createExpandableListView(context, attrs);
    }

    class InternalExpandableListView extends ExpandableListView implements ViewCallback {

        public InternalExpandableListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void handleView(View addEmptyView) {
            // Goes straight to ExpandableListView's setEmptyView, because calling the override
            // below would send the view back to the wrapper.
            super.setEmptyView(addEmptyView);
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }


        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshExpandableListView.this.setEmptyView(emptyView);
        }
    }

    protected final ListView createExpandableListView(Context context, AttributeSet attrs) {
        ListView exListView = new InternalExpandableListView(context, attrs);
        // The list gets the standard android.R.id.list id.
        exListView.setId(android.R.id.list);
        return exListView;
    }
}
