/*
 * Robolectric tests that drive the dashboard's call lists, their search box, pull-to-refresh and
 * scroll paging, and the per-number call detail screen against LmsStubServer, then check what the
 * RecyclerViews hold. Each test opens the dashboard on one navigation entry, waits until the list
 * has an adapter before acting, and then works the views directly. The counts asserted (10 rows on
 * a first page, 11 incoming calls, 5 matches for one name, 6 calls for one number) come from the
 * stub server's data, so changing that data means changing these numbers. Tests that stop or
 * restart the server get it from ownServer, and network loss is switched with setNetwork.
 */
package com.android.call.history;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.call.history.constants.AppConstants;
import com.android.call.history.fragments.AllCallsFragment;
import com.android.call.history.model.CallListTitleVO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lmsstub.LmsStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CallListsTest extends CallScreensTestBase {

    @Test
    public void eachCallListOfTheNavigationShowsOnlyItsTypeByDate() throws Exception {
        DashboardActivity dashboard = dashboardShowing(R.id.nav_call_summary);
        // Each row holds the navigation item id, the call type every row of that list must carry,
        // and the number of rows expected on its first page.
        Object[][] lists = {
                {R.id.nav_all_calls, AppConstants.CALL_TYPE_ALL, 10},
                {R.id.nav_incoming_calls, AppConstants.CALL_TYPE_INCOMING, 10},
                {R.id.nav_outgoing_calls, AppConstants.CALL_TYPE_OUTGOING, 10},
                {R.id.nav_missed_calls, AppConstants.CALL_TYPE_MISSED, 5},
                {R.id.nav_rejected_calls, AppConstants.CALL_TYPE_REJECTED, 4},
                {R.id.nav_never_attended_calls, AppConstants.CALL_TYPE_NEVER_ATTENDED, 3},
                {R.id.nav_not_pick_calls, AppConstants.CALL_TYPE_NOT_PICK_BY_CLIENT, 4},
        };
        for (Object[] expected : lists) {
            show(dashboard, (Integer) expected[0]);
            RecyclerView list = list(current(dashboard).getView());
            waitFor(() -> list.getAdapter() != null);
            List<CallListTitleVO> calls = callRows(list);
            // The call type is the failure message, so a wrong count names the list it came from.
            assertEquals(expected[1].toString(), expected[2], calls.size());
            Set<String> types = new HashSet<>();
            for (CallListTitleVO call : calls) types.add(call.getCall().getCall_type());
            // The all-calls list has no single type to match, so it only has to mix more than one
            // type.
            if (expected[1].equals(AppConstants.CALL_TYPE_ALL)) {
                assertTrue(types.size() > 1);
            } else {
                assertEquals(Set.of(expected[1]), types);
            }
            // Position 0 is a date header rather than a call, and its title must be the first
            // group, "Today".
            View header = rowView(list, 0);
            assertEquals("Today", ((TextView) header.findViewById(R.id.text_view)).getText().toString());
        }
    }

    @Test
    public void pagingLoadsTheNextPageOnScrollAndStopsAtTheLast() throws Exception {
        View screen = current(dashboardShowing(R.id.nav_incoming_calls)).getView();
        RecyclerView list = list(screen);
        waitFor(() -> list.getAdapter() != null);
        // A full first page holds 10 calls.
        assertEquals(10, callRows(list).size());

        // Scrolling asks for page 2, which holds the one remaining incoming call, so 10 + 1 = 11
        // rows.
        scroll(list);
        waitFor(() -> callRows(list).size() == 11);
        // The spinner must be hidden before the next scroll, or that scroll could not show that
        // paging has stopped.
        waitFor(() -> screen.findViewById(R.id.spin_kit).getVisibility() == View.GONE);

        scroll(list); // 11 incoming calls: page 2 was the last
        // With no spinner shown, no request for a third page was started.
        assertEquals(View.GONE, screen.findViewById(R.id.spin_kit).getVisibility());
        // The pause and idle give any stray reply time to land, so a count still at 11 shows
        // nothing was appended.
        Thread.sleep(300);
        idle();
        assertEquals(11, callRows(list).size());
    }

    @Test
    public void searchNarrowsTheListAnEmptyReplyShowsNoRecordAndRefreshClearsIt() throws Exception {
        View screen = current(dashboardShowing(R.id.nav_all_calls)).getView();
        RecyclerView list = list(screen);
        EditText search = screen.findViewById(R.id.etSearch);
        waitFor(() -> list.getAdapter() != null);

        // The keyboard's search action runs the query, and only that caller's 5 calls remain.
        search.setText("Meera");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> callRows(list).size() == 5);
        for (CallListTitleVO call : callRows(list)) {
            assertEquals("Meera Joshi", call.getCall().getCaller_name());
        }

        // Searching by number through the icon at the field's right edge takes a second path to
        // the same query and gives 6 rows.
        search.setText("9825022222");
        tapSearchIcon(search);
        waitFor(() -> callRows(list).size() == 6);
        assertEquals("Rahul Mehta", callRows(list).get(0).getCall().getCaller_name());

        // A query with no match shows the no-record panel and hides the list instead of showing an
        // empty list.
        search.setText("nobody");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> screen.findViewById(R.id.RLNoRecordFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // Refresh empties the search text, hides the no-record panel and brings back the
        // unfiltered first page of 10.
        pullToRefresh(screen.findViewById(R.id.swipeContainer));
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.RLNoRecordFound).getVisibility());
        assertEquals(10, callRows(list).size());
    }

    @Test
    public void aFailedRequestKeepsTheLoadedRowsStopsTheIndicatorAndPagingResumes() throws Exception {
        LmsStubServer own = ownServer();
        View screen = current(dashboardShowing(R.id.nav_incoming_calls)).getView();
        RecyclerView list = list(screen);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeContainer);
        waitFor(() -> list.getAdapter() != null);
        // The port is cut out of the base URL so the server can come back at the same address,
        // e.g. a URL ending ":8123/api/" gives 8123; the pattern needs a path after the port.
        int port = Integer.parseInt(own.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        // With the server down, the next page request fails.
        own.stop();

        scroll(list); // page 2 fails: page 1 stays
        waitFor(() -> alertMessage() != null);
        ShadowDialog.getLatestDialog().dismiss();
        // The failure must leave the list visible and its 10 rows in place.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(10, callRows(list).size());
        setNetwork(false); // a scroll with no network sends nothing and leaves paging armed
        scroll(list);
        ShadowDialog.getLatestDialog().dismiss();
        setNetwork(true);

        // Restarting on the same port lets the app's stored URL reach the server again.
        own = LmsStubServer.start(port); // the server is back: paging goes on
        scroll(list);
        // Page 2 is still requested after the failure and the offline scroll, so neither one used
        // it up.
        waitFor(() -> callRows(list).size() == 11);
        own.stop();

        swipe.setRefreshing(true); // as the pull gesture does
        pullToRefresh(swipe);
        // A refresh that fails still has to turn the refresh indicator off.
        waitFor(() -> alertMessage() != null);
        assertFalse(swipe.isRefreshing());

        setNetwork(false);
        swipe.setRefreshing(true);
        pullToRefresh(swipe);
        // Offline, no request is made, so the indicator is already off right after the pull, with
        // no wait.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aNewSearchOrRefreshGetsOnlyItsOwnRows() throws Exception {
        AllCallsFragment calls = (AllCallsFragment) current(dashboardShowing(R.id.nav_all_calls));
        View screen = calls.getView();
        RecyclerView list = list(screen);
        EditText search = screen.findViewById(R.id.etSearch);
        View progress = screen.findViewById(R.id.spin_kit);
        waitFor(() -> list.getAdapter() != null);

        // The scroll and the search are started back to back, so page 2's reply can come after the
        // search results.
        scroll(list); // page 2 is on its way when a search starts: it stays out of the new list
        search.setText("Meera");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // The pause and idle let the late page 2 reply arrive; 5 rows all for the searched name
        // show it was dropped.
        Thread.sleep(300);
        idle();
        assertEquals(5, callRows(list).size());
        for (CallListTitleVO call : callRows(list)) {
            assertEquals("Meera Joshi", call.getCall().getCaller_name());
        }

        pullToRefresh(screen.findViewById(R.id.swipeContainer));
        // Checked right after the pull, before any reply, so the title is empty from the refresh
        // itself.
        assertEquals("", calls.date_title); // page 1 goes without the old list's last title
        waitFor(() -> callRows(list).size() == 10);
        assertEquals(1, list.getItemDecorationCount()); // one header decorator, one page listener
        // Reads RecyclerView's private listener list by reflection; exactly one entry shows that
        // search and refresh did not add a second scroll listener. A rename of that field inside
        // the library would break this check.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(list)).size());
    }

    @Test
    public void callRowOpensTheCallsOfItsNumberWithTheirSummary() throws Exception {
        DashboardActivity dashboard = dashboardShowing(R.id.nav_all_calls);
        RecyclerView list = list(current(dashboard).getView());
        waitFor(() -> list.getAdapter() != null);
        // The row is found by its number, so row order does not matter.
        int position = positionOf(list, "9825022222");
        rowView(list, position).findViewById(R.id.LLB).performClick();
        // The intent the click started is launched as is, so the detail screen gets exactly the
        // extras the row put in.
        Intent intent = started(dashboard);
        assertEquals(DashboardCallDetailListActivity.class.getName(), intent.getComponent().getClassName());

        DashboardCallDetailListActivity calls = launch(DashboardCallDetailListActivity.class, intent);
        waitFor(() -> calls.callDetailSummaryAdapter != null);
        assertEquals("Rahul Mehta", ((TextView) calls.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("9825022222", ((TextView) calls.findViewById(R.id.tvClickNo)).getText().toString());
        // All 6 calls of that number are listed.
        assertEquals(6, calls.recyclerView.getAdapter().getItemCount());
        View first = rowView(calls.recyclerView, 0);
        // The first row is an outgoing call of 05:20.
        assertEquals(AppConstants.CALL_TYPE_OUTGOING, ((TextView) first.findViewById(R.id.tvCallType)).getText().toString());
        assertEquals("05:20", ((TextView) first.findViewById(R.id.tvDuration)).getText().toString());

        // The first summary row holds the column labels; each other row holds a call type, its
        // call count and its total duration as mm:ss, e.g. 3 outgoing calls together last 20:35.
        String[][] summary = {{"Calls", "Calls", "Duration"}, {"INCOMING", "1", "02:10"},
                {"OUTGOING", "3", "20:35"}, {"MISSED", "1", "00:00"}, {"NOT_PICKED_BY_CLIENT", "1", "00:00"}};
        assertEquals(summary.length, calls.recycler_view_summary.getAdapter().getItemCount());
        for (int i = 0; i < summary.length; i++) {
            View row = rowView(calls.recycler_view_summary, i);
            assertEquals(summary[i][0], ((TextView) row.findViewById(R.id.tvCallType)).getText().toString());
            assertEquals(summary[i][1], ((TextView) row.findViewById(R.id.tvTotalCalls)).getText().toString());
            assertEquals(summary[i][2], ((TextView) row.findViewById(R.id.tvDuration)).getText().toString());
        }
    }

    @Test
    public void callsOfANumberAskForTheirNextPageAgainAfterAnOfflineOrFailedScroll() throws Exception {
        LmsStubServer own = ownServer();
        // The number has 6 calls to start with; five more saved MISSED calls give 6 + 5 = 11, one
        // more than a page.
        for (int i = 0; i < 5; i++) { // 11 calls: two pages
            HttpURLConnection post = (HttpURLConnection) new URL(own.baseUrl() + "calls.php?action=save_log&call_type=MISSED"
                    + "&caller_number=9825022222&device_number=" + DEVICE_NUMBER).openConnection();
            post.setRequestMethod("POST");
            // Each save must answer 200, or the count of 11 below could not be reached.
            assertEquals(200, post.getResponseCode());
        }
        Intent intent = new Intent(app, DashboardCallDetailListActivity.class).putExtra(AppConstants.DASHBOARD_CALL_NUMBER, "9825022222");
        DashboardCallDetailListActivity calls = launch(DashboardCallDetailListActivity.class, intent);
        // A second screen for the same number is loaded now, while the server still runs, and is
        // used for the failed scroll at the end.
        DashboardCallDetailListActivity lost = launch(DashboardCallDetailListActivity.class, intent);
        waitFor(() -> calls.callDetailAdapter != null && lost.callDetailAdapter != null);
        setNetwork(false);
        // The offline scroll sends nothing; the later online scroll still loads page 2 up to 11
        // rows, so paging stayed armed.
        scroll(calls.recyclerView);
        setNetwork(true);
        scroll(calls.recyclerView);
        waitFor(() -> calls.dataArrayList.size() == 11);

        own.stop();
        // With the server stopped, this scroll fails, and the test passes once the load-more flag
        // of that screen is true again.
        scroll(lost.recyclerView);
        waitFor(() -> lost.isLoadMoreApiCall);
    }

    /** A tap released on the search field's right-hand icon. */
    private static void tapSearchIcon(EditText search) {
        // The touch lands 5 pixels in from the right edge at half the height; only an ACTION_UP is
        // sent, so the icon must react to the release alone.
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, search.getRight() - 5, search.getHeight() / 2f, 0);
        search.dispatchTouchEvent(up);
        // The event is returned to MotionEvent's pool once dispatch is done.
        up.recycle();
    }
}
