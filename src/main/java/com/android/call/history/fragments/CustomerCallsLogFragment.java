/*
 * Shows a paged, searchable list of customer call logs grouped under titles, with sticky group
 * headers. A search (IME action, Enter key or a tap on the right drawable of the search box)
 * resets paging through clearData, and getListInfo fetches one page through a Retrofit
 * ApiListeners service. Each response is copied into dataArrayList and then flattened into
 * titleVOS (header rows of view type 1 and call rows of view type 2) and headerRows, which the
 * adapter and the StickyHeaderItemDecorator read. The adapter is built when the first page
 * arrives, and a scroll listener then asks for later pages while page has not passed total_page.
 * The fields page, convertedGroups, isLoadMoreApiCall and listCall carry paging state between the
 * callbacks, and nothing in this class sends a request until a search is submitted.
 */
package com.android.call.history.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.DashboardActivity;
import com.android.call.history.Pref;
import com.android.call.history.R;
import com.android.call.history.adapter.CustomerCallLogListAdapter;
import com.android.call.history.api.ApiListeners;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.core.Constant;
import com.android.call.history.model.CustomerCallListTitleVO;
import com.android.call.history.model.GetCustomerCallVO;
import com.android.call.history.utils.CommonUtils;
import com.github.ybq.android.spinkit.SpinKitView;
import com.shuhart.stickyheader.StickyHeaderItemDecorator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fragment whose Back key opens DashboardActivity, and whose list content comes only from search
 * requests.
 */
public class CustomerCallsLogFragment extends Fragment {

    //region Members
    public com.android.call.history.adapter.CustomerCallLogListAdapter callListAdapter;
    public static final String FRAGMENT_TAG = "com.example.call_monitor.DEBUG_EXAMPLE_TWO_FRAGMENT_TAG";
    public EditText etSearch;
    public RelativeLayout mTvNoRecordFound;
    public RecyclerView recyclerView;
    /**
     * Groups received so far for the current search; it grows with each page until clearData
     * replaces it.
     */
    public ArrayList<GetCustomerCallVO.Data> dataArrayList = new ArrayList<>();
    /**
     * Header rows only, handed to the adapter together with titleVOS.
     */
    public ArrayList<CustomerCallListTitleVO> headerRows = new ArrayList<>();
    /**
     * Scratch list, replaced for each group while a response is copied.
     */
    public ArrayList<GetCustomerCallVO.CallData> groupCalls = new ArrayList<>();
    /**
     * Flat list of header and call rows in display order, which the adapter shows.
     */
    public ArrayList<CustomerCallListTitleVO> titleVOS = new ArrayList<>();
    public String mobileNoSelect = "";
    public String date_title = "";
    public LinearLayout llCustomerCallLogHeader;
    /**
     * Next page to request: 1 before the first answer, then the server's current page plus one.
     */
    public int page = 1;
    ApiListeners apiListeners;

    SpinKitView progress;
    private Timer timer;
    /**
     * Count of groups in dataArrayList already turned into rows.
     */
    int convertedGroups = 0;
    /**
     * Page count reported by the last successful response; the scroll listener compares it with
     * page.
     */
    private int total_page;
    /**
     * Gate that lets only one load-more request run at a time.
     */
    public boolean isLoadMoreApiCall = true;
    public String register_warehouse_id = "";
    StickyHeaderItemDecorator decorator;
    /**
     * Most recently enqueued request; callbacks for any other call are ignored.
     */
    Call<GetCustomerCallVO> listCall;

    //endregion

    //region Life Cycle Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides two shared sync icons kept as static views in AppConstants; they must be assigned
        // before this fragment is created, or this throws.
        AppConstants.ivSyncDataGlobal.setVisibility(View.GONE);
        AppConstants.ivLocalSyncData.setVisibility(View.GONE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_customer_call_log, container, false);

        init(root);
        searchData();
        // Connect and read timeouts are both 180 seconds, so a slow page request waits up to three
        // minutes before onFailure runs.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Pref.getValue(getActivity(), AppConstants.SERVER_URL, Constant.WS_BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Built after searchData sets the listeners, which is fine because those listeners run
        // only on later user input.
        apiListeners = retrofit.create(ApiListeners.class);

        mobileNoSelect = Pref.getValue(getActivity(), AppConstants.PREF_USER_MOBILE_NO_1, "");

        return root;
    }

    private void searchData() {
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for most IME actions, so it is checked before getKeyCode; either
                // the Enter key or the search action starts a search.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    closeKeyboard();
                    clearData(etSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                // right drawable.
                final int DRAWABLE_RIGHT = 2;

                // Tap on the right-hand drawable starts the search
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a tap on the icon when its x lies within the drawable's
                    // width of the box's right edge.
                    if (event.getRawX() >= (etSearch.getRight() - etSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        closeKeyboard();
                        clearData(etSearch.getText().toString().trim());
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void closeKeyboard() {
        try {
            // If no view has focus, getCurrentFocus returns null and the resulting exception is
            // swallowed, leaving the keyboard as it is.
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    /**
     * Starts a new search from page 1 with fresh lists and convertedGroups at 0. If the server reports current
     * page 1, the response rebuilds the adapter on the new lists.
     */
    public void clearData(String search) {
        page = 1;
        isLoadMoreApiCall = true;
        // The old lists are replaced, not cleared, so an adapter built earlier keeps showing the
        // old rows until a first-page response builds a new adapter.
        dataArrayList = new ArrayList<>();
        titleVOS = new ArrayList<>();
        headerRows = new ArrayList<>();
        convertedGroups = 0;
        getListInfo(search);
    }

    private void getListInfo(String search) {
        if (CommonUtils.isNetConnected(getActivity())) {

            llCustomerCallLogHeader.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            // Sends the action name, the stored warehouse id, the all-calls type, the search text
            // and the page number.
            Call<GetCustomerCallVO> customerCallLogCall = apiListeners.CallLogCustomerCallLog("get_cutomer_call_logs", register_warehouse_id, AppConstants.CALL_TYPE_ALL, search, page);
            // Recording the call here lets the callbacks drop answers from superseded requests,
            // such as a load-more still in flight when a new search starts.
            listCall = customerCallLogCall;
            customerCallLogCall.enqueue(new Callback<GetCustomerCallVO>() {
                @Override
                public void onResponse(Call<GetCustomerCallVO> call, Response<GetCustomerCallVO> response) {
                    if (call != listCall) return;
                    if (response.body() != null) {
                        if (response.body().getStatus().equalsIgnoreCase("ok")) {
                            if (response.body().getData() != null) {
                                // page becomes the server's current page plus one; for
                                // current_page 1 it becomes 2, which is why page == 2 marks the
                                // first page below.
                                total_page = response.body().getTotal_page();
                                page = response.body().getCurrent_page();
                                page++;
                                for (int i = 0; i < response.body().getData().size(); i++) {
                                    GetCustomerCallVO.Data group = new GetCustomerCallVO.Data();
                                    group.setTitle(response.body().getData().get(i).getTitle());
                                    date_title = response.body().getData().get(i).getTitle();
                                    // A group whose call list is null or empty gets no setCallData
                                    // here, so its call data stays at the new Data object's
                                    // default.
                                    groupCalls = new ArrayList<>();
                                    if (response.body().getData().get(i).getCallData() != null) {
                                        for (int j = 0; j < response.body().getData().get(i).getCallData().size(); j++) {
                                            GetCustomerCallVO.CallData data = new GetCustomerCallVO.CallData();
                                            data.setCall_type(response.body().getData().get(i).getCallData().get(j).getCall_type());
                                            data.setCall_date(response.body().getData().get(i).getCallData().get(j).getCall_date());
                                            data.setCall_time(response.body().getData().get(i).getCallData().get(j).getCall_time());
                                            data.setStaff_name(response.body().getData().get(i).getCallData().get(j).getStaff_name());
                                            data.setDevice_number(response.body().getData().get(i).getCallData().get(j).getDevice_number());
                                            data.setDuration(response.body().getData().get(i).getCallData().get(j).getDuration());
                                            data.setId(response.body().getData().get(i).getCallData().get(j).getId());
                                            data.setNotes(response.body().getData().get(i).getCallData().get(j).getNotes());
                                            groupCalls.add(data);
                                            // Called once per call with the same list, so the
                                            // group ends up holding groupCalls with every copied
                                            // call.
                                            group.setCallData(groupCalls);
                                        }
                                    }
                                    dataArrayList.add(group);
                                }

                                // dataArrayList holds every page so far, so this is also true when
                                // a later page brings no groups; the loop below then adds no rows.
                                if (dataArrayList.size() > 0) {
                                    mTvNoRecordFound.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // Flatten the newly added groups into header rows (1) and call rows (2)
                                    for (int i = convertedGroups; i < dataArrayList.size(); i++) {

                                        CustomerCallListTitleVO titleVO = new CustomerCallListTitleVO();
                                        titleVO.setView_type(1);
                                        // sectionIndex holds the group index. A header and
                                        // every call row under it carry the same index i.
                                        titleVO.sectionIndex = i;
                                        titleVO.setCategoryTitle(dataArrayList.get(i).getTitle());
                                        titleVOS.add(titleVO);
                                        // headerRows receives only header rows, in the same
                                        // order as they appear in titleVOS.
                                        headerRows.add(titleVO);

                                        if (dataArrayList.get(i).getCallData() != null) {
                                            for (int j = 0; j < dataArrayList.get(i).getCallData().size(); j++) {
                                                titleVO = new CustomerCallListTitleVO();
                                                titleVO.sectionIndex = i;
                                                titleVO.setView_type(2);
                                                titleVO.setCategoryTitle(dataArrayList.get(i).getTitle());
                                                titleVO.setCall(dataArrayList.get(i).getCallData().get(j));
                                                titleVOS.add(titleVO);
                                            }
                                        }
                                        // convertedGroups marks the first group not yet flattened, so each
                                        // response adds rows only for its own new groups. For
                                        // example, groups A (2 calls) and B (0 calls) give header
                                        // A, call, call, header B, and convertedGroups goes from 0 to 2.
                                        convertedGroups++;
                                    }
                                    // First page loaded: set up the adapter and sticky headers
                                    if (page == 2) {

                                        callListAdapter = new CustomerCallLogListAdapter(getActivity(), titleVOS, headerRows);
                                        recyclerView.setAdapter(callListAdapter);
                                        // Removing the previous decorator stops a second
                                        // first-page load from stacking two sticky-header
                                        // decorators on the list.
                                        if (decorator != null) recyclerView.removeItemDecoration(decorator);
                                        decorator = new StickyHeaderItemDecorator(callListAdapter);
                                        decorator.attachToRecyclerView(recyclerView);
                                    } else if (callListAdapter != null) {
                                        // A load-more response only refreshes the existing
                                        // adapter. The adapter is given titleVOS and headerRows
                                        // when created on the first page.
                                        isLoadMoreApiCall = true;
                                        // Later pages append to the same titleVOS and headerRows
                                        // objects the adapter holds, so a refresh is enough.
                                        callListAdapter.notifyDataSetChanged();
                                    }

                                    // Each response replaces the listener, so only one listener is
                                    // active and one scroll cannot start several requests.
                                    recyclerView.clearOnScrollListeners();
                                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                            // Fires on any scroll state change, not only at the
                                            // list end. With total_page 3, loading page 2 sets
                                            // page to 3 and allows one more request; after page 3,
                                            // page is 4 and requests stop.
                                            if (total_page >= page) {
                                                if (isLoadMoreApiCall) {
                                                    // Cleared before the request, so further scroll
                                                    // events send no duplicate; its answer or
                                                    // failure, or the no-network branch, sets it
                                                    // back.
                                                    isLoadMoreApiCall = false;
                                                    // search is the text captured when this listener was
                                                    // made, so later pages keep the same query.
                                                    getListInfo(search);
                                                }
                                            }
                                            super.onScrollStateChanged(recyclerView, newState);
                                        }
                                    });

                                } else if (page == 2) {
                                    // An empty first page: nothing matched, so the rows of an
                                    // earlier search are hidden.
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }

                            } else {
                                // page is still 1 only when no data response has arrived yet for
                                // this search, so a null data list on a later page keeps the rows
                                // on screen.
                                if (page == 1) {
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (page == 1) {
                                mTvNoRecordFound.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Runs for every response that passes the stale check, including a null body
                    // or a status other than ok, so scrolling can request again.
                    isLoadMoreApiCall = true;
                    // The header hidden when the request started is not shown again here; only the
                    // spinner is hidden.
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<GetCustomerCallVO> call, Throwable t) {
                    if (call != listCall) return;
                    // isLoadMoreApiCall is set back, so after a failed load-more, scrolling
                    // requests the same page again.
                    isLoadMoreApiCall = true;
                    // The message comes from the Throwable, such as a timeout after the 180
                    // seconds set above.
                    CommonUtils.showAlertDialog(getActivity(), t.getMessage());
                    t.printStackTrace();
                    progress.setVisibility(View.GONE);
                    if (page == 1) {
                        mTvNoRecordFound.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            // With no network no request is sent and the spinner is not shown; the flag is reset
            // so a later scroll can try again.
            isLoadMoreApiCall = true;
            CommonUtils.showAlertNoInternetConnection(getActivity());
        }
    }

    @Override
    public void onResume() {
        // Runs before super.onResume; getView is available because onCreateView has already run.
        back();
        super.onResume();
    }

    public void back() {

        try {

            // The root view must be focusable and focused, or its OnKeyListener receives no Back
            // key events.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Reacting only to ACTION_UP means one press opens the dashboard once; the
                    // matching down event returns false.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        Intent intent = new Intent(getActivity(), DashboardActivity.class);
                        startActivity(intent);
                        // The fragment's activity is finished after starting the dashboard, and
                        // the slide animation is set just after.
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_out_right);
                        return true;

                    } else {
                        return false;
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    public void init(View view) {

        recyclerView = view.findViewById(R.id.recycler_view);
        mTvNoRecordFound = view.findViewById(R.id.RLNoRecordFound);
        progress = view.findViewById(R.id.spin_kit);

        etSearch = view.findViewById(R.id.etSearch);
        // Clearing the movement method drops the text view's own scrolling and cursor handling for
        // the box.
        etSearch.setMovementMethod(null);

        llCustomerCallLogHeader = view.findViewById(R.id.llCustomerCallLogHeader);
        llCustomerCallLogHeader.setVisibility(View.VISIBLE);

        etSearch.setHint(getActivity().getResources().getString(R.string.search_name_no));

        // A grid with one span lays rows out as a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // Read once when the view is created and sent with every page request after that.
        register_warehouse_id = Pref.getValue(getActivity(), AppConstants.REGISTER_WH_ID, "");

        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeKeyboard();
                // Returning false lets the list still scroll after the keyboard is hidden.
                return false;
            }
        });
    }
}
//endregion
