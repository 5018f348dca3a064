/*
 * Lists PriorityModel items as rows of a checkbox and a name, and keeps each item's selected flag
 * in step with what the user taps. Ticking the checkbox writes the flag straight into the items
 * list, while tapping the row flips the flag and rebinds every row. getItems hands back that same
 * list, so the caller reads the user's choices from it after the dialog closes.
 */
package com.vellaza.taskallocationlib.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.task_model.PriorityModel;
import com.vellaza.baselib.util.LogUtils;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.taskallocationlib.R;
import com.vellaza.taskallocationlib.activity.TaskListAndFilterActivity;
import com.vellaza.taskallocationlib.dialog.FilterDialogFragment;

import java.util.List;

public class CheckBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference: selection changes made by the row listeners land in the caller's list,
     * and that list is what getItems returns.
     */
    private List<PriorityModel> items;
    private static final String TAG = LogUtils.makeLogTag(CheckBoxAdapter.class);
    FilterDialogFragment listener;
    PreferenceHelper helper;
    int screenWidth;

    public List<PriorityModel> getItems() {
        return items;
    }


    public CheckBoxAdapter(Context context, List<PriorityModel> items
            , FilterDialogFragment listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        helper = new PreferenceHelper(this.context);
        // The context must be a TaskListAndFilterActivity, because it is cast to one to read the
        // display width; any other context throws ClassCastException here.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((TaskListAndFilterActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

    }

    private RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new CheckBoxViewHolder(inflater.inflate(R.layout.checkbox_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof CheckBoxViewHolder) {
            final CheckBoxViewHolder holder = (CheckBoxViewHolder) viewHolder;
            // Both views carry the bound position as a tag, so their listeners read the row the
            // holder shows now rather than an index captured when the listener was made.
            holder.layout.setTag(position);
            holder.nameText.setText(items.get(position).getName());
            holder.checkBox.setTag(position);
            // The tag is set before this call because setChecked can fire the listener left from
            // the holder's previous bind; that listener then reads the new position and writes
            // back the item's own value, so no flag changes.
            holder.checkBox.setChecked(items.get(position).isSelected());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.getTag() != null) {
                        // the tag holds the currently bound position, which survives view recycling
                        int position = (int) buttonView.getTag();
                        items.get(position).setSelected(isChecked);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    public class CheckBoxViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        AppCompatCheckBox checkBox;
        ApplicationTextView nameText;

        public CheckBoxViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.llCheckedItem);
            checkBox = itemView.findViewById(R.id.chChoices);
            nameText = itemView.findViewById(R.id.txtCheckBoxName);
            // This listener is attached once per holder, so it must take the position from the tag
            // that onBindViewHolder sets on every bind.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        int position = (int) v.getTag();
                        if (items.get(position).isSelected()) {
                            items.get(position).setSelected(false);
                        } else {
                            items.get(position).setSelected(true);
                        }
                    }
                    // Rebinding every row is what moves the checkbox to match the flipped flag; it
                    // runs even when the tag is null.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
