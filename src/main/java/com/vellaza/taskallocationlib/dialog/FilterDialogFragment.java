/*
 * Shows a full-screen dialog where the user sets filters for a task list hosted by
 * TaskListAndFilterActivity: start and due dates, priorities, statuses, projects and an overdue
 * flag. onCreate reads the current filter state from the arguments and marks the matching status,
 * project and priority items as selected. onCreateView then binds the views, attaches the adapters
 * and registers the fragment as the activity's date listener. Each date text holds either the
 * "choose date" placeholder or a yyyy-MM-dd string, and several methods compare against that
 * placeholder to decide whether a date filter is set. The apply button passes the adapters' item
 * lists, both date texts and the overdue checkbox state to the activity and closes the dialog.
 */
package com.vellaza.taskallocationlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.Comments;
import com.vellaza.baselib.model.task_model.PriorityModel;
import com.vellaza.baselib.model.task_model.Projects;
import com.vellaza.baselib.model.task_model.TaskStatus;
import com.vellaza.baselib.util.DrawableUtils;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.taskallocationlib.R;
import com.vellaza.taskallocationlib.adapter.CheckBoxAdapter;
import com.vellaza.taskallocationlib.adapter.DateButtonAdapter;
import com.vellaza.taskallocationlib.adapter.ProjectAdapter;
import com.vellaza.taskallocationlib.adapter.TaskStatusAdapter;
import com.vellaza.taskallocationlib.activity.TaskListAndFilterActivity;
import com.vellaza.taskallocationlib.util.ToastHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * FilterDialogFragment to add filters to the list
 */
public class FilterDialogFragment extends DialogFragment implements View.OnClickListener, TaskListAndFilterActivity.DateSelectionListener {
    /**
     * Set from getActivity() in onCreate and used for resources; onClick also casts it to
     * TaskListAndFilterActivity when applying filters.
     */
    private Context context;
    private LinearLayout statusListContainer, overdueLayout, dueDateMainLayout;
    private AppCompatCheckBox overdueCheckBox;
    private RelativeLayout startDateLayout, dueDateLayout;

    private ImageView cancelImage;
    private ApplicationButton applyButton;
    private ApplicationTextView clearFilterText,startDateText,dueDateText;
    /**
     * Date strings taken from the arguments; a value equal to the placeholder string is treated as
     * no date when the texts are first filled.
     */
    private String dueDate, startDate;
    /**
     * Tracks the overdue checkbox; it is flipped by a tap on the overdue row, updated by the
     * checkbox listener and read by hasActiveFilters.
     */
    private boolean overdue;
    /**
     * Ids taken from the arguments and matched with contains against item ids; any of these lists
     * is null when its key is absent from the bundle.
     */
    private List<String> selectedPriorityIds;
    private List<Integer> selectedStatusIds;
    private List<Integer> selectedProjectIds;
    private ArrayList<PriorityModel> priorityList;
    private ArrayList<TaskStatus> statusList;
    private ArrayList<Projects> projectList;
    private RecyclerView startDateRecycler, dueDateRecycler, priorityRecycler, statusRecycler, projectRecycler;
    private LinearLayoutManager startDateLayoutManager, dueDateLayoutManager, priorityLayoutManager, statusLayoutManager, projectLayoutManager;
    private DateButtonAdapter startDateAdapter, dueDateAdapter;
    private ArrayList<Comments> startDateItems, dueDateItems;
    private CheckBoxAdapter priorityAdapter;
    private TaskStatusAdapter statusAdapter;
    private ProjectAdapter projectAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This empty layout is only the dialog's first content view; DialogFragment later puts the
        // view returned by onCreateView into the dialog.
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // MATCH_PARENT on both axes makes the dialog window fill the screen instead of wrapping
        // its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
        Bundle bundle = getArguments();
        // Without arguments, every list field stays null and the adapters created in bindViews
        // receive null lists.
        if (bundle != null) {
            overdue = bundle.getBoolean("OVERDUE");
            startDate = bundle.getString("START_DATE");
            dueDate = bundle.getString("DUE_DATE");
            selectedPriorityIds = bundle.getStringArrayList("PRIORITY_IDLIST");
            selectedStatusIds = bundle.getIntegerArrayList("STATUS_IDLIST");
            selectedProjectIds = bundle.getIntegerArrayList("PROJECT_IDLIST");
            statusList = bundle.getParcelableArrayList("STATUS_LIST");
            projectList = bundle.getParcelableArrayList("PROJECT_LIST");
            // Selection flags are written onto the parcelled items before any view exists, so the
            // adapters built later show them already checked. For example, STATUS_IDLIST [2, 5]
            // with statuses whose ids are 1, 2 and 5 leaves only 2 and 5 selected.
            selectStatuses(statusList);
            selectProjects(projectList);
            // At this point priorityAdapter is still null, so refreshPrioritySelection only sets
            // the flags and notifies nothing.
            setupPriorities();
        }
    }
    /**
     * Sets each project's flag to whether its id is in selectedProjectIds; a null or empty id list
     * deselects every project, and a null or empty project list is left untouched.
     */
    private void selectProjects(ArrayList<Projects> projects) {
        if (projects != null && projects.size() > 0) {
            for (Projects project : projects) {
                if (selectedProjectIds != null && selectedProjectIds.size() > 0) {
                    if (selectedProjectIds.contains(project.getId())) {
                        project.setSelected(true);
                    } else {
                        project.setSelected(false);
                    }
                } else {
                    project.setSelected(false);
                }
            }
        }
    }
    /**
     * Same matching as selectProjects, applied to statuses; applyOverdueState calls it after
     * clearing the ids so that every status ends up deselected.
     */
    private void selectStatuses(ArrayList<TaskStatus> statuses) {
        if (statuses != null && statuses.size() > 0) {
            for (TaskStatus status : statuses) {
                if (selectedStatusIds != null && selectedStatusIds.size() > 0) {
                    if (selectedStatusIds.contains(status.getId())) {
                        status.setSelected(true);
                    } else {
                        status.setSelected(false);
                    }
                } else {
                    status.setSelected(false);
                }
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_dailog, container, false);
        // A tap outside closes the dialog. The next step casts the host to
        // TaskListAndFilterActivity and registers this fragment, so the activity's date picker can
        // call onStartDateSelected and onDueDateSelected.
        getDialog().setCanceledOnTouchOutside(true);
        ((TaskListAndFilterActivity) getActivity()).setDateListener(this);
        bindViews(view);

        return view;
    }
    private void bindViews(View view) {
        cancelImage = view.findViewById(R.id.imgCancel);
        cancelImage.setOnClickListener(this);
        dueDateMainLayout = view.findViewById(R.id.llMainDue);
        statusListContainer = view.findViewById(R.id.llStatusListContainer);
        overdueLayout = view.findViewById(R.id.llOverdue);
        overdueCheckBox = view.findViewById(R.id.chChoiceOverdue);
        // The checkbox gets its state before its listener is attached, so applyOverdueState does
        // not run here, before the due-date and status adapters exist.
        overdueCheckBox.setChecked(overdue);
        applyButton = view.findViewById(R.id.btnShowTask);
        StateListDrawable drawable = DrawableUtils.getStateListDrawable(context.getResources().getColor(R.color.primary_color_one));
        applyButton.setBackground(drawable);
        applyButton.setOnClickListener(this);

        startDateLayout = view.findViewById(R.id.rlStartDate);
        startDateLayout.setOnClickListener(this);
        dueDateLayout = view.findViewById(R.id.rlDuedate);
        dueDateLayout.setOnClickListener(this);
        clearFilterText = view.findViewById(R.id.txtClearFilter);
        ColorStateList textColorRefresh = DrawableUtils.getColorStateList(context.getResources().getColor(R.color.primary_color_one));
        clearFilterText.setTextColor(textColorRefresh);
        clearFilterText.setOnClickListener(this);
        startDateText = view.findViewById(R.id.txtStartDate);
        dueDateText = view.findViewById(R.id.txtDuedate);
        // A date passed in that equals this placeholder is not written, so the text keeps whatever
        // the layout shows.
        String choose = getActivity().getResources().getString(R.string.prapatra_choose_date);

        if (startDate != null) {
            if (!startDate.equals(choose)) {
                startDateText.setText(startDate);
            }
        }
        if (dueDate != null) {
            if (!dueDate.equals(choose)) {
                dueDateText.setText(dueDate);
            }
        }
        // The lists start empty and are filled by setupDateItems once both date adapters are
        // attached.
        startDateItems = new ArrayList<>();
        dueDateItems = new ArrayList<>();
        startDateRecycler = view.findViewById(R.id.recyclerStartDateList);
        startDateAdapter = new DateButtonAdapter(getActivity(), startDateItems, this, true);
        startDateLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        startDateRecycler.setLayoutManager(startDateLayoutManager);
        startDateRecycler.setItemAnimator(new DefaultItemAnimator());
        startDateRecycler.setAdapter(startDateAdapter);
        // With nested scrolling off, the enclosing layout handles scrolling instead of each list
        // scrolling inside it.
        startDateRecycler.setNestedScrollingEnabled(false);

        dueDateRecycler = view.findViewById(R.id.recyclerDueDateList);
        dueDateAdapter = new DateButtonAdapter(getActivity(), dueDateItems, this, false);
        dueDateLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        dueDateRecycler.setLayoutManager(dueDateLayoutManager);
        dueDateRecycler.setItemAnimator(new DefaultItemAnimator());
        dueDateRecycler.setAdapter(dueDateAdapter);
        dueDateRecycler.setNestedScrollingEnabled(false);

        priorityRecycler = view.findViewById(R.id.recyclerPriorityList);
        // The adapter is given the priority list built by setupPriorities in onCreate.
        priorityAdapter = new CheckBoxAdapter(getActivity(), priorityList, this);
        priorityLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        priorityRecycler.setLayoutManager(priorityLayoutManager);
        priorityRecycler.setItemAnimator(new DefaultItemAnimator());
        priorityRecycler.setAdapter(priorityAdapter);
        priorityRecycler.setNestedScrollingEnabled(false);

        statusRecycler = view.findViewById(R.id.recyclerStatusList);
        statusAdapter = new TaskStatusAdapter(getActivity(), statusList, this);
        statusLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        statusRecycler.setLayoutManager(statusLayoutManager);
        statusRecycler.setItemAnimator(new DefaultItemAnimator());
        statusRecycler.setAdapter(statusAdapter);
        statusRecycler.setNestedScrollingEnabled(false);

        projectRecycler = view.findViewById(R.id.recyclerProjectList);
        projectAdapter = new ProjectAdapter(getActivity(), projectList, this);
        projectLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        projectRecycler.setLayoutManager(projectLayoutManager);
        projectRecycler.setItemAnimator(new DefaultItemAnimator());
        projectRecycler.setAdapter(projectAdapter);
        projectRecycler.setNestedScrollingEnabled(false);

        // This must run after the date adapters are created, because it notifies them.
        setupDateItems();
        setupPriorities();
        overdueCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox already holds the new value, so applyOverdueState sees the state
                // the user chose, and the stored overdue field follows it.
                applyOverdueState();
                overdue = isChecked;
            }
        });

        // Tapping the row flips overdue before applyOverdueState runs, and that call still reads
        // the checkbox's old state. The setChecked call that follows changes the checkbox, which
        // fires its listener; the listener reapplies the state with the new value and stores the
        // same value in overdue.
        overdueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overdue) {
                    overdue = false;
                } else {
                    overdue = true;
                }
                applyOverdueState();
                overdueCheckBox.setChecked(overdue);
            }
        });
    }

    /**
     * If overdue maintain certain background color of layouts
     */
    public void applyOverdueState() {
        // When checked, the due-date adapter goes into edit mode and statuses become read-only.
        // Selected status ids are cleared and all statuses deselected, the due text is reset to
        // the placeholder, and the due-date row is disabled with muted backgrounds. The unchecked
        // branch only re-enables the row and restores the colours; it does not restore the cleared
        // statuses or the due date.
        if (overdueCheckBox.isChecked()) {
            dueDateAdapter.setEditMode(true);
            statusAdapter.setReadOnly(true);
            if (selectedStatusIds != null) {
                // Clearing the id list also makes hasActiveFilters stop counting a status filter.
                selectedStatusIds.clear();
            }
            selectStatuses(statusList);
            dueDateText.setText(context.getResources().getString(R.string.prapatra_choose_date));
            dueDateLayout.setEnabled(false);
            dueDateLayout.setBackground(context.getResources().getDrawable(R.drawable.profile_edittext_nonedit_bg));
            statusListContainer.setBackgroundColor(context.getResources().getColor(R.color.background_primary));
            dueDateMainLayout.setBackgroundColor(context.getResources().getColor(R.color.background_primary));
        } else {
            dueDateAdapter.setEditMode(false);
            statusAdapter.setReadOnly(false);
            dueDateLayout.setEnabled(true);
            dueDateLayout.setBackground(context.getResources().getDrawable(R.drawable.task_field_bg));
            statusListContainer.setBackgroundColor(context.getResources().getColor(R.color.primary_color_three));
            dueDateMainLayout.setBackgroundColor(context.getResources().getColor(R.color.primary_color_three));
        }
    }

    /**
     * Builds the list of priorities
     */
    private void setupPriorities() {

        // Each call replaces priorityList with three new unselected items, "low", "medium" and
        // "high", in that order. refreshPrioritySelection then marks the ones named in
        // selectedPriorityIds, so ["high"] leaves only the third item selected.
        priorityList = new ArrayList<>();
        PriorityModel priorityModel = new PriorityModel();
        priorityModel.setId("low");
        priorityModel.setName(context.getResources().getString(R.string.priority_low));
        priorityModel.setSelected(false);
        priorityList.add(priorityModel);

        PriorityModel priorityModel2 = new PriorityModel();
        priorityModel2.setId("medium");
        priorityModel2.setName(context.getResources().getString(R.string.priority_medium));
        priorityModel2.setSelected(false);
        priorityList.add(priorityModel2);

        PriorityModel priorityModel3 = new PriorityModel();
        priorityModel3.setId("high");
        priorityModel3.setName(context.getResources().getString(R.string.priority_high));
        priorityModel3.setSelected(false);
        priorityList.add(priorityModel3);

        refreshPrioritySelection();
    }

    /**
     * Marks the priorities whose ids were passed in as selected and refreshes the adapter
     */
    public void refreshPrioritySelection() {
        // priorityList must already be built, so this has to run after setupPriorities. A null or
        // empty id list clears every flag instead of selecting anything.
        for (PriorityModel priorityModel : priorityList) {
            if (selectedPriorityIds != null && selectedPriorityIds.size() > 0) {
                if (selectedPriorityIds.contains(priorityModel.getId())) {
                    priorityModel.setSelected(true);
                } else {
                    priorityModel.setSelected(false);
                }
            } else {
                priorityModel.setSelected(false);
            }

        }
        // This is null on the path through onCreate, before bindViews has created the adapter.
        if (priorityAdapter != null) {
            priorityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Calendar.add carries across month and year boundaries, so one day after the last day of a
     * year falls on the first day of the next. The time of day stays the current one.
     */
    public Date getTomorrow() {

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 1);
        return cal.getTime();
    }

    /**
     * Subtracts one day through the same carrying Calendar.add, keeping the current time of day.
     */
    public Date getYesterday() {

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -1);
        return cal.getTime();
    }

    /**
     * Returns the current moment, including the time, not midnight.
     */
    public Date getToday() {

        Calendar cal = Calendar.getInstance();
        return cal.getTime();
    }

    /**
     * Called initially populate date items like Yesterday, Today and Tomorrow
     */
    private void setupDateItems() {

        // Clearing first keeps repeated calls from adding duplicate buttons.
        startDateItems.clear();
        dueDateItems.clear();

        // Each button object is added to both the start and due lists, in the order today,
        // yesterday, tomorrow.
        Comments todayBtn = new Comments();
        todayBtn.setText(context.getResources().getString(R.string.today));
        todayBtn.setDate(getToday());
        startDateItems.add(todayBtn);
        dueDateItems.add(todayBtn);

        Comments yesterdayBtn = new Comments();
        yesterdayBtn.setText(context.getResources().getString(R.string.yesterday));
        yesterdayBtn.setDate(getYesterday());
        startDateItems.add(yesterdayBtn);
        dueDateItems.add(yesterdayBtn);

        Comments tomorrowBtn = new Comments();
        tomorrowBtn.setText(context.getResources().getString(R.string.tommorrow));
        tomorrowBtn.setDate(getTomorrow());
        startDateItems.add(tomorrowBtn);
        dueDateItems.add(tomorrowBtn);

        // The adapters are notified only after both lists are complete.
        startDateAdapter.notifyDataSetChanged();
        dueDateAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Handles every click this fragment registered, dispatching on the view id.
        int id = v.getId();
        String choose = getActivity().getResources().getString(R.string.prapatra_choose_date);
        // A start date that is already shown is passed to the activity's date picker as its
        // initial value; the placeholder passes null instead. An empty text opens nothing, and
        // true marks the pick as a start date.
        if (id == R.id.rlStartDate) {
            if (!TextUtils.isEmpty(startDateText.getText())) {
                if (!choose.contentEquals(startDateText.getText())) {
                    ((TaskListAndFilterActivity) getActivity()).showDatePicker(startDateText.getText().toString(), true);
                } else {
                    ((TaskListAndFilterActivity) getActivity()).showDatePicker(null, true);
                }
            }
        } else if (id == R.id.rlDuedate) {
            // Same rules for the due date, with false marking the pick as a due date; while
            // overdue is on, the due-date row is disabled and receives no clicks.
            if (!TextUtils.isEmpty(dueDateText.getText())) {
                if (!choose.contentEquals(dueDateText.getText())) {
                    ((TaskListAndFilterActivity) getActivity()).showDatePicker(dueDateText.getText().toString(), false);
                } else {
                    ((TaskListAndFilterActivity) getActivity()).showDatePicker(null,false);
                }
            }
        } else if (id == R.id.btnShowTask) {
            ((TaskListAndFilterActivity) context).applyFilters((ArrayList<Projects>)projectAdapter.getProjects(),(ArrayList<TaskStatus>) statusAdapter.getTaskStatuses(),(ArrayList<PriorityModel>)priorityAdapter.getItems(),startDateText.getText().toString(),dueDateText.getText().toString(),overdueCheckBox.isChecked());
            // The dialog closes only after the activity has received the adapters' lists, the raw
            // date texts (which may still be the placeholder) and the checkbox state.
            getDialog().dismiss();
        } else if (id == R.id.imgCancel) {
            getDialog().dismiss();
        } else if (id == R.id.txtClearFilter) {
            // With nothing set, the user sees a "no filters" toast instead of an empty reset.
            if (hasActiveFilters()) {
                clearAllFilters();
            } else {
                ToastHelper.showToast(getActivity(), context.getResources().getString(R.string.no_filters_added));
            }
        }
    }

    /**
     * Returns true as soon as any filter is found. It checks, in order, the three selected-id
     * lists, a date text that differs from the placeholder, and the overdue flag. For example,
     * with every list empty, both texts on the placeholder and overdue true, the result is true.
     * An empty date text also differs from the placeholder and counts as set.
     */
    public boolean hasActiveFilters() {
        String currentStartDate = startDateText.getText().toString();
        String currentDueDate = dueDateText.getText().toString();
        String choose = context.getResources().getString(R.string.prapatra_choose_date);

        // Check priority filter
        if (selectedPriorityIds != null && selectedPriorityIds.size() > 0) {
            return true;
        }

        // Check status filter
        if (selectedStatusIds != null && selectedStatusIds.size() > 0) {
            return true;
        }

        // Check project filter
        if (selectedProjectIds != null && selectedProjectIds.size() > 0) {
            return true;
        }

        // Check date filters
        if (currentStartDate != null && !currentStartDate.equals(choose)) {
            return true;
        }
        if (currentDueDate != null && !currentDueDate.equals(choose)) {
            return true;
        }

        // Check overdue filter
        if (overdue == true) {
            return true;
        }

        return false;
    }

    /**
     * Resets the stored state, resets the texts and the checkbox, deselects every item, then
     * notifies each adapter so the lists redraw.
     */
    private void clearAllFilters() {
        // Clear all filter states
        overdue = false;
        startDate = null;
        dueDate = null;
        if (selectedPriorityIds != null) {
            selectedPriorityIds.clear();
        }
        if (selectedStatusIds != null) {
            selectedStatusIds.clear();
        }
        if (selectedProjectIds != null) {
            selectedProjectIds.clear();
        }

        // Reset UI elements
        startDateText.setText(context.getResources().getString(R.string.prapatra_choose_date));
        dueDateText.setText(context.getResources().getString(R.string.prapatra_choose_date));
        // If the box was checked, this change fires its listener, and applyOverdueState then
        // re-enables the due-date row and restores the colours.
        overdueCheckBox.setChecked(overdue);

        // Refresh adapters
        clearPrioritySelection();
        // With the id lists now empty or null, these calls deselect every status and project.
        selectStatuses(statusList);
        selectProjects(projectList);
        startDateAdapter.notifyDataSetChanged();
        dueDateAdapter.notifyDataSetChanged();
        statusAdapter.notifyDataSetChanged();
        projectAdapter.notifyDataSetChanged();

        ToastHelper.showToast(getActivity(), context.getResources().getString(R.string.all_filters_cleared));
    }

    /**
     * Unchecks the items the adapter holds, which are the ones it displays.
     */
    private void clearPrioritySelection() {
        if (priorityAdapter != null) {
            for (PriorityModel priority : priorityAdapter.getItems()) {
                priority.setSelected(false);
            }
        }
        priorityAdapter.notifyDataSetChanged();
    }
    /**
     * Formats the date as yyyy-MM-dd with two-digit month and day, the same form setStartDate and
     * onStartDateSelected write, then compares it with the start text. An empty text returns
     * false.
     */
    public boolean matchesStartDate(Date dateCompared) {
        String choose = getActivity().getResources().getString(R.string.prapatra_choose_date);
        if (!TextUtils.isEmpty(startDateText.getText())) {
            if (startDateText.getText() != choose) {
                String day = (String) DateFormat.format("dd", dateCompared);
                String monthNumber = (String) DateFormat.format("MM", dateCompared);
                String year = (String) DateFormat.format("yyyy", dateCompared);
                return (year + "-" + monthNumber + "-" + day).equals(startDateText.getText());
            }
        }
        return false;
    }
    /**
     * Same comparison as matchesStartDate, against the due-date text.
     */
    public boolean matchesDueDate(Date dateCompared) {
        String choose = getActivity().getResources().getString(R.string.prapatra_choose_date);
        if (!TextUtils.isEmpty(dueDateText.getText())) {
            if (dueDateText.getText() != choose) {
                String day = (String) DateFormat.format("dd", dateCompared);
                String monthNumber = (String) DateFormat.format("MM", dateCompared);
                String year = (String) DateFormat.format("yyyy", dateCompared);
                return (year + "-" + monthNumber + "-" + day).equals(dueDateText.getText());
            }
        }
        return false;
    }
    /**
     * A null date leaves the text as it is, but the adapter is still notified.
     */
    public void setStartDate(Date date) {
        if(date!=null) {
            String day = (String) DateFormat.format("dd", date);
            String monthNumber = (String) DateFormat.format("MM", date);
            String year = (String) DateFormat.format("yyyy", date);
            startDateText.setText(year + "-" + monthNumber + "-" + day);
        }
        startDateAdapter.notifyDataSetChanged();
    }
    /**
     * Same as setStartDate, for the due-date text and adapter.
     */
    public void setDueDate(Date date) {
        if(date!=null) {
            String day = (String) DateFormat.format("dd", date);
            String monthNumber = (String) DateFormat.format("MM", date);
            String year = (String) DateFormat.format("yyyy", date);
            dueDateText.setText(year + "-" + monthNumber + "-" + day);
        }
        dueDateAdapter.notifyDataSetChanged();
    }
    /**
     * Called by the activity's date picker through the listener registered in onCreateView. The
     * text is written in the yyyy-MM-dd form that the match methods compare against.
     */
    @Override
    public void onStartDateSelected(Date startDate) {
        String day = (String) DateFormat.format("dd", startDate);
        String monthNumber = (String) DateFormat.format("MM", startDate);
        String year = (String) DateFormat.format("yyyy", startDate);
        startDateText.setText(year + "-" + monthNumber + "-" + day);

        startDateAdapter.notifyDataSetChanged();
    }

    /**
     * Due-date counterpart of onStartDateSelected, called through the same registered listener.
     */
    @Override
    public void onDueDateSelected(Date dueDate) {
        String day = (String) DateFormat.format("dd", dueDate);
        String monthNumber = (String) DateFormat.format("MM", dueDate);
        String year = (String) DateFormat.format("yyyy", dueDate);
        dueDateText.setText(year + "-" + monthNumber + "-" + day);

        dueDateAdapter.notifyDataSetChanged();
    }
}
