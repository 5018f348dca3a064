/*
 * Gives every screen the same setup in onCreate: it shows the subclass's layout, turns that
 * layout's toolbar into the action bar, reads the client key and language code from string
 * resources, and builds a drawer with two module entries. Subclasses supply getLayoutId, must call
 * super.onCreate before using the protected fields, and call setCurrentModuleId afterwards to mark
 * their entry. A tap on an entry goes through openModule, which starts that module's activity.
 */
package com.vellaza.baselib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.vellaza.baselib.util.PreferenceHelper;
import com.vellaza.profilelib.activity.ProfileActivity;
import com.vellaza.taskallocationlib.activity.TaskMainActivity;

/**
 * Base of the app's screens. It shows the screen's layout, makes the layout's toolbar the action
 * bar and builds the navigation drawer that opens the app's modules.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Used as drawer item identifiers and as the keys that openModule and setCurrentModuleId
     * compare against.
     */
    public static final long TASK_ALLOCATION_MODULE_ID = 11L;
    public static final long PROFILE_MODULE_ID = 12L;

    protected Drawer result;
    protected Toolbar toolbar;
    protected PreferenceHelper preferences;
    protected String clientKey;
    protected String languageCode;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Must come after setContentView, since the toolbar is looked up in the inflated layout;
        // the drawer below also uses it.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferences = new PreferenceHelper(this);
        clientKey = getString(R.string.client_key);
        languageCode = getString(R.string.language_code);

        result = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withSelectedItemByPosition(-1)
                .addDrawerItems(
                        new PrimaryDrawerItem().withIdentifier(TASK_ALLOCATION_MODULE_ID).withName(R.string.drawer_task_allocation),
                        new PrimaryDrawerItem().withIdentifier(PROFILE_MODULE_ID).withName(R.string.title_activity_profile))
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        openModule(drawerItem.getIdentifier());
                        // false does not consume the click, so the drawer library still runs its
                        // default handling.
                        return false;
                    }
                })
                .build();
    }

    private void openModule(long moduleId) {
        if (moduleId == TASK_ALLOCATION_MODULE_ID) {
            Intent intent = new Intent(this, TaskMainActivity.class);
            // With both flags, an existing TaskMainActivity in the back stack is brought forward
            // and the screens above it are finished, instead of a second copy being stacked.
            // ProfileActivity gets a new instance on every tap.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (moduleId == PROFILE_MODULE_ID) {
            startActivity(new Intent(this, ProfileActivity.class));
        }
    }

    /**
     * Marks the drawer item of the module this screen belongs to.
     */
    protected void setCurrentModuleId(long moduleId) {
        // false keeps the drawer from firing its click listener, so marking the entry does not
        // start the module again. result exists only after onCreate.
        result.setSelection(moduleId, false);
    }

    /**
     * The server refused the stored session: it is cleared and the user is told to sign in again.
     */
    protected void onUnauthorized() {
        // Only the stored session is cleared; the current screen stays open.
        preferences.clearSession();
        Toast.makeText(this, getString(R.string.session_expired), Toast.LENGTH_LONG).show();
    }

    protected void onNotFound() {
        Toast.makeText(this, getString(R.string.nothing_found), Toast.LENGTH_SHORT).show();
    }
}
