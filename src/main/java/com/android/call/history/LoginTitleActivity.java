/*
 * Shows a screen offering two login routes and a skip option. Each card opens its own login
 * activity, while skip stores a skip login type in preferences and then opens the dashboard. Back,
 * from either the system button or the toolbar home item, starts a fresh dashboard, finishes this
 * screen and slides to the right, the reverse of the forward left slide.
 */
package com.android.call.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.call.history.constants.AppConstants;
import com.android.call.history.utils.CommonUtils;

public class LoginTitleActivity extends BaseActivity {
    public Toolbar mToolbar;
    public FrameLayout mHeaderLayout;
    public TextView mTvTitle;
    public CardView cvWarehouse,cvExecutive;
    public Button btnSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_title_activity);

        // The toolbar is an included layout, so the Toolbar widget is looked up inside that
        // container, while the title TextView is found from the activity root.
        mHeaderLayout = findViewById(R.id.toolbar);
        mToolbar = mHeaderLayout.findViewById(R.id.tl_toolbar);
        mTvTitle = findViewById(R.id.toolbar_title);
        // setupToolbar uses both mToolbar and mTvTitle, so it must run after they are assigned
        // above.
        setupToolbar();
        cvWarehouse = findViewById(R.id.cvWarehouse);
        cvExecutive = findViewById(R.id.cvExecutive);
        btnSkip = findViewById(R.id.btnSkip);

        cvWarehouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished here, so backing out of the chosen login screen
                // returns to this chooser.
                startActivity(new Intent(LoginTitleActivity.this, LoginWareHouseActivity.class));
                CommonUtils.LeftAnimation(LoginTitleActivity.this);
            }
        });

        cvExecutive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginTitleActivity.this, LoginExecutiveActivity.class));
                CommonUtils.LeftAnimation(LoginTitleActivity.this);
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginTitleActivity.this, DashboardActivity.class));
                // The skip marker is written under the login type key, and this screen stays in
                // the back stack behind the dashboard.
                Pref.setValue(LoginTitleActivity.this,AppConstants.LOGIN_TYPE,AppConstants.LOGIN_SKIP);
                CommonUtils.LeftAnimation(LoginTitleActivity.this);
            }
        });



    }


    private void setupToolbar() {

        mTvTitle.setText(R.string.login_title);
        setSupportActionBar(mToolbar);
        // The up arrow and the default action bar title are both turned off, so the title shows
        // only in the custom mTvTitle view.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, DashboardActivity.class);
            startActivity(intent);
            finish();
            CommonUtils.RightAnimation(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back never returns to whatever started this screen; it always starts a new dashboard and
        // closes this one.
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        finish();
        CommonUtils.RightAnimation(this);
    }
}
