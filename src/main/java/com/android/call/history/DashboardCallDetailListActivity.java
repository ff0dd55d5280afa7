/*
 * Shows the call history for call_number, fetched page by page over Retrofit, with a summary list
 * above a detail list. onCreate reads the name and number from the launching Intent, sets up the
 * toolbar and asks for the first page through getListInfo. Each good answer appends rows to
 * dataArrayList and moves page one past the server's current page. It then installs a scroll
 * listener that calls getListInfo again while pages remain. The callback and that listener share
 * page, total_page and isLoadMoreApiCall, so one request runs at a time and each scroll asks for
 * the page after the last one received.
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

import com.android.call.history.adapter.CallDetailAdapter;
import com.android.call.history.adapter.CallDetailSummaryAdapter;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.model.CallDetailVO;
import com.android.call.history.utils.CommonUtils;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardCallDetailListActivity extends BaseActivity
{
    public FrameLayout mHeaderLayout;
    public Toolbar mToolbar;
    public TextView mTvTitle,tvClickNo;
    public RecyclerView recyclerView,recycler_view_summary;
    public RelativeLayout mTvNoRecordFound;
    /**
     * Page count reported by the last good answer; the scroll listener stops asking once page goes
     * past it.
     */
    private int total_page;
    /**
     * Detail rows of all pages received so far, in arrival order; the detail adapter is built over
     * this same list object, so appending and then notifying shows the new rows.
     */
    public ArrayList<CallDetailVO.Data_list> dataArrayList = new ArrayList<>();
    /**
     * Summary rows, filled only while handling the answer to the first request.
     */
    public ArrayList<CallDetailVO.Data_summary> dataSummaryArrayList = new ArrayList<>();
    /**
     * Next page to ask for: 1 before any answer, then the server's current page plus one, e.g. 2
     * once page 1 has arrived.
     */
    public int page=1;
    /**
     * Lets the scroll listener queue only one next-page request at a time. It is cleared when that
     * request starts and set again when its response or failure arrives.
     */
    public boolean isLoadMoreApiCall = true;
    public CallDetailAdapter callDetailAdapter;
    public CallDetailSummaryAdapter callDetailSummaryAdapter;
    /**
     * Both come from the launching Intent: call_name becomes the title and call_number is sent
     * with every request and shown on screen.
     */
    public String call_name, call_number;
    SpinKitView progress;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_call_detail_list_activity);
        mHeaderLayout = findViewById(R.id.toolbar);
        mToolbar = mHeaderLayout.findViewById(R.id.tl_toolbar);
        progress=findViewById(R.id.spin_kit);
        mTvTitle = findViewById(R.id.toolbar_title);
        tvClickNo=findViewById(R.id.tvClickNo);
        recyclerView=findViewById(R.id.recycler_view);
        mTvNoRecordFound=findViewById(R.id.RLNoRecordFound);
        // A one-column grid, so each row spans the full width; the summary list below is set up
        // the same way.
        recyclerView.setLayoutManager(new GridLayoutManager(this,1));
        recycler_view_summary=findViewById(R.id.recycler_view_summary);
        recycler_view_summary.setLayoutManager(new GridLayoutManager(this,1));
        Intent intent=getIntent();
        call_name=intent.getStringExtra(AppConstants.DASHBOARD_CALL_NAME);
        call_number=intent.getStringExtra(AppConstants.DASHBOARD_CALL_NUMBER);
        tvClickNo.setText(call_number);
        setupToolbar();
        getListInfo();

    }// end of onCreate

    private void getListInfo()
    {
        if (CommonUtils.isNetConnected(this))
        {
            progress.setVisibility(View.VISIBLE);
            // page decides which slice of rows comes back; it is read when the request is built,
            // so it must already be advanced before the next call.
            Call<CallDetailVO> callDetailCall=apiListeners.CallDetailLog("call_logs_details", mobileNoSelect,call_number,page);
            callDetailCall.enqueue(new Callback<CallDetailVO>() {
                @Override
                public void onResponse(Call<CallDetailVO> call, Response<CallDetailVO> response)
                {
                    if (response.body()!=null)
                    {
                        // Only a status of "ok", in any letter case, is read as data; anything
                        // else shows the empty view if nothing has loaded yet.
                        if (response.body().getStatus().equalsIgnoreCase("ok"))
                        {
                            if (response.body().getData_list()!=null)
                            {
                                total_page = response.body().getTotal_page();
                                // page is still 1 here only for the first request, so the summary
                                // is built once; this must run before page is advanced below.
                                if(page<=1) {
                                    // A fixed label row with "Duration", zero calls and "Calls" is
                                    // put first, ahead of the server's own summary rows.
                                    CallDetailVO.Data_summary dataSummary =new CallDetailVO.Data_summary();
                                    dataSummary.setDuration("Duration");
                                    dataSummary.setCalls(0);
                                    dataSummary.setType("Calls");
                                    dataSummaryArrayList.add(dataSummary);
                                    for (int i = 0; i < response.body().getData_summary().size(); i++) {
                                        CallDetailVO.Data_summary dataSummary1=new CallDetailVO.Data_summary();
                                        dataSummary1.setDuration(response.body().getData_summary().get(i).getDuration());
                                        dataSummary1.setCalls(response.body().getData_summary().get(i).getCalls());
                                        dataSummary1.setType(response.body().getData_summary().get(i).getType());
                                        dataSummaryArrayList.add(dataSummary1);
                                    }
                                }
                                // page follows the server's current page rather than a local
                                // count; e.g. with current_page 1 and total_page 3, page becomes
                                // 2, scrolling then asks for 2 and 3, and stops once page is 4.
                                page= response.body().getCurrent_page();
                                page++;
                                for (int i = 0; i < response.body().getData_list().size(); i++)
                                {
                                    CallDetailVO.Data_list Call_Detail_Data = new CallDetailVO.Data_list();
                                    Call_Detail_Data.setCall_type(response.body().getData_list().get(i).getCall_type());
                                    Call_Detail_Data.setCall_date(response.body().getData_list().get(i).getCall_date());
                                    Call_Detail_Data.setCall_time(response.body().getData_list().get(i).getCall_time());
                                    Call_Detail_Data.setDuration(response.body().getData_list().get(i).getDuration());
                                    dataArrayList.add(Call_Detail_Data);
                                }
                                if (dataArrayList.size()>0)
                                {
                                    mTvNoRecordFound.setVisibility(View.GONE);
                                    // page 2 means the server just returned its first page, so
                                    // both adapters are created and bound; later pages only notify
                                    // the existing detail adapter.
                                    if(page==2)
                                    {
                                        callDetailAdapter = new CallDetailAdapter(DashboardCallDetailListActivity.this, dataArrayList);
                                        recyclerView.setAdapter(callDetailAdapter);
                                        callDetailSummaryAdapter=new CallDetailSummaryAdapter(DashboardCallDetailListActivity.this,dataSummaryArrayList);
                                        recycler_view_summary.setAdapter(callDetailSummaryAdapter);
                                    }
                                    else
                                    {
                                        if(callDetailAdapter!=null)
                                        {
                                            isLoadMoreApiCall = true;
                                            callDetailAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    // Removing earlier listeners first keeps exactly one attached,
                                    // so one scroll event starts at most one request.
                                    recyclerView.clearOnScrollListeners();
                                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                            super.onScrollStateChanged(recyclerView, newState);
                                            // Fires on every scroll state change, not only at the
                                            // end of the list; once page passes total_page no more
                                            // requests are made.
                                            if (total_page >= page) {
                                                if (isLoadMoreApiCall) {
                                                    isLoadMoreApiCall = false;
                                                    getListInfo();
                                                }
                                            }
                                        }
                                    });

                                }
                                else if(page==2)
                                {
                                    // The first page came back empty: the list only grows, so
                                    // nothing was found.
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                // page is not advanced in these branches, so 1 here means nothing
                                // has loaded yet and the empty view is shown.
                                if(page==1)
                                {
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        else
                        {
                            if(page==1)
                            {
                                mTvNoRecordFound.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The spinner is hidden on every response, including one with a null body, and
                    // a scroll may ask again.
                    isLoadMoreApiCall = true;
                    progress.setVisibility(View.GONE);
                }
                @Override
                public void onFailure(Call<CallDetailVO> call, Throwable t) {
                    // The failure message goes into a dialog; page is unchanged, so the next
                    // scroll asks for the same page again.
                    CommonUtils.showAlertDialog(DashboardCallDetailListActivity.this, t.getMessage());
                    t.printStackTrace();
                    isLoadMoreApiCall = true;
                    progress.setVisibility(View.GONE);
                }
            });
        } else {
            // With no network nothing is requested, and page keeps its value; a later scroll may
            // try again.
            isLoadMoreApiCall = true;
            CommonUtils.showAlertNoInternetConnection(this);
        }
    }

    private void setupToolbar()
    {
        // The title comes from call_name and is shown in the custom TextView; the toolbar's own
        // title is hidden and the up arrow is shown.
        mTvTitle.setText(call_name);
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
