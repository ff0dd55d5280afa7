/*
 * Lets the user write a note about a phone call and send it to the server, in one of three modes
 * picked by the shared static AppConstants.CALL_NOTE_SCREEN_TYPE: call end, dashboard, or lead
 * (LMS) detail. onCreate finds the views, sets the toolbar title for the mode, reads the caller
 * details from the Intent extras into fields, and wires the date/time picker. In lead mode it
 * first loads a status list into a spinner and tracks the chosen status id. Submit validates the
 * fields for the mode and sends one Retrofit request. When there is no network in call-end mode,
 * it stores the call details in a local database instead.
 */
package com.android.call.history;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.call.history.constants.AppConstants;
import com.android.call.history.dao.DatabaseClient;
import com.android.call.history.model.CallNoteVO;
import com.android.call.history.model.OfflineAddCallVO;
import com.android.call.history.model.SendCallRequestVO;
import com.android.call.history.model.StatusItemVo;
import com.android.call.history.utils.CommonUtils;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the listener for its own date and time picker dialogs, so choosing a reminder moment
 * runs onDateSet and then onTimeSet on this instance.
 */
public class AddCallNoteActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private Toolbar mToolbar;
    private TextView mTvTitle;
    /**
     * LLLMSDetail holds the lead-mode inputs and LLCallEnd holds the call-note input; init shows
     * exactly one of them.
     */
    public LinearLayout LLLMSDetail, LLCallEnd;
    public Button btnSubmit;

    public EditText etComment,etReminderNote, etCallNote, etDateTime;
    public TextView tvName, tvCallType, tvCallNo, tvLMSLeadNo, tvLMSTotal;
    public FrameLayout mHeaderLayout;

    /**
     * Read from preferences just before the call-end request and reused by the offline fallback.
     */
    public String LeadNo;
    SpinKitView progress;

    Spinner spinner_status;
    /**
     * Parallel lists filled from the same status response: the spinner shows the names, and
     * dataArrayList keeps the matching items so a chosen name can be mapped back to its id.
     */
    public ArrayList<String> spinnerArrayStatusList = new ArrayList<String>();
    public ArrayList<StatusItemVo.Data> dataArrayList = new ArrayList<StatusItemVo.Data>();
    /**
     * StatusID is the id sent in the lead-mode request and decides which fields submitForm
     * demands; StatusItemName may come pre-set from the Intent so the matching status can be
     * selected once the list loads.
     */
    public String StatusItemName = "", StatusID = "";

    /**
     * Caller details copied from the Intent extras; each starts as an empty string, and the
     * offline path swaps empty values for "0".
     */
    public String getName = "", getNumber = "", getSimType = "", getTime = "", getType = "", getDuration = "", getLMSLeadNo = "", getLMSTotal = "";
    /**
     * The action name sent with the call-end request and stored in the offline record.
     */
    public String action = "save_log";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before setupToolbar and init because both use the view fields it
        // assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_call_note);
        findViews();
        setupToolbar();
        init();
        dateSetup();
    }

    /**
     * Opening the reminder field starts a two-step pick: a date dialog, then a time dialog, and
     * only the time callback writes the text.
     */
    public void dateSetup() {
        etDateTime = findViewById(R.id.etDateTime);
        etDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                // date picker dialog
                DatePickerDialog mDatePicker = new DatePickerDialog(AddCallNoteActivity.this, AddCallNoteActivity.this, year, month, day);
                // The minimum date is the current moment, so days before today cannot be chosen.
                mDatePicker.getDatePicker().setMinDate(new Date().getTime());
                mDatePicker.show();
            }
        });
    }

    /**
     * The month comes in zero-based, so one is added for display; for example, picking the third
     * month gives monthOfYear 2 and myMonth 3.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        myYear = year;
        myday = dayOfMonth;
        myMonth = monthOfYear + 1;

        // The time dialog opens at the current hour and minute, using the device's 12- or 24-hour
        // setting.
        Calendar mcurrentTime = Calendar.getInstance();
        hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        minute = mcurrentTime.get(Calendar.MINUTE);

        new TimePickerDialog(AddCallNoteActivity.this, AddCallNoteActivity.this, hour, minute, DateFormat.is24HourFormat(AddCallNoteActivity.this)).show();
    }

    /**
     * Writes day-month-year hour:minute:00 with no zero padding, so hour 9 and minute 5 show as
     * 9:5:00. This text is sent unchanged as the reminder time.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

        myHour = selectedHour;
        myMinute = selectedMinute;
        etDateTime.setText(myday + "-" + myMonth + "-" + myYear + " " + myHour + ":" + myMinute + ":00");
    }

    /**
     * Scratch values that seed the pickers with the current date and time.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;

    /**
     * The chosen reminder parts, kept between onDateSet and onTimeSet.
     */
    int myYear;
    int myday;
    int myMonth;
    int myHour;
    int myMinute;

    /**
     * Fills the screen for the current mode and attaches the submit handler. Any mode other than
     * lead detail takes the call-end layout.
     */
    public void init() {
        Intent intent = getIntent();
        if (AppConstants.CALL_NOTE_SCREEN_TYPE.equalsIgnoreCase(AppConstants.CALL_NOTE_SCREEN_TYPE_LMS_DETAIL)) {
            LLLMSDetail.setVisibility(View.VISIBLE);
            LLCallEnd.setVisibility(View.GONE);
            // Without extras the fields keep their empty defaults, but lead mode still requests
            // the status list.
            if (intent.getExtras() != null) {
                getName = intent.getExtras().getString(AppConstants.LAST_CALL_PERSON_NAME);
                getNumber = intent.getExtras().getString(AppConstants.LAST_CALL_PERSON_NUMBER);
                getSimType = intent.getExtras().getString(AppConstants.LAST_CALL_SIM_TYPE);

                getLMSLeadNo = intent.getExtras().getString(AppConstants.LMS_PERSON_LEAD_NO);
                getLMSTotal = intent.getExtras().getString(AppConstants.LMS_PERSON_TOTAL);
                StatusItemName = intent.getExtras().getString(AppConstants.LMS_PERSON_STATUS);

                tvName.setText(getName);
                tvCallType.setVisibility(View.GONE);
                tvCallNo.setText(getNumber);

                tvLMSLeadNo.setVisibility(View.VISIBLE);
                tvLMSTotal.setVisibility(View.VISIBLE);
                tvLMSLeadNo.setText("Lead No.: " + getLMSLeadNo);
                tvLMSTotal.setText("Total: " + getLMSTotal);
            }
            // Runs whether or not extras were present; the status spinner is empty until this
            // request succeeds.
            CallGetStatusListApi();
        } else {
            LLLMSDetail.setVisibility(View.GONE);
            LLCallEnd.setVisibility(View.VISIBLE);
            if (intent.getExtras() != null) {
                getName = intent.getExtras().getString(AppConstants.LAST_CALL_PERSON_NAME);
                getNumber = intent.getExtras().getString(AppConstants.LAST_CALL_PERSON_NUMBER);
                getType = intent.getExtras().getString(AppConstants.LAST_CALL_PERSON_CALL_TYPE);
                getDuration = intent.getExtras().getString(AppConstants.LAST_CALL_PERSON_CALL_DURATION);
                getTime = intent.getExtras().getString(AppConstants.LAST_CALL_PERSON_CALL_TIME);
                getSimType = intent.getExtras().getString(AppConstants.LAST_CALL_SIM_TYPE);

                tvName.setText(getName);
                tvCallType.setText(getType);
                tvCallNo.setText(getNumber);

                // Dashboard mode puts the existing row note into the field so the user edits it
                // instead of starting over.
                if (AppConstants.CALL_NOTE_SCREEN_TYPE.equalsIgnoreCase(AppConstants.CALL_NOTE_SCREEN_TYPE_DASHBOARD)) {
                    etCallNote.setText(AppConstants.DASHBOARD_ROW_NOTE);
                }
            }
        }
        // The keyboard is hidden before validation so any alert dialog is not covered.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                submitForm();
            }
        });
    }


    /**
     * Binds every view field used later; the toolbar is looked up inside the header layout, not
     * the whole content view.
     */
    private void findViews() {
        progress = findViewById(R.id.spin_kit);
        mHeaderLayout = findViewById(R.id.toolbar);
        mToolbar = mHeaderLayout.findViewById(R.id.tl_toolbar);

        tvName = findViewById(R.id.tvName);
        tvCallType = findViewById(R.id.tvCallType);
        tvCallNo = findViewById(R.id.tvCallNo);
        tvLMSLeadNo = findViewById(R.id.tvLMSLeadNo);
        tvLMSTotal = findViewById(R.id.tvLMSTotal);

        LLLMSDetail = findViewById(R.id.LLLMSDetail);
        LLCallEnd = findViewById(R.id.LLCallEnd);

        mTvTitle = findViewById(R.id.toolbar_title);

        btnSubmit = findViewById(R.id.btnSubmit);

        etComment = findViewById(R.id.etComment);
        etReminderNote = findViewById(R.id.etReminderNote);
        etCallNote = findViewById(R.id.etCallNote);
        // The two multi-line note fields are configured with different flags.
        CommonUtils.addressMultiLine(etReminderNote, false);
        CommonUtils.addressMultiLine(etCallNote, true);

        spinner_status = findViewById(R.id.spinner_status);
    }


    /**
     * Loads the lead statuses into the spinner asynchronously; without a network it only shows the
     * no-connection alert, and the spinner stays empty.
     */
    public void CallGetStatusListApi() {
        if (CommonUtils.isNetConnected(this)) {
            progress.setVisibility(View.VISIBLE);
            Call<StatusItemVo> statusListCall = apiListeners.StatusList("status_list");
            statusListCall.enqueue(new Callback<StatusItemVo>() {
                @Override
                public void onResponse(Call<StatusItemVo> call, Response<StatusItemVo> myResponse) {

                    // The list is filled only when the body exists and its status field equals ""
                    // ignoring case; otherwise the spinner keeps no adapter.
                    if (myResponse.body() != null && myResponse.body().getStatus().equalsIgnoreCase("")) {

                        // The name list is rebuilt, but dataArrayList is added to without
                        // clearing, so a second call would append the items again.
                        spinnerArrayStatusList = new ArrayList<String>();
                        spinnerArrayStatusList.clear();
                        for (int i = 0; i < myResponse.body().getData().size(); i++) {
                            spinnerArrayStatusList.add(myResponse.body().getData().get(i).getName());
                            dataArrayList.add(myResponse.body().getData().get(i));
                        }

                        // Defaults the id to the first item, which the spinner shows by default;
                        // an empty data list would throw here.
                        StatusID = "" + myResponse.body().getData().get(0).getId();

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddCallNoteActivity.this, R.layout.view_spinner_item, spinnerArrayStatusList);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_status.setAdapter(adapter);
                        // Returning false hides the keyboard but still lets the spinner handle the
                        // touch and open.
                        spinner_status.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                closeKeyboard();
                                return false;
                            }
                        });
                        // Maps the chosen name back to its id by a case-insensitive match; if two
                        // items share a name, the later one's id wins.
                        spinner_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                StatusItemName = adapterView.getItemAtPosition(i).toString();
                                for (int j = 0; j < dataArrayList.size(); j++) {
                                    if (StatusItemName.equalsIgnoreCase(dataArrayList.get(j).getName())) {
                                        StatusID = "" + dataArrayList.get(j).getId();
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                    // Preselects the status passed from the previous screen. This also runs when
                    // the list failed to load; then the spinner has no items and nothing changes.
                    if (!StatusItemName.equalsIgnoreCase("")) {
                        selectSpinnerValue(spinner_status, StatusItemName);
                    }

                    // The progress indicator is hidden on every response, including ones whose
                    // body was rejected.
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<StatusItemVo> call, Throwable e) {
                    progress.setVisibility(View.GONE);
                }
            });
        } else
            CommonUtils.showAlertNoInternetConnection(this);
    }

    /**
     * Selects the first item whose text equals the value exactly (case-sensitive); setSelection
     * then fires onItemSelected, which updates StatusID.
     */
    private void selectSpinnerValue(Spinner spnr, String value) {
        for (int i = 0; i < spnr.getCount(); i++) {
            if (spnr.getItemAtPosition(i).toString().equals(value)) {
                StatusItemName = value;
                spnr.setSelection(i);
                break;
            }
        }
    }

    /**
     * Titles are set only for the three known modes; any other value leaves the layout's title.
     * The default action-bar title is hidden so the custom TextView is the only title shown.
     */
    private void setupToolbar() {
        if (AppConstants.CALL_NOTE_SCREEN_TYPE.equalsIgnoreCase(AppConstants.CALL_NOTE_SCREEN_TYPE_CALL_END)) {
            mTvTitle.setText(R.string.write_note);
        } else if (AppConstants.CALL_NOTE_SCREEN_TYPE.equalsIgnoreCase(AppConstants.CALL_NOTE_SCREEN_TYPE_DASHBOARD)) {
            mTvTitle.setText(R.string.write_update_note);
        } else if (AppConstants.CALL_NOTE_SCREEN_TYPE.equalsIgnoreCase(AppConstants.CALL_NOTE_SCREEN_TYPE_LMS_DETAIL)) {
            mTvTitle.setText(R.string.write_update_note);
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * The Up arrow follows the same exit rule as the back button, and the menu event is still
     * passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Back();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Back();
    }

    /**
     * In call-end mode, finishAffinity closes this activity along with those below it in the task;
     * the other modes close only this screen.
     */
    public void Back() {
        if (AppConstants.CALL_NOTE_SCREEN_TYPE.equalsIgnoreCase(AppConstants.CALL_NOTE_SCREEN_TYPE_CALL_END)) {
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Validates the fields the mode needs and then sends one request; when a check fails it
     * returns without sending.
     */
    private void submitForm() {
        if (AppConstants.CALL_NOTE_SCREEN_TYPE.equalsIgnoreCase(AppConstants.CALL_NOTE_SCREEN_TYPE_CALL_END)) {
            if (!CommonUtils.validNote(etCallNote, this)) {
                return;
            }
            CAllApiCallEnd();
        } else if (AppConstants.CALL_NOTE_SCREEN_TYPE.equalsIgnoreCase(AppConstants.CALL_NOTE_SCREEN_TYPE_DASHBOARD)) {
            if (!CommonUtils.validNote(etCallNote, this)) {
                return;
            }
            CAllApiDashboard();
        } else if (AppConstants.CALL_NOTE_SCREEN_TYPE.equalsIgnoreCase(AppConstants.CALL_NOTE_SCREEN_TYPE_LMS_DETAIL)) {
            // Statuses "5" and "6" also require a reminder note and a reminder date-time; any
            // other status needs only the comment.
            if (StatusID.equalsIgnoreCase("5") || StatusID.equalsIgnoreCase("6")) {
                if (!CommonUtils.validComment(etComment, this)) return;
                if (!CommonUtils.validNote(etReminderNote, this)) return;

                if (!etDateTime.getText().toString().trim().equalsIgnoreCase("")) {
                    CAllApiLMSDetail();
                } else {
                    CommonUtils.showAlertDialog(AddCallNoteActivity.this, getResources().getString(R.string.reminder_date_time) + " is required.");
                }
            } else {
                if (!CommonUtils.validComment(etComment, this)) {
                    return;
                }
                CAllApiLMSDetail();
            }
        }
    }

    /**
     * Sends the call details and the trimmed note. Without a network it saves one offline record
     * instead, and the screen stays open.
     */
    private void CAllApiCallEnd() {
        AppConstants.DEVICE_NAME = Build.MODEL;
        // The lead number falls back to an empty string when the preference is missing.
        LeadNo = Pref.getValue(AddCallNoteActivity.this, AppConstants.PREF_LEAD_NO, "");
        if (isNetConnected(AddCallNoteActivity.this)) {
            Call<SendCallRequestVO> sendCallRequestCall = apiListeners.SendCallRequest(action, register_warehouse_id, register_device_id, LeadNo, getSimType, mobileNoSelect, getType, getNumber, getName, getDuration, getTime, AppConstants.APP_VERSION_CODE, etCallNote.getText().toString().trim());
            sendCallRequestCall.enqueue(new Callback<SendCallRequestVO>() {
                @Override
                public void onResponse(Call<SendCallRequestVO> call, retrofit2.Response<SendCallRequestVO> myResponse) {
                    if (myResponse.body() != null) {
                        if (myResponse.body().getStatus().equalsIgnoreCase("ok")) {
                            Log.d("Call API", myResponse.body().getStatus());

                            Toast.makeText(AddCallNoteActivity.this, myResponse.body().getErrors(), Toast.LENGTH_SHORT).show();
                            finishAffinity();
                        } else {
                            CommonUtils.showAlertDialog(AddCallNoteActivity.this, "Call Note --> " + myResponse.message());
                        }
                    } else {
                        CommonUtils.showAlertDialog(AddCallNoteActivity.this, "Call Note --> " + myResponse.message());
                    }
                }

                @Override
                public void onFailure(Call<SendCallRequestVO> call, Throwable e) {
                    CommonUtils.showAlertDialog(AddCallNoteActivity.this, "Call Note --> " + e.getMessage());
                    e.printStackTrace();
                }
            });
        } else {

            // Each field below is copied when non-empty and otherwise set to "0"; the typed note
            // is not one of them.
            List<OfflineAddCallVO> offlineCalls = new ArrayList<OfflineAddCallVO>();
            OfflineAddCallVO model = new OfflineAddCallVO();
            String defaultValue = "0";

            // The record id is random in the range 0 to 97.
            model.setId(randomNumber());

            if (!action.equalsIgnoreCase("")) {
                model.setAction(action);
            } else {
                model.setAction(defaultValue);
            }

            if (!auth_key.equalsIgnoreCase("")) {
                model.setApi_auth_key(auth_key);
            } else {
                model.setApi_auth_key(defaultValue);
            }
            if (!register_warehouse_id.equalsIgnoreCase("")) {
                model.setWh_id(register_warehouse_id);
            } else {
                model.setWh_id(defaultValue);
            }
            if (!sales_id.equalsIgnoreCase("")) {
                model.setSales_id(sales_id);
            } else {
                model.setSales_id(defaultValue);
            }
            if (!LeadNo.equalsIgnoreCase("")) {
                model.setLead_no(LeadNo);
            } else {
                model.setLead_no(defaultValue);
            }
            if (!mobileNoSelect.equalsIgnoreCase("")) {
                model.setDevice_number(mobileNoSelect);
            } else {
                model.setDevice_number(defaultValue);
            }

            if (!getType.equalsIgnoreCase("")) {
                model.setCall_type(getType);
            } else {
                model.setCall_type(defaultValue);
            }

            if (!getNumber.equalsIgnoreCase("")) {
                model.setCaller_number(getNumber);
            } else {
                model.setCaller_number(defaultValue);
            }

            if (!getName.equalsIgnoreCase("")) {
                model.setCaller_name(getName);
            } else {
                model.setCaller_name(defaultValue);
            }

            if (!getDuration.equalsIgnoreCase("")) {
                model.setDuration(getDuration);
            } else {
                model.setDuration(defaultValue);
            }
            if (!getTime.equalsIgnoreCase("")) {
                model.setTime(getTime);
            } else {
                model.setTime(defaultValue);
            }
            // The one-element list is inserted on a background thread.
            offlineCalls.add(model);
            saveTask(AddCallNoteActivity.this, offlineCalls);
        }
    }

    /**
     * Saves the edited note for the dashboard row whose id is held in
     * AppConstants.DASHBOARD_ROW_ID; with no network it only alerts. A response without a body
     * gives no feedback and leaves the screen open.
     */
    private void CAllApiDashboard() {
        if (isNetConnected(AddCallNoteActivity.this)) {
            Call<CallNoteVO> dashboardNoteCall = apiListeners.CallNoteDashboard("add_note", AppConstants.DASHBOARD_ROW_ID, etCallNote.getText().toString().trim());
            dashboardNoteCall.enqueue(new Callback<CallNoteVO>() {
                @Override
                public void onResponse(Call<CallNoteVO> call, retrofit2.Response<CallNoteVO> myResponse) {
                    if (myResponse.body() != null) {
                        if (myResponse.body().getStatus().equalsIgnoreCase("ok")) {
                            Toast.makeText(AddCallNoteActivity.this, myResponse.body().getMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            CommonUtils.showAlertDialog(AddCallNoteActivity.this, myResponse.body().getErrors());
                        }
                    }
                }

                @Override
                public void onFailure(Call<CallNoteVO> call, Throwable e) {
                    CommonUtils.showAlertDialog(AddCallNoteActivity.this, "Call Note --> " + e.getMessage());
                    e.printStackTrace();
                }
            });
        } else
            CommonUtils.showAlertNoInternetConnection(this);
    }

    /**
     * Sends the lead status update with the comment, the reminder text and the reminder date-time
     * as displayed; in non-reminder statuses those two may be empty strings.
     */
    private void CAllApiLMSDetail() {
        if (isNetConnected(AddCallNoteActivity.this)) {
            Call<CallNoteVO> statusUpdateCall = apiListeners.CallNoteLMSDetails("update_status", login_exec_warehouse_id, sales_id, auth_key, getLMSLeadNo, StatusID, etComment.getText().toString().trim(), etDateTime.getText().toString().trim(), etReminderNote.getText().toString().trim());
            statusUpdateCall.enqueue(new Callback<CallNoteVO>() {
                @Override
                public void onResponse(Call<CallNoteVO> call, retrofit2.Response<CallNoteVO> myResponse) {
                    if (myResponse.body() != null) {
                        if (myResponse.body().getStatus().equalsIgnoreCase("ok")) {
                            Toast.makeText(AddCallNoteActivity.this, myResponse.body().getMsg(), Toast.LENGTH_SHORT).show();

                            // Before finishing, records in shared static state that an update
                            // happened and for which lead.
                            AppConstants.IS_UPDATE_LMS_NOTE_AND_STATUS = true;
                            AppConstants.UPDATED_LEAD_NO = getLMSLeadNo;

                            finish();
                        } else {
                            CommonUtils.showAlertDialog(AddCallNoteActivity.this, myResponse.body().getErrors());
                        }
                    }
                }

                @Override
                public void onFailure(Call<CallNoteVO> call, Throwable e) {
                    CommonUtils.showAlertDialog(AddCallNoteActivity.this, e.getMessage());
                    e.printStackTrace();
                }
            });
        } else
            CommonUtils.showAlertNoInternetConnection(this);
    }


    /**
     * nextInt(98) returns 0 to 97, converted to a decimal string.
     */
    public String randomNumber() {
        return "" + new Random().nextInt(98);
    }

    /**
     * Runs the DAO insert on an AsyncTask background thread; it does nothing after the insert and
     * gives the user no confirmation.
     */
    private void saveTask(final Context context, final List<OfflineAddCallVO> offlineCalls) {

        class SaveTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                //creating a task
                DatabaseClient.getInstance(context).getAppDatabase()
                        .taskDao()
                        .insert(offlineCalls);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }

        // execute queues the task on the AsyncTask executor; a new task instance is created for
        // each save.
        new SaveTask().execute();
    }
}
