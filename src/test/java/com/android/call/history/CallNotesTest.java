/*
 * Robolectric tests of the call note editor and of the customer call log that a warehouse login
 * reaches from the dashboard. The note test edits a row's note in AddCallNoteActivity, then
 * refreshes the list and reads the note a second click copies into AppConstants, which shows
 * whether the server kept the new text. The customer log tests search, sort rows into date headers
 * (view type 1) and calls (view type 2), fire each row action and read the intent it starts, and
 * check that a page reply arriving after a new search stays out of it. Several checks read static
 * AppConstants fields that a click sets, so those values carry over between clicks and screens.
 */
package com.android.call.history;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.constants.AppConstants;
import com.android.call.history.fragments.CustomerCallsLogFragment;
import com.android.call.history.model.CustomerCallListTitleVO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CallNotesTest extends CallScreensTestBase {

    @Test
    public void noteIconEditsTheCallsNoteOnTheServer() throws Exception {
        DashboardActivity dashboard = dashboardShowing(R.id.nav_all_calls);
        View screen = current(dashboard).getView();
        RecyclerView list = list(screen);
        waitFor(() -> list.getAdapter() != null);
        rowView(list, positionOf(list, "9825011111")).findViewById(R.id.ivCallNote).performClick();
        Intent intent = started(dashboard);
        assertEquals(AddCallNoteActivity.class.getName(), intent.getComponent().getClassName());
        // The click sets the static screen type, which tells the note screen it came from the
        // dashboard.
        assertEquals(AppConstants.CALL_NOTE_SCREEN_TYPE_DASHBOARD, AppConstants.CALL_NOTE_SCREEN_TYPE);

        AddCallNoteActivity note = launch(AddCallNoteActivity.class, intent);
        assertEquals(app.getString(R.string.write_update_note), ((TextView) note.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Meera Joshi", note.tvName.getText().toString());
        // The editor opens holding the row's current note.
        assertEquals("Asked for price list", note.etCallNote.getText().toString());

        // Whitespace alone counts as no note: the field shows an error and the screen stays open.
        note.etCallNote.setText("  ");
        note.btnSubmit.performClick();
        assertEquals("Please enter note", note.etCallNote.getError().toString());
        assertFalse(note.isFinishing());

        note.etCallNote.setText("Sent the revised price list");
        note.btnSubmit.performClick();
        waitFor(note::isFinishing);
        assertEquals("Note added successfully", ShadowToast.getTextOfLatestToast());

        pullToRefresh(screen.findViewById(R.id.swipeContainer));
        // The adapter is read just after the pull; a different adapter instance marks the reloaded
        // rows.
        RecyclerView.Adapter<?> before = list.getAdapter();
        waitFor(() -> list.getAdapter() != before);
        rowView(list, positionOf(list, "9825011111")).findViewById(R.id.ivCallNote).performClick();
        // The second click copies that row's note into the static field, so matching text shows
        // the server stored the edit.
        assertEquals("Sent the revised price list", AppConstants.DASHBOARD_ROW_NOTE);
    }

    @Test
    public void customerCallLogSearchesTheWarehousesCallsAndItsRowsAct() throws Exception {
        loginAsWarehouse();
        DashboardActivity dashboard = dashboardShowing(R.id.nav_customer_call_log);
        CustomerCallsLogFragment log = (CustomerCallsLogFragment) current(dashboard);
        EditText search = log.etSearch;
        search.setText("Anjali");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The adapter appears once the search results are in.
        waitFor(() -> log.callListAdapter != null);

        List<String> headers = new ArrayList<>(), staff = new ArrayList<>();
        // Header rows give their date title and call rows their staff name, so the two lists keep
        // their order.
        for (CustomerCallListTitleVO row : log.titleVOS) {
            (row.getView_type() == 1 ? headers : staff).add(row.getView_type() == 1
                    ? row.getCategoryTitle() : row.getCall().getStaff_name());
        }
        // Four date groups hold 5 calls shared among more than one staff member.
        assertEquals(4, headers.size());
        assertEquals("Today", headers.get(0));
        assertEquals("Yesterday", headers.get(1));
        assertEquals(5, staff.size());
        assertTrue(staff.contains("Ravi Kumar") && staff.contains("Priya Shah"));

        // Position 1 is the first call, just under the "Today" header.
        View row = rowView(log.recyclerView, 1);
        String number = ((TextView) row.findViewById(R.id.mobile)).getText().toString();
        assertEquals(DEVICE_NUMBER, number);

        row.findViewById(R.id.ivCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy action also shows a toast.
        assertEquals(app.getString(R.string.cp), ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.ivMessage).performClick();
        Intent sms = started(dashboard);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:" + number, sms.getData().toString());

        // Each pair holds a button in the choice sheet and the app package its intent must target.
        Object[][] whatsApps = {{R.id.ivWhatsApp, "com.whatsapp"}, {R.id.ivWhatsAppBusiness, "com.whatsapp.w4b"}};
        for (Object[] choice : whatsApps) {
            // Both rounds open the sheet from the same row icon; only the choice inside the sheet
            // differs.
            row.findViewById(R.id.ivWhatsApp).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById((Integer) choice[0]).performClick();
            Intent chat = started(dashboard);
            assertEquals(Intent.ACTION_VIEW, chat.getAction());
            assertEquals(choice[1], chat.getPackage());
            // The number goes into the send URL with a +91 prefix, and more query parameters
            // follow it.
            assertTrue(chat.getDataString().startsWith("https://api.whatsapp.com/send?phone=+91" + number + "&"));
            // Making a choice closes the sheet.
            assertFalse(sheet.isShowing());
        }

        row.findViewById(R.id.ivCall).performClick();
        Intent dial = started(dashboard);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getData().toString());

        row.findViewById(R.id.ivCallNote).performClick();
        assertEquals(AddCallNoteActivity.class.getName(), started(dashboard).getComponent().getClassName());
        assertEquals(AppConstants.CALL_NOTE_SCREEN_TYPE_DASHBOARD, AppConstants.CALL_NOTE_SCREEN_TYPE);
        // Row position 1 and titleVOS index 1 are the same call, so the note screen is set up for
        // that call's id.
        assertEquals(log.titleVOS.get(1).getCall().getId(), AppConstants.DASHBOARD_ROW_ID);
    }

    @Test
    public void customerCallLogSearchedAgainShowsOnlyTheNewSearch() throws Exception {
        loginAsWarehouse();
        CustomerCallsLogFragment log = (CustomerCallsLogFragment) current(dashboardShowing(R.id.nav_customer_call_log));
        RecyclerView list = log.recyclerView;
        // An empty search lists everything; page reads 2 once the first page is in and 3 after one
        // scroll.
        find(log, "");
        waitFor(() -> log.page == 2);
        scroll(list);
        waitFor(() -> log.page == 3);
        // A search while the next page is on its way: that page stays out of the new list.
        scroll(list);
        find(log, "Anjali");
        // The adapter is read right after the search starts; a new instance marks the search
        // results.
        RecyclerView.Adapter<?> before = log.callListAdapter;
        waitFor(() -> log.callListAdapter != before);
        Thread.sleep(300); // the older page's answer, still due, arrives
        idle();
        int calls = 0;
        // Only view type 2 rows are calls; headers are left out of the count.
        for (CustomerCallListTitleVO row : log.titleVOS) calls += row.getView_type() == 2 ? 1 : 0;
        assertEquals(5, calls);
        // One item decoration and one scroll listener show that searching again did not stack
        // them.
        assertEquals(1, list.getItemDecorationCount());
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(list)).size());

        // A search with no match shows the no-record panel and hides the list.
        find(log, "nobody by this name");
        View noRecord = log.getView().findViewById(R.id.RLNoRecordFound);
        waitFor(() -> noRecord.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * Sets the text and fires the keyboard's search action, the path a user's search key takes.
     */
    private static void find(CustomerCallsLogFragment log, String text) {
        log.etSearch.setText(text);
        log.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
