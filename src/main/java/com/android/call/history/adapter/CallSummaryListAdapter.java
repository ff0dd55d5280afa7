/*
 * Shows a grid or list of tiles, one per call type, each with its title, total calls, duration and
 * an icon. The tiles come from a list of CallSummaryListVO.Data that the caller supplies. Tapping
 * a tile starts CallSummaryDetailListActivity and passes it the tile's call type and title as
 * intent extras.
 */
package com.android.call.history.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.CallSummaryDetailListActivity;
import com.android.call.history.R;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.model.CallSummaryListVO;

import java.util.ArrayList;

/**
 * Call summary tiles: one per call type with its total calls and duration. A tap opens the calls
 * of that type.
 */
public class CallSummaryListAdapter extends RecyclerView.Adapter<CallSummaryListAdapter.MyViewHolder> {

    /**
     * Used to start the detail screen. No FLAG_ACTIVITY_NEW_TASK is added, so this should be an
     * Activity context.
     */
    public Context context;
    /**
     * Held by reference, not copied. If the caller changes this list, it must then call a notify
     * method so the RecyclerView redraws.
     */
    public ArrayList<CallSummaryListVO.Data> summaries;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName, tvTotalCalls, tvDuration;
        public ImageView ivStatus;
        public LinearLayout llMain;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.name);
            tvTotalCalls = view.findViewById(R.id.tvTotalCalls);
            tvDuration = view.findViewById(R.id.tvDuration);
            ivStatus = view.findViewById(R.id.ivStatus);
            llMain = view.findViewById(R.id.llMain);
        }
    }

    public CallSummaryListAdapter(Context mContext, ArrayList<CallSummaryListVO.Data> summaries) {
        this.context = mContext;
        this.summaries = summaries;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself. Passing the
        // parent still lets the row use its layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.call_summary_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Final because the click listener below captures it.
        final CallSummaryListVO.Data summary = summaries.get(position);

        holder.tvName.setText(summary.getCall_type_title());
        holder.tvTotalCalls.setText(summary.getTotal_calls());
        holder.tvDuration.setText(summary.getTotal_duration());
        holder.ivStatus.setImageResource(CallListAdapter.callTypeIcon(summary.getCall_type()));

        // A new listener is set on every bind. A recycled holder therefore opens the type of the
        // row it now shows, not the row it showed before.
        holder.llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CallSummaryDetailListActivity.class);
                // The detail screen reads these two values back under the same keys. A key changed
                // here must also change there.
                intent.putExtra(AppConstants.CALL_SUMMARY_TYPE, summary.getCall_type());
                intent.putExtra(AppConstants.CALL_SUMMARY_NAME, summary.getCall_type_title());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return summaries.size();
    }
}
