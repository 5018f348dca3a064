/*
 * Builds the selectable items for choosing one sort key and its direction. Each PriorityModel's id
 * picks the icon and title, and its selected and ascending flags pick which icon, title colour and
 * arrow are shown. The constructor reads the display width through the hosting
 * TaskListAndFilterActivity, and binding uses that width to size every item. A tap rewrites the
 * flags of every entry in the shared list, passes the tapped index and the list to that activity's
 * selectSortOrder, then redraws all rows.
 */
package com.vellaza.taskallocationlib.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.task_model.PriorityModel;
import com.vellaza.baselib.util.LogUtils;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.taskallocationlib.R;
import com.vellaza.taskallocationlib.activity.TaskListAndFilterActivity;
import com.vellaza.taskallocationlib.dialog.FilterDialogFragment;

import java.util.List;

public class PriorityAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = LogUtils.makeLogTag(PriorityAdapter2.class);

    private Context context;
    /**
     * The caller's list is used directly, and the click handler changes its entries in place, so
     * the caller sees the new selection and direction flags.
     */
    private List<PriorityModel> priorities;

    FilterDialogFragment listener;
    PreferenceHelper preferences;
    /**
     * Width of the default display in pixels, read once at construction, from which each item's
     * minimum width is derived.
     */
    int screenWidth;

    public PriorityAdapter2(Context context, List<PriorityModel> modelList) {
        this.context = context;
        this.priorities = modelList;
        preferences = new PreferenceHelper(context);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((TaskListAndFilterActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
    }

    private RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new TabViewHolder(inflater.inflate(R.layout.tab_item_layout, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createViewHolder(inflater, parent);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        float margins = context.getResources().getDimension(R.dimen.margin_5) * 9;
        // Nine margin_5 gaps are taken off the width before it is split five ways, and the int
        // cast happens before the integer division; for example, a 1080 px screen with margin_5 at
        // 10 px gives (1080 - 90) / 5 = 198 px.
        int itemWidth = (int) ((screenWidth) - margins) / 5;
        if (holder instanceof TabViewHolder) {
            TabViewHolder tabViewHolder = (TabViewHolder) holder;
            tabViewHolder.mainLayout.setMinimumWidth(itemWidth);
            // The listener is created once per holder, so it reads the position from this tag to
            // know which entry the recycled view now shows.
            tabViewHolder.mainLayout.setTag(position);

            PriorityModel priorityModel = priorities.get(position);

            // An id that matches none of the five keys below leaves the icon and title as the
            // previous binding of this holder set them.
            if (priorityModel.getId().equals("start_time")){
                tabViewHolder.tabIcon.setImageResource(R.drawable.ic_start_time_sort);
                tabViewHolder.selectIcon.setImageResource(R.drawable.ic_start_time_sort);
                tabViewHolder.tabTitle.setText(context.getResources().getString(R.string.start_time));
            }
            else if (priorityModel.getId().equals("due_time")){
                tabViewHolder.tabIcon.setImageResource(R.drawable.ic_due_time_sort);
                tabViewHolder.selectIcon.setImageResource(R.drawable.ic_due_time_sort);
                tabViewHolder.tabTitle.setText(context.getResources().getString(R.string.due_time));
            }
            else if (priorityModel.getId().equals("priority")){
                tabViewHolder.tabIcon.setImageResource(R.drawable.ic_priority_sort);
                tabViewHolder.selectIcon.setImageResource(R.drawable.ic_priority_sort);
                tabViewHolder.tabTitle.setText(context.getResources().getString(R.string.priority));
            }
            else if (priorityModel.getId().equals("name")){
                tabViewHolder.tabIcon.setImageResource(R.drawable.ic_task_sort);
                tabViewHolder.selectIcon.setImageResource(R.drawable.ic_task_sort);
                tabViewHolder.tabTitle.setText(context.getResources().getString(R.string.tasks));
            }
            else if (priorityModel.getId().equals("task_status")){
                tabViewHolder.tabIcon.setImageResource(R.drawable.ic_status_sort);
                tabViewHolder.selectIcon.setImageResource(R.drawable.ic_status_sort);
                tabViewHolder.tabTitle.setText(context.getResources().getString(R.string.status));
            }


            // A selected entry swaps to the select icon, colours its title and shows exactly one
            // arrow for its direction; an unselected entry hides both arrows and the select icon.
            if (priorityModel.isSelected()) {
                tabViewHolder.tabIcon.setVisibility(View.GONE);
                tabViewHolder.selectIcon.setVisibility(View.VISIBLE);
                tabViewHolder.tabTitle.setTextColor(context.getResources().getColor(R.color.primary_color_one));
                if (priorityModel.isAscending()){
                    tabViewHolder.arrowDown.setVisibility(View.GONE);
                    tabViewHolder.arrowUp.setVisibility(View.VISIBLE);
                }else {
                    tabViewHolder.arrowDown.setVisibility(View.VISIBLE);
                    tabViewHolder.arrowUp.setVisibility(View.GONE);
                }

            } else {
                tabViewHolder.arrowDown.setVisibility(View.GONE);
                tabViewHolder.arrowUp.setVisibility(View.GONE);
                tabViewHolder.selectIcon.setVisibility(View.GONE);
                tabViewHolder.tabIcon.setVisibility(View.VISIBLE);
                tabViewHolder.tabTitle.setTextColor(context.getResources().getColor(R.color.background_tertiary));
            }

            // Only the last entry has its divider hidden; the else branch resets it for recycled
            // holders that once showed the last entry.
            if (position == priorities.size()-1){
                tabViewHolder.divider.setVisibility(View.GONE);
            }
            else{
                tabViewHolder.divider.setVisibility(View.VISIBLE);
            }




        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return priorities != null ? priorities.size() : 0;
    }

    /**
     * An inner class rather than a static one, so the click listener can reach the adapter's list,
     * context and notifyDataSetChanged.
     */
    public class TabViewHolder extends RecyclerView.ViewHolder {
        ImageView tabIcon;
        RelativeLayout mainLayout;
        ApplicationTextView tabTitle;
        ImageView selectIcon;
        ImageView arrowDown;
        ImageView arrowUp;
        View divider;

        public TabViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.dividerLine);
            tabIcon = itemView.findViewById(R.id.imgTabs);
            arrowDown = itemView.findViewById(R.id.imgArrowDown);
            arrowUp = itemView.findViewById(R.id.imgArrowUp);
            tabTitle = itemView.findViewById(R.id.txtTabs);
            mainLayout = itemView.findViewById(R.id.llMainLayout);
            selectIcon = itemView.findViewById(R.id.imgTabsSelect);



            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is null until the holder is bound; in that case only the redraw
                    // below happens.
                    if (view.getTag() != null) {
                        int pos = (int) view.getTag();
                        for (int i = 0; i < priorities.size(); i++) {
                            if (i == pos) {
                                priorities.get(i).setSelected(true);
                                // A selected entry that is ascending becomes descending, and
                                // otherwise it becomes ascending; because other entries are reset
                                // below, tapping a new key gives ascending and tapping it again
                                // gives descending.
                                if (priorities.get(i).isAscending()){
                                    //already Ascending
                                    priorities.get(i).setAscending(false);
                                    priorities.get(i).setDescending(true);
                                }else{
                                    //make it Ascending
                                    priorities.get(i).setAscending(true);
                                    priorities.get(i).setDescending(false);
                                }
                            } else {
                                // Every other entry is cleared, so at most one entry stays
                                // selected and only it carries a direction.
                                priorities.get(i).setSelected(false);
                                priorities.get(i).setAscending(false);
                                priorities.get(i).setDescending(false);
                            }
                        }

                        ((TaskListAndFilterActivity) context).selectSortOrder(pos,priorities);
                    }
                    // Every row is redrawn because a tap can change the flags of any entry.
                    notifyDataSetChanged();

                }
            });
        }
    }
}
