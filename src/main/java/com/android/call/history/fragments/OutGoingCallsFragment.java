/*
 * Shows the user's outgoing call history as a paged, searchable list of calls grouped under titles
 * with sticky headers. onCreateView wires the views, builds a Retrofit client for ApiListeners and
 * calls clearData, which resets the paging state and asks getListInfo for the first page. Each
 * response is copied into dataArrayList, and only the newly added groups are flattened into
 * titleVOS and headerRows for CallListAdapter. page, date_title, total_page and isLoadMoreApiCall
 * carry state from one request to the next. A scroll listener requests later pages, while a search
 * or a pull-to-refresh starts again from page one through clearData.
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

public class OutGoingCallsFragment extends Fragment {
    public RelativeLayout mTvNoRecordFound;
    public RecyclerView recyclerView;
    public CallListAdapter callListAdapter;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Groups copied from every response since the last clearData, in arrival order;
     * convertedGroups tells how many of them are already flattened.
     */
    public ArrayList<GetCallDetailVO.Data> dataArrayList = new ArrayList<>();
    public EditText etSearch;
    /**
     * Read from preferences in onCreateView and sent with every request, so it must be set before
     * the first getListInfo call.
     */
    public String mobileNoSelect = "";
    /**
     * Next page to request: 1 until a page arrives, then the server's current_page plus one. A
     * value of 2 after a response therefore means the first page has just been handled.
     */
    public int page = 1;
    /**
     * Gate that lets the scroll listener start at most one page request at a time; it is cleared
     * when a request starts from a scroll.
     */
    public boolean isLoadMoreApiCall = true;
    /**
     * Page count from the last successful response; the scroll listener asks for more only while
     * total_page >= page.
     */
    private int total_page;
    SpinKitView progress;
    /**
     * Header rows only, the same objects that also sit in titleVOS; handed to the adapter together
     * with titleVOS.
     */
    public ArrayList<CallListTitleVO> headerRows = new ArrayList<>();
    ApiListeners apiListeners;
    /**
     * Scratch list, replaced for each group while a response is copied; after a response it holds
     * the last group's calls.
     */
    public ArrayList<GetCallDetailVO.CallData> groupCalls = new ArrayList<>();

    /**
     * Flattened rows for the adapter: each group's header row followed by its call rows.
     */
    public ArrayList<CallListTitleVO> titleVOS = new ArrayList<>();
    int convertedGroups = 0;
    /**
     * Title of the last group in the latest response, sent with the next request; it is empty for
     * a first page because clearData resets it.
     */
    public String date_title = "";
    /**
     * Kept so the decorator from an earlier listing can be detached before a new one is attached.
     */
    StickyHeaderItemDecorator decorator;
    /**
     * The most recently enqueued request; callbacks of any other request return early.
     */
    Call<GetCallDetailVO> listCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_all_calls, container, false);
        // init must run before searchData, which puts listeners on the etSearch that init looks
        // up.
        init(root);
        searchData();
        // Connect and read timeouts are both 180 seconds.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Pref.getValue(getActivity(), AppConstants.SERVER_URL, Constant.WS_BASE_URL))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create()).build();
        apiListeners = retrofit.create(ApiListeners.class);
        mobileNoSelect = Pref.getValue(getActivity(), AppConstants.PREF_USER_MOBILE_NO_1, "");
        // Runs last because getListInfo needs both apiListeners and mobileNoSelect; it loads the
        // first page with no search text.
        clearData("");
        return root;
    }

    private void searchData() {
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable. A release whose
                    // raw x is at least the field's right edge minus that drawable's width counts
                    // as a tap on the icon and runs the search.
                    if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                        closeKeyboard();
                        clearData(etSearch.getText().toString().trim());
                        // Returning true consumes the release so the field does not handle it as
                        // well.
                        return true;
                    }
                }
                return false;
            }
        });
        etSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; other editor actions fall
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    closeKeyboard();
                    clearData(etSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    public void closeKeyboard() {
        // Any exception, such as no view having focus, is swallowed, so the call does nothing
        // instead of failing.
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    public void clearData(String search) {
        // Resets all paging state before fetching, so the request goes out as page 1 with an empty
        // date_title and new groups are numbered again from index 0.
        page = 1;
        date_title = "";
        isLoadMoreApiCall = true;
        dataArrayList = new ArrayList<>();
        titleVOS = new ArrayList<>();
        headerRows = new ArrayList<>();
        convertedGroups = 0;
        getListInfo(search);
    }

    private void getListInfo(final String search) {
        if (CommonUtils.isNetConnected(getActivity())) {
            progress.setVisibility(View.VISIBLE);
            // Request parameters: action, selected mobile number, outgoing call type, app version
            // code, search text, date_title and page.
            Call<GetCallDetailVO> callLogCall = apiListeners.CallLog(AppConstants.FRAGMENT_API_CALL_ACTION, mobileNoSelect, AppConstants.CALL_TYPE_OUTGOING, AppConstants.APP_VERSION_CODE, search, date_title, page);
            // Storing the call here makes responses to earlier requests stale.
            listCall = callLogCall;
            callLogCall.enqueue(new Callback<GetCallDetailVO>() {
                @Override
                public void onResponse(Call<GetCallDetailVO> call, Response<GetCallDetailVO> response) {
                    // Drops stale results. For example, if a search starts while a page request is
                    // still in flight, the older response would otherwise append its groups to the
                    // newly cleared lists.
                    if (call != listCall) return;
                    if (response.body() != null) {
                        if (response.body().getStatus().equalsIgnoreCase("ok")) {
                            if (response.body().getData() != null) {
                                total_page = response.body().getTotal_page();
                                // page becomes the next page to fetch: a current_page of 1 gives
                                // page 2, which the page == 2 checks below read as the first page
                                // just arrived.
                                page = response.body().getCurrent_page();
                                page++;
                                for (int i = 0; i < response.body().getData().size(); i++) {
                                    GetCallDetailVO.Data group = new GetCallDetailVO.Data();
                                    group.setTitle(response.body().getData().get(i).getTitle());
                                    // Overwritten for each group, so it ends as the last group's
                                    // title and goes with the next page request.
                                    date_title = response.body().getData().get(i).getTitle();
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


                                            // setCallData runs inside the inner loop, so it is
                                            // called only for a group with at least one call; each
                                            // pass sets the same list again.
                                            group.setCallData(groupCalls);
                                        }
                                    }
                                    dataArrayList.add(group);
                                }
                                if (dataArrayList.size() > 0) {
                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // Only groups added by this response get rows, because convertedGroups
                                    // counts groups already flattened. For example, a first page
                                    // with 3 groups leaves convertedGroups at 3, and a second page adding 2
                                    // groups builds rows for i = 3 and 4 only.
                                    for (int i = convertedGroups; i < dataArrayList.size(); i++) {
                                        // Header row for group i, added before that group's call
                                        // rows so titleVOS keeps the header-then-calls order.
                                        CallListTitleVO titleVO = new CallListTitleVO();
                                        // View type 1 marks a group header row, which also goes
                                        // into headerRows. View type 2 marks a call row.
                                        // sectionIndex holds the group's index in dataArrayList for
                                        // both.
                                        titleVO.setView_type(1);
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
                                    // A first page gets a new adapter over the current titleVOS
                                    // and headerRows, which clearData replaced. Later pages add
                                    // rows to those same lists and only call notifyDataSetChanged.
                                    if (page == 2) {
                                        callListAdapter = new CallListAdapter(getActivity(), titleVOS, headerRows);
                                        recyclerView.setAdapter(callListAdapter);
                                        // Detaching the old decorator keeps a new listing from
                                        // being decorated twice.
                                        if (decorator != null) recyclerView.removeItemDecoration(decorator);
                                        decorator = new StickyHeaderItemDecorator(callListAdapter);
                                        decorator.attachToRecyclerView(recyclerView);


                                    } else {
                                        if (callListAdapter != null) {
                                            isLoadMoreApiCall = true;
                                            callListAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    // Clearing first keeps one scroll listener per response from
                                    // piling up on the view.
                                    recyclerView.clearOnScrollListeners();
                                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                                            // Example: with total_page 3, page is 2 after the
                                            // first page, so a scroll fetches page 2. After page 3
                                            // arrives page is 4, and no more requests are made.
                                            if (total_page >= page) {
                                                // isLoadMoreApiCall lets only one page request start
                                                // per response. It is re-armed when the request's
                                                // answer or failure arrives, the no-network branch
                                                // runs, or clearData() runs.
                                                if (isLoadMoreApiCall) {
                                                    isLoadMoreApiCall = false;
                                                    getListInfo(search);
                                                    super.onScrollStateChanged(recyclerView, newState);
                                                }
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
                                // page has not been updated here, so page == 1 means the first
                                // page came back without data.
                                if (page == 1) {
                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // Same handling when the status is not "ok": only a failed first page
                            // hides the list.
                            if (page == 1) {
                                swipeContainer.setRefreshing(false);
                                mTvNoRecordFound.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Runs for every current response, including one with a null body, so the gate
                    // is always re-armed and both spinners stop.
                    isLoadMoreApiCall = true;
                    swipeContainer.setRefreshing(false);
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<GetCallDetailVO> call, Throwable t) {
                    if (call != listCall) return;
                    // A failed first page hides the list and shows the no-record view; a failed
                    // later page keeps the rows already loaded.
                    CommonUtils.showAlertDialog(getActivity(), t.getMessage());
                    // The alert shows the throwable's message.
                    t.printStackTrace();
                    progress.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    isLoadMoreApiCall = true;
                    // page still holds the page that was requested, since it only advances on a
                    // successful response.
                    if (page == 1) {
                        mTvNoRecordFound.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            isLoadMoreApiCall = true;
            // No request is made and the progress view is left as it was.
            CommonUtils.showAlertNoInternetConnection(getActivity());
        }
    }

    public void init(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        mTvNoRecordFound = view.findViewById(R.id.RLNoRecordFound);
        progress = view.findViewById(R.id.spin_kit);
        etSearch = view.findViewById(R.id.etSearch);
        // Clears the EditText's movement method.
        etSearch.setMovementMethod(null);
        // One span makes the grid a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeKeyboard();
                // Returning false lets the list still scroll and handle taps after the keyboard is
                // hidden.
                return false;
            }
        });
        swipeContainer = view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh clears the search text and reloads the unfiltered first page; with no
                // network it only stops the spinner and shows an alert.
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
        CommonUtils.SwipeRefreshColor(swipeContainer);

    }
}
