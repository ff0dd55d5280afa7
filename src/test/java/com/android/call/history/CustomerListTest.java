/*
 * Checks the customer list that a warehouse login reaches from the drawer. Rows arrive from the
 * stub server after the screen shows, so each test waits on the RecyclerView's row count before
 * looking. Paging follows the screen's page and isLoadMoreApiCall fields. A row's icons are
 * clicked and the intents they start are read back. Separate tests cover a missing login, a view
 * made again, a failed page and a warehouse with no customers.
 */
package com.android.call.history;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.constants.AppConstants;
import com.android.call.history.fragments.CustomerListFragment;

import lmsstub.LmsStubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CustomerListTest extends LmsScreensBase {

    @Test
    public void warehouseCustomersArePagedWithRowActions() throws Exception {
        loginAsWarehouse();
        CustomerListFragment screen = openScreen(R.id.nav_customers);
        RecyclerView list = screen.getView().findViewById(R.id.recycler_view_all_cat);
        // The first page brings 5 rows; the sixth arrives only after a scroll asks for page 2.
        waitFor(() -> count(list) == 5);
        assertEquals("Meera Joshi", text(row(list, 0), R.id.name));
        assertEquals("Code: CUS-1001", text(row(list, 0), R.id.tvCustomerCode));

        scroll(list);
        waitFor(() -> count(list) == 6);
        assertEquals("Kiran Patel", text(row(list, 5), R.id.name));
        // Warehouse 1 has six customers, two pages: a further scroll asks for nothing more.
        scroll(list);
        assertTrue(screen.isLoadMoreApiCall);
        // page is the next page number, so two loaded pages leave it at 3 and the further scroll
        // does not move it.
        assertEquals(3, screen.page);

        View first = row(list, 0);
        // The copy icon puts the row's number on the clipboard and confirms it with a toast.
        first.findViewById(R.id.ivCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("9825011111", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        first.findViewById(R.id.ivMessage).performClick();
        Intent sms = started(screen.getActivity());
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:9825011111", sms.getData().toString());

        first.findViewById(R.id.ivCall).performClick();
        Intent dial = started(screen.getActivity());
        // ACTION_DIAL fills in the dialer rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9825011111", dial.getData().toString());

        first.findViewById(R.id.ivWhatsApp).performClick();
        // The row's icon only opens a dialog. The dialog's icon with the same id sends the chat
        // intent, with the number given a +91 prefix.
        ShadowDialog.getLatestDialog().findViewById(R.id.ivWhatsApp).performClick();
        Intent chat = started(screen.getActivity());
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=+919825011111&text=hello+", chat.getData().toString());
    }

    @Test
    public void withoutLoginTheListAsksToLogIn() {
        Pref.setValue(app, AppConstants.LOGIN_TYPE, AppConstants.LOGIN_SKIP);
        CustomerListFragment screen = openScreen(R.id.nav_customers);
        assertEquals("Please login first", alertMessage());
        RecyclerView list = screen.getView().findViewById(R.id.recycler_view_all_cat);
        // No adapter is set, so no rows were asked for.
        assertNull(list.getAdapter());
        // Accepting the alert sends the user to the login chooser.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginTitleActivity.class.getName(), started(screen.getActivity()).getComponent().getClassName());
    }

    @Test
    public void aRecreatedViewShowsItsRowsAndAFailedPageLetsPagingGoOn() throws Exception {
        LmsStubServer own = ownServer();
        loginAsWarehouse();
        CustomerListFragment screen = openScreen(R.id.nav_customers);
        waitFor(() -> count(screen.getView().findViewById(R.id.recycler_view_all_cat)) == 5);
        // Off the screen and back: the fragment stays, its view is made again.
        screen.getParentFragmentManager().beginTransaction().detach(screen).commitNow();
        screen.getParentFragmentManager().beginTransaction().attach(screen).commitNow();
        // Looked up again because the attach made a new view; the old list reference belongs to
        // the dropped one.
        RecyclerView list = screen.getView().findViewById(R.id.recycler_view_all_cat);
        waitFor(() -> count(list) == 5);

        own.stop();
        scroll(list);
        waitFor(() -> alertMessage() != null);
        assertTrue(screen.isLoadMoreApiCall);
        // The failed page leaves the five rows as they were and sets the load-more flag again.
        assertEquals(5, count(list));
    }

    @Test
    public void aWarehouseWithoutCustomersShowsNoRecord() throws Exception {
        LoginWareHouseActivity login = launch(LoginWareHouseActivity.class);
        waitFor(() -> login.spinner_ware_house.getAdapter() != null);
        // Position 2 of the warehouse spinner gives warehouse 3, which has no customers; the login
        // activity finishing marks a successful login.
        login.spinner_ware_house.setSelection(2);
        waitFor(() -> "3".equals(login.WareHouseID));
        login.etPassword.setText("wh3pass");
        login.findViewById(R.id.btnSubmit).performClick();
        waitFor(login::isFinishing);
        CustomerListFragment screen = openScreen(R.id.nav_customers);
        waitFor(() -> screen.getView().findViewById(R.id.RLNoRecordFound).getVisibility() == View.VISIBLE);
    }
}
