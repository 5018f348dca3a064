/*
 * Reads and writes the same PreferenceHelper.NAME key that ProfileFragment shows, so the profile
 * shows an edit once its view is rebuilt after the pop.
 */
package com.vellaza.profilelib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.language.widget.ApplicationTextInputEditText;
import com.vellaza.profilelib.R;

/**
 * Lets the user change the name kept in the session. Save stores it and goes back to the profile.
 * With "SCROOLL_END" true the form opens scrolled to its end.
 */
public class EditProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        final PreferenceHelper preferences = new PreferenceHelper(getActivity());
        final ApplicationTextInputEditText nameText = view.findViewById(R.id.edtProfileName);
        // A missing name gives null, which leaves the field empty.
        nameText.setText(preferences.getString(PreferenceHelper.NAME));
        view.findViewById(R.id.btnSaveProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is saved as typed, empty text included; popBackStack reverses the last
                // back-stack transaction.
                preferences.putString(PreferenceHelper.NAME, nameText.getText().toString());
                getParentFragmentManager().popBackStack();
            }
        });
        // Arguments are optional; without them or without the flag, the form opens at the top.
        if (getArguments() != null && getArguments().getBoolean("SCROOLL_END")) {
            final NestedScrollView scrollView = view.findViewById(R.id.scrollEditProfile);
            // Posted so that the scroll runs after layout; before layout the view has no height,
            // and fullScroll would not reach the end.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
        return view;
    }
}
