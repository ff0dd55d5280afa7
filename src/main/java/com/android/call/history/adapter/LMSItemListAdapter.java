/*
 * Shows the item lines of one lead as a list. For each LMSDetailVO.Item_list entry it fills one
 * inflated row with the SKU, quantity and total, each text prefixed with ": ".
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

public class LMSItemListAdapter extends RecyclerView.Adapter<LMSItemListAdapter.MyViewHolder> {
    public Context context;

    /**
     * Finds the three text views once per inflated row, so recycled rows skip the lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSku, tvQty, tvTotal;

        public MyViewHolder(View view) {
            super(view);
            tvSku = view.findViewById(R.id.tvSku);
            tvQty = view.findViewById(R.id.tvQty);
            tvTotal = view.findViewById(R.id.tvTotal);
        }

    }

    /**
     * Held by reference. The row count follows its size, so changes need an adapter notification.
     */
    public ArrayList<LMSDetailVO.Item_list> items;

    public LMSItemListAdapter(Context context, ArrayList<LMSDetailVO.Item_list> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lms_item_list_row_item_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final LMSDetailVO.Item_list item = items.get(position);
        // String concatenation accepts any value type. A quantity of 3 shows ": 3", and a null
        // value would show ": null".
        holder.tvQty.setText( ": " + item.getQty());
        holder.tvSku.setText( ": " + item.getSku());
        holder.tvTotal.setText( ": " + item.getTotal());
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
