/*
 * Wraps one Comment so the posted body nests it under comment.
 */
package com.vellaza.baselib.model;

/**
 * Request body of a comment post.
 */
public class PostComment {
    private Comment comment;

    public void setComment(Comment comment) {
        this.comment = comment;
    }
}
