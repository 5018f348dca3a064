/*
 * Binds a list of image URLs to image_gallery_item rows. Each bind clears the row's image, then
 * downloads and decodes the bitmap on a background pool shared by all instances. The result is
 * posted back to the main thread and shown only if the row still carries the same URL as its tag.
 */
package com.vellaza.baselib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellaza.baselib.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a task's images in a row, each loaded from its URL off the main thread.
 */
public class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.ImageViewHolder> {
    /**
     * Static, so all adapters share these two threads: at most two downloads run at once, and
     * later binds wait in the queue.
     */
    private static final ExecutorService loader = Executors.newFixedThreadPool(2);
    /**
     * Posting through this handler moves the view update onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private List<String> imageUrls;

    public ImageGalleryAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.image_gallery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        final String url = imageUrls.get(position);
        // The tag keeps a recycled row from showing an image that was loaded for its earlier URL.
        holder.image.setTag(url);
        // Clears the old bitmap at once, so a reused row stays blank rather than stale until its
        // own image arrives.
        holder.image.setImageDrawable(null);
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap, from a failed download or undecodable data, leaves the
                        // row blank.
                        if (bitmap != null && url.equals(holder.image.getTag())) {
                            holder.image.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap loadBitmap(String url) {
        // The stream is closed whether or not decoding succeeds; any IOException, a malformed URL
        // included, turns into null.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return imageUrls != null ? imageUrls.size() : 0;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imgGallery);
        }
    }
}
