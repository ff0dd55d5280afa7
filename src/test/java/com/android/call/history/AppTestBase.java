/*
 * Shared base for the app's Robolectric tests. One stub LMS server answers every test of a
 * subclass: it starts before the first test and stops after the last. Before each test the app's
 * preferences are aimed at that server and the static screen flags in AppConstants are reset.
 * Tests then drive screens on the main looper and use waitFor to let Retrofit answers arrive. The
 * login helpers, launch, show and started build on this, so a test logs in first, then opens
 * screens and reads what they started.
 */
package com.android.call.history;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.constants.AppConstants;
import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import lmsstub.LmsStubServer;
import retrofit2.Retrofit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test class against its own stub LMS server on 127.0.0.1, with the app's server
 * setting pointed at it and the phone's own number set as the launcher stores it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The phone's own number: stored under PREF_USER_MOBILE_NO_1 before each test, typed as the
     * executive's phone at login, and expected as the device number of calls kept offline.
     */
    public static final String DEVICE_NUMBER = "9876500000";
    /**
     * Static so that one server, started in startServer, answers every test of a subclass;
     * stopServer stops it after the last one.
     */
    protected static LmsStubServer server;
    /**
     * Set afresh in pointAppAtServer before each test.
     */
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LmsStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        // Retrofit picks its Android platform, whose callbacks run on the main looper, only on a
        // VM named Dalvik; Robolectric runs on the JVM, so Retrofit is set up under that name.
        String vm = System.getProperty("java.vm.name");
        // The builder is made only so that Retrofit looks up its platform while the property reads
        // Dalvik; the real name is put back at once, so nothing else sees the change.
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        // Rewritten before every test, so a test that points the app elsewhere through ownServer
        // affects only itself.
        app = RuntimeEnvironment.getApplication();
        Pref.setValue(app, AppConstants.SERVER_URL, server.baseUrl());
        Pref.setValue(app, AppConstants.PREF_USER_MOBILE_NO_1, DEVICE_NUMBER);
        // These AppConstants fields are static and screens set them as they run, so they are
        // cleared here to keep one test's state from reaching the next.
        AppConstants.CALL_NOTE_SCREEN_TYPE = "";
        AppConstants.IS_OPEN_LMS_SCREEN = false;
        AppConstants.IS_START_AUTO_FEATURES = false;
        AppConstants.IS_UPDATE_LMS_NOTE_AND_STATUS = false;
    }

    /** Turns the phone's network on or off, as the app's connection check sees it. */
    protected void setNetwork(boolean on) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null active network reads as no connection; a connected Wi-Fi info reads as online.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    /**
     * Points the app at a server of the test's own, seeded afresh: stopping it drops the
     * connection of the screens built against it, as a lost network does.
     */
    protected LmsStubServer ownServer() throws Exception {
        // The returned server belongs to the caller, who stops it; the class's server keeps
        // running beside it.
        LmsStubServer own = LmsStubServer.start();
        Pref.setValue(app, AppConstants.SERVER_URL, own.baseUrl());
        return own;
    }

    /** Runs the main looper until the condition holds: Retrofit answers on it. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline ten seconds from now.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs every task posted to the main looper so far, Retrofit callbacks included,
            // before the condition is checked; the short sleep then lets replies still in flight
            // arrive.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Throws AssertionError, failing the test, when the deadline passes with the condition
        // still false.
        fail("condition not met in time");
    }

    /** Logs in as warehouse 1 (the spinner's first entry) through the warehouse login screen. */
    protected void loginAsWarehouse() throws Exception {
        LoginWareHouseActivity login = launch(LoginWareHouseActivity.class);
        // Submitting waits until the warehouse spinner has its adapter, which the screen sets once
        // its list is loaded.
        waitFor(() -> login.spinner_ware_house.getAdapter() != null);
        login.etPassword.setText("wh1pass");
        login.findViewById(R.id.btnSubmit).performClick();
        // Login counts as done once the ISLOGGEDIN preference turns true.
        waitFor(() -> Pref.getValue(app, AppConstants.ISLOGGEDIN, false));
    }

    /** Logs in as executive 9876500000 of warehouse 1 through the executive login screen. */
    protected void loginAsExecutive() throws Exception {
        LoginExecutiveActivity login = launch(LoginExecutiveActivity.class);
        waitFor(() -> login.spinner_ware_house.getAdapter() != null);
        ((EditText) login.findViewById(R.id.etPhone)).setText(DEVICE_NUMBER);
        ((EditText) login.findViewById(R.id.etPassword)).setText("ravi123");
        login.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> Pref.getValue(app, AppConstants.ISLOGGEDIN, false));
    }

    /** The message of the alert dialog shown last, or null when none is showing. */
    protected static String alertMessage() {
        // ShadowDialog keeps the last dialog created; a dismissed one reads as none.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // AlertDialog shows its message in android.R.id.message; a dialog without that view yields
        // null.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup drives the activity through create, start, resume and becoming visible, so its
        // views are ready when this returns.
        return controller.setup().get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        // An explicit intent for the class with no extras.
        return launch(type, new Intent(app, type));
    }

    /** Opens a drawer item's screen on the dashboard. */
    protected static void show(DashboardActivity dashboard, int itemId) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Commits the fragment swap the menu action queued, so current reads the new screen at
        // once.
        dashboard.getSupportFragmentManager().executePendingTransactions();
    }

    /** The screen the dashboard shows. */
    protected static Fragment current(DashboardActivity dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** A scroll that starts and stops: the list's scroll-state listeners fire. */
    protected static void scroll(RecyclerView list) {
        // The fling puts the list into a settling state and stopScroll brings it back to idle, so
        // the listeners see both changes.
        list.fling(0, 8000);
        list.stopScroll();
    }

    /** Measures and lays out a view as on a phone screen of the given height. */
    protected static void layout(View view, int height) {
        // Both specs are EXACTLY, so the view takes a width of exactly 1080 pixels and the given
        // height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** The activity that the given one started last, as its intent. */
    protected static Intent started(Activity activity) {
        // Each call removes the intent it returns from the queue; null means nothing more was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }
}
