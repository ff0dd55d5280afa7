/*
 * Logs in a sales executive against a chosen warehouse. On creation it fetches the warehouse list,
 * puts the labels in a spinner, and keeps the full records so a picked label can be mapped back to
 * its id in WareHouseID. Submit validates the phone and password, checks the network, then sends
 * them with WareHouseID. A successful reply stores the session values in Pref, opens the dashboard
 * and finishes this screen; an "ok"-less reply shows the server's errors.
 */
package com.android.call.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.call.history.constants.AppConstants;
import com.android.call.history.model.LoginExecutiveVO;
import com.android.call.history.model.WareHouseVo;
import com.android.call.history.utils.CommonUtils;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginExecutiveActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    public FrameLayout mHeaderLayout;
    private TextView mTvTitle;

    private EditText etPhone;
    private EditText etPassword;
    private Button btnSubmit;
    Spinner spinner_ware_house;

    /**
     * Filled together from the same response, so the label at index i belongs to the record at
     * index i.
     */
    public ArrayList<String> spinnerArrayListWareHouse = new ArrayList<>();
    public ArrayList<WareHouseVo.Data> dataArrayList = new ArrayList<>();

    SpinKitView progress;
    public String WareHouseItemName = "";
    /**
     * Stays "" until the warehouse list loads. A login submitted before then sends an empty
     * warehouse id.
     */
    public String WareHouseID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_executive);
        // Views must be bound before setupToolbar and setListener use them, and before the
        // warehouse request's callback fills the spinner.
        findViews();
        setupToolbar();
        setListener();
        CallGetWareHouseApi();
    }

    private void findViews() {
        progress = findViewById(R.id.spin_kit);
        mHeaderLayout = findViewById(R.id.toolbar);
        mToolbar = mHeaderLayout.findViewById(R.id.tl_toolbar);
        mTvTitle = findViewById(R.id.toolbar_title);

        btnSubmit = findViewById(R.id.btnSubmit);
        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);

        spinner_ware_house = findViewById(R.id.spinner_ware_house);

    }

    public void CallGetWareHouseApi() {
        if (CommonUtils.isNetConnected(this)) {
            progress.setVisibility(View.VISIBLE);
            Call<WareHouseVo> wareHouseListCall = apiListeners.WareHouseList("list");
            wareHouseListCall.enqueue(new retrofit2.Callback<WareHouseVo>() {
                @Override
                public void onResponse(Call<WareHouseVo> call, Response<WareHouseVo> response) {
                    if (response.body() != null) {
                        if (response.body().getStatus().equalsIgnoreCase("ok")) {
                            // The label list is replaced with a fresh list on each successful
                            // response, and the new list is what the adapter below displays.
                            spinnerArrayListWareHouse = new ArrayList<>();
                            spinnerArrayListWareHouse.clear();
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                spinnerArrayListWareHouse.add(response.body().getData().get(i).getLabel());
                                dataArrayList.add(response.body().getData().get(i));
                            }
                            // The spinner starts at position 0, so the first id is preset to
                            // match. Submitting without touching the spinner then sends the first
                            // warehouse; an empty list leaves the id "".
                            if (!response.body().getData().isEmpty()) WareHouseID = "" + response.body().getData().get(0).getId();

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginExecutiveActivity.this, R.layout.view_spinner_item, spinnerArrayListWareHouse);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_ware_house.setAdapter(adapter);

                            // Hides the keyboard on any touch. Returning false leaves the touch
                            // unconsumed, so the spinner still opens its dropdown.
                            spinner_ware_house.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    closeKeyboard();
                                    return false;
                                }
                            });
                            spinner_ware_house.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Maps the chosen label back to an id by a case-insensitive
                                    // label match. The loop does not stop at the first match, so
                                    // with labels "North" (id 3) and "north" (id 7), picking
                                    // either one yields "7".
                                    WareHouseItemName = adapterView.getItemAtPosition(i).toString();
                                    for (int j = 0; j < dataArrayList.size(); j++) {
                                        if (WareHouseItemName.equalsIgnoreCase(dataArrayList.get(j).getLabel())) {
                                            WareHouseID = "" + dataArrayList.get(j).getId();
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }
                    }
                    // Runs for both "ok" and other statuses, and for a null body.
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<WareHouseVo> call, Throwable t) {
                    // Shows the failure message; the spinner stays empty and WareHouseID stays "".
                    CommonUtils.showAlertDialog(LoginExecutiveActivity.this, t.getMessage());
                    progress.setVisibility(View.GONE);
                }
            });
        } else CommonUtils.showAlertNoInternetConnection(LoginExecutiveActivity.this);
    }

    /**
     * Selects the first item whose text equals myString exactly, case-sensitive, and records that
     * label. WareHouseID is not changed here.
     */
    private void selectSpinnerValue(Spinner spinner, String myString) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(myString)) {
                WareHouseItemName = myString;
                spinner.setSelection(i);
                break;
            }
        }
    }

    private void setListener() {
        btnSubmit.setOnClickListener(LoginExecutiveActivity.this);
    }

    private void setupToolbar() {
        mTvTitle.setText(R.string.login_as_executive);

        setSupportActionBar(mToolbar);
        // No up arrow is shown; leaving goes through the back key, which this class routes to
        // back().
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so leaving always finishes with the right-slide
        // animation.
        back();
    }

    public void back() {
        finish();
        overridePendingTransition(R.anim.slide_right, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Runs the submit flow, then hides the keyboard whether or not validation passed.
                submitForm();
                closeKeyboard();
                break;
        }
    }

    private void submitForm() {
        // && short-circuits, so the password is checked only after the phone number passes.
        if (CommonUtils.validContactNumber(etPhone, LoginExecutiveActivity.this) &&
                CommonUtils.validPassword(etPassword, LoginExecutiveActivity.this)) {
            if (CommonUtils.isNetConnected(this)) {
                CallApi();
            } else
                CommonUtils.showAlertNoInternetConnection(LoginExecutiveActivity.this);
        }
    }

    public void CallApi() {
        progress.setVisibility(View.VISIBLE);
        // Phone and password are trimmed before sending. The warehouse id is whatever the spinner
        // listener, or the preset first entry, last stored.
        Call<LoginExecutiveVO> loginCall = apiListeners.LoginExecutive("login", "executive_login",
                etPhone.getText().toString().trim(), etPassword.getText().toString().trim(), WareHouseID);
        loginCall.enqueue(new retrofit2.Callback<LoginExecutiveVO>() {
            @Override
            public void onResponse(Call<LoginExecutiveVO> call, Response<LoginExecutiveVO> response) {
                if (response.body() != null) {
                    if (response.body().getStatus().equalsIgnoreCase("ok")) {
                        // Both warehouse preferences take the warehouse_id returned by the server,
                        // not the spinner's id. The login type and auth key saved here are the
                        // session values the detail screen later sends.
                        Pref.setValue(LoginExecutiveActivity.this, AppConstants.SALES_ID, "" + response.body().getData().getId());
                        Pref.setValue(LoginExecutiveActivity.this, AppConstants.LOGIN_EXEC_WAREHOUSE_ID, "" + response.body().getData().getWarehouse_id());
                        Pref.setValue(LoginExecutiveActivity.this, AppConstants.REGISTER_WH_ID, "" + response.body().getData().getWarehouse_id());
                        Pref.setValue(LoginExecutiveActivity.this, AppConstants.LOGIN_TYPE, AppConstants.LOGIN_AS_A_EXECUTIVE);
                        Pref.setValue(LoginExecutiveActivity.this, AppConstants.AUTH_KEY, response.body().getData().getExecutive_auth_key());
                        Pref.setValue(LoginExecutiveActivity.this, AppConstants.LOGIN_EXEC_NAME, response.body().getData().getName());
                        Pref.setValue(LoginExecutiveActivity.this, AppConstants.LOGIN_EXEC_MOBILE, response.body().getData().getMobile());
                        Pref.setValue(LoginExecutiveActivity.this, AppConstants.LOGIN_EXEC_WAREHOUSE_NAME, response.body().getData().getWarehouse_name());
                        Pref.setValue(LoginExecutiveActivity.this, AppConstants.ISLOGGEDIN, true);

                        // This screen is finished after the dashboard starts, so back from the
                        // dashboard does not return to login.
                        startActivity(new Intent(LoginExecutiveActivity.this, DashboardActivity.class));
                        CommonUtils.LeftAnimation(LoginExecutiveActivity.this);
                        finish();
                    } else {
                        // A reply whose status is not "ok" shows the server's errors and keeps the
                        // entered values for another try.
                        CommonUtils.showAlertDialogTemp(LoginExecutiveActivity.this, response.body().getErrors());
                    }
                }
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<LoginExecutiveVO> call, Throwable t) {
                // Any exception raised here is swallowed. If the dialog throws, the spinner-hide
                // after it is skipped.
                try {
                    t.printStackTrace();
                    CommonUtils.showAlertDialog(LoginExecutiveActivity.this, t.getMessage());
                    progress.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        });
    }
}
