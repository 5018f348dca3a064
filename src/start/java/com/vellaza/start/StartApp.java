/*
 * Starts the launcher screen under Robolectric, runs it against a running task server and prints
 * what the screen shows. First it reads the data file with Gson and writes that file's first user
 * into the app's preferences, so the screen opens already signed in. It then builds
 * TaskMainActivity and alternates short real sleeps with virtual main-looper time until the
 * progress dialog closes. Finally it prints the activity title and every shown text in the window.
 */
package com.vellaza.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.taskallocationlib.activity.TaskMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app as its host does, with Robolectric as the phone: signs in the data file's user
 * (sign-in is a stand-in: the user goes straight into the app's preferences), opens the launcher
 * screen against the running task server and prints the texts that the screen shows.
 * The server's address is the system property api.base.url, the data file data.file.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Gson fills this from the file's top-level "users" array. Other top-level keys in the file
     * are ignored.
     */
    static class Data {
        List<User> users;
    }

    /**
     * The field names must match the JSON keys exactly, underscores included, because Gson maps
     * them by name.
     */
    static class User {
        String token;
        String mobile_number;
        String name;
    }

    @Test
    public void start() throws Exception {
        Data data;
        // Without the data.file property, the path is read relative to the working directory. A
        // missing file fails the run with an IOException.
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("data.file", "stubs/data/tasks.json")))) {
            data = new Gson().fromJson(reader, Data.class);
        }
        // Only the first user is signed in. An empty "users" array fails here with
        // IndexOutOfBoundsException.
        User user = data.users.get(0);
        PreferenceHelper preferences = new PreferenceHelper(RuntimeEnvironment.getApplication());
        preferences.putString(PreferenceHelper.TOKEN, user.token);
        preferences.putString(PreferenceHelper.MOBILE_NUMBER, user.mobile_number);
        preferences.putString(PreferenceHelper.NAME, user.name);

        // setup() runs create, start and resume, so the screen's first request is already under
        // way when this returns.
        TaskMainActivity activity = Robolectric.buildActivity(TaskMainActivity.class).setup().get();
        // The screen is ready when the server has answered and the progress dialog has closed.
        long deadline = System.currentTimeMillis() + 20000;
        // The dialog is looked up once. A dialog opened later is not waited for, and with no
        // dialog the loop runs only once.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The real sleep lets the network threads answer. The virtual idle then runs their
        // callbacks on the main looper. Each round advances 50 ms of looper time, and the loop
        // gives up after 20 seconds of real time.
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (progress != null && progress.isShowing() && System.currentTimeMillis() < deadline);

        System.out.println("---- " + activity.getTitle() + " ----");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a whole hidden branch is
        // skipped, text and all.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
