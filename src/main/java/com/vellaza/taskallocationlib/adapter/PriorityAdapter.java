/*
 * Shows priority values as full-width popup rows with a label, colour and icon chosen from the raw
 * value, and highlights the row equal to the selectedPriority passed in. A tap hands the raw
 * priority string back to the PriorityDialogFragment through onPrioritySelected. Nothing in this
 * class moves the highlight after construction; what a tap leads to is up to the listener.
 */
package com.vellaza.taskallocationlib.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.util.LogUtils;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.taskallocationlib.R;
import com.vellaza.taskallocationlib.dialog.PriorityDialogFragment;

import java.util.List;

public class PriorityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Raw values, compared against the literals low, medium and high in onBindViewHolder.
     */
    private List<String> priorities;
    private static final String TAG = LogUtils.makeLogTag(PriorityAdapter.class);
    int screenWidth;
    int taskId;
    PreferenceHelper helper;
    private PriorityDialogFragment listener;
    /**
     * Compared with equals on each bind; when it is null, no row is highlighted.
     */
    String selectedPriority;

    public PriorityAdapter(Context context, int taskId, String selectedPriority
            , List<String> priorities, PriorityDialogFragment listener) {
        this.context = context;
        this.listener = listener;
        helper = new PreferenceHelper(this.context);
        this.selectedPriority = selectedPriority;
        this.taskId = taskId;
        this.priorities = priorities;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
    }

    private RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new PriorityViewHolder(inflater.inflate(R.layout.popup_priority_item,
                parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof PriorityViewHolder) {
            final PriorityViewHolder holder = (PriorityViewHolder) viewHolder;
            // A minimum width equal to the screen width keeps each popup row as wide as the
            // display.
            holder.layout.setMinimumWidth(screenWidth);
            holder.layout.setTag(position);

            // Each known value sets its own string, colour and icon; any other value leaves those
            // views as they were inflated or last bound.
            if (priorities.get(position).equals("low")) {
                holder.nameText.setText(context.getResources().getString(R.string.priority_low));
                holder.nameText.setTextColor(context.getResources()
                        .getColor(R.color.priority_low));
                holder.icon.setImageResource(R.drawable.ic_priority_low);
            } else if (priorities.get(position).equals("medium")) {
                holder.nameText.setText(context.getResources().getString(R.string.priority_medium));
                holder.icon.setImageResource(R.drawable.ic_priority_medium);
                holder.nameText.setTextColor(context.getResources()
                        .getColor(R.color.user_color_blue));
            } else if (priorities.get(position).equals("high")) {
                holder.nameText.setText(context.getResources().getString(R.string.priority_high));
                holder.icon.setImageResource(R.drawable.ic_priority_high);
                holder.nameText.setTextColor(context.getResources()
                        .getColor(R.color.primary_color_danger));
            }
            // Both branches set the state explicitly, so a recycled row does not keep a highlight
            // from the item it showed before.
            if (priorities.get(position).equals(selectedPriority))
                holder.layout.setSelected(true);
            else
                holder.layout.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return priorities != null ? priorities.size() : 0;
    }

    public class PriorityViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        ApplicationTextView nameText;
        ImageView icon;

        public PriorityViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgPriority);
            layout = itemView.findViewById(R.id.llPopupMain);
            nameText = itemView.findViewById(R.id.txtPriorityName);
            // Attached once per holder; the tag set in onBindViewHolder tells it which entry the
            // row shows now.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        int position = (int) v.getTag();
                        // Passes the raw value, such as medium, not the localized label shown in
                        // the row.
                        listener.onPrioritySelected(priorities.get(position));
                    }
                }
            });
        }
    }
}
