/*
 * Shows the call list of one lead for the logged-in user. onCreateView reads login and lead values
 * from preferences, builds the Retrofit service and calls init, which empties the list and sends
 * one lead_detail request whose arguments depend on the login type. The answer's calls are copied
 * into dataArrayList and shown through a new LMSCallListAdapter; otherwise the no-record view
 * appears. back() can be called to make the back key return to DashboardActivity.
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
import com.android.call.history.adapter.LMSCallListAdapter;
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

public class LMSCallListFragment extends Fragment {

    private RecyclerView mRecyclerView;
    public static final String FRAGMENT_TAG = "com.deodap.call_monitor.DEBUG_EXAMPLE_TWO_FRAGMENT_TAG";
    private RelativeLayout mTvNoRecordFound;

    public ArrayList<LMSDetailVO.Call_list> dataArrayList = new ArrayList<>();
    public LMSCallListAdapter adapter;
    SpinKitView progress;
    /**
     * Login and lead values below are read once from preferences in onCreateView and used to build
     * the request.
     */
    public boolean isLogin;
    public String login_type;
    public String sales_id;
    public String login_wh_warehouse_id;
    public String login_exec_warehouse_id;
    public String auth_key;
    public String mobileNoSelect = "";
    public String leadNo = "";
    ApiListeners apiListeners;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lms_dashboard, container, false);

        progress = root.findViewById(R.id.spin_kit);

        mTvNoRecordFound = root.findViewById(R.id.RLNoRecordFound);
        mRecyclerView = root.findViewById(R.id.recycler_view_all_cat);

        // Get Shared Preferences Data
        isLogin = Pref.getValue(getActivity(), AppConstants.ISLOGGEDIN, false);
        login_type = Pref.getValue(getActivity(), AppConstants.LOGIN_TYPE, "");
        sales_id = Pref.getValue(getActivity(), AppConstants.SALES_ID, "");
        login_wh_warehouse_id = Pref.getValue(getActivity(), AppConstants.LOGIN_WH_WAREHOUSE_ID, "");
        login_exec_warehouse_id = Pref.getValue(getActivity(), AppConstants.LOGIN_EXEC_WAREHOUSE_ID, "");
        auth_key = Pref.getValue(getActivity(), AppConstants.AUTH_KEY, "");
        mobileNoSelect = Pref.getValue(getActivity(), AppConstants.PREF_USER_MOBILE_NO_1, "");
        leadNo = Pref.getValue(getActivity(), AppConstants.PREF_LEAD_NO, "");

        // No custom client is set, so Retrofit's default OkHttp client and its timeouts are used.
        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(Pref.getValue(getActivity(), AppConstants.SERVER_URL, Constant.WS_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiListeners = retrofit.create(ApiListeners.class);

        // init runs after the preference fields are set, since the request it sends reads them.
        init();
        return root;
    }

    /**
     * When the fragment becomes visible while already resumed, onResume is called again; onResume
     * here only calls super, so no reload happens.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Takes over the back key for the fragment's root view; it needs a created view, and if
     * getView is null the exception is swallowed and nothing is set.
     */
    public void back() {
        try {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up of back is handled, so the matching key-down passes through
                    // without acting twice.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                        // Opens the dashboard, finishes the host activity and plays a slide-out
                        // animation.
                        Intent intent = new Intent(getActivity(), DashboardActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_out_right);

                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {

        }

    }

    private void init() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // A recreated view lists the calls afresh.
        dataArrayList.clear();
        GetDetailListApi();
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the lead's calls and fills the list; offline it only shows an alert.
     */
    public void GetDetailListApi() {
        if (CommonUtils.isNetConnected(getActivity())) {
            showProgress();

            Call<LMSDetailVO> leadDetailCall = null;

            // Warehouse logins send the warehouse id with an empty sales id; executive logins send
            // their own warehouse id and the sales id.
            if (login_type.equalsIgnoreCase(AppConstants.LOGIN_AS_A_WARE_HOUSE)) {
                leadDetailCall = apiListeners.DetailList("lead_detail", auth_key, login_wh_warehouse_id, "", leadNo, mobileNoSelect, 1);//ware house
            } else if (login_type.equalsIgnoreCase(AppConstants.LOGIN_AS_A_EXECUTIVE)) {
                leadDetailCall = apiListeners.DetailList("lead_detail", auth_key, login_exec_warehouse_id, sales_id, leadNo, mobileNoSelect, 1); //exe
            }

            // Unknown login type: no request to send
            if (leadDetailCall == null) {
                hideProgress();
                return;
            }

            leadDetailCall.enqueue(new Callback<LMSDetailVO>() {
                @Override
                public void onResponse(Call<LMSDetailVO> call, Response<LMSDetailVO> response) {
                    // A null body, as Retrofit gives for an unsuccessful HTTP status, shows the
                    // no-record view.
                    if (response.body() != null) {
                        // Any exception while reading the answer, such as a missing data object,
                        // is printed and the list is left as it is; the spinner is still hidden
                        // below.
                        try {
                            if (response.body().getStatus().equalsIgnoreCase("ok")){
                                // A null call list leaves the no-record view as it was.
                                if (response.body().getData().getCall_list() != null) {
                                    for (int i = 0; i < response.body().getData().getCall_list().size(); i++) {
                                        LMSDetailVO.Call_list leadCall = new LMSDetailVO.Call_list();

                                        leadCall.setCall_type(response.body().getData().getCall_list().get(i).getCall_type());
                                        leadCall.setDate(response.body().getData().getCall_list().get(i).getDate());
                                        leadCall.setCaller_name(response.body().getData().getCall_list().get(i).getCaller_name());
                                        leadCall.setCaller_no(response.body().getData().getCall_list().get(i).getCaller_no());
                                        leadCall.setDuration(response.body().getData().getCall_list().get(i).getDuration());
                                        leadCall.setTime(response.body().getData().getCall_list().get(i).getTime());
                                        // Items are appended to dataArrayList, which init()
                                        // clears before the request.
                                        dataArrayList.add(leadCall);
                                    }
                                    if (dataArrayList.size() > 0) {
                                        mTvNoRecordFound.setVisibility(View.GONE);

                                        // A new adapter is built for each answer over the same
                                        // list.
                                        adapter = new LMSCallListAdapter(getActivity(), dataArrayList);
                                        mRecyclerView.setAdapter(adapter);

                                    } else {
                                        // An empty call list shows the no-record view.
                                        mTvNoRecordFound.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mTvNoRecordFound.setVisibility(View.VISIBLE);
                    }
                    hideProgress();
                }
                @Override
                public void onFailure(Call<LMSDetailVO> call, Throwable t) {
                    // A failure only hides the spinner; the list and the no-record view keep their
                    // state.
                    t.printStackTrace();
                    hideProgress();
                }
            });
        } else {
            // Offline the spinner was never shown, so only the alert appears.
            CommonUtils.showAlertNoInternetConnection(getActivity());
        }
    }

}
