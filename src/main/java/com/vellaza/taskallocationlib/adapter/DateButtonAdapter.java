/*
 * Binds a list of Comments to date buttons, asks the FilterDialogFragment listener on each bind
 * whether a button's date is the current choice, and reports clicks back to it. The isStartDate
 * flag fixed at construction picks both the matcher and the setter, so one adapter serves only one
 * of the two dates. setEditMode changes a flag read during binding and rebinds all rows, which is
 * how the due-date buttons get locked or unlocked.
 */
package com.vellaza.taskallocationlib.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.Comments;
import com.vellaza.baselib.util.LogUtils;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.taskallocationlib.R;
import com.vellaza.taskallocationlib.activity.TaskListAndFilterActivity;
import com.vellaza.taskallocationlib.dialog.FilterDialogFragment;

import java.util.List;

/**
 * Shows a list of Comments as date buttons. When isStartDate is true, a click sets the listener's
 * start date; otherwise it sets the due date.
 */
public class DateButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Each entry supplies the button label through getText and the value passed to the listener
     * through getDate.
     */
    private List<Comments> dates;
    private static final String TAG = LogUtils.makeLogTag(DateButtonAdapter.class);
    FilterDialogFragment listener;
    PreferenceHelper helper;
    int screenWidth;
    boolean isStartDate;
    /**
     * Starts false, so due-date buttons are enabled until setEditMode(true) is called.
     */
    boolean editMode = false;

    public DateButtonAdapter(Context context, List<Comments> dates
            , FilterDialogFragment listener, boolean isStartDate) {
        this.isStartDate = isStartDate;
        this.context = context;
        this.dates = dates;
        this.listener = listener;
        helper = new PreferenceHelper(this.context);
        // As in the other adapters, the context is cast to TaskListAndFilterActivity to read the
        // display width, so only that activity can host this adapter.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((TaskListAndFilterActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
    }

    private RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new DateViewHolder(inflater.inflate(R.layout.date_button_layout, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof DateViewHolder) {
            final DateViewHolder holder = (DateViewHolder) viewHolder;
            holder.dateButton.setText(dates.get(position).getText());
            // Caps each button at a quarter of the screen width; on a 1080-pixel-wide screen that
            // is 270 pixels.
            holder.dateButton.setMaxWidth(screenWidth / 4);
            holder.dateButton.setTag(position);
            // The start-date list ignores editMode. editMode only takes effect on the due-date
            // list.
            if (isStartDate) {
                holder.dateButton.setSelected(listener.matchesStartDate(dates.get(position).getDate()));
            } else if (editMode) {
                holder.dateButton.setSelected(false);
                holder.dateButton.setEnabled(false);
                holder.dateButton.setBackground(context.getResources().getDrawable
                        (R.drawable.profile_edittext_nonedit_bg));
            } else {
                // Out of edit mode the selector background and enabled state are set again,
                // because a recycled holder may still carry the edit-mode look.
                holder.dateButton.setBackground(context.getResources().getDrawable(R.drawable.date_bg_selector));
                holder.dateButton.setEnabled(true);
                holder.dateButton.setSelected(listener.matchesDueDate(dates.get(position).getDate()));

            }
            holder.dateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        // The position comes from the tag set at bind time, so the date sent
                        // matches the row the button shows now.
                        int clickedPosition = (int) v.getTag();
                        if (isStartDate)
                            listener.setStartDate(dates.get(clickedPosition).getDate());
                        else
                            listener.setDueDate(dates.get(clickedPosition).getDate());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dates != null ? dates.size() : 0;
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ApplicationButton dateButton;

        public DateViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.llMainLayout);
            dateButton = itemView.findViewById(R.id.btnDateTime);
        }
    }

    /**
     * Rebinds every row so each due-date button picks up the new state at once; the start-date
     * list looks the same after the call.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }
}
