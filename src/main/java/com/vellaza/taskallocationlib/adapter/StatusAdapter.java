/*
 * Shows TaskStatus entries as full-width popup rows and highlights the one whose id equals
 * selectedId. A tap reports the status id to the StatusSelectionListener together with whether it
 * was the already-selected one, leaving the listener to decide what a repeat tap means.
 */
package com.vellaza.taskallocationlib.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.task_model.TaskStatus;
import com.vellaza.baselib.util.LogUtils;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.taskallocationlib.R;
import com.vellaza.taskallocationlib.dialog.StatusSelectionListener;

import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<TaskStatus> statuses;
    private static final String TAG = LogUtils.makeLogTag(StatusAdapter.class);
    int screenWidth;
    int defaultId;
    PreferenceHelper helper;
    private StatusSelectionListener listener;
    /**
     * Nothing in this class changes it after construction, so a tap alone does not move the
     * highlight.
     */
    int selectedId;

    public StatusAdapter(Context context, List<TaskStatus> statuses
            , int defaultId, int selectedId, StatusSelectionListener listener) {
        this.context = context;
        helper = new PreferenceHelper(this.context);
        this.defaultId = defaultId;
        this.selectedId = selectedId;
        this.statuses = statuses;
        this.listener = listener;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
    }

    private RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new StatusViewHolder(inflater.inflate(R.layout.popup_status_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof StatusViewHolder) {
            final StatusViewHolder holder = (StatusViewHolder) viewHolder;
            holder.layout.setMinimumWidth(screenWidth);
            holder.layout.setTag(position);
            // Matching is by id, not by position or name, so the highlight follows the status
            // wherever it sits in the list.
            if (statuses.get(position).getId() == selectedId)
                holder.layout.setSelected(true);
            else
                holder.layout.setSelected(false);
            holder.nameText.setText(statuses.get(position).getName());

        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return statuses != null ? statuses.size() : 0;
    }

    public class StatusViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ApplicationTextView nameText;

        public StatusViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.llPopupMain);
            nameText = itemView.findViewById(R.id.txtStatusName);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        int position = (int) v.getTag();
                        // True only when the tapped id equals selectedId; with selectedId 3,
                        // tapping the status with id 3 reports (3, true) and tapping any other
                        // reports that status's id with false.
                        boolean isAlreadySelected = false;
                        if (statuses.get(position).getId() == selectedId) {
                            isAlreadySelected = true;
                        }
                        listener.onStatusSelected(statuses.get(position).getId(),
                                isAlreadySelected);
                    }
                }
            });
        }
    }
}
