/*
 * Read model of one task. Only priority and task_status_id have setters, so only those two can be
 * changed in place after an update. Every other field comes in filled and is read through its
 * getter.
 */
package com.vellaza.baselib.model.task_model;

import com.vellaza.baselib.model.DocumentList;

import java.util.Date;
import java.util.List;

/**
 * A task as the server sends it. The priority is one of low, medium and high.
 */
public class Task {
    private int id;
    private String name;
    private String description;
    private String project_name;
    private String priority;
    private int task_status_id;
    /**
     * Date is mutable, and the getters return the held objects themselves rather than copies.
     */
    private Date start_time;
    private Date due_time;
    private boolean allow_priority_edit;
    /**
     * The list of attachments; it is null when nothing has filled it.
     */
    private List<DocumentList> documentList;
    /**
     * Integer list kept as received; InterlinkAdapter's constructor takes a list of this type as
     * mandatoryPrapatra.
     */
    private List<Integer> mandatory_prapatra;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public int getTask_status_id() {
        return task_status_id;
    }

    public void setTask_status_id(int task_status_id) {
        this.task_status_id = task_status_id;
    }

    public Date getStart_time() {
        return start_time;
    }

    public Date getDue_time() {
        return due_time;
    }

    public boolean isAllow_priority_edit() {
        return allow_priority_edit;
    }

    public List<DocumentList> getDocumentList() {
        return documentList;
    }

    public List<Integer> getMandatory_prapatra() {
        return mandatory_prapatra;
    }
}
