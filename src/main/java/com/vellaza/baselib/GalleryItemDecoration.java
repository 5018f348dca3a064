/*
 * Reads the gallery_spacing dimension once, in pixels, and adds it to the right of every item of a
 * RecyclerView, the last one included.
 */
package com.vellaza.baselib;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap after each image of a horizontal gallery.
 */
public class GalleryItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GalleryItemDecoration(Context context) {
        spacing = context.getResources().getDimensionPixelSize(R.dimen.gallery_spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The other sides keep the zero that RecyclerView passes in.
        outRect.right = spacing;
    }
}
