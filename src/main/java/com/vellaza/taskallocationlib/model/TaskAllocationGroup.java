package com.vellaza.taskallocationlib.model;

import com.vellaza.baselib.model.task_model.Task;
import com.vellaza.baselib.model.task_model.TaskAllocation;

import java.util.List;

/**
 * One allocation with its tasks and a count passed in by the caller. The count is not taken from
 * tasks.size(), so the two can differ.
 */
public class TaskAllocationGroup {

    private final List<Task> tasks;
    private final int count;
    private final int maxCount;
    private TaskAllocation allocation;

    public TaskAllocationGroup(TaskAllocation label, List<Task> tasks, int count, int maxCount) {
        this.allocation = label;
        this.tasks = tasks;
        this.count = count;
        this.maxCount = maxCount;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public int getCount() {
        return count;
    }

    public TaskAllocation getAllocation() {
        return allocation;
    }

}
