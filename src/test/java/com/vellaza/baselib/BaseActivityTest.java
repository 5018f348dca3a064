/*
 * Checks behaviour shared by the app's screens: the navigation drawer and the handling of a
 * session the server refuses. The drawer test opens the task screen's drawer and clicks the row
 * showing the profile title. It then checks that a ProfileActivity intent was started and opens
 * that activity to inspect its drawer. The session test signs in with a token the server rejects,
 * then checks the toast and that the stored credentials are gone.
 */
package com.vellaza.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.ScreenTestBase;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.profilelib.activity.ProfileActivity;
import com.vellaza.taskallocationlib.activity.TaskListAndFilterActivity;
import com.vellaza.taskallocationlib.activity.TaskMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class BaseActivityTest extends ScreenTestBase {

    @Test
    public void theDrawersProfileItemOpensTheProfile() {
        TaskMainActivity activity = Robolectric.buildActivity(TaskMainActivity.class).setup().get();
        // Passing false opens the drawer without animation. The idle that follows lays out its
        // rows so they exist as children.
        activity.result.getDrawerLayout().openDrawer(GravityCompat.START, false);
        idle();
        RecyclerView items = activity.result.getRecyclerView();
        View profileItem = null;
        // Only rows already laid out are searched. If more than one row shows the profile title,
        // the last one wins.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (texts(items.getChildAt(i)).contains(activity.getString(R.string.title_activity_profile))) {
                profileItem = items.getChildAt(i);
            }
        }
        profileItem.performClick();
        // The click starts nothing for real. Robolectric records the intent, and this reads it
        // back.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // The profile is built from the recorded intent, so it opens exactly as the drawer asked.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        assertFalse(profile.result.getDrawerItem(BaseActivity.TASK_ALLOCATION_MODULE_ID).isSelected());
    }

    @Test
    public void aRefusedSessionIsClearedAndTheUserIsTold() {
        // This replaces the token that ScreenTestBase stored. The server's refusal of it is what
        // the test observes.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).putString(PreferenceHelper.TOKEN, "expired");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskListAndFilterActivity.class).putExtra("box_id", "all_task");
        ActivityController<TaskListAndFilterActivity> controller = Robolectric.buildActivity(TaskListAndFilterActivity.class, intent).setup();

        assertEquals(controller.get().getString(R.string.session_expired), awaitToast());
        PreferenceHelper preferences = new PreferenceHelper(controller.get());
        // Both the token and the mobile number must be cleared for the session to count as ended.
        assertNull(preferences.getToken());
        assertNull(preferences.getMobileNumber());
        // The activity is taken through to destroy so it does not outlive the test.
        controller.pause().stop().destroy();
    }
}
