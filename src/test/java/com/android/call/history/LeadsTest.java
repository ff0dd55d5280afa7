/*
 * Follows the lead screens from a status list to a lead's detail, with its call and item tabs, for
 * warehouse and executive logins. leadsOf and lead build the intents these screens expect. lead
 * also stores the lead number in the preferences, as a row click does. Tests wait on row counts or
 * on spinners going away before asserting. Failure paths are reached by stopping the stub server,
 * dropping the network or pointing the app at a server that answers HTTP 500.
 */
package com.android.call.history;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.call.history.constants.AppConstants;
import com.android.call.history.fragments.LMSCallListFragment;
import com.android.call.history.fragments.LMSItemListFragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;

import lmsstub.LmsStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LeadsTest extends LmsScreensBase {

    static Intent leadsOf(String source, String status, String name) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LMSDashboardListActivity.class)
                .putExtra(AppConstants.SOURCE_ID, source).putExtra(AppConstants.STATUS_ID, status)
                .putExtra(AppConstants.STATUS_NAME, name);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(LMSDetailActivity detail, Class<T> type) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    static Intent lead(String leadNo) {
        // The detail is given the number both ways, matching a row click, which sets the
        // preference as well as the extra.
        Pref.setValue(org.robolectric.RuntimeEnvironment.getApplication(), AppConstants.PREF_LEAD_NO, leadNo);
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LMSDetailActivity.class).putExtra("Lead_no", leadNo);
    }

    private static View view(Fragment tab, int id) {
        // Goes through the fragment's current view, so after a detach and attach it sees the new
        // view.
        return tab.getView().findViewById(id);
    }

    @Test
    public void aStatusListsItsLeadsAndARowOpensTheLeadWithItsCallsAndItems() throws Exception {
        loginAsWarehouse();
        LMSDashboardListActivity leads = launch(LMSDashboardListActivity.class, leadsOf("1", "2", "Interested"));
        assertEquals("Interested", text(leads, R.id.toolbar_title));
        waitFor(() -> count(leads.recyclerView) == 1);
        View lead = row(leads.recyclerView, 0);
        assertEquals("Rahul Mehta", text(lead, R.id.name));
        assertEquals("9825022222", text(lead, R.id.mobile));
        assertEquals("2026-12-03", text(lead, R.id.time));
        assertEquals("Total: 49285.00", text(lead, R.id.desc));
        // One page only: scrolling asks for no more.
        scroll(leads.recyclerView);
        // With a single page the flag stays set and nothing more is asked for.
        assertTrue(leads.isLoadMoreApiCall);

        lead.findViewById(R.id.ivCall).performClick();
        assertEquals("tel:9825022222", started(leads).getData().toString());

        // The row body opens the detail, and the lead number goes into both the extra and the
        // preferences.
        lead.findViewById(R.id.LLB).performClick();
        Intent open = started(leads);
        assertEquals(LMSDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1002", open.getStringExtra("Lead_no"));
        assertEquals("1002", Pref.getValue(app, AppConstants.PREF_LEAD_NO, ""));

        LMSDetailActivity detail = launch(LMSDetailActivity.class, open);
        // The address is filled from the detail response, so a non-empty address marks the lead as
        // loaded.
        waitFor(() -> !detail.tvAddress.getText().toString().isEmpty());
        assertEquals("Lead No. 1002", text(detail, R.id.toolbar_title));
        assertEquals(": Website", detail.tvSource.getText().toString());
        assertEquals(": Interested", detail.tvStatus.getText().toString());
        assertEquals(": Ahmedabad Main - Ravi Kumar", detail.tvWhSalesExec.getText().toString());
        assertEquals(": 49285.00", detail.tvOrderTotal.getText().toString());
        assertEquals(": 2026-12-03", detail.tvOrderDate.getText().toString());
        assertEquals(": Rahul Mehta", detail.tvName.getText().toString());
        assertEquals(": 9825022222", detail.tvMobile.getText().toString());
        assertEquals(": 4 Sun Plaza, CG Road 380009 Ahmedabad Gujarat", detail.tvAddress.getText().toString());
        // Only executives update a status.
        assertEquals(View.GONE, detail.ivCallNote.getVisibility());

        ViewPager pager = detail.findViewById(R.id.pager);
        assertEquals("Call List", pager.getAdapter().getPageTitle(0));
        assertEquals("Item List", pager.getAdapter().getPageTitle(1));
        LMSCallListFragment calls = tab(detail, LMSCallListFragment.class);
        RecyclerView callList = calls.getView().findViewById(R.id.recycler_view_all_cat);
        // The call tab loads the six calls of the lead stored for the detail.
        waitFor(() -> count(callList) == 6);
        assertEquals("OUTGOING", text(row(callList, 0), R.id.tvCallType));
        assertEquals("05:20", text(row(callList, 0), R.id.tvDuration));

        LMSItemListFragment items = tab(detail, LMSItemListFragment.class);
        RecyclerView itemList = items.getView().findViewById(R.id.recycler_view_all_cat);
        waitFor(() -> count(itemList) == 10);
        assertEquals(": TILE-300-MT", text(row(itemList, 0), R.id.tvSku));
        scroll(itemList);
        // Items come 10 per page here: 10 on the first page, then 2 more after the scroll.
        waitFor(() -> count(itemList) == 12);
        assertEquals(": TILE-CUTTER", text(row(itemList, 11), R.id.tvSku));
        scroll(itemList);
        assertTrue(items.isLoadMoreApiCall);
        // Two loaded pages leave page at 3, and the last scroll asks for no more.
        assertEquals(3, items.page);

        // Views made again (detached and attached) list the calls and the first items once.
        FragmentManager fm = detail.getSupportFragmentManager();
        fm.beginTransaction().detach(calls).detach(items).commitNow();
        fm.beginTransaction().attach(calls).attach(items).commitNow();
        // Both spinners gone means both tabs have loaded again; the counts then show that the
        // reload replaced the rows instead of adding to them.
        waitFor(() -> view(calls, R.id.spin_kit).getVisibility() == View.GONE && view(items, R.id.spin_kit).getVisibility() == View.GONE);
        assertEquals(6, count((RecyclerView) view(calls, R.id.recycler_view_all_cat)));
        assertEquals(10, count((RecyclerView) view(items, R.id.recycler_view_all_cat)));
    }

    @Test
    public void failedOrOfflineRequestsStopTheirSpinnersAndPagingGoesOn() throws Exception {
        LmsStubServer own = ownServer();
        loginAsWarehouse();
        LMSDashboardListActivity leads = launch(LMSDashboardListActivity.class, leadsOf("1", "2", "Interested"));
        LMSItemListFragment items = tab(launch(LMSDetailActivity.class, lead("1002")), LMSItemListFragment.class);
        RecyclerView itemList = (RecyclerView) view(items, R.id.recycler_view_all_cat);
        waitFor(() -> count(leads.recyclerView) == 1 && count(itemList) == 10);
        // Stopped after the first pages, so the next page request fails.
        own.stop();
        row(itemList, 0);
        scroll(itemList);
        waitFor(() -> items.isLoadMoreApiCall);
        // The failed page does not advance page, so a later scroll asks for page 2 again.
        assertEquals(2, items.page);

        SwipeRefreshLayout swipe = leads.findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);
        CallScreensTestBase.pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
        setNetwork(false);
        swipe.setRefreshing(true);
        CallScreensTestBase.pullToRefresh(swipe);
        // Offline the refresh is turned off at once, without a request.
        assertFalse(swipe.isRefreshing());
        setNetwork(true);

        // An HTTP error (no body) ends the call list's spinner and shows no record.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 500 with a length of -1, which for HttpServer means no body.
        broken.createContext("/", x -> { x.sendResponseHeaders(500, -1); x.close(); });
        broken.start();
        // Port 0 let the system choose a free port; storing that port in the server URL sends the
        // app's requests to this server.
        Pref.setValue(app, AppConstants.SERVER_URL, "http://127.0.0.1:" + broken.getAddress().getPort() + "/");
        LMSCallListFragment calls = tab(launch(LMSDetailActivity.class, lead("1002")), LMSCallListFragment.class);
        waitFor(() -> view(calls, R.id.spin_kit).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(calls, R.id.RLNoRecordFound).getVisibility());
        // Stopped with no delay once the assertion has run.
        broken.stop(0);
    }

    @Test
    public void aStatusWithoutLeadsShowsNoRecord() throws Exception {
        loginAsExecutive();
        LMSDashboardListActivity leads = launch(LMSDashboardListActivity.class, leadsOf("3", "1", "New"));
        waitFor(() -> leads.findViewById(R.id.spin_kit).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, leads.mTvNoRecordFound.getVisibility());
        // The list gets no adapter when there are no leads, and the no-record text shows instead.
        assertNull(leads.recyclerView.getAdapter());
    }
}
