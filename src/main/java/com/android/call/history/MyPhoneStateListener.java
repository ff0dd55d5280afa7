package com.android.call.history;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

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

        String number = incomingNumber;

        System.out.println("Number inside onCallStateChange : " + number);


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
                    openApp(context, "com.android.call.history.AddCallActivity");
                }
                break;
        }

        // Not reached for a repeated state because of the early return.
        lastState = state;


    }

    public static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            // Returns false when there is no launch intent for the given name or when no activity
            // can handle it.
            if (i == null) {

                return false;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);

            context.startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

}
