/*
 * Provides a pull-to-refresh wrapper whose scrolling content is a ListView subclass with the id
 * android.R.id.list, supplied by createRefreshableView. The inner list redirects setEmptyView to
 * the wrapper and offers handleView as the route to ListView's own setEmptyView. The wrapper reads
 * context-menu info from the inner list.
 */
package com.misavan.jiebuy.ui.activitys.common.chatpull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import com.misavan.jiebuy.ui.activitys.common.model.ViewCallback;

public class PullToRefreshListView extends PullToRefreshBase {


    public PullToRefreshListView(Context context) {
        super(context);
        setDisableScrollingWhileRefreshing(false);
    }

    public PullToRefreshListView(Context context, int mode) {
        super(context, mode);
        setDisableScrollingWhileRefreshing(false);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
    }


    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // The cast holds only while getRefreshableView returns the list that createListView made.
        return ((InternalListView) getRefreshableView()).getContextMenuInfo();

    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createListView(context, attrs);
    }

    /**
     *  加入android 版本的 ListView 来进行滑动操作
     */
    class InternalListView extends ListView implements ViewCallback {

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void handleView(View addEmptyView) {
            // Calls ListView's own setEmptyView and bypasses the override below, which would send
            // the view back to the wrapper.
            super.setEmptyView(addEmptyView);

        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            // Overridden as public so the wrapper can call it; it adds no behaviour beyond the
            // superclass.
            return super.getContextMenuInfo();
        }


        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshListView.this.setEmptyView(emptyView);
        }
    }

    protected final ListView createListView(Context context, AttributeSet attrs) {
        ListView lv = new InternalListView(context, attrs);
        // The fixed android.R.id.list id lets code that looks the list up by that standard id find
        // it.
        lv.setId(android.R.id.list);
        return lv;
    }

}
