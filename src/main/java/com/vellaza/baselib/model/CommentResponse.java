/*
 * Carries the Comments list returned after a post; the field stays null until something fills it.
 */
package com.vellaza.baselib.model;

import java.util.List;

/**
 * Answer to a comment post: the resource's comments.
 */
public class CommentResponse {
    private List<Comments> commentsList;

    public List<Comments> getCommentsList() {
        return commentsList;
    }
}
