package com.android.call.history;

import android.content.Intent;
import android.widget.EditText;

import com.android.call.history.constants.AppConstants;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void chooserOpensBothLoginsAndSkipGoesToTheDashboard() {
        LoginTitleActivity chooser = launch(LoginTitleActivity.class);
        chooser.findViewById(R.id.cvWarehouse).performClick();
        assertEquals(LoginWareHouseActivity.class.getName(), started(chooser).getComponent().getClassName());
        chooser.findViewById(R.id.cvExecutive).performClick();
        assertEquals(LoginExecutiveActivity.class.getName(), started(chooser).getComponent().getClassName());
        chooser.findViewById(R.id.btnSkip).performClick();
        assertEquals(DashboardActivity.class.getName(), started(chooser).getComponent().getClassName());
        assertEquals(AppConstants.LOGIN_SKIP, Pref.getValue(app, AppConstants.LOGIN_TYPE, ""));
    }

    @Test
    public void warehouseLoginSavesTheSessionAndOpensTheDashboard() throws Exception {
        LoginWareHouseActivity login = launch(LoginWareHouseActivity.class);
        waitFor(() -> login.spinner_ware_house.getAdapter() != null);
        assertEquals("Ahmedabad Main", login.spinner_ware_house.getAdapter().getItem(0));
        login.spinner_ware_house.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2", login.WareHouseID);
        login.etPassword.setText("wh2pass");
        login.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> login.isFinishing());

        assertEquals(DashboardActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals(AppConstants.LOGIN_AS_A_WARE_HOUSE, Pref.getValue(app, AppConstants.LOGIN_TYPE, ""));
        assertEquals("2", Pref.getValue(app, AppConstants.LOGIN_WH_WAREHOUSE_ID, ""));
        assertEquals("2", Pref.getValue(app, AppConstants.REGISTER_WH_ID, ""));
        assertEquals("Surat Depot", Pref.getValue(app, AppConstants.LOGIN_WH_WAREHOUSE_LABEL, ""));
        assertFalse(Pref.getValue(app, AppConstants.AUTH_KEY, "").isEmpty());
        assertTrue(Pref.getValue(app, AppConstants.ISLOGGEDIN, false));
    }

    @Test
    public void warehouseLoginRefusesAWrongOrEmptyPassword() throws Exception {
        LoginWareHouseActivity login = launch(LoginWareHouseActivity.class);
        waitFor(() -> login.spinner_ware_house.getAdapter() != null);

        login.findViewById(R.id.btnSubmit).performClick();
        assertNotNull(login.etPassword.getError());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(alertMessage());

        login.etPassword.setText("wrong");
        login.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> alertMessage() != null);
        assertEquals("Invalid password", alertMessage());
        assertFalse(login.isFinishing());
        assertFalse(Pref.getValue(app, AppConstants.ISLOGGEDIN, false));
    }

    @Test
    public void executiveLoginSavesTheExecutiveSession() throws Exception {
        LoginExecutiveActivity login = launch(LoginExecutiveActivity.class);
        waitFor(() -> login.spinner_ware_house.getAdapter() != null);
        EditText phone = login.findViewById(R.id.etPhone);
        ((EditText) login.findViewById(R.id.etPassword)).setText("ravi123");

        phone.setText("98765");
        login.findViewById(R.id.btnSubmit).performClick();
        assertNotNull(phone.getError());
        assertFalse(login.isFinishing());

        phone.setText(DEVICE_NUMBER);
        login.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> login.isFinishing());
        Intent next = started(login);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppConstants.LOGIN_AS_A_EXECUTIVE, Pref.getValue(app, AppConstants.LOGIN_TYPE, ""));
        assertEquals("11", Pref.getValue(app, AppConstants.SALES_ID, ""));
        assertEquals("1", Pref.getValue(app, AppConstants.LOGIN_EXEC_WAREHOUSE_ID, ""));
        assertEquals("Ahmedabad Main", Pref.getValue(app, AppConstants.LOGIN_EXEC_WAREHOUSE_NAME, ""));
        assertEquals("Ravi Kumar", Pref.getValue(app, AppConstants.LOGIN_EXEC_NAME, ""));
        assertEquals(DEVICE_NUMBER, Pref.getValue(app, AppConstants.LOGIN_EXEC_MOBILE, ""));
        assertFalse(Pref.getValue(app, AppConstants.AUTH_KEY, "").isEmpty());
    }
}
