/*
 * Loads a lead dashboard from the server and shows it as a two-column grid of source titles, each
 * followed by status tiles. onCreateView reads the stored session values, builds a Retrofit client
 * and calls init. init sets up the grid and adapter, then calls getDashboardInfo when online and
 * logged in. The response is copied into dataArrayList and flattened into titleVOS, which the
 * adapter and the span lookup share. A back-key handler, attached on each resume, returns to
 * DashboardActivity.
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
import com.android.call.history.adapter.MainAdapter;
import com.android.call.history.api.ApiListeners;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.core.Constant;
import com.android.call.history.model.DashboardNewVO;
import com.android.call.history.model.DashboardTitleVO;
import com.android.call.history.utils.CommonUtils;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LMSDashboardFragment extends Fragment {

    private RecyclerView mRecyclerView;


    public MainAdapter adapter;
    /**
     * Replaced with a new list for each source while the response is copied, so each copied source
     * gets its own status list rather than sharing one.
     */
    private ArrayList<DashboardNewVO.Status_list> statusList = new ArrayList<>();
    public ArrayList<DashboardNewVO.Data> dataArrayList = new ArrayList<>();
    /**
     * Each source adds two rows here: a title row of view type 1, then a tiles row of view type 2.
     * The grid's span lookup reads this same list by position.
     */
    public ArrayList<DashboardTitleVO> titleVOS = new ArrayList<>();
    ApiListeners apiListeners;
    public boolean isLogin;
    SpinKitView progress;
    private RelativeLayout mTvNoRecordFound;

    /**
     * Session values read from preferences in onCreateView. getDashboardInfo uses them to choose
     * the endpoint and to fill in its parameters.
     */
    public String sales_id;
    public String login_type;
    public String login_wh_warehouse_id;
    public String login_exec_warehouse_id;
    public String auth_key;

    public static final String FRAGMENT_TAG = "com.example.call_monitor.DEBUG_EXAMPLE_TWO_FRAGMENT_TAG";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are static views in AppConstants, so they must already be set when this fragment
        // is created, or the call fails.
        AppConstants.ivSyncDataGlobal.setVisibility(View.GONE);
        AppConstants.ivLocalSyncData.setVisibility(View.GONE);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lms_dashboard, container, false);
        progress=root.findViewById(R.id.spin_kit);
        mTvNoRecordFound=root.findViewById(R.id.RLNoRecordFound);

        mRecyclerView = root.findViewById(R.id.recycler_view_all_cat);
        // Read before init, because init checks isLogin and the request needs login_type and the
        // ids. Missing values default to false or to empty strings.
        isLogin = Pref.getValue(getActivity(), AppConstants.ISLOGGEDIN, false);
        login_type = Pref.getValue(getActivity(), AppConstants.LOGIN_TYPE, "");
        sales_id = Pref.getValue(getActivity(), AppConstants.SALES_ID, "");
        login_wh_warehouse_id = Pref.getValue(getActivity(), AppConstants.LOGIN_WH_WAREHOUSE_ID, "");
        login_exec_warehouse_id = Pref.getValue(getActivity(), AppConstants.LOGIN_EXEC_WAREHOUSE_ID, "");
        auth_key = Pref.getValue(getActivity(), AppConstants.AUTH_KEY, "");


        // The stored server URL is used as the base, falling back to Constant.WS_BASE_URL. Gson
        // maps the JSON answers onto DashboardNewVO.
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
        // Calls onResume directly when the fragment becomes visible while already resumed, so the
        // back-key handler is attached again.
        if(isVisibleToUser && isResumed()){
            onResume();

        }
    }



    @Override
    public void onResume() {
        // back needs the view created in onCreateView, which already exists by the time the
        // fragment resumes.
        back();
        super.onResume();
    }

    public void back() {

        // Any exception, such as a null view, is swallowed, and no key handler is set.
        try {

            // The root view must be focusable and focused to receive key events through its
            // OnKeyListener.
            getView().setFocusableInTouchMode(true);

            getView().requestFocus();

            getView().setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Acts only on release of the back key, and returning true consumes it. Other
                    // keys, and the back key-down, return false and fall through.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                        Intent intent = new Intent(getActivity(), DashboardActivity.class);
                        startActivity(intent);
                        // The host activity is finished after starting the dashboard, then the
                        // slide-right transition is applied.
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

        // With two spans, rows of view type 1 or 2 take the full width and any other type takes
        // one column. For example, rows typed [1,2,1,2] give four full-width rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return (titleVOS.get(i).getView_type()==1 || titleVOS.get(i).getView_type()==2 ) ? 2:1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // A recreated view builds its rows afresh.
        titleVOS.clear();
        // The adapter gets the same titleVOS list and this fragment. After a successful answer, a
        // new adapter replaces it over the filled list.
        adapter = new MainAdapter(getActivity(), titleVOS, this);
        mRecyclerView.setAdapter(adapter);

        // Fetches only when online and logged in. Otherwise it shows the login or no-internet
        // alert and leaves the grid empty.
        if (CommonUtils.isNetConnected(getActivity())) {
            if (isLogin) {
               getDashboardInfo();
            } else {
                CommonUtils.showAlertLoginFragment(getActivity(), getActivity(), true);
            }
        } else {

            CommonUtils.showAlertNoInternetConnection(getActivity());
        }
    }

    public void rightAnim(){

        // Sets the slide-left pair of transition animations on the host activity.
        getActivity().overridePendingTransition(R.anim.slide_left, R.anim.slide_out_left);

    }

    public void hideProgress() {

        progress.setVisibility(View.GONE);
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }



    /**
     * The request runs asynchronously through enqueue. On Android, Retrofit delivers the callback
     * on the main thread, which is where the views are changed.
     */
    public void getDashboardInfo() {

               showProgress();


        Call<DashboardNewVO> dashboardCall = null;

        // Warehouse logins send the warehouse id; executive logins send their warehouse id plus
        // sales_id. Both send an action name and auth_key.
        if(login_type.equalsIgnoreCase(AppConstants.LOGIN_AS_A_WARE_HOUSE)){
             dashboardCall=apiListeners.DashboardDetailWareHouse("warehouse_dashboard",login_wh_warehouse_id,auth_key);
        }else if(login_type.equalsIgnoreCase(AppConstants.LOGIN_AS_A_EXECUTIVE)){
             dashboardCall=apiListeners.DashboardDetailExecutive("executive_dashboard",login_exec_warehouse_id,sales_id,auth_key);
        }

        dashboardCall.enqueue(new Callback<DashboardNewVO>() {
            @Override
            public void onResponse(Call<DashboardNewVO> call, Response<DashboardNewVO> response) {

                if (response.body() != null) {
                    if(response.body().getStatus()!=null){
                        if(response.body().getStatus().equalsIgnoreCase("ok")){

                            if(response.body().getData()!=null){
                                // Each source is copied field by field into a new Data object.
                                // setStatus_list is called only inside the inner loop, so a source
                                // with a null or empty status list keeps the Data default.
                                dataArrayList = new ArrayList<>();

                                for (int i = 0; i < response.body().getData().size(); i++) {

                                    DashboardNewVO.Data source = new DashboardNewVO.Data();

                                    source.setSource_name(response.body().getData().get(i).getSource_name());
                                    source.setSource_id(response.body().getData().get(i).getSource_id());

                                    statusList = new ArrayList<>();

                                    if(response.body().getData().get(i).getStatus_list()!=null){

                                        for (int j = 0; j < response.body().getData().get(i).getStatus_list().size(); j++) {

                                            DashboardNewVO.Status_list status = new DashboardNewVO.Status_list();

                                            status.setStatus_id(response.body().getData().get(i).getStatus_list().get(j).getStatus_id());
                                            status.setStatus_name(response.body().getData().get(i).getStatus_list().get(j).getStatus_name());
                                            status.setTotal_leads(response.body().getData().get(i).getStatus_list().get(j).getTotal_leads());
                                            status.setSource_id(response.body().getData().get(i).getStatus_list().get(j).getSource_id());

                                            statusList.add(status);

                                            source.setStatus_list(statusList);
                                        }

                                    }


                                    dataArrayList.add(source);
                                }

                                // A non-empty data array is flattened. For example, a source named
                                // A with three statuses adds a type-1 row titled A with A's id,
                                // then a type-2 row holding those three statuses as tiles.
                                if (response.body().getData().size() > 0) {

                                    mTvNoRecordFound.setVisibility(View.GONE);
                                    hideProgress();

                                    /**
                                     * Create ArrayList Object Of Title VO
                                     **/
                                    for(int i = 0; i< dataArrayList.size(); i++){

                                        /**
                                         * Set  Category Title
                                         **/
                                        DashboardTitleVO dashboardTitleVO = new DashboardTitleVO();
                                        dashboardTitleVO.setView_type(1);

                                        dashboardTitleVO.setCategoryTitle(dataArrayList.get(i).getSource_name());
                                        dashboardTitleVO.setCategoryId(dataArrayList.get(i).getSource_id());
                                        titleVOS.add(dashboardTitleVO);


                                        dashboardTitleVO = new DashboardTitleVO();
                                        dashboardTitleVO.setView_type(2);
                                        dashboardTitleVO.setTilesData(dataArrayList.get(i).getStatus_list());

                                        titleVOS.add(dashboardTitleVO);

                                    } // for close


                                    // A fresh adapter over the filled titleVOS is bound, so the
                                    // grid redraws every row.
                                    adapter = new MainAdapter(getActivity(), titleVOS,LMSDashboardFragment.this);
                                    mRecyclerView.setAdapter(adapter);
                                } else {

                                    mTvNoRecordFound.setVisibility(View.VISIBLE);

                                }

                            }else{
                                mTvNoRecordFound.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // When the status is not ok, or is missing, the server's errors are
                            // shown in a dialog instead of the grid.
                            CommonUtils.showAlertDialog(getActivity(),response.body().getErrors());
                        }
                    }else{
                        CommonUtils.showAlertDialog(getActivity(),response.body().getErrors());
                    }

                } else {

                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                }

                // Runs after every answer, whichever branch ran; the failure path below also hides
                // the spinner after printing the trace.
                hideProgress();
                progress.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<DashboardNewVO> call, Throwable t) {
                t.printStackTrace();
                progress.setVisibility(View.GONE);
                hideProgress();

            }
        });

    }




}
