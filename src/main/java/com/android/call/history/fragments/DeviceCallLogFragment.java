/*
 * Reads the phone's own call log through the CallLog content provider and shows it in a list, with
 * an empty-state view when there are no rows. readCalls turns each cursor row into a
 * GetLocalCallDetailVO.Data: it maps the provider's type codes to the server's call type strings,
 * formats date and duration, and resolves a SIM label. It is static, so other code can reuse it
 * with a smaller row limit.
 */
package com.android.call.history.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.R;
import com.android.call.history.adapter.LocalCallListAdapter;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.model.GetLocalCallDetailVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The phone's own call log, newest first, read from the device (not the server).
 */
public class DeviceCallLogFragment extends Fragment {

    public RecyclerView mRecyclerView;
    public LocalCallListAdapter adapter;
    public ArrayList<GetLocalCallDetailVO.Data> dataArrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lms_dashboard, container, false);
        mRecyclerView = root.findViewById(R.id.recycler_view_all_cat);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Integer.MAX_VALUE means no limit, so every row in the log is read when the view is
        // created.
        dataArrayList = readCalls(getActivity(), Integer.MAX_VALUE);
        adapter = new LocalCallListAdapter(getActivity(), dataArrayList);
        mRecyclerView.setAdapter(adapter);
        // Shown only when the read returned nothing, which includes the case where permission was
        // not granted.
        root.findViewById(R.id.RLNoRecordFound).setVisibility(dataArrayList.isEmpty() ? View.VISIBLE : View.GONE);
        return root;
    }

    /**
     * Up to max calls of the device's call log, newest first; none without the call log
     * permission. Time reads "dd MMM yyyy hh:mm a", duration "mm:ss", an unsaved number has name "".
     */
    public static ArrayList<GetLocalCallDetailVO.Data> readCalls(Context context, int max) {
        ArrayList<GetLocalCallDetailVO.Data> list = new ArrayList<>();
        // Without permission the method returns an empty list and does not throw, so callers
        // cannot tell "no permission" apart from "no calls".
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return list;
        }
        // A null projection returns all columns. Sorting by DATE DESC puts the newest call first,
        // so the max limit keeps the most recent calls.
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
        if (cursor == null) {
            return list;
        }
        // The English locale fixes month and AM/PM text whatever the device language, e.g. "05 Mar
        // 2021 02:30 PM".
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
        // The size test comes first, so the cursor does not advance past the last row that is
        // kept.
        while (list.size() < max && cursor.moveToNext()) {
            GetLocalCallDetailVO.Data data = new GetLocalCallDetailVO.Data();
            String name = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
            data.setName(name == null ? "" : name);
            data.setNum(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)));
            data.setCallType(callType(cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE))));
            data.setTime(format.format(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)))));
            // DURATION is in seconds. For example, 75 gives "01:15", while 3725 gives "1:02:05",
            // because an hour or more adds an hours field.
            data.setCallDuration(DateUtils.formatElapsedTime(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION))));
            data.setSimType(simSlot(context, cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.PHONE_ACCOUNT_ID))));
            list.add(data);
        }
        cursor.close();
        return list;
    }

    /**
     * The server's call types: voicemail counts as missed, blocked as rejected, the rest incoming.
     */
    private static String callType(int type) {
        switch (type) {
            case CallLog.Calls.OUTGOING_TYPE:
                return AppConstants.CALL_TYPE_OUTGOING;
            case CallLog.Calls.MISSED_TYPE:
            // Voicemail is treated as missed. Any code not listed here, including
            // answered-elsewhere types, falls to INCOMING.
            case CallLog.Calls.VOICEMAIL_TYPE:
                return AppConstants.CALL_TYPE_MISSED;
            case CallLog.Calls.REJECTED_TYPE:
            case CallLog.Calls.BLOCKED_TYPE:
                return AppConstants.CALL_TYPE_REJECTED;
            default:
                return AppConstants.CALL_TYPE_INCOMING;
        }
    }

    /**
     * "SIM 1" or "SIM 2" for the call's subscription id, "" when the SIM is unknown.
     */
    private static String simSlot(Context context, String accountId) {
        try {
            // SubscriptionManager needs API 22. Below that, or with no account id, the SIM is
            // reported as "".
            SubscriptionInfo info = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || accountId == null ? null
                    : SubscriptionManager.from(context).getActiveSubscriptionInfo(Integer.parseInt(accountId));
            // The slot index starts at zero, so slot 0 becomes "SIM 1" and slot 1 becomes "SIM 2".
            return info == null ? "" : "SIM " + (info.getSimSlotIndex() + 1);
        } catch (NumberFormatException | SecurityException e) {
            return "";
        }
    }
}
