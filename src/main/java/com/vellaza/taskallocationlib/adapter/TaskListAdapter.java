/*
 * Lists tasks in a RecyclerView, followed by one extra footer row that holds a progress bar, so
 * the position equal to tasks.size() is the footer. Task rows show the name, start and due dates,
 * a priority icon, the status name and a status background. The final-status check, status names
 * and color lightening come from the hosting TaskListAndFilterActivity, which the context must be.
 * Tapping the status area asks that activity for a status dialog, and tapping the row starts
 * TaskDetailActivity for a result. Rows animate in from below or above, depending on whether the
 * bound position is after or before the one bound just before.
 */
package com.vellaza.taskallocationlib.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.task_model.Task;
import com.vellaza.baselib.util.LogUtils;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.taskallocationlib.R;
import com.vellaza.taskallocationlib.activity.TaskDetailActivity;
import com.vellaza.taskallocationlib.activity.TaskListAndFilterActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = LogUtils.makeLogTag(TaskListAdapter.class);
    private Context context;
    private ArrayList<Task> tasks;
    /**
     * Starting at -1 means the first bind, at position 0, counts as moving down and gets the
     * bottom-to-top animation.
     */
    private int lastPosition = -1;
    /**
     * The flag is read only when the footer binds; setFooterHidden does not notify, so a change
     * shows on the footer's next bind.
     */
    boolean footerHidden;
    private String boxId;
    int screenHeight;

    public TaskListAdapter(Context context, List<Task> tasks, String boxId) {
        this.context = context;
        this.boxId = boxId;
        // The tasks list must be an ArrayList, or this cast throws ClassCastException.
        this.tasks = (ArrayList<Task>) tasks;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((TaskListAndFilterActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
    }

    private RecyclerView.ViewHolder createTaskViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.task_list_item, parent, false);
        return new TaskViewHolder(view);
    }

    private RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.recyclerview_footer_layout, parent, false);
        return new FooterViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // 1: task row, 2: loading footer
        switch (viewType) {
            case 1:
                viewHolder = createTaskViewHolder(inflater, parent);
                break;
            case 2:
                viewHolder = createFooterViewHolder(inflater, parent);
                break;
            default:
                // getItemViewType returns only 1 or 2, so this branch is reached only when a view
                // type comes from somewhere else.
                throw new RuntimeException("there is no type that matches the type "
                        + viewType + " + make sure your using types correctly");

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TaskViewHolder) {
            TaskViewHolder taskHolder = (TaskViewHolder) holder;
            // The holders' click listeners are attached once in the constructor, so the position
            // is stored as a tag on each bind to tell them which task the row now shows.
            taskHolder.statusLayout.setTag(position);
            taskHolder.mainLayout.setTag(position);
            // isFinal decides both the due-date color and which status background the row gets.
            boolean isFinal = ((TaskListAndFilterActivity) context).isFinalStatus(tasks.get(position).getTask_status_id());
            if (tasks.get(position).getName() != null) {
                taskHolder.taskName.setText(tasks.get(position).getName());
            } else {
                taskHolder.taskName.setText("");
            }

            // Both times must be non-null, because SimpleDateFormat.format throws
            // NullPointerException on null.
            taskHolder.startDate.setText(formatDate(tasks.get(position).getStart_time()));
            taskHolder.dueDate.setText(formatDate(tasks.get(position).getDue_time()));

            // The due date turns red only when it has passed and the task's status is not final.
            if (isOverdue(tasks.get(position).getDue_time()) && !isFinal)
                taskHolder.dueDate.setTextColor(context.getResources().getColor(R.color.primary_color_danger));
            else
                taskHolder.dueDate.setTextColor(context.getResources().getColor(R.color.background_tertiary));

            // The priority must be non-null; a value other than low, medium or high leaves
            // whatever icon the recycled holder last showed.
            if (tasks.get(position).getPriority().equals("low"))
                taskHolder.statusImage.setImageResource(R.drawable.ic_priority_low);
            else if (tasks.get(position).getPriority().equals("medium"))
                taskHolder.statusImage.setImageResource(R.drawable.ic_priority_medium);
            else if (tasks.get(position).getPriority().equals("high"))
                taskHolder.statusImage.setImageResource(R.drawable.ic_priority_high);

            // The statusShape layer is taken out of the drawable, tinted with the lightened
            // primary color using MULTIPLY, and set to alpha 30 out of 255 for a faint fill.
            LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.status_completed_bg);
            Drawable drawable = layerDrawable.findDrawableByLayerId(R.id.statusShape);
            drawable.setColorFilter(((TaskListAndFilterActivity) context).lightenColor(context.getResources().getColor(R.color.primary_color_one)), PorterDuff.Mode.MULTIPLY);
            drawable.setAlpha(30);
            // Tasks with a final status get the tinted shape layer alone, and all others get the
            // whole layered drawable.
            if (isFinal)
                taskHolder.statusLayout.setBackground(drawable);
            else
                taskHolder.statusLayout.setBackground(context.getResources().getDrawable(R.drawable.status_completed_bg));
            String statusName = ((TaskListAndFilterActivity) context).getStatusName(tasks.get(position).getTask_status_id());
            taskHolder.statusText.setText(statusName);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            if (footerHidden)
                footerHolder.progressBar.setVisibility(View.GONE);
            else
                footerHolder.progressBar.setVisibility(View.VISIBLE);
        }

        // An equal position, such as rebinding the same row, starts no animation.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.down_to_top_scroll);
            holder.itemView.startAnimation(animation);
        } else if (lastPosition > position) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.top_to_down_scroll);
            holder.itemView.startAnimation(animation);
        }
        lastPosition = position;
    }

    /**
     * Returns true only when the current time is strictly after endTime, so an equal time is not
     * overdue; a null endTime throws NullPointerException in compareTo.
     */
    public boolean isOverdue(Date endTime) {
        Date current = Calendar.getInstance().getTime();
        if (current.compareTo(endTime) > 0)
            return true;
        else
            return false;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer row; a null list gives 0 rows, with no footer.
        return tasks != null ? tasks.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterPosition(position) ? 2 : 1;
    }

    public String formatDate(Date date) {
        // The AM/PM marker is lowercased, so 14:07 appears as "2:07 pm" in an English locale.
        return new SimpleDateFormat("dd/MM/yyyy - h:mm aaa").format(date).toLowerCase();
    }

    private boolean isFooterPosition(int position) {
        // The footer sits one past the last task index, for example at position 3 when there are
        // three tasks.
        return position == tasks.size();
    }

    public void setFooterHidden(boolean hidden) {
        this.footerHidden = hidden;
    }


    private class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pbFooter);
        }
    }

    public class TaskViewHolder extends RecyclerView.ViewHolder {
        ApplicationTextView taskName;
        RelativeLayout mainLayout;
        LinearLayout statusLayout;
        View divider;
        ApplicationTextView startDate;
        ApplicationTextView dueDate;
        ApplicationTextView statusText;
        ImageView statusImage;

        public TaskViewHolder(View itemView) {
            super(itemView);
            taskName = itemView.findViewById(R.id.txtTaskName);
            mainLayout = itemView.findViewById(R.id.llMainLayout);
            statusLayout = itemView.findViewById(R.id.llStatusClick);
            divider = itemView.findViewById(R.id.dividerView);
            startDate = itemView.findViewById(R.id.txtStartDate);
            dueDate = itemView.findViewById(R.id.txtDuedate);
            statusText = itemView.findViewById(R.id.txtTaskStatus);
            statusImage = itemView.findViewById(R.id.imgStatus);

            // The handler reads the position from the tag set in onBindViewHolder, so one listener
            // serves whichever task the recycled row currently shows.
            statusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() != null) {
                        int position = (int) view.getTag();
                        ((TaskListAndFilterActivity) context).showStatusDialog(tasks.get(position).getId(), tasks.get(position).getTask_status_id());
                    }
                }
            });

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() != null) {
                        int position = (int) view.getTag();
                        // Checks that the list is non-null and non-empty before indexing into it.
                        if (tasks != null && tasks.size() > 0) {
                            Intent intent = new Intent(context, TaskDetailActivity.class);
                            intent.putExtra("id", tasks.get(position).getId());
                            intent.putExtra("box_id", boxId);
                            ((TaskListAndFilterActivity) context).startActivityForResult(intent, 777);
                        }
                    }
                }
            });
        }
    }
}
