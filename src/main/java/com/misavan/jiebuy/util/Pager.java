/*
 * Turns a 1-based page number and a page size into a row offset, and carries the query's Cursor.
 * Page numbers at or below 0 become 1, and page 3 with size 20 gives offset 40.
 */
package com.misavan.jiebuy.util;

import android.database.Cursor;

public class Pager {
    private int pageSize;
    private int offset;
    private int page;
    /**
     * Static and mutable, so its value is shared by every Pager.
     */
    public static int defaultPageSize = 10;
    private Cursor cursor;

    public Pager(int page, int pageSize) {
        this.pageSize = pageSize;
        this.page = page <= 0 ? 1 : page;
        offset = (this.page - 1) * pageSize;
    }

    public int getOffset() {
        return offset;
    }

    public void setCursor(Cursor cursor) {
        // The size fix-up happens here, after the constructor has already computed offset. So page
        // 2 with size 0 keeps offset 0, while getPageSize reports defaultPageSize afterward.
        pageSize = pageSize <= 0 ? defaultPageSize : pageSize;
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public int getPageSize() {
        return pageSize;
    }
}
