/*
 * Tests the task list screen, which opens for a task box id with a preset filter and shows tasks a
 * page at a time. Filters, chips, a badge, sort tabs, search and pull to refresh all change what
 * it loads. start opens the screen as the task grid would, and rows waits for the page that was
 * asked for and returns the row names. The other helpers find, tap and read views by text. Some
 * tests hold the server's lock to see the loading state, or swap the server's data or address to
 * reach empty and failing answers.
 */
package com.vellaza.taskallocationlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.vellaza.ScreenTestBase;
import com.vellaza.baselib.ApiClient;
import com.vellaza.baselib.model.task_model.TaskStatus;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.taskallocationlib.R;
import com.vellaza.taskallocationlib.adapter.TaskListAdapter;
import com.vellaza.taskallocationlib.dialog.FilterDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import taskserver.TaskServer;

public class TaskListAndFilterActivityTest extends ScreenTestBase {
    /** The statuses of the data file, as the task grid passes them on. */
    private static final String STATUSES = "[{id:1,name:Open},{id:2,name:Doing},{id:3,name:Done,is_final:true}]";
    /**
     * These are the first ten tasks in the default order. The data has twelve for all_task, so
     * page two holds the last two.
     */
    private static final List<String> PAGE_ONE = Arrays.asList("Annual report", "Budget review", "Client call",
            "Deploy build", "Email vendors", "File taxes", "Gather feedback", "Hire tester", "Install printer", "Join webinar");

    private ActivityController<TaskListAndFilterActivity> controller;
    private TaskListAndFilterActivity activity;

    /**
     * The activity is paused and stopped here, but not destroyed.
     */
    @After
    public void closeList() {
        if (controller != null) {
            controller.pause().stop();
            controller = null;
        }
    }

    /** Opens the list of a task box, as the task grid does. */
    private void start(String box) {
        // Any list already open is stopped first, so each call replaces the screen the tests read.
        closeList();
        ArrayList<TaskStatus> statuses = new Gson().fromJson(STATUSES, new TypeToken<ArrayList<TaskStatus>>() {}.getType());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskListAndFilterActivity.class)
                .putExtra("box_id", box).putParcelableArrayListExtra("pre_status_list", statuses);
        controller = Robolectric.buildActivity(TaskListAndFilterActivity.class, intent).setup();
        activity = controller.get();
    }

    private List<String> open(String box) {
        start(box);
        return rows();
    }

    /** Waits for the page asked for and returns the names of the rows shown. */
    private List<String> rows() {
        RecyclerView list = activity.findViewById(R.id.recyclerTaskList);
        // More than one adapter item means rows have arrived, since the last child also carries
        // the footer. The error layout showing ends the wait for an empty answer instead.
        waitUntil(() -> list.getAdapter().getItemCount() > 1 || activity.findViewById(R.id.llErrorLayout).isShown());
        return names();
    }

    private List<String> names() {
        RecyclerView list = activity.findViewById(R.id.recyclerTaskList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children with a task name count, which leaves the footer out. A task without a
            // name shows as an empty string.
            TextView name = list.getChildAt(i).findViewById(R.id.txtTaskName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private View row(String name) {
        // The row's root is three parents above its name text. This helper must change if the row
        // layout's nesting does.
        return (View) find(activity.findViewById(R.id.recyclerTaskList), name).getParent().getParent().getParent();
    }

    private static View find(View root, String text) {
        // contentEquals compares the characters, so styled text still matches a plain string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // This returns the first match in depth-first order, or null when no view shows the text.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the nearest clickable view around the text. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        // This climbs from the text to the first ancestor with a click listener. For example, a
        // choice's label leads to its clickable row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private String str(int id) {
        return activity.getString(id);
    }

    private String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String day(int offset, String pattern) {
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern(pattern));
    }

    private List<String> chips() {
        return texts(activity.findViewById(R.id.llAppliedFilterList));
    }

    /** The badge's count, null while it is hidden. */
    private String badge() {
        TextView badge = activity.findViewById(R.id.txtBadgeCount);
        // The badge is read as text. For example, a filter on priority, status and project reads
        // "3".
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private void removeChip(String value) {
        ((View) find(activity.findViewById(R.id.llAppliedFilterList), value).getParent().getParent()).findViewById(R.id.imgCross).performClick();
    }

    private View dialog(String tag) {
        // This idle commits the pending show, so the fragment can be found by its tag.
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private View filterDialog() {
        activity.findViewById(R.id.llFilterFloatingTab).performClick();
        return dialog("Filter_Fragment");
    }

    private View footer() {
        RecyclerView list = activity.findViewById(R.id.recyclerTaskList);
        // The footer's progress bar is in the list's last child.
        return list.getChildAt(list.getChildCount() - 1).findViewById(R.id.pbFooter);
    }

    /** Scrolls the list to its end and tells the screen, as the next frame would. */
    private void scrollToBottom() {
        NestedScrollView scroll = activity.findViewById(R.id.nestedScrollTaskList);
        // The idle lays out the list so the content height is known before scrolling to it.
        idle();
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // The scroll-changed listeners are normally called during a frame. This calls
        // ViewTreeObserver's dispatchOnScrollChanged by reflection so they run now.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    private SearchView search(String query) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.task_allocation_search);
        // The search view exists only once its action view is expanded and laid out.
        item.expandActionView();
        idle();
        SearchView search = (SearchView) item.getActionView();
        // the user types into the search field
        shadowOf(activity).setCurrentFocus(search.findViewById(androidx.appcompat.R.id.search_src_text));
        // Passing true submits the query, as pressing search would.
        search.setQuery(query, true);
        return search;
    }

    /** Restarts the stand-in server on data given with ' for ". */
    private void serveData(String json) throws Exception {
        // The temporary file is deleted when the JVM exits.
        Path data = Files.createTempFile("tasks", ".json");
        data.toFile().deleteOnExit();
        Files.writeString(data, json.replace('\'', '"'));
        // The old server is stopped first. serve then starts a new one on a new port and updates
        // the base URL.
        server.stop();
        serve(data);
    }

    private void useServer(String url) {
        // The base class's @After clears this property.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, url);
    }

    @Test
    public void eachBoxPresetsItsFilterWithItsChipAndBadge() {
        // Each entry is a box id, then its chips as value and label pairs joined with "|", then
        // its expected rows. The overdue box's label is a single space, which the split keeps.
        String[][] boxes = {
                {"start_today", day(0, "dd-MM-yyyy") + "|Start date", "Budget review"},
                {"due_today", day(0, "dd-MM-yyyy") + "|Due date", "Annual report"},
                {"overdue", "Overdue| ", "Client call"},
                {"high_priority", "High|Priority", "Annual report|Deploy build|Launch site"},
                {"completed", "Done|Status", "Deploy build|Gather feedback"},
                {"not_completed", "Open|Status|Doing|Status", "Annual report|Budget review|Client call|Email vendors"
                        + "|File taxes|Hire tester|Install printer|Join webinar|Keep minutes|Launch site"}};
        for (String[] box : boxes) {
            List<String> rows = open(box[0]);
            assertEquals(box[0], Arrays.asList(box[1].split("\\|")), chips());
            // Every box presets one kind of filter, so the badge reads "1". This holds even for
            // not_completed, which has two status chips.
            assertEquals(box[0], "1", badge());
            assertEquals(box[0], Arrays.asList(box[2].split("\\|")), rows);
        }
    }

    /** While a test holds the server's lock, the server answers nothing: the screen stays in its loading state. */
    @Test
    public void pageOneShowsEachTasksFieldsAndTheBottomOfTheListLoadsTheNextPage() {
        // While the lock is held the first page cannot arrive, so the footer shows as a loading
        // state.
        synchronized (server) {
            start("all_task");
            idle();
            assertEquals(View.VISIBLE, footer().getVisibility());
        }
        assertEquals(PAGE_ONE, rows());
        assertEquals(View.GONE, footer().getVisibility());
        View annual = row("Annual report");
        // A row's texts read status, name, start and due, with the date and time joined by " - ".
        assertEquals(Arrays.asList("Doing", "Annual report", day(-1, "dd/MM/yyyy") + " - 9:00 am",
                day(0, "dd/MM/yyyy") + " - 11:59 pm"), texts(annual));
        ImageView icon = annual.findViewById(R.id.imgStatus);
        assertEquals(R.drawable.ic_priority_high, shadowOf(icon.getDrawable()).getCreatedFromResId());
        int danger = activity.getColor(R.color.primary_color_danger);
        // Client call is overdue, so its due date is drawn in the danger colour.
        assertEquals(danger, ((TextView) row("Client call").findViewById(R.id.txtDuedate)).getCurrentTextColor());
        assertEquals("Done", text(row("Deploy build"), R.id.txtTaskStatus));
        // Deploy build is Done, and its due date is not drawn in the danger colour.
        assertFalse(danger == ((TextView) row("Deploy build").findViewById(R.id.txtDuedate)).getCurrentTextColor());

        synchronized (server) {
            scrollToBottom();
            idle();
            assertEquals(View.VISIBLE, footer().getVisibility());
        }
        // Reaching the bottom loads page two, which adds the last two tasks for twelve rows in
        // all.
        waitUntil(() -> rows().size() == 12);
        assertEquals(Arrays.asList("Keep minutes", "Launch site"), rows().subList(10, 12));
        assertEquals(View.GONE, footer().getVisibility());
    }

    @Test
    public void pagingStopsAtTheTotalCountAndPullToRefreshStartsOverFromPageOne() {
        open("all_task");
        scrollToBottom();
        waitUntil(() -> rows().size() == 12);
        // At twelve rows the total count is reached, so another scroll to the bottom asks for no
        // further page.
        scrollToBottom();
        // a request for another page would have counted the page up at once
        assertEquals(2, activity.currentPage);

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertEquals(PAGE_ONE, rows());
        assertFalse(swipe.isRefreshing());
        // The refresh starts over at page one, and scrolling can then load page two again.
        assertEquals(1, activity.currentPage);
        scrollToBottom();
        waitUntil(() -> rows().size() == 12);
        assertEquals(2, activity.currentPage);
    }

    @Test
    public void emptyListsShowWhyAndHideTheFilterTab() throws Exception {
        open("start_today");
        assertTrue(activity.findViewById(R.id.llFilterFloatingTab).isShown());
        // The start_today box shows one task. Adding overdue leaves nothing that matches both
        // filters.
        tap(filterDialog(), str(R.string.overdue));
        dialog("Filter_Fragment").findViewById(R.id.btnShowTask).performClick();
        assertEquals(Arrays.asList(), rows());
        assertEquals(str(R.string.no_match_according_filters), text(R.id.txtError));
        // Each empty state hides the filter tab and uses its own message: no match for filters, no
        // search results, or no tasks at all.
        assertFalse(activity.findViewById(R.id.llFilterFloatingTab).isShown());

        search("zzz");
        waitUntil(() -> str(R.string.no_results).equals(text(R.id.txtError)));
        assertFalse(activity.findViewById(R.id.llFilterFloatingTab).isShown());

        // The user matches the base class's token and mobile, so the sign-in holds while the task
        // list is empty.
        serveData("{'users':[{'token':'t0k3n','mobile_number':'5550100'}],'statuses':[],'projects':[],'tasks':[]}");
        assertEquals(Arrays.asList(), open("all_task"));
        assertEquals(str(R.string.have_assigned_no_tasks), text(R.id.txtError));
        assertFalse(activity.findViewById(R.id.llFilterFloatingTab).isShown());
    }

    @Test
    public void failedLoadsTellTheUserAndTheSnackbarsRefreshReloadsPageOne() throws Exception {
        open("all_task");
        // The port is kept so a server can be started on it again without changing the base URL.
        int port = server.getPort();
        server.stop();
        // With the server gone, reaching the bottom asks for page two. That request fails and the
        // snackbar appears.
        scrollToBottom();
        waitUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(str(R.string.no_internet), text(com.google.android.material.R.id.snackbar_text));
        assertEquals(View.GONE, footer().getVisibility());
        server = TaskServer.start(port, Paths.get("src/test/resources/data/tasks.json"));
        // The lock holds back the answer so the test can see that the refresh clears the list
        // before page one returns.
        synchronized (server) {
            activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
            idle();
            assertEquals(Arrays.asList(), names());
        }
        assertEquals(PAGE_ONE, rows());

        // The toast is reset so awaitToast waits for the toast from this open, not an earlier one.
        ShadowToast.reset();
        // The same server with an extra path segment in the base URL leads to the nothing_found
        // toast.
        useServer("http://127.0.0.1:" + port + "/gone/");
        start("all_task");
        assertEquals(str(R.string.nothing_found), awaitToast());

        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // A 500 with a length of -1 sends no body, and the screen reports it with
            // api_request_failed.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        ShadowToast.reset();
        useServer("http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        start("all_task");
        assertEquals(str(R.string.api_request_failed), awaitToast());
        failing.stop(0);
    }

    @Test
    public void aRecreatedListLoadsItsTasksAgain() {
        open("all_task");
        controller.recreate();
        // After recreate the controller holds a new instance, so the field is updated before
        // reading the rows.
        activity = controller.get();
        assertEquals(PAGE_ONE, rows());
    }

    @Test
    public void aRowReboundToANamelessTaskShowsNoName() throws Exception {
        serveData("{'users':[{'token':'t0k3n','mobile_number':'5550100'}],'statuses':[{'id':1,'name':'Open'}],"
                + "'projects':[],'tasks':[{'id':1,'name':'Named','priority':'low','task_status_id':1,'start':'+0 09:00',"
                + "'due':'+1 09:00','user':'5550100'},{'id':2,'priority':'low','task_status_id':1,'start':'+0 09:00',"
                + "'due':'+1 09:00','user':'5550100'}]}");
        assertEquals(Arrays.asList("Named", ""), open("all_task"));
        RecyclerView list = activity.findViewById(R.id.recyclerTaskList);
        RecyclerView.ViewHolder named = list.findViewHolderForAdapterPosition(0);
        ((TaskListAdapter) list.getAdapter()).onBindViewHolder(named, 1);
        assertEquals("", text(named.itemView, R.id.txtTaskName));
    }

    @Test
    public void aSubmittedSearchReloadsFromPageOneAndClosingItReloadsEveryTask() {
        open("all_task");
        SearchView search = search("re");
        // Only tasks whose names contain "re" remain: Annual report, Budget review and Hire
        // tester.
        assertEquals(Arrays.asList("Annual report", "Budget review", "Hire tester"), rows());
        // The close button clears the query, and the full list loads again.
        search.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        assertEquals(PAGE_ONE, rows());
        assertEquals("", search.getQuery().toString());
    }

    @Test
    public void aSortTabTapFlipsItsDirectionStoresItAndReloads() {
        open("all_task");
        View tabs = activity.findViewById(R.id.recyclerTabList);
        assertEquals(Arrays.asList("Start date", "Due date", "Priority", "Task", "Status"), texts(tabs));
        // The first tap sorts by priority ascending, so low-priority tasks come first and the up
        // arrow shows.
        tap(tabs, "Priority");
        assertEquals(Arrays.asList("Client call", "Email vendors", "Gather feedback"), rows().subList(0, 3));
        PreferenceHelper preferences = new PreferenceHelper(activity);
        assertEquals("asc", preferences.getString("TASK_DIRECTION"));
        View priorityTab = (View) find(tabs, "Priority").getParent().getParent();
        assertTrue(priorityTab.findViewById(R.id.imgArrowUp).isShown());

        // A second tap on the same tab flips the direction to descending, so high-priority tasks
        // come first.
        tap(tabs, "Priority");
        assertEquals(Arrays.asList("Annual report", "Deploy build", "Launch site"), rows().subList(0, 3));
        assertEquals("priority", preferences.getString("TASK_ORDER_BY"));
        assertEquals("desc", preferences.getString("TASK_DIRECTION"));

        // Reopening reads the stored order and direction, so the descending arrow, the selected
        // tab and the order all carry over.
        open("all_task");
        priorityTab = (View) find(activity.findViewById(R.id.recyclerTabList), "Priority").getParent().getParent();
        assertTrue(priorityTab.findViewById(R.id.imgArrowDown).isShown());
        assertTrue(priorityTab.findViewById(R.id.imgTabsSelect).isShown());
        assertEquals(Arrays.asList("Annual report", "Deploy build", "Launch site"), rows().subList(0, 3));
    }

    @Test
    public void theFilterDialogListsTheChoicesAndApplyReloadsWithThoseTicked() {
        open("all_task");
        View filter = filterDialog();
        assertEquals(Arrays.asList("Low", "Medium", "High"), texts(filter.findViewById(R.id.recyclerPriorityList)));
        assertEquals(Arrays.asList("Open", "Doing", "Done"), texts(filter.findViewById(R.id.recyclerStatusList)));
        assertEquals(Arrays.asList("Alpha", "Beta"), texts(filter.findViewById(R.id.recyclerProjectList)));
        // Two priorities, one status and one project give a badge of 3, because the badge counts
        // kinds of filter, not chips.
        for (String choice : new String[] {"Low", "Medium", "Doing", "Alpha"}) {
            tap(filter, choice);
        }
        assertTrue(((CheckBox) ((View) find(filter, "Alpha").getParent()).findViewById(R.id.chChoices)).isChecked());
        filter.findViewById(R.id.btnShowTask).performClick();
        // Only Client call is Low or Medium, Doing and in Alpha.
        assertEquals(Arrays.asList("Client call"), rows());
        assertEquals(Arrays.asList("Low", "Priority", "Medium", "Priority", "Doing", "Status", "Alpha", "Project"), chips());
        assertEquals("3", badge());
    }

    @Test
    public void datesComeFromTheDayButtonsAndThePickerAndEachChipRemovesOnlyItsFilter() {
        open("all_task");
        View filter = filterDialog();
        tap(filter, "Medium");
        tap(filter, "Beta");
        // The Today button fills the start date in yyyy-MM-dd form. Chips show the same date as
        // dd-MM-yyyy.
        tap(filter.findViewById(R.id.recyclerStartDateList), str(R.string.today));
        assertEquals(day(0, "yyyy-MM-dd"), text(filter, R.id.txtStartDate));
        assertTrue(find(filter.findViewById(R.id.recyclerStartDateList), str(R.string.today)).isSelected());
        filter.findViewById(R.id.rlDuedate).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        LocalDate due = LocalDate.now().plusDays(2);
        // DatePickerDialog months start at 0, hence the -1.
        picker.updateDate(due.getYear(), due.getMonthValue() - 1, due.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(day(2, "yyyy-MM-dd"), text(filter, R.id.txtDuedate));
        filter.findViewById(R.id.btnShowTask).performClick();
        assertEquals(Arrays.asList("Budget review"), rows());
        assertEquals(Arrays.asList("Medium", "Priority", "Beta", "Project", day(0, "dd-MM-yyyy"), "Start date",
                day(2, "dd-MM-yyyy"), "Due date"), chips());
        assertEquals("4", badge());

        // Each chip's cross removes only its own filter. The badge drops from 4 to 3 when the due
        // date goes.
        removeChip(day(2, "dd-MM-yyyy"));
        assertEquals(Arrays.asList("Budget review"), rows());
        assertEquals("3", badge());
        removeChip(day(0, "dd-MM-yyyy"));
        assertEquals(Arrays.asList("Budget review", "File taxes", "Hire tester", "Join webinar"), rows());
        removeChip("Medium");
        assertEquals(Arrays.asList("Budget review", "Deploy build", "File taxes", "Hire tester", "Join webinar", "Launch site"), rows());
        assertEquals(Arrays.asList("Beta", "Project"), chips());
        assertEquals("1", badge());
        removeChip("Beta");
        // With no filter left, the list is back to page one, and both the badge and the filter row
        // are hidden.
        assertEquals(PAGE_ONE, rows());
        assertNull(badge());
        assertFalse(activity.findViewById(R.id.rlFilterContainer).isShown());
    }

    @Test
    public void overdueLocksAndClearsTheDueDateAndStatusesAndClearFiltersResetsTheDialog() {
        open("due_today");
        View filter = filterDialog();
        // The due_today box presets today as the due date in the dialog.
        assertEquals(day(0, "yyyy-MM-dd"), text(filter, R.id.txtDuedate));
        tap(filter, "Open");
        // Ticking overdue clears and locks the due date, and also unticks and disables the Open
        // status.
        tap(filter, str(R.string.overdue));
        assertTrue(((CheckBox) filter.findViewById(R.id.chChoiceOverdue)).isChecked());
        assertEquals(str(R.string.prapatra_choose_date), text(filter, R.id.txtDuedate));
        assertFalse(filter.findViewById(R.id.rlDuedate).isEnabled());
        View open = (View) find(filter, "Open").getParent();
        assertFalse(open.isEnabled());
        assertFalse(((CheckBox) open.findViewById(R.id.chChoices)).isChecked());
        filter.findViewById(R.id.btnShowTask).performClick();
        assertEquals(Arrays.asList("Client call"), rows());
        // The overdue chip's label is a single space.
        assertEquals(Arrays.asList(str(R.string.overdue), " "), chips());

        filter = filterDialog();
        filter.findViewById(R.id.txtClearFilter).performClick();
        assertEquals(str(R.string.all_filters_cleared), ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) filter.findViewById(R.id.chChoiceOverdue)).isChecked());
        assertTrue(filter.findViewById(R.id.rlDuedate).isEnabled());
        // With nothing left to clear, Clear filter shows no_filters_added instead.
        filter.findViewById(R.id.txtClearFilter).performClick();
        assertEquals(str(R.string.no_filters_added), ShadowToast.getTextOfLatestToast());
        CheckBox overdue = filter.findViewById(R.id.chChoiceOverdue);
        overdue.performClick();
        // A tap on the overdue row toggles the same checkbox that performClick ticked.
        tap(filter, str(R.string.overdue));
        assertFalse(overdue.isChecked());
        overdue.performClick();
        filter.findViewById(R.id.txtClearFilter).performClick();
        assertEquals(str(R.string.all_filters_cleared), ShadowToast.getTextOfLatestToast());
        assertFalse(overdue.isChecked());

        // A dialog shown with empty arguments still lets overdue be ticked.
        FilterDialogFragment bare = new FilterDialogFragment();
        bare.setArguments(new Bundle());
        bare.show(activity.getSupportFragmentManager(), "bare");
        filter = dialog("bare");
        tap(filter, str(R.string.overdue));
        assertTrue(((CheckBox) filter.findViewById(R.id.chChoiceOverdue)).isChecked());
    }

    @Test
    public void aChipsCrossRemovesThatFilterAndClearAllRemovesEveryFilter() {
        open("not_completed");
        // not_completed presets Open and Doing. Removing Doing leaves the Open tasks and one
        // status chip.
        removeChip("Doing");
        assertEquals(Arrays.asList("Budget review", "Email vendors", "File taxes", "Install printer", "Join webinar",
                "Keep minutes", "Launch site"), rows());
        assertEquals(Arrays.asList("Open", "Status"), chips());
        assertEquals("1", badge());
        activity.findViewById(R.id.txtClearAll).performClick();
        assertEquals(PAGE_ONE, rows());
        assertEquals(Arrays.asList(), chips());
        assertNull(badge());
    }

    @Test
    public void aRowsStatusOpensTheStatusDialogAndAnotherChoiceUpdatesTheTask() {
        open("all_task");
        // Tapping a row's status text opens the status dialog, with that row's status marked
        // selected.
        tap(row("Budget review"), "Open");
        View statuses = dialog("status_dailog");
        assertEquals(Arrays.asList("Open", "Doing", "Done"), texts(statuses));
        assertTrue(((View) find(statuses, "Open").getParent()).isSelected());
        tap(statuses, "Doing");
        assertEquals(str(R.string.status_updated_success), awaitToast());
        assertEquals("Doing", text(row("Budget review"), R.id.txtTaskStatus));
        // After a successful change the dialog is dismissed and the row shows the new status.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("status_dailog"));
    }

    @Test
    public void aFinalTasksStatusChangeIsRefusedWithItsOwnMessageAndOtherFailuresWithTheErrorToast() {
        open("all_task");
        // Deploy build is in the final Done status, so the change is refused with its own message.
        tap(row("Deploy build"), "Done");
        tap(dialog("status_dailog"), "Open");
        assertEquals(str(R.string.form_submission_task_complete), awaitToast());
        assertEquals("Done", text(row("Deploy build"), R.id.txtTaskStatus));

        ShadowToast.reset();
        // With a refused token, the status change fails with the generic error toast and the row
        // keeps Open.
        new PreferenceHelper(activity).putString(PreferenceHelper.TOKEN, "expired");
        tap(row("Budget review"), "Open");
        tap(dialog("status_dailog"), "Doing");
        assertEquals(str(R.string.oops_something_went_wrong), awaitToast());
        assertEquals("Open", text(row("Budget review"), R.id.txtTaskStatus));
    }

    @Test
    public void theGuideShowsOnceTheFirstTimeTheListHoldsTasks() {
        open("all_task");
        View guide = dialog("guide_dailog");
        assertEquals(Arrays.asList(str(R.string.guide_task_list)), texts(guide));
        // The second open of the same list shows no guide.
        open("all_task");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("guide_dailog"));
    }

    @Test
    public void aRowOpensTheTaskDetailAndItsResultUpdatesThatRow() {
        open("all_task");
        row("Client call").findViewById(R.id.llMainLayout).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TaskDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // The detail is started for a result with request code 777, carrying Client call's task id
        // 3.
        assertEquals(777, detail.requestCode);
        assertEquals(3, detail.intent.getIntExtra("id", 0));

        // The result is delivered between restart and resume, as it would be on return from the
        // detail screen.
        controller.pause().stop().saveInstanceState(new Bundle()).restart();
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("current_task_id", 3)
                .putExtra("current__task_priority", "high").putExtra("current_task_status", 3));
        controller.resume();
        idle();
        View row = row("Client call");
        assertEquals("Done", text(row, R.id.txtTaskStatus));
        ImageView icon = row.findViewById(R.id.imgStatus);
        assertEquals(R.drawable.ic_priority_high, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // With status 3, which is Done, the row's due date loses the danger colour it had while
        // overdue.
        assertFalse(activity.getColor(R.color.primary_color_danger) == ((TextView) row.findViewById(R.id.txtDuedate)).getCurrentTextColor());
    }
}
