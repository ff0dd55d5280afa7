package com.android.call.history;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Small helpers for the customer, LMS and auto-call tests. */
public abstract class LmsScreensBase extends AppTestBase {

    /** Opens a drawer screen of a fresh dashboard and returns its fragment. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T openScreen(int navId) {
        DashboardActivity dashboard = launch(DashboardActivity.class);
        show(dashboard, navId);
        return (T) current(dashboard);
    }

    /** The row at a position, laid out as on a phone (or bound as on scrolling when off screen). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static View row(RecyclerView list, int position) {
        layout(list, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            RecyclerView.Adapter adapter = list.getAdapter();
            holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
        }
        return holder.itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A finger put down at the first point, moved through the others and lifted at the last. */
    protected static void drag(View view, float[][] points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Clicks a button of the dialog shown last (e.g. DialogInterface.BUTTON_POSITIVE). */
    protected static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) { // the date and time pickers
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
