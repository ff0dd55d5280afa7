/*
 * Brings the dashboard to a chosen drawer screen and reads its call lists for the call-screen
 * tests. The dashboard always starts on its summary, and that screen's first answer is awaited
 * before any switch. The list helpers cast the screen's RecyclerView adapter to CallListAdapter
 * and read its rows list directly. rowView scrolls and lays out before asking for a view holder.
 * pullToRefresh only runs the listener and leaves the spinner state to the caller.
 */
package com.android.call.history;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.call.history.adapter.CallListAdapter;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.fragments.DashboardCallSummaryFragment;
import com.android.call.history.model.CallListTitleVO;
import com.android.call.history.model.GetCallDetailVO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the call-screen tests: the dashboard's screens, list rows, pull to refresh. */
public abstract class CallScreensTestBase extends AppTestBase {

    /**
     * The dashboard (of a skipped login unless one is stored) showing the screen of a drawer item,
     * once its first screen, the summary, has its answers: a fragment that is left before its
     * answer comes fails on it.
     */
    protected DashboardActivity dashboardShowing(int itemId) throws Exception {
        // Without a stored login type the dashboard starts the login chooser instead, as
        // DashboardActivityTest shows. A type that is already stored, such as a warehouse login,
        // is kept.
        if (Pref.getValue(app, AppConstants.LOGIN_TYPE, "").isEmpty()) {
            Pref.setValue(app, AppConstants.LOGIN_TYPE, AppConstants.LOGIN_SKIP);
        }
        DashboardActivity dashboard = launch(DashboardActivity.class);
        // The cast holds because the summary is the first screen the dashboard shows.
        DashboardCallSummaryFragment summary = (DashboardCallSummaryFragment) current(dashboard);
        waitFor(() -> summary.callSummaryListAdapter != null);
        if (itemId != R.id.nav_call_summary) {
            show(dashboard, itemId);
        }
        return dashboard;
    }

    protected static RecyclerView list(View root) {
        return root.findViewById(R.id.recycler_view);
    }

    /** The call rows (view type 2) of a call list. */
    protected static List<CallListTitleVO> callRows(RecyclerView list) {
        List<CallListTitleVO> calls = new ArrayList<>();
        for (CallListTitleVO row : ((CallListAdapter) list.getAdapter()).rows) {
            // Type 2 marks a call row; other rows, such as the date titles of a dated list, are
            // skipped.
            if (row.getView_type() == 2) calls.add(row);
        }
        return calls;
    }

    /** Adapter position of the first call row with this number. */
    protected static int positionOf(RecyclerView list, String number) {
        List<CallListTitleVO> rows = ((CallListAdapter) list.getAdapter()).rows;
        for (int i = 0; i < rows.size(); i++) {
            GetCallDetailVO.CallData call = rows.get(i).getCall();
            if (call != null && number.equals(call.getCaller_number())) return i;
        }
        // Rows without a call are passed over, and a number with no row fails the test instead of
        // returning -1.
        throw new AssertionError("no row for " + number);
    }

    /** The view of the row at position, scrolled to the top of the list and laid out. */
    protected static View rowView(RecyclerView list, int position) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        layout(list, 1920);
        // Scrolling the row to offset 0 and laying out is what makes a view holder exist for it; a
        // position still off screen would give a null holder here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pulls the list down: runs the layout's refresh listener as the gesture does. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The listener is read by its field name. setRefreshing is not called, so callers that
        // check the spinner set it themselves first.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    protected static void idle() {
        // Runs the main looper's queued tasks, so posted work such as a dialog being shown has
        // happened before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
