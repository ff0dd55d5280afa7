/*
 * Shows a lead's item list in a single column, loaded page by page from the server. onCreateView
 * reads the session values, the selected mobile number and the lead number, then init resets to
 * page 1 and calls GetDetailListApi. Each answer appends copied items to dataArrayList and sets
 * page to the server's current page plus one. It also installs a scroll listener that requests the
 * next page while page does not exceed total_page. isLoadMoreApiCall and listCall together stop
 * one scroll from starting several loads and drop answers to superseded requests.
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
import com.android.call.history.adapter.LMSItemListAdapter;
import com.android.call.history.api.ApiListeners;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.core.Constant;
import com.android.call.history.model.LMSDetailVO;
import com.android.call.history.utils.CommonUtils;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LMSItemListFragment extends Fragment {

    private RecyclerView mRecyclerView;


    public LMSItemListAdapter adapter;

    public ArrayList<LMSDetailVO.Item_list> dataArrayList = new ArrayList<>();
    ApiListeners apiListeners;
    public boolean isLogin;
    SpinKitView progress;
    private RelativeLayout mTvNoRecordFound;

    public String sales_id;
    public String login_type;
    public String login_wh_warehouse_id;
    public String login_exec_warehouse_id;
    public String auth_key;
    /**
     * Filters sent with every page request, read from preferences in onCreateView; both are empty
     * when unset.
     */
    public String mobileNoSelect="";
    public String leadNo="";
    /**
     * The next page to request. It starts at 1; after an answer it holds the server's current page
     * plus one, so a value of 2 means the first page has just loaded.
     */
    public int page=1;
    /**
     * The page count from the last answer with an item list, compared with page by the scroll
     * listener.
     */
    private int total_page;
    /**
     * Gates scroll-triggered loads so that a scroll starts at most one request. It is cleared when
     * a load starts and set again when any answer or failure comes back, or when offline.
     */
    public boolean isLoadMoreApiCall=true;
    /** The page request sent last; answers of any earlier one are dropped. */
    Call<LMSDetailVO> listCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lms_dashboard, container, false);
        progress=root.findViewById(R.id.spin_kit);
        mTvNoRecordFound=root.findViewById(R.id.RLNoRecordFound);

        mRecyclerView = root.findViewById(R.id.recycler_view_all_cat);
        isLogin = Pref.getValue(getActivity(), AppConstants.ISLOGGEDIN, false);
        login_type = Pref.getValue(getActivity(), AppConstants.LOGIN_TYPE, "");
        sales_id = Pref.getValue(getActivity(), AppConstants.SALES_ID, "");
        login_wh_warehouse_id = Pref.getValue(getActivity(), AppConstants.LOGIN_WH_WAREHOUSE_ID, "");
        login_exec_warehouse_id = Pref.getValue(getActivity(), AppConstants.LOGIN_EXEC_WAREHOUSE_ID, "");
        auth_key = Pref.getValue(getActivity(), AppConstants.AUTH_KEY, "");

        // Read before init, because the first request in init sends them.
        mobileNoSelect = Pref.getValue(getActivity(), AppConstants.PREF_USER_MOBILE_NO_1, "");
        leadNo = Pref.getValue(getActivity(), AppConstants.PREF_LEAD_NO, "");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Pref.getValue(getActivity(), AppConstants.SERVER_URL, Constant.WS_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create()).build();
        apiListeners= retrofit.create(ApiListeners.class);

        init();



        return root;
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Calls onResume directly when the fragment becomes visible while resumed; onResume here
        // only runs the superclass step.
        if(isVisibleToUser && isResumed()){
            onResume();

        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * On release of the back key, opens DashboardActivity, finishes the host and slides right.
     * Exceptions, such as from a missing view, are swallowed.
     */
    public void back() {

        try {

            getView().setFocusableInTouchMode(true);

            getView().requestFocus();

            getView().setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                        Intent intent = new Intent(getActivity(), DashboardActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_out_right);


                        return true;

                    }

                    return false;

                }

            });

        }catch (Exception e){}

    }

    private void init() {

        // One column, so each item fills a full row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        // A recreated view starts again from the first page.
        dataArrayList.clear();
        page=1;
        // page must be 1 here, so that the first answer turns it into 2 and binds a new adapter.
        GetDetailListApi();
    }



    public void hideProgress() {

        progress.setVisibility(View.GONE);
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }



    public void GetDetailListApi() {

        // Offline, no request is made and the flag is set again so a later scroll can retry.
        if (CommonUtils.isNetConnected(getActivity())) {
            showProgress();


            Call<LMSDetailVO> leadDetailCall = null;

            // Warehouse logins send an empty sales id; executive logins send sales_id with their
            // own warehouse id.
            if(login_type.equalsIgnoreCase(AppConstants.LOGIN_AS_A_WARE_HOUSE)){

                leadDetailCall=apiListeners.DetailList("lead_detail",auth_key,login_wh_warehouse_id,"",leadNo,mobileNoSelect,page);
            }else if(login_type.equalsIgnoreCase(AppConstants.LOGIN_AS_A_EXECUTIVE)){
                leadDetailCall=apiListeners.DetailList("lead_detail",auth_key,login_exec_warehouse_id,sales_id,leadNo,mobileNoSelect,page);
            }

            // Recorded before enqueue so both callbacks can compare against it. A later
            // GetDetailListApi replaces listCall, so an earlier answer returns at once and leaves
            // the flag, list and spinner alone.
            listCall=leadDetailCall;
            leadDetailCall.enqueue(new Callback<LMSDetailVO>() {
                @Override
                public void onResponse(Call<LMSDetailVO> call, Response<LMSDetailVO> response) {
                    if (call != listCall) return;

                    if(response.body()!=null){
                        try {
                            // Any exception while reading the body, such as a null status or data,
                            // is caught and printed. Control then falls through to reset the flag
                            // and hide the spinner.
                            if(response.body().getStatus().equalsIgnoreCase("ok")){


                                if(response.body().getData().getItem_list() !=null){
                                    // For example, an answer for current page 1 with 3 total pages
                                    // sets page to 2 and total_page to 3. Scrolling then loads
                                    // pages 2 and 3, after which page 4 exceeds 3 and scrolls load
                                    // nothing more.
                                    total_page=response.body().getTotal_item_pages();
                                    page=response.body().getCurrent_page();
                                    page++;
                                    for(int i=0;i<response.body().getData().getItem_list().size();i++){
                                        LMSDetailVO.Item_list item = new LMSDetailVO.Item_list();

                                        item.setQty(response.body().getData().getItem_list().get(i).getQty());
                                        item.setRate(response.body().getData().getItem_list().get(i).getRate());
                                        item.setSku(response.body().getData().getItem_list().get(i).getSku());
                                        item.setTotal(response.body().getData().getItem_list().get(i).getTotal());
                                        item.setWeight(response.body().getData().getItem_list().get(i).getWeight());

                                        dataArrayList.add(item);

                                    }

                                    if(dataArrayList.size()>0){

                                        mTvNoRecordFound.setVisibility(View.GONE);
                                        mRecyclerView.setVisibility(View.VISIBLE);

                                        // page 2 marks the first page, so a new adapter is bound.
                                        // Later pages only notify the existing adapter that items
                                        // were appended.
                                        if(page==2){
                                            adapter = new LMSItemListAdapter(getActivity(), dataArrayList);
                                            mRecyclerView.setAdapter(adapter);
                                        }else{

                                            if(adapter!=null){
                                                isLoadMoreApiCall=true;
                                                adapter.notifyDataSetChanged();
                                            }

                                        }

                                        // Loads the next page on scroll while pages remain
                                        mRecyclerView.clearOnScrollListeners();
                                        // Replacing the listener after each answer with items
                                        // keeps only one active. It fires on every scroll state
                                        // change, so the flag blocks repeats until the current
                                        // request is answered.
                                        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                                            @Override
                                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                                                super.onScrollStateChanged(recyclerView, newState);

                                                if (total_page >= page) {
                                                    if(isLoadMoreApiCall) {
                                                        isLoadMoreApiCall=false;
                                                        GetDetailListApi();
                                                    }

                                                }

                                            }
                                        });


                                    }else if(page==2){
                                        // The first page came back with an empty item list, so the
                                        // empty view replaces the list.
                                        mRecyclerView.setVisibility(View.GONE);
                                        mTvNoRecordFound.setVisibility(View.VISIBLE);
                                    }
                                }
                                // page is still 1 only when this answer did not set it, for
                                // example because the item list was null, so the empty view is
                                // shown.
                                if(page==1){
                                    mRecyclerView.setVisibility(View.GONE);
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                }

                            }

                        }catch (Exception e){
                            e.printStackTrace();

                        }
                    }
                    // Reached for every answer to the current call, including a null body or a
                    // caught exception, so scrolling can start the next load.
                    isLoadMoreApiCall=true;
                    hideProgress();

                }

                @Override
                public void onFailure(Call<LMSDetailVO> call, Throwable t) {
                    // A failure of the current call only re-enables scroll loading; page is
                    // unchanged, so the next scroll requests the same page again.
                    if (call != listCall) return;
                    isLoadMoreApiCall=true;
                    t.printStackTrace();
                    hideProgress();

                }
            });

        } else {

            isLoadMoreApiCall=true;
            CommonUtils.showAlertNoInternetConnection(getActivity());
        }
    }



}
