package com.android.call.history;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.call.history.constants.AppConstants;
import com.android.call.history.fragments.DeviceCallLogFragment;
import com.android.call.history.model.GetLocalCallDetailVO;

import java.util.ArrayList;
import java.util.Date;

public class MyPhoneStateListener extends PhoneStateListener {

    /**
     * These fields are static, so call state is shared by every listener instance and carries over
     * between calls.
     */
    private static boolean isIncoming = false;
    private static Date callStartTime;
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    int count;

    public void onCallStateChanged(Context context, int state, String incomingNumber) {

        // Repeated reports of the same state are ignored. lastState starts as idle, so an initial
        // idle report is dropped too.
        if (lastState == state) {

            return;
        }

        System.out.println("Number inside onCallStateChange : " + incomingNumber);


        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                Toast.makeText(context, "Incoming Call Ringing " + incomingNumber, Toast.LENGTH_SHORT).show();
                break;


            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off-hook straight from idle is an outgoing call. Off-hook after ringing is an
                // answered incoming call, which keeps isIncoming true.
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false;
                    callStartTime = new Date();
                    Toast.makeText(context, "Outgoing Call Started " + incomingNumber, Toast.LENGTH_SHORT).show();
                }
                break;


            case TelephonyManager.CALL_STATE_IDLE:
                // Idle right after ringing means the call was never answered.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    Toast.makeText(context, "Ringing but no pickup" + incomingNumber + " Call time " + callStartTime + " Date " + new Date(), Toast.LENGTH_SHORT).show();

                } else if (isIncoming) {
                    // An answered incoming call has ended, so the stored "call" counter goes up by
                    // one before the screen is opened.
                    count=Pref.getValue(context,"call",0);
                    count=count+1;
                    Pref.setValue(context,"call",count);
                }
                // Idle after ringing or off-hook: every call, answered or not, has ended here.
                openCallEndScreen(context);
                break;
        }

        // Not reached for a repeated state because of the early return.
        lastState = state;


    }

    /**
     * The auto call's feedback screen while an auto call runs; otherwise, in call-end mode, the
     * note screen for a saved contact or the save-as-lead screen for an unknown number, with the
     * last call of the device's call log. Nothing opens when the call log gives no call.
     */
    private void openCallEndScreen(Context context) {
        Intent intent;
        if (AppConstants.IS_START_AUTO_FEATURES) {
            // The auto call has ended; it sets the flag again when it dials the next lead.
            AppConstants.IS_START_AUTO_FEATURES = false;
            AppConstants.IS_OPEN_AUTO_START_CALL_DESIGN = false;
            intent = new Intent(context, AutoCallUpdateNoteActivity.class);
        } else {
            ArrayList<GetLocalCallDetailVO.Data> calls = DeviceCallLogFragment.readCalls(context, 1);
            if (calls.isEmpty()) {
                return;
            }
            GetLocalCallDetailVO.Data last = calls.get(0);
            AppConstants.CALL_NOTE_SCREEN_TYPE = AppConstants.CALL_NOTE_SCREEN_TYPE_CALL_END;
            intent = new Intent(context, last.getName().isEmpty() ? AddSaveNumberActivity.class : AddCallNoteActivity.class);
            intent.putExtra(AppConstants.LAST_CALL_PERSON_NAME, last.getName());
            intent.putExtra(AppConstants.LAST_CALL_PERSON_NUMBER, last.getNum());
            intent.putExtra(AppConstants.LAST_CALL_PERSON_CALL_TYPE, last.getCallType());
            intent.putExtra(AppConstants.LAST_CALL_PERSON_CALL_DURATION, last.getCallDuration());
            intent.putExtra(AppConstants.LAST_CALL_PERSON_CALL_TIME, last.getTime());
            intent.putExtra(AppConstants.LAST_CALL_SIM_TYPE, last.getSimType());
        }
        // Started from a receiver's context, outside any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
