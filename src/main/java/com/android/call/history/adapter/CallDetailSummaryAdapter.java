/*
 * Shows a small table of per-type call totals for one number, with the first row styled as column
 * headings and every later row as data.
 */
package com.android.call.history.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.R;
import com.android.call.history.model.CallDetailVO;

import java.util.ArrayList;

/**
 * Per-type summary of one number's calls: type, count and duration. Row 0 is the header row that
 * DashboardCallDetailListActivity puts first (type "Calls", calls 0, duration "Duration"); it is
 * shown in bold as column labels, with "Calls" in place of its 0 count.
 */
public class CallDetailSummaryAdapter extends RecyclerView.Adapter<CallDetailSummaryAdapter.MyViewHolder> {

    public Context context;
    public ArrayList<CallDetailVO.Data_summary> summaries;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCallType, tvTotalCalls, tvDuration;

        public MyViewHolder(View view) {
            super(view);
            tvCallType = view.findViewById(R.id.tvCallType);
            tvTotalCalls = view.findViewById(R.id.tvTotalCalls);
            tvDuration = view.findViewById(R.id.tvDuration);
        }
    }

    public CallDetailSummaryAdapter(Context context, ArrayList<CallDetailVO.Data_summary> summaries) {
        this.context = context;
        this.summaries = summaries;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.call_detail_summary_row_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CallDetailVO.Data_summary summary = summaries.get(position);
        // The header is chosen by position alone, so the list must start with the header row; an
        // empty list shows nothing, not even the labels.
        boolean header = position == 0;

        holder.tvCallType.setText(summary.getType());
        // A data row's count is turned into text so that setText does not take the number for a
        // string resource id; for example, a row with 4 calls shows "4".
        holder.tvTotalCalls.setText(header ? "Calls" : String.valueOf(summary.getCalls()));
        holder.tvDuration.setText(summary.getDuration());

        // The style is set on every bind because holders are recycled: without the reset to
        // NORMAL, a holder that once showed the header would keep bold text on a data row.
        int style = header ? Typeface.BOLD : Typeface.NORMAL;
        holder.tvCallType.setTypeface(null, style);
        holder.tvTotalCalls.setTypeface(null, style);
        holder.tvDuration.setTypeface(null, style);
    }

    @Override
    public int getItemCount() {
        return summaries.size();
    }
}
