package com.android.call.history;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.constants.AppConstants;
import com.android.call.history.fragments.LMSDashboardFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LmsDashboardTest extends LmsScreensBase {

    /** The tile of a status (0 New .. 5 NoReply) under the source at a dashboard position. */
    private static View tile(RecyclerView dashboard, int sourceRow, int status) {
        RecyclerView tiles = row(dashboard, sourceRow).findViewById(R.id.recycler_view);
        return row(tiles, status);
    }

    private RecyclerView openDashboard() throws Exception {
        LMSDashboardFragment screen = openScreen(R.id.nav_lms_dashboard);
        RecyclerView list = screen.getView().findViewById(R.id.recycler_view_all_cat);
        waitFor(() -> count(list) == 6);
        return list;
    }

    @Test
    public void warehouseSeesEachSourceWithItsStatusTilesAndATileOpensItsLeads() throws Exception {
        loginAsWarehouse();
        RecyclerView dashboard = openDashboard();
        assertEquals("Website", text(row(dashboard, 0), R.id.titleTextView));
        assertEquals("Walk-in", text(row(dashboard, 2), R.id.titleTextView));
        assertEquals("Referral", text(row(dashboard, 4), R.id.titleTextView));
        View noReply = tile(dashboard, 1, 5);
        assertEquals("NoReply", text(noReply, R.id.name));
        assertEquals(" 1", text(noReply, R.id.tvTotalCalls));
        assertEquals(" 1", text(tile(dashboard, 3, 3), R.id.tvTotalCalls)); // Walk-in, Converted

        tile(dashboard, 1, 0).findViewById(R.id.llMain).performClick();
        Intent leads = started((android.app.Activity) dashboard.getContext());
        assertEquals(LMSDashboardListActivity.class.getName(), leads.getComponent().getClassName());
        assertEquals("1", leads.getStringExtra(AppConstants.SOURCE_ID));
        assertEquals("1", leads.getStringExtra(AppConstants.STATUS_ID));
        assertEquals("New", leads.getStringExtra(AppConstants.STATUS_NAME));

        // A view made again (detached and attached) shows each source once.
        LMSDashboardFragment screen = (LMSDashboardFragment) current((DashboardActivity) dashboard.getContext());
        screen.getParentFragmentManager().beginTransaction().detach(screen).commitNow();
        screen.getParentFragmentManager().beginTransaction().attach(screen).commitNow();
        waitFor(() -> screen.getView().findViewById(R.id.spin_kit).getVisibility() == View.GONE);
        assertEquals(6, count(screen.getView().findViewById(R.id.recycler_view_all_cat)));
    }

    @Test
    public void executiveCountsOnlyItsOwnLeads() throws Exception {
        loginAsExecutive();
        RecyclerView dashboard = openDashboard();
        assertEquals(" 1", text(tile(dashboard, 1, 0), R.id.tvTotalCalls)); // Website, New: lead 1001
        assertEquals(" 0", text(tile(dashboard, 1, 5), R.id.tvTotalCalls)); // lead 1006 is another's
        assertEquals(" 0", text(tile(dashboard, 3, 3), R.id.tvTotalCalls));
    }

    @Test
    public void withoutLoginTheDashboardAsksToLogIn() {
        Pref.setValue(app, AppConstants.LOGIN_TYPE, AppConstants.LOGIN_SKIP);
        LMSDashboardFragment screen = openScreen(R.id.nav_lms_dashboard);
        assertEquals("Please login first", alertMessage());
        assertTrue(screen.titleVOS.isEmpty());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() && !screen.getActivity().isFinishing());
    }
}
