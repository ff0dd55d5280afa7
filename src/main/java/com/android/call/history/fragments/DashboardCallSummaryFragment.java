/*
 * Shows a two-column grid of call totals per call type for the user's stored mobile number over a
 * chosen date range, fetched from a server whose base URL is read from preferences. When the view
 * is created, a preset date-filter list is loaded into a spinner. Picking a preset, or confirming
 * or resetting a custom range in a bottom sheet, goes through CallAPI, which stores the range and
 * fetches the summary. The two nested date-picker dialogs share state with the outer fragment only
 * through static fields. They therefore need bottomDialog to have bound fromdate and todate first,
 * and the end picker reads the calendar set by the start picker.
 */
package com.android.call.history.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.call.history.DashboardActivity;
import com.android.call.history.Pref;
import com.android.call.history.R;
import com.android.call.history.adapter.CallSummaryListAdapter;
import com.android.call.history.api.ApiListeners;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.core.Constant;
import com.android.call.history.model.CallSummaryListVO;
import com.android.call.history.model.LMSFilterVo;
import com.android.call.history.utils.CommonUtils;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the view references, the preset filter lists and the summary rows; each list is replaced
 * rather than edited when a response arrives.
 */
public class DashboardCallSummaryFragment extends Fragment {

    public static final String FRAGMENT_TAG = "com.sample.call_monitor.DEBUG_EXAMPLE_TWO_FRAGMENT_TAG";
    /**
     * Range bounds sent with the summary request. CallAPI and the pickers' onDateSet write them;
     * pickers use unpadded year-month-day, so month index 2 and day 5 give "<year>-3-5".
     */
    public static String startFromDate = "";
    public static String endFromDate = "";
    /**
     * Null until the start picker first opens; it then holds the chosen start day, or today if
     * that picker was cancelled.
     */
    public static Calendar calendar;
    /**
     * These static labels point at the views of the most recently opened bottom sheet, and the
     * picker dialogs write their chosen dates into them.
     */
    public static TextView fromdate;
    public static TextView todate;
    /**
     * Built in onCreateView; both request methods dereference it, so neither may run before the
     * view exists.
     */
    ApiListeners apiListeners;
    SpinKitView progress;
    public TextView tvOk, tvReset, tvDateFilter;
    public CallSummaryListAdapter callSummaryListAdapter;
    public ArrayList<CallSummaryListVO.Data> dataArrayList = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * Read from preferences in onCreateView and sent with every summary request; it stays empty
     * when nothing is stored.
     */
    public String mobileNoSelect = "";
    public ImageView iv_close;
    Spinner spinner_filter;
    /**
     * Parallel to dataArrayListFilter and in the same order: titles only, for the spinner adapter.
     */
    public ArrayList<String> spinnerArrayListFilter = new ArrayList<>();
    public ArrayList<LMSFilterVo.Data> dataArrayListFilter = new ArrayList<>();
    /**
     * Last spinner title; the value "Custom" opens the date sheet instead of a request.
     */
    public String filterItemName = "";
    public String filterItemId = "";
    public RelativeLayout mTvNoRecordFound;
    public LinearLayout LLFromDate, LLToDate;
    private SwipeRefreshLayout swipeContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both shared views are dereferenced here, so they must already be set when this fragment
        // is created.
        AppConstants.ivSyncDataGlobal.setVisibility(View.GONE);
        AppConstants.ivLocalSyncData.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init binds every view that the later network callbacks touch, so it has to run before
        // any request is started.
        View root = inflater.inflate(R.layout.call_summary_fragment, container, false);
        init(root);

        // Connect and read each wait up to 180 seconds before onFailure is called.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS).build();

        // The server setting is read each time the view is created, with Constant.WS_BASE_URL as
        // the fallback.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Pref.getValue(getActivity(), AppConstants.SERVER_URL, Constant.WS_BASE_URL))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiListeners = retrofit.create(ApiListeners.class);
        // Set before the filter request starts, because the summary request that follows from the
        // spinner selection sends this number.
        mobileNoSelect = Pref.getValue(getActivity(), AppConstants.PREF_USER_MOBILE_NO_1, "");
        CallGetFilterApi();
        return root;
    }

    @Override
    public void onResume() {
        // The key listener is installed again on every resume, since it only works while the root
        // view holds focus.
        back();
        super.onResume();
    }

    /**
     * A fresh sheet is inflated on every call and the static date labels are rebound to it, so the
     * pickers always write into the sheet on screen.
     */
    public void bottomDialog() {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.SheetDialog);
        View sheetView = getLayoutInflater().inflate(R.layout.lms_filter, null);
        mBottomSheetDialog.setContentView(sheetView);
        LLFromDate = mBottomSheetDialog.findViewById(R.id.LLFromDate);
        LLToDate = mBottomSheetDialog.findViewById(R.id.LLToDate);
        fromdate = mBottomSheetDialog.findViewById(R.id.fromdate);
        todate = mBottomSheetDialog.findViewById(R.id.todate);
        tvOk = mBottomSheetDialog.findViewById(R.id.tvOk);
        tvReset = mBottomSheetDialog.findViewById(R.id.tvReset);
        iv_close = mBottomSheetDialog.findViewById(R.id.iv_close);

        LLFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTruitonDatePickerDialog(v);
            }
        });

        LLToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No start date chosen yet: pick that first
                if (fromdate.getText().toString().trim().equalsIgnoreCase(getString(R.string.from_date))) {
                    showTruitonDatePickerDialog(v);
                } else {
                    showToDatePickerDialog(v);
                }
            }
        });


        // The labels hold d/M/yyyy text; CommonUtils.parseDateToyyyyMMdd converts them, and
        // appending 00:00:00 and 23:59:59 makes both days whole. These values then replace
        // whatever the pickers stored in startFromDate and endFromDate.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                // For example, start 5/3/Y and end 9/3/Y show as "5/3/Y To 9/3/Y".
                tvDateFilter.setText(fromdate.getText().toString().trim() + " To " + todate.getText().toString().trim());
                CallAPI(CommonUtils.parseDateToyyyyMMdd(fromdate.getText().toString().trim())+" 00:00:00",CommonUtils.parseDateToyyyyMMdd(todate.getText().toString().trim())+" 23:59:59");

            }
        });

        // Reset sends empty strings for both bounds and puts the prompt text back on the label.
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                tvDateFilter.setText(getString(R.string.select_date));
                CallAPI("","");

            }
        });


        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });


        // Clears the default background of the sheet container so only the inflated layout's own
        // background is drawn.
        mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        mBottomSheetDialog.show();
    }

    /**
     * Both pickers are shown under the tag "datePicker"; the view argument is not used.
     */
    public void showTruitonDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    public void showToDatePickerDialog(View v) {
        DialogFragment newFragment = new ToDatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * On back-key release, relaunches DashboardActivity with a slide animation and finishes this
     * activity, returning true to consume the event; key-down events return false. Any exception
     * while installing the listener is swallowed, and the listener is then simply missing.
     */
    public void back() {
        try {
            // The root view must be focusable in touch mode and focused, or it never receives key
            // events.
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
        } catch (Exception e) {
        }

    }

    /**
     * Sends the "summary" action with mobileNoSelect and the static range fields, so callers set
     * those through CallAPI first. An ok response copies four fields of each row into new Data
     * objects and binds a new adapter. An empty list, null data or a status other than ok shows
     * the no-record layout.
     */
    private void getListInfo() {
        if (CommonUtils.isNetConnected(getActivity())) {
            progress.setVisibility(View.VISIBLE);
            Call<CallSummaryListVO> callSummaryCall = apiListeners.CallSummary("summary", mobileNoSelect, startFromDate, endFromDate);
            callSummaryCall.enqueue(new Callback<CallSummaryListVO>() {
                @Override
                public void onResponse(Call<CallSummaryListVO> call, Response<CallSummaryListVO> response) {
                    // A null body skips every branch and leaves the no-record layout as it was;
                    // the lines after the checks still stop both indicators.
                    if (response != null) {
                        if (response.body() != null) {

                            if (response.body().getStatus().equalsIgnoreCase("ok")) {
                                if (response.body().getData() != null) {
                                    // A new list and a new adapter are made on each response, so
                                    // no rows from a previous range remain.
                                    dataArrayList = new ArrayList<>();
                                    for (int i = 0; i < response.body().getData().size(); i++) {
                                        CallSummaryListVO.Data summary = new CallSummaryListVO.Data();
                                        summary.setCall_type(response.body().getData().get(i).getCall_type());
                                        summary.setCall_type_title(response.body().getData().get(i).getCall_type_title());
                                        summary.setTotal_calls(response.body().getData().get(i).getTotal_calls());
                                        summary.setTotal_duration(response.body().getData().get(i).getTotal_duration());
                                        dataArrayList.add(summary);
                                    }

                                    if (dataArrayList.size() > 0) {
                                        swipeContainer.setRefreshing(false);
                                        mTvNoRecordFound.setVisibility(View.GONE);
                                        callSummaryListAdapter = new CallSummaryListAdapter(getActivity(),dataArrayList);
                                        recyclerView.setAdapter(callSummaryListAdapter);
                                        mTvNoRecordFound.setVisibility(View.GONE);
                                    } else {
                                        swipeContainer.setRefreshing(false);
                                        mTvNoRecordFound.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    swipeContainer.setRefreshing(false);
                                    mTvNoRecordFound.setVisibility(View.VISIBLE);
                                }
                            } else {
                                swipeContainer.setRefreshing(false);
                                mTvNoRecordFound.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                    // Runs for every response, including a null body.
                    swipeContainer.setRefreshing(false);
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<CallSummaryListVO> call, Throwable t) {
                    // The failure message is shown in an alert, and both indicators are stopped.
                    CommonUtils.showAlertDialog(getActivity(), t.getMessage());
                    t.printStackTrace();
                    swipeContainer.setRefreshing(false);
                    progress.setVisibility(View.GONE);
                }
            });
        } else {
            // Without a connection, only the alert appears: the progress view is never shown and
            // no request is made.
            CommonUtils.showAlertNoInternetConnection(getActivity());
        }
    }

    /**
     * Binds the layout's views, opens the date sheet when the date label is tapped, and arranges
     * the grid in two columns.
     */
    public void init(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        mTvNoRecordFound = view.findViewById(R.id.RLNoRecordFound);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        tvDateFilter = view.findViewById(R.id.tvDateFilter);
        spinner_filter = view.findViewById(R.id.spinner_filter);

        tvDateFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog();
            }
        });

        progress = view.findViewById(R.id.spin_kit);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));


        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh reloads the filter list. The refresh indicator is cleared in
                // getListInfo's handlers, or in the filter list's when that brings no list.
                CallGetFilterApi();
            }
        });
        // Swipe indicator colours come from CommonUtils.
        CommonUtils.SwipeRefreshColor(swipeContainer);

    }

    /**
     * As a static nested class, it reaches the outer fragment's state only through the static
     * fields, so fromdate must already hold a start date.
     */
    public static class ToDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();

            // From date is shown as d/M/yyyy with a 1-based month
            String getfrom[] = fromdate.getText().toString().trim().split("/");
            // The text must split into exactly three numeric parts, or parsing throws. For
            // example, "5/3/Y" gives year Y, month index 2 and day 5.
            int year = Integer.parseInt(getfrom[2]);
            int month = Integer.parseInt(getfrom[1]) - 1;
            int day = Integer.parseInt(getfrom[0]);
            c.set(year, month, day + 1);
            // The dialog opens on the start date itself.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // The minimum end date comes from the shared calendar, which the from picker set to
            // the chosen day. So picking day 5 as the start makes day 5 the earliest end, and a
            // same-day range can be picked here.
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Month is zero-based from the picker: index 11 with day 9 becomes "9/12/<year>" on
            // the label and "<year>-12-9" in endFromDate.
            todate.setText(day + "/" + (month + 1) + "/" + year);
            endFromDate = year + "-" + (month + 1) + "-" + day;

        }
    }

    /**
     * Opens on today's date and writes the chosen start into the label, startFromDate and the
     * shared calendar.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A new calendar replaces the shared one on each opening; if this dialog is then
            // cancelled, today becomes the end picker's minimum.
            calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The chosen start day is the end picker's minimum.
            calendar.set(year, month, day);
            fromdate.setText(day + "/" + (month + 1) + "/" + year);
            startFromDate = year + "-" + (month + 1) + "-" + day;

        }
    }


    /**
     * Requests the "summary_date_filter" presets and rebuilds the title list and item list
     * together. The label shows the first preset's print date, and the spinner is refilled with a
     * listener that maps a title to its range. Without a connection, it only stops the refresh
     * indicator and shows an alert.
     */
    public void CallGetFilterApi() {
        if (CommonUtils.isNetConnected(getActivity())) {
            progress.setVisibility(View.VISIBLE);
            Call<LMSFilterVo> filterCall = apiListeners.LMSFilter("summary_date_filter");
            filterCall.enqueue(new Callback<LMSFilterVo>() {
                @Override
                public void onResponse(Call<LMSFilterVo> call, Response<LMSFilterVo> response) {
                    if (response.body() != null) {
                        if (response.body().getStatus().equalsIgnoreCase("ok")) {


                            dataArrayListFilter = new ArrayList<>();
                            spinnerArrayListFilter = new ArrayList<>();
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                LMSFilterVo.Data data = new LMSFilterVo.Data();
                                data.setTitle(response.body().getData().get(i).getTitle());
                                data.setStart_date(response.body().getData().get(i).getStart_date());
                                data.setEnd_date(response.body().getData().get(i).getEnd_date());
                                data.setPrint_date(response.body().getData().get(i).getPrint_date());
                                spinnerArrayListFilter.add(response.body().getData().get(i).getTitle());
                                dataArrayListFilter.add(data);
                            }


                            // The label starts with the first preset's print date, so the response
                            // list must not be empty.
                            tvDateFilter.setText(dataArrayListFilter.get(0).getPrint_date());
                            ArrayAdapter<String> adapter;
                            adapter = new ArrayAdapter<String>(getActivity(), R.layout.view_spinner_item, spinnerArrayListFilter);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_filter.setAdapter(adapter);
                            // Returning false leaves every touch to the spinner's own handling.
                            spinner_filter.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return false;
                                }
                            });

                            // A title other than "Custom" is matched case-insensitively against
                            // the presets. The first match sets the label and requests that
                            // preset's start and end, and a title with no match does nothing.
                            spinner_filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    filterItemName = parent.getItemAtPosition(position).toString();
                                    if (!filterItemName.equalsIgnoreCase("Custom")) {

                                        for (int i = 0; i < dataArrayListFilter.size(); i++) {
                                            if (filterItemName.equalsIgnoreCase(dataArrayListFilter.get(i).getTitle())) {
                                                tvDateFilter.setText(dataArrayListFilter.get(i).getPrint_date());
                                                CallAPI(dataArrayListFilter.get(i).getStart_date(),dataArrayListFilter.get(i).getEnd_date());
                                                break;
                                            }
                                        }
                                    } else {
                                        // Custom range is picked in the date sheet
                                        bottomDialog();
                                    }


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {


                                }
                            });
                        }
                    }
                    // An ok list reloads the summary through the spinner, whose answer stops the
                    // refresh indicator; no list leaves nothing else to stop it.
                    if (response.body() == null || !response.body().getStatus().equalsIgnoreCase("ok")) {
                        swipeContainer.setRefreshing(false);
                    }
                    // The progress view is hidden for every response, whatever its status.
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<LMSFilterVo> call, Throwable t) {
                    // Shows the failure message and stops both indicators, since the spinner will
                    // not trigger a summary request.
                    CommonUtils.showAlertDialog(getActivity(), t.getMessage());
                    swipeContainer.setRefreshing(false);
                    progress.setVisibility(View.GONE);
                }
            });
        } else {
            // No callback will run here, so the refresh indicator is stopped directly.
            swipeContainer.setRefreshing(false);
            CommonUtils.showAlertNoInternetConnection(getActivity());
        }
    }

    /**
     * In the shown code, this is the only caller of getListInfo, and it is called from the
     * spinner, the sheet's OK button and its Reset button. Both bounds are stored before the
     * request starts, because getListInfo reads the static fields rather than its arguments.
     */
    public void CallAPI(String startFilter , String endFilter){
        startFromDate = startFilter;
        endFromDate = endFilter;
        getListInfo();


    }



}
