/*
 * Shows one call-summary category as a paged, sectioned list with sticky headers. getListInfo
 * requests the current page for the category passed in the intent. Each ok response copies the
 * server sections into dataArrayList and flattens only the new ones into titleVOS and headerRows.
 * On the first page it builds the adapter and decorator; on later pages it notifies the existing
 * adapter. A scroll listener, put in again after every response, asks for the next page while
 * pages remain. listCall makes sure that replies to requests replaced by a refresh are dropped,
 * and pull-to-refresh clears all gathered state and starts again at page 1.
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

import com.android.call.history.adapter.CallListAdapter;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.model.CallListTitleVO;
import com.android.call.history.model.GetCallDetailVO;
import com.android.call.history.utils.CommonUtils;
import com.github.ybq.android.spinkit.SpinKitView;
import com.shuhart.stickyheader.StickyHeaderItemDecorator;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * apiListeners and mobileNoSelect come from BaseActivity and are not declared in this class.
 */
public class CallSummaryDetailListActivity extends BaseActivity {
    public FrameLayout mHeaderLayout;
    public Toolbar mToolbar;
    public TextView mTvTitle;
    public RelativeLayout mTvNoRecordFound;
    public RecyclerView recyclerView;
    /**
     * Holds sections in server order. titleVOS is the flat list the adapter draws, with a header
     * row of view type 1 followed by one row of view type 2 per call. headerRows holds just the
     * header rows.
     */
    public ArrayList<GetCallDetailVO.Data> dataArrayList = new ArrayList<GetCallDetailVO.Data>();

    /**
     * The page to request next. It starts at 1. After an ok response with data it becomes the
     * server's current_page plus one, so a value of 2 marks that the first page has just arrived.
     */
    public int page = 1;
    /**
     * Lets a scroll burst start at most one further request. It is cleared when a request is
     * launched and set again when its response or failure arrives.
     */
    public boolean isLoadMoreApiCall = true;
    public ArrayList<CallListTitleVO> headerRows = new ArrayList<>();

    /**
     * Rebuilt for each section while copying, so after a response it holds only the last section's
     * calls.
     */
    public ArrayList<GetCallDetailVO.CallData> groupCalls = new ArrayList<>();
    public ArrayList<CallListTitleVO> titleVOS = new ArrayList<>();
    // index of the first section in dataArrayList not yet added to titleVOS
    int convertedGroups = 0;
    /**
     * The total page count from the latest response with data; the scroll listener keeps loading
     * while this is at least page.
     */
    private int total_page;
    public CallListAdapter callListAdapter;
    public String call_summary_type, call_summary_name;
    SpinKitView progress;

    private SwipeRefreshLayout swipeContainer;
    StickyHeaderItemDecorator decorator;
    // the request whose response may still change the list; an older one is ignored
    Call<GetCallDetailVO> listCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lms_dashboard_list_activity);

        // Sets a shared static flag and leaves it set; nothing in this class clears it.
        AppConstants.IS_OPEN_LMS_SCREEN = true;

        mHeaderLayout = findViewById(R.id.toolbar);
        mToolbar = mHeaderLayout.findViewById(R.id.tl_toolbar);
        progress = findViewById(R.id.spin_kit);
        mTvTitle = findViewById(R.id.toolbar_title);

        swipeContainer = findViewById(R.id.swipeContainer);
        recyclerView = findViewById(R.id.recycler_view);
        mTvNoRecordFound = findViewById(R.id.RLNoRecordFound);
        // A grid with a span count of one lays the items out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        Intent i = getIntent();
        call_summary_type = i.getStringExtra(AppConstants.CALL_SUMMARY_TYPE);
        call_summary_name = i.getStringExtra(AppConstants.CALL_SUMMARY_NAME);

        setupToolbar();

        // Refresh throws away every list and counter so the next response is handled as a first
        // page. Afterwards page == 2 rebuilds the adapter, and convertedGroups = 0 makes
        // flattening start from the first section. The new request replaces listCall, so a reply
        // to any earlier request is dropped.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CommonUtils.isNetConnected(CallSummaryDetailListActivity.this)) {
                    dataArrayList = new ArrayList<GetCallDetailVO.Data>();
                    titleVOS = new ArrayList<>();
                    headerRows = new ArrayList<>();
                    convertedGroups = 0;
                    page = 1;
                    isLoadMoreApiCall = true;
                    getListInfo();
                } else {
                    swipeContainer.setRefreshing(false);
                    CommonUtils.showAlertNoInternetConnection(CallSummaryDetailListActivity.this);
                }
            }
        });
        CommonUtils.SwipeRefreshColor(swipeContainer);
        // The first load; later pages come only from the scroll listener.
        getListInfo();
    }

    private void getListInfo() {
        if (CommonUtils.isNetConnected(CallSummaryDetailListActivity.this)) {
            // The spinner shows for every request, including page loads started by scrolling, and
            // each callback hides it again.
            progress.setVisibility(View.VISIBLE);

            // Of the arguments this class supplies, page is the only one that changes between
            // requests.
            Call<GetCallDetailVO> callLogCall = apiListeners.CallLog(AppConstants.FRAGMENT_API_CALL_ACTION, mobileNoSelect, call_summary_type, AppConstants.APP_VERSION_CODE, "", "", page);
            // Stored before enqueue so the callbacks can compare their own call against it.
            listCall = callLogCall;
            callLogCall.enqueue(new Callback<GetCallDetailVO>() {
                @Override
                public void onResponse(Call<GetCallDetailVO> call, Response<GetCallDetailVO> response) {
                    // A reply whose call is not the latest request, for example one sent before a
                    // pull-to-refresh, changes nothing, not even the indicators.
                    if (call != listCall) return;
                    if (response.body() != null) {
                        if (response.body().getStatus().equalsIgnoreCase("ok")) {
                            if (response.body().getData() != null) {
                                // For example, total_page = 3 and current_page = 1 give page = 2.
                                // The listener then fetches page 2, then page 3 (page becomes 4),
                                // and stops there because 3 >= 4 is false.
                                total_page = response.body().getTotal_page();
                                page = response.body().getCurrent_page();
                                page++;
                                for (int i = 0; i < response.body().getData().size(); i++) {
                                    // Each section and each call is copied field by field into new
                                    // objects, so only the fields copied here reach the list.
                                    GetCallDetailVO.Data group = new GetCallDetailVO.Data();
                                    group.setTitle(response.body().getData().get(i).getTitle());

                                    groupCalls = new ArrayList<>();
                                    if (response.body().getData().get(i).getCallData() != null) {
                                        for (int j = 0; j < response.body().getData().get(i).getCallData().size(); j++) {
                                            GetCallDetailVO.CallData data = new GetCallDetailVO.CallData();
                                            data.setCall_type(response.body().getData().get(i).getCallData().get(j).getCall_type());
                                            data.setCall_date(response.body().getData().get(i).getCallData().get(j).getCall_date());
                                            data.setCall_time(response.body().getData().get(i).getCallData().get(j).getCall_time());
                                            data.setCaller_name(response.body().getData().get(i).getCallData().get(j).getCaller_name());
                                            data.setCaller_number(response.body().getData().get(i).getCallData().get(j).getCaller_number());
                                            data.setDuration(response.body().getData().get(i).getCallData().get(j).getDuration());
                                            data.setId(response.body().getData().get(i).getCallData().get(j).getId());
                                            data.setNotes(response.body().getData().get(i).getCallData().get(j).getNotes());
                                            groupCalls.add(data);
                                            // setCallData runs only inside this loop. A section
                                            // with a null or empty call list therefore never has
                                            // it set and keeps the default of Data.
                                            group.setCallData(groupCalls);
                                        }
                                    }

                                    dataArrayList.add(group);
                                }

                                // The size counts the sections of every page so far, so after the
                                // first page this holds even when the latest page added no
                                // section.
                                if (dataArrayList.size() > 0) {
                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);

                                    // Only sections added by this response are flattened. convertedGroups rises
                                    // once per section, so it equals the number of sections
                                    // already in titleVOS. For example, a first page of 3 sections
                                    // leaves convertedGroups = 3, and a second page of 2 sections runs i = 3..4.
                                    for (int i = convertedGroups; i < dataArrayList.size(); i++) {

                                        CallListTitleVO titleVO = new CallListTitleVO();
                                        titleVO.setView_type(1);
                                        // sectionIndex stores the section's index in dataArrayList,
                                        // for the header and for each of its rows.
                                        titleVO.sectionIndex = i;
                                        titleVO.setCategoryTitle(dataArrayList.get(i).getTitle());
                                        titleVOS.add(titleVO);
                                        headerRows.add(titleVO);

                                        if (dataArrayList.get(i).getCallData() != null) {
                                            for (int j = 0; j < dataArrayList.get(i).getCallData().size(); j++) {
                                                titleVO = new CallListTitleVO();
                                                titleVO.sectionIndex = i;
                                                titleVO.setView_type(2);
                                                titleVO.setCategoryTitle(dataArrayList.get(i).getTitle());
                                                titleVO.setCall(dataArrayList.get(i).getCallData().get(j));
                                                titleVOS.add(titleVO);
                                            }
                                        }

                                        convertedGroups++;
                                    }
                                    // page == 2 means the first page was just loaded, so the
                                    // adapter and sticky-header decorator are made anew, the
                                    // decorator in place of the one of an earlier load. Later
                                    // pages only notify the existing adapter, which holds the same
                                    // titleVOS and headerRows lists.
                                    if (page == 2) {
                                        // The adapter gets the flat row list and the header-only
                                        // list. These are the same objects that later pages append
                                        // to, until a refresh replaces them.
                                        callListAdapter = new CallListAdapter(CallSummaryDetailListActivity.this, titleVOS, headerRows);
                                        recyclerView.setAdapter(callListAdapter);
                                        if (decorator != null) recyclerView.removeItemDecoration(decorator);
                                        decorator = new StickyHeaderItemDecorator(callListAdapter);
                                        decorator.attachToRecyclerView(recyclerView);
                                    } else {
                                        if (callListAdapter != null) {
                                            isLoadMoreApiCall = true;
                                            callListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    // Clearing first keeps exactly one listener. Its check reads
                                    // total_page and page as they stand when it fires.
                                    recyclerView.clearOnScrollListeners();
                                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                            // The request is tied to a change of scroll state, not
                                            // to the scroll position, so any drag or fling starts
                                            // the next page while pages remain.
                                            if (total_page >= page) {
                                                if (isLoadMoreApiCall) {
                                                    isLoadMoreApiCall = false;
                                                    getListInfo();
                                                    super.onScrollStateChanged(recyclerView, newState);
                                                }
                                            }
                                        }
                                    });
                                } else if (page == 2) {
                                    // The first page came back empty: dataArrayList is reset on
                                    // refresh and only grows, so nothing was found.
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                    // The list is hidden so that only the no-records view shows.
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                // No data on the first page shows the no-records view. On later
                                // pages the list already shown stays.
                                if (page == 1) {
                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // page only changes after an ok response with data. So page == 1 here
                            // means the first request, or the first after a refresh, was refused;
                            // on later pages the list already shown stays.
                            if (page == 1) {
                                swipeContainer.setRefreshing(false);
                                mTvNoRecordFound.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Runs for every response, including an empty body or a non-ok status, so both
                    // indicators always stop and a scroll may ask again.
                    isLoadMoreApiCall = true;
                    swipeContainer.setRefreshing(false);
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<GetCallDetailVO> call, Throwable t) {
                    // A failure from an older request is dropped in the same way as a stale
                    // response.
                    if (call != listCall) return;
                    // Unlike a refused response, a failure on any page shows an alert with the
                    // throwable's message.
                    CommonUtils.showAlertDialog(CallSummaryDetailListActivity.this, t.getMessage());
                    t.printStackTrace();
                    isLoadMoreApiCall = true;
                    swipeContainer.setRefreshing(false);
                    progress.setVisibility(View.GONE);
                }
            });
        } else {
            // Nothing was requested, so a later scroll may try again.
            isLoadMoreApiCall = true;
            CommonUtils.showAlertNoInternetConnection(CallSummaryDetailListActivity.this);
        }
    }

    private void setupToolbar() {
        // The title is the category name passed in by the launching intent.
        mTvTitle.setText(call_summary_name);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Home and back both close this screen the same way and then apply
            // CommonUtils.RightAnimation; home still reaches the superclass afterwards.
            finish();
            CommonUtils.RightAnimation(this);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        finish();
        CommonUtils.RightAnimation(this);
    }
}
