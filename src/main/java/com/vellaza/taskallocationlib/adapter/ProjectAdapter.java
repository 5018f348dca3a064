/*
 * Shows each project's name with a checkbox and writes the user's choice back into the selected
 * flag of the Projects objects, which the caller reads through getProjects. Selection changes in
 * two ways: checking the box stores its new state without a redraw, and tapping the row flips the
 * flag and redraws every row. Both ways find their entry through the position tag set during
 * binding. The constructor requires the Context to be a TaskListAndFilterActivity.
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

import com.vellaza.baselib.model.task_model.Projects;
import com.vellaza.baselib.util.LogUtils;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.taskallocationlib.R;
import com.vellaza.taskallocationlib.activity.TaskListAndFilterActivity;
import com.vellaza.taskallocationlib.dialog.FilterDialogFragment;

import java.util.List;

public class ProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = LogUtils.makeLogTag(ProjectAdapter.class);


    private Context context;


    private List<Projects> projects;

    /**
     * Returns the same list the constructor received, whose selected flags the handlers have
     * changed in place.
     */
    public List<Projects> getProjects() {
        return projects;
    }

    FilterDialogFragment listener;
    PreferenceHelper preferences;
    int screenWidth;


    public ProjectAdapter(Context context, List<Projects> projectModels, FilterDialogFragment listener) {
        this.context = context;
        this.projects = projectModels;
        this.listener = listener;
        preferences = new PreferenceHelper(context);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((TaskListAndFilterActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;

    }

    private RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ProjectViewHolder(inflater.inflate(R.layout.checkbox_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ProjectViewHolder) {
            ProjectViewHolder viewHolder = (ProjectViewHolder) holder;



            viewHolder.nameText.setText(projects.get(position).getName());



            // The tags are set before setChecked, so if the listener left from an earlier binding
            // fires during setChecked, it reads the new position and writes back the value just
            // taken from that same entry.
            viewHolder.checkBox.setTag(position);
            viewHolder.checkedItem.setTag(position);
            viewHolder.checkBox.setChecked(projects.get(position).isSelected());
            // A new listener replaces the old one at each binding; it changes only the model,
            // because the checkbox already shows the new state.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (compoundButton.getTag() != null) {
                        int pos = (int) compoundButton.getTag();
                        projects.get(pos).setSelected(isChecked);

                    }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return projects != null ? projects.size() : 0;
    }


    public class ProjectViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox checkBox;
        LinearLayout checkedItem;
        ApplicationTextView nameText;

        public ProjectViewHolder(View itemView) {
            super(itemView);

            checkedItem = itemView.findViewById(R.id.llCheckedItem);


            checkBox = itemView.findViewById(R.id.chChoices);
            nameText = itemView.findViewById(R.id.txtCheckBoxName);


            // A row tap flips the entry's flag and then redraws, so the checkbox picks up the new
            // state at the next binding.
            checkedItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() != null) {
                        int pos = (int) view.getTag();
                        if (projects.get(pos).isSelected()) {
                            projects.get(pos).setSelected(false);

                        } else {
                            projects.get(pos).setSelected(true);

                        }

                    }
                    // The redraw runs even when the tag is null.
                    notifyDataSetChanged();

                }
            });

        }
    }

}
