/*
 * Shows a guide screen once per key. The caller's arguments must hold a layout id and a guide key.
 * onCreate records the key through PreferenceHelper, and onCreateView inflates the layout with a
 * tap listener that dismisses the dialog.
 */
package com.vellaza.baselib.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.vellaza.baselib.util.PreferenceHelper;

/**
 * Shows the guide layout given in "LAYOUT" and records that the guide named in "guide_for" has
 * been shown, so that it shows only once. A tap closes it.
 */
public class GuideDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is recorded before the view appears, so the guide counts as shown even if it is
        // closed at once; getArguments must not be null here.
        new PreferenceHelper(getActivity()).setGuideShown(getArguments().getString("guide_for"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getArguments().getInt("LAYOUT"), container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
