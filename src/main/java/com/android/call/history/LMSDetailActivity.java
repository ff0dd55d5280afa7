/*
 * Shows one lead's details for the lead number and customer name passed in the launching intent.
 * onCreate binds the views, builds a two-tab pager, then reads the extras, which sets the toolbar
 * title and starts the detail request; that order matters because each step uses views or fields
 * set by the one before. The response fills label rows and hides any row whose value is empty. It
 * also captures the client name, mobile, status and total, which the call-note icon forwards to
 * AddCallNoteActivity. When a static update flag in AppConstants is set, onResume refetches using
 * the lead number stored beside it.
 */
package com.android.call.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.call.history.adapter.AdapterTabsPagerDetails;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.model.LMSDetailVO;
import com.android.call.history.utils.CommonUtils;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.tabs.TabLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LMSDetailActivity extends BaseActivity {

    public Toolbar mToolbar;
    public FrameLayout mHeaderLayout;
    public TextView mTvTitle;
    TabLayout tabLayout;
    private ViewPager viewPagerDetails;
    public TextView tvSource, tvStatus, tvWhSalesExec, tvOrderTotal, tvOrderDate;
    public TextView tvName, tvMobile, tvAddress;

    public AdapterTabsPagerDetails adapterTabsPagerDetails;
    public String[] tabs = new String[2];
    public LinearLayout LLSource, LLStatus, LLExec, LLOrderTotal, LLOrderDate;
    public LinearLayout LLName, LLMobile, LLAddress;
    SpinKitView progress;
    public ImageView ivCallNote;

    /**
     * These start as "" and only the detail response overwrites name, mobile, status and total. A
     * call-note tap before a successful response therefore sends empty extras.
     */
    public String Lead_no = "";
    public String customer_name = "";
    public String name = "";
    public String mobile = "";
    public String total = "";
    public String status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lms_detail);

        // findViews must run first: initTabLayout needs viewPagerDetails, and getIntents needs
        // mTvTitle for the title.
        findViews();
        initTabLayout();
        getIntents();
    }

    private void setupToolbar() {
        // Builds the title from the lead number, so lead 42 shows "Lead No. 42". It runs only from
        // getIntents, after Lead_no is read.
        mTvTitle.setText("Lead No. " + Lead_no);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closes the screen with a right-slide animation, then still passes the item to the
            // superclass.
            finish();
            CommonUtils.RightAnimation(LMSDetailActivity.this);
        }
        return super.onOptionsItemSelected(item);
    }

    public void findViews() {
        progress = findViewById(R.id.spin_kit);
        mHeaderLayout = findViewById(R.id.toolbar);
        mToolbar = mHeaderLayout.findViewById(R.id.tl_toolbar);
        ivCallNote = mHeaderLayout.findViewById(R.id.ivCallNote);

        // The icon is made visible only for executive logins; for any other login type it keeps
        // the layout's visibility.
        if (login_type.equalsIgnoreCase(AppConstants.LOGIN_AS_A_EXECUTIVE)) {
            ivCallNote.setVisibility(View.VISIBLE);
        }
        ivCallNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared static screen type before launching, so the note screen can tell
                // it was opened from lead details.
                AppConstants.CALL_NOTE_SCREEN_TYPE = AppConstants.CALL_NOTE_SCREEN_TYPE_LMS_DETAIL;

                Intent homeIntent = new Intent(LMSDetailActivity.this, AddCallNoteActivity.class);
                homeIntent.putExtra(AppConstants.LAST_CALL_PERSON_NAME, name);
                homeIntent.putExtra(AppConstants.LAST_CALL_PERSON_NUMBER, mobile);
                homeIntent.putExtra(AppConstants.LMS_PERSON_STATUS, status);
                homeIntent.putExtra(AppConstants.LMS_PERSON_TOTAL, total);
                homeIntent.putExtra(AppConstants.LMS_PERSON_LEAD_NO, Lead_no);

                startActivity(homeIntent);
            }
        });

        progress = findViewById(R.id.spin_kit);
        mTvTitle = findViewById(R.id.toolbar_title);
        viewPagerDetails = findViewById(R.id.pager);
        mHeaderLayout = findViewById(R.id.toolbar);
        mToolbar = mHeaderLayout.findViewById(R.id.tl_toolbar);
        tvSource = findViewById(R.id.tvSource);
        tvStatus = findViewById(R.id.tvStatus);
        tvWhSalesExec = findViewById(R.id.tvWhSalesExec);
        tvOrderTotal = findViewById(R.id.tvOrderTotal);
        tvOrderDate = findViewById(R.id.tvOrderDate);

        LLSource = findViewById(R.id.LLSource);
        LLStatus = findViewById(R.id.LLStatus);
        LLExec = findViewById(R.id.LLExec);
        LLOrderTotal = findViewById(R.id.LLOrderTotal);
        LLOrderDate = findViewById(R.id.LLOrderDate);

        tvName = findViewById(R.id.tvName);
        tvMobile = findViewById(R.id.tvMobile);
        tvAddress = findViewById(R.id.tvAddress);

        LLName = findViewById(R.id.LLName);
        LLMobile = findViewById(R.id.LLMobile);
        LLAddress = findViewById(R.id.LLAddress);
    }

    public void initTabLayout() {
        // Index order here must match the tab order in SetTabLayout, because the adapter is built
        // from this array and its length (2).
        tabs[0] = getResources().getString(R.string.call_list);
        tabs[1] = getResources().getString(R.string.item_list);

        setFragmentSlider();
    }

    public void getIntents() {
        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the launching intent must carry extras. A
        // missing "Lead_no" key yields null, and the title then reads "Lead No. null".
        Lead_no = intent.getExtras().getString("Lead_no");
        customer_name = intent.getExtras().getString("customer_name");
        setupToolbar();
        // Runs after Lead_no is set because the request sends it.
        GetDetailListApi();
    }

    public void setFragmentSlider() {
        adapterTabsPagerDetails = new AdapterTabsPagerDetails(getSupportFragmentManager(), tabs, tabs.length);
        viewPagerDetails.setAdapter(adapterTabsPagerDetails);
        viewPagerDetails.setOffscreenPageLimit(4);
        SetTabLayout();
    }

    public void SetTabLayout() {
        tabLayout = findViewById(R.id.tab_layout);
        // Tabs are added in the same order as the tabs array, so tab position i selects pager page
        // i.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.call_list)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.item_list)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Both directions are wired: tapping a tab moves the pager here, and the listener added
        // below moves the tab highlight when the user swipes.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPagerDetails.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPagerDetails.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the refetch, so one update triggers one reload. The lead
        // number is then taken from the shared value rather than the intent.
        if (AppConstants.IS_UPDATE_LMS_NOTE_AND_STATUS) {
            AppConstants.IS_UPDATE_LMS_NOTE_AND_STATUS = false;
            Lead_no = AppConstants.UPDATED_LEAD_NO;
            GetDetailListApi();
        }
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }
    public void GetDetailListApi() {
        // Without a connection no request is made; only the alert is shown, and the progress
        // spinner is never displayed.
        if (CommonUtils.isNetConnected(this)) {
            showProgress();
            Call<LMSDetailVO> leadDetailCall = null;

            // A warehouse login sends its warehouse id and an empty sales id. An executive login
            // sends its own warehouse id and sales_id. Login type, auth key and the other ids come
            // from the base activity.
            if (login_type.equalsIgnoreCase(AppConstants.LOGIN_AS_A_WARE_HOUSE)) {
                leadDetailCall = apiListeners.DetailList("lead_detail", auth_key, login_wh_warehouse_id, "", Lead_no, mobileNoSelect, 1);
            } else if (login_type.equalsIgnoreCase(AppConstants.LOGIN_AS_A_EXECUTIVE)) {
                leadDetailCall = apiListeners.DetailList("lead_detail", auth_key, login_exec_warehouse_id, sales_id, Lead_no, mobileNoSelect, 1);
            }

            leadDetailCall.enqueue(new retrofit2.Callback<LMSDetailVO>() {
                @Override
                public void onResponse(Call<LMSDetailVO> call, Response<LMSDetailVO> response) {
                    // A null body, such as from an error HTTP status in Retrofit, skips every view
                    // update but still reaches hideProgress.
                    if (response.body() != null) {
                        // Any exception while reading the response is only logged. Rows already
                        // updated keep their new values, the rest keep their old ones, and
                        // hideProgress still runs because it sits outside the try.
                        try {
                            // Status must be "ok" in any letter case; any other status leaves
                            // every view unchanged.
                            if (response.body().getStatus().equalsIgnoreCase("ok")) {
                                if (response.body().getData() != null) {

                                    //assign data to views
                                    if (response.body().getData().getLead_detail() != null) {

                                        // An empty value hides the whole row, label included. A
                                        // non-empty value shows the row again, after ": ", so
                                        // "Web" becomes ": Web".
                                        if (!response.body().getData().getLead_detail().getSource_name().equalsIgnoreCase("")) {
                                            tvSource.setText(": " + response.body().getData().getLead_detail().getSource_name());
                                            LLSource.setVisibility(View.VISIBLE);
                                        } else {
                                            LLSource.setVisibility(View.GONE);
                                        }

                                        if (!response.body().getData().getLead_detail().getStatus_name().equalsIgnoreCase("")) {
                                            tvStatus.setText(": " + response.body().getData().getLead_detail().getStatus_name());
                                            LLStatus.setVisibility(View.VISIBLE);
                                            // Status is stored only when non-empty, so an empty
                                            // status keeps the value from an earlier load.
                                            status = response.body().getData().getLead_detail().getStatus_name();
                                        } else {
                                            LLStatus.setVisibility(View.GONE);
                                        }

                                        if (!response.body().getData().getLead_detail().getWarehouse_name().equalsIgnoreCase("")) {
                                            // Joins warehouse and sales person with " - ", so "A"
                                            // and "B" show as ": A - B". Only the warehouse name
                                            // decides whether the row is visible.
                                            tvWhSalesExec.setText(": " + response.body().getData().getLead_detail().getWarehouse_name() + " - " + response.body().getData().getLead_detail().getSales_person());
                                            LLExec.setVisibility(View.VISIBLE);
                                        } else {
                                            LLExec.setVisibility(View.GONE);
                                        }

                                        if (!response.body().getData().getLead_detail().getTotal().equalsIgnoreCase("")) {
                                            tvOrderTotal.setText(": " + response.body().getData().getLead_detail().getTotal());
                                            LLOrderTotal.setVisibility(View.VISIBLE);
                                            // Stored for the call-note extras, and only when
                                            // non-empty.
                                            total = response.body().getData().getLead_detail().getTotal();
                                        } else {
                                            LLOrderTotal.setVisibility(View.GONE);
                                        }

                                        if (!response.body().getData().getLead_detail().getDate().equalsIgnoreCase("")) {
                                            tvOrderDate.setText(": " + response.body().getData().getLead_detail().getDate());
                                            LLOrderDate.setVisibility(View.VISIBLE);
                                        } else {
                                            LLOrderDate.setVisibility(View.GONE);
                                        }
                                    }

                                    // Handled independently of lead detail; either section may be
                                    // absent without affecting the other.
                                    if (response.body().getData().getClient_detail() != null) {
                                        if (!response.body().getData().getClient_detail().getName().equalsIgnoreCase("")) {
                                            tvName.setText(": " + response.body().getData().getClient_detail().getName());
                                            LLName.setVisibility(View.VISIBLE);
                                            // Kept for the call-note screen; an empty name leaves
                                            // the previous value.
                                            name = response.body().getData().getClient_detail().getName();
                                        } else {
                                            LLName.setVisibility(View.GONE);
                                        }

                                        if (!response.body().getData().getClient_detail().getMobile().equalsIgnoreCase("")) {
                                            tvMobile.setText(": " + response.body().getData().getClient_detail().getMobile());
                                            LLMobile.setVisibility(View.VISIBLE);
                                            mobile = response.body().getData().getClient_detail().getMobile();
                                        } else {
                                            LLMobile.setVisibility(View.GONE);
                                        }

                                        if (!response.body().getData().getClient_detail().getAddress().equalsIgnoreCase("")) {
                                            // Address, pincode, city and state are joined with
                                            // single spaces. Only the address field decides
                                            // whether the row is shown.
                                            tvAddress.setText(": " + response.body().getData().getClient_detail().getAddress() + " " + response.body().getData().getClient_detail().getPincode() + " " + response.body().getData().getClient_detail().getCity() + " " + response.body().getData().getClient_detail().getState());
                                            LLAddress.setVisibility(View.VISIBLE);
                                        } else {
                                            LLAddress.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    hideProgress();
                }

                @Override
                public void onFailure(Call<LMSDetailVO> call, Throwable t) {
                    // A failed request is only logged and the spinner hidden; no message reaches
                    // the user, and the previous values stay on screen.
                    t.printStackTrace();
                    hideProgress();
                }
            });
        } else {
            CommonUtils.showAlertNoInternetConnection(LMSDetailActivity.this);
        }
    }

}
