/*
 * Recycler adapter that maps each CallDetailVO.Data_list entry to one row, reusing the lead call
 * row layout for the type, day, time and duration texts.
 */
package com.android.call.history.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.R;
import com.android.call.history.model.CallDetailVO;

import java.util.ArrayList;

/**
 * Calls of one number: type, day, time and duration per row. The list is kept by reference, so
 * appended pages show after a notify call.
 */
public class CallDetailAdapter extends RecyclerView.Adapter<CallDetailAdapter.MyViewHolder> {

    public Context context;
    public ArrayList<CallDetailVO.Data_list> calls;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDuration, tvCallType, tvDay, tvTime;

        public MyViewHolder(View view) {
            super(view);
            tvDuration = view.findViewById(R.id.tvDuration);
            tvCallType = view.findViewById(R.id.tvCallType);
            tvDay = view.findViewById(R.id.tvDay);
            tvTime = view.findViewById(R.id.tvTime);
        }
    }

    public CallDetailAdapter(Context context, ArrayList<CallDetailVO.Data_list> calls) {
        this.context = context;
        this.calls = calls;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row its layout params from
        // the RecyclerView, which attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lms_call_list_row_item_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each bind overwrites all four texts, so a recycled holder keeps nothing from the call it
        // showed before.
        final CallDetailVO.Data_list call = calls.get(position);
        holder.tvCallType.setText(call.getCall_type());
        holder.tvDay.setText(call.getCall_date());
        holder.tvTime.setText(call.getCall_time());
        holder.tvDuration.setText(call.getDuration());
    }

    @Override
    public int getItemCount() {
        // Counts the live list, so the size reflects whatever the caller added before its last
        // notify call.
        return calls.size();
    }
}
