/*
 * Logs a user in as a warehouse with a password and a warehouse picked from a server-supplied
 * list. onCreate looks up the views, sets up the toolbar and the submit listener, asks for camera
 * permission when it is missing, and fetches the warehouse list. The list fills the spinner, and
 * its records are kept in dataArrayList so that a selected label can be mapped back to
 * WareHouseID. Submit validates the password, checks the network and posts the password with
 * WareHouseID. An ok reply stores the warehouse id, auth key, label, login type and logged-in flag
 * in preferences, then opens the dashboard and finishes this screen.
 */
package com.android.call.history;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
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
import androidx.core.app.ActivityCompat;

import com.android.call.history.constants.AppConstants;
import com.android.call.history.model.LoginWareHouseVO;
import com.android.call.history.model.WareHouseVo;
import com.android.call.history.utils.CommonUtils;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginWareHouseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * onActivityResult compares incoming results against this request code for the overlay
     * permission result.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    public EditText etPhone, etPassword;
    /**
     * This request code goes to requestPermissions for the whole PERMISSIONS array.
     */
    int PERMISSION_ALL = 1;
    SpinKitView progress;
    private Toolbar mToolbar;
    public FrameLayout mHeaderLayout;
    private TextView mTvTitle;
    private Button btnSubmit;
    Spinner spinner_ware_house;
    /**
     * These labels back the spinner adapter.
     */
    public ArrayList<String> spinnerArrayListWareHouse = new ArrayList<>();
    /**
     * These are full warehouse records, which onItemSelected scans by label to find the matching
     * id.
     */
    public ArrayList<WareHouseVo.Data> dataArrayList = new ArrayList<>();
    /**
     * WareHouseID is the id sent at login. It stays "" until the list loads with at least one
     * entry or an item is selected.
     */
    public String WareHouseItemName = "",WareHouseID="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_warehouse);

        findViews();
        setupToolbar();
        setListener();
        // Permission is requested only when some entry in PERMISSIONS is not granted, and the list
        // fetch below runs at once without waiting for the answer.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

         CallGetWareHouseApi();


    }

    /**
     * Field initialisers run during construction, before onCreate, so this array is already set
     * when onCreate reads it.
     */
    String[] PERMISSIONS = {
            Manifest.permission.CAMERA,


    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // check if received result code
        // is equal our requested code for draw permission
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {

            // the overlay permission result is checked but not acted on
            Settings.canDrawOverlays(this);
        }
    }

    /**
     * The check returns false at the first permission not granted. A null context, a null array or
     * an empty array all give true, and in that case no request is made.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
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


    /**
     * With no network only an alert is shown, so the spinner stays empty and WareHouseID stays "".
     */
    public void CallGetWareHouseApi() {
        if (CommonUtils.isNetConnected(LoginWareHouseActivity.this)) {
            progress.setVisibility(View.VISIBLE);
            Call<WareHouseVo> wareHouseListCall = apiListeners.WareHouseList("list");
            Callback<WareHouseVo> wareHouseListCallBack = new Callback<WareHouseVo>() {
                @Override
                public void onResponse(Call<WareHouseVo> call, Response<WareHouseVo> response) {


                    // A null body or a status other than ok leaves the spinner untouched, but the
                    // progress view is still hidden further down.
                    if (response.body() != null && response.body().getStatus().equalsIgnoreCase("ok")) {

                        spinnerArrayListWareHouse = new ArrayList<>();
                        spinnerArrayListWareHouse.clear();

                        // Each record's label becomes a spinner entry, and the record itself is
                        // kept for the id lookup.
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            spinnerArrayListWareHouse.add(response.body().getData().get(i).getLabel());
                            dataArrayList.add(response.body().getData().get(i));
                        }

                        // The first warehouse is preselected as the default id, so a submit
                        // without touching the spinner still sends an id; an empty list leaves it "".
                        if (!response.body().getData().isEmpty()) WareHouseID=""+response.body().getData().get(0).getId();
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginWareHouseActivity.this, R.layout.view_spinner_item, spinnerArrayListWareHouse);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_ware_house.setAdapter(adapter);
                        // Returning false lets the spinner still handle the touch and open its
                        // dropdown once the keyboard is closed.
                        spinner_ware_house.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                closeKeyboard();
                                return false;
                            }
                        });
                        spinner_ware_house.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                WareHouseItemName = parent.getItemAtPosition(position).toString();

                                // Labels are compared ignoring case and the loop does not stop at
                                // a match, so the last matching record's id wins. For example,
                                // with "North" (id 3) and "north" (id 7), picking either one sets
                                // WareHouseID to "7".
                                for (int i = 0; i < dataArrayList.size(); i++) {

                                    if (WareHouseItemName.equalsIgnoreCase(dataArrayList.get(i).getLabel())) {
                                        WareHouseID = ""+dataArrayList.get(i).getId();
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    }


                    progress.setVisibility(View.GONE);

                }

                @Override
                public void onFailure(Call<WareHouseVo> call, Throwable t) {

                    // A transport failure shows the throwable's message and leaves the spinner as
                    // it was.
                    CommonUtils.showAlertDialog(LoginWareHouseActivity.this, t.getMessage());
                    progress.setVisibility(View.GONE);

                }
            };

            wareHouseListCall.enqueue(wareHouseListCallBack);
        } else {
            CommonUtils.showAlertNoInternetConnection(LoginWareHouseActivity.this);
        }
    }

    /**
     * Selects the first spinner item whose text equals myString exactly and records that text in
     * WareHouseItemName. When no item matches, nothing changes.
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
        btnSubmit.setOnClickListener(this);
    }

    private void setupToolbar() {

        mTvTitle.setText(R.string.login_as_warehouse);
        setSupportActionBar(mToolbar);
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
        back();
    }

    /**
     * The screen closes with a slide to the right, the reverse of the left slide used when moving
     * forward.
     */
    public void back() {
        finish();
        overridePendingTransition(R.anim.slide_right, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // The request is asynchronous, so the keyboard closes right after submitForm starts it.
        if (view.getId() == R.id.btnSubmit) {
            submitForm();
            closeKeyboard();
        }
    }

    private void submitForm() {

        // Only the password is validated here, and WareHouseID is sent as it stands, even while it
        // is still "".
        if (!CommonUtils.validPassword(etPassword,LoginWareHouseActivity.this)){
            return;
        }else {
            if (CommonUtils.isNetConnected(LoginWareHouseActivity.this)) {
                CallApi();
            } else {
                CommonUtils.showAlertNoInternetConnection(LoginWareHouseActivity.this);
            }
        }
    }

    public void CallApi() {
        progress.setVisibility(View.VISIBLE);
        // The trimmed password and the current WareHouseID are passed together with two fixed
        // string arguments.
        Call<LoginWareHouseVO> loginCall = apiListeners.Login("login", "warehouse_login", etPassword.getText().toString().trim(), WareHouseID);
        Callback<LoginWareHouseVO> loginCallBack = new Callback<LoginWareHouseVO>() {
            @Override
            public void onResponse(Call<LoginWareHouseVO> call, Response<LoginWareHouseVO> response) {


                if (response.body() != null) {

                    if (response.body().getStatus().equalsIgnoreCase("ok")) {

                        // The same response id is written under both the login warehouse id key
                        // and the register id key.
                        Pref.setValue(LoginWareHouseActivity.this, AppConstants.LOGIN_WH_WAREHOUSE_ID, "" + response.body().getData().getId());
                        Pref.setValue(LoginWareHouseActivity.this, AppConstants.REGISTER_WH_ID, "" + response.body().getData().getId());
                        Pref.setValue(LoginWareHouseActivity.this,AppConstants.LOGIN_TYPE,AppConstants.LOGIN_AS_A_WARE_HOUSE);
                        Pref.setValue(LoginWareHouseActivity.this,AppConstants.AUTH_KEY,response.body().getData().getWarehouse_auth_key());
                        Pref.setValue(LoginWareHouseActivity.this,AppConstants.LOGIN_WH_WAREHOUSE_LABEL,response.body().getData().getLabel());
                        // The logged-in flag is written after the id, type, auth key and label.
                        Pref.setValue(LoginWareHouseActivity.this, AppConstants.ISLOGGEDIN, true);
                        startActivity(new Intent(LoginWareHouseActivity.this, DashboardActivity.class));
                        CommonUtils.LeftAnimation(LoginWareHouseActivity.this);
                        // Finishing removes this screen, so back from the dashboard does not
                        // return to it.
                        finish();
                    } else {

                        // A body with a non-ok status shows its errors and leaves the user on this
                        // screen to try again.
                        CommonUtils.showAlertDialogTemp(LoginWareHouseActivity.this,response.body().getErrors());

                    }
                }
                // This line runs for an ok body, an error body and a null body alike. On success
                // the activity is already finishing.
                progress.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<LoginWareHouseVO> call, Throwable t) {
                // A network failure hides the progress view and shows its message; the user can
                // submit again.
                try {
                    t.printStackTrace();
                    CommonUtils.showAlertDialog(LoginWareHouseActivity.this, t.getMessage());
                    progress.setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }
        };

        loginCall.enqueue(loginCallBack);
    }


}
