/*
 * Hosts the app's main navigation: a drawer whose fragment items go through showScreen, which gets
 * a fresh fragment from newScreen, replaces frame_container and updates currentItemId, the title
 * and the checked item. The two toolbar icons reach the fragments through static fields in
 * AppConstants, so they are assigned before the first showScreen. The online icon reloads the
 * current screen by rebuilding its fragment. The local icon uploads calls kept in the local
 * database on a background task and deletes the rows the server accepted. On start the activity
 * also records the device's own number and opens the login chooser when no login type is stored.
 */
package com.android.call.history;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.call.history.constants.AppConstants;
import com.android.call.history.dao.DatabaseClient;
import com.android.call.history.dao.TaskDao;
import com.android.call.history.fragments.AllCallsFragment;
import com.android.call.history.fragments.CustomerCallsLogFragment;
import com.android.call.history.fragments.CustomerListFragment;
import com.android.call.history.fragments.DashboardCallSummaryFragment;
import com.android.call.history.fragments.DeviceCallLogFragment;
import com.android.call.history.fragments.InComingCallsFragment;
import com.android.call.history.fragments.LMSDashboardFragment;
import com.android.call.history.fragments.MissedCallsFragment;
import com.android.call.history.fragments.NeverAttendCallsFragment;
import com.android.call.history.fragments.NotPickCallsFragment;
import com.android.call.history.fragments.OutGoingCallsFragment;
import com.android.call.history.fragments.RejectedCallsFragment;
import com.android.call.history.model.OfflineAddCallVO;
import com.android.call.history.model.SendCallRequestVO;
import com.android.call.history.utils.CommonUtils;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a drawer with every screen of the app. Drawer items either swap the fragment in
 * frame_container (its title goes to the toolbar) or start another activity.
 */
public class DashboardActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    public DrawerLayout drawer;
    public NavigationView navigationView;
    public FrameLayout mHeaderLayout;
    public Toolbar mToolbar;
    public TextView mTvTitle;
    public ImageView ivSyncData, ivLocalSyncData;
    /**
     * Drawer item of the screen shown; the sync icon reloads it.
     */
    public int currentItemId = R.id.nav_call_summary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // Runs after super.onCreate has already read mobileNoSelect, which is why saveLineNumber
        // also writes the field itself when it stores a number.
        saveLineNumber();

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        mHeaderLayout = findViewById(R.id.toolbar);
        mToolbar = mHeaderLayout.findViewById(R.id.tl_toolbar);
        mTvTitle = findViewById(R.id.toolbar_title);
        ivSyncData = mHeaderLayout.findViewById(R.id.ivSyncData);
        ivLocalSyncData = mHeaderLayout.findViewById(R.id.ivLocalSyncData);
        // The fragments read these statics in their onCreate, so they are set before any is made.
        AppConstants.ivSyncDataGlobal = ivSyncData;
        AppConstants.ivLocalSyncData = ivLocalSyncData;

        // setupToolbar needs drawer and mToolbar, so it comes after the view lookups.
        setupToolbar();
        navigationView.setNavigationItemSelectedListener(this);

        ivSyncData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilding the fragment through showScreen is the whole reload: newScreen always
                // returns a new instance, and that instance loads its data again.
                showScreen(currentItemId);
            }
        });
        ivLocalSyncData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendKeptCalls();
            }
        });

        // On a recreation the FragmentManager restores the fragment that was showing, so the
        // summary is only put in on a fresh start.
        if (savedInstanceState == null) {
            showScreen(R.id.nav_call_summary);
        }

        // Until a login type is chosen (warehouse, executive or skip), the chooser opens on top.
        if (Pref.getValue(this, AppConstants.LOGIN_TYPE, "").equalsIgnoreCase("")) {
            startActivity(new Intent(this, LoginTitleActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A summary tile's list hides the rows' note icons; back here the call lists show them.
        AppConstants.IS_OPEN_LMS_SCREEN = false;
    }

    /**
     * Stores the phone's line-1 number as the user's number, once. Without the permission or a
     * number nothing is stored.
     */
    private void saveLineNumber() {
        // A number that is already stored is never overwritten.
        if (!Pref.getValue(this, AppConstants.PREF_USER_MOBILE_NO_1, "").equalsIgnoreCase("")) {
            return;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number throws SecurityException without the phone-state permission, and it
            // may return null or blank when the SIM holds no number; in each of these cases
            // nothing is stored.
            String number = telephonyManager != null ? telephonyManager.getLine1Number() : null;
            if (number != null && !number.trim().equalsIgnoreCase("")) {
                Pref.setValue(this, AppConstants.PREF_USER_MOBILE_NO_1, number.trim());
                mobileNoSelect = number.trim();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts each call kept offline (table OfflineAddCallVO) and deletes the rows the server took;
     * refused rows stay for a later try. The note and SIM are not kept, so they go empty.
     */
    private void sendKeptCalls() {
        // Without a network nothing is read from the table, and the user gets the no-connection
        // alert instead.
        if (!isNetConnected(this)) {
            CommonUtils.showAlertNoInternetConnection(this);
            return;
        }
        // Network calls are not allowed on the main thread, so the whole upload runs in
        // doInBackground and only the toast comes back in onPostExecute.
        class SendTask extends AsyncTask<Void, Void, Integer> {

            @Override
            protected Integer doInBackground(Void... voids) {
                TaskDao dao = DatabaseClient.getInstance(DashboardActivity.this).getAppDatabase().taskDao();
                List<OfflineAddCallVO> sent = new ArrayList<OfflineAddCallVO>();
                for (OfflineAddCallVO row : dao.getAll()) {
                    try {
                        // execute() runs synchronously here, sending one request per row in the
                        // order dao.getAll returns them. body() is null for a non-success HTTP
                        // reply, so such rows are kept, and so are rows whose request throws
                        // IOException.
                        SendCallRequestVO reply = apiListeners.SendCallRequest(row.getAction(), row.getWh_id(), register_device_id, row.getLead_no(), "", row.getDevice_number(), row.getCall_type(), row.getCaller_number(), row.getCaller_name(), row.getDuration(), row.getTime(), AppConstants.APP_VERSION_CODE, "").execute().body();
                        // Only a status of "ok", in any letter case, counts as accepted. For
                        // example, with three kept rows where the second reply carries another
                        // status, that row stays in the table and the toast reports 2.
                        if (reply != null && "ok".equalsIgnoreCase(reply.getStatus())) {
                            sent.add(row);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The accepted rows are deleted in one call after the loop; when none were
                // accepted the list is empty and the table is left unchanged.
                dao.delete(sent);
                return sent.size();
            }

            @Override
            protected void onPostExecute(Integer count) {
                // count is the number of rows accepted and deleted, not the number of rows tried.
                Toast.makeText(DashboardActivity.this, getString(R.string.saved_calls_sent, count), Toast.LENGTH_SHORT).show();
            }
        }
        new SendTask().execute();
    }

    private void setupToolbar() {
        // setSupportActionBar makes getSupportActionBar non-null; the built-in title is turned off
        // because mTvTitle shows the screen name.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toggle turns the toolbar's navigation icon into the drawer button, and syncState
        // draws that icon for the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * The fragment of a drawer item, or null for items that are not fragments.
     */
    private Fragment newScreen(int itemId) {
        // Items that are not listed here, such as nav_auto_call and nav_login, get null and are
        // handled in onNavigationItemSelected.
        switch (itemId) {
            case R.id.nav_call_summary:
                return new DashboardCallSummaryFragment();
            case R.id.nav_all_calls:
                return new AllCallsFragment();
            case R.id.nav_incoming_calls:
                return new InComingCallsFragment();
            case R.id.nav_outgoing_calls:
                return new OutGoingCallsFragment();
            case R.id.nav_missed_calls:
                return new MissedCallsFragment();
            case R.id.nav_rejected_calls:
                return new RejectedCallsFragment();
            case R.id.nav_never_attended_calls:
                return new NeverAttendCallsFragment();
            case R.id.nav_not_pick_calls:
                return new NotPickCallsFragment();
            case R.id.nav_customer_call_log:
                return new CustomerCallsLogFragment();
            case R.id.nav_customers:
                return new CustomerListFragment();
            case R.id.nav_lms_dashboard:
                return new LMSDashboardFragment();
            case R.id.nav_device_call_log:
                return new DeviceCallLogFragment();
            default:
                return null;
        }
    }

    /**
     * Puts a new instance of the item's fragment in frame_container and its title in the toolbar.
     * Returns false when the item has no fragment.
     */
    public boolean showScreen(int itemId) {
        Fragment fragment = newScreen(itemId);
        if (fragment == null) {
            return false;
        }
        // Both sync icons show on every screen; the screens that don't want them hide them in
        // their onCreate, which runs after this.
        ivSyncData.setVisibility(View.VISIBLE);
        ivLocalSyncData.setVisibility(View.VISIBLE);
        // replace removes whatever fragment the container held, so only one screen fragment lives
        // there at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        // Set only when a fragment was shown, so the sync icon never tries to reload an item that
        // opens an activity.
        currentItemId = itemId;
        MenuItem item = navigationView.getMenu().findItem(itemId);
        // An id with no menu item still shows its fragment, but the title and the checked item
        // stay as they were.
        if (item != null) {
            mTvTitle.setText(item.getTitle());
            navigationView.setCheckedItem(itemId);
        }
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        boolean shown = false;
        int id = item.getItemId();
        if (id == R.id.nav_auto_call) {
            // The static flag is the only hint passed from here, and it is set before
            // startActivity so it is already in place when that activity starts.
            AppConstants.IS_OPEN_AUTO_START_CALL_DESIGN = true;
            startActivity(new Intent(this, AutoCallUpdateNoteActivity.class));
        } else if (id == R.id.nav_login) {
            startActivity(new Intent(this, LoginTitleActivity.class));
        } else {
            shown = showScreen(id);
        }
        // The drawer closes for every item, whether it shows a screen or starts an activity.
        drawer.closeDrawer(GravityCompat.START);
        // Only fragment items become the checked item; activities leave the current one checked.
        return shown;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only leaves the activity when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
