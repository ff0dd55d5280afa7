/*
 * Shows a paged call list of type AppConstants.CALL_TYPE_NOT_PICK_BY_CLIENT for the stored mobile
 * number, with search, pull-to-refresh and loading on scroll. onCreateView wires the views, builds
 * a Retrofit client and calls clearData, which resets the paging state and asks getListInfo for
 * the first page. Each response is copied into dataArrayList as titled sections, then flattened
 * into titleVOS as one header row per section followed by its call rows, which CallListAdapter and
 * a sticky header decorator display. A scroll listener calls getListInfo again while pages remain.
 * isLoadMoreApiCall keeps scroll events from sending duplicate requests, and listCall makes
 * callbacks of replaced requests return early.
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

public class NotPickCallsFragment extends Fragment {

    public RecyclerView recyclerView;
    ApiListeners apiListeners;
    public CallListAdapter callListAdapter;
    public ArrayList<GetCallDetailVO.Data> dataArrayList = new ArrayList<>();
    public RelativeLayout mTvNoRecordFound;
    public String mobileNoSelect = "";
    /**
     * Next page to request, not the last one received: each response sets it to the server's
     * current page plus one, so it reads 2 right after the first page arrives.
     */
    public int page = 1;
    /**
     * Gate for scroll-driven loads; false only while a load started by the scroll listener is
     * waiting.
     */
    public boolean isLoadMoreApiCall = true;
    public EditText etSearch;
    public ArrayList<CallListTitleVO> headerRows = new ArrayList<>();
    public ArrayList<GetCallDetailVO.CallData> groupCalls = new ArrayList<>();
    public ArrayList<CallListTitleVO> titleVOS = new ArrayList<>();

    SpinKitView progress;
    private SwipeRefreshLayout swipeContainer;
    private int total_page;
    /**
     * How many entries of dataArrayList have already been flattened into titleVOS; clearData
     * resets it to 0.
     */
    int convertedGroups = 0;
    /**
     * Title of the last section received, sent with the next request together with page; empty for
     * a first page.
     */
    public String date_title = "";
    StickyHeaderItemDecorator decorator;
    /**
     * Most recent request sent; callbacks for any other call return at once.
     */
    Call<GetCallDetailVO> listCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_all_calls, container, false);

        // init must run first, since searchData uses etSearch, which init looks up.
        init(root);
        searchData();

        // Connect and read timeouts of 180 seconds each apply to every call made through
        // apiListeners.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Pref.getValue(getActivity(), AppConstants.SERVER_URL, Constant.WS_BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiListeners = retrofit.create(ApiListeners.class);
        // Read before clearData, so the first request already carries the number.
        mobileNoSelect = Pref.getValue(getActivity(), AppConstants.PREF_USER_MOBILE_NO_1, "");

        // Starts the first load with an empty search term.
        clearData("");
        return root;
    }

    private void searchData() {
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A tap on the trailing drawable starts the search
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable; a release within
                    // its width from the field's right edge counts as a tap on it. Returning true
                    // consumes the event.
                    if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                        closeKeyboard();
                        clearData(etSearch.getText().toString().trim());
                        return true;
                    }
                }
                return false;
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same trimmed search as the drawable tap.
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
        // Any exception is ignored, e.g. a NullPointerException when no view has focus or the
        // fragment has no activity.
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception ignored) {
        }

    }

    /**
     * Resets all paging and list state and loads the first page for the given term; used by the
     * initial load, search and pull-to-refresh.
     */
    public void clearData(String search) {
        page = 1;
        date_title = "";
        isLoadMoreApiCall = true;

        // Fresh lists are created instead of cleared; the first-page response then builds a new
        // adapter over titleVOS and headerRows.
        dataArrayList = new ArrayList<>();
        titleVOS = new ArrayList<>();
        headerRows = new ArrayList<>();
        convertedGroups = 0;
        getListInfo(search);

    }

    private void getListInfo(final String search) {
        // With no network, nothing is sent and no spinner is shown.
        if (CommonUtils.isNetConnected(getActivity())) {
            progress.setVisibility(View.VISIBLE);

            Call<GetCallDetailVO> callLogCall = apiListeners.CallLog(AppConstants.FRAGMENT_API_CALL_ACTION, mobileNoSelect, AppConstants.CALL_TYPE_NOT_PICK_BY_CLIENT, AppConstants.APP_VERSION_CODE, search,date_title,page);
            // Storing the call here makes any earlier request still running stale.
            listCall = callLogCall;
            callLogCall.enqueue(new Callback<GetCallDetailVO>() {
                @Override
                public void onResponse(Call<GetCallDetailVO> call, Response<GetCallDetailVO> response) {
                    if (call != listCall) return;
                    if (response.body() != null) {
                        if (response.body().getStatus().equalsIgnoreCase("ok")) {
                            if (response.body().getData() != null) {
                                // Example: current_page 1 and total_page 3 leave page at 2; the
                                // scroll listener then loads pages 2 and 3, and after page 3
                                // arrives page is 4, so total_page >= page fails and loading
                                // stops.
                                total_page = response.body().getTotal_page();
                                page = response.body().getCurrent_page();
                                page++;
                                for (int i = 0; i < response.body().getData().size(); i++) {
                                    // Each section and call is copied into a new object before
                                    // being stored.
                                    GetCallDetailVO.Data group = new GetCallDetailVO.Data();
                                    group.setTitle(response.body().getData().get(i).getTitle());
                                    date_title = response.body().getData().get(i).getTitle();
                                    // Each section gets its own call list. A section with null
                                    // call data never has a list set, which the row loop below checks for.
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
                                            // Runs once per call; an empty call list leaves the
                                            // section without a list set, just as a null one does.
                                            group.setCallData(groupCalls);
                                        }

                                    }
                                    dataArrayList.add(group);
                                }
                                // dataArrayList holds every page since the last clearData, so on
                                // later pages this is true even when the response added no
                                // sections.
                                if (dataArrayList.size() > 0) {
                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // Starts at convertedGroups, not 0, so only sections added by this
                                    // response get a header row and call rows.
                                    for (int i = convertedGroups; i < dataArrayList.size(); i++) {

                                        CallListTitleVO titleVO = new CallListTitleVO();
                                        titleVO.setView_type(1);
                                        // sectionIndex stores the section index on both the header row
                                        // and its call rows. headerRows collects only the
                                        // header rows.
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
                                    // page 2 means the first page has just arrived: a new adapter
                                    // and decorator are built. The old decorator is removed first
                                    // so a refresh or new search does not leave two sticky header
                                    // decorators attached.
                                    if (page == 2) {
                                        callListAdapter = new CallListAdapter(getActivity(), titleVOS, headerRows);
                                        recyclerView.setAdapter(callListAdapter);
                                        if (decorator != null) recyclerView.removeItemDecoration(decorator);
                                        decorator = new StickyHeaderItemDecorator(callListAdapter);
                                        decorator.attachToRecyclerView(recyclerView);

                                    } else if (callListAdapter != null) {
                                        // Later pages only append to titleVOS and headerRows and
                                        // notify the adapter built for the first page.
                                        isLoadMoreApiCall = true;
                                        callListAdapter.notifyDataSetChanged();
                                    }
                                    // Clearing first keeps a single listener; the new one captures
                                    // the current search term, so further pages use the same term.
                                    recyclerView.clearOnScrollListeners();
                                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                            // Runs on any scroll state change; loads only while
                                            // pages remain and no scroll-started load is waiting.
                                            if (total_page >= page) {
                                                if (isLoadMoreApiCall) {
                                                    // Cleared before the request, so further scroll
                                                    // events send no duplicate; its answer or
                                                    // failure, or the no-network branch, sets it
                                                    // back.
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
                                // page is left unchanged when data is null, so the empty view is
                                // shown only if no page has arrived since clearData.
                                if (page == 1) {
                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // A status other than "ok" is handled like missing data: the empty
                            // view only before any page has arrived.
                            if (page == 1) {
                                swipeContainer.setRefreshing(false);
                                mTvNoRecordFound.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Reached for every current response, including one with a null body, so the
                    // next scroll can load again.
                    isLoadMoreApiCall = true;
                    swipeContainer.setRefreshing(false);
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<GetCallDetailVO> call, Throwable t) {
                    if (call != listCall) return;
                    // The failure message is shown to the user; for a later page the rows already
                    // shown stay.
                    CommonUtils.showAlertDialog(getActivity(), t.getMessage());
                    t.printStackTrace();
                    progress.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    isLoadMoreApiCall = true;
                    // page still 1 means the failed request was the first page, so no list is left
                    // to show.
                    if (page == 1) {
                        mTvNoRecordFound.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Resetting the gate lets a later scroll retry once the network is back.
            isLoadMoreApiCall = true;
            CommonUtils.showAlertNoInternetConnection(getActivity());
        }

    }


    public void init(View root) {
        recyclerView = root.findViewById(R.id.recycler_view);
        mTvNoRecordFound = root.findViewById(R.id.RLNoRecordFound);
        progress = root.findViewById(R.id.spin_kit);
        etSearch = root.findViewById(R.id.etSearch);
        etSearch.setMovementMethod(null);
        // A grid with one span lays the rows out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // Touching the list hides the keyboard; returning false leaves the touch to the
        // RecyclerView so scrolling still works.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeKeyboard();
                return false;
            }
        });
        swipeContainer = root.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
