/*
 * doInBackground copies the stream from params[0] into file params[2] inside folder params[1] on a
 * worker thread. onPostExecute then shows a toast on the main thread, naming the file or reporting
 * failure. A null result is the only failure signal passed between the two steps.
 */
package com.vellaza.baselib.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.vellaza.baselib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a file off the main thread. execute takes the URL, the target folder, which is
 * created when missing, and the file name; the user is told when it is done.
 */
public class DownloadFileTask extends AsyncTask<String, Void, File> {
    private Context context;

    public DownloadFileTask(Context context) {
        this.context = context;
    }

    @Override
    protected File doInBackground(String... params) {
        File folder = new File(params[1]);
        File file = new File(folder, params[2]);
        // The mkdirs result is not checked; if the folder is still missing, opening the output
        // stream throws, and the catch handles it.
        folder.mkdirs();
        try (InputStream in = new URL(params[0]).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (IOException e) {
            // Deletes any partly written file, so a failed download leaves nothing behind.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            Toast.makeText(context, context.getString(R.string.download_complete, file.getName()), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
