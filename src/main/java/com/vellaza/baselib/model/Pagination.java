/*
 * Read-only paging values; with no setters, both ints stay 0 unless something fills them.
 */
package com.vellaza.baselib.model;

/**
 * One page of a paged list: the page number the server sent and the total count of items.
 */
public class Pagination {
    private int current_page;
    private int total_count;

    public int getCurrent_page() {
        return current_page;
    }

    public int getTotal_count() {
        return total_count;
    }
}
