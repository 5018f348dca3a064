/*
 * Callback for a tap on an attachment; it passes the tapped view, its position and the whole list.
 */
package com.vellaza.baselib.ui;

import android.view.View;

import com.vellaza.baselib.model.DocumentList;

import java.util.ArrayList;

public interface OnDocumentClickListener {
    void onDocumentItemClick(View view, int position, ArrayList<DocumentList> documentList);
}
