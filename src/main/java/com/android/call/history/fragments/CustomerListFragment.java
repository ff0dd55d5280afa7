/*
 * Shows a scrolling, paged list of customers fetched with Retrofit for a logged-in warehouse or
 * executive user. onCreateView reads the login state, ids and auth key from Pref, builds the API
 * client and asks for the first page. getListInfo sends one page request. Its callback appends the
 * results to dataArrayList, advances page and installs a scroll listener that calls getListInfo
 * again while pages remain. The fields page, total_page, isLoadMoreApiCall and listCall are shared
 * by the callbacks and that scroll listener.
 */
package com.android.call.history.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.DashboardActivity;
import com.android.call.history.Pref;
import com.android.call.history.R;
import com.android.call.history.adapter.CustomerListAdapter;
import com.android.call.history.api.ApiListeners;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.core.Constant;
import com.android.call.history.model.CustomerListVO;
import com.android.call.history.utils.CommonUtils;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CustomerListFragment extends  Fragment {
    public final static String FRAGMENT_TAG = "com.deodap.call_monitor.DEBUG_EXAMPLE_TWO_FRAGMENT_TAG";
    private RecyclerView mRecyclerView;
    private RelativeLayout mTvNoRecordFound;
    SpinKitView progress;
    public CustomerListAdapter customerListAdapter;
    public ArrayList<CustomerListVO.Data> dataArrayList = new ArrayList<CustomerListVO.Data>();

    public boolean isLogin;
    public String login_type,sales_id,login_exec_warehouse_id,auth_key,login_wh_warehouse_id;

    /**
     * Next page number to request; starts at 1 and, after each reply with data, becomes the
     * server's current_page plus one.
     */
    public int page = 1;
    /**
     * Guard against overlapping page loads: cleared when a scroll sends a request, set back once
     * that request ends in any way.
     */
    public boolean isLoadMoreApiCall = true;
    /**
     * Page count from the last reply with data; stays 0 until one arrives, and the scroll listener
     * compares it with page.
     */
    private int total_page;
    /**
     * The most recently sent request; callbacks for any other call are dropped.
     */
    Call<CustomerListVO> listCall;


    ApiListeners apiListeners;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides two views held statically in AppConstants when this fragment is created.
        AppConstants.ivSyncDataGlobal.setVisibility(View.GONE);
        AppConstants.ivLocalSyncData.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lms_dashboard, container, false);
        progress = view.findViewById(R.id.spin_kit);
        mTvNoRecordFound = view.findViewById(R.id.RLNoRecordFound);
        mRecyclerView = view.findViewById(R.id.recycler_view_all_cat);

        isLogin = Pref.getValue(getActivity(), AppConstants.ISLOGGEDIN, false);
        login_type = Pref.getValue(getActivity(), AppConstants.LOGIN_TYPE, "");
        sales_id = Pref.getValue(getActivity(), AppConstants.SALES_ID, "");
        login_wh_warehouse_id = Pref.getValue(getActivity(), AppConstants.LOGIN_WH_WAREHOUSE_ID, "");
        login_exec_warehouse_id = Pref.getValue(getActivity(), AppConstants.LOGIN_EXEC_WAREHOUSE_ID, "");

        auth_key = Pref.getValue(getActivity(), AppConstants.AUTH_KEY,"");

        // The base URL comes from the saved SERVER_URL preference, falling back to
        // Constant.WS_BASE_URL; Gson turns the JSON reply into CustomerListVO.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Pref.getValue(getActivity(), AppConstants.SERVER_URL, Constant.WS_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiListeners = retrofit.create(ApiListeners.class);

        init();

        // A view made again for a kept fragment starts its list afresh from page 1.
        page = 1;
        isLoadMoreApiCall = true;
        dataArrayList = new ArrayList<>();
        // Only a connected, logged-in user gets a request; otherwise a login or no-internet alert
        // is shown and the list stays empty.
        if (CommonUtils.isNetConnected(getActivity())) {
            if (isLogin) {
                getListInfo();
            } else {
                CommonUtils.showAlertLoginFragment(getActivity(), getActivity(), true);
            }

        } else {
            CommonUtils.showAlertNoInternetConnection(getActivity());
        }



        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Re-register the back key handler when the page becomes visible again
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        back();
        super.onResume();
    }
    /**
     * Makes the root view focusable and focused so it receives key events, then handles the back
     * key by returning to the dashboard.
     */
    public void back(){
        try {
            this.getView().setFocusableInTouchMode(true);
            this.getView().requestFocus();
            this.getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Reacts only to the back key's release, so one press starts DashboardActivity
                    // once; any other key returns false and is passed on.
                    if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                        Intent intent = new Intent(getActivity(), DashboardActivity.class);
                                    startActivity(intent);
                                    // Finishing the host activity keeps it from staying under the
                                    // new dashboard, and the slide animations replace the default
                                    // transition.
                                    getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_out_right);
                        return true;
                    } else {
                        return false;
                    }
                }
            } );
        } catch (  Exception e  ) {}
    }

    private void init() {
        // A one-column grid lays the customers out as a single vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
    }


    /**
     * Sends the request for the current page and shows the spinner. The reply is handled
     * asynchronously in the callback, so this method returns before any data arrives.
     */
    private void getListInfo() {

        if (CommonUtils.isNetConnected(getActivity())) {
            progress.setVisibility(View.VISIBLE);
            Call<CustomerListVO> customerListCall = null;
            // The warehouse id sent depends on login type: the warehouse login's id for a
            // warehouse user, the executive's id for an executive.
            if (login_type.equalsIgnoreCase(AppConstants.LOGIN_AS_A_WARE_HOUSE)) {
                customerListCall = apiListeners.CustomerList("list",auth_key,login_wh_warehouse_id,sales_id, page);
            }else if (login_type.equalsIgnoreCase(AppConstants.LOGIN_AS_A_EXECUTIVE)) {
                customerListCall = apiListeners.CustomerList("list",auth_key,login_exec_warehouse_id, sales_id,page);
            }

            // Recording the call before enqueueing lets the callbacks check that they belong to
            // the newest request. A reply to an older request, such as one sent before the view
            // was made again, is ignored.
            listCall = customerListCall;
            customerListCall.enqueue(new Callback<CustomerListVO>() {
                @Override
                public void onResponse( Call<CustomerListVO> call, Response<CustomerListVO> response) {
                    if (call != listCall) return;
                    if (response.body() != null) {
                        if (response.body().getStatus().equalsIgnoreCase("ok")) {

                            if (response.body().getData()!=null) {


                                // Example: a reply with current_page 1 and total_page 3 sets page
                                // to 2. After the third page arrives, page is 4, so total_page >=
                                // page fails and loading stops.
                                total_page = response.body().getTotal_page();
                                page = response.body().getCurrent_page();
                                page = page + 1;

                                for (int i = 0; i < response.body().getData().size(); i++) {
                                    // Only name, id, mobile and code are copied into each new Data
                                    // object; other fields of the reply are not kept.
                                    CustomerListVO.Data customer = new CustomerListVO.Data();

                                    customer.setCustomer_name(response.body().getData().get(i).getCustomer_name());
                                    customer.setCust_id(response.body().getData().get(i).getCust_id());
                                    customer.setMobile(response.body().getData().get(i).getMobile());
                                    customer.setCustomer_code(response.body().getData().get(i).getCustomer_code());


                                    dataArrayList.add(customer);
                                }

                                if (dataArrayList.size() > 0) {
                                    mTvNoRecordFound.setVisibility(View.GONE);

                                    // A page of 2 means the first page just arrived, so the
                                    // adapter is created over dataArrayList. Later pages add to
                                    // that same list and only notify the adapter.
                                    if (page == 2) {
                                        customerListAdapter = new CustomerListAdapter(getActivity(), dataArrayList);
                                        mRecyclerView.setAdapter(customerListAdapter);
                                    } else if (customerListAdapter != null) {
                                        isLoadMoreApiCall = true;
                                        customerListAdapter.notifyDataSetChanged();
                                    }

                                    // Load the next page when scrolling, if more pages remain
                                    mRecyclerView.clearOnScrollListeners();
                                    // Clearing first keeps a single listener, since each reply
                                    // with data adds a new one.
                                    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                            super.onScrollStateChanged(recyclerView, newState);
                                            // This runs on any scroll state change, not only at
                                            // the end of the list, so the next page loads as soon
                                            // as the user starts scrolling.
                                            if (total_page >= page && isLoadMoreApiCall) {

                                                // Cleared before the request, so further scroll
                                                // events send no duplicate; its answer or failure,
                                                // or the no-network branch, sets it back.
                                                isLoadMoreApiCall = false;
                                                getListInfo();
                                            }
                                        }
                                    });

                                }else {

                                    // page already holds the next page, so 2 means the first
                                    // page has just arrived, empty.
                                    if (page == 2) {
                                        mTvNoRecordFound.setVisibility(View.VISIBLE);
                                    }

                                }
                            }else {
                                // Data was null, so page was not advanced; 1 here means the first
                                // request came back with nothing to show.
                                if (page == 1) {
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {

                            // A status other than ok on the first page shows the empty-state view;
                            // on later pages the list is left as it is.
                            if (page == 1) {
                                mTvNoRecordFound.setVisibility(View.VISIBLE);
                            }

                        }

                    }
                    // Reached for every reply, including one with no body, so a bad reply never
                    // blocks later scroll loads.
                    isLoadMoreApiCall = true;
                    progress.setVisibility(View.GONE);

                }

                @Override
                public void onFailure(Call<CustomerListVO> call, Throwable t) {
                    if (call != listCall) return;
                    isLoadMoreApiCall = true;
                    // Shows the failure message in a dialog. Page is unchanged, so a later scroll
                    // asks for the same page again.
                    CommonUtils.showAlertDialog(getActivity(), t.getMessage());
                    t.printStackTrace();
                    progress.setVisibility(View.GONE);
                }
            });
            return;
        }
        // With no network the flag is set back at once, so the next scroll tries again.
        isLoadMoreApiCall = true;
        CommonUtils.showAlertNoInternetConnection(getActivity());
    }
}
