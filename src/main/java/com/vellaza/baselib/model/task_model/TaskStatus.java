/*
 * Status record that can cross a Bundle, the way StatusSelectionListener reads an ArrayList of
 * them from its arguments. The Parcel holds id, name, is_final and selected in that order. The
 * constructor must read them back in the same order, because fields are matched by position.
 */
package com.vellaza.baselib.model.task_model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A status a task can have. A final status closes the task. selected is the filter dialog's
 * choice and travels with the status when it is parcelled.
 */
public class TaskStatus implements Parcelable {
    private int id;
    private String name;
    private boolean is_final;
    private boolean selected;

    public TaskStatus() {
    }

    protected TaskStatus(Parcel in) {
        id = in.readInt();
        name = in.readString();
        is_final = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    public static final Creator<TaskStatus> CREATOR = new Creator<TaskStatus>() {
        @Override
        public TaskStatus createFromParcel(Parcel in) {
            return new TaskStatus(in);
        }

        @Override
        public TaskStatus[] newArray(int size) {
            return new TaskStatus[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // Each boolean becomes one byte, 1 or 0. Writing is_final before selected matches the read
        // order, and swapping the two lines would silently exchange the flags.
        dest.writeByte((byte) (is_final ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isIs_final() {
        return is_final;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
