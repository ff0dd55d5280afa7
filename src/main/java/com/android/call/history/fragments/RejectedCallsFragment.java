/*
 * Shows a paged, searchable list of rejected calls fetched from a server. onCreateView binds the
 * views, wires the search field and builds a Retrofit client, then clearData resets all paging
 * state and getListInfo requests the first page. Each response is copied into dataArrayList and
 * flattened into header and call items for a CallListAdapter with sticky headers. Scrolling
 * requests the next page until total_page is passed. The page counter, date_title,
 * isLoadMoreApiCall and listCall are shared across requests, and any search, pull-to-refresh or
 * view creation restarts from page 1.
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

public class RejectedCallsFragment extends Fragment {

    /**
     * Sections received so far, in arrival order; the index of a section here is the sectionIndex
     * stored on its flattened items.
     */
    public ArrayList<GetCallDetailVO.Data> dataArrayList = new ArrayList<>();
    public EditText etSearch;
    ApiListeners apiListeners;
    SpinKitView progress;
    public CallListAdapter callListAdapter;
    public String mobileNoSelect = "";
    /**
     * Number of the next page to request: clearData sets it to 1 and each response sets it to the
     * server's current page plus one.
     */
    public int page = 1;
    /**
     * Gate for scroll-triggered loading: cleared just before a scroll request is sent and set
     * again when a reply, a failure or the offline branch is reached.
     */
    public boolean isLoadMoreApiCall = true;
    /**
     * Header items only, one per section, given to the adapter beside titleVOS.
     */
    public ArrayList<CallListTitleVO> headerRows = new ArrayList<>();
    public RelativeLayout mTvNoRecordFound;
    public ArrayList<GetCallDetailVO.CallData> groupCalls = new ArrayList<>();
    /**
     * Flattened items (headers and call rows) the adapter displays; later pages append to this
     * same list.
     */
    public ArrayList<CallListTitleVO> titleVOS = new ArrayList<>();
    /**
     * Number of sections in dataArrayList that have already been flattened into titleVOS.
     */
    int convertedGroups = 0;
    /**
     * Title of the last section received, sent with the next page request and emptied on reset.
     */
    public  String date_title="";
    StickyHeaderItemDecorator decorator;
    /**
     * Most recently enqueued request; callbacks from any other call are ignored.
     */
    Call<GetCallDetailVO> listCall;
    private int total_page;

    private SwipeRefreshLayout swipeContainer;
    public RecyclerView recyclerView;

    public RejectedCallsFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_all_calls, container, false);
        init(root);
        searchData();

        // Connect and read timeouts are 180 seconds each, so a slow server can hold the spinner up
        // to three minutes per phase.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS).build();

        // The base URL is read from preferences on every view creation, falling back to
        // Constant.WS_BASE_URL when none is stored.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Pref.getValue(getActivity(), AppConstants.SERVER_URL, Constant.WS_BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiListeners = retrofit.create(ApiListeners.class);

        // An empty string is used when no mobile number is stored; it must be read before
        // clearData, which sends it with the first request.
        mobileNoSelect = Pref.getValue(getActivity(), AppConstants.PREF_USER_MOBILE_NO_1, "");
        clearData("");
        return root;
    }

    private void searchData() {
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable; a release whose
                    // raw X falls within that drawable's width from the field's right edge counts
                    // as a press on it and runs the search.
                    if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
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
            public boolean onEditorAction(TextView textView, int id, KeyEvent key) {
                // Pressing the keyboard's search key runs the same search as the right-hand
                // drawable.
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    closeKeyboard();
                    clearData(etSearch.getText().toString().trim());
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Hides the soft keyboard from the focused view's window; any exception, such as when no view
     * has focus, is swallowed so the call has no effect.
     */
    public void closeKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    /**
     * Resets paging and every list so the next response builds the adapter from scratch. convertedGroups returns
     * to 0 so header flattening starts again at the first section.
     */
    public void clearData(String search) {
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
     * Sends one page request with the current page and date_title, and replacing listCall makes
     * any earlier request that is still pending stale.
     */
    private void getListInfo(String search) {
        if (CommonUtils.isNetConnected(getActivity())) {
            progress.setVisibility(View.VISIBLE);
            Call<GetCallDetailVO> callLogCall = apiListeners.CallLog(
                    AppConstants.FRAGMENT_API_CALL_ACTION,
                    mobileNoSelect,
                    AppConstants.CALL_TYPE_REJECTED,
                    AppConstants.APP_VERSION_CODE,
                    search,
                    date_title,
                    page);
            listCall = callLogCall;
            callLogCall.enqueue(new Callback<GetCallDetailVO>() {

                @Override
                public void onResponse(Call<GetCallDetailVO> call, final Response<GetCallDetailVO> response) {
                    // Drops replies from superseded requests, for example a page that was still
                    // loading when a new search reset the list.
                    if (call != listCall) return;
                    if (response.body() != null) {
                        // The status is compared with "ok" without regard to case; any other
                        // status only shows the no-record view, and only when no page has arrived
                        // yet.
                        if (response.body().getStatus().equalsIgnoreCase("ok")) {
                            if (response.body().getData() != null) {
                                total_page = response.body().getTotal_page();
                                // Example: with total_page 3, a reply for current page 1 leaves
                                // page at 2, then 3, then 4 after the third page, when the scroll
                                // check stops loading.
                                page = response.body().getCurrent_page();
                                page++;
                                for (int i = 0; i < response.body().getData().size(); i++) {

                                    // Each section and call is copied field by field into new
                                    // objects before being kept; setCallData is only called when
                                    // the section has at least one call.
                                    GetCallDetailVO.Data group = new GetCallDetailVO.Data();
                                    group.setTitle(response.body().getData().get(i).getTitle());
                                    // Overwritten per section, so after the loop it holds the last
                                    // section's title for the next request.
                                    date_title=response.body().getData().get(i).getTitle();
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
                                // Flattens each section into one header item (view type 1)
                                // followed by one row per call (view type 2). sectionIndex holds the
                                // section index for both kinds of item.
                                if (dataArrayList.size() > 0) {
                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // Starts at convertedGroups, the first section not yet flattened, so
                                    // sections from earlier pages are not added twice.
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
                                    // page is 2 only right after the first page, so a new adapter
                                    // is built on the fresh lists that clearData created; later
                                    // pages append to the same lists and just notify the existing
                                    // adapter.
                                    if (page == 2) {


                                        callListAdapter = new CallListAdapter(getActivity(), titleVOS, headerRows);
                                        recyclerView.setAdapter(callListAdapter);

                                        // The previous decorator is removed so headers from an
                                        // earlier adapter are not drawn alongside the new ones.
                                        if (decorator != null) recyclerView.removeItemDecoration(decorator);
                                        decorator = new StickyHeaderItemDecorator(callListAdapter);
                                        decorator.attachToRecyclerView(recyclerView);

                                    } else {
                                        if (callListAdapter != null) {
                                            isLoadMoreApiCall = true;
                                            callListAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    // Removing earlier listeners keeps one scroll listener per
                                    // response, so a scroll event starts at most one request.
                                    recyclerView.clearOnScrollListeners();
                                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                                        @Override
                                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                                            // load the next page while more pages remain
                                            if (total_page >= page && isLoadMoreApiCall) {
                                                // Cleared before sending so further scroll-state
                                                // changes while the page loads do not send duplicate
                                                // requests.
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
                            } else if (page == 1) {
                                swipeContainer.setRefreshing(false);
                                mTvNoRecordFound.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);

                            }
                        } else if (page == 1) {
                            swipeContainer.setRefreshing(false);
                            mTvNoRecordFound.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);

                        }
                    }

                    // Runs for every reply that is not stale, including one with no body,
                    // re-enabling scroll loading and hiding both spinners.
                    isLoadMoreApiCall = true;
                    swipeContainer.setRefreshing(false);
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<GetCallDetailVO> call, Throwable t) {
                    if (call != listCall) return;
                    // The alert shows the throwable's own message text.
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
            // Offline: no request is made and the gate is re-armed so a later scroll can try
            // again.
            isLoadMoreApiCall = true;
            CommonUtils.showAlertNoInternetConnection(getActivity());
        }
    }

    /**
     * Binds the views and sets their listeners; it must run before searchData and getListInfo,
     * which use etSearch, progress, the list and the refresh layout.
     */
    public void init(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        mTvNoRecordFound = view.findViewById(R.id.RLNoRecordFound);
        progress = view.findViewById(R.id.spin_kit);
        etSearch = view.findViewById(R.id.etSearch);
        etSearch.setMovementMethod(null);

        // A grid with a span count of 1 lays the items out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the list still handles the touch for scrolling after the
                // keyboard is hidden.
                closeKeyboard();
                return false;
            }
        });

        swipeContainer = view.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh drops any search text and reloads from page 1; offline it stops
                // the refresh spinner at once, since no reply would stop it.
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

        // Applies the app's colours to the refresh spinner.
        CommonUtils.SwipeRefreshColor(swipeContainer);
    }
}
