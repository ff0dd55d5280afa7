/*
 * Lists leads for one source and status, fetched page by page into a single list, with
 * pull-to-refresh that starts over from page 1. onCreate reads the source id, status id and status
 * name from the Intent, sets up the toolbar and the refresh listener, then asks for the first page
 * through getListInfo. Each good answer moves page one past the server's current page, appends
 * rows and installs a scroll listener that requests the next page while pages remain. listCall
 * marks the newest request, so answers to a request overtaken by a refresh are dropped instead of
 * being mixed into the new list.
 */
package com.android.call.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.call.history.adapter.LMSDashboardListAdapter;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.model.LMSListVO;
import com.android.call.history.utils.CommonUtils;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LMSDashboardListActivity extends BaseActivity
{
    public FrameLayout mHeaderLayout;
    public Toolbar mToolbar;
    public TextView mTvTitle;
    public RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Page count from the last good answer; scrolling stops requesting once page goes past it.
     */
    private int total_page;
    /**
     * Rows of all pages received since start or the last refresh; the adapter is built over this
     * list object.
     */
    public ArrayList<LMSListVO.Data> dataArrayList = new ArrayList<>();
    /**
     * Next page to request: 1 before the first answer or after a refresh, otherwise the server's
     * current page plus one.
     */
    public int page=1;
    /**
     * Read from the launching Intent: source_id and status_id go into every request, and
     * status_name becomes the title.
     */
    public String status_id, status_name, source_id;
    /**
     * Lets the scroll listener queue only one next-page request at a time. It is cleared when that
     * request starts and set again when any answer or failure comes back, or when offline.
     */
    public boolean isLoadMoreApiCall = true;
    public LMSDashboardListAdapter lmsDashboardListAdapter;
    public RelativeLayout mTvNoRecordFound;
    SpinKitView progress;
    /** The list request sent last; answers of any earlier one are dropped. */
    Call<LMSListVO> listCall;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lms_dashboard_list_activity);
        mHeaderLayout = findViewById(R.id.toolbar);
        mToolbar = mHeaderLayout.findViewById(R.id.tl_toolbar);
        progress=findViewById(R.id.spin_kit);
        mTvTitle = findViewById(R.id.toolbar_title);
        swipeContainer=findViewById(R.id.swipeContainer);
        recyclerView=findViewById(R.id.recycler_view);
        mTvNoRecordFound=findViewById(R.id.RLNoRecordFound);
        recyclerView.setLayoutManager(new GridLayoutManager(this,1));

        Intent intent=getIntent();
        source_id=intent.getStringExtra(AppConstants.SOURCE_ID);
        status_id=intent.getStringExtra(AppConstants.STATUS_ID);
        status_name=intent.getStringExtra(AppConstants.STATUS_NAME);
        setupToolbar();

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(CommonUtils.isNetConnected(LMSDashboardListActivity.this)) {
                    // A new list object is used, so the current adapter keeps showing the old rows
                    // until the first page arrives and page 2 builds a new adapter over this list.
                    dataArrayList = new ArrayList<>();
                    dataArrayList.clear();
                    // Resetting page to 1 makes the next answer count as a first page, and the
                    // flag is set so scrolling can request again afterwards.
                    page = 1;
                    isLoadMoreApiCall = true;
                    getListInfo();
                } else {
                    swipeContainer.setRefreshing(false);
                    CommonUtils.showAlertNoInternetConnection(LMSDashboardListActivity.this);
                }
            }
        });
        CommonUtils.SwipeRefreshColor(swipeContainer);
        getListInfo();

    }

    private void getListInfo()
    {
        if (CommonUtils.isNetConnected(this))
        {
            progress.setVisibility(View.VISIBLE);
            Call<LMSListVO> leadListCall = null;
            // Warehouse logins send their warehouse id; executive logins send their own warehouse
            // id and sales_id as well.
            if(login_type.equalsIgnoreCase(AppConstants.LOGIN_AS_A_WARE_HOUSE))
                leadListCall = apiListeners.LMS_List("list_all",auth_key, login_wh_warehouse_id, source_id,status_id,page);

            else if (login_type.equalsIgnoreCase(AppConstants.LOGIN_AS_A_EXECUTIVE))
                leadListCall = apiListeners.LMS_List("list_all",auth_key, login_exec_warehouse_id,sales_id, source_id,status_id,page);
            // Recorded before enqueue, so the callbacks can tell whether they belong to the newest
            // request.
            listCall = leadListCall;
            leadListCall.enqueue(new Callback<LMSListVO>()
            {
                @Override
                public void onResponse(Call<LMSListVO> call, Response<LMSListVO> response) {
                    // An answer for an older request, for example one still running when a refresh
                    // started, is ignored and changes no state.
                    if (call != listCall) return;
                    if (response.body()!=null)
                    {
                        if (response.body().getStatus().equalsIgnoreCase("ok"))
                        {
                            if (response.body().getData()!=null)
                            {
                                total_page = response.body().getTotal_page();
                                // E.g. current_page 1 with total_page 4 gives page 2; scrolling
                                // then requests pages 2, 3 and 4, and stops when page becomes 5.
                                page= response.body().getCurrent_page();
                                page++;
                                for (int i = 0; i < response.body().getData().size(); i++)
                                {
                                    LMSListVO.Data lms_list = new LMSListVO.Data();
                                    lms_list.setCustomer_name(response.body().getData().get(i).getCustomer_name());
                                    lms_list.setDate(response.body().getData().get(i).getDate());
                                    lms_list.setLead_no(response.body().getData().get(i).getLead_no());
                                    lms_list.setMobile(response.body().getData().get(i).getMobile());
                                    lms_list.setTotal(response.body().getData().get(i).getTotal());
                                    dataArrayList.add(lms_list);
                                }
                                if (dataArrayList.size()>0)
                                {
                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.GONE);
                                    // Shown again in case an earlier empty result hid the list.
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // page 2 means the first page just arrived, at start or after
                                    // a refresh, so a fresh adapter is bound to the current list;
                                    // otherwise the existing adapter is notified.
                                    if(page==2)
                                    {
                                        lmsDashboardListAdapter = new LMSDashboardListAdapter(LMSDashboardListActivity.this, dataArrayList);
                                        recyclerView.setAdapter(lmsDashboardListAdapter);
                                    }
                                    else
                                    {
                                        if(lmsDashboardListAdapter!=null)
                                        {
                                            isLoadMoreApiCall = true;
                                            lmsDashboardListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    // Earlier listeners are removed so only one stays attached and
                                    // a scroll starts at most one request.
                                    recyclerView.clearOnScrollListeners();
                                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                            super.onScrollStateChanged(recyclerView, newState);
                                            // Checked on every scroll state change; total_page >=
                                            // page means more pages remain.
                                            if (total_page >= page) {
                                                if (isLoadMoreApiCall) {
                                                    isLoadMoreApiCall = false;
                                                    getListInfo();
                                                }
                                            }
                                        }
                                    });

                                }
                                else
                                {
                                    // The list is empty only when the first page (page now 2)
                                    // brought nothing; rows of an earlier load are hidden.
                                    if(page==2)
                                    {
                                        swipeContainer.setRefreshing(false);
                                        mTvNoRecordFound.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                            }
                            else
                            {
                                // page is not advanced when data is missing or the status isn't
                                // "ok", so 1 means nothing has loaded since start or the last
                                // refresh.
                                if(page==1)
                                {
                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        else
                        {
                            if(page==1)
                            {
                                swipeContainer.setRefreshing(false);
                                mTvNoRecordFound.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Runs for every answer to the newest request, including one with a null body,
                    // so the spinner and the refresh indicator stop.
                    isLoadMoreApiCall = true;
                    swipeContainer.setRefreshing(false);
                    progress.setVisibility(View.GONE);
                }
                @Override
                public void onFailure(Call<LMSListVO> call, Throwable t) {
                    // Failures of superseded requests are dropped too; otherwise the message is
                    // shown and page stays, so the next scroll asks for it again.
                    if (call != listCall) return;
                    isLoadMoreApiCall = true;
                    swipeContainer.setRefreshing(false);
                    CommonUtils.showAlertDialog(LMSDashboardListActivity.this, t.getMessage());
                    t.printStackTrace();
                    progress.setVisibility(View.GONE);
                }
            });
        } else {
            // With no network nothing is requested, and page keeps its value for the next scroll.
            isLoadMoreApiCall = true;
            CommonUtils.showAlertNoInternetConnection(this);
        }
    }

    private void setupToolbar()
    {
        // The title comes from status_name and is shown in the custom TextView; the toolbar's own
        // title is hidden and the up arrow is shown.
        mTvTitle.setText(status_name);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up finishes the screen with the right-side animation; the item is still passed to the
        // superclass afterwards.
        if(item.getItemId()==android.R.id.home)
        {
            finish();
            CommonUtils.RightAnimation(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back finishes directly with the same animation instead of calling the superclass.
        finish();
        CommonUtils.RightAnimation(this);

    }

}
