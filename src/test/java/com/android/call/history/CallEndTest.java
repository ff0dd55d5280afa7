/*
 * A fake call log provider and two SIM subscriptions are installed before each test, and the Room
 * table of kept calls is emptied. Tests add rows to the log, then send phone-state broadcasts
 * through phone(), which idles the main looper so that the receiver has acted by the time it
 * returns. The activity intent the receiver started is then read from the application's queue and
 * launched. Saved calls are checked by reading them back from the stub server with the app's own
 * API client; kept calls are checked by reading the Room table off the main thread through onDb.
 */
package com.android.call.history;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.adapter.LocalCallListAdapter;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.dao.DatabaseClient;
import com.android.call.history.dao.TaskDao;
import com.android.call.history.fragments.DeviceCallLogFragment;
import com.android.call.history.model.AutoCallListVO;
import com.android.call.history.model.GetCallDetailVO;
import com.android.call.history.model.OfflineAddCallVO;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After a call: the phone-state receiver, the call-end screens, calls kept offline and sent from
 * the dashboard's local-sync icon, and the device call log screen.
 */
public class CallEndTest extends AppTestBase {

    /** The device's call log: a table the app reads through CallLog.Calls.CONTENT_URI. */
    public static class FakeCallLog extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) makes an in-memory database, so each provider set up in
         * deviceWithCallLog starts empty.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names are the values of the CallLog.Calls constants that addCall writes and
            // the app reads; subscription_id is the column PHONE_ACCOUNT_ID names.
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, type INTEGER,"
                    + " date INTEGER, duration INTEGER, subscription_id TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri is ignored: every query reads the one calls table with the caller's
            // projection, selection and sort order.
            return db.query("calls", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the uri, the usual way a content provider reports an
            // insert.
            return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Rows are never removed or changed; the tests only add calls.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Taken once, when the class loads, so the dates written into the log and the expected time
     * texts come from the same instant.
     */
    private static final long NOW = System.currentTimeMillis();
    /**
     * The time text the app shows and sends for a call, in English so that month names match.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);

    @Before
    public void deviceWithCallLog() throws Exception {
        // Registering under CallLog.AUTHORITY routes CallLog.Calls.CONTENT_URI, for the app and
        // for addCall alike, to a new FakeCallLog, so each test starts with an empty log.
        Robolectric.setupContentProvider(FakeCallLog.class, CallLog.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        ShadowSubscriptionManager subscriptions = shadowOf(app.getSystemService(SubscriptionManager.class));
        subscriptions.setReadPhoneStatePermission(true);
        // Two SIMs: subscription 3 in slot 0 and subscription 7 in slot 1, so a call with
        // PHONE_ACCOUNT_ID "3" shows as SIM 1 and one with "7" as SIM 2.
        subscriptions.setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0).buildSubscriptionInfo(),
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1).buildSubscriptionInfo());
        // The kept-calls table is emptied so that each test counts only its own rows.
        onDb(() -> {
            dao().delete(dao().getAll());
            return null;
        });
    }

    @Test
    public void outgoingCallToASavedContactOpensTheNoteScreenWithTheLastCall() {
        // 125 seconds give the duration 02:05.
        addCall("Kiran Shah", "9825012345", CallLog.Calls.OUTGOING_TYPE, 125, NOW - 1000, "7");
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Outgoing Call Started"));
        // The call ends: the receiver reads the newest log row and opens the note screen from the
        // application context, which needs FLAG_ACTIVITY_NEW_TASK.
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AddCallNoteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AppConstants.CALL_NOTE_SCREEN_TYPE_CALL_END, AppConstants.CALL_NOTE_SCREEN_TYPE);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Kiran Shah", intent.getStringExtra(AppConstants.LAST_CALL_PERSON_NAME));
        assertEquals("9825012345", intent.getStringExtra(AppConstants.LAST_CALL_PERSON_NUMBER));
        assertEquals("OUTGOING", intent.getStringExtra(AppConstants.LAST_CALL_PERSON_CALL_TYPE));
        assertEquals("02:05", intent.getStringExtra(AppConstants.LAST_CALL_PERSON_CALL_DURATION));
        assertEquals(TIME.format(new Date(NOW - 1000)), intent.getStringExtra(AppConstants.LAST_CALL_PERSON_CALL_TIME));
        assertEquals("SIM 2", intent.getStringExtra(AppConstants.LAST_CALL_SIM_TYPE));

        AddCallNoteActivity note = launch(AddCallNoteActivity.class, intent);
        assertEquals("Write Note", text(note, R.id.toolbar_title));
        assertEquals("Kiran Shah", note.tvName.getText().toString());
        assertEquals("OUTGOING", note.tvCallType.getText().toString());
    }

    @Test
    public void everyCallEndOpensOnceAndUnknownNumbersGoToSaveAsLead() {
        // Unanswered incoming call from an unknown number: the save-as-lead screen, no counter.
        addCall(null, "9811122233", CallLog.Calls.MISSED_TYPE, 0, NOW - 5000, "3");
        phone(TelephonyManager.EXTRA_STATE_RINGING, "9811122233");
        phone(TelephonyManager.EXTRA_STATE_IDLE, "9811122233");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ringing but no pickup9811122233"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AddSaveNumberActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("MISSED", intent.getStringExtra(AppConstants.LAST_CALL_PERSON_CALL_TYPE));
        assertEquals("SIM 1", intent.getStringExtra(AppConstants.LAST_CALL_SIM_TYPE));
        // The "call" preference counts answered calls only, so a missed one leaves it at 0.
        assertEquals(0, Pref.getValue(app, "call", 0));
        AddSaveNumberActivity save = launch(AddSaveNumberActivity.class, intent);
        assertEquals("9811122233", save.etMobile.getText().toString());

        // The same state told twice (the phone sends it once with and once without the number).
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // A second idle with no change of state opens nothing more.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Answered incoming call: the counter goes up and the newest call of the log is used.
        addCall("Kiran Shah", "9825012345", CallLog.Calls.INCOMING_TYPE, 61, NOW - 1000, null);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "9825012345");
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "9825012345");
        phone(TelephonyManager.EXTRA_STATE_IDLE, "9825012345");
        assertEquals(1, Pref.getValue(app, "call", 0));
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AddCallNoteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("INCOMING", intent.getStringExtra(AppConstants.LAST_CALL_PERSON_CALL_TYPE));
        assertEquals("01:01", intent.getStringExtra(AppConstants.LAST_CALL_PERSON_CALL_DURATION));
        assertEquals("", intent.getStringExtra(AppConstants.LAST_CALL_SIM_TYPE));

        // Without the call log permission there is no last call, so nothing opens.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void autoCallEndOpensTheFeedbackScreenOnceThenCallsGoBackToTheNoteScreen() throws Exception {
        loginAsExecutive();
        // The auto call state is set by hand: one lead, the position already past it as after
        // dialling it, and both flags on.
        AppConstants.dataArrayListAutoCall = new ArrayList<>();
        AppConstants.dataArrayListAutoCall.add(new Gson().fromJson(
                "{\"phone\":\"9825011111\",\"customer\":\"Meera Joshi\",\"lead_no\":\"1001\"}", AutoCallListVO.Data.class));
        AppConstants.positionAutoCall = 1;
        AppConstants.IS_OPEN_AUTO_START_CALL_DESIGN = true;
        AppConstants.IS_START_AUTO_FEATURES = true;
        addCall("Meera Joshi", "9825011111", CallLog.Calls.OUTGOING_TYPE, 40, NOW - 1000, "3");
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AutoCallUpdateNoteActivity.class.getName(), intent.getComponent().getClassName());
        // The receiver clears the flag as it opens the feedback screen, so the next call end is
        // handled as an ordinary call.
        assertFalse(AppConstants.IS_OPEN_AUTO_START_CALL_DESIGN);
        AutoCallUpdateNoteActivity feedback = launch(AutoCallUpdateNoteActivity.class, intent);
        assertEquals(View.VISIBLE, feedback.RLFeedbackScreen.getVisibility());
        assertEquals("Meera Joshi", feedback.tvName.getText().toString());
        assertEquals("Lead No.: 1001", feedback.tvLMSLeadNo.getText().toString());

        // The auto call is over: an ordinary call after it gets the note screen.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(AddCallNoteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noteAfterACallIsSavedOnTheServerWithItsNote() throws Exception {
        loginAsExecutive();
        AddCallNoteActivity note = noteScreenAfterCall("9825012345");
        // An empty note is refused before anything is sent, and the screen stays open.
        note.btnSubmit.performClick();
        assertEquals("Please enter note", String.valueOf(note.etCallNote.getError()));
        assertFalse(note.isFinishing());

        note.etCallNote.setText("Wants a quote for 40 boxes");
        note.btnSubmit.performClick();
        // The screen finishes once the server answers the save.
        waitFor(() -> note.isFinishing());
        assertEquals("Call saved successfully", ShadowToast.getTextOfLatestToast());

        // Reads the saved call back from the stub server through the app's own API client,
        // synchronously through execute, by device number and caller number; the first call of the
        // first entry is the one just saved.
        GetCallDetailVO.CallData saved = note.apiListeners.CallLog(AppConstants.FRAGMENT_API_CALL_ACTION, DEVICE_NUMBER,
                AppConstants.CALL_TYPE_OUTGOING, AppConstants.APP_VERSION_CODE, "9825012345", "", 1)
                .execute().body().getData().get(0).getCallData().get(0);
        assertEquals("Kiran Shah", saved.getCaller_name());
        assertEquals("Wants a quote for 40 boxes", saved.getNotes());
        assertEquals("02:05", saved.getDuration());
    }

    @Test
    public void offlineTheCallIsKeptInTheRoomTable() throws Exception {
        loginAsExecutive();
        // keepCallOffline turns the network off before submitting, so the call lands in the Room
        // table instead of on the server.
        OfflineAddCallVO row = keepCallOffline("9825012345");
        assertEquals("save_log", row.getAction());
        assertEquals("9825012345", row.getCaller_number());
        assertEquals("Kiran Shah", row.getCaller_name());
        assertEquals("OUTGOING", row.getCall_type());
        assertEquals("02:05", row.getDuration());
        assertEquals(TIME.format(new Date(NOW - 1000)), row.getTime());
        assertEquals(DEVICE_NUMBER, row.getDevice_number());
        // The executive's warehouse, the one an online save sends.
        assertEquals("1", row.getWh_id());
        // An ordinary call carries lead number "0".
        assertEquals("0", row.getLead_no());
    }

    @Test
    public void localSyncIconSendsTheKeptCallsAndKeepsTheRefusedOnes() throws Exception {
        loginAsExecutive();
        keepCallOffline("9825012345");
        // A second kept row, built by hand with call type "0"; the server turns it down, so it
        // must still be in the table after the sync.
        OfflineAddCallVO refused = new OfflineAddCallVO();
        refused.setAction("save_log");
        refused.setCaller_number("9825099888");
        refused.setCall_type("0");
        onDb(() -> {
            List<OfflineAddCallVO> rows = new ArrayList<>();
            rows.add(refused);
            dao().insert(rows);
            return null;
        });
        // The network is back on, so the kept calls can be sent.
        setNetwork(true);

        DashboardActivity dashboard = launch(DashboardActivity.class);
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_all_calls, 0);
        // The sync icon is held as a static view in AppConstants and is visible on the all-calls
        // screen.
        assertEquals(View.VISIBLE, AppConstants.ivLocalSyncData.getVisibility());
        AppConstants.ivLocalSyncData.performClick();
        // The toast counts only the calls the server took: one of the two.
        waitFor(() -> "Saved calls sent: 1".equals(ShadowToast.getTextOfLatestToast()));

        // The accepted row is deleted and the refused one remains.
        List<OfflineAddCallVO> left = onDb(() -> dao().getAll());
        assertEquals(1, left.size());
        assertEquals("9825099888", left.get(0).getCaller_number());
        // The sent call now reads back from the server under its caller number.
        GetCallDetailVO sent = dashboard.apiListeners.CallLog(AppConstants.FRAGMENT_API_CALL_ACTION, DEVICE_NUMBER,
                AppConstants.CALL_TYPE_OUTGOING, AppConstants.APP_VERSION_CODE, "9825012345", "", 1).execute().body();
        assertEquals("Kiran Shah", sent.getData().get(0).getCallData().get(0).getCaller_name());
    }

    @Test
    public void deviceCallLogScreenListsThePhonesCallsNewestFirst() {
        // Inserted oldest first, so the newest-first order checked below is not the insertion
        // order.
        addCall(null, "9811122233", CallLog.Calls.REJECTED_TYPE, 0, NOW - 60000, "3");
        // 3725 s is 1 h 2 min 5 s, shown as 1:02:05 with the hour unpadded.
        addCall("Kiran Shah", "9825012345", CallLog.Calls.OUTGOING_TYPE, 3725, NOW - 1000, "7");
        DeviceCallLogFragment screen = openDeviceCallLog();
        assertEquals(View.GONE, screen.getView().findViewById(R.id.RLNoRecordFound).getVisibility());
        assertEquals(2, screen.adapter.getItemCount());

        RecyclerView list = screen.mRecyclerView;
        // Rows are bound only once the list is measured and laid out; before that,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        LocalCallListAdapter.MyViewHolder first = (LocalCallListAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Kiran Shah", first.tvName.getText().toString());
        assertEquals("9825012345", first.mobile.getText().toString());
        assertEquals("OUTGOING", first.city.getText().toString());
        assertEquals("1:02:05", first.tvDuration.getText().toString());
        assertEquals("SIM 2", first.tvSimType.getText().toString());
        assertEquals(TIME.format(new Date(NOW - 1000)), first.time.getText().toString());
        LocalCallListAdapter.MyViewHolder second = (LocalCallListAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(1);
        // A call with no cached name hides the name row.
        assertEquals(View.GONE, second.tvName.getVisibility());
        assertEquals("REJECTED", second.city.getText().toString());

        // The call icon opens the dialler with the number through ACTION_DIAL, not a direct call.
        first.ivCall.performClick();
        Intent dial = started(screen.getActivity());
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9825012345", dial.getDataString());
    }

    @Test
    public void deviceCallLogShowsNoRecordWithoutCallsOrPermission() {
        // With nothing in the log, the empty view shows.
        assertEquals(View.VISIBLE, openDeviceCallLog().getView().findViewById(R.id.RLNoRecordFound).getVisibility());

        addCall("Kiran Shah", "9825012345", CallLog.Calls.OUTGOING_TYPE, 5, NOW, "7");
        // A call is in the log, but without the permission the screen reads none.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        DeviceCallLogFragment screen = openDeviceCallLog();
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.RLNoRecordFound).getVisibility());
        assertEquals(0, screen.adapter.getItemCount());
    }

    // ---- helpers

    private void addCall(String name, String number, int type, int seconds, long date, String subscription) {
        // Each value goes into the CallLog.Calls column the app reads; a null name or subscription
        // is stored as SQL NULL.
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DURATION, seconds);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.PHONE_ACCOUNT_ID, subscription);
        // Goes through the content resolver, so it reaches FakeCallLog.
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** The phone-state broadcast, as the phone sends it. */
    private void phone(String state, String number) {
        // A null number still sets the extra, whose value then reads as null.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Idling runs the receiver, and whatever it posts, before this returns, so tests can read
        // toasts and started intents right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An outgoing call to a saved contact ends; the note screen it opens. */
    private AddCallNoteActivity noteScreenAfterCall(String number) {
        // A 125 s call made one second ago on subscription 7, so its note carries duration 02:05
        // and SIM 2.
        addCall("Kiran Shah", number, CallLog.Calls.OUTGOING_TYPE, 125, NOW - 1000, "7");
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The note screen is launched with the exact intent the receiver started, extras included.
        return launch(AddCallNoteActivity.class, shadowOf(app).getNextStartedActivity());
    }

    /** A note written after a call with no network; the row it keeps. */
    private OfflineAddCallVO keepCallOffline(String number) throws Exception {
        AddCallNoteActivity note = noteScreenAfterCall(number);
        // The network goes off only after the screen is open, so only the save sees no connection.
        setNetwork(false);
        note.etCallNote.setText("Call back on Monday");
        note.btnSubmit.performClick();
        List<OfflineAddCallVO> rows = new ArrayList<>();
        // Polls the table, idling the main looper between reads, until the kept row shows; rows is
        // refilled each time, so only the last read counts.
        waitFor(() -> {
            rows.clear();
            rows.addAll(onDb(() -> dao().getAll()));
            return !rows.isEmpty();
        });
        // Exactly one row, since the table was emptied before the test.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private DeviceCallLogFragment openDeviceCallLog() {
        // The login type is set to skip before the dashboard is built, since these tests do not
        // log in.
        Pref.setValue(app, AppConstants.LOGIN_TYPE, AppConstants.LOGIN_SKIP);
        DashboardActivity dashboard = launch(DashboardActivity.class);
        Menu menu = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_device_call_log, 0);
        // Commits the fragment swap so the screen is in frame_container when it is read below.
        dashboard.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Device Call Log", text(dashboard, R.id.toolbar_title));
        DeviceCallLogFragment screen = (DeviceCallLogFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertNotNull(screen);
        return screen;
    }

    private TaskDao dao() {
        // The app's Room database through its DatabaseClient, the same one the screens keep calls
        // in.
        return DatabaseClient.getInstance(app).getAppDatabase().taskDao();
    }

    /** Room refuses the main thread, which is the test's. */
    private static <T> T onDb(Callable<T> work) throws Exception {
        // A new single-thread executor per call; get blocks until the work ends and rethrows a
        // failure wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
