/*
 * Builds a dashboard as a vertical list of sections. Each DashboardTitleVO's getView_type picks
 * the row kind: 1 for a heading with a title and a view-all button, 2 for a row holding its own
 * horizontal RecyclerView. That inner list is filled by DashboardHorizontalListAdapter from the
 * item's tiles. getItemViewType, onCreateViewHolder and onBindViewHolder have to agree on these
 * numbers for each item to get a matching holder.
 */
package com.android.call.history.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.R;
import com.android.call.history.fragments.LMSDashboardFragment;
import com.android.call.history.model.DashboardTitleVO;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DashboardTitleVO> mList;
    private Context context;
    public LMSDashboardFragment dashboardFragment;

    public MainAdapter(Context context, List<DashboardTitleVO> list, LMSDashboardFragment dashboardFragment1) {
        this.context = context;
        this.mList = list;
        this.dashboardFragment = dashboardFragment1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is the number returned by getItemViewType for that position. Only 1 and 2
        // produce a holder here.
        switch (viewType) {

            case 1:
                return new HeadingViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_item_header, parent, false));


            case 2:
                return new SingleHorizontalRecycler(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.single_horizontal_recycler, parent, false));

        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final DashboardTitleVO object = mList.get(position);
        if (object != null) {
            // Dispatches on the holder's class rather than on the view type number, so each cast
            // below matches the holder that was created.
            if (holder instanceof HeadingViewHolder) {
                ((HeadingViewHolder) holder).mTitle.setText(object.getCategoryTitle());
                ((HeadingViewHolder) holder).tvViewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (holder instanceof SingleHorizontalRecycler && object.getTilesData() != null) {
                ((SingleHorizontalRecycler) holder).recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                // Sets a new layout manager and adapter on every bind, so a recycled section row
                // shows the tiles of the item it now holds.
                DashboardHorizontalListAdapter adapter = new DashboardHorizontalListAdapter(context, object.getTilesData());
                ((SingleHorizontalRecycler) holder).recyclerView.setAdapter(adapter);
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        if (mList == null) {
            return 0;
        }

        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mList != null) {
            DashboardTitleVO object = mList.get(position);
            if (object != null) {
                return object.getView_type();
            }
        }
        return 0;
    }

    /**
     * Static, so a holder keeps no reference to the adapter instance.
     */
    public static class HeadingViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle, tvViewAll;

        HeadingViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.titleTextView);
            tvViewAll = itemView.findViewById(R.id.tvViewAll);
        }
    }


    /**
     * Wraps the nested RecyclerView, which gets its layout manager and adapter during binding, not
     * here.
     */
    public static class SingleHorizontalRecycler extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;

        SingleHorizontalRecycler(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_view);
        }
    }
}
