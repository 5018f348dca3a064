/*
 * Shows each task status's name with a checkbox and writes the choice back into the selected flag
 * of the TaskStatus objects, which the caller reads through getTaskStatuses. Checking the box
 * stores its new state, and tapping the row flips the flag and redraws. Both find their entry
 * through the position tag set during binding. setReadOnly switches every row between an editable
 * look and a disabled one with a different checkbox drawable. The constructor requires the Context
 * to be a TaskListAndFilterActivity.
 */
package com.vellaza.taskallocationlib.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.task_model.TaskStatus;
import com.vellaza.baselib.util.LogUtils;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.taskallocationlib.R;
import com.vellaza.taskallocationlib.activity.TaskListAndFilterActivity;
import com.vellaza.taskallocationlib.dialog.FilterDialogFragment;

import java.util.List;

public class TaskStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = LogUtils.makeLogTag(TaskStatusAdapter.class);


    private Context context;
    /**
     * Read at every binding; when true, the checkbox and the row are disabled and drawn with the
     * non-editable checkbox drawable, and it changes only through setReadOnly.
     */
    boolean readOnly = false;

    private List<TaskStatus> taskStatuses;

    /**
     * Returns the same list the constructor received, whose selected flags the handlers have
     * changed in place.
     */
    public List<TaskStatus> getTaskStatuses() {
        return taskStatuses;
    }

    FilterDialogFragment listener;
    PreferenceHelper preferences;
    int screenWidth;


    public TaskStatusAdapter(Context context, List<TaskStatus> taskStatuses, FilterDialogFragment listener) {
        this.context = context;
        this.taskStatuses = taskStatuses;
        this.listener = listener;
        preferences = new PreferenceHelper(context);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((TaskListAndFilterActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;

    }

    private RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new TaskStatusViewHolder(inflater.inflate(R.layout.checkbox_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TaskStatusViewHolder) {
            TaskStatusViewHolder viewHolder = (TaskStatusViewHolder) holder;



            viewHolder.nameText.setText(taskStatuses.get(position).getName());



            // The tags are set before setChecked, so a listener left from an earlier binding that
            // fires during setChecked writes to the entry now shown, with the value just read from
            // it.
            viewHolder.checkBox.setTag(position);
            viewHolder.checkedItem.setTag(position);
            // Both branches set the enabled state and the drawable explicitly, so a recycled
            // holder never keeps the mode of its previous binding.
            if (readOnly) {
                viewHolder.checkBox.setEnabled(false);
                viewHolder.checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.non_editable_custom_checkbox));
                viewHolder.checkedItem.setEnabled(false);
            } else {
                viewHolder.checkBox.setEnabled(true);
                viewHolder.checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.checkbox_selector));
                viewHolder.checkedItem.setEnabled(true);
            }
            viewHolder.checkBox.setChecked(taskStatuses.get(position).isSelected());
            // A new listener replaces the old one at each binding and changes only the model, with
            // no redraw.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (compoundButton.getTag() != null) {
                        int pos = (int) compoundButton.getTag();
                        taskStatuses.get(pos).setSelected(isChecked);

                    }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return taskStatuses != null ? taskStatuses.size() : 0;
    }

    /**
     * Redraws every row so views already on screen take on the new mode.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        notifyDataSetChanged();
    }

    public class TaskStatusViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox checkBox;
        LinearLayout checkedItem;
        ApplicationTextView nameText;

        public TaskStatusViewHolder(View itemView) {
            super(itemView);

            checkedItem = itemView.findViewById(R.id.llCheckedItem);


            checkBox = itemView.findViewById(R.id.chChoices);
            nameText = itemView.findViewById(R.id.txtCheckBoxName);


            // A row tap flips the entry's flag and then redraws, which updates its checkbox; the
            // redraw runs even when the tag is null.
            checkedItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() != null) {
                        int pos = (int) view.getTag();
                        if (taskStatuses.get(pos).isSelected()) {
                            taskStatuses.get(pos).setSelected(false);

                        } else {
                            taskStatuses.get(pos).setSelected(true);

                        }

                    }
                    notifyDataSetChanged();

                }
            });

        }
    }

}
