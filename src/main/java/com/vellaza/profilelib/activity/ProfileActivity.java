package com.vellaza.profilelib.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.ui.ProgressDialogHelper;
import com.vellaza.profilelib.R;
import com.vellaza.profilelib.fragment.EditProfileFragment;
import com.vellaza.profilelib.fragment.ProfileFragment;

/**
 * ProfileActivity contains the user details which is used to retrieve or edit the profile data
 * from the user.
 */

public final class ProfileActivity extends BaseActivity {

    /**
     * Must follow super.onCreate, because result and toolbar are inherited fields read right
     * after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        result.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        // The toolbar has to be installed before getSupportActionBar is read, or that call may
        // return no bar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_profile;
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbar.setTitle(getResources().getString(R.string.title_activity_profile));
        // Only an empty frame gets a ProfileFragment, so a return to the screen keeps the fragment
        // that was showing.
        if (getSupportFragmentManager().findFragmentById(R.id.framelayout) == null)
            replaceFragment(new ProfileFragment(), "Profile", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the activity only when ProfileFragment is showing. From any other fragment
        // in the frame, the fragment manager's back stack is popped instead.
        if (id == android.R.id.home) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.framelayout);
            if (current instanceof ProfileFragment) {
                finish();
            } else {
                getSupportFragmentManager().popBackStack();
            }

        } else if (id == R.id.action_edit) {

            EditProfileFragment editProfile = new EditProfileFragment();

            if (!(getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof EditProfileFragment)) {
                replaceFragment(editProfile, "EditProfile", true);
            }

        }

        // Both branches still fall through to the base handler, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows EditProfileFragment the way replaceFragment does, but passes the caller's scroll flag.
     * "EditProfile" is used as both the fragment tag and the back stack name.
     */
    public final void showEditProfile(boolean scrollToEnd) {

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);

        final EditProfileFragment editProfileFragment = new EditProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean("SCROOLL_END", scrollToEnd);
        args.putString("CURRENT_LOCALE", languageCode);
        editProfileFragment.setArguments(args);

        transaction.replace(R.id.framelayout, editProfileFragment, "EditProfile");
        transaction.addToBackStack("EditProfile");
        transaction.commit();

    }

    @Override
    public void onBackPressed() {

        // Fragments other than these two get no handling, and super is not called, so back does
        // nothing for them.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.framelayout);
        if (current instanceof ProfileFragment) {
            finish();
        } else if (current instanceof EditProfileFragment) {
            getSupportFragmentManager().popBackStack();
        }

    }

    /**
     * Any arguments the fragment already had are replaced, and SCROOLL_END is always false here.
     * Every call is added to the back stack under the given tag.
     */
    public final void replaceFragment(Fragment fragment, String tag, boolean bool) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);

        Bundle args = new Bundle();
        args.putBoolean("SCROOLL_END", false);
        args.putString("CURRENT_LOCALE", languageCode);

        fragment.setArguments(args);

        transaction.replace(R.id.framelayout, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }


    @Override
    protected void onPause() {
        // Runs before the base pause, so the dialog helper is dismissed while the activity is
        // still in the foreground.
        ProgressDialogHelper.dismiss();
        super.onPause();
    }

}
