/*
 * Shows a paged list of tasks fetched from the API, with a row of sort tabs, a search box,
 * removable filter chips and a filter dialog, and keeps the filter state in fields that every
 * request reads. Each change of sort, search or filter clears taskList, swaps in a new
 * TaskListAdapter and calls loadTasks for page 1, while reaching the bottom of the
 * NestedScrollView asks for the next page. loadTasks never touches the list itself: its callbacks
 * post a TaskAllocationGroup on EventBus, and onTaskListEvent, registered between onStart and
 * onStop, merges the tasks and sets the empty or error views. initViews must run before any
 * request, because it sets preferences, the sort fields and the initial filter from the box_id
 * extra.
 */
package com.vellaza.taskallocationlib.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellaza.baselib.ApiClient;
import com.vellaza.baselib.ApiService;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.dialog.DatePickerDialogFragment;
import com.vellaza.baselib.dialog.GuideDialogFragment;
import com.vellaza.baselib.model.Pagination;
import com.vellaza.baselib.model.task_model.NewTask;
import com.vellaza.baselib.model.task_model.PriorityModel;
import com.vellaza.baselib.model.task_model.Projects;
import com.vellaza.baselib.model.task_model.Task;
import com.vellaza.baselib.model.task_model.TaskAllocation;
import com.vellaza.baselib.model.task_model.TaskProjectList;
import com.vellaza.baselib.model.task_model.TaskStatus;
import com.vellaza.baselib.model.task_model.TaskUpdate;
import com.vellaza.baselib.ui.ProgressDialogHelper;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.baselib.util.DrawableUtils;
import com.vellaza.baselib.util.LogUtils;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.taskallocationlib.R;
import com.vellaza.taskallocationlib.adapter.PriorityAdapter2;
import com.vellaza.taskallocationlib.adapter.TaskListAdapter;
import com.vellaza.taskallocationlib.dialog.FilterDialogFragment;
import com.vellaza.taskallocationlib.dialog.StatusSelectionListener;
import com.vellaza.taskallocationlib.model.TaskAllocationGroup;
import com.vellaza.taskallocationlib.util.ToastHelper;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskListAndFilterActivity extends BaseActivity implements View.OnClickListener, SearchView.OnQueryTextListener, DatePickerDialogFragment.OnDateSetListener {
    private static final String TAG = LogUtils.makeLogTag(TaskListAndFilterActivity.class);
    /**
     * Static, so its value is shared by every instance of this activity and outlives each one; it
     * is set from each successful response's has_task flag and by setTasksAvailable, and
     * updateEmptyState reads it to choose the empty message.
     */
    private static boolean hasTasks = false;
    /**
     * Filled from the task layout manager each time the scroll view reaches its bottom; only
     * lastVisiblePosition feeds the paging check.
     */
    int firstVisiblePosition, lastVisiblePosition;
    /**
     * Display size in pixels taken in onCreate; addFilterChip sizes every chip from screenWidth.
     */
    int screenWidth, screenHeight;
    /**
     * Filter selections sent with every getTasks call; toIntArray and toStringArray turn a null or
     * empty list into null before sending.
     */
    List<Integer> selectedProjectIds, selectedStatusIds;
    List<String> selectedPriorities;
    /**
     * startDate and dueDate are null when unset, and refreshAppliedFilters expects at least three
     * dash-separated parts when they are set; searchQuery is null or empty when no search is
     * active.
     */
    String startDate, dueDate, searchQuery;
    boolean overdueOnly;
    int currentTaskId;
    /**
     * Sort key and direction ("asc" or "desc") sent with each request, seeded from preferences in
     * setupSortTabs and changed in selectSortOrder.
     */
    String sortField, sortDirection;
    /**
     * Set by showDatePicker so that onDateSet knows which listener method to call.
     */
    boolean pickingStartDate, pickingDueDate;
    private Context context;
    private CoordinatorLayout rootLayout;
    /**
     * Shared with every TaskListAdapter built here; the reset paths clear it in place, and only
     * onResume without saved state replaces it with a new list.
     */
    private ArrayList<Task> taskList;
    private TaskListAdapter taskAdapter;
    private RecyclerView tabListView, taskListView;
    private SwipeRefreshLayout swipeRefresh;
    private ApplicationTextView errorText;
    private LinearLayout errorLayout, filterContainer;
    private RelativeLayout floatingFilterTab;
    private FlexboxLayout appliedFilterList;
    private ApplicationTextView badgeCountText;
    private List<TaskStatus> statusList;
    private List<Projects> projectList;
    private NestedScrollView scrollView;
    private ApiService apiService = ApiClient.getApiService();
    /**
     * Guards the bottom-of-scroll loader so that only one next-page request is in flight; it is
     * cleared when such a request starts and set again in onResponse while the adapter holds fewer
     * items than the server's total count.
     */
    private boolean canLoadMore = true;
    /**
     * currentPage is the page last requested or last reported by the server; every reset path puts
     * it back to 1.
     */
    int currentPage = 1, visibleItemCount;
    /**
     * Last pagination block received; it stays null until the first successful response, and while
     * null the scroll loader does not page.
     */
    Pagination pagination = null;
    /**
     * taskLayoutManager is rebuilt in each onResume; tabLayoutManager lays the sort tabs out
     * horizontally.
     */
    LinearLayoutManager taskLayoutManager, tabLayoutManager;
    /**
     * Holds the saved scroll state of the task list. When it is non-null and the tasks are still
     * held, onResume restores that state instead of fetching.
     */
    Parcelable layoutManagerState;
    RelativeLayout recyclerContainer;
    /**
     * Counts filter categories, not chips: two priorities plus one status give 2.
     * refreshAppliedFilters only adds to it, so a caller that rebuilds the chips resets it first.
     */
    int activeFilterCount = 0;
    /**
     * Extra that picks the preset filter in applyInitialFilter and is handed to every
     * TaskListAdapter.
     */
    String boxId = null;
    /**
     * Receives dates chosen in the date picker; while it is null, onDateSet does nothing.
     */
    private DateSelectionListener dateListener;

    public void setDateListener(DateSelectionListener listener) {
        this.dateListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Both extras are read before initViews, because applyInitialFilter needs boxId and, for
        // the completed and not_completed boxes, the status list passed in.
        boxId = getIntent().getStringExtra("box_id");
        statusList = getIntent().getParcelableArrayListExtra("pre_status_list");

        // The width must be set before initViews, since refreshAppliedFilters runs there and
        // addFilterChip divides screenWidth to size chips.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        initViews();
    }

    /**
     * Opens the task-list guide layout; onTaskListEvent calls it when tasks arrive and the
     * preference says the guide should show.
     */
    public void showGuideDialog() {
        DialogFragment dialogFragment = new GuideDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("LAYOUT", R.layout.task_list_guide_screen_layout);
        bundle.putString("guide_for", "task_list");
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getSupportFragmentManager(), "guide_dailog");
    }

    private void initViews() {
        // preferences must exist before setupSortTabs and the first loadTasks, both of which read
        // it.
        preferences = new PreferenceHelper(context);

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(context.getResources()
                .getColor(R.color.primary_color_one));
        scrollView = findViewById(R.id.nestedScrollTaskList);
        filterContainer = findViewById(R.id.rlFilterContainer);
        badgeCountText = findViewById(R.id.txtBadgeCount);
        errorText = findViewById(R.id.txtError);
        ApplicationTextView clearFilter = findViewById(R.id.txtClearAll);
        clearFilter.setPaintFlags(clearFilter.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        clearFilter.setOnClickListener(this);
        tabListView = findViewById(R.id.recyclerTabList);
        appliedFilterList = findViewById(R.id.llAppliedFilterList);
        rootLayout = findViewById(R.id.taskfilter_layout);

        taskListView = findViewById(R.id.recyclerTaskList);
        // The list sits inside a NestedScrollView, so its own nested scrolling is off and paging
        // is driven by the scroll view's listener added in onResume.
        taskListView.setNestedScrollingEnabled(false);
        recyclerContainer = findViewById(R.id.llRecyclerContainer);
        floatingFilterTab = findViewById(R.id.llFilterFloatingTab);
        errorLayout = findViewById(R.id.llErrorLayout);

        ApplicationButton apply = findViewById(R.id.btnAllForms);
        apply.setBackground(DrawableUtils.getStateListDrawable(getResources().getColor(R.color.primary_color_one)));
        StateListDrawable stateListDrawable =
                DrawableUtils.getStateListDrawable(getResources().getColor(R.color.primary_color_one));
        floatingFilterTab.setBackground(stateListDrawable);
        floatingFilterTab.setOnClickListener(this);

        // Turns the drawer indicator off so that the toolbar shows the up arrow set on the next
        // line.
        result.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Order matters: setupSortTabs sets sortField and sortDirection, applyInitialFilter fills
        // the filter fields, and refreshAppliedFilters draws chips for them, all before onResume
        // sends the first request.
        setupSortTabs();

        applyInitialFilter();
        refreshAppliedFilters();

        // Pull to refresh drops the loaded tasks and starts again from page 1 with the current
        // filters, sort and search.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (taskList != null) {
                    taskList.clear();
                    // A fresh adapter over the cleared list replaces any adapter state along with
                    // the items.
                    taskAdapter = new TaskListAdapter(context, taskList, boxId);
                    taskListView.setAdapter(taskAdapter);
                }

                currentPage = 1;
                loadTasks(currentPage);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_filter_and_tasklist;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the task list's scroll position under the key that onRestoreInstanceState reads;
        // it relies on onResume having created taskLayoutManager.
        layoutManagerState = taskLayoutManager.onSaveInstanceState();
        outState.putParcelable("TASK_LIST_LAYOUT_MANAGER", layoutManagerState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            layoutManagerState = savedInstanceState.getParcelable(
                    "TASK_LIST_LAYOUT_MANAGER");
        }
    }

    /**
     * Fetches the projects used by the filter dialog and the project chips into projectList on
     * every onResume; a non-successful response leaves the previous list, and a failure only shows
     * a toast.
     */
    public void loadProjects() {
        preferences = new PreferenceHelper(context);
        // Auth header joining the stored token and mobile number as "Token
        // token=...,mobile_number=..."; loadTasks and updateTaskStatus build the same string.
        String token = "Token token=" + preferences.getToken() + "," + "mobile_number=" + preferences.getMobileNumber();

        apiService.getTaskProjects(token, languageCode).enqueue(new Callback<TaskProjectList>() {
            @Override
            public void onResponse(Call<TaskProjectList> call, Response<TaskProjectList> response) {
                if (response.isSuccessful()) {
                    projectList = response.body().getProjectsList();
                }
            }

            @Override
            public void onFailure(Call<TaskProjectList> call, Throwable t) {
                ToastHelper.showToast(TaskListAndFilterActivity.this, context.getResources()
                        .getString(R.string.oops_something_went_wrong));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsUtils.trackScreen(this, "TaskAllocationTaskList", null, null);
        loadProjects();

        // A new layout manager is built on each resume, so the saved state is restored into it
        // before it is attached.
        taskLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        taskLayoutManager.setAutoMeasureEnabled(true);
        // With saved scroll state and the tasks still held, the existing taskList is kept and no
        // request is made. Otherwise, as after a recreation, the list starts empty and the current
        // page is fetched.
        if (layoutManagerState != null && taskList != null) {
            taskLayoutManager.onRestoreInstanceState(layoutManagerState);
        } else {
            layoutManagerState = null;
            taskList = new ArrayList<>();
            loadTasks(currentPage);
        }

        // Whichever branch ran, a new adapter wraps the same taskList; with restored state no
        // request is pending, so the loading footer is hidden.
        taskListView.setLayoutManager(taskLayoutManager);
        taskListView.setItemAnimator(new DefaultItemAnimator());
        taskAdapter = new TaskListAdapter(this, taskList, boxId);
        taskListView.setAdapter(taskAdapter);
        if (layoutManagerState != null) {
            taskAdapter.setFooterHidden(true);
        }

        // Loads the next page once the scroll view reaches its bottom
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // diff is the distance between the bottom of the scroll view's last child and the
                // visible bottom edge, and it is 0 only when scrolled fully down. Example: child
                // bottom 3000, height 1800 and scrollY 1200 give 0, which triggers the paging
                // check.
                int diff = (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom()
                        - (scrollView.getHeight() + scrollView.getScrollY()));
                if (diff == 0) {
                    firstVisiblePosition = taskLayoutManager.findFirstVisibleItemPosition();
                    lastVisiblePosition = taskLayoutManager.findLastVisibleItemPosition();
                    visibleItemCount = taskLayoutManager.getChildCount();

                    // lastVisiblePosition is compared with the server's total_count: with
                    // total_count 45, a last visible position of 44 still loads the next page.
                    // canLoadMore is dropped before the call so that further scroll events cannot
                    // start a second request.
                    if (canLoadMore && pagination != null && lastVisiblePosition < pagination.getTotal_count()) {
                        canLoadMore = false;
                        currentPage++;
                        loadTasks(currentPage);
                    }
                }
            }
        });
    }

    /**
     * Returns null rather than an empty array for a null or empty list, so an empty selection
     * reaches getTasks as null.
     */
    public String[] toStringArray(List<String> array) {
        if (array != null && array.size() > 0) {
            String[] retarr = new String[array.size()];
            for (int i = 0; i < retarr.length; i++) {
                retarr[i] = array.get(i);
            }
            return retarr;
        }
        return null;
    }

    /**
     * Same as toStringArray for ids; each element is unboxed, so a null element would throw.
     */
    public int[] toIntArray(List<Integer> array) {
        if (array != null && array.size() > 0) {
            int[] retarr = new int[array.size()];
            for (int i = 0; i < retarr.length; i++) {
                retarr[i] = array.get(i);
            }
            return retarr;
        }
        return null;
    }

    /**
     * Requests one page with every current filter, sort and search field; the results are not
     * added here but posted as a TaskAllocationGroup for onTaskListEvent.
     */
    public void loadTasks(int page) {
        // During pull-to-refresh the spinner already shows progress, so the list footer is shown
        // only for other loads.
        if (!swipeRefresh.isRefreshing()) {
            showLoadingFooter(false);
        }

        int[] statusIds = toIntArray(selectedStatusIds);
        int[] projectIds = toIntArray(selectedProjectIds);
        String[] priorities = toStringArray(selectedPriorities);

        String token = "Token token=" + preferences.getToken() + "," + "mobile_number=" + preferences.getMobileNumber();

        apiService.getTasks(token, languageCode, page, priorities, statusIds, projectIds, startDate, dueDate, overdueOnly, searchQuery, sortField, sortDirection).enqueue(new Callback<TaskAllocation>() {
            @Override
            public void onResponse(Call<TaskAllocation> call, Response<TaskAllocation> response) {
                // Hides the footer whatever the outcome.
                showLoadingFooter(true);

                List<Task> tasks = null;
                if (response.isSuccessful()) {
                    tasks = response.body().getTaskList();
                    // Checks the field rather than the page argument, so the status list is
                    // replaced whenever currentPage is still 1 when the response arrives.
                    if (currentPage == 1) {
                        statusList = response.body().getTaskStatusList();
                    }
                    hasTasks = response.body().isHas_task();
                    pagination = response.body().getPagination();
                }

                // Re-arms paging while the adapter holds fewer items than the server total;
                // otherwise canLoadMore stays false after a scroll-triggered load, and no further
                // pages are requested.
                if (pagination != null && taskAdapter.getItemCount() < pagination.getTotal_count()) {
                    canLoadMore = true;
                }
                swipeRefresh.setRefreshing(false);
                // Takes the server's page number, falling back to 1, so that the next scroll asks
                // for the page after the one actually returned.
                currentPage = pagination != null ? pagination.getCurrent_page() : 1;
                // The HTTP status code becomes the group's response code, and onTaskListEvent
                // branches on it (200, 401, 404, 0, anything else).
                EventBus.getDefault().post(new TaskAllocationGroup(response.body(), tasks, response.code(), currentPage));
            }

            @Override
            public void onFailure(Call<TaskAllocation> call, Throwable t) {
                // A failure posts response code 0 with no tasks, which onTaskListEvent turns into
                // the offline snackbar.
                showLoadingFooter(true);

                swipeRefresh.setRefreshing(false);
                EventBus.getDefault().post(new TaskAllocationGroup(null, null, 0, 1));
            }
        });
    }

    /**
     * Linear scan of statusList, which must be non-null; the last match wins, and an unknown id
     * yields an empty string.
     */
    public String getStatusName(int statusId) {
        String name = "";
        for (TaskStatus status : statusList) {
            if (status.getId() == statusId) {
                name = status.getName();
            }
        }
        return name;
    }

    /**
     * Same scan as getStatusName; an unknown id counts as not final.
     */
    public boolean isFinalStatus(int statusId) {
        boolean statusFinal = false;
        for (TaskStatus status : statusList) {
            if (status.getId() == statusId) {
                statusFinal = status.isIs_final();
            }
        }
        return statusFinal;
    }

    /**
     * EventBus delivers this on the main thread; events posted while this activity is stopped, and
     * so unregistered, do not reach it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskListEvent(TaskAllocationGroup taskGroup) {
        if (taskGroup.getResponseCode() == 200) {
            // Adds only tasks that are not in the list yet
            for (Task task : taskGroup.getTasks()) {
                // Compares each incoming id against every held task, so the cost is list size
                // times page size; a task already present is skipped.
                boolean exists = false;
                if (taskList != null && taskList.size() > 0) {
                    for (Task item : taskList) {
                        if (task.getId() == (item.getId())) {
                            exists = true;
                        }
                    }
                }
                if (!exists) {
                    taskList.add(task);
                    // Each insert is announced at the end of the list, where add placed it.
                    taskAdapter.notifyItemInserted(taskList.size() - 1);
                }
            }

            // For a non-empty list the list is shown; for an empty one, the response's has_task
            // decides, through updateEmptyState, between the no-match message and the
            // nothing-assigned message.
            if (taskList != null && taskList.size() > 0) {
                if (preferences.shouldShowGuide("task_list")) {
                    showGuideDialog();
                }
                setTasksAvailable(true);
                taskListView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            } else {
                if (taskGroup.getAllocation() != null) {
                    if (taskGroup.getAllocation().isHas_task()) {
                        setTasksAvailable(true);
                    } else {
                        setTasksAvailable(false);
                    }
                } else {
                    setTasksAvailable(false);
                }
                taskListView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
            updateEmptyState();
        } else if (taskGroup.getResponseCode() == 401) {
            onUnauthorized();
        } else if (taskGroup.getResponseCode() == 404) {
            setContentView(getLayoutId());
            onNotFound();
        } else if (taskGroup.getResponseCode() == 0) {
            LogUtils.log(TAG, "Network Failure");
            // The indefinite snackbar stays until its refresh action runs, which resets to page 1
            // and reloads.
            Snackbar netconnection = Snackbar.make(rootLayout, getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.refresh), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            taskList.clear();
                            taskAdapter = new TaskListAdapter(context, taskList, boxId);
                            taskListView.setAdapter(taskAdapter);
                            currentPage = 1;
                            loadTasks(currentPage);
                        }
                    });

            netconnection.setActionTextColor(ContextCompat.getColor(context, R.color.snackbar_icon));
            // Reaches the snackbar's text view by its Material id in order to recolor it.
            TextView textView = netconnection.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(context, R.color.snackbar_text));
            netconnection.show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.api_request_failed), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Writes the static hasTasks that updateEmptyState reads.
     */
    public void setTasksAvailable(boolean tasksAvailable) {
        hasTasks = tasksAvailable;
    }

    /**
     * Chooses the empty message: an active search gives no results, tasks that exist but do not
     * match give the filter message, and no tasks at all give the nothing-assigned message. The
     * filter tab shows only when hasTasks is true and the list holds tasks.
     */
    public void updateEmptyState() {
        // Posted through runOnUiThread so that callers off the main thread can use it; on the main
        // thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasTasks) {
                    if (searchQuery != null && searchQuery.length() > 0) {
                        errorText.setText(context.getResources()
                                .getString(R.string.no_results));
                    } else {
                        errorText.setText(context.getResources()
                                .getString(R.string.no_match_according_filters));
                    }
                } else {
                    errorText.setText(context.getResources()
                            .getString(R.string.have_assigned_no_tasks));
                }

                if (floatingFilterTab != null) {
                    if (hasTasks) {
                        if (taskList != null && taskList.size() > 0) {
                            floatingFilterTab.setVisibility(View.VISIBLE);
                        } else {
                            floatingFilterTab.setVisibility(View.GONE);
                        }
                    } else {
                        floatingFilterTab.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, the window in which loadTasks results can reach
        // onTaskListEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        layoutManagerState = null;
    }

    /**
     * hide=false shows the footer while a page loads. hide=true hides it once the response
     * arrives.
     */
    public void showLoadingFooter(boolean hide) {
        // Does nothing while no adapter exists; position taskList.size() is the slot just after
        // the last task, where the footer change is signalled.
        if (taskAdapter != null) {
            taskAdapter.setFooterHidden(hide);
            if (taskList != null) {
                taskAdapter.notifyItemChanged(taskList.size());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llFilterFloatingTab) {
            showFilterDialog();
        } else if (id == R.id.txtClearAll) {
            clearAllFilters();
        }
    }

    /**
     * Resets every filter field, but not search or sort, clears the chips and badge, and reloads
     * page 1.
     */
    private void clearAllFilters() {
        activeFilterCount = 0;
        startDate = null;
        dueDate = null;
        overdueOnly = false;

        if (selectedPriorities != null) {
            selectedPriorities.clear();
        }
        if (selectedProjectIds != null) {
            selectedProjectIds.clear();
        }
        if (selectedStatusIds != null) {
            selectedStatusIds.clear();
        }
        // taskList must be non-null here, which holds once onResume has run.
        taskList.clear();
        taskAdapter = new TaskListAdapter(this, taskList, boxId);
        taskListView.setAdapter(taskAdapter);
        taskAdapter.notifyDataSetChanged();
        updateFilterBadge();

        appliedFilterList.removeAllViews();
        filterContainer.setVisibility(View.GONE);
        currentPage = 1;
        loadTasks(currentPage);
    }

    /**
     * Hands the current selections and the project and status lists to the filter dialog; the
     * lists are cast to ArrayList, so they must be ArrayList instances.
     */
    public void showFilterDialog() {
        FilterDialogFragment filterDialogFragment = new FilterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("OVERDUE", overdueOnly);
        bundle.putString("START_DATE", startDate);
        bundle.putString("DUE_DATE", dueDate);
        bundle.putStringArrayList("PRIORITY_IDLIST", (ArrayList<String>) selectedPriorities);
        bundle.putIntegerArrayList("STATUS_IDLIST", (ArrayList<Integer>) selectedStatusIds);
        bundle.putIntegerArrayList("PROJECT_IDLIST", (ArrayList<Integer>) selectedProjectIds);
        bundle.putParcelableArrayList("PROJECT_LIST", (ArrayList<? extends Parcelable>) projectList);
        bundle.putParcelableArrayList("STATUS_LIST", (ArrayList<? extends Parcelable>) statusList);
        filterDialogFragment.setArguments(bundle);
        filterDialogFragment.show(getSupportFragmentManager(), "Filter_Fragment");
    }

    /**
     * Records which date is being picked, then opens the picker with the current value under
     * "answer".
     */
    public void showDatePicker(String date, boolean isStartDate) {
        if (isStartDate) {
            pickingStartDate = true;
            pickingDueDate = false;
        } else {
            pickingStartDate = false;
            pickingDueDate = true;
        }
        DialogFragment dialogFragment = new DatePickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTask", true);
        bundle.putString("answer", date);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(int year, int monthOfYear, int dayOfMonth, int requestCode) {
        if (dateListener != null) {
            Date date = createDate(year, monthOfYear, dayOfMonth);
            if (pickingStartDate) {
                dateListener.onStartDateSelected(date);
            } else {
                dateListener.onDueDateSelected(date);
            }
        }
    }

    /**
     * Rebuilds every filter from the dialog's models, keeping only items whose isSelected is true:
     * ids for projects and statuses, and string ids for priorities. selectedPriority must be
     * non-null, unlike the other two lists, since it is iterated without a check.
     */
    public void applyFilters(ArrayList<Projects> selectedProjects, ArrayList<TaskStatus> selectedStatus, ArrayList<PriorityModel> selectedPriority, String startDateFilter, String dueDateFilter, boolean overdue) {
        // Reset so that refreshAppliedFilters recounts the categories from zero.
        activeFilterCount = 0;
        selectedProjectIds = new ArrayList<>();
        overdueOnly = overdue;

        if (selectedProjects != null && selectedProjects.size() > 0) {
            for (Projects project : selectedProjects) {
                if (project.isSelected()) {
                    selectedProjectIds.add(project.getId());
                } else if (selectedProjectIds.contains(project.getId())) {
                    selectedProjectIds.remove(project.getId());
                }
            }
        }

        selectedStatusIds = new ArrayList<>();

        if (selectedStatus != null && selectedStatus.size() > 0) {
            for (TaskStatus status : selectedStatus) {
                if (status.isSelected()) {
                    selectedStatusIds.add(status.getId());
                } else if (selectedStatusIds.contains(status.getId())) {
                    selectedStatusIds.remove(status.getId());
                }
            }
        }

        selectedPriorities = new ArrayList<>();

        for (PriorityModel priority : selectedPriority) {
            if (priority.isSelected()) {
                selectedPriorities.add(priority.getId());
            } else if (selectedPriorities.contains(priority.getId())) {
                selectedPriorities.remove(priority.getId());
            }
        }

        // A date equal to the choose-date label counts as unset.
        startDate = null;
        dueDate = null;
        String choose_date = getResources().getString(R.string.prapatra_choose_date);
        if (startDateFilter != null && !startDateFilter.equals(choose_date)) {
            startDate = startDateFilter;
        }
        if (dueDateFilter != null && !dueDateFilter.equals(choose_date)) {
            dueDate = dueDateFilter;
        }

        // The chips are redrawn, then the list is cleared and page 1 is requested with the new
        // filters.
        refreshAppliedFilters();
        taskList.clear();
        taskAdapter = new TaskListAdapter(this, taskList, boxId);
        taskListView.setAdapter(taskAdapter);

        currentPage = 1;
        loadTasks(currentPage);
    }

    /**
     * month follows Calendar's zero-based numbering, and the time fields are zeroed, giving
     * midnight in the default time zone.
     */
    public static Date createDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_task_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search widget is the action view of the search menu item.
        SearchView searchView = (SearchView) menu.findItem(R.id.task_allocation_search)
                .getActionView();
        // Any mismatch along that view path throws, and the catch leaves the default styling in
        // place.
        try {
            // Reaches the text field inside the SearchView's view hierarchy to style it
            SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) ((LinearLayout) ((LinearLayout) ((LinearLayout) searchView.getChildAt(0))
                    .getChildAt(2)).getChildAt(1)).getChildAt(0);
            searchTextView.setHintTextColor(context.getResources()
                    .getColor(R.color.background_secondary));
            searchTextView.setTextColor(context.getResources()
                    .getColor(R.color.background_tertiary));
            Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
            searchTextView.setTypeface(boldTypeface);
            searchTextView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchView.setQueryHint(context.getResources()
                .getString(R.string.product_search));
        searchView.setOnQueryTextListener(this);
        // The close button clears the query, hides the keyboard and collapses the view, then
        // reloads page 1 with searchQuery set to "", which updateEmptyState treats as no search.
        ImageView close = searchView.findViewById(R.id.search_close_btn);
        close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        hideKeyboard();
                        searchView.setQuery("", false);
                        searchView.clearFocus();
                        searchView.setIconified(true);
                        searchQuery = "";

                        currentPage = 1;
                        taskList.clear();
                        taskAdapter = new TaskListAdapter(context, taskList, boxId);
                        taskListView.setAdapter(taskAdapter);
                        loadTasks(currentPage);
                    }
                });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (query != null) {
            searchQuery = query;
            currentPage = 1;
            taskList.clear();
            taskAdapter = new TaskListAdapter(this, taskList, boxId);
            taskListView.setAdapter(taskAdapter);
            loadTasks(currentPage);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Hides the soft keyboard for the view that currently has focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                getCurrentFocus()
                        .getWindowToken(),
                0);
    }

    /**
     * Opens the status picker for one task with its current status preselected and the known
     * statuses passed along.
     */
    public void showStatusDialog(final int taskId, final int selectedStatus) {
        DialogFragment dialogFragment = new StatusSelectionListener();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_filter_activity", true);
        bundle.putInt("task_id", taskId);
        bundle.putInt("selected_id", selectedStatus);
        bundle.putParcelableArrayList("STATUS_LIST", (ArrayList<? extends Parcelable>) statusList);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getSupportFragmentManager(), "status_dailog");
    }

    /**
     * Sends only the new status id. On 200 or 201 the status echoed in the response body is copied
     * onto the matching task in taskList and the list is redrawn; 403 gets its own message, and
     * any other code or failure a generic one.
     */
    public void updateTaskStatus(final int taskId, final int statusId) {
        preferences = new PreferenceHelper(context);
        TaskUpdate post = new TaskUpdate();
        NewTask task = new NewTask();
        task.setTask_status_id(statusId);
        post.setTask(task);
        String token = "Token token=" + preferences.getToken() + "," + "mobile_number=" + preferences.getMobileNumber();

        // The progress dialog is dismissed in both callbacks.
        ProgressDialogHelper.show(this);
        apiService.updateTaskStatus(token, taskId, post).enqueue(new Callback<TaskUpdate>() {
            @Override
            public void onResponse(Call<TaskUpdate> call, Response<TaskUpdate> response) {
                ProgressDialogHelper.dismiss();
                if (response.code() == 201 || response.code() == 200) {
                    TaskUpdate result = response.body();
                    for (Task task : taskList) {
                        if (task.getId() == taskId) {
                            task.setTask_status_id(result.getTask()
                                    .getTask_status_id());
                        }
                    }
                    taskAdapter.notifyDataSetChanged();
                    ToastHelper.showToast(TaskListAndFilterActivity.this, context.getResources()
                            .getString(R.string.status_updated_success));
                } else if (response.code() == 403) {
                    ToastHelper.showToast(TaskListAndFilterActivity.this, context.getResources()
                            .getString(R.string.form_submission_task_complete));
                } else {
                    ToastHelper.showToast(TaskListAndFilterActivity.this, context.getResources()
                            .getString(R.string.oops_something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<TaskUpdate> call, Throwable t) {
                ProgressDialogHelper.dismiss();
                ToastHelper.showToast(TaskListAndFilterActivity.this, context.getResources()
                        .getString(R.string.oops_something_went_wrong));
            }
        });
    }

    /**
     * Builds the five sort tabs in a fixed order and marks the one saved in preferences as
     * selected with its direction; tabs that do not match stay unselected with neither direction.
     */
    private void setupSortTabs() {
        List<PriorityModel> sortList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            PriorityModel sortItem = new PriorityModel();
            switch (i) {
                case 0:
                    sortItem.setId("start_time");
                    break;
                case 1:
                    sortItem.setId("due_time");
                    break;
                case 2:
                    sortItem.setId("priority");
                    break;
                case 3:
                    sortItem.setId("name");
                    break;
                case 4:
                    sortItem.setId("task_status");
                    break;
            }
            String orderBy = preferences.getString("TASK_ORDER_BY");
            String direction = preferences.getString("TASK_DIRECTION");
            // With no stored order, orderBy is null and matches no tab, so sortField and
            // sortDirection stay null.
            if (sortItem.getId().equals(orderBy)) {
                sortItem.setSelected(true);
                // The stored order is also the one the requests are sent with. When orderBy
                // matches, TASK_DIRECTION must hold a non-null value, because equals is called on
                // it.
                sortField = orderBy;
                if (direction.equals("asc")) {
                    sortItem.setAscending(true);
                    sortItem.setDescending(false);
                    sortDirection = "asc";
                } else {
                    sortItem.setAscending(false);
                    sortItem.setDescending(true);
                    sortDirection = "desc";
                }
            } else {
                sortItem.setDescending(false);
                sortItem.setSelected(false);
                sortItem.setAscending(false);
            }
            sortList.add(sortItem);
        }

        tabLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tabListView.setLayoutManager(tabLayoutManager);
        tabListView.setItemAnimator(new DefaultItemAnimator());
        PriorityAdapter2 sortListAdapter = new PriorityAdapter2(this, sortList);
        tabListView.setAdapter(sortListAdapter);

    }

    /**
     * Acts only if the tapped tab is selected. It copies the tab's key (an unknown key gives null)
     * and its direction, saves both so setupSortTabs restores them next time, and reloads from
     * page 1.
     */
    public void selectSortOrder(int position, List<PriorityModel> sortList) {
        PriorityModel sortItem = sortList.get(position);
        if (sortItem.isSelected()) {
            if (sortItem.getId()
                    .equals("start_time")) {
                sortField = "start_time";
            } else if (sortItem.getId()
                    .equals("due_time")) {
                sortField = "due_time";
            } else if (sortItem.getId()
                    .equals("priority")) {
                sortField = "priority";
            } else if (sortItem.getId()
                    .equals("name")) {
                sortField = "name";
            } else if (sortItem.getId()
                    .equals("task_status")) {
                sortField = "task_status";
            } else {
                sortField = null;
            }
            if (sortItem.isAscending()) {
                sortDirection = "asc";
            } else if (sortItem.isDescending()) {
                sortDirection = "desc";
            } else {
                sortDirection = null;
            }
            preferences.putString("TASK_ORDER_BY", sortField);
            preferences.putString("TASK_DIRECTION", sortDirection);
            currentPage = 1;
            taskList.clear();
            taskAdapter = new TaskListAdapter(this, taskList, boxId);
            taskListView.setAdapter(taskAdapter);
            loadTasks(currentPage);
        }
    }

    public Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }

    /**
     * Presets filters from boxId: today's date as yyyy-MM-dd for start_today or due_today, overdue
     * only, high priority, or the final or non-final statuses for completed and not_completed; any
     * other value adds no filter. boxId must be non-null, since equals is called on it.
     */
    public void applyInitialFilter() {
        selectedPriorities = new ArrayList<>();
        selectedStatusIds = new ArrayList<>();

        if (boxId.equals("start_today")) {
            Date date = getCurrentDate();
            // The "dd" and "MM" patterns give zero-padded two-digit parts, so the joined date
            // keeps the yyyy-MM-dd layout.
            String start_day = (String) DateFormat.format("dd", date);
            String start_month = (String) DateFormat.format("MM", date);
            String start_year = (String) DateFormat.format("yyyy", date);
            startDate = start_year + "-" + start_month + "-" + start_day;
        } else if (boxId.equals("due_today")) {
            Date date = getCurrentDate();
            String due_day = (String) DateFormat.format("dd", date);
            String due_month = (String) DateFormat.format("MM", date);
            String due_year = (String) DateFormat.format("yyyy", date);
            dueDate = due_year + "-" + due_month + "-" + due_day;
        } else if (boxId.equals("overdue")) {
            overdueOnly = true;
        } else if (boxId.equals("high_priority")) {
            selectedPriorities.add("high");
        } else if (boxId.equals("completed")) {
            // Statuses come from the pre_status_list extra; without it, these boxes add no status
            // filter.
            if (statusList != null && statusList.size() > 0) {
                for (TaskStatus status : statusList) {
                    if (status.isIs_final()) {
                        selectedStatusIds.add(status.getId());
                    }
                }
            }
        } else if (boxId.equals("not_completed")) {
            if (statusList != null && statusList.size() > 0) {
                for (TaskStatus status : statusList) {
                    if (!status.isIs_final()) {
                        selectedStatusIds.add(status.getId());
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every chip from the filter fields and adds one to activeFilterCount for each
     * non-empty category, then updates the badge and hides the container when no chip exists.
     */
    public void refreshAppliedFilters() {
        appliedFilterList.removeAllViews();
        if (selectedPriorities != null && selectedPriorities.size() > 0) {
            activeFilterCount++;
            for (int i = 0; i < selectedPriorities.size(); i++) {
                String priority = (selectedPriorities.get(i) == "low") ?
                        context.getResources()
                                .getString(R.string.priority_low) :
                        (selectedPriorities.get(i) == "medium") ?
                                context.getResources()
                                        .getString(R.string.priority_medium) :
                                (selectedPriorities.get(i) == "high") ?
                                        context.getResources()
                                                .getString(R.string.priority_high) :
                                        "";
                addFilterChip(priority, context.getResources()
                                .getString(R.string.priority),
                        selectedPriorities.get(i));
            }
        }
        // A status chip is drawn only for an id found in statusList; an id missing from it still
        // counts toward the badge but gets no chip.
        if (selectedStatusIds != null && selectedStatusIds.size() > 0) {
            activeFilterCount++;
            for (int i = 0; i < selectedStatusIds.size(); i++) {
                if (statusList != null && statusList.size() > 0) {
                    for (TaskStatus status : statusList) {
                        if (selectedStatusIds.get(i) == status.getId()) {
                            addFilterChip(status.getName(), context.getResources()
                                    .getString(R.string.status), String.valueOf(selectedStatusIds.get(i)));
                        }
                    }
                }
            }
        }

        if (selectedProjectIds != null && selectedProjectIds.size() > 0) {
            activeFilterCount++;
            for (int i = 0; i < selectedProjectIds.size(); i++) {
                // projectList must be loaded when projects are selected, since it is iterated
                // without a null check.
                for (Projects project : projectList) {
                    if (selectedProjectIds.get(i) == project.getId()) {
                        addFilterChip(project.getName(), context.getResources()
                                        .getString(R.string.project),
                                String.valueOf(selectedProjectIds.get(i)));
                    }
                }
            }
        }

        String choose_date = getResources().getString(R.string.prapatra_choose_date);
        if (startDate != null && !startDate.equals(choose_date)) {
            activeFilterCount++;
            // The stored value is shown reordered as day-month-year: the parts [yyyy, MM, dd]
            // become "dd-MM-yyyy".
            String[] date = startDate.split("-");
            String filterValue = date[2] + "-" + date[1] + "-" + date[0];
            addFilterChip(filterValue, context.getResources()
                            .getString(R.string.start_time),
                    startDate);
        }

        if (dueDate != null && !dueDate.equals(choose_date)) {
            activeFilterCount++;
            String[] date = dueDate.split("-");
            String filterValue = date[2] + "-" + date[1] + "-" + date[0];
            addFilterChip(filterValue, context.getResources()
                            .getString(R.string.due_time),
                    dueDate);
        }

        if (overdueOnly) {
            activeFilterCount++;
            String overdueLabel = context.getResources()
                    .getString(R.string.overdue);
            // The overdue chip passes its label as text, category and id, which addFilterChip and
            // removeFilterChip both recognise.
            addFilterChip(overdueLabel, overdueLabel, overdueLabel);
        }

        updateFilterBadge();

        if (appliedFilterList != null && appliedFilterList.getChildCount() > 0) {
            filterContainer.setVisibility(View.VISIBLE);
        } else {
            filterContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the category count, and hides the badge when it is 0.
     */
    public void updateFilterBadge() {
        if (activeFilterCount > 0) {
            badgeCountText.setText("" + activeFilterCount);
            badgeCountText.setVisibility(View.VISIBLE);
        } else {
            badgeCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one removable chip with the value as main text, the category label below it (blank
     * for overdue), and filterId as the tag that the cross button hands to removeFilterChip
     * together with the category label.
     */
    public void addFilterChip(String mainContent, String filter, String filterId) {
        float margin = context.getResources()
                .getDimension(R.dimen.margin_10);
        // The cast applies before the division, so with screenWidth 1080 and a 30 px margin,
        // itemWidth is (1080 - 150) / 3 = 310 and viewWidth is 310 - 60 = 250.
        int itemWidth = (int) (screenWidth - (margin * 5)) / 3;
        int viewWidth = (int) (itemWidth - (margin * 2));

        View chipLayout = getLayoutInflater().inflate(R.layout.task_filter_item, appliedFilterList, false);
        final LinearLayout mainLayout = chipLayout.findViewById(R.id.rlMainLayout);

        // The chip's background layer is tinted with a lightened primary color and set to alpha 30
        // out of 255.
        LayerDrawable layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.filter_item_bg);
        Drawable shape = layerDrawable.findDrawableByLayerId(R.id.itemShape);
        int lightColor = lightenColor(context.getResources()
                .getColor(R.color.primary_color_one));
        shape.setColorFilter(lightColor, PorterDuff.Mode.MULTIPLY);
        shape.setAlpha(30);
        mainLayout.setBackground(shape);
        mainLayout.setTag(filterId);
        ApplicationTextView mainTextView = chipLayout.findViewById(R.id.txtMain);
        mainTextView.setMaxWidth(viewWidth);
        mainTextView.setText(mainContent);

        ApplicationTextView itemTextView = chipLayout.findViewById(R.id.txtItem);
        itemTextView.setMaxWidth(viewWidth);
        if (filter.equals(context.getResources()
                .getString(R.string.overdue))) {
            itemTextView.setText(" ");
        } else {
            itemTextView.setText(filter);
        }

        ImageView crossImage = chipLayout.findViewById(R.id.imgCross);
        crossImage.setTag(filterId);

        crossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    String id = v.getTag()
                            .toString();
                    removeFilterChip(filter, id, mainLayout);
                }
            }
        });
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setMinimumWidth(itemWidth);
        appliedFilterList.addView(chipLayout);
    }

    /**
     * Raises the HSV value by half, so a value of 0.4 becomes 0.6, while hue and saturation stay
     * unchanged.
     */
    public int lightenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 1.5f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Finds the category by comparing filter with the same localized label strings that
     * addFilterChip received, so both must use the same resources. The badge count drops only when
     * the category held one item before removal; then the chip view is removed and page 1 is
     * reloaded.
     */
    public void removeFilterChip(String filter, String value, LinearLayout chipLayout) {
        if (filter.equals(context.getResources()
                .getString(R.string.priority))) {
            if (selectedPriorities != null) {
                if (selectedPriorities.size() == 1) {
                    if (activeFilterCount > 0) {
                        activeFilterCount--;
                    }
                }
                if (selectedPriorities.size() > 0) {
                    if (selectedPriorities.contains(value)) {
                        selectedPriorities.remove(value);
                    }
                }
            }
        } else if (filter.equals(context.getResources()
                .getString(R.string.status))) {
            if (selectedStatusIds != null) {
                if (selectedStatusIds.size() == 1) {
                    if (activeFilterCount > 0) {
                        activeFilterCount--;
                    }
                }
                if (selectedStatusIds.size() > 0) {
                    for (int count = 0; count < selectedStatusIds.size(); count++) {
                        if (selectedStatusIds.get(count) == Integer.parseInt(value)) {
                            selectedStatusIds.remove(count);
                        }
                    }
                }
            }
        } else if (filter.equals(context.getResources()
                .getString(R.string.project))) {
            if (selectedProjectIds != null) {
                if (selectedProjectIds.size() == 1) {
                    if (activeFilterCount > 0) {
                        activeFilterCount--;
                    }
                }
                if (selectedProjectIds.size() > 0) {
                    for (int count = 0; count < selectedProjectIds.size(); count++) {
                        if (selectedProjectIds.get(count) == Integer.parseInt(value)) {
                            selectedProjectIds.remove(count);
                        }
                    }
                }
            }
        } else if (filter.equals(context.getResources()
                .getString(R.string.start_time))) {
            // Date and overdue categories hold a single value, so each removal drops the count.
            startDate = null;
            if (activeFilterCount > 0) {
                activeFilterCount--;
            }
        } else if (filter.equals(context.getResources()
                .getString(R.string.due_time))) {
            dueDate = null;
            if (activeFilterCount > 0) {
                activeFilterCount--;
            }
        } else if (filter.equals(context.getResources()
                .getString(R.string.overdue))) {
            overdueOnly = false;
            if (activeFilterCount > 0) {
                activeFilterCount--;
            }
        }

        updateFilterBadge();
        appliedFilterList.removeView(chipLayout);
        if (appliedFilterList.getChildCount() > 0) {
            filterContainer.setVisibility(View.VISIBLE);
        } else {
            filterContainer.setVisibility(View.GONE);
        }

        currentPage = 1;
        taskList.clear();
        taskAdapter = new TaskListAdapter(this, taskList, boxId);
        taskListView.setAdapter(taskAdapter);
        loadTasks(currentPage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After another screen returns RESULT_OK, copies its status and priority onto the task
        // with the returned id, so the row updates without a reload; a missing id extra defaults
        // to 0.
        if (resultCode == RESULT_OK) {
            currentTaskId = intent.getIntExtra("current_task_id", 0);
            int currentTaskStatus = intent.getIntExtra("current_task_status", 0);
            String currentTaskPriority = intent.getStringExtra("current__task_priority");

            if (taskList != null && taskList.size() > 0) {
                for (Task task : taskList) {
                    if (task.getId() == currentTaskId) {
                        task.setPriority(currentTaskPriority);
                        task.setTask_status_id(currentTaskStatus);
                        taskAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * onDateSet calls exactly one of these methods per chosen date, chosen by the flag that
     * showDatePicker set.
     */
    public interface DateSelectionListener {
        void onStartDateSelected(Date startDate);

        void onDueDateSelected(Date dueDate);
    }
}
