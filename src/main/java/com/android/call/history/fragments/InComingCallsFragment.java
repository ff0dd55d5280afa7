/*
 * Shows the user's incoming calls as a paged list of titled groups, with search and
 * pull-to-refresh. onCreateView binds the views, wires the search triggers, builds the Retrofit
 * service and calls clearData, which resets paging state and asks getListInfo for page 1. Each
 * answer is copied into dataArrayList and then flattened into titleVOS as one header row per group
 * followed by that group's call rows; headerRows keeps only the headers for the sticky-header
 * decorator. The first page binds a new adapter, later pages refresh it, and a scroll listener
 * fetches the next page while pages remain. Only the most recent request, held in listCall, may
 * change this state.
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

/**
 * Fields are reset by clearData and filled by the response callback of getListInfo; Retrofit's
 * enqueue delivers callbacks on the Android main thread, so all of this state is touched from one
 * thread.
 */
public class InComingCallsFragment extends Fragment {

    public RecyclerView recyclerView;
    public CallListAdapter callListAdapter;
    /**
     * Groups as received, in arrival order across all pages since the last clearData; a group's
     * index here is the sectionIndex of its rows.
     */
    public ArrayList<GetCallDetailVO.Data> dataArrayList = new ArrayList<>();
    public RelativeLayout mTvNoRecordFound;
    public EditText etSearch;
    /**
     * Number read from preferences and sent with every call-log request; empty if none is stored.
     */
    public String mobileNoSelect = "";
    /**
     * Next page to request; starts at 1, and after each answer it is the server's current page
     * plus one.
     */
    public int page = 1;
    /**
     * Guards the scroll listener so scrolling has only one page request in flight.
     */
    public boolean isLoadMoreApiCall = true;
    /**
     * Header rows only, the same objects that also sit in titleVOS; handed to the adapter together
     * with titleVOS.
     */
    public ArrayList<CallListTitleVO> headerRows = new ArrayList<>();
    public ArrayList<GetCallDetailVO.CallData> groupCalls = new ArrayList<>();
    /**
     * Flat row list shown by the adapter: for each group, one header row followed by its call
     * rows.
     */
    public ArrayList<CallListTitleVO> titleVOS = new ArrayList<>();
    ApiListeners apiListeners;
    SpinKitView progress;
    /**
     * Number of groups in dataArrayList already flattened into titleVOS; it equals
     * dataArrayList.size() after each processed answer.
     */
    int convertedGroups = 0;
    private int total_page;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Title of the last group received, sent with the next page request; empty for a first page.
     */
    public String date_title = "";
    StickyHeaderItemDecorator decorator;
    /**
     * Most recent request; callbacks from any other call are ignored.
     */
    Call<GetCallDetailVO> listCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_all_calls, container, false);

        init(root);
        searchData();

        // Both timeouts are 180 seconds, so a slow server can leave the spinner up for minutes
        // before onFailure runs.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(Pref.getValue(getActivity(), AppConstants.SERVER_URL, Constant.WS_BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiListeners = retrofit.create(ApiListeners.class);

        // Read before clearData so the first request carries the stored number.
        mobileNoSelect = Pref.getValue(getActivity(), AppConstants.PREF_USER_MOBILE_NO_1, "");

        // Loads the first page with no search text.
        clearData("");

        return root;
    }

    private void searchData() {
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, in the order left,
                // top, right, bottom.
                final int DRAWABLE_RIGHT = 2;

                // A tap on the right-hand drawable starts the search
                if (event.getAction() == MotionEvent.ACTION_UP && event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    closeKeyboard();
                    // A new search restarts paging; the trimmed text becomes the search sent with
                    // every page of this listing.
                    clearData(etSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The keyboard's search action does the same as tapping the icon.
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
     * Hides the soft keyboard for the focused view; if no view has focus or the fragment has no
     * activity, the thrown exception is swallowed and nothing happens.
     */
    public void closeKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    /**
     * Restarts paging at page 1 with empty lists and re-enables load-more. convertedGroups returns to 0 so
     * header building starts again at the first group.
     */
    public void clearData(String search) {
        page = 1;
        // date_title is cleared too, so page 1 of a new search is not tied to the last group of
        // the old listing.
        date_title = "";
        isLoadMoreApiCall = true;

        // New list objects are created rather than cleared, so the old lists keep their rows until
        // page 1 arrives and a new adapter is bound.
        dataArrayList = new ArrayList<>();
        titleVOS = new ArrayList<>();
        headerRows = new ArrayList<>();

        convertedGroups = 0;

        getListInfo(search);
    }

    /**
     * Requests one page of incoming calls for the stored number, filtered by search, and merges it
     * into the list; offline it only shows an alert and re-arms load-more.
     */
    private void getListInfo(String search) {
        if (CommonUtils.isNetConnected(getActivity())) {
            progress.setVisibility(View.VISIBLE);

            Call<GetCallDetailVO> callLogCall = apiListeners.CallLog(AppConstants.FRAGMENT_API_CALL_ACTION,
                    mobileNoSelect, AppConstants.CALL_TYPE_INCOMING, AppConstants.APP_VERSION_CODE, search, date_title, page);

            // Remembering the call lets callbacks of superseded requests, such as a page still
            // loading when a new search starts, be dropped.
            listCall = callLogCall;
            callLogCall.enqueue(new Callback<GetCallDetailVO>() {
                @Override
                public void onResponse(Call<GetCallDetailVO> call, Response<GetCallDetailVO> response) {
                    // A stale answer changes nothing, not even the spinner or the load-more flag;
                    // the newer call's callback handles those.
                    if (call != listCall) return;
                    if (response.body() != null) {

                        if (response.body().getStatus().equalsIgnoreCase("ok")) {
                            if (response.body().getData() != null) {
                                // page becomes current_page + 1: with current_page 1 it is 2,
                                // which the code below takes to mean this answer is the first page
                                // of the listing.
                                total_page = response.body().getTotal_page();
                                page = response.body().getCurrent_page();
                                page++;

                                for (int i = 0; i < response.body().getData().size(); i++) {
                                    GetCallDetailVO.Data group = new GetCallDetailVO.Data();

                                    group.setTitle(response.body().getData().get(i).getTitle());
                                    // Overwritten per group, so it ends as the title of this
                                    // page's last group.
                                    date_title = response.body().getData().get(i).getTitle();

                                    // A new list per group keeps each group's calls separate.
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

                                            // Set on every pass with the same list; a group with
                                            // no calls never gets a call list set here.
                                            group.setCallData(groupCalls);
                                        }

                                    }

                                    // Appended after earlier pages' groups, so the indexes of
                                    // groups already flattened stay valid.
                                    dataArrayList.add(group);
                                }

                                // Counts all groups since clearData, so a later page that adds no
                                // groups still takes this branch.
                                if (dataArrayList.size() > 0) {
                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);

                                    // Starting at convertedGroups skips groups from earlier pages that are
                                    // already in titleVOS. For example, if page 1 had 5 groups
                                    // then convertedGroups is 5; 3 more groups make i run from 5 to 7, and convertedGroups
                                    // ends at 8.
                                    for (int i = convertedGroups; i < dataArrayList.size(); i++) {
                                        //*******Add header row ***********//
                                        CallListTitleVO titleVO = new CallListTitleVO();
                                        // View type 1 is a header row. sectionIndex holds the group's
                                        // index in dataArrayList, and the group's call rows get
                                        // the same index.
                                        titleVO.setView_type(1);
                                        titleVO.sectionIndex = (i);
                                        titleVO.setCategoryTitle(dataArrayList.get(i).getTitle());
                                        titleVOS.add(titleVO);
                                        headerRows.add(titleVO);
                                        //*******Add call rows ***********//

                                        if (dataArrayList.get(i).getCallData() != null) {
                                            for (int j = 0; j < dataArrayList.get(i).getCallData().size(); j++) {
                                                titleVO = new CallListTitleVO();
                                                titleVO.sectionIndex = (i);
                                                // View type 2 is a call row under the header of
                                                // group i.
                                                titleVO.setView_type(2);
                                                titleVO.setCategoryTitle(dataArrayList.get(i).getTitle());
                                                titleVO.setCall(dataArrayList.get(i).getCallData().get(j));
                                                titleVOS.add(titleVO);
                                            }
                                        }
                                        convertedGroups++;
                                    }

                                    // First page of a listing: a new adapter over titleVOS and
                                    // headerRows replaces any earlier one.
                                    if (page == 2) {
                                        callListAdapter = new CallListAdapter(getActivity(), titleVOS, headerRows);
                                        recyclerView.setAdapter(callListAdapter);

                                        // The old decorator is removed first so the sticky headers
                                        // of an earlier listing are not drawn as well.
                                        if (decorator != null) recyclerView.removeItemDecoration(decorator);
                                        decorator = new StickyHeaderItemDecorator(callListAdapter);
                                        decorator.attachToRecyclerView(recyclerView);
                                    } else {
                                        // Later pages only append rows to titleVOS, so the
                                        // existing adapter is told to rebind all rows.
                                        if (callListAdapter != null) {
                                            isLoadMoreApiCall = true;
                                            callListAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    // Any scroll-state change requests the next page while
                                    // total_page >= page. isLoadMoreApiCall is cleared before the
                                    // request, so further scroll events do nothing until its answer
                                    // or failure, or the no-network branch, re-arms it.
                                    recyclerView.clearOnScrollListeners();
                                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                                            if (total_page >= page) {
                                                if (isLoadMoreApiCall) {
                                                    isLoadMoreApiCall = false;
                                                    // The search used here is the one of the request
                                                    // that installed the listener, so later pages keep
                                                    // the same filter.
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
                                // Status ok but no data: only a first page shows the no-record
                                // view; a later page leaves its rows in place.
                                if (page == 1) {
                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // A status other than ok is handled the same way.
                            if (page == 1) {
                                swipeContainer.setRefreshing(false);
                                mTvNoRecordFound.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Runs for every current answer, including one with no body, so scrolling can
                    // ask again.
                    isLoadMoreApiCall = true;
                    swipeContainer.setRefreshing(false);
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<GetCallDetailVO> call, Throwable t) {
                    if (call != listCall) return;
                    // Shows the error message in a dialog before the state is reset.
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
            // Re-armed so a later scroll can retry once the network is back.
            isLoadMoreApiCall = true;
            CommonUtils.showAlertNoInternetConnection(getActivity());
        }
    }


    /**
     * Binds the views and sets up list, touch and refresh handling; it must run before searchData
     * and any request, which use these fields.
     */
    public void init(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        mTvNoRecordFound = view.findViewById(R.id.RLNoRecordFound);
        progress = view.findViewById(R.id.spin_kit);

        etSearch = view.findViewById(R.id.etSearch);
        etSearch.setMovementMethod(null);
        // One span gives a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        // Touching the list hides the keyboard; returning false lets the list still scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeKeyboard();
                return false;
            }
        });

        swipeContainer = view.findViewById(R.id.swipeContainer);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh drops the search text and reloads from page 1; offline it just stops the
                // refresh spinner.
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
