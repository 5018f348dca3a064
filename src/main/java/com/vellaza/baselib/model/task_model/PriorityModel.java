/*
 * Mutable choice row. id and name identify the choice, selected marks it as picked, and ascending
 * and descending hold a sort tab's direction. The three flags are separate fields, so setting one
 * never clears another, and callers must keep them consistent.
 */
package com.vellaza.baselib.model.task_model;

/**
 * A choice in a list: a priority of the filter dialog or a sort tab, with its selection and sort direction.
 */
public class PriorityModel {
    private String id;
    private String name;
    private boolean selected;
    private boolean ascending;
    private boolean descending;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public boolean isDescending() {
        return descending;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }
}
