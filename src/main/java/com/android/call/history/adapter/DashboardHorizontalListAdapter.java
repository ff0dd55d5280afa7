/*
 * Shows lead statuses in a horizontal RecyclerView, each tile with its name, lead count and a
 * tinted round badge. Tapping a tile opens LMSDashboardListActivity with that status's source id,
 * status id and name as extras, so the next screen can work with that status.
 */
package com.android.call.history.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.LMSDashboardListActivity;
import com.android.call.history.R;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.model.DashboardNewVO;
import com.android.call.history.utils.CommonUtils;

import java.util.List;

public class DashboardHorizontalListAdapter extends RecyclerView.Adapter<DashboardHorizontalListAdapter.MyViewHolder> {

    public Context context;
    /**
     * Kept by reference and read by position at bind time.
     */
    public List<DashboardNewVO.Status_list> statuses;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName, tvTotalCalls;
        public LinearLayout llMain;
        public RelativeLayout rlRound;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.name);
            tvTotalCalls = view.findViewById(R.id.tvTotalCalls);
            llMain = view.findViewById(R.id.llMain);
            rlRound = view.findViewById(R.id.rlRound);

        }
    }


    public DashboardHorizontalListAdapter(Context mContext, List<DashboardNewVO.Status_list> statuses) {
        this.context = mContext;
        this.statuses = statuses;
    }

    @Override
    public DashboardHorizontalListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_horizontal_list_item, parent, false);

        return new DashboardHorizontalListAdapter.MyViewHolder(itemView);
    }

    /**
     * The status is captured as final, so the click listener sends this tile's ids. A new badge
     * color is drawn on every bind, so a tile's color changes when it is rebound after scrolling.
     */
    @Override
    public void onBindViewHolder(final DashboardHorizontalListAdapter.MyViewHolder holder, final int position) {
        final DashboardNewVO.Status_list status = statuses.get(position);

        // tint the round background with a random color
        holder.rlRound.getBackground().setColorFilter(CommonUtils.getRandomColorCode(), PorterDuff.Mode.SRC_ATOP);


        holder.tvName.setText(status.getStatus_name());
        // The concatenation makes the count a String, so setText never treats a number as a
        // resource id.
        holder.tvTotalCalls.setText(" " + status.getTotal_leads());


        holder.llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras use AppConstants keys, so the target activity must read them with the
                // same keys.
                Intent intent = new Intent(context, LMSDashboardListActivity.class);
                intent.putExtra(AppConstants.SOURCE_ID, status.getSource_id());
                intent.putExtra(AppConstants.STATUS_ID, status.getStatus_id());
                intent.putExtra(AppConstants.STATUS_NAME, status.getStatus_name());
                context.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        // statuses must not be null here.
        return statuses.size();
    }
}
