/*
 * Runs an auto-dialing loop over a server-provided lead list and collects a status note after each
 * call. The activity opens either on the start screen or, when it is reopened after a call, on the
 * feedback screen, depending on AppConstants.IS_OPEN_AUTO_START_CALL_DESIGN and
 * AppConstants.positionAutoCall. On the start screen, getListInfo fills the shared list
 * AppConstants.dataArrayListAutoCall, and sliding the confirm control opens nextCallDialog, whose
 * countdown places a call through autoCall. autoCall advances the shared position and finishes the
 * activity, so the feedback screen always reads the lead at position minus one. Submitting
 * feedback posts the chosen status and, on success, opens the dialog for the lead at the current
 * position.
 */
package com.android.call.history;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.call.history.constants.AppConstants;
import com.android.call.history.model.AutoCallListVO;
import com.android.call.history.model.CallNoteVO;
import com.android.call.history.model.StatusItemVo;
import com.android.call.history.utils.CommonUtils;
import com.chinalwb.slidetoconfirmlib.ISlideListener;
import com.chinalwb.slidetoconfirmlib.SlideToConfirm;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Works as both start screen and feedback form, and receives the date and time picker results for
 * the reminder field.
 */
public class AutoCallUpdateNoteActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Status names shown by the spinner, kept in the same order as the status objects in
     * dataArrayList.
     */
    public ArrayList<String> spinnerArrayStatusList = new ArrayList<>();
    public LinearLayout btnSubmit, btnWhatsApp, btnSkip, btnCancel;
    public EditText etComment, etReminderNote, etDateTime, etCallNote;
    public TextView tvName_autoCall, tvSource, tvStatus, tvCity, tvPinCode, tvTotal, tvTotalCalls, tvLMSLeadNo,
            tvLeadNO, tvLMSTotal, tvName, tvCallType, tvCallNo, tvSecond;
    public LinearLayout LLLMSDetail, LLDateTimeNote, LLCallEnd;
    public SlideToConfirm slideToConfirm;
    public RelativeLayout RLStartCalling, RLFeedbackScreen, RLStartCallDesign;
    public CountDownTimer countDownTimer;
    /**
     * StatusItemName holds the spinner's selected label and StatusID the matching server id sent
     * by CAllApiLMSDetail; the label also decides whether the reminder date and note are shown and
     * required.
     */
    public String StatusItemName = "", StatusID = "";
    /**
     * Stays false while the feedback screen is waiting for a submitted status; Back only finishes
     * directly when it is true, otherwise it asks for confirmation first.
     */
    public boolean isUpdateAPICall = true;
    public ImageView ivSyncData;
    public String getName = "", getNumber = "", getTime = "", getDuration = "", getLMSLeadNo = "", getLMSTotal = "";
    SpinKitView progress;
    Spinner spinner_status;
    /**
     * Status objects from the status list call, searched by name to turn the spinner label into
     * StatusID.
     */
    public ArrayList<StatusItemVo.Data> dataArrayList = new ArrayList<>();
    public String action = "save_log";

    /**
     * The my-prefixed fields hold the picked reminder date and time, with myMonth already 1-based;
     * the others hold the current date and time used to seed the pickers.
     */
    int myYear, myday, myMonth, myHour, myMinute, year, day, month, hour, minute;
    /**
     * Stored SIM choice as text, read from preferences in nextCallDialog and parsed into call_sim.
     */
    public String simSlotType = "0";
    public int call_sim = 0; // SIM Selection 0 in default if single sim is available
    public FrameLayout mHeaderLayout;
    private Toolbar mToolbar;
    private TextView mTvTitle;
    public LinearLayout LLCustomer, LLSource, LLStatus, LLCity, LLPinCode, LLTotal, LLLeadNo;
    public TextView tvMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_call_and_update_note);
        // Setup only runs with a network connection and a non-empty warehouse id; in either other
        // case both auto-call flags are cleared, so the loop does not resume, and an alert is
        // shown instead.
        if (CommonUtils.isNetConnected(this)) {
            if (!login_exec_warehouse_id.equalsIgnoreCase("")) {
                findViews();
                setupToolbar();
                init();
            } else {
                AppConstants.IS_OPEN_AUTO_START_CALL_DESIGN = false;
                AppConstants.IS_START_AUTO_FEATURES = false;
                CommonUtils.showAlertLogin(this, this, true);
            }
        } else {
            AppConstants.IS_OPEN_AUTO_START_CALL_DESIGN = false;
            AppConstants.IS_START_AUTO_FEATURES = false;
            CommonUtils.showAlertNoInternetConnection(this);
        }
    }

    /**
     * Makes the reminder field open a date picker on tap, which leads on to the time picker
     * through onDateSet and onTimeSet.
     */
    public void dateSetup() {
        etDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(AutoCallUpdateNoteActivity.this, AutoCallUpdateNoteActivity.this, year, month, day);

                // Sets the minimum date to the current moment so no day before today can be
                // picked.
                datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
                datePickerDialog.show();
            }
        });
    }

    /**
     * Saves the chosen day, then opens a time picker seeded with the current time in the device's
     * 12 or 24 hour format.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        myYear = year;
        myday = dayOfMonth;
        // DatePicker months are 0-based, so picker month 2 is stored as 3.
        myMonth = month + 1;
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        new TimePickerDialog(AutoCallUpdateNoteActivity.this, AutoCallUpdateNoteActivity.this, hour, minute, DateFormat.is24HourFormat(AutoCallUpdateNoteActivity.this)).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        myHour = hourOfDay;
        myMinute = minute;
        etDateTime.setText(myday + "-" + myMonth + "-" + myYear + " " + myHour + ":" + myMinute + ":00");
    }

    /**
     * Chooses the screen from the shared state: the start screen when the start flag is set, the
     * feedback screen when at least one call has advanced the position, and otherwise the activity
     * simply closes.
     */
    public void init() {
        if (AppConstants.IS_OPEN_AUTO_START_CALL_DESIGN) {
            startCallDesign();
        } else {
            if (AppConstants.positionAutoCall != 0) {
                feedBackScreen();
            } else {
                finish();
            }
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                submitForm();
            }
        });
        btnWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                // Passes the number shown on the feedback screen, which is that of the lead just
                // called.
                bottomDialog(AutoCallUpdateNoteActivity.this, tvCallNo.getText().toString().trim());
            }
        });
    }

    /**
     * Shows the feedback form for the lead that was just called and loads the status choices for
     * it.
     */
    public void feedBackScreen() {
        RLStartCallDesign.setVisibility(View.GONE);
        RLFeedbackScreen.setVisibility(View.VISIBLE);

        // Marks the feedback as pending, so leaving the screen asks for confirmation until
        // CAllApiLMSDetail succeeds.
        isUpdateAPICall = false;//don't remove this  - call status update
        // autoCall() already advanced the position past the lead that was just called
        int calledPosition = AppConstants.positionAutoCall;
        // For example, after calling the lead at index 0, autoCall leaves the position at 1, so
        // index 0 is read here.
        --calledPosition;
        tvLMSLeadNo.setText("Lead No.: " + AppConstants.dataArrayListAutoCall.get(calledPosition).getLead_no());
        tvName.setText(AppConstants.dataArrayListAutoCall.get(calledPosition).getCustomer());
        tvCallNo.setText(AppConstants.dataArrayListAutoCall.get(calledPosition).getPhone());
        CallGetStatusListApi();
        dateSetup();
    }

    /**
     * Asks the server for the lead list and appends it to the shared list, which startCallDesign
     * has just replaced with an empty one.
     */
    private void getListInfo() {
        if (CommonUtils.isNetConnected(this)) {
            progress.setVisibility(View.VISIBLE);
            Call<AutoCallListVO> autoCallListCall = apiListeners.AutoCallList("get_list",
                    auth_key, login_exec_warehouse_id, sales_id);
            autoCallListCall.enqueue(new Callback<AutoCallListVO>() {
                @Override
                public void onResponse(Call<AutoCallListVO> call, Response<AutoCallListVO> response) {
                    if (response.body() != null) {
                        if (response.body().getStatus().equalsIgnoreCase("ok")) {
                            if (response.body().getData() != null) {
                                // The list was reset before this call, so appending here gives
                                // exactly the returned leads unless another load ran in between.
                                AppConstants.dataArrayListAutoCall.addAll(response.body().getData());
                                if (AppConstants.dataArrayListAutoCall.size() > 0) {
                                    tvTotalCalls.setText(AppConstants.dataArrayListAutoCall.size() + " " + getString(R.string.cl));
                                } else {
                                    tvTotalCalls.setVisibility(View.GONE);
                                    RLStartCalling.setVisibility(View.GONE);
                                    slideToConfirm.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<AutoCallListVO> call, Throwable t) {
                    CommonUtils.showAlertDialog(AutoCallUpdateNoteActivity.this, t.getMessage());
                    t.printStackTrace();
                    progress.setVisibility(View.GONE);
                    // Hides the slider on failure so the loop cannot start on a list that did not
                    // load.
                    slideToConfirm.setVisibility(View.GONE);
                }
            });
        } else {
            CommonUtils.showAlertNoInternetConnection(AutoCallUpdateNoteActivity.this);
        }
    }

    /**
     * Shows the next lead with a countdown that dials it automatically, or a completion alert once
     * the position has passed the end of the list.
     */
    public void nextCallDialog() {
        // True only while the position is a valid index: with 3 leads, position 2 shows the dialog
        // and position 3 shows the completion alert; an empty list always gives the alert.
        if ((AppConstants.dataArrayListAutoCall.size() - 1) >= AppConstants.positionAutoCall) {
            View sheetView = getLayoutInflater().inflate(R.layout.dialog_next_call, null);
            BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this, R.style.SheetDialog);
            mBottomSheetDialog.setContentView(sheetView);

            tvMobile = mBottomSheetDialog.findViewById(R.id.tvMobile);
            LLLeadNo = mBottomSheetDialog.findViewById(R.id.LLLeadNo);
            LLCustomer = mBottomSheetDialog.findViewById(R.id.LLCustomer);
            LLSource = mBottomSheetDialog.findViewById(R.id.LLSource);
            LLStatus = mBottomSheetDialog.findViewById(R.id.LLStatus);
            LLCity = mBottomSheetDialog.findViewById(R.id.LLCity);
            LLPinCode = mBottomSheetDialog.findViewById(R.id.LLPinCode);
            LLTotal = mBottomSheetDialog.findViewById(R.id.LLTotal);
            tvSource = mBottomSheetDialog.findViewById(R.id.tvSource);
            tvStatus = mBottomSheetDialog.findViewById(R.id.tvStatus);
            tvCity = mBottomSheetDialog.findViewById(R.id.tvCity);
            tvPinCode = mBottomSheetDialog.findViewById(R.id.tvPinCode);
            tvTotal = mBottomSheetDialog.findViewById(R.id.tvTotal);
            tvSecond = mBottomSheetDialog.findViewById(R.id.tvSecond);
            // The SIM preference is read each time the dialog opens, so a changed choice applies
            // to the next call.
            simSlotType = Pref.getValue(this, AppConstants.SELECT_SIM, simSlotType);
            call_sim = Integer.parseInt(simSlotType);// SIM Selection 0 in default if single sim is available
            tvName_autoCall = mBottomSheetDialog.findViewById(R.id.tvName);

            tvLeadNO = mBottomSheetDialog.findViewById(R.id.tvLeadNO);
            tvMobile.setText(AppConstants.dataArrayListAutoCall.get(AppConstants.positionAutoCall).getPhone());
            tvName_autoCall.setText(" " + AppConstants.dataArrayListAutoCall.get(AppConstants.positionAutoCall).getCustomer());
            tvLeadNO.setText(" " + AppConstants.dataArrayListAutoCall.get(AppConstants.positionAutoCall).getLead_no());

            tvSource.setText(" " + AppConstants.dataArrayListAutoCall.get(AppConstants.positionAutoCall).getSource_name());
            tvStatus.setText(" " + AppConstants.dataArrayListAutoCall.get(AppConstants.positionAutoCall).getStatus_name());
            tvCity.setText(" " + AppConstants.dataArrayListAutoCall.get(AppConstants.positionAutoCall).getCity());
            tvPinCode.setText(" " + AppConstants.dataArrayListAutoCall.get(AppConstants.positionAutoCall).getPincode());
            tvTotal.setText(" " + AppConstants.dataArrayListAutoCall.get(AppConstants.positionAutoCall).getTotal());
            btnSkip = mBottomSheetDialog.findViewById(R.id.btnSkips);
            btnCancel = mBottomSheetDialog.findViewById(R.id.btnCancel);

            // Skip stops the countdown and, after half a second, moves past this lead without
            // calling it and opens the dialog for the next one, which may be the completion alert.
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    mBottomSheetDialog.dismiss();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            AppConstants.positionAutoCall++;
                            nextCallDialog();
                        }
                    }, 500);
                }
            });
            // Cancel stops the countdown and brings the slider back so the loop can be restarted
            // from the same lead.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    slideToConfirm.setVisibility(View.VISIBLE);
                    mBottomSheetDialog.dismiss();
                }
            });
            // The countdown starts before the dialog is shown; its delay covers the 500 ms that
            // the timer waits before starting.
            timer(mBottomSheetDialog);
            ImageView iv_close = mBottomSheetDialog.findViewById(R.id.iv_close);
            // Close stops the countdown and dismisses the dialog without bringing the slider back.
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    mBottomSheetDialog.dismiss();
                }
            });
            mBottomSheetDialog.show();
            // Disabling cancel means only the dialog's own buttons or the countdown can close it.
            mBottomSheetDialog.setCancelable(false);
        } else {
            CommonUtils.showAlertDialogIntent(this, getString(R.string.clc), true, DashboardActivity.class);
        }
    }

    /**
     * Counts down the delay stored in preferences and, when it reaches zero, dismisses the dialog
     * and dials the lead at the current position.
     */
    public void timer(BottomSheetDialog mBottomSheetDialog) {
        // The preference value is in seconds and becomes milliseconds; a stored "5" gives 5000,
        // and the parse throws if the value is not a whole number.
        long timer = Integer.parseInt(Pref.getValue(this, AppConstants.AUTO_CALL_DELAY_SECOND, AppConstants.DEFAULT_CALL_DELAY_SECOND)) * 1000;
        // Stops any earlier countdown so two timers cannot each dial a call.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Ticks every 1000 ms, so a 5000 ms delay shows 4, 3, 2 and so on as whole seconds
                // left, rounded down.
                countDownTimer = new CountDownTimer(timer, 1000) {
                    public void onTick(long millisUntilFinished) {
                        tvSecond.setText("" + millisUntilFinished / 1000);
                    }

                    public void onFinish() {
                        mBottomSheetDialog.dismiss();
                        // The position is read when the countdown ends, so it dials whichever lead
                        // is current at that moment.
                        autoCall(AppConstants.dataArrayListAutoCall.get(AppConstants.positionAutoCall).getPhone());
                    }
                }.start();
            }
        }, 500);
    }

    /**
     * Places the call, then moves the shared position on and closes this screen, so the next time
     * this activity starts it shows the feedback form for this lead.
     */
    public void autoCall(String mobile_number) {
        // Set before the call starts, so the rest of the app can tell this call was placed by the
        // auto-call loop.
        AppConstants.IS_START_AUTO_FEATURES = true;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile_number));
        // Needed because the call screen is started as a separate task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // for sim selection Dialog
        intent.putExtra("com.android.phone.force.slot", true);
        intent.putExtra("Cdma_Supp", true);
        //Add all Variable of Sim
        for (String s : CommonUtils.simSlotName)
            intent.putExtra(s, call_sim);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", " here You have to get phone account handle list by using telecom manger for both sims:- using this method getCallCapablePhoneAccounts()");
        }

        startActivity(intent);
        // Incremented after the call starts and before finish, which is why the feedback and
        // update code subtract one.
        AppConstants.positionAutoCall++;
        finish();
    }

    private void findViews() {
        progress = findViewById(R.id.spin_kit);
        mHeaderLayout = findViewById(R.id.toolbar);
        mToolbar = mHeaderLayout.findViewById(R.id.tl_toolbar);

        ivSyncData = mHeaderLayout.findViewById(R.id.ivSyncData);
        ivSyncData.setVisibility(View.VISIBLE);
        // Refresh restarts the loop: the list is emptied, the position goes back to zero and the
        // leads are loaded again.
        ivSyncData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(AutoCallUpdateNoteActivity.this, "Call List Refresh Successfully!!", Toast.LENGTH_SHORT).show();
                startCallDesign();
            }
        });
        tvName = findViewById(R.id.tvName);
        tvCallType = findViewById(R.id.tvCallType);
        tvCallNo = findViewById(R.id.tvCallNo);
        tvLMSLeadNo = findViewById(R.id.tvLMSLeadNo);
        tvLMSTotal = findViewById(R.id.tvLMSTotal);
        LLLMSDetail = findViewById(R.id.LLLMSDetail);
        LLDateTimeNote = findViewById(R.id.LLDateTimeNote);
        LLCallEnd = findViewById(R.id.LLCallEnd);
        tvTotalCalls = findViewById(R.id.tvTotalCalls);
        mTvTitle = findViewById(R.id.toolbar_title);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnWhatsApp = findViewById(R.id.btnWhatsApp);
        RLStartCalling = findViewById(R.id.RLStartCalling);
        slideToConfirm = findViewById(R.id.slide_to_confirm);
        slideToConfirm.setSlideListener(new ISlideListener() {
            @Override
            public void onSlideStart() {
                Log.w("AutoCallUpdateNote", "on start !! ");
            }

            @Override
            public void onSlideMove(float v) {
                Log.w("AutoCallUpdateNote", "on move !! == " + v);
            }

            @Override
            public void onSlideCancel() {
                Log.w("AutoCallUpdateNote", "on cancel !! ");
            }

            // Opens the first lead's dialog only when leads are loaded, and hides the slider so it
            // cannot be triggered twice.
            @Override
            public void onSlideDone() {
                Log.w("AutoCallUpdateNote", "on Done!!");
                if (AppConstants.dataArrayListAutoCall.size() > 0) {

                    nextCallDialog();
                    slideToConfirm.setVisibility(View.GONE);
                } else {
                    CommonUtils.showAlertDialogTemp(AutoCallUpdateNoteActivity.this, getString(R.string.lnf));
                }
            }
        });
        RLFeedbackScreen = findViewById(R.id.RLFeedbackScreen);
        RLStartCallDesign = findViewById(R.id.RLStartCallDesign);
        etComment = findViewById(R.id.etComment);
        etReminderNote = findViewById(R.id.etReminderNote);
        CommonUtils.addressMultiLine(etReminderNote, false);
        etDateTime = findViewById(R.id.etDateTime);
        etCallNote = findViewById(R.id.etCallNote);
        CommonUtils.addressMultiLine(etCallNote, true);
        spinner_status = findViewById(R.id.spinner_status);
    }

    /**
     * Resets the shared list and position and clears the pending feedback flag before reloading,
     * so a new pass starts at the first lead.
     */
    public void startCallDesign() {
        RLStartCallDesign.setVisibility(View.VISIBLE);
        RLFeedbackScreen.setVisibility(View.GONE);
        AppConstants.dataArrayListAutoCall = new ArrayList<>();
        AppConstants.positionAutoCall = 0;
        isUpdateAPICall = true;//don't remove this  - call status update
        getListInfo();
    }

    /**
     * Offers two messaging apps in a bottom sheet; each choice opens a chat with the given number
     * and then closes the sheet.
     */
    private void bottomDialog(Context context, final String mobileNo) {
        View sheetView = LayoutInflater.from(context).inflate(R.layout.dialog_share_whatsapp, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        mBottomSheetDialog.setContentView(sheetView);
        ImageView iv_close = mBottomSheetDialog.findViewById(R.id.iv_close);
        ImageView ivWhatsApp = mBottomSheetDialog.findViewById(R.id.ivWhatsApp);
        ImageView ivWhatsAppBusiness = mBottomSheetDialog.findViewById(R.id.ivWhatsAppBusiness);

        ivWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareData(mobileNo, true);
                mBottomSheetDialog.dismiss();
            }
        });

        ivWhatsAppBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareData(mobileNo, false);
                mBottomSheetDialog.dismiss();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
    }

    /**
     * Opens a chat for the number through the click-to-chat web link, restricted to the app
     * package chosen by the flag.
     */
    public void shareData(String moNo, boolean isWhatsApp) {
        // Open WhatsApp With Mobile Number currently
        Intent i = new Intent(Intent.ACTION_VIEW);
        String number = moNo;
        // Numbers without a leading plus get the +91 prefix, so "9876543210" becomes
        // "+919876543210".
        if (!number.startsWith("+")) {
            number = "+91" + number;
        }
        try {
            String url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode("", "UTF-8");
            if (isWhatsApp) {
                i.setPackage("com.whatsapp");

            } else {
                i.setPackage("com.whatsapp.w4b");
            }
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the status list into the spinner and keeps StatusID in step with the selected label.
     */
    public void CallGetStatusListApi() {
        if (CommonUtils.isNetConnected(this)) {

            progress.setVisibility(View.VISIBLE);
            Call<StatusItemVo> statusListCall = apiListeners.StatusList("status_list");
            statusListCall.enqueue(new Callback<StatusItemVo>() {
                @Override
                public void onResponse(Call<StatusItemVo> call, Response<StatusItemVo> response) {

                    if (response.body() != null) {
                        if (response.body().getStatus().equalsIgnoreCase("")) {
                            spinnerArrayStatusList = new ArrayList<String>();
                            spinnerArrayStatusList.clear();
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                spinnerArrayStatusList.add(response.body().getData().get(i).getName());
                                dataArrayList.add(response.body().getData().get(i));
                            }

                            // Defaults StatusID to the first status, matching the spinner's
                            // initial selection before any change.
                            StatusID = response.body().getData().get(0).getId() + "";

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AutoCallUpdateNoteActivity.this, R.layout.view_spinner_item, spinnerArrayStatusList);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_status.setAdapter(adapter);
                            spinner_status.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    closeKeyboard();
                                    return false;
                                }
                            });
                            spinner_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    StatusItemName = parent.getItemAtPosition(position).toString();
                                    // Only OnHold and NoReply, in any letter case, show the
                                    // reminder date and note fields, the same labels for which
                                    // submitForm requires them.
                                    if (StatusItemName.equalsIgnoreCase("OnHold") || StatusItemName.equalsIgnoreCase("NoReply")) {
                                        LLDateTimeNote.setVisibility(View.VISIBLE);

                                    } else {
                                        LLDateTimeNote.setVisibility(View.GONE);

                                    }

                                    // The label is mapped back to its id by name; if two statuses
                                    // share a name, the last match wins.
                                    for (int i = 0; i < dataArrayList.size(); i++) {
                                        if (StatusItemName.equalsIgnoreCase(dataArrayList.get(i).getName())) {
                                            StatusID = dataArrayList.get(i).getId() + "";
                                        }
                                    }


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                    }

                    // Reapplies a label that was already selected, so an earlier choice survives a
                    // reload of the list.
                    if (!StatusItemName.equalsIgnoreCase("")) {
                        selectSpinnerValue(spinner_status, StatusItemName);
                    }

                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<StatusItemVo> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                }
            });
        } else {
            CommonUtils.showAlertNoInternetConnection(AutoCallUpdateNoteActivity.this);
        }
    }

    /**
     * Selects the first item whose text equals the given string exactly, including case; with no
     * match the selection is left unchanged.
     */
    private void selectSpinnerValue(Spinner spinner, String myString) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(myString)) {
                StatusItemName = myString;

                spinner.setSelection(i);
                break;
            }
        }
    }

    private void setupToolbar() {
        if (AppConstants.IS_OPEN_AUTO_START_CALL_DESIGN) {
            mTvTitle.setText(getString(R.string.nav_start_auto_call));
        } else {
            mTvTitle.setText(R.string.write_update_note);
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            Back();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        Back();
    }

    public void Back() {
        // While feedback is pending, going back first asks for confirmation; choosing exit closes
        // the screen without sending a status.
        if (isUpdateAPICall) { //don't remove this  - call status update
            finish();
        } else {
            showAlertDialog(AutoCallUpdateNoteActivity.this, getString(R.string.call_status_update));
        }
    }

    public void showAlertDialog(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(R.drawable.app_logo)
                .show();
    }

    /**
     * Validates the form before sending: a comment is always required, and the reminder date and
     * note only for OnHold and NoReply.
     */
    private void submitForm() {
        if (!CommonUtils.validComment(etComment, this)) {
            return;
        }
        if (StatusItemName.equalsIgnoreCase("OnHold") || StatusItemName.equalsIgnoreCase("NoReply")) {
            if (!CommonUtils.validDateTime(etDateTime, this)) {
                return;
            }
            if (!CommonUtils.validNotes(etReminderNote, this)) {
                return;
            }
            CAllApiLMSDetail();
        } else {
            CAllApiLMSDetail();
        }

    }

    /**
     * Sends the selected status and notes for the lead just called and, on success, moves on to
     * the dialog for the next lead.
     */
    private void CAllApiLMSDetail() {
        if (isNetConnected(this)) {
            // the lead shown on the feedback screen is the one before the current position
            int calledPosition = AppConstants.positionAutoCall;
            // As in feedBackScreen, the called lead is one before the current position, because
            // autoCall already advanced it.
            --calledPosition;
            Call<CallNoteVO> statusUpdateCall = apiListeners.CallNoteLMSDetails("update_status",
                    login_exec_warehouse_id, sales_id, auth_key,
                    AppConstants.dataArrayListAutoCall.get(calledPosition).getLead_no() + "", StatusID, etComment.getText().toString().trim(), etDateTime.getText().toString().trim(), etReminderNote.getText().toString().trim());
            statusUpdateCall.enqueue(new Callback<CallNoteVO>() {
                @Override
                public void onResponse(Call<CallNoteVO> call, Response<CallNoteVO> response) {
                    if (response.body() != null) {
                        if (response.body().getStatus().equalsIgnoreCase("ok")) {

                            // Clearing the pending flag first means that back navigation after
                            // this point no longer asks for confirmation.
                            isUpdateAPICall = true;//don't remove this  - call status update
                            etComment.setText("");
                            etDateTime.setText("");
                            etReminderNote.setText("");
                            RLStartCallDesign.setVisibility(View.VISIBLE);
                            RLFeedbackScreen.setVisibility(View.GONE);
                            // The position already points at the next lead, so this opens its
                            // dialog or the completion alert when the list is done.
                            nextCallDialog();
                        } else {
                            // The server's error text is shown and the form stays as it is, so the
                            // user can correct it and submit again.
                            CommonUtils.showAlertDialog(AutoCallUpdateNoteActivity.this, response.body().getErrors());
                        }
                    }
                }

                @Override
                public void onFailure(Call<CallNoteVO> call, Throwable t) {
                    CommonUtils.showAlertDialog(AutoCallUpdateNoteActivity.this, t.getMessage());
                    t.printStackTrace();
                }
            });
        } else {
            CommonUtils.showAlertNoInternetConnection(this);
        }

    }


}
