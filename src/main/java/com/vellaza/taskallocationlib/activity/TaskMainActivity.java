package com.vellaza.taskallocationlib.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.ApiClient;
import com.vellaza.baselib.ApiService;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.model.task_model.TaskBox;
import com.vellaza.baselib.model.task_model.TaskBoxModelCopy;
import com.vellaza.baselib.model.task_model.TaskStatus;
import com.vellaza.baselib.ui.ProgressDialogUtil;
import com.vellaza.baselib.utils.AnalyticsUtils;
import com.vellaza.baselib.utils.SessionManager;
import com.vellaza.taskallocationlib.ResourceIds;
import com.vellaza.taskallocationlib.adapter.TaskBoxAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Task allocation home screen: six fixed task boxes in a three-column grid, with counts and
 * statuses fetched from the server on every resume.
 */
public class TaskMainActivity extends BaseActivity {

    private Context context;
    private ArrayList<TaskBox> taskBoxes;
    private TaskBoxAdapter adapter;
    private ApiService service = ApiClient.getService();
    private List<TaskStatus> taskStatusList;
    private List<TaskBox> taskBoxList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;
        navigationDrawer.getToggle().a(false);
        getSupportActionBar().a(true);
        setupRecycler();

    }

    private void setupRecycler() {
        // The boxes are built before the adapter so it starts with all six in place; counts arrive
        // later from fetchTaskBoxes.
        taskBoxes = buildTaskBoxes();

        RecyclerView recyclerView = findViewById(ResourceIds.Id.taskRecyclerview);
        recyclerView.setHasFixedSize(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(context,3,RecyclerView.VERTICAL,false);
        layoutManager.a();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // taskStatusList is still null here because the first fetch runs in onResume; applyCounts
        // hands the adapter the fetched list afterwards.
        adapter = new TaskBoxAdapter(this, taskBoxes, taskStatusList);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }


    /**
     * Reassigns the field and returns the same list. The order matters: applyCounts pairs these
     * boxes with the server list by index, so the server list must follow this order.
     */
    private ArrayList<TaskBox> buildTaskBoxes() {
        taskBoxes = new ArrayList<>();

        TaskBox taskBox = new TaskBox();
        taskBox.setId("all_task");
        taskBox.setName(context.getResources().getString(ResourceIds.StringIds.all_tasks));
        taskBox.setIcon(ResourceIds.Drawable2.ic_all_task_icon);
        taskBox.setText_color(context.getResources().getColor(ResourceIds.Color2.all_task_color));
        taskBox.setBackground_color(context.getResources().getColor(ResourceIds.Color2.user_color_f9));
        taskBoxes.add(taskBox);

        TaskBox taskBox1 = new TaskBox();
        taskBox1.setId("due_today");
        taskBox1.setName(context.getResources().getString(ResourceIds.StringIds.due_today));
        taskBox1.setIcon(ResourceIds.Drawable2.ic_due_today_icon);
        taskBox1.setText_color(context.getResources().getColor(ResourceIds.Color2.due_today_color));
        taskBox1.setBackground_color(context.getResources().getColor(ResourceIds.Color2.task_due_today_color));
        taskBoxes.add(taskBox1);

        TaskBox taskBox2 = new TaskBox();
        taskBox2.setId("start_today");
        taskBox2.setName(context.getResources().getString(ResourceIds.StringIds.start_today));
        taskBox2.setIcon(ResourceIds.Drawable2.ic_start_today_icon);
        taskBox2.setText_color(context.getResources().getColor(ResourceIds.Color2.start_today_color));
        taskBox2.setBackground_color(context.getResources().getColor(ResourceIds.Color2.task_start_today_color));
        taskBoxes.add(taskBox2);

        TaskBox taskBox3 = new TaskBox();
        taskBox3.setId("overdue");
        taskBox3.setName(context.getResources().getString(ResourceIds.StringIds.overdue));
        taskBox3.setIcon(ResourceIds.Drawable2.ic_overdue_icon);
        taskBox3.setText_color(context.getResources().getColor(ResourceIds.Color2.overdue_color));
        taskBox3.setBackground_color(context.getResources().getColor(ResourceIds.Color2.task_overdue_color));
        taskBoxes.add(taskBox3);

        TaskBox taskBox4 = new TaskBox();
        taskBox4.setId("high_priority");
        taskBox4.setName(context.getResources().getString(ResourceIds.StringIds.high_priority));
        taskBox4.setIcon(ResourceIds.Drawable2.ic_high_priority_icon);
        taskBox4.setText_color(context.getResources().getColor(ResourceIds.Color2.high_priority_color));
        taskBox4.setBackground_color(context.getResources().getColor(ResourceIds.Color2.task_high_priority_color));
        taskBoxes.add(taskBox4);

        TaskBox taskBox5 = new TaskBox();
        taskBox5.setId("completed");
        taskBox5.setName(context.getResources().getString(ResourceIds.StringIds.completed));
        taskBox5.setIcon(ResourceIds.Drawable2.ic_completed_icon);
        taskBox5.setText_color(context.getResources().getColor(ResourceIds.Color2.completed_color));
        taskBox5.setBackground_color(context.getResources().getColor(ResourceIds.Color2.task_completed_color));
        taskBoxes.add(taskBox5);

        TaskBox taskBox6 = new TaskBox();
        taskBox6.setId("not_completed");
        taskBox6.setName(context.getResources().getString(ResourceIds.StringIds.non_completed));
        taskBox6.setIcon(ResourceIds.Drawable2.ic_non_completed_icon);
        taskBox6.setText_color(context.getResources().getColor(ResourceIds.Color2.non_completed_color));
        taskBox6.setBackground_color(context.getResources().getColor(ResourceIds.Color2.task_non_completed_color));
        taskBoxes.add(taskBox6);


        return taskBoxes;
    }



    @Override
    protected void onResume() {

        super.onResume();
        // Called on every resume, together with the fetch below, so the counts are reloaded each
        // time the screen returns to the front.
        setCurrentModuleId(11L);
        AnalyticsUtils.trackScreen(TaskMainActivity.this, "TaskAllocationGridPage", null, null);
        fetchTaskBoxes();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.Layout.activity_taskmain;
    }

    private void fetchTaskBoxes() {

        sessionManager = new SessionManager(context);
        // Built from the stored session, e.g. token abc and number 98765 give "Token
        // token=abc,mobile_number=98765".
        String Authorization = "Token token=" + sessionManager.getAuthToken() + ",mobile_number=" + sessionManager.getMobileNumber();
        ProgressDialogUtil.show(TaskMainActivity.this);
        service.getTaskBoxes(Authorization, appId).enqueue(new Callback<TaskBoxModelCopy>() {
            @Override
            public void onResponse(Call<TaskBoxModelCopy> call, Response<TaskBoxModelCopy> response) {
                // The dialog is dismissed on both success and failure so it never stays on screen
                // once the call ends.
                ProgressDialogUtil.dismiss();
                // On an unsuccessful response nothing changes: the boxes keep their previous
                // counts and the adapter is not refreshed.
                if (response.isSuccessful()) {
                    TaskBoxModelCopy taskBoxModel = response.body();

                    taskStatusList = taskBoxModel.getTaskStatusList();
                    taskBoxList = taskBoxModel.getTaskBoxList();
                    applyCounts();
                }
            }

            @Override
            public void onFailure(Call<TaskBoxModelCopy> call, Throwable t) {
                ProgressDialogUtil.dismiss();
            }
        });
    }

    // Copies the server counts onto the local boxes, matched by position and id.
    public void applyCounts() {

        // Indexes the local list by the server list's size, so the server list must hold at most
        // the six local boxes. A null or empty list copies nothing but still refreshes the
        // adapter.
        if (taskBoxList != null && taskBoxList.size() > 0) {
            for (int i = 0; i < taskBoxList.size(); i++) {
                TaskBox taskBox = taskBoxes.get(i);
                TaskBox taskBox1 = taskBoxList.get(i);

                // A box whose id does not match the server entry at the same position keeps its
                // previous count.
                if (taskBox.getId().equals(taskBox1.getId())) {
                    taskBox.setCount(taskBoxList.get(i).getCount());
                }
            }
        }

        adapter.setTaskStatusList(taskStatusList);
        adapter.notifyDataSetChanged();
    }


}
