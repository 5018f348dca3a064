/*
 * Shows seven fixed task categories as tiles in a three-column grid and fills in their counts from
 * the server each time the screen resumes. onCreate builds the local tiles and the adapter.
 * onResume sends the request, and a successful callback stores the server lists in fields and
 * calls applyCounts. applyCounts updates the shared taskBoxes list in place and refreshes the
 * adapter. The adapter and list must exist before a response arrives, which holds because onCreate
 * runs before onResume.
 */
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
import com.vellaza.baselib.ui.ProgressDialogHelper;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.taskallocationlib.R;
import com.vellaza.taskallocationlib.adapter.TaskBoxAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskMainActivity extends BaseActivity {

    private Context context;
    /**
     * The locally built tiles and the same list the adapter displays, so count changes made here
     * show after a notify.
     */
    private ArrayList<TaskBox> taskBoxes;
    private TaskBoxAdapter adapter;
    private ApiService service = ApiClient.getApiService();
    /**
     * Server data written by the fetch callback; both stay null until the first successful
     * response.
     */
    private List<TaskStatus> taskStatusList;
    private List<TaskBox> taskBoxList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;
        // Turns off the drawer indicator so the up arrow enabled on the next line shows in its
        // place.
        result.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupRecycler();

    }

    private void setupRecycler() {
        taskBoxes = buildTaskBoxes();

        RecyclerView recyclerView = findViewById(R.id.taskRecyclerview);
        recyclerView.setHasFixedSize(true);
        // Three columns, vertical, not reversed: the seven tiles lay out as rows of 3, 3 and 1.
        final GridLayoutManager layoutManager = new GridLayoutManager(context,3,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // On first creation taskStatusList is still null here, because fetchTaskBoxes only runs
        // from onResume; applyCounts passes the real list later.
        adapter = new TaskBoxAdapter(this, taskBoxes, taskStatusList);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }


    /**
     * Assigns the field and returns it, so the caller's assignment points to the same list. Order
     * matters: applyCounts pairs tiles with server boxes by index, so the server must send these
     * ids in this order for counts to be copied.
     */
    private ArrayList<TaskBox> buildTaskBoxes() {
        taskBoxes = new ArrayList<>();

        TaskBox taskBox = new TaskBox();
        taskBox.setId("all_task");
        taskBox.setName(context.getResources().getString(R.string.all_tasks));
        taskBox.setIcon(R.drawable.ic_all_task_icon);
        taskBox.setText_color(context.getResources().getColor(R.color.all_task_color));
        taskBox.setBackground_color(context.getResources().getColor(R.color.user_color_f9));
        taskBoxes.add(taskBox);

        TaskBox taskBox1 = new TaskBox();
        taskBox1.setId("due_today");
        taskBox1.setName(context.getResources().getString(R.string.due_today));
        taskBox1.setIcon(R.drawable.ic_due_today_icon);
        taskBox1.setText_color(context.getResources().getColor(R.color.due_today_color));
        taskBox1.setBackground_color(context.getResources().getColor(R.color.task_due_today_color));
        taskBoxes.add(taskBox1);

        TaskBox taskBox2 = new TaskBox();
        taskBox2.setId("start_today");
        taskBox2.setName(context.getResources().getString(R.string.start_today));
        taskBox2.setIcon(R.drawable.ic_start_today_icon);
        taskBox2.setText_color(context.getResources().getColor(R.color.start_today_color));
        taskBox2.setBackground_color(context.getResources().getColor(R.color.task_start_today_color));
        taskBoxes.add(taskBox2);

        TaskBox taskBox3 = new TaskBox();
        taskBox3.setId("overdue");
        taskBox3.setName(context.getResources().getString(R.string.overdue));
        taskBox3.setIcon(R.drawable.ic_overdue_icon);
        taskBox3.setText_color(context.getResources().getColor(R.color.overdue_color));
        taskBox3.setBackground_color(context.getResources().getColor(R.color.task_overdue_color));
        taskBoxes.add(taskBox3);

        TaskBox taskBox4 = new TaskBox();
        taskBox4.setId("high_priority");
        taskBox4.setName(context.getResources().getString(R.string.high_priority));
        taskBox4.setIcon(R.drawable.ic_high_priority_icon);
        taskBox4.setText_color(context.getResources().getColor(R.color.high_priority_color));
        taskBox4.setBackground_color(context.getResources().getColor(R.color.task_high_priority_color));
        taskBoxes.add(taskBox4);

        TaskBox taskBox5 = new TaskBox();
        taskBox5.setId("completed");
        taskBox5.setName(context.getResources().getString(R.string.completed));
        taskBox5.setIcon(R.drawable.ic_completed_icon);
        taskBox5.setText_color(context.getResources().getColor(R.color.completed_color));
        taskBox5.setBackground_color(context.getResources().getColor(R.color.task_completed_color));
        taskBoxes.add(taskBox5);

        TaskBox taskBox6 = new TaskBox();
        taskBox6.setId("not_completed");
        taskBox6.setName(context.getResources().getString(R.string.non_completed));
        taskBox6.setIcon(R.drawable.ic_non_completed_icon);
        taskBox6.setText_color(context.getResources().getColor(R.color.non_completed_color));
        taskBox6.setBackground_color(context.getResources().getColor(R.color.task_non_completed_color));
        taskBoxes.add(taskBox6);


        return taskBoxes;
    }



    @Override
    protected void onResume() {

        super.onResume();
        setCurrentModuleId(TASK_ALLOCATION_MODULE_ID);
        AnalyticsUtils.trackScreen(TaskMainActivity.this, "TaskAllocationGridPage", null, null);
        // Fetching on every resume refreshes the counts when the user comes back from another
        // screen, not only on first launch.
        fetchTaskBoxes();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_taskmain;
    }

    private void fetchTaskBoxes() {

        preferences = new PreferenceHelper(context);
        // Builds the header from stored values; for example, token abc and number 555 give "Token
        // token=abc,mobile_number=555".
        String authorization = "Token token=" + preferences.getToken() + ",mobile_number=" + preferences.getMobileNumber();
        // The dialog is dismissed in both callbacks, so it closes on an HTTP error as well as on a
        // network failure.
        ProgressDialogHelper.show(TaskMainActivity.this);
        service.getTaskBoxes(authorization, clientKey).enqueue(new Callback<TaskBoxModelCopy>() {
            @Override
            public void onResponse(Call<TaskBoxModelCopy> call, Response<TaskBoxModelCopy> response) {
                ProgressDialogHelper.dismiss();
                // Only 2xx responses update the data; otherwise the tiles keep their earlier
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
                // A failed call leaves the earlier counts and status list in place.
                ProgressDialogHelper.dismiss();
            }
        });
    }

    // Copies the server counts onto the local boxes, matched by position and id.
    public void applyCounts() {

        // Pairs the lists up to the shorter one, so boxes the server adds beyond the local ones are
        // left out. A null or empty list copies nothing but still refreshes the adapter.
        if (taskBoxList != null && taskBoxList.size() > 0) {
            for (int i = 0; i < taskBoxList.size() && i < taskBoxes.size(); i++) {
                TaskBox taskBox = taskBoxes.get(i);
                TaskBox serverBox = taskBoxList.get(i);

                // If the server sends the boxes in another order, the ids at an index differ and
                // that tile keeps its old count. For example, a server list starting with
                // due_today compared against local all_task at index 0 copies nothing.
                if (taskBox.getId().equals(serverBox.getId())) {
                    taskBox.setCount(serverBox.getCount());
                }
            }
        }

        // Passes the latest statuses, which replaces the null list the adapter was built with on
        // first creation.
        adapter.setStatusList(taskStatusList);
        adapter.notifyDataSetChanged();
    }


}
