// A small stand-in for the library class com.shuhart.stickyheader.StickyAdapter, written for this
// app: a RecyclerView adapter that also supplies the pinned section header drawn by
// StickyHeaderItemDecorator.
package com.shuhart.stickyheader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StickyAdapter<SVH extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /** The header position (section key) of the row at itemPosition; rows of one section share it. */
    protected abstract int getHeaderPositionForItem(int itemPosition);

    /** Binds the pinned header holder to the header at headerPosition. */
    protected abstract void onBindHeaderViewHolder(SVH holder, int headerPosition);

    /** Creates the one holder used for the pinned header. */
    protected abstract SVH onCreateHeaderViewHolder(ViewGroup parent);
}
