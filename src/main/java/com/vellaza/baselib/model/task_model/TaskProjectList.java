/*
 * Projects for the filter dialog; each one carries its own selected flag.
 */
package com.vellaza.baselib.model.task_model;

import java.util.List;

/**
 * The projects that tasks belong to.
 */
public class TaskProjectList {
    private List<Projects> projectsList;

    public List<Projects> getProjectsList() {
        return projectsList;
    }
}
