/*
 * Shows task boxes in a RecyclerView as square cards, three per row, sized from the screen width
 * read when the adapter is built. Each card takes its icon, background, name, count and text color
 * from the TaskBox at its position. Tapping a card opens TaskListAndFilterActivity with that box's
 * id and the current status list as extras. setStatusList replaces the list sent on later taps and
 * rebinds every card.
 */
package com.vellaza.taskallocationlib.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.task_model.TaskBox;
import com.vellaza.baselib.model.task_model.TaskStatus;
import com.vellaza.baselib.util.DrawableUtils;
import com.vellaza.baselib.util.LogUtils;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.taskallocationlib.R;
import com.vellaza.taskallocationlib.activity.TaskListAndFilterActivity;
import com.vellaza.taskallocationlib.activity.TaskMainActivity;

import java.util.ArrayList;
import java.util.List;

public class TaskBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = LogUtils.makeLogTag(TaskBoxAdapter.class);
    private Context context;
    private ArrayList<TaskBox> boxes;
    private ArrayList<TaskStatus> statusList;
    /**
     * screenWidth is set once in the constructor, while boxWidth is worked out again on every
     * bind.
     */
    int screenWidth, boxWidth;

    public TaskBoxAdapter(Context context, ArrayList<TaskBox> boxes, List<TaskStatus> statusList) {
        this.context = context;
        this.boxes = boxes;
        // The caller must pass an ArrayList, because any other List type makes this cast throw
        // ClassCastException; putParcelableArrayListExtra later needs an ArrayList.
        this.statusList = (ArrayList<TaskStatus>) statusList;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((TaskMainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createBoxViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // three boxes per row, with four margins across the screen
        float margin = context.getResources().getDimension(R.dimen.margin_10) * 4;
        // Example: with a 1080px screen and margin_10 at 30px, the margin is 120, so (1080 - 120)
        // / 3 gives 320px per box.
        boxWidth = (int) (screenWidth - margin) / 3;
        if (holder instanceof BoxViewHolder) {
            BoxViewHolder boxHolder = (BoxViewHolder) holder;
            // Giving the card the same minimum height as its width keeps it square.
            boxHolder.cardView.setMinimumHeight(boxWidth);
            boxHolder.cardView.setMinimumWidth(boxWidth);
            boxHolder.iconImage.setImageResource(boxes.get(position).getIcon());
            StateListDrawable drawable = DrawableUtils.getStateListDrawable(boxes.get(position).getBackground_color());
            boxHolder.cardView.setBackground(drawable);
            boxHolder.nameText.setText(boxes.get(position).getName());
            boxHolder.nameText.setTextColor(boxes.get(position).getText_color());
            boxHolder.countText.setVisibility(View.VISIBLE);
            // The count is wrapped in parentheses, so a count of 5 shows as "(5)".
            boxHolder.countText.setText("(" + boxes.get(position).getCount() + ")");
            boxHolder.countText.setTextColor(boxes.get(position).getText_color());
            // A new listener is attached on each bind and captures the position it was bound at.
            boxHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, TaskListAndFilterActivity.class);
                    intent.putExtra("box_id", boxes.get(position).getId());
                    // statusList is read when the card is tapped, not when it is bound, so a list
                    // set through setStatusList is what later taps send.
                    intent.putParcelableArrayListExtra("pre_status_list", statusList);
                    context.startActivity(intent);
                }
            });
        }
    }

    private RecyclerView.ViewHolder createBoxViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.task_box_item, parent, false);
        return new BoxViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return boxes.size();
    }

    private class BoxViewHolder extends RecyclerView.ViewHolder {
        private ApplicationTextView nameText;
        private ApplicationTextView countText;
        private CardView cardView;
        private ImageView iconImage;


        public BoxViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txtboxName);
            countText = itemView.findViewById(R.id.txtCount);
            cardView = itemView.findViewById(R.id.llMainLayout);
            iconImage = itemView.findViewById(R.id.imgBox);
        }
    }

    /**
     * The same ArrayList cast as in the constructor applies; notifyDataSetChanged makes every
     * visible card bind again.
     */
    public void setStatusList(List<TaskStatus> list) {
        this.statusList = (ArrayList<TaskStatus>) list;
        notifyDataSetChanged();
    }
}
