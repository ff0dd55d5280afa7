/*
 * Shows a paged, searchable list of calls of the never-attended type, fetched from a server
 * through Retrofit and grouped under titles with sticky headers. init binds the views and
 * searchData wires the search field; then a Retrofit service is built and clearData loads the
 * first page. getListInfo sends the search text, the last group title and the page number. Each
 * response appends its groups to dataArrayList and flattens the new groups into header and call
 * rows for CallListAdapter. Scrolling requests the next page. The search key, the field's
 * right-hand icon and swipe-to-refresh all restart from page 1. A response from a superseded
 * request is dropped.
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

import androidx.annotation.NonNull;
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
 * All state lives in the fields and is reset by clearData; the callbacks run on the main thread,
 * as Retrofit's enqueue delivers them there on Android.
 */
public class NeverAttendCallsFragment extends Fragment {
    /**
     * Built in onCreateView before the first request; every call to getListInfo goes through it.
     */
    ApiListeners apiListeners;

    SpinKitView progress;

    //Create a arraylist for recyclerview obj
    public ArrayList<GetCallDetailVO.Data> dataArrayList = new ArrayList<>();
    /**
     * Created only when the first page of a listing arrives (page == 2); later pages notify it
     * instead.
     */
    public CallListAdapter callListAdapter;

    public RecyclerView recyclerView;
    public RelativeLayout mTvNoRecordFound;
    private SwipeRefreshLayout swipeContainer;
    public EditText etSearch;


    /**
     * The user's stored mobile number, default empty, sent with every request.
     */
    public String mobileNoSelect = "";
    /**
     * Number of the next page to request. It starts at 1 and, after each response with data,
     * becomes the server's current_page plus one, so page == 2 means the first page has just
     * arrived.
     */
    public int page = 1;
    /**
     * Last page number reported by the server; the scroll listener keeps loading while total_page
     * >= page.
     */
    private int total_page;
    /**
     * Gate for the scroll listener: false while a load-more request is pending, set back to true
     * when it ends, fails or cannot start.
     */
    public boolean isLoadMoreApiCall = true;
    /**
     * One header row per group, handed to the adapter alongside titleVOS for the sticky headers.
     */
    public ArrayList<CallListTitleVO> headerRows = new ArrayList<>();
    /**
     * Rebuilt for each group while parsing, so each group gets its own call list.
     */
    public ArrayList<GetCallDetailVO.CallData> groupCalls = new ArrayList<>();
    /**
     * Flattened rows shown by the adapter: a header row followed by that group's call rows.
     */
    public ArrayList<CallListTitleVO> titleVOS = new ArrayList<>();
    /**
     * Index of the first group in dataArrayList that has not yet been turned into rows.
     */
    int convertedGroups = 0;
    /**
     * Title of the last group received, sent with the next request; cleared when a new listing
     * starts.
     */
    public String date_title = "";
    /**
     * Kept so the old sticky-header decorator can be removed before a new one is attached.
     */
    StickyHeaderItemDecorator decorator;
    /**
     * The most recently enqueued request; callbacks from any other call return early.
     */
    Call<GetCallDetailVO> listCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_all_calls, container, false);

        // init must run before searchData, which sets listeners on etSearch that init assigns.
        init(root);

        searchData();


        // Connect and read each time out after 180 seconds; a timeout reaches onFailure.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Pref.getValue(getActivity(), AppConstants.SERVER_URL, Constant.WS_BASE_URL))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiListeners = retrofit.create(ApiListeners.class);

        // Read before clearData because the first request sends it.
        mobileNoSelect = Pref.getValue(getActivity(), AppConstants.PREF_USER_MOBILE_NO_1, "");

        //Load the first page of calls
        clearData("");

        return root;
    }

    private void searchData() {
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables() returns left, top, right, bottom, so index 2 is the right
                // drawable. A release whose raw X lies within that drawable's width of the field's
                // right edge counts as a tap on the icon.
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()
                            [DRAWABLE_RIGHT].getBounds().width())) {
                        closeKeyboard();
                        // Starts a fresh listing from page 1 with the trimmed text as the search
                        // term.
                        clearData(etSearch.getText().toString().trim());
                        // Consuming the release keeps the tap on the icon from acting as a normal
                        // touch on the field.
                        return true;
                    }
                }
                return false;
            }
        });


        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires for the keyboard's search key; other editor actions return false and keep
                // their default handling.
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
     * Hides the soft keyboard using the focused view's window token. Any exception, such as none
     * when no view has focus, is ignored.
     */
    public void closeKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Resets paging and replaces the lists with new objects instead of clearing them. Until the
     * new first page arrives, the current adapter still shows the previous rows.
     */
    public void clearData(String search) {
        page = 1;
        date_title = "";
        isLoadMoreApiCall = true;
        dataArrayList = new ArrayList<>();
        titleVOS = new ArrayList<>();
        headerRows = new ArrayList<>();
        // convertedGroups tracks how many groups are already turned into rows, so it restarts with the lists.
        convertedGroups = 0;
        getListInfo(search);
    }


    /**
     * With no network it only shows an alert. Otherwise it shows the spinner and enqueues one page
     * request whose callback updates the shared lists.
     */
    private void getListInfo(String search) {
        if (CommonUtils.isNetConnected(getActivity())) {
            progress.setVisibility(View.VISIBLE);

            // The search term, date_title and page together choose which slice the server returns;
            // date_title is empty for the first page of a listing.
            Call<GetCallDetailVO> callLogCall = apiListeners.CallLog(AppConstants.FRAGMENT_API_CALL_ACTION, mobileNoSelect,
                    AppConstants.CALL_TYPE_NEVER_ATTENDED, AppConstants.APP_VERSION_CODE, search, date_title, page);

            // Stored before enqueueing so the callback's identity check compares against this
            // call.
            listCall = callLogCall;
            callLogCall.enqueue(new Callback<GetCallDetailVO>() {
                @Override
                public void onResponse(Call<GetCallDetailVO> call, Response<GetCallDetailVO> response) {
                    // A response to a request superseded by a later one, such as a new search
                    // while a page loads, is discarded.
                    if (call != listCall) return;
                    if (response.body() != null) {
                        if (response.body().getStatus().equalsIgnoreCase("ok")) {
                            if (response.body().getData() != null) {

                                // Example: current_page 1 and total_page 3 give page 2. The scroll
                                // then loads pages 2 and 3, after which page is 4 and loading
                                // stops.
                                total_page = response.body().getTotal_page();
                                page = response.body().getCurrent_page();

                                page++;

                                for (int i = 0; i < response.body().getData().size(); i++) {

                                    GetCallDetailVO.Data group = new GetCallDetailVO.Data();
                                    group.setTitle(response.body().getData().get(i).getTitle());
                                    // After the loop this holds the last group's title, which the
                                    // next page request sends.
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

                                            // Set on every pass, but it is the same list each
                                            // time, so the group ends up with all its calls.
                                            group.setCallData(groupCalls);
                                        }
                                    }
                                    // A group without call data is still added and later gets only
                                    // a header row.
                                    dataArrayList.add(group);
                                }

                                // dataArrayList keeps every page of the current listing, so this
                                // checks the whole listing, not only this response.
                                if (dataArrayList.size() > 0) {

                                    swipeContainer.setRefreshing(false);

                                    mTvNoRecordFound.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);


                                    // Only groups added since the last response are turned into
                                    // rows. Each group adds a header row (view type 1) and then
                                    // one row per call (view type 2), all tagged with the group
                                    // index. Example: group A with 2 calls and group B with 1 call
                                    // give titleVOS = [A, A1, A2, B, B1] with sectionIndex 0,0,0,1,1,
                                    // and headerRows = [A, B].
                                    for (int i = convertedGroups; i < dataArrayList.size(); i++) {
                                        CallListTitleVO titleVO = new CallListTitleVO();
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

                                    // On the first page, a new adapter and decorator are bound to
                                    // the new lists. On later pages the adapter already holds
                                    // these same list objects, so a notify shows the appended
                                    // rows.
                                    if (page == 2) {

                                        callListAdapter = new CallListAdapter(getActivity(), titleVOS, headerRows);
                                        // RecyclerView adapter setup
                                        recyclerView.setAdapter(callListAdapter);

                                        // Setup of a decorator (StickyHeaderItemDecorator)
                                        if (decorator != null) recyclerView.removeItemDecoration(decorator);
                                        decorator = new StickyHeaderItemDecorator(callListAdapter);
                                        // Attaching the decorator makes the header rows stick to
                                        // the top of the list while it scrolls.
                                        decorator.attachToRecyclerView(recyclerView);

                                    } else {
                                        if (callListAdapter != null) {
                                            isLoadMoreApiCall = true;
                                            callListAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    // Cleared first so only one listener is active, one that
                                    // carries the current search term.
                                    recyclerView.clearOnScrollListeners();
                                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                            // Requests the next page while pages remain and no
                                            // load-more is pending; the flag is cleared right
                                            // before enqueueing so repeated scroll events do not
                                            // request the same page twice.
                                            if (total_page >= page && isLoadMoreApiCall) {
                                                isLoadMoreApiCall = false;
                                                getListInfo(search);
                                                // The next-page request starts before the superclass
                                                // handler runs; when no request starts, the
                                                // superclass handler is skipped.
                                                super.onScrollStateChanged(recyclerView, newState);
                                            }
                                        }
                                    });
                                } else if (page == 2) {
                                    // Nothing found. page is already 2 as the first page has
                                    // just arrived; no row of an earlier listing may stay.
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                    // Hides the list when the listing holds no groups.
                                    recyclerView.setVisibility(View.GONE);
                                }

                            } else {
                                // The page number did not advance here, so page == 1 means the
                                // first page of the listing came back without data.
                                if (page == 1) {
                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // The status is not "ok"; only a first-page request replaces the list
                            // with the no-record view.
                            if (page == 1) {
                                swipeContainer.setRefreshing(false);
                                mTvNoRecordFound.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Reached after every handled response, including one with a null body, so
                    // loading can resume and the spinner stops.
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
                    // The page number advances only on success, so the next scroll retries the
                    // same page.
                    t.printStackTrace();
                    progress.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    isLoadMoreApiCall = true;
                    if (page == 1) {
                        mTvNoRecordFound.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Reset so a later scroll can try again once the network is back.
            isLoadMoreApiCall = true;
            CommonUtils.showAlertNoInternetConnection(getActivity());
        }
    }


    /**
     * Binds the views and sets up list, touch and refresh behaviour; it must run before any
     * request, since the callbacks use these views.
     */
    public void init(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        mTvNoRecordFound = view.findViewById(R.id.RLNoRecordFound);
        progress = view.findViewById(R.id.spin_kit);
        etSearch = view.findViewById(R.id.etSearch);

        // With no movement method, the field's text does not scroll or respond to cursor movement.
        etSearch.setMovementMethod(null);

        // A grid with a span count of one lays the rows out as a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        // Any touch on the list hides the keyboard; returning false lets the list still scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeKeyboard();
                return false;
            }
        });


        swipeContainer = view.findViewById(R.id.swipeContainer);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh drops the search text and reloads from page 1; when offline it just
                // stops the refresh spinner and shows an alert.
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
