/*
 * Shows the calls of one lead as a list of rows. The adapter keeps the caller's list of
 * LMSDetailVO.Call_list entries and inflates one row layout per entry. It copies each call's type,
 * date, duration and time strings into four text views.
 */
package com.android.call.history.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.R;
import com.android.call.history.model.LMSDetailVO;

import java.util.ArrayList;

public class LMSCallListAdapter extends RecyclerView.Adapter<LMSCallListAdapter.MyViewHolder> {
    public Context context;

    /**
     * Finds the four text views once when a row is inflated, so binding a recycled row only sets
     * text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDuration, tvCallType, tvDay,tvTime;

        public MyViewHolder(View view) {
            super(view);
            tvDuration = view.findViewById(R.id.tvDuration);
            tvCallType = view.findViewById(R.id.tvCallType);
            tvDay = view.findViewById(R.id.tvDay);
            tvTime = view.findViewById(R.id.tvTime);
        }

    }

    /**
     * Kept by reference, not copied. getItemCount reads its size on every call, so a caller that
     * changes the list must notify the adapter.
     */
    public ArrayList<LMSDetailVO.Call_list> calls;

    public LMSCallListAdapter(Context context, ArrayList<LMSDetailVO.Call_list> calls) {
        this.context = context;
        this.calls = calls;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lms_call_list_row_item_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The row shows the strings exactly as the model returns them, with no formatting here.
        final LMSDetailVO.Call_list call = calls.get(position);
        holder.tvCallType.setText(call.getCall_type());
        holder.tvDay.setText(call.getDate());
        holder.tvDuration.setText(call.getDuration());
        holder.tvTime.setText(call.getTime());
    }


    @Override
    public int getItemCount() {
        return calls.size();
    }
}
