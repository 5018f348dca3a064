/*
 * Answer holding the grid boxes and the TaskStatus values; either list is null until something
 * fills it.
 */
package com.vellaza.baselib.model.task_model;

import java.util.List;

/**
 * The task boxes with their counts, and the statuses a task can have.
 */
public class TaskBoxModelCopy {
    private List<TaskStatus> taskStatusList;
    private List<TaskBox> taskBoxList;

    public List<TaskStatus> getTaskStatusList() {
        return taskStatusList;
    }

    public List<TaskBox> getTaskBoxList() {
        return taskBoxList;
    }
}
