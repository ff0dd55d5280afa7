/*
 * Shows a paged, searchable call history as one list of date headers, each followed by that date's
 * calls. clearData resets the paging state and asks for page 1. Each response's groups are copied
 * into dataArrayList and then flattened into titleVOS, which holds a header row (view type 1) per
 * group followed by a row (view type 2) per call; headerRows holds only the header rows. A scroll
 * listener asks for further pages while total_page is at least page. listCall holds the latest
 * request so that answers to older requests are dropped, and isLoadMoreApiCall keeps a second
 * scroll load from starting while one is pending.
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

public class AllCallsFragment extends Fragment {

public static final String FRAGMENT_TAG = "com.example.call_monitor.DEBUG_EXAMPLE_TWO_FRAGMENT_TAG";

    ApiListeners apiListeners;
    /**
     * Groups collected from every page of the current listing. clearData replaces this list.
     */
    public ArrayList<GetCallDetailVO.Data> dataArrayList = new ArrayList<GetCallDetailVO.Data>();
    /**
     * Header rows only, handed to the adapter together with titleVOS.
     */
    public ArrayList<CallListTitleVO> headerRows = new ArrayList<>();
    /**
     * Scratch list that is rebuilt for each group of a response.
     */
    public ArrayList<GetCallDetailVO.CallData> groupCalls = new ArrayList<GetCallDetailVO.CallData>();
    public CallListAdapter callListAdapter;
    /**
     * Flat row list the adapter shows: headers and call rows in server order, with later pages
     * appended.
     */
    public ArrayList<CallListTitleVO> titleVOS = new ArrayList<CallListTitleVO>();

    public RecyclerView recyclerView;
    public RelativeLayout mTvNoRecordFound;
    /**
     * Read from preferences in onCreateView and sent with every request.
     */
    public String mobileNoSelect = "";
    public EditText etSearch;
    /**
     * Title of the last group received. It is sent with the next request together with page, and
     * clearData resets it to "".
     */
    public String date_title = "";
    StickyHeaderItemDecorator decorator;
    /**
     * Most recent request. Callbacks whose call is not this one are ignored.
     */
    Call<GetCallDetailVO> listCall;
    /**
     * Next page to request. After each response it is the server's current_page plus 1, so the
     * value 2 marks that a listing's first page has just arrived.
     */
    public int page = 1;
    /**
     * Number of groups in dataArrayList already turned into rows.
     */
    int convertedGroups = 0;
    /**
     * True when a scroll may start a page request. It is cleared while one is pending.
     */
    public boolean isLoadMoreApiCall = true;
    SpinKitView progress;
    /**
     * Page count reported by the last response. The scroll listener compares it with page.
     */
    private int total_page;

    private SwipeRefreshLayout swipeContainer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // init must run before searchData, because searchData uses etSearch.
        View view = inflater.inflate(R.layout.fragment_all_calls, container, false);
        init(view);
        searchData();
        // Allows up to 180 seconds to connect and 180 seconds for each read.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();
        // The base URL comes from stored preferences, falling back to Constant.WS_BASE_URL. Gson
        // turns the response bodies into GetCallDetailVO.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Pref.getValue(getActivity(), AppConstants.SERVER_URL, Constant.WS_BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiListeners = retrofit.create(ApiListeners.class);
        mobileNoSelect =Pref.getValue(getActivity(),AppConstants.PREF_USER_MOBILE_NO_1,"");

        // Must come after apiListeners and mobileNoSelect are set, because the first request uses
        // both.
        clearData("");
        return view;
    }

    /**
     * Two gestures start a search: tapping the right-hand icon of the search field, or the
     * keyboard's search action. Both trim the text and restart the listing from page 1.
     */
    private void searchData() {
        etSearch.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 is the right compound drawable. A tap counts as on the icon when its
                    // x is within the icon's width of the field's right edge: with a right edge of
                    // 1000 and an icon 60 wide, any x of 940 or more.
                    if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[2].getBounds().width())) {
                        closeKeyboard();
                        clearData(etSearch.getText().toString().trim());
                        // Returning true consumes the tap, so it does not also move the cursor.
                        return true;
                    }
                }
                // Any other touch falls through to normal editing.
                return false;
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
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
     * Hides the soft keyboard for the view that has focus. Any exception is swallowed, including
     * the one thrown when getCurrentFocus returns null.
     */
    public void closeKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception ex){}
    }
    /**
     * Starts a new listing for the given search text. The paging state must be reset first,
     * because getListInfo sends page and date_title to the server.
     */
    public void clearData(String search) {
        page = 1;
        date_title = "";
        // Re-enabled so a request that was pending in the old listing cannot block scroll loads in
        // the new one.
        isLoadMoreApiCall = true;
        // Fresh lists and convertedGroups = 0 make the next response start a new listing from group 0, not
        // append to the old one.
        dataArrayList=new ArrayList<GetCallDetailVO.Data>();
        titleVOS = new ArrayList<CallListTitleVO>();
        headerRows = new ArrayList<>();
        convertedGroups = 0;
        getListInfo(search);
    }
    /**
     * Requests one page only when the network is up. The response handler decides whether the rows
     * start a new adapter (first page) or are appended to the existing one (later pages).
     */
    private void getListInfo(String search) {
        if (CommonUtils.isNetConnected(getActivity())) {
           progress.setVisibility(View.VISIBLE);
            Call<GetCallDetailVO> callLogCall = apiListeners.CallLog(AppConstants.FRAGMENT_API_CALL_ACTION, mobileNoSelect, AppConstants.CALL_TYPE_ALL,AppConstants.APP_VERSION_CODE,search,date_title,page);
            // Stored before enqueue, so a later call to getListInfo, such as a new search sent
            // while a scroll load is pending, makes this request's callbacks return early.
            listCall = callLogCall;
            callLogCall.enqueue(new Callback<GetCallDetailVO>() {
                @Override
                public void onResponse(Call<GetCallDetailVO> call, Response<GetCallDetailVO> response) {
                    if (call != listCall) return;
                    if (response.body() != null) {
                        if (response.body().getStatus().equalsIgnoreCase("ok")) {
                            if (response.body().getData() != null) {
                                // If the server reports current_page 1, page becomes 2, which the
                                // code below treats as the first page of a listing.
                                total_page = response.body().getTotal_page();
                                page = response.body().getCurrent_page();
                                page++;
                                // Each group is copied field by field. After the loop, date_title
                                // holds the last group's title.
                                for (int i = 0; i < response.body().getData().size(); i++) {
                                    GetCallDetailVO.Data group = new GetCallDetailVO.Data();
                                    group.setTitle(response.body().getData().get(i).getTitle());
                                    date_title = response.body().getData().get(i).getTitle();
                                    // A new list for each group keeps groups from sharing call
                                    // lists. A group whose callData is null is added with no calls
                                    // set.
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
                                            group.setCallData(groupCalls);
                                        }
                                    }
                                    dataArrayList.add(group);
                                }
                                // dataArrayList keeps earlier pages, so this is true for a later
                                // page even when that page brought nothing new.
                                if (dataArrayList.size() > 0) {
                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // Converts only the groups added since the last response. convertedGroups
                                    // counts groups already converted, so if page 1 gave 3 groups
                                    // (convertedGroups = 3) and page 2 adds 2, only indexes 3 and 4 are
                                    // converted here.
                                    for (int i = convertedGroups; i < dataArrayList.size(); i++) {
                                        CallListTitleVO titleVO = new CallListTitleVO();
                                        // View type 1 marks a header and type 2 a call row.
                                        // sectionIndex ties every row to its group's index in
                                        // dataArrayList.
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
                                    // First page of a listing: a new adapter is built, and the old
                                    // sticky-header decorator is removed before the new one is
                                    // attached, so that only one decorator is drawn.
                                    if (page == 2) {
                                        callListAdapter = new CallListAdapter(getActivity(), titleVOS, headerRows);
                                        recyclerView.setAdapter(callListAdapter);
                                        if (decorator != null) recyclerView.removeItemDecoration(decorator);
                                        decorator = new StickyHeaderItemDecorator(callListAdapter);
                                        decorator.attachToRecyclerView(recyclerView);
                                    } else {
                                        // For later pages the new rows were added to titleVOS and
                                        // headerRows above, and the adapter is told that its data
                                        // changed.
                                        if(callListAdapter !=null) {
                                            // another page request came and result is here
                                            isLoadMoreApiCall = true;
                                            callListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    // Removing old listeners first keeps a single listener,
                                    // instead of adding another one with each response.
                                    recyclerView.clearOnScrollListeners();
                                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                            // load the next page while pages remain and no request is pending
                                            if (total_page>=page && isLoadMoreApiCall) {
                                                // Cleared before the request, so further scroll
                                                // events send no duplicate; its answer or failure,
                                                // or the no-network branch, sets it back.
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
                                // The empty state is shown only for a listing's first page. page
                                // is not raised here, so an empty later page keeps the list
                                // already shown.
                                if (page==1) {
                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // A status other than "ok" shows the empty state only before any page
                            // of this listing has arrived.
                            if (page==1) {
                                swipeContainer.setRefreshing(false);
                                mTvNoRecordFound.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Runs for every current response, including one with a null body, so that
                    // scroll loading is re-enabled and both spinners stop.
                    isLoadMoreApiCall = true;
                    swipeContainer.setRefreshing(false);
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<GetCallDetailVO> call, Throwable t) {
                    // Failures of superseded requests are ignored in the same way.
                    if (call != listCall) return;
                    // Shows the throwable's message in an alert, then stops both spinners and
                    // allows scroll loads again.
                    CommonUtils.showAlertDialog(getActivity(), t.getMessage());
                    t.printStackTrace();
                    progress.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(false);
                    isLoadMoreApiCall = true;
                    // The empty state replaces the list only when no page of this listing has
                    // arrived, so rows that are already shown stay visible.
                    if (page == 1) {
                        mTvNoRecordFound.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }

            });

        } else {
            // Reset so that a later scroll can try again once the network is back.
            isLoadMoreApiCall = true;
            CommonUtils.showAlertNoInternetConnection(getActivity());
        }
    }

    /**
     * Finds the views and sets up a single-column list. A touch on the list hides the keyboard,
     * and a pull down resets the search and reloads the list.
     */
    public void init(View view){
        // Initialize the view components.
        recyclerView = view.findViewById(R.id.recycler_view);
        mTvNoRecordFound = view.findViewById(R.id.RLNoRecordFound);
        progress = view.findViewById(R.id.spin_kit);
        etSearch = view.findViewById(R.id.etSearch);
        etSearch.setMovementMethod(null);

            //  Attach a layout manager to the RecyclerView, using the GridLayoutManager class.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // Returning false leaves the touch to the list, so scrolling still works.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeKeyboard();
                return false;
            }
        });
        //Add SwipeRefreshLayout
        swipeContainer = view.findViewById(R.id.swipeContainer);

        //   Setup refresh listener which trigger new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the refresh spinner is stopped at once, because no request
                // will arrive to stop it.
                if (CommonUtils.isNetConnected(getActivity())) {
                    // Clearing the text makes the refresh list all calls unfiltered, matching the
                    // empty search passed to clearData.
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
