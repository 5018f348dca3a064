/*
 * Bundles everything about one task into a single answer. priorityList holds priority strings, and
 * task_status holds the TaskStatus values that belong with the task.
 */
package com.vellaza.baselib.model.task_model;

import com.vellaza.baselib.model.Comments;
import com.vellaza.baselib.model.interlink_model.Interlink;

import java.util.List;
import java.util.Map;

/**
 * One task with its comments, the priorities and statuses it can take and its interlinks.
 */
public class TaskDetail {
    private Task task;
    private List<String> priorityList;
    /**
     * Uses the same Comments type as CommentResponse.
     */
    private List<Comments> commentList;
    private List<TaskStatus> task_status;
    private List<Interlink> interlinkList;
    /**
     * Maps String keys to Integer values; it has the same type as the submissionListMap parameter
     * of InterlinkAdapter's constructor.
     */
    private Map<String, Integer> submissionListMap;

    public Task getTask() {
        return task;
    }

    public List<String> getPriorityList() {
        return priorityList;
    }

    public List<Comments> getCommentList() {
        return commentList;
    }

    public List<TaskStatus> getTask_status() {
        return task_status;
    }

    public List<Interlink> getInterlinkList() {
        return interlinkList;
    }

    public Map<String, Integer> getSubmissionListMap() {
        return submissionListMap;
    }
}
