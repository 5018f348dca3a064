/*
 * Binds each Item's name into a platform one-line list row and stores the row's position as its
 * tag. Each holder gets one click listener, which reads that tag to find the Item and starts an
 * ACTION_VIEW intent with its url. The adapter keeps the caller's own list, so later changes show
 * only after a notify call.
 */
package com.vellaza.webviewlib.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.model.interlink_model.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the items linked to a task by name. A tap opens the item's link.
 */
public class InterlinkAdapter extends RecyclerView.Adapter<InterlinkAdapter.InterlinkViewHolder> {
    private Context context;
    private ArrayList<Item> items;

    /**
     * The task's form settings that follow the items (its mandatory forms, its submissions, the
     * display flags and the fragment manager) leave the list as it is: every item shows by name.
     */
    public InterlinkAdapter(Context context, ArrayList<Item> items, List<Integer> mandatoryPrapatra,
                            Map<String, Integer> submissionListMap, boolean showTitle, boolean editable,
                            FragmentManager fragmentManager, boolean fromTask) {
        this.context = context;
        this.items = items;
    }

    @Override
    public InterlinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InterlinkViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(InterlinkViewHolder holder, int position) {
        // The tag is rewritten on every bind because holders are recycled across positions;
        // otherwise a tap would open the row the holder showed first.
        holder.itemView.setTag(position);
        holder.name.setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    public class InterlinkViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public InterlinkViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is null only before the first bind.
                    if (view.getTag() != null) {
                        Item item = items.get((int) view.getTag());
                        // Needs an app that handles the url, or startActivity throws
                        // ActivityNotFoundException; a context that is not an Activity also needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
                    }
                }
            });
        }
    }
}
