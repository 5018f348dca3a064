package com.vellaza.taskallocationlib.model;

import com.vellaza.baselib.model.task_model.Task;
import com.vellaza.baselib.model.task_model.TaskAllocation;

import java.util.List;

/**
 * One answer to a task list request: the allocation with its tasks, the HTTP response code and the
 * page it was for.
 */
public class TaskAllocationGroup {

    private final List<Task> tasks;
    private final int responseCode;
    private final int page;
    private TaskAllocation allocation;

    public TaskAllocationGroup(TaskAllocation allocation, List<Task> tasks, int responseCode, int page) {
        this.allocation = allocation;
        this.tasks = tasks;
        this.responseCode = responseCode;
        this.page = page;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public TaskAllocation getAllocation() {
        return allocation;
    }

}
