// A small stand-in for the library class com.shuhart.stickyheader.StickyHeaderItemDecorator,
// written for this app: draws the header of the top visible row's section pinned at the top of
// the RecyclerView, pushed up by the next section's first row as it arrives.
package com.shuhart.stickyheader;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings({"rawtypes", "unchecked"})
public class StickyHeaderItemDecorator extends RecyclerView.ItemDecoration {

    private final StickyAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder header;

    public StickyHeaderItemDecorator(StickyAdapter adapter) {
        this.adapter = adapter;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            this.recyclerView.removeItemDecoration(this);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addItemDecoration(this);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int top = parent.getPaddingTop();
        // The top visible row: the smallest adapter position among children reaching below the top.
        int topPos = RecyclerView.NO_POSITION;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos != RecyclerView.NO_POSITION && child.getBottom() > top
                    && (topPos == RecyclerView.NO_POSITION || pos < topPos)) {
                topPos = pos;
            }
        }
        if (topPos == RecyclerView.NO_POSITION || topPos >= adapter.getItemCount()) {
            return;
        }
        int section = adapter.getHeaderPositionForItem(topPos);
        if (header == null) {
            header = adapter.onCreateHeaderViewHolder(parent);
        }
        adapter.onBindHeaderViewHolder(header, section);

        View view = header.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // The first row of another section below pushes the pinned header up when it reaches it.
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            int overlap = child.getTop() - (top + view.getHeight());
            if (overlap < offset && pos > topPos && pos < adapter.getItemCount()
                    && adapter.getHeaderPositionForItem(pos) != section) {
                offset = overlap;
            }
        }

        c.save();
        c.translate(parent.getPaddingLeft(), top + offset);
        view.draw(c);
        c.restore();
    }
}
