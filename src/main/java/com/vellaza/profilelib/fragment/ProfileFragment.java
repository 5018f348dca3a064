/*
 * Fills two text views from PreferenceHelper each time the view is created, and asks the host
 * ProfileActivity to open the editor. The values are read only once, so changes appear only when
 * the view is built again.
 */
package com.vellaza.profilelib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.language.widget.ApplicationTextView;
import com.vellaza.profilelib.R;
import com.vellaza.profilelib.activity.ProfileActivity;

/**
 * Shows the signed-in user's name and mobile number, as kept in the session.
 */
public class ProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Null values leave the views empty.
        PreferenceHelper preferences = new PreferenceHelper(getActivity());
        ((ApplicationTextView) view.findViewById(R.id.txtProfileName)).setText(preferences.getString(PreferenceHelper.NAME));
        ((ApplicationTextView) view.findViewById(R.id.txtProfileMobile)).setText(preferences.getMobileNumber());
        // The host must be a ProfileActivity, or the cast throws ClassCastException on the tap.
        view.findViewById(R.id.btnEditProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProfileActivity) getActivity()).showEditProfile(false);
            }
        });
        return view;
    }
}
