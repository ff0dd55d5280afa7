/*
 * Shows missed calls, fetched page by page from a server and grouped under titles, in a list with
 * sticky headers. onCreateView finds the views, attaches the search handlers, builds a Retrofit
 * client whose base URL comes from preferences, reads the selected mobile number and then calls
 * clearData to load the first page. clearData resets the paging state and calls getListInfo, which
 * queues a request. Each accepted answer appends groups to dataArrayList and flattens the new
 * groups into header and call rows in titleVOS. The first page creates the adapter; later pages
 * only notify it. A scroll listener asks for further pages while total_page allows, and the
 * listCall check ignores answers from any call but the newest.
 */
package com.android.call.history.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.call.history.Pref;
import com.android.call.history.R;
import com.android.call.history.adapter.CallListAdapter;
import com.android.call.history.api.ApiListeners;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.core.Constant;
import com.android.call.history.model.CallListTitleVO;
import com.android.call.history.model.GetCallDetailVO;
import com.android.call.history.utils.CommonUtils;
import com.github.ybq.android.spinkit.SpinKitView;
import com.shuhart.stickyheader.StickyHeaderItemDecorator;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MissedCallsFragment extends Fragment {

    /**
     * Built in onCreateView before clearData runs, because getListInfo needs it for every request.
     */
    ApiListeners apiListeners;
    public CallListAdapter callListAdapter;
    public RecyclerView recyclerView;
    public RelativeLayout mTvNoRecordFound;
    SpinKitView progress;
    public EditText etSearch;
    /**
     * Groups received since the last clearData, in arrival order across pages.
     */
    public ArrayList<GetCallDetailVO.Data> dataArrayList = new ArrayList<>();
    public String mobileNoSelect = "";
    /**
     * Next page to request. Each "ok" answer with data sets it to the server's current_page plus
     * one, so a value of 2 after an answer means the first page has just arrived.
     */
    public int page = 1;
    /**
     * Gate for scroll-driven loading. Every answer, failure and offline check sets it back to
     * true.
     */
    public boolean isLoadMoreApiCall = true;
    /**
     * Only the header rows (view type 1) of titleVOS, given to the adapter next to the full row
     * list.
     */
    public ArrayList<CallListTitleVO> headerRows = new ArrayList<>();
    /**
     * Scratch list, rebuilt for each group in the answer loop.
     */
    public ArrayList<GetCallDetailVO.CallData> groupCalls = new ArrayList<>();
    /**
     * Flat list of header and call rows that the adapter shows.
     */
    public ArrayList<CallListTitleVO> titleVOS = new ArrayList<>();
    int convertedGroups = 0;
    /**
     * Page count reported by the latest "ok" answer; the scroll listener compares page with it.
     */
    private int total_page;
    private SwipeRefreshLayout swipeContainer;
    public String date_title = "";
    /**
     * Sticky header decoration now attached to recyclerView, kept so it can be removed before a
     * new one is attached.
     */
    StickyHeaderItemDecorator decorator;
    /**
     * The most recently queued call. Callbacks of any other call return at once.
     */
    Call<GetCallDetailVO> listCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View root = inflater.inflate(R.layout.fragment_all_calls, container, false);

        init(root);

        searchData();

        // Both connect and read timeouts are 180 seconds, so a slow server is waited on for up to
        // three minutes before onFailure runs.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();

        // The base URL is the value stored under SERVER_URL, or Constant.WS_BASE_URL when nothing
        // is stored.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Pref.getValue(getActivity(), AppConstants.SERVER_URL, Constant.WS_BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        apiListeners = retrofit.create(ApiListeners.class);
        // Empty when no number is stored; it is sent with every request.
        mobileNoSelect = Pref.getValue(getActivity(), AppConstants.PREF_USER_MOBILE_NO_1, "");

        // Must come after apiListeners and mobileNoSelect are set, since getListInfo reads both.
        clearData("");

        return root;
    }

    /**
     * A search can start in two ways: a tap on the field's end drawable or the keyboard's search
     * action. Both hide the keyboard and restart the list from page 1 with the trimmed text.
     */
    private void searchData() {
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the end drawable. The touch counts when
                    // its raw X is at or beyond the view's right edge minus that drawable's width.
                    if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                        closeKeyboard();
                        clearData(etSearch.getText().toString().trim());
                        // Returning true consumes the lift, so the tap does not also move the
                        // cursor.
                        return true;
                    }
                }
                // Any other touch falls through so normal editing still works.
                return false;
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    closeKeyboard();
                    clearData(etSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Hides the soft keyboard using the window token of the focused view. Any exception, such as
     * no view holding focus, is caught, and the call then does nothing.
     */
    public void closeKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the lists with new ones instead of clearing them in place, and the first page's
     * answer builds a new adapter on them. The search text passed here is also captured by the
     * scroll listener for later pages.
     */
    public void clearData(String search) {

        // Page 1 with an empty date_title asks the server for the start of the listing.
        page = 1;
        date_title = "";
        isLoadMoreApiCall = true;
        dataArrayList = new ArrayList<>();
        titleVOS = new ArrayList<>();
        headerRows = new ArrayList<>();
        convertedGroups = 0;
        getListInfo(search);
    }

    /**
     * Call logs Api
     */
    private void getListInfo(final String search) {
        // When offline nothing is queued. The gate is reopened so a later scroll can try again.
        if (CommonUtils.isNetConnected(getActivity())) {
            // The spinner stays visible until onResponse or onFailure of the current call hides
            // it.
            progress.setVisibility(View.VISIBLE);

            Call<GetCallDetailVO> callLogCall = apiListeners.CallLog(
                    AppConstants.FRAGMENT_API_CALL_ACTION,
                    mobileNoSelect,
                    AppConstants.CALL_TYPE_MISSED,
                    AppConstants.APP_VERSION_CODE,
                    search,
                    date_title,
                    page);
            // Recorded before enqueue so this call's callbacks pass the check below, and answers
            // from earlier calls fail it.
            listCall = callLogCall;
            callLogCall.enqueue(new Callback<GetCallDetailVO>() {
                @Override
                public void onResponse(Call<GetCallDetailVO> call, Response<GetCallDetailVO> response) {
                    // For example, if a new search starts while page 3 is loading, the page 3
                    // answer arrives with listCall already pointing at the search call and is
                    // dropped.
                    if (call != listCall) return;
                    // Retrofit gives a null body for unsuccessful HTTP answers. These skip
                    // straight to the resets after this block.
                    if (response.body() != null) {
                        if (response.body().getStatus().equalsIgnoreCase("ok")) {
                            if (response.body().getData() != null) {

                                // For example, an answer with current_page 3 sets page to 4, the
                                // next page to ask for.
                                total_page = response.body().getTotal_page();
                                page = response.body().getCurrent_page();
                                page += 1;
                                for (int i = 0; i < response.body().getData().size(); i++) {
                                    // Each group and call is copied into new objects, not kept as
                                    // the parsed ones.
                                    GetCallDetailVO.Data group = new GetCallDetailVO.Data();
                                    group.setTitle(response.body().getData().get(i).getTitle());
                                    // After the loop this holds the title of the last group in the
                                    // response. It is sent with the next request; clearData
                                    // empties it.
                                    date_title = response.body().getData().get(i).getTitle();

                                    // A fresh list per group keeps groups from sharing call lists.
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
                                            // Set on every pass with the same list, so after the
                                            // loop the group holds all its calls.
                                            group.setCallData(groupCalls);
                                        }
                                    }
                                    // A group is added even without calls and then yields only a
                                    // header row.
                                    dataArrayList.add(group);
                                }

                                // dataArrayList holds every page since clearData, so this is false
                                // only when no group has arrived at all.
                                if (dataArrayList.size() > 0) {

                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);

                                    // convertedGroups counts the groups already flattened into titleVOS, so only
                                    // groups added by this response are converted. For example, a
                                    // first response with 3 groups leaves convertedGroups at 3, and a second
                                    // response with 2 groups converts indexes 3 and 4.
                                    for (int i = convertedGroups; i < dataArrayList.size(); i++) {

                                        CallListTitleVO titleVO = new CallListTitleVO();
                                        titleVO.setView_type(1);
                                        // sectionIndex stores the group index. The header
                                        // row (view type 1) and every call row (view type 2) of a
                                        // group share it.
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

                                    // Only the answer for page 1 builds the adapter and sticky
                                    // header decoration. The old decoration is removed first so
                                    // only one stays attached.
                                    if (page == 2) {
                                        callListAdapter = new CallListAdapter(getActivity(), titleVOS, headerRows);
                                        recyclerView.setAdapter(callListAdapter);
                                        if (decorator != null) recyclerView.removeItemDecoration(decorator);
                                        decorator = new StickyHeaderItemDecorator(callListAdapter);
                                        decorator.attachToRecyclerView(recyclerView);

                                    } else {
                                        // Later pages added rows to the same titleVOS and
                                        // headerRows lists the adapter was built with, so a
                                        // refresh notification is enough.
                                        if (callListAdapter != null) {
                                            isLoadMoreApiCall = true;
                                            callListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    //loadmore
                                    recyclerView.clearOnScrollListeners();
                                    // Old listeners are cleared first, so after each answer a
                                    // single listener holds this request's search text.
                                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                            // Any scroll state change can start the next page
                                            // while pages remain. The flag is cleared right before
                                            // queuing the request, so further scroll events don't
                                            // request the same page again until the request's
                                            // answer or failure, or the no-network branch, sets it
                                            // back.
                                            if (total_page >= page && isLoadMoreApiCall) {
                                                isLoadMoreApiCall = false;
                                                getListInfo(search);
                                                super.onScrollStateChanged(recyclerView, newState);
                                            }
                                        }
                                    });
                                } else if (page == 2) {
                                    // Nothing found. page is already 2 as the first page has
                                    // just arrived; no row of an earlier listing may stay.
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                // Data is null here and page has not been advanced, so it still
                                // names the page requested. Only a first page shows the no-record
                                // view; later pages keep their rows.
                                if (page == 1) {
                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // Status other than "ok" is handled like missing data: empty view for
                            // page 1, no change otherwise.
                            if (page == 1) {
                                swipeContainer.setRefreshing(false);
                                mTvNoRecordFound.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Runs for every answer that passed the listCall check, including those with a
                    // null body, so loading can resume and both spinners stop.
                    isLoadMoreApiCall = true;
                    swipeContainer.setRefreshing(false);
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<GetCallDetailVO> call, Throwable t) {
                    if (call != listCall) return;
                    // Shows the failure's message in a dialog before resetting the same state as a
                    // normal answer.
                    CommonUtils.showAlertDialog(getActivity(), t.getMessage());
                    t.printStackTrace();
                    progress.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    isLoadMoreApiCall = true;
                    // A failed first page hides the list and shows the no-record view; a failed
                    // later page keeps the rows already loaded.
                    if (page == 1) {
                        mTvNoRecordFound.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            isLoadMoreApiCall = true;
            CommonUtils.showAlertNoInternetConnection(getActivity());
        }
    }

    /**
     * Finds the views and wires the list touch and pull-to-refresh handlers. It must run before
     * searchData and clearData, which use these fields.
     */
    public void init(View view) {

        recyclerView = view.findViewById(R.id.recycler_view);
        mTvNoRecordFound = view.findViewById(R.id.RLNoRecordFound);
        progress = view.findViewById(R.id.spin_kit);

        etSearch = view.findViewById(R.id.etSearch);
        etSearch.setMovementMethod(null);

        // A grid with a span count of 1 lays the rows out as one column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // Any touch on the list hides the keyboard. Returning false lets the list still scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeKeyboard();
                return false;
            }
        });
        // Lookup the swipe container view
        swipeContainer = view.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh empties the search field and reloads from page 1. When offline
                // it stops the refresh indicator at once, since no answer will arrive to stop it.
                if (CommonUtils.isNetConnected(getActivity())) {
                    etSearch.setText("");
                    closeKeyboard();
                    clearData("");
                } else {
                    swipeContainer.setRefreshing(false);
                    CommonUtils.showAlertNoInternetConnection(getActivity());
                }
            }
        });
        // Configure the refreshing colors
        CommonUtils.SwipeRefreshColor(swipeContainer);
    }
}
