/*
 * Exercises the profile screen, which swaps a view fragment and an edit fragment inside
 * R.id.framelayout. open builds the activity and idles so the first fragment is in place. shown
 * reports which fragment holds the frame now. The first test checks that an edited name survives a
 * stop and restart, and that saving shows it and writes it to preferences. The second test checks
 * how up and back move between the two fragments and when back finally closes the screen.
 */
package com.vellaza.profilelib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.vellaza.ScreenTestBase;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.language.widget.ApplicationTextInputEditText;
import com.vellaza.profilelib.R;
import com.vellaza.profilelib.fragment.EditProfileFragment;
import com.vellaza.profilelib.fragment.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class ProfileActivityTest extends ScreenTestBase {
    private ActivityController<ProfileActivity> controller;

    private ProfileActivity open() {
        // The controller is kept so a test can drive the life cycle later, as the restart below
        // does.
        controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity activity = controller.get();
        // Fragment transactions are committed during the idle, so the frame holds its fragment
        // once this returns.
        idle();
        return activity;
    }

    private static Fragment shown(ProfileActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    @Test
    public void theProfileShowsTheUserAndAnEditedNameIsSavedAndShown() {
        ProfileActivity activity = open();
        View frame = activity.findViewById(R.id.framelayout);
        // The signed-in name and mobile come from the preferences that ScreenTestBase wrote.
        assertTrue(texts(frame).containsAll(Arrays.asList(NAME, MOBILE)));

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        idle();
        ApplicationTextInputEditText name = activity.findViewById(R.id.edtProfileName);
        assertEquals(NAME, name.getText().toString());
        name.setText("Ravi K");
        // The edit screen and its unsaved text must both survive a stop and restart. The two
        // checks below confirm this.
        controller.pause().stop().restart().resume();
        idle();
        assertTrue(shown(activity) instanceof EditProfileFragment);
        assertEquals("Ravi K", ((ApplicationTextInputEditText) activity.findViewById(R.id.edtProfileName)).getText().toString());
        activity.findViewById(R.id.btnSaveProfile).performClick();
        idle();

        assertTrue(shown(activity) instanceof ProfileFragment);
        assertTrue(texts(frame).contains("Ravi K"));
        // Saving must also write the new name into the stored preferences, not just into the view.
        assertEquals("Ravi K", new PreferenceHelper(activity).getString(PreferenceHelper.NAME));
    }

    @Test
    public void upAndBackLeaveTheEditScreenForTheProfileAndCloseTheProfile() {
        ProfileActivity activity = open();
        activity.findViewById(R.id.btnEditProfile).performClick();
        idle();
        assertTrue(shown(activity) instanceof EditProfileFragment);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(shown(activity) instanceof ProfileFragment);

        // Back is checked from the edit screen here, where the test above used up.
        activity.showEditProfile(true);
        idle();
        // The first back returns to the profile fragment and keeps the activity open.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof ProfileFragment);
        assertFalse(activity.isFinishing());

        // The second back, from the profile itself, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
