/*
 * Translates the phone-state broadcast's string state into a TelephonyManager CALL_STATE int and
 * forwards it, with the caller's number, to a new MyPhoneStateListener on every broadcast.
 */
package com.android.call.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Receives the phone-state broadcast (declared in the manifest) and hands its state and number to
 * MyPhoneStateListener.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // A missing or unknown state, and EXTRA_STATE_IDLE too, falls through to CALL_STATE_IDLE.
        int state = TelephonyManager.CALL_STATE_IDLE;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(extraState)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extraState)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        }
        // When the broadcast carries no number, null is passed on.
        new MyPhoneStateListener().onCallStateChanged(context, state, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
    }
}
