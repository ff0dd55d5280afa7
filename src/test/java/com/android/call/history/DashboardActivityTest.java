/*
 * Checks how the dashboard routes. With no stored login type it starts the login chooser. With one
 * it shows the summary and swaps its fragment per drawer item, setting the toolbar title to that
 * item's title. The table pairs each drawer item id with the fragment class it must show. The
 * auto-call and login items start activities instead of swapping fragments.
 */
package com.android.call.history;

import android.view.Menu;


import com.android.call.history.constants.AppConstants;
import com.android.call.history.fragments.AllCallsFragment;
import com.android.call.history.fragments.CustomerCallsLogFragment;
import com.android.call.history.fragments.CustomerListFragment;
import com.android.call.history.fragments.DashboardCallSummaryFragment;
import com.android.call.history.fragments.InComingCallsFragment;
import com.android.call.history.fragments.LMSDashboardFragment;
import com.android.call.history.fragments.MissedCallsFragment;
import com.android.call.history.fragments.NeverAttendCallsFragment;
import com.android.call.history.fragments.NotPickCallsFragment;
import com.android.call.history.fragments.OutGoingCallsFragment;
import com.android.call.history.fragments.RejectedCallsFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DashboardActivityTest extends AppTestBase {

    @Test
    public void launcherOpensLoginChooserUntilALoginTypeIsChosen() {
        DashboardActivity dashboard = launch(DashboardActivity.class);
        assertEquals(LoginTitleActivity.class.getName(), started(dashboard).getComponent().getClassName());

        Pref.setValue(app, AppConstants.LOGIN_TYPE, AppConstants.LOGIN_SKIP);
        // Once a login type is stored the dashboard starts nothing, so started gives null.
        assertNull(started(launch(DashboardActivity.class)));
    }

    @Test
    public void eachNavigationItemOpensItsScreen() {
        Pref.setValue(app, AppConstants.LOGIN_TYPE, AppConstants.LOGIN_SKIP);
        DashboardActivity dashboard = launch(DashboardActivity.class);
        assertTrue(current(dashboard) instanceof DashboardCallSummaryFragment);
        // The dashboard fills these static sync views when it starts.
        assertTrue(AppConstants.ivSyncDataGlobal != null && AppConstants.ivLocalSyncData != null);

        Object[][] screens = {
                {R.id.nav_all_calls, AllCallsFragment.class},
                {R.id.nav_incoming_calls, InComingCallsFragment.class},
                {R.id.nav_outgoing_calls, OutGoingCallsFragment.class},
                {R.id.nav_missed_calls, MissedCallsFragment.class},
                {R.id.nav_rejected_calls, RejectedCallsFragment.class},
                {R.id.nav_never_attended_calls, NeverAttendCallsFragment.class},
                {R.id.nav_not_pick_calls, NotPickCallsFragment.class},
                {R.id.nav_customer_call_log, CustomerCallsLogFragment.class},
                {R.id.nav_customers, CustomerListFragment.class},
                {R.id.nav_lms_dashboard, LMSDashboardFragment.class},
                {R.id.nav_call_summary, DashboardCallSummaryFragment.class},
        };
        Menu menu = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        for (Object[] screen : screens) {
            // Items are shown in turn on the same dashboard, so the summary item last in the table
            // also checks switching back to the first screen.
            show(dashboard, (Integer) screen[0]);
            assertEquals(screen[1], current(dashboard).getClass());
            assertEquals(menu.findItem((Integer) screen[0]).getTitle(),
                    ((android.widget.TextView) dashboard.findViewById(R.id.toolbar_title)).getText());
        }

        // The auto-call item opens an activity and raises the static flag instead of changing the
        // fragment.
        menu.performIdentifierAction(R.id.nav_auto_call, 0);
        assertEquals(AutoCallUpdateNoteActivity.class.getName(), started(dashboard).getComponent().getClassName());
        assertTrue(AppConstants.IS_OPEN_AUTO_START_CALL_DESIGN);
        menu.performIdentifierAction(R.id.nav_login, 0);
        assertEquals(LoginTitleActivity.class.getName(), started(dashboard).getComponent().getClassName());
    }
}
