/*
 * A page of tasks, with the statuses those tasks can take and the paging data. An empty taskList
 * with has_task true means the filters hide every task, while has_task false means there are no
 * tasks at all.
 */
package com.vellaza.baselib.model.task_model;

import com.vellaza.baselib.model.Pagination;

import java.util.List;

/**
 * One page of the task list. has_task tells whether the user has any task at all, whatever the filters.
 */
public class TaskAllocation {
    private List<Task> taskList;
    private List<TaskStatus> taskStatusList;
    private boolean has_task;
    private Pagination pagination;

    public List<Task> getTaskList() {
        return taskList;
    }

    public List<TaskStatus> getTaskStatusList() {
        return taskStatusList;
    }

    public boolean isHas_task() {
        return has_task;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
