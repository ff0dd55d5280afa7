/*
 * Drives the call-summary screen and its per-type detail list against the stub server. A filter
 * change or a refresh replaces the summary's adapter or filter list, so tests keep the old object
 * and wait until the field points elsewhere before reading tiles. The detail tests page the list
 * by scrolling and check the sticky date header through the decorator drawn on a canvas. They
 * reset the list by pull to refresh. The last test stops the server and then the network,
 * following each failure path until its spinner ends.
 */
package com.android.call.history;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.call.history.adapter.CallSummaryListAdapter;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.fragments.DashboardCallSummaryFragment;
import com.android.call.history.model.CallListTitleVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import lmsstub.LmsStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallSummaryTest extends CallScreensTestBase {

    @Test
    public void dashboardStoresTheLineOneNumberWhenNoneIsStored() {
        // Granted before launch because reading the line-one number needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("9876500001");
        // An empty stored number counts as none, which is the case the dashboard fills in.
        Pref.setValue(app, AppConstants.PREF_USER_MOBILE_NO_1, "");
        Pref.setValue(app, AppConstants.LOGIN_TYPE, AppConstants.LOGIN_SKIP);
        launch(DashboardActivity.class);
        assertEquals("9876500001", Pref.getValue(app, AppConstants.PREF_USER_MOBILE_NO_1, ""));
    }

    @Test
    public void summaryShowsATilePerCallTypeForTheChosenFilter() throws Exception {
        DashboardCallSummaryFragment summary = openSummary();
        Spinner filters = summary.getView().findViewById(R.id.spinner_filter);
        // Four filter entries, the fourth (position 3) being Custom; the next test selects it to
        // open the date sheet.
        assertEquals(4, filters.getCount());
        assertEquals("Custom", filters.getItemAtPosition(3));
        assertTile(summary, 0, "All Calls", "9", "15:10");
        assertTile(summary, 1, "Incoming", "2", "07:05");

        // Selecting a filter builds a new adapter, so the old one is kept to wait for the swap;
        // tiles read before it would still show today's figures.
        CallSummaryListAdapter today = summary.callSummaryListAdapter;
        filters.setSelection(1);
        waitFor(() -> summary.callSummaryListAdapter != today);
        // Position 1 shows yesterday's date as dd MMM yyyy with English month names.
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)), summary.tvDateFilter.getText().toString());
        assertTile(summary, 0, "All Calls", "9", "08:40");
        assertTile(summary, 1, "Incoming", "3", "04:10");

        // Tile 2 is the outgoing tile; its click starts the detail list with that call type and
        // name as extras.
        rowView(summary.recyclerView, 2).findViewById(R.id.llMain).performClick();
        Intent detail = started(summary.getActivity());
        assertEquals(CallSummaryDetailListActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(AppConstants.CALL_TYPE_OUTGOING, detail.getStringExtra(AppConstants.CALL_SUMMARY_TYPE));
        assertEquals("Outgoing", detail.getStringExtra(AppConstants.CALL_SUMMARY_NAME));
    }

    @Test
    public void customSheetPicksARangeAndResetShowsAllCalls() throws Exception {
        DashboardCallSummaryFragment summary = openSummary();
        ((Spinner) summary.getView().findViewById(R.id.spinner_filter)).setSelection(3);
        // The selection is handled on the main looper, so the looper is drained before the sheet
        // is looked for.
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());

        LocalDate from = LocalDate.now().minusDays(3), to = LocalDate.now().minusDays(1);
        sheet.findViewById(R.id.LLToDate).performClick(); // no start yet: the start picker opens
        pickDate(from);
        sheet.findViewById(R.id.LLToDate).performClick();
        pickDate(to);
        // The sheet prints day/month/year without zero padding, so the expected strings are built
        // from the numbers rather than from a pattern.
        String shownFrom = from.getDayOfMonth() + "/" + from.getMonthValue() + "/" + from.getYear();
        String shownTo = to.getDayOfMonth() + "/" + to.getMonthValue() + "/" + to.getYear();
        assertEquals(shownFrom, ((TextView) sheet.findViewById(R.id.fromdate)).getText().toString());
        assertEquals(shownTo, ((TextView) sheet.findViewById(R.id.todate)).getText().toString());

        CallSummaryListAdapter before = summary.callSummaryListAdapter;
        sheet.findViewById(R.id.tvOk).performClick();
        waitFor(() -> summary.callSummaryListAdapter != before);
        assertFalse(sheet.isShowing());
        // The applied range is shown as the two sheet dates joined by " To ".
        assertEquals(shownFrom + " To " + shownTo, summary.tvDateFilter.getText().toString());
        assertTile(summary, 0, "All Calls", "20", "32:45");

        summary.tvDateFilter.performClick(); // the shown range opens the sheet again
        CallSummaryListAdapter custom = summary.callSummaryListAdapter;
        // Reset on the reopened sheet drops the range and loads the unfiltered summary.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvReset).performClick();
        waitFor(() -> summary.callSummaryListAdapter != custom);
        assertEquals(app.getString(R.string.select_date), summary.tvDateFilter.getText().toString());
        // Durations of an hour or more gain an hours part, as 1:15:30 shows against 32:45 above.
        assertTile(summary, 0, "All Calls", "40", "1:15:30");
    }

    @Test
    public void tileOpensItsCallsUnderStickyDatesPagedAndRefreshed() throws Exception {
        Pref.setValue(app, AppConstants.LOGIN_TYPE, AppConstants.LOGIN_SKIP);
        // Built with a controller instead of launch, so the same dashboard can be paused, stopped
        // and later restarted around the detail screen.
        ActivityController<DashboardActivity> host = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardCallSummaryFragment summary = (DashboardCallSummaryFragment) current(host.get());
        waitFor(() -> summary.callSummaryListAdapter != null);
        rowView(summary.recyclerView, 0).findViewById(R.id.llMain).performClick();
        // Pausing and stopping the dashboard follows what happens when the detail screen covers
        // it.
        host.pause().stop();
        // started gives the intent the tile click sent, so the detail opens with that tile's
        // extras.
        CallSummaryDetailListActivity detail = launch(CallSummaryDetailListActivity.class, started(host.get()));
        waitFor(() -> detail.callListAdapter != null);
        assertEquals("All Calls", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(12, detail.titleVOS.size()); // Today (9 calls), Yesterday (1 call) on page 1
        assertEquals("Today", detail.titleVOS.get(0).getCategoryTitle());
        assertEquals("Yesterday", detail.titleVOS.get(10).getCategoryTitle());

        RecyclerView list = detail.recyclerView;
        layout(list, 200);
        // With the first rows at the top, the Today title is the pinned one.
        assertEquals("Today", pinnedHeader(list));
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(11, 0);
        // Position 11 is the Yesterday call, with its header at 10, so after this layout the
        // pinned title changes.
        layout(list, 200);
        assertEquals("Yesterday", pinnedHeader(list));

        scroll(list);
        // page holds the next page to ask for: 2 after the first load, and 3 once the second page
        // of 10 more calls has arrived.
        waitFor(() -> detail.page == 3);
        assertEquals(20, calls(detail.titleVOS));
        assertEquals("Yesterday", detail.titleVOS.get(12).getCategoryTitle()); // page 2 goes on under its own header

        pullToRefresh(detail.findViewById(R.id.swipeContainer));
        // A refresh starts again from page 1, so page falls back to 2 and the list to its 12 first
        // rows.
        waitFor(() -> detail.page == 2);
        assertEquals(10, calls(detail.titleVOS));
        assertEquals(12, detail.recyclerView.getAdapter().getItemCount());
        assertEquals(1, list.getItemDecorationCount()); // the refresh's header decorator replaces the first

        // A tile's list has no note icons; back on the dashboard the call lists have them again.
        assertEquals(View.GONE, rowView(list, 1).findViewById(R.id.ivCallNote).getVisibility());
        detail.onBackPressed();
        // The stopped dashboard is restarted in lifecycle order before a drawer item is shown on
        // it.
        host.restart().start().resume();
        show(host.get(), R.id.nav_all_calls);
        RecyclerView calls = list(current(host.get()).getView());
        waitFor(() -> calls.getAdapter() != null);
        assertEquals(View.VISIBLE, rowView(calls, 1).findViewById(R.id.ivCallNote).getVisibility());
    }

    @Test
    public void aLostConnectionStopsTheRefreshesAndLetsTheNextScrollAskAgain() throws Exception {
        // A server of this test's own, since it is stopped partway through.
        LmsStubServer own = ownServer();
        DashboardCallSummaryFragment summary = openSummary();
        CallSummaryDetailListActivity detail = launch(CallSummaryDetailListActivity.class,
                new Intent(app, CallSummaryDetailListActivity.class).putExtra(AppConstants.CALL_SUMMARY_TYPE, AppConstants.CALL_TYPE_ALL));
        waitFor(() -> detail.callListAdapter != null);

        // The filters come back, run task by task so that the server is lost before the spinner's
        // next layout asks for the summary; the summary fails.
        SwipeRefreshLayout swipe = summary.getView().findViewById(R.id.swipeContainer);
        Object filters = summary.dataArrayListFilter;
        // Set by hand because pullToRefresh runs only the listener; the later waits check that
        // each failure turns it off.
        swipe.setRefreshing(true);
        pullToRefresh(swipe);
        // Each step runs one queued task, or sleeps 20 ms while the looper is idle and a response
        // is still on its way. With at most 500 steps, idle waiting is capped at about 10 seconds.
        for (int i = 0; i < 500 && summary.dataArrayListFilter == filters; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(summary.dataArrayListFilter != filters);
        // Stopped once the filters are in, so the summary request that follows fails.
        own.stop();
        waitFor(() -> !swipe.isRefreshing());

        setNetwork(false);
        swipe.setRefreshing(true);
        pullToRefresh(swipe);
        // Offline the refresh ends at once without a request, so no wait is needed.
        assertFalse(swipe.isRefreshing());
        setNetwork(true);
        swipe.setRefreshing(true); // now the filters fail
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());

        scroll(detail.recyclerView); // page 2 fails
        // The load-more flag returning to true after the failed page is what lets a later scroll
        // ask again.
        waitFor(() -> detail.isLoadMoreApiCall);
    }

    // ---- helpers

    private DashboardCallSummaryFragment openSummary() throws Exception {
        DashboardCallSummaryFragment summary = (DashboardCallSummaryFragment) current(dashboardShowing(R.id.nav_call_summary));
        waitFor(() -> summary.callSummaryListAdapter != null);
        return summary;
    }

    /**
     * Reads the tile's texts from a laid-out row view, so the position must be one that rowView
     * can scroll to.
     */
    private static void assertTile(DashboardCallSummaryFragment summary, int position, String title, String calls, String duration) {
        View tile = rowView(summary.recyclerView, position);
        assertEquals(title, ((TextView) tile.findViewById(R.id.name)).getText().toString());
        assertEquals(calls, ((TextView) tile.findViewById(R.id.tvTotalCalls)).getText().toString());
        assertEquals(duration, ((TextView) tile.findViewById(R.id.tvDuration)).getText().toString());
    }

    private static void pickDate(LocalDate date) {
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, hence the minus one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drained again so the date listener's work, such as opening the next picker, has run
        // before the caller goes on.
        idle();
    }

    /** The title the sticky-header decorator pins at the top when the list is drawn. */
    private static String pinnedHeader(RecyclerView list) throws Exception {
        // Drawing onto an offscreen bitmap runs the decorator's drawing, which fills its header
        // field.
        list.draw(new Canvas(Bitmap.createBitmap(1080, 200, Bitmap.Config.ARGB_8888)));
        // Index 0 is the only decoration once a refresh has replaced the first, as asserted above.
        RecyclerView.ItemDecoration decorator = list.getItemDecorationAt(0);
        Field header = decorator.getClass().getDeclaredField("header");
        header.setAccessible(true);
        View pinned = ((RecyclerView.ViewHolder) header.get(decorator)).itemView;
        return ((TextView) pinned.findViewById(R.id.text_view)).getText().toString();
    }

    private static int calls(List<CallListTitleVO> rows) {
        int n = 0;
        // Counts the view type 2 rows, the calls, leaving out the date titles.
        for (CallListTitleVO row : rows) n += row.getView_type() == 2 ? 1 : 0;
        return n;
    }
}
