/*
 * Shows a small untitled dialog that lists priorities for one task. The arguments supply the task
 * id, the current priority and the priority strings, and PriorityAdapter receives all three. Its
 * panel is sized to two-thirds of the screen width. onPrioritySelected forwards the chosen value
 * to the hosting activity, which must be a TaskDetailActivity, and closes the dialog.
 */
package com.vellaza.taskallocationlib.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.taskallocationlib.R;
import com.vellaza.taskallocationlib.adapter.PriorityAdapter;
import com.vellaza.taskallocationlib.activity.TaskDetailActivity;

import java.util.ArrayList;

/**
 * Priority DialogFragment for changing Priority
 */

public class PriorityDialogFragment extends DialogFragment {

    /**
     * The screen size is filled in by setupViews; taskId stays 0 when no arguments are given.
     */
    int screenHeight, screenWidth, taskId;
    private LinearLayout mainLayout;
    private RecyclerView priorityRecycler;
    private LinearLayoutManager layoutManager;
    private PriorityAdapter adapter;
    private String currentPriority;
    private ArrayList<String> priorityList;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, currentPriority and priorityList stay null and are passed to the
        // adapter as null.
        if (bundle != null) {
            taskId = bundle.getInt("task_id");
            currentPriority = bundle.getString("current_priority");
            priorityList = bundle.getStringArrayList("priority_list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_priority_dailog_layout, container, false);
        // A tap outside the dialog closes it without changing the priority.
        getDialog().setCanceledOnTouchOutside(true);
        setupViews(view);
        return view;
    }

    /**
     * Called to bind views for layout and adjust layout params
     */
    private void setupViews(View view) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        mainLayout = view.findViewById(R.id.llMainLayout);
        // The panel width is the screen width divided by 1.5 and cut to an int, so a
        // 1080-pixel-wide screen gives 720 pixels; the height wraps the list.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (screenWidth / 1.5), LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(layoutParams);

        priorityRecycler = view.findViewById(R.id.recyclerPriorityList);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        priorityRecycler.setLayoutManager(layoutManager);
        priorityRecycler.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets the task id, the current priority and this fragment, together with the
        // list to show.
        adapter = new PriorityAdapter(getActivity(), taskId, currentPriority, priorityList, this);
        priorityRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes the selected priority to the task detail screen and closes the dialog
     */
    public void onPrioritySelected(String selectedPriority) {
        ((TaskDetailActivity) getActivity()).updateTaskPriority(selectedPriority);
        // The dialog closes only after the activity has been given the new priority.
        dismiss();
    }
}
