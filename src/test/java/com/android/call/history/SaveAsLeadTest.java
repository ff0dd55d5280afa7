package com.android.call.history;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.call.history.constants.AppConstants;
import com.android.call.history.fragments.CustomerListFragment;
import com.android.call.history.fragments.LMSCallListFragment;
import com.android.call.history.fragments.LMSItemListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import lmsstub.LmsStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaveAsLeadTest extends LmsScreensBase {

    private List<ContentProviderOperation> contactWrites() {
        return shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
    }

    private AddSaveNumberActivity saveLead(String name, String number) throws Exception {
        AddSaveNumberActivity save = launch(AddSaveNumberActivity.class,
                new Intent(app, AddSaveNumberActivity.class).putExtra(AppConstants.LAST_CALL_PERSON_NUMBER, number));
        save.etName.setText(name);
        save.btnSubmit.performClick();
        waitFor(save::isFinishing);
        return save;
    }

    /** Pulls the list down to refresh; the layout calls its listener once its spinner's animation
     *  ends, which needs a drawing surface, so the test calls it there. */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        drag(swipe, new float[][]{{100, 20}, {100, 200}, {100, 600}, {100, 1000}, {100, 1000}});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(swipe.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void aNamedCallerIsSavedAsContactAndLeadAndThenListed() throws Exception {
        loginAsExecutive();
        LMSDashboardListActivity leads = launch(LMSDashboardListActivity.class, LeadsTest.leadsOf("1", "1", "New"));
        waitFor(() -> count(leads.recyclerView) == 1);

        AddSaveNumberActivity save = launch(AddSaveNumberActivity.class,
                new Intent(app, AddSaveNumberActivity.class).putExtra(AppConstants.LAST_CALL_PERSON_NUMBER, "9812345678"));
        assertEquals("9812345678", save.etMobile.getText().toString());
        save.btnSubmit.performClick();
        assertEquals("Please enter name", save.etName.getError());
        assertTrue(contactWrites().isEmpty());

        save.etName.setText("Nikhil Shah");
        save.btnSubmit.performClick();
        List<ContentProviderOperation> ops = contactWrites();
        assertEquals(3, ops.size());
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, ops.get(0).getUri());
        ContentProviderResult[] raw = {new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/7"))};
        assertEquals("Nikhil Shah", ops.get(1).resolveValueBackReferences(raw, 1).getAsString("data1"));
        ContentValues phone = ops.get(2).resolveValueBackReferences(raw, 2);
        assertEquals("9812345678 7", phone.getAsString("data1") + " " + phone.getAsString("raw_contact_id"));
        waitFor(save::isFinishing);
        assertEquals("Number saved successfully", ShadowToast.getTextOfLatestToast());

        // The leads list, pulled to refresh, shows the new lead first.
        pullToRefresh(leads.findViewById(R.id.swipeContainer));
        waitFor(() -> count(leads.recyclerView) == 2);
        assertEquals("Nikhil Shah", text(row(leads.recyclerView, 0), R.id.name));
        assertEquals("9812345678", text(row(leads.recyclerView, 0), R.id.mobile));
        assertEquals("Meera Joshi", text(row(leads.recyclerView, 1), R.id.name));
        assertFalse(((SwipeRefreshLayout) leads.findViewById(R.id.swipeContainer)).isRefreshing());
    }

    @Test
    public void aLeadWithoutAddressItemsOrCallsHidesThoseRowsAndJoinsTheCustomers() throws Exception {
        loginAsWarehouse();
        saveLead("Pooja Iyer", "9811100000");
        LMSDashboardListActivity leads = launch(LMSDashboardListActivity.class, LeadsTest.leadsOf("1", "1", "New"));
        waitFor(() -> count(leads.recyclerView) > 0);
        row(leads.recyclerView, 0).findViewById(R.id.LLB).performClick();
        LMSDetailActivity detail = launch(LMSDetailActivity.class, started(leads));
        waitFor(() -> detail.tvName.getText().toString().equals(": Pooja Iyer"));
        assertEquals(": Ahmedabad Main - Unassigned", detail.tvWhSalesExec.getText().toString());
        assertEquals(View.GONE, detail.LLAddress.getVisibility());
        assertEquals(View.VISIBLE, detail.LLMobile.getVisibility());
        assertEquals(View.VISIBLE, detail.LLOrderDate.getVisibility());

        LMSItemListFragment items = LeadsTest.tab(detail, LMSItemListFragment.class);
        LMSCallListFragment calls = LeadsTest.tab(detail, LMSCallListFragment.class);
        waitFor(() -> items.getView().findViewById(R.id.RLNoRecordFound).getVisibility() == View.VISIBLE
                && calls.getView().findViewById(R.id.RLNoRecordFound).getVisibility() == View.VISIBLE);
        assertEquals(0, count(items.getView().findViewById(R.id.recycler_view_all_cat)));

        CustomerListFragment customers = openScreen(R.id.nav_customers);
        RecyclerView list = customers.getView().findViewById(R.id.recycler_view_all_cat);
        waitFor(() -> count(list) == 5);
        scroll(list);
        waitFor(() -> count(list) == 7);
        assertEquals("Pooja Iyer", text(row(list, 6), R.id.name));
    }

    @Test
    public void aRefusedOfflineOrFailedSaveHidesTheSpinnerAndSaysSoAndTheContactGetsTheTypedNumber() throws Exception {
        loginAsWarehouse();
        AddSaveNumberActivity refused = launch(AddSaveNumberActivity.class);
        refused.etName.setText("Nikhil Shah");
        refused.btnSubmit.performClick();
        waitFor(() -> refused.progress.getVisibility() == View.GONE);
        assertEquals("mobile is required", alertMessage());

        setNetwork(false);
        AddSaveNumberActivity save = launch(AddSaveNumberActivity.class,
                new Intent(app, AddSaveNumberActivity.class).putExtra(AppConstants.LAST_CALL_PERSON_NUMBER, "9812345678"));
        save.etMobile.setText("9812300000");
        save.etName.setText("Nikhil Shah");
        save.btnSubmit.performClick();
        ContentProviderResult[] raw = {new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/7"))};
        assertEquals("9812300000", contactWrites().get(2).resolveValueBackReferences(raw, 2).getAsString("data1"));
        assertEquals(View.GONE, save.progress.getVisibility());
        assertEquals("No internet connection", alertMessage());

        setNetwork(true);
        LmsStubServer own = ownServer();
        AddSaveNumberActivity failed = launch(AddSaveNumberActivity.class);
        own.stop();
        failed.etMobile.setText("9812300000");
        failed.etName.setText("Nikhil Shah");
        failed.btnSubmit.performClick();
        waitFor(() -> failed.progress.getVisibility() == View.GONE);
        assertTrue(alertMessage() != null && !alertMessage().equals("No internet connection"));
        assertFalse(failed.isFinishing());
    }
}
