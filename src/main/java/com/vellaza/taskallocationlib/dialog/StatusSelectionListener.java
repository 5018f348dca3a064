/*
 * Reads its arguments in onCreate, builds a Dialog with no title, and fills a vertical
 * RecyclerView with a StatusAdapter that calls back onStatusSelected on this fragment. The
 * is_filter_activity flag decides which host receives the change: the list screen gets the task id
 * and the status id, while the detail screen gets only the status id. Either way, the dialog
 * closes after a choice.
 */
package com.vellaza.taskallocationlib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.task_model.TaskStatus;
import com.vellaza.taskallocationlib.R;
import com.vellaza.taskallocationlib.activity.TaskDetailActivity;
import com.vellaza.taskallocationlib.activity.TaskListAndFilterActivity;
import com.vellaza.taskallocationlib.adapter.StatusAdapter;

import java.util.ArrayList;

/**
 * Status DialogFragment: lists the statuses with the task's current one marked, and passes a
 * newly chosen status to the host screen, the task list or the task detail.
 */
public class StatusSelectionListener extends DialogFragment {

    /**
     * Filled from the arguments; without arguments they stay false, 0, 0 and null.
     */
    private boolean isFilterActivity;
    private int taskId, selectedId;
    private ArrayList<TaskStatus> statusList;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The title bar is removed here, because that must be requested before the dialog's
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFilterActivity = bundle.getBoolean("is_filter_activity");
            taskId = bundle.getInt("task_id");
            selectedId = bundle.getInt("selected_id");
            statusList = bundle.getParcelableArrayList("STATUS_LIST");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status_dailog_layout, container, false);
        // A tap outside the list closes the dialog without making a choice.
        getDialog().setCanceledOnTouchOutside(true);
        RecyclerView statusRecycler = view.findViewById(R.id.recyclerStatusList);
        statusRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        statusRecycler.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives this fragment, so a row tap can reach onStatusSelected.
        statusRecycler.setAdapter(new StatusAdapter(getActivity(), statusList, selectedId, selectedId, this));
        return view;
    }

    /**
     * Choosing the current status again only closes the dialog.
     */
    public void onStatusSelected(int statusId, boolean isAlreadySelected) {
        if (!isAlreadySelected) {
            // Each cast throws ClassCastException if the dialog runs in another activity, so the
            // flag must match the host.
            if (isFilterActivity) {
                ((TaskListAndFilterActivity) getActivity()).updateTaskStatus(taskId, statusId);
            } else {
                ((TaskDetailActivity) getActivity()).updateTaskStatus(statusId);
            }
        }
        // Dismissed last, after the host call, so getActivity is still attached when the cast
        // runs.
        dismiss();
    }
}
