/*
 * Read-only name and url; InterlinkAdapter shows the name and opens the url with ACTION_VIEW.
 */
package com.vellaza.baselib.model.interlink_model;

/**
 * A linked item: its name and the link it opens.
 */
public class Item {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
