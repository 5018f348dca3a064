/*
 * Drives the task home screen under Robolectric. Each test builds the activity and waits for the
 * box grid to show its counts. It then checks the label-and-count texts, what a tap starts, and
 * how a failed reload or an unexpected box changes the grid. All three tests compare against the
 * one fixed set of counts from expectedGrid.
 */
package com.vellaza.taskallocationlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.ScreenTestBase;
import com.vellaza.baselib.model.task_model.TaskStatus;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.taskallocationlib.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TaskMainActivityTest extends ScreenTestBase {

    /**
     * Seven boxes in grid order, each as its label followed by its count in parentheses, so index
     * 2k is a label and 2k+1 is its count. The counts agree with each other: all tasks 12 =
     * completed 2 + non-completed 10.
     */
    private List<String> expectedGrid(TaskMainActivity activity) {
        return Arrays.asList(activity.getString(R.string.all_tasks), "(12)", activity.getString(R.string.due_today), "(1)",
                activity.getString(R.string.start_today), "(1)", activity.getString(R.string.overdue), "(1)",
                activity.getString(R.string.high_priority), "(3)", activity.getString(R.string.completed), "(2)",
                activity.getString(R.string.non_completed), "(10)");
    }

    @Test
    public void gridShowsTheServersCountsAndATapOpensThatBoxsList() {
        TaskMainActivity activity = Robolectric.buildActivity(TaskMainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.taskRecyclerview);
        // Waits until the all-tasks count is on screen, so the comparison never runs against a
        // grid that has not been filled yet.
        waitUntil(() -> texts(grid).contains("(12)"));
        assertEquals(expectedGrid(activity), texts(grid));

        // Adapter position 3 is the fourth box, overdue, because each item holds one label and its
        // count; positions 0 to 2 are all tasks, due today and start today.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskListAndFilterActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("overdue", list.getStringExtra("box_id"));
        // The status list travels with the intent. It must hold three entries, and the third must
        // be the final status named Done.
        ArrayList<TaskStatus> statuses = list.getParcelableArrayListExtra("pre_status_list");
        assertEquals(3, statuses.size());
        assertEquals("Done", statuses.get(2).getName());
        assertTrue(statuses.get(2).isIs_final());
    }

    @Test
    public void anUnsuccessfulAnswerKeepsTheCountsAndClosesTheProgressDialog() {
        ActivityController<TaskMainActivity> controller = Robolectric.buildActivity(TaskMainActivity.class).setup();
        TaskMainActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.taskRecyclerview);
        waitUntil(() -> texts(grid).contains("(12)"));

        // Storing the token expired makes the next load unsuccessful, and pause then resume starts
        // that load. The progress dialog must show at once, close once the answer arrives, and
        // leave the earlier counts on screen.
        new PreferenceHelper(activity).putString(PreferenceHelper.TOKEN, "expired");
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(expectedGrid(activity), texts(grid));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void boxesTheServerAddsBeyondTheGridsOwnAreLeftOut() throws Exception {
        // Replaces the boxes answer with an all-tasks count of 5 and adds an eighth box, archived,
        // that the grid has no slot for.
        answer(Map.of("/task_boxes", "{\"taskStatusList\":[],\"taskBoxList\":[{\"id\":\"all_task\",\"count\":5},"
                + "{\"id\":\"due_today\",\"count\":1},{\"id\":\"start_today\",\"count\":1},{\"id\":\"overdue\",\"count\":1},"
                + "{\"id\":\"high_priority\",\"count\":3},{\"id\":\"completed\",\"count\":2},"
                + "{\"id\":\"not_completed\",\"count\":10},{\"id\":\"archived\",\"count\":4}]}"));
        TaskMainActivity activity = Robolectric.buildActivity(TaskMainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.taskRecyclerview);
        waitUntil(() -> texts(grid).contains("(5)"));
        List<String> expected = new ArrayList<>(expectedGrid(activity));
        // Only the all-tasks count changes. The archived box adds no entries, so the grid still
        // holds fourteen texts.
        expected.set(1, "(5)");
        assertEquals(expected, texts(grid));
    }
}
