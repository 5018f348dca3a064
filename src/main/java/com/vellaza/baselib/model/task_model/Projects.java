/*
 * Project choice that can be passed through a Bundle. writeToParcel and the Parcel constructor
 * must use the same order (id, name, selected), because a Parcel is read back by position. CREATOR
 * is the factory that Android looks up to rebuild the object.
 */
package com.vellaza.baselib.model.task_model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A project that tasks belong to. selected is the filter dialog's choice and travels with the
 * project when it is parcelled.
 */
public class Projects implements Parcelable {
    private int id;
    private String name;
    private boolean selected;

    public Projects() {
    }

    protected Projects(Parcel in) {
        id = in.readInt();
        name = in.readString();
        selected = in.readByte() != 0;
    }

    public static final Creator<Projects> CREATOR = new Creator<Projects>() {
        @Override
        public Projects createFromParcel(Parcel in) {
            return new Projects(in);
        }

        @Override
        public Projects[] newArray(int size) {
            return new Projects[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // A boolean goes in as one byte, 1 or 0, and any nonzero byte reads back as true.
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
