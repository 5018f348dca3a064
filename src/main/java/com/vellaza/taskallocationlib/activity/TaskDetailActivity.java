/*
 * Shows one task, fetched from the API by the id in the launching intent, and lets the user change
 * its status and priority, post comments and download its attached files. The task is loaded on
 * every resume and on each swipe-to-refresh, and bindTaskDetail fills all sections from the
 * response. A document tap goes through a confirm dialog, then a write and read storage permission
 * chain, then either DownloadFileTask for PDFs or DownloadManager for other types; a receiver
 * registered in initViews turns DownloadManager completions into notifications. taskId,
 * taskStatusId and currentPriority are kept up to date by successful updates and are returned as
 * the activity result on back.
 */
package com.vellaza.taskallocationlib.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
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
import com.vellaza.baselib.GalleryItemDecoration;
import com.vellaza.baselib.adapter.CommentAdapter;
import com.vellaza.baselib.adapter.DocumentListAdapter;
import com.vellaza.baselib.adapter.ImageGalleryAdapter;
import com.vellaza.baselib.model.Comment;
import com.vellaza.baselib.model.CommentResponse;
import com.vellaza.baselib.model.Comments;
import com.vellaza.baselib.model.DocumentList;
import com.vellaza.baselib.model.PostComment;
import com.vellaza.baselib.model.interlink_model.Interlink;
import com.vellaza.baselib.model.interlink_model.Item;
import com.vellaza.baselib.model.task_model.NewTask;
import com.vellaza.baselib.model.task_model.Task;
import com.vellaza.baselib.model.task_model.TaskDetail;
import com.vellaza.baselib.model.task_model.TaskStatus;
import com.vellaza.baselib.model.task_model.TaskUpdate;
import com.vellaza.baselib.task.DownloadFileTask;
import com.vellaza.baselib.ui.OnDocumentClickListener;
import com.vellaza.baselib.ui.ProgressDialogHelper;
import com.vellaza.baselib.util.AnalyticsUtils;
import com.vellaza.baselib.util.AppConstants;
import com.vellaza.baselib.util.CommonUtils;
import com.vellaza.baselib.util.DrawableUtils;
import com.vellaza.baselib.util.LogUtils;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextInputEditText;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.taskallocationlib.R;
import com.vellaza.taskallocationlib.dialog.PriorityDialogFragment;
import com.vellaza.taskallocationlib.dialog.StatusSelectionListener;
import com.vellaza.taskallocationlib.util.ToastHelper;
import com.vellaza.webviewlib.adapter.InterlinkAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskDetailActivity extends BaseActivity implements View.OnClickListener,
        OnDocumentClickListener {
    private static final String TAG = LogUtils.makeLogTag(TaskDetailActivity.class);
    private ApplicationTextView taskTitleView, projectNameView, taskDescriptionView, priorityView,
            priorityTextView, startDateView, dueDateView, statusNameView, commentsLinkView;
    private RelativeLayout changePriorityLayout, changeStatusLayout;
    private LinearLayout interlinkLayout, imageAndFileContainer, taskImagesList, fileListLayout, commentContainer, notAllowedToEditLayout;
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView imageGalleryRecycler, fileListRecycler, interlinkRecycler, commentRecycler;
    private ImageView priorityImageView, priorityNotAllowedImage;
    /**
     * Read from the "id" intent extra in onCreate, or 0 when the extra is absent; every request
     * and the back result use it.
     */
    int taskId;
    /**
     * Set from the loaded task and again after a successful status update; it preselects the
     * status dialog and is returned on back.
     */
    int taskStatusId;
    private Context context;
    /**
     * Obtained once, when the field is initialised, and shared by every request this screen makes.
     */
    private ApiService apiService = ApiClient.getApiService();
    /**
     * priorityList comes from the detail response and is handed to the priority dialog; imageUrls
     * is rebuilt on each bind that has files.
     */
    private ArrayList<String> imageUrls, priorityList;
    private ArrayList<DocumentList> documentList;
    /**
     * DownloadManager ids appended by enqueueDownload; the receiver uses a completed id's position
     * here to find its name in downloadNames.
     */
    private ArrayList<Long> downloadIds = new ArrayList<>();
    /**
     * File name of each download in downloadIds, at the same position.
     */
    private ArrayList<String> downloadNames = new ArrayList<>();
    /**
     * Position in documentList chosen in confirmDownload; the permission chain and both download
     * methods read it after any prompts have finished.
     */
    int selectedDocumentIndex;
    private ImageGalleryAdapter imageAdapter;
    private DocumentListAdapter fileAdapter;
    private InterlinkAdapter interlinkAdapter;
    private CommentAdapter commentAdapter;
    private ApplicationTextInputEditText commentEditText;
    private ArrayList<Comments> commentList;
    private ApplicationButton commentButton;
    /**
     * Raw priority value from the server, such as "low", not the localised label; replaced after a
     * successful priority update and returned on back.
     */
    String currentPriority;
    private NestedScrollView nestedScrollView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rebuilt on each bind; getStatusName searches it and the status dialog receives it.
     */
    private ArrayList<TaskStatus> taskStatusList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so callbacks and helpers can reach resources and start dialogs through the
        // activity.
        context = this;
        taskId = getIntent().getIntExtra("id", 0);
        // result and toolbar come from BaseActivity; turning off the drawer indicator lets the up
        // arrow set on the next line show instead.
        result.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // initViews only wires views; the first load happens in onResume, which always runs after
        // onCreate.
        initViews();
    }

    private void initViews() {
        commentList = new ArrayList<>();
        coordinatorLayout = findViewById(R.id.task_detail_coordinateLayout);
        commentButton = findViewById(R.id.btnComment);
        // Builds a pressed-state background from the primary color so the comment button shows
        // feedback on touch.
        StateListDrawable stateListDrawable = DrawableUtils.getStateListDrawable(getResources().getColor(R.color.primary_color_one));
        commentButton.setBackground(stateListDrawable);
        commentButton.setOnClickListener(this);
        nestedScrollView = findViewById(R.id.nestedScrollDetail);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.primary_color_one));
        commentEditText = findViewById(R.id.edtEnterComments);
        commentsLinkView = findViewById(R.id.txtComments);
        // ORs the underline flag into the existing flags so the other paint flags are kept.
        commentsLinkView.setPaintFlags(commentsLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        taskDescriptionView = findViewById(R.id.txttaskDescription);
        projectNameView = findViewById(R.id.txtProjectName);
        taskTitleView = findViewById(R.id.txttaskTitle);
        priorityView = findViewById(R.id.txttaskPriority);
        startDateView = findViewById(R.id.txttaskStartDate);
        dueDateView = findViewById(R.id.txttaskDueDate);
        notAllowedToEditLayout = findViewById(R.id.llNotAllowedToEdit);
        changePriorityLayout = findViewById(R.id.rlChangePriority);
        changePriorityLayout.setOnClickListener(this);
        priorityImageView = findViewById(R.id.imgPriorityImage);
        priorityNotAllowedImage = findViewById(R.id.imgPrioritynotAllowed);
        priorityTextView = findViewById(R.id.txtPriority);
        changeStatusLayout = findViewById(R.id.rlChangeStatus);
        changeStatusLayout.setOnClickListener(this);
        statusNameView = findViewById(R.id.txtStatusName);
        imageAndFileContainer = findViewById(R.id.llImageAndFileContainer);
        taskImagesList = findViewById(R.id.llTaskImagesList);
        fileListLayout = findViewById(R.id.llFileList);
        interlinkLayout = findViewById(R.id.interlinking_list);
        interlinkRecycler = findViewById(R.id.deeplinkRecycler);
        // The recyclers sit inside a NestedScrollView, so they are made unfocusable and, below,
        // non-nested-scrolling, which lets the page scroll as one unit.
        interlinkRecycler.setFocusable(false);
        commentContainer = findViewById(R.id.llRecyclerCommentContainer);
        commentRecycler = findViewById(R.id.recyclerCommentList);
        LinearLayoutManager layoutManagerComment = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        commentRecycler.setHasFixedSize(true);
        commentRecycler.setLayoutManager(layoutManagerComment);
        commentRecycler.setItemAnimator(new DefaultItemAnimator());
        commentRecycler.setNestedScrollingEnabled(false);
        commentRecycler.setFocusable(false);
        imageGalleryRecycler = findViewById(R.id.recycler_image_gallery);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        imageGalleryRecycler.setHasFixedSize(true);
        imageGalleryRecycler.setLayoutManager(layoutManager);
        imageGalleryRecycler.setItemAnimator(new DefaultItemAnimator());
        imageGalleryRecycler.addItemDecoration(new GalleryItemDecoration(context));
        imageGalleryRecycler.setNestedScrollingEnabled(false);
        imageGalleryRecycler.setFocusable(false);
        fileListRecycler = findViewById(R.id.recyclerFileList);
        LinearLayoutManager filelayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        fileListRecycler.setHasFixedSize(true);
        fileListRecycler.setLayoutManager(filelayoutManager);
        fileListRecycler.setItemAnimator(new DefaultItemAnimator());
        fileListRecycler.setNestedScrollingEnabled(false);
        fileListRecycler.setFocusable(false);
        // Paired with the unregister in onDestroy; the receiver must stay registered for as long
        // as downloads started here can finish.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // A pull reloads the task; loadTaskDetail sees the spinner is running and skips its
        // progress dialog.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTaskDetail();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }

    /**
     * Sends the task detail request with the auth header, client key and task id. On 200 or 201
     * the body is bound. Any other status shows a toast and closes the screen. A network failure
     * shows an indefinite snackbar whose action recreates the activity, which runs onCreate and
     * onResume again and so loads again.
     */
    public void loadTaskDetail() {
        // Only one loading indicator is shown: the refresh spinner when the user pulled, the
        // progress dialog otherwise.
        if (!swipeRefreshLayout.isRefreshing()) {
            ProgressDialogHelper.show(this);
        }
        // The list is made once and refilled by each load's bind. selectedDocumentIndex and the
        // file adapter positions index into it, so it keeps what the adapter shows until then.
        if (documentList == null)
            documentList = new ArrayList<>();
        // Re-created on each call so the latest stored token and mobile number are read.
        preferences = new PreferenceHelper(context);
        // Header has the form "Token token=<token>,mobile_number=<number>"; the update and comment
        // requests build the same string.
        String auth_token = "Token token=" + preferences.getToken() + "," + "mobile_number=" + preferences.getMobileNumber();
        apiService.getTaskDetail(auth_token, clientKey, taskId).enqueue(new Callback<TaskDetail>() {
            @Override
            public void onResponse(Call<TaskDetail> call, Response<TaskDetail> response) {
                ProgressDialogHelper.dismiss();
                if (response.code() == 201 || response.code() == 200) {
                    bindTaskDetail(response.body());
                } else {
                    ToastHelper.showToast(context, context.getResources()
                            .getString(R.string.oops_something_went_wrong));
                    finish();
                }
                // Clears the spinner on both the success and error paths; onFailure does the same
                // separately.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<TaskDetail> call, Throwable t) {
                ProgressDialogHelper.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.refresh), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                recreate();
                            }
                        });
                snackbar.setActionTextColor(ContextCompat.getColor(context,
                        R.color.snackbar_icon));
                // Looks up the snackbar's message view through the material library id so its
                // color can be set.
                TextView text = snackbar.getView().findViewById(
                        com.google.android.material.R.id.snackbar_text);
                text.setTextColor(ContextCompat.getColor(context, R.color.snackbar_text));
                snackbar.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.trackScreen(this, "TaskAllocationTaskDetail", String.valueOf(taskId), null);
        // Running the load on every resume refreshes the task both on first display and each time
        // the user comes back to the screen.
        loadTaskDetail();
    }

    /**
     * Fills every section from the response. A null detail leaves the views as they are, apart
     * from taskStatusList, which is reset to empty first, so later status lookups return "". File,
     * comment and interlink sections are hidden when their lists are null or empty.
     */
    public void bindTaskDetail(TaskDetail taskDetail) {
        taskStatusList = new ArrayList<>();
        if (taskDetail != null) {
            // The casts require the parsed lists to be ArrayList instances.
            priorityList = (ArrayList<String>) taskDetail.getPriorityList();
            Task task = taskDetail.getTask();
            commentList = (ArrayList<Comments>) taskDetail.getCommentList();
            // The status list has to be stored before getStatusName is called below, since that
            // lookup reads it.
            taskStatusList = (ArrayList<TaskStatus>) taskDetail.getTask_status();
            taskStatusId = task.getTask_status_id();
            projectNameView.setText(task.getProject_name());
            toolbar.setTitle(task.getName());
            // The title is set before the toolbar is installed as the action bar.
            setSupportActionBar(toolbar);
            taskTitleView.setText(task.getName());
            taskDescriptionView.setText(task.getDescription());
            currentPriority = task.getPriority();
            priorityView.setText(currentPriority);
            startDateView.setText(formatDate(task.getStart_time()));
            dueDateView.setText(formatDate(task.getDue_time()));
            statusNameView.setText(getStatusName(task.getTask_status_id()));
            // When editing is allowed, the tappable change layout shows, and the icon, label and
            // color go to priorityNotAllowedImage and priorityTextView; these are the views
            // updateTaskPriority refreshes later. Otherwise the read-only layout shows, and
            // priorityView's raw text from above is replaced with the label.
            if (task.isAllow_priority_edit()) {
                notAllowedToEditLayout.setVisibility(View.GONE);
                changePriorityLayout.setVisibility(View.VISIBLE);
                priorityNotAllowedImage.setImageResource(getPriorityIcon(task.getPriority()));
                priorityTextView.setText(getPriorityLabel(task.getPriority()));
                priorityTextView.setTextColor(getPriorityColor(task.getPriority()));
            } else {
                changePriorityLayout.setVisibility(View.GONE);
                notAllowedToEditLayout.setVisibility(View.VISIBLE);
                priorityImageView.setImageResource(getPriorityIcon(task.getPriority()));
                priorityView.setText(getPriorityLabel(task.getPriority()));
                priorityView.setTextColor(getPriorityColor(task.getPriority()));
            }
            // Attachments are sorted by content type: images into the gallery, listed document
            // types into the file list, and any other type is not shown.
            List<DocumentList> fileList = taskDetail.getTask().getDocumentList();
            if (fileList != null && fileList.size() > 0) {
                imageAndFileContainer.setVisibility(View.VISIBLE);
                // Both adapters are attached to their lists while those are empty, then filled by
                // the loop and notified afterwards; documentList is cleared in place because the
                // file adapter and selectedDocumentIndex refer to it.
                imageUrls = new ArrayList<>();
                imageUrls.clear();
                documentList.clear();
                imageAdapter = new ImageGalleryAdapter(this, imageUrls);
                imageGalleryRecycler.setAdapter(imageAdapter);
                imageGalleryRecycler.setNestedScrollingEnabled(false);
                imageAdapter.notifyDataSetChanged();
                fileAdapter = new DocumentListAdapter(this, this, documentList);
                fileListRecycler.setAdapter(fileAdapter);
                fileAdapter.notifyDataSetChanged();
                for (DocumentList d : fileList) {

                    // For example "image/png" goes to the gallery by direct URL, while
                    // "application/pdf" reaches the file list only if it appears in
                    // AppConstants.SUPPORTED_DOCUMENT_TYPES.
                    if (d.getUploadContentType().startsWith("image/")) {
                        taskImagesList.setVisibility(View.VISIBLE);
                        String url = d.getDirectUploadUrl();
                        imageUrls.add(url);
                    } else if (Arrays.asList(AppConstants.SUPPORTED_DOCUMENT_TYPES).contains(d.getUploadContentType())) {
                        fileListLayout.setVisibility(View.VISIBLE);
                        // Copies just the id, URL, file name, size and content type that the file
                        // list and the download methods use.
                        DocumentList document = new DocumentList();
                        document.setId(d.getId());
                        document.setDirectUploadUrl(d.getDirectUploadUrl());
                        document.setUploadFileName(d.getUploadFileName());
                        document.setUploadFileSize(d.getUploadFileSize());
                        document.setUploadContentType(d.getUploadContentType());
                        documentList.add(document);
                    }
                }
                // The adapters are only notified when the loop actually added items.
                if (documentList.size() > 0) {
                    fileAdapter.notifyItemInserted(documentList.size() - 1);
                    fileAdapter.notifyDataSetChanged();
                }
                if (imageUrls.size() > 0) {
                    imageAdapter.notifyItemInserted(imageUrls.size() - 1);
                    imageAdapter.notifyDataSetChanged();
                }
            } else {
                // With no attachments the container is hidden, and documentList keeps its previous
                // contents.
                imageAndFileContainer.setVisibility(View.GONE);
            }
            // A new comment adapter is made on every bind from the comment list in the response;
            // the container shows only when that list has entries.
            commentAdapter = new CommentAdapter(this, commentList);
            commentRecycler.setAdapter(commentAdapter);
            commentAdapter.notifyDataSetChanged();
            if (commentList != null && commentList.size() > 0) {
                commentContainer.setVisibility(View.VISIBLE);
            } else {
                commentContainer.setVisibility(View.GONE);
            }
            // The interlink recycler gets a fresh layout manager on each bind, whether or not
            // there are links.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            interlinkRecycler.setLayoutManager(linearLayoutManager);
            interlinkRecycler.setHasFixedSize(true);
            interlinkRecycler.setItemAnimator(new DefaultItemAnimator());
            List<Interlink> interlinkList = taskDetail.getInterlinkList();
            if (interlinkList != null && interlinkList.size() > 0) {
                interlinkLayout.setVisibility(View.VISIBLE);
                ArrayList<Item> interlinks = new ArrayList<>();
                // Flattens the items of every interlink group into one list for a single adapter.
                for (Interlink i : interlinkList) {
                    interlinks.addAll(i.getItems());
                }
                // Also passes the task's mandatory_prapatra value, the submission map and the
                // fragment manager from the response and activity.
                interlinkAdapter = new InterlinkAdapter(this,
                        interlinks, taskDetail.getTask().getMandatory_prapatra(), taskDetail.getSubmissionListMap(), true,
                        false, getSupportFragmentManager(), true);
                interlinkRecycler.setAdapter(interlinkAdapter);
            } else {
                interlinkLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps "low", "medium" and "high" to their icons; any other value falls back to the low icon.
     * priority must not be null, since equals is called on it.
     */
    public int getPriorityIcon(String priority) {
        if (priority.equals("low")) {
            return R.drawable.ic_priority_low;
        } else if (priority.equals("medium")) {
            return R.drawable.ic_priority_medium;
        } else if (priority.equals("high")) {
            return R.drawable.ic_priority_high;
        } else {
            return R.drawable.ic_priority_low;
        }
    }

    /**
     * Medium uses the blue user color and high the danger color; unknown values get the low color.
     * priority must not be null.
     */
    public int getPriorityColor(String priority) {
        if (priority.equals("low")) {
            return context.getResources().getColor(R.color.priority_low);
        } else if (priority.equals("medium")) {
            return context.getResources().getColor(R.color.user_color_blue);
        } else if (priority.equals("high")) {
            return context.getResources().getColor(R.color.primary_color_danger);
        } else {
            return context.getResources().getColor(R.color.priority_low);
        }
    }

    /**
     * Returns the localised label for the three known values; any other value, for example
     * "urgent", gives an empty string.
     */
    public String getPriorityLabel(String priority) {
        if (priority.equals("low")) {
            return context.getResources().getString(R.string.priority_low);
        } else if (priority.equals("medium")) {
            return context.getResources().getString(R.string.priority_medium);
        } else if (priority.equals("high")) {
            return context.getResources().getString(R.string.priority_high);
        } else {
            return "";
        }
    }

    /**
     * Uses the default locale. h is the 12-hour field, so a time of 14:07 prints as "2:07 pm".
     * The result is lower-cased, which makes the marker am or pm.
     */
    public String formatDate(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy : h:mm aaa").format(date).toLowerCase();
    }

    /**
     * Opens the StatusSelectionListener dialog, passing the task id, the status to preselect, the
     * status list from the last bind and a flag set to false for "is_filter_activity".
     */
    public void showStatusDialog(int statusId) {
        DialogFragment statusDailogFragment = new StatusSelectionListener();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_filter_activity", false);
        bundle.putInt("task_id", taskId);
        bundle.putInt("selected_id", statusId);
        bundle.putParcelableArrayList("STATUS_LIST", taskStatusList);
        statusDailogFragment.setArguments(bundle);
        statusDailogFragment.show(getSupportFragmentManager(), "status_dailog");
    }

    /**
     * Linear search for the first status with a matching id; returns "" when none matches or the
     * list is empty.
     */
    public String getStatusName(int statusId) {
        String statusName = "";
        for (TaskStatus taskStatus : taskStatusList) {
            if (taskStatus.getId() == (statusId)) {
                statusName = taskStatus.getName();
                break;
            }
        }
        return statusName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_task_detail;
    }

    @Override
    public void onDocumentItemClick(View view, int position, ArrayList<DocumentList> documentList) {
        confirmDownload(position);
    }

    /**
     * Stores the position first so it survives the confirm dialog and any permission prompts. The
     * choice is matched by option text: "yes" starts the permission chain and "no" closes the
     * dialog.
     */
    public void confirmDownload(int position) {
        selectedDocumentIndex = position;
        String yes = getResources().getString(R.string.pdf_download_yes);
        String no = getResources().getString(R.string.pdf_download_no);
        String title = getResources().getString(R.string.pdf_download_title);
        CharSequence options[] = new CharSequence[]{yes, no};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (options[i].equals(yes)) {
                    requestWriteStoragePermission();
                } else if (options[i].equals(no)) {
                    dialogInterface.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * The checks run in a chain: write permission first, then read, then the download. The
     * download starts on the branch where both permissions are granted, and a grant at either
     * prompt, request code 1 or 2, carries the chain on from the read check.
     */
    public void requestWriteStoragePermission() {
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1
            );
        } else {
            requestReadStoragePermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. A denial at either prompt ends the chain with no
        // download. A grant at the write prompt goes to the read check, which may prompt again
        // with code 2.
        if ((requestCode == 1 || requestCode == 2) && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestReadStoragePermission();
        }
    }

    public void requestReadStoragePermission() {
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2
            );
        } else {
            // Any content type containing "application/pdf" goes to DownloadFileTask; every other
            // type goes to DownloadManager.
            if (documentList.get(selectedDocumentIndex).getUploadContentType()
                    .contains("application/pdf")) {
                downloadPdf();
            } else {
                enqueueDownload();
            }
        }
    }

    /**
     * Queues the selected document with DownloadManager over Wi-Fi or mobile data, roaming
     * included, and saves it to the public Downloads folder under its upload file name. The MIME
     * type comes from the file name. The id and name are appended together so they share a
     * position for the receiver.
     */
    public void enqueueDownload() {
        DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(documentList.get(selectedDocumentIndex).getDirectUploadUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);
        // Prepending "" makes the title a String; a null file name becomes the text "null".
        request.setTitle("" + documentList.get(selectedDocumentIndex).getUploadFileName());
        request.setDescription("");
        request.setVisibleInDownloadsUi(true);
        String contentType = CommonUtils.getMimeType(documentList.get(selectedDocumentIndex).getUploadFileName());
        request.setMimeType(contentType);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, documentList.get(selectedDocumentIndex).getUploadFileName());
        long id = downloadManager.enqueue(request);
        downloadIds.add(id);
        downloadNames.add(documentList.get(selectedDocumentIndex).getUploadFileName());
    }

    /**
     * Registered for every DownloadManager completion broadcast, and announces only the downloads
     * in downloadIds, under the file name each was started with.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1. Ids not started by this screen are not in the list either,
            // so both cases return without a notification.
            int index = downloadIds.indexOf(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            if (index < 0)
                return;
            // The current time in milliseconds, truncated to an int, is used as the id, so each
            // completion posts its own notification instead of replacing the last one.
            int notifyID = (int) System.currentTimeMillis();
            Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // Tapping the notification opens the system downloads view.
            PendingIntent pendingIntent = PendingIntent.getActivity(TaskDetailActivity.this, 0, i, 0);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.notification_small)
                    .setContentTitle(downloadNames.get(index))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContentText("Download Complete");
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(notifyID, mBuilder.build());
        }
    };

    /**
     * Passes DownloadFileTask the URL, a folder path and the file name. The folder is the public
     * Downloads directory plus the app name, with all whitespace stripped from the whole path, so
     * an app name "My App" yields a folder ending in "/MyApp".
     */
    public void downloadPdf() {
        new DownloadFileTask(this).execute(documentList.get(selectedDocumentIndex).getDirectUploadUrl(),
                (Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS) + "/" + getResources().getString(R.string.app_name))
                        .replaceAll("\\s+", ""),
                documentList.get(selectedDocumentIndex).getUploadFileName()
        );
    }

    /**
     * Opens the priority dialog with the task id, the current raw priority and the priority list
     * from the last bind.
     */
    public void showPriorityDialog() {
        DialogFragment priorityDailogFragment = new PriorityDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("task_id", taskId);
        bundle.putString("current_priority", currentPriority);
        bundle.putStringArrayList("priority_list", priorityList);
        priorityDailogFragment.setArguments(bundle);
        priorityDailogFragment.show(getSupportFragmentManager(), "priority_dailog");
    }

    /**
     * Dispatches by view id to the status dialog, comment posting or the priority dialog.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rlChangeStatus) {
            showStatusDialog(taskStatusId);
        } else if (id == R.id.btnComment) {
            // TextUtils.isEmpty only rejects zero-length text, so a comment of only spaces is
            // still posted.
            if (!TextUtils.isEmpty(commentEditText.getText().toString())) {
                postComment();
            } else
                ToastHelper.showToast(context, context.getResources()
                        .getString(R.string.no_comment_added));
        } else if (id == R.id.rlChangePriority) {
            showPriorityDialog();
        }
    }

    /**
     * Sends a task update whose only field is the new status id. On 200 or 201 the stored id and
     * label change. On 403 the form-submission message is shown. Other codes and network failures
     * show the generic error, and the screen keeps its old status.
     */
    public void updateTaskStatus(int status_id) {
        preferences = new PreferenceHelper(context);
        TaskUpdate taskUpdate = new TaskUpdate();
        NewTask newTask = new NewTask();
        newTask.setTask_status_id(status_id);
        taskUpdate.setTask(newTask);
        String auth_token = "Token token=" + preferences.getToken() + "," + "mobile_number=" + preferences.getMobileNumber();
        ProgressDialogHelper.show(this);
        apiService.updateTaskStatus(auth_token, taskId, taskUpdate).enqueue(new Callback<TaskUpdate>() {
            @Override
            public void onResponse(Call<TaskUpdate> call, Response<TaskUpdate> response) {
                ProgressDialogHelper.dismiss();
                if (response.code() == 201 || response.code() == 200) {
                    taskStatusId = status_id;
                    // The name is looked up in the status list from the last bind; an id not in
                    // that list leaves the label blank.
                    statusNameView.setText(getStatusName(status_id));
                    ToastHelper.showToast(context, context.getResources()
                            .getString(R.string.status_updated_success));
                } else if (response.code() == 403) {
                    ToastHelper.showToast(context, context.getResources()
                            .getString(R.string.form_submission_task_complete));
                } else
                    ToastHelper.showToast(context, context.getResources()
                            .getString(R.string.oops_something_went_wrong));
            }

            @Override
            public void onFailure(Call<TaskUpdate> call, Throwable t) {
                ProgressDialogHelper.dismiss();
                ToastHelper.showToast(context, context.getResources()
                        .getString(R.string.oops_something_went_wrong));
            }
        });
    }

    /**
     * Sends a task update with only the new priority. Any 2xx response updates currentPriority and
     * the editable priority views. Other responses and failures show the generic error.
     */
    public void updateTaskPriority(String priority) {
        preferences = new PreferenceHelper(context);
        TaskUpdate taskUpdate = new TaskUpdate();
        NewTask newTask = new NewTask();
        newTask.setPriority(priority);
        taskUpdate.setTask(newTask);
        String auth_token = "Token token=" + preferences.getToken() + "," + "mobile_number=" + preferences.getMobileNumber();
        ProgressDialogHelper.show(this);
        apiService.updateTaskPriority(auth_token, taskId, taskUpdate).enqueue(new Callback<TaskUpdate>() {
            @Override
            public void onResponse(Call<TaskUpdate> call, Response<TaskUpdate> response) {
                ProgressDialogHelper.dismiss();
                if (response.isSuccessful()) {
                    currentPriority = priority;
                    // Chosen by substring, not equality, and anything without "low" or "medium"
                    // shows the high label; for example "urgent" shows as high here, while
                    // getPriorityLabel would return "".
                    if (priority.contains("low"))
                        priorityTextView.setText(context.getResources().getString(R.string.priority_low));
                    else if (priority.contains("medium"))
                        priorityTextView.setText(context.getResources().getString(R.string.priority_medium));
                    else
                        priorityTextView.setText(context.getResources().getString(R.string.priority_high));
                    priorityTextView.setTextColor(getPriorityColor(priority));
                    // Only the views used by the editable branch of bindTaskDetail are refreshed
                    // here.
                    priorityNotAllowedImage.setImageResource(getPriorityIcon(priority));
                    ToastHelper.showToast(context, context.getResources()
                            .getString(R.string.priority_updated_success));
                } else
                    ToastHelper.showToast(context, context.getResources()
                            .getString(R.string.oops_something_went_wrong));
            }

            @Override
            public void onFailure(Call<TaskUpdate> call, Throwable t) {
                ProgressDialogHelper.dismiss();
                ToastHelper.showToast(context, context.getResources()
                        .getString(R.string.oops_something_went_wrong));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up behaves like back so the result is set; true is returned for every item, including
        // unhandled ones.
        if (id == android.R.id.home)
            onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Returns the task id, raw priority and status id under "current_task_id",
        // "current__task_priority" and "current_task_status", so the caller can refresh its copy
        // without reloading.
        Intent intent = new Intent();
        intent.putExtra("current_task_id", taskId);
        intent.putExtra("current__task_priority", currentPriority);
        intent.putExtra("current_task_status", taskStatusId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Posts the entered text as a comment whose resource type is "tasks" and whose resource id is
     * this task. A successful response clears the input. After any HTTP response, whether or not
     * it succeeded, the full task is reloaded, and the bind rebuilds the comment adapter from the
     * server's list. A network failure only dismisses the dialog.
     */
    public void postComment() {
        preferences = new PreferenceHelper(context);
        PostComment postComment = new PostComment();
        Comment comment = new Comment();
        comment.setResource_id(taskId);
        comment.setResource_type("tasks");
        comment.setText(commentEditText.getText().toString());
        postComment.setComment(comment);
        String auth_token = "Token token=" + preferences.getToken() + "," + "mobile_number=" + preferences.getMobileNumber();
        ProgressDialogHelper.show(this);
        apiService.postComment(auth_token, postComment).enqueue(new Callback<CommentResponse>() {
            @Override
            public void onResponse(Call<CommentResponse> call, Response<CommentResponse> response) {
                ProgressDialogHelper.dismiss();
                if (response.isSuccessful()) {
                    commentEditText.setText("");
                    CommentResponse commentResponse = response.body();
                    if (commentResponse.getCommentsList() != null && commentResponse.getCommentsList().size() > 0) {
                        // Clearing the old list empties the one the current adapter holds; the
                        // field then points at the response's list, which is used until the reload
                        // below replaces it.
                        if (commentList != null)
                            commentList.clear();
                        commentList = (ArrayList) commentResponse.getCommentsList();
                    }
                }
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }
                // The reload rebuilds every section, comments included, from the server's
                // response.
                loadTaskDetail();
            }

            @Override
            public void onFailure(Call<CommentResponse> call, Throwable t) {
                ProgressDialogHelper.dismiss();
            }
        });
    }
}
