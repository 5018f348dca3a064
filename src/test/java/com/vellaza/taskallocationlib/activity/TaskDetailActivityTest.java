/*
 * Tests the task detail screen against the task server and its data file. Most tests call loaded,
 * which opens the screen for a task id and waits until the title is filled. The tests then act
 * through the views and read the screen back. Dialogs are reached by their fragment tags and
 * chosen from through their RecyclerView holders. Downloads are checked on Robolectric's
 * DownloadManager and NotificationManager shadows. The download-complete broadcast is sent by hand
 * with finishDownload.
 */
package com.vellaza.taskallocationlib.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vellaza.ScreenTestBase;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.taskallocationlib.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TaskDetailActivityTest extends ScreenTestBase {
    /**
     * This is the same directory ScreenTestBase serves tasks.json from. Served files live under
     * its files folder.
     */
    private static final String DATA = "src/test/resources/data/";
    private ActivityController<TaskDetailActivity> controller;

    private TaskDetailActivity open(int id) {
        // The task id travels as the "id" int extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("id", id);
        controller = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup();
        return controller.get();
    }

    private TaskDetailActivity loaded(int id) {
        TaskDetailActivity activity = open(id);
        // A non-empty title is the sign that the detail answer has been shown.
        waitUntil(() -> text(activity, R.id.txttaskTitle).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void awaitToast(String expected) {
        // This waits for the latest toast to equal the expected text. An earlier toast with
        // different text does not end the wait.
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static RecyclerView dialogList(TaskDetailActivity activity, String tag, int listId) {
        // Showing a DialogFragment is committed on the looper, so without this idle the tag lookup
        // would return null.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        RecyclerView list = dialog.getDialog().findViewById(listId);
        // A second idle lays out the list, so findViewHolderForAdapterPosition has holders to
        // return.
        idle();
        return list;
    }

    private static void choose(RecyclerView list, int position) {
        // This only works for positions that are laid out. An off-screen position has no holder
        // and fails with NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static int icon(Activity activity, int imageId) {
        // This returns the drawable resource the image was inflated from. The tests compare it
        // with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theDetailShowsTheTaskAndPullingToRefreshLoadsItAgain() throws Exception {
        TaskDetailActivity activity = loaded(1);
        assertEquals("Annual report", activity.getSupportActionBar().getTitle());
        assertEquals("Annual report", text(activity, R.id.txttaskTitle));
        assertEquals("Alpha", text(activity, R.id.txtProjectName));
        assertEquals("Numbers for the board.", text(activity, R.id.txttaskDescription));
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        // Task 1 starts at 9:00 the day before and is due at 11:59 pm today, in dd/MM/yyyy form
        // with a lower-case am or pm.
        assertEquals(LocalDate.now().minusDays(1).format(day) + " : 9:00 am", text(activity, R.id.txttaskStartDate));
        assertEquals(LocalDate.now().format(day) + " : 11:59 pm", text(activity, R.id.txttaskDueDate));
        assertEquals("Doing", text(activity, R.id.txtStatusName));
        // Task 1's priority may be changed here, so the editable row shows and the read-only row
        // is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlChangePriority).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llNotAllowedToEdit).getVisibility());
        TextView priority = activity.findViewById(R.id.txtPriority);
        assertEquals("High", priority.getText().toString());
        // A High priority is drawn in the danger colour with the high icon.
        assertEquals(activity.getColor(R.color.primary_color_danger), priority.getCurrentTextColor());
        assertEquals(R.drawable.ic_priority_high, icon(activity, R.id.imgPrioritynotAllowed));

        TextView title = activity.findViewById(R.id.txttaskTitle);
        // The title is blanked so that the refresh can be seen filling it in again.
        title.setText("");
        // The dialog count is taken now so the test can show that a pull refresh opens no progress
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        // Robolectric does not turn touches into a pull here. The test calls the listener stored
        // in SwipeRefreshLayout's private mListener field, which is what a finished pull calls.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(swipe)).onRefresh();
        // Both the title and the spinner must settle: the task was loaded again and the refresh
        // indicator was turned off.
        waitUntil(() -> title.length() > 0 && !swipe.isRefreshing());
        assertEquals("Annual report", title.getText().toString());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aPriorityTheUserMayNotChangeIsShownReadOnly() {
        TaskDetailActivity activity = loaded(2);
        // Task 2's priority may not be changed, so only the read-only row shows. A Medium priority
        // is drawn in blue with the medium icon.
        assertEquals(View.GONE, activity.findViewById(R.id.rlChangePriority).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNotAllowedToEdit).getVisibility());
        TextView priority = activity.findViewById(R.id.txttaskPriority);
        assertEquals("Medium", priority.getText().toString());
        assertEquals(activity.getColor(R.color.user_color_blue), priority.getCurrentTextColor());
        assertEquals(R.drawable.ic_priority_medium, icon(activity, R.id.imgPriorityImage));
    }

    @Test
    public void anUnknownTaskIsReportedAndTheScreenCloses() {
        // The data file has no task 99. The screen shows the error toast and finishes.
        TaskDetailActivity activity = open(99);
        awaitToast(activity.getString(R.string.oops_something_went_wrong));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAConnectionTheSnackbarsRefreshRecreatesTheScreen() {
        // The server is stopped before the screen opens, so the very first request has nothing to
        // connect to.
        server.stop();
        TaskDetailActivity activity = open(1);
        View coordinator = activity.findViewById(R.id.task_detail_coordinateLayout);
        // The snackbar action view appears only once the failed request has been reported.
        waitUntil(() -> coordinator.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals(activity.getString(R.string.no_internet),
                ((TextView) coordinator.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        // serve starts a server on a new port and updates the base URL. The retry that follows
        // reads that new address.
        serve(Paths.get(DATA + "tasks.json"));
        coordinator.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
        // The action recreates the activity, so the controller now holds a new instance. The old
        // reference belongs to the finished screen.
        TaskDetailActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        waitUntil(() -> text(recreated, R.id.txttaskTitle).equals("Annual report"));
    }

    @Test
    public void aChosenPriorityIsSavedAndShownAndARefusalIsReported() {
        TaskDetailActivity activity = loaded(1);
        activity.findViewById(R.id.rlChangePriority).performClick();
        // The tag string must match the one the screen shows the dialog with.
        RecyclerView list = dialogList(activity, "priority_dailog", R.id.recyclerPriorityList);
        assertEquals(Arrays.asList("Low", "Medium", "High"), texts(list));
        // The current priority, High at position 2, is marked selected when the dialog opens.
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.isSelected());
        // Position 0 is Low, so the saved task should come back as Low.
        choose(list, 0);
        awaitToast(activity.getString(R.string.priority_updated_success));
        TextView priority = activity.findViewById(R.id.txtPriority);
        assertEquals("Low", priority.getText().toString());
        // After the save, the text, colour and icon all follow the new priority.
        assertEquals(activity.getColor(R.color.priority_low), priority.getCurrentTextColor());
        assertEquals(R.drawable.ic_priority_low, icon(activity, R.id.imgPrioritynotAllowed));

        // A token the server refuses makes the next save fail.
        new PreferenceHelper(activity).putString(PreferenceHelper.TOKEN, "expired");
        activity.findViewById(R.id.rlChangePriority).performClick();
        // Position 1 is Medium. The failed save must leave Low showing.
        choose(dialogList(activity, "priority_dailog", R.id.recyclerPriorityList), 1);
        awaitToast(activity.getString(R.string.oops_something_went_wrong));
        assertEquals("Low", priority.getText().toString());
    }

    @Test
    public void aChosenStatusIsSavedAndShown() {
        TaskDetailActivity activity = loaded(1);
        activity.findViewById(R.id.rlChangeStatus).performClick();
        RecyclerView list = dialogList(activity, "status_dailog", R.id.recyclerStatusList);
        assertEquals(Arrays.asList("Open", "Doing", "Done"), texts(list));
        // The current status, Doing at position 1, is marked selected.
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isSelected());
        choose(list, 0);
        awaitToast(activity.getString(R.string.status_updated_success));
        assertEquals("Open", text(activity, R.id.txtStatusName));
    }

    @Test
    public void aFinishedTasksStatusIsRefusedWithItsOwnMessage() {
        // Task 4 is in a final status. The server refuses any change, and the screen keeps Done.
        TaskDetailActivity activity = loaded(4);
        activity.findViewById(R.id.rlChangeStatus).performClick();
        choose(dialogList(activity, "status_dailog", R.id.recyclerStatusList), 0);
        awaitToast(activity.getString(R.string.form_submission_task_complete));
        assertEquals("Done", text(activity, R.id.txtStatusName));
    }

    @Test
    public void aPostedCommentIsSentAndShownButAnEmptyOneIsNot() {
        TaskDetailActivity activity = loaded(2);
        View comments = activity.findViewById(R.id.llRecyclerCommentContainer);
        // Task 2 has no comments yet, so the comment list stays hidden.
        assertEquals(View.GONE, comments.getVisibility());
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.btnComment).performClick();
        // An empty comment shows this toast. The dialog count checked next shows that no progress
        // dialog was opened for it.
        awaitToast(activity.getString(R.string.no_comment_added));
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        TextView input = activity.findViewById(R.id.edtEnterComments);
        input.setText("Totals checked.");
        activity.findViewById(R.id.btnComment).performClick();
        // The list becomes visible once the posted comment has come back. The input is then
        // expected to be empty.
        waitUntil(() -> comments.getVisibility() == View.VISIBLE);
        assertEquals("Totals checked.", texts(activity.findViewById(R.id.recyclerCommentList)).get(0));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void imagesGoToTheGallerySupportedFilesToTheListAndOthersAreDropped() {
        TaskDetailActivity activity = loaded(1);
        RecyclerView gallery = activity.findViewById(R.id.recycler_image_gallery);
        // Of task 1's attachments only the one image goes to the gallery. The others appear in the
        // file list, and the rest are absent from both lists.
        assertEquals(1, gallery.getAdapter().getItemCount());
        View item = gallery.findViewHolderForAdapterPosition(0).itemView;
        ImageView image = item.findViewById(R.id.imgGallery);
        // The image loads asynchronously, so the test waits for the drawable before measuring it.
        waitUntil(() -> image.getDrawable() != null);
        assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The decoration adds gallery_spacing on the item's right. The decorated right edge minus
        // the item's own right edge equals that dimension.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.gallery_spacing),
                gallery.getLayoutManager().getDecoratedRight(item) - item.getRight());
        // Each file row shows the name and then the size in bytes. Here that is a 55-byte pdf and
        // a 21-byte csv.
        assertEquals(Arrays.asList("plan.pdf", "55 B", "costs.csv", "21 B"), texts(activity.findViewById(R.id.recyclerFileList)));
    }

    @Test
    public void theFirstCommentOnATaskWithoutACommentListIsPosted() throws Exception {
        // The body has no comment list field at all. The test checks that posting the first
        // comment copes with that.
        String detail = "{\"task\":{\"id\":9,\"name\":\"Quiet task\",\"priority\":\"low\",\"task_status_id\":1,"
                + "\"start_time\":\"2026-01-05T09:00:00Z\",\"due_time\":\"2026-01-06T09:00:00Z\"},\"task_status\":[]}";
        // The fixed server answers only these two paths, the task and the comment post.
        answer(Map.of("/tasks/9", detail, "/comments", "{\"commentsList\":[{\"text\":\"Started.\"}]}"));
        TaskDetailActivity activity = loaded(9);
        TextView input = activity.findViewById(R.id.edtEnterComments);
        input.setText("Started.");
        activity.findViewById(R.id.btnComment).performClick();
        // The test passes once the input is cleared and the progress dialog has closed after the
        // post.
        waitUntil(() -> input.length() == 0 && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void confirmDownload(TaskDetailActivity activity, int position) {
        RecyclerView files = activity.findViewById(R.id.recyclerFileList);
        // A tap on a file row opens a confirmation list dialog. Its item 0 is the "yes" choice,
        // which is clicked next.
        files.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.pdf_download_yes), confirm.getListView().getAdapter().getItem(0).toString());
        // performItemClick with position 0 picks that choice as a tap would. The view argument may
        // be null here.
        confirm.getListView().performItemClick(null, 0, 0);
        idle();
    }

    @Test
    public void aConfirmedFileIsDownloadedOnceStorageIsAllowed() throws Exception {
        TaskDetailActivity activity = loaded(1);
        confirmDownload(activity, 0);
        // Without storage permission, confirming only asks for WRITE_EXTERNAL_STORAGE and starts
        // no download.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Position 1 is costs.csv. With permission, the file goes to DownloadManager from the
        // served files path.
        confirmDownload(activity, 1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request has been queued by this point, the one for costs.csv.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/costs.csv", shadowOf(request).getUri().toString());
        assertEquals("costs.csv", shadowOf(request).getTitle().toString());

        confirmDownload(activity, 0);
        // The pdf at position 0 is not left to DownloadManager. Its bytes end up under the
        // Downloads directory, and the completion toast names the file.
        awaitToast(activity.getString(R.string.download_complete, "plan.pdf"));
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VellazaTasks/plan.pdf");
        // The saved copy must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get(DATA + "files/plan.pdf")), Files.readAllBytes(pdf.toPath()));

        // The first broadcast carries an id no request has, and it must not produce a
        // notification.
        finishDownload(activity, shadowOf(request).getId() + 1);
        finishDownload(activity, shadowOf(request).getId());
        List<Notification> done = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Only the broadcast with the csv request's id produces a notification, and it is titled
        // with that file name.
        assertEquals(1, done.size());
        assertEquals("costs.csv", done.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    private static void finishDownload(Activity activity, long id) {
        // The broadcast is delivered on the main looper, so the idle that follows runs the
        // screen's receiver.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    @Test
    public void aFileTappedWhileTheTaskReloadsIsDownloadedAndOtherDownloadsAreNotAnnounced() {
        TaskDetailActivity activity = loaded(1);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        TextView title = activity.findViewById(R.id.txttaskTitle);
        // Holding the server's lock keeps the reload's answer back. The tap below therefore lands
        // while the task is still reloading.
        synchronized (server) {
            title.setText("");
            // Pausing and resuming sets off the reload, which the blank title then waits on.
            controller.pause().resume();
            confirmDownload(activity, 1);
        }
        DownloadManager.Request request = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        // The download uses the file list from the earlier load even though a reload is still
        // pending.
        assertEquals("costs.csv", shadowOf(request).getTitle().toString());
        waitUntil(() -> title.length() > 0);
        // The first screen is destroyed before the second opens, so only the second screen can
        // receive the broadcast below.
        controller.pause().stop().destroy();

        // Task 2 has no files. A completion for an id it never asked for must post no
        // notification.
        TaskDetailActivity noFiles = loaded(2);
        finishDownload(noFiles, 99);
        assertEquals(0, shadowOf((NotificationManager) noFiles.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }

    @Test
    public void aLinkedItemIsShownByNameAndOpensItsLink() {
        TaskDetailActivity activity = loaded(1);
        // Task 1 has one linked item, which is shown by its name.
        RecyclerView links = activity.findViewById(R.id.deeplinkRecycler);
        assertEquals(Arrays.asList("Board checklist"), texts(links));
        links.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap starts an ACTION_VIEW intent whose data is the item's link.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/board", view.getDataString());
    }

    @Test
    public void upReturnsTheTasksIdPriorityAndStatus() {
        TaskDetailActivity activity = loaded(1);
        // Up finishes the screen with RESULT_OK. The result carries the task id, its priority as
        // the lower-case key, and its status id, here 2 for Doing.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("current_task_id", 0));
        assertEquals("high", result.getStringExtra("current__task_priority"));
        assertEquals(2, result.getIntExtra("current_task_status", 0));
    }
}
