/*
 * Wraps one NewTask in both directions, so the answer's values are read through getTask.
 */
package com.vellaza.baselib.model.task_model;

/**
 * Request and answer body of a task update.
 */
public class TaskUpdate {
    private NewTask task;

    public NewTask getTask() {
        return task;
    }

    public void setTask(NewTask task) {
        this.task = task;
    }
}
