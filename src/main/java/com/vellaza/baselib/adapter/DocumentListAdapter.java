/*
 * Fills document_list_item rows with each document's uploaded file name and size, and reports taps
 * to an OnDocumentClickListener. The row's position is stored as the row view's tag at bind time
 * and read back by the click handler. The handler passes the row view, that position and the whole
 * list, so the listener picks the entry itself.
 */
package com.vellaza.baselib.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.R;
import com.vellaza.baselib.model.DocumentList;
import com.vellaza.baselib.ui.OnDocumentClickListener;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.ArrayList;

/**
 * Shows each document's name and size. A tap on a row goes to the listener with the row's
 * position.
 */
public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.DocumentViewHolder> {
    private Context context;
    private OnDocumentClickListener listener;
    private ArrayList<DocumentList> documents;

    public DocumentListAdapter(Context context, OnDocumentClickListener listener, ArrayList<DocumentList> documents) {
        this.context = context;
        this.listener = listener;
        this.documents = documents;
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DocumentViewHolder(LayoutInflater.from(context).inflate(R.layout.document_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        DocumentList document = documents.get(position);
        // The tag is reset on every bind, so a reused row reports the position it currently shows.
        holder.itemView.setTag(position);
        holder.fileName.setText(document.getUploadFileName());
        // The byte count is shown in short units such as 1.2 MB, formatted for the context's
        // locale.
        holder.fileSize.setText(Formatter.formatShortFileSize(context, document.getUploadFileSize()));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return documents != null ? documents.size() : 0;
    }

    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        ApplicationTextView fileName;
        ApplicationTextView fileSize;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.txtFileName);
            fileSize = itemView.findViewById(R.id.txtFileSize);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row that was never bound has no tag, so its clicks are ignored.
                    if (view.getTag() != null) {
                        listener.onDocumentItemClick(view, (int) view.getTag(), documents);
                    }
                }
            });
        }
    }
}
