/*
 * Keeps one static ProgressDialog. show dismisses any earlier dialog before creating a new one,
 * and dismiss may be called any number of times.
 */
package com.vellaza.baselib.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.vellaza.baselib.R;

/**
 * One modal progress dialog for the app: show replaces any dialog still showing.
 */
public class ProgressDialogHelper {
    private static ProgressDialog progressDialog;

    public static void show(Context context) {
        dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        // The dialog cannot be cancelled, so back presses do nothing and only dismiss closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismiss() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
