/*
 * Holds the fields of one comment to post, with setters only; PostComment wraps it, and
 * resource_type says which kind of resource resource_id points to.
 */
package com.vellaza.baselib.model;

/**
 * A new comment on a resource, such as a task, as it is posted.
 */
public class Comment {
    private int resource_id;
    private String resource_type;
    private String text;

    public void setResource_id(int resource_id) {
        this.resource_id = resource_id;
    }

    public void setResource_type(String resource_type) {
        this.resource_type = resource_type;
    }

    public void setText(String text) {
        this.text = text;
    }
}
