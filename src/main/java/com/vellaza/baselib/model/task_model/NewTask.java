/*
 * Carries a new status id and priority inside TaskUpdate; priority has no getter, and an unset
 * status id stays 0.
 */
package com.vellaza.baselib.model.task_model;

/**
 * The fields of a task that an update changes.
 */
public class NewTask {
    private int task_status_id;
    private String priority;

    public int getTask_status_id() {
        return task_status_id;
    }

    public void setTask_status_id(int task_status_id) {
        this.task_status_id = task_status_id;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
