/*
 * Binds a list of comments to comment_list_item rows, putting each comment's text and its
 * formatted date into the row's two text views. The holder looks the views up once per row. The
 * list is kept as passed, not copied, so later changes to it show up only after the adapter is
 * notified.
 */
package com.vellaza.baselib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.R;
import com.vellaza.baselib.model.Comments;
import com.vellaza.language.widget.ApplicationTextView;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Shows each comment's text and date.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    private Context context;
    private List<Comments> comments;

    public CommentAdapter(Context context, List<Comments> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.comment_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        Comments comment = comments.get(position);
        holder.text.setText(comment.getText());
        // Shows day/month/year, then the 12-hour time with its am/pm marker, all lower-cased. A
        // missing date sets empty text, so a reused row drops its old date.
        holder.date.setText(comment.getDate() != null
                ? new SimpleDateFormat("dd/MM/yyyy - h:mm aaa").format(comment.getDate()).toLowerCase() : "");
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty view instead of failing.
        return comments != null ? comments.size() : 0;
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        ApplicationTextView text;
        ApplicationTextView date;

        public CommentViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.txtCommentText);
            date = itemView.findViewById(R.id.txtCommentDate);
        }
    }
}
