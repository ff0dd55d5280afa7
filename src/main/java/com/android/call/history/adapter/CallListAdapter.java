/*
 * Drives a RecyclerView whose flat rows list mixes date headers and call rows, while the
 * sticky-header library calls getHeaderPositionForItem, onCreateHeaderViewHolder and
 * onBindHeaderViewHolder to pin the current date at the top. Each call row shows the call's icon,
 * caller, time, type and duration, and wires actions to open that number's calls, copy it, text
 * it, chat through a bottom sheet, dial it or add a note. The note screen gets its mode, row id
 * and existing note through static AppConstants fields, while the pinned titles come from a second
 * list indexed by section.
 */
package com.android.call.history.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.AddCallNoteActivity;
import com.android.call.history.DashboardCallDetailListActivity;
import com.android.call.history.R;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.model.CallListTitleVO;
import com.android.call.history.model.GetCallDetailVO;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shuhart.stickyheader.StickyAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sticky-header list of the device's calls: one flat list of date headers (view type 1) and call
 * rows (view type 2), the call-log twin of CustomerCallLogListAdapter. A row tap opens the calls
 * of that number.
 */
public class CallListAdapter extends StickyAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {

    /**
     * Used for the clipboard, the toasts and every startActivity started from a row.
     */
    public Context context;
    /**
     * rows is indexed by adapter position, headerRows by header position. Both are kept by
     * reference, so the caller's additions show after a notify call.
     */
    public ArrayList<CallListTitleVO> rows, headerRows;

    public CallListAdapter(Context mContext, ArrayList<CallListTitleVO> rows, ArrayList<CallListTitleVO> headerRows) {
        this.context = mContext;
        this.rows = rows;
        this.headerRows = headerRows;
    }

    /**
     * Icon of a call type; unknown types (and ALL) get the plain call icon.
     */
    public static int callTypeIcon(String callType) {
        // The null check comes first because equalsIgnoreCase is called on callType itself; every
        // later comparison ignores letter case.
        if (callType == null) {
            return R.drawable.ic_baseline_call_24;
        } else if (callType.equalsIgnoreCase(AppConstants.CALL_TYPE_OUTGOING)) {
            return R.drawable.ic_baseline_call_made_24;
        } else if (callType.equalsIgnoreCase(AppConstants.CALL_TYPE_INCOMING)) {
            return R.drawable.ic_baseline_call_received_24;
        } else if (callType.equalsIgnoreCase(AppConstants.CALL_TYPE_MISSED)) {
            return R.drawable.ic_baseline_call_missed_24;
        } else if (callType.equalsIgnoreCase(AppConstants.CALL_TYPE_REJECTED)) {
            return R.drawable.ic_baseline_block_24;
        } else if (callType.equalsIgnoreCase(AppConstants.CALL_TYPE_NEVER_ATTENDED)) {
            return R.drawable.ic_baseline_call_end_24;
        } else if (callType.equalsIgnoreCase(AppConstants.CALL_TYPE_NOT_PICK_BY_CLIENT)) {
            return R.drawable.ic_baseline_phone_disabled_24;
        }
        return R.drawable.ic_baseline_call_24;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        if (rows.size() > itemPosition) {
            // A row's sectionPosition is the index of its date in headerRows, and that index comes
            // back as headerPosition in onBindHeaderViewHolder.
            return rows.get(itemPosition).sectionPosition();
        }
        return 3;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int headerPosition) {
        // An index past the end of headerRows leaves the pinned header's previous text in place.
        if (headerRows.size() > headerPosition) {
            ((HeaderViewholder) holder).textView.setText(headerRows.get(headerPosition).getCategoryTitle());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // createViewHolder with type 1 goes through onCreateViewHolder, so the pinned header uses
        // the same layout and holder class as the headers inside the list.
        return createViewHolder(parent, 1);
    }

    public static class HeaderViewholder extends RecyclerView.ViewHolder {
        TextView textView;

        HeaderViewholder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_view);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName, mobile, city, time, tvDuration;
        public ImageView ivStatus, ivMessage, ivCall, ivCopy, ivWhatsApp, ivCallNote;
        public LinearLayout LLB;

        ItemViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.name);
            tvDuration = view.findViewById(R.id.tvDuration);
            mobile = view.findViewById(R.id.mobile);
            time = view.findViewById(R.id.time);
            city = view.findViewById(R.id.city);
            LLB = view.findViewById(R.id.LLB);
            ivStatus = view.findViewById(R.id.ivStatus);
            ivCopy = view.findViewById(R.id.ivCopy);
            ivMessage = view.findViewById(R.id.ivMessage);
            ivWhatsApp = view.findViewById(R.id.ivWhatsApp);
            ivCall = view.findViewById(R.id.ivCall);
            ivCallNote = view.findViewById(R.id.ivCallNote);

            // As in CustomerCallLogListAdapter: the note button shows unless the list was opened from a summary tile.
            if (!AppConstants.IS_OPEN_LMS_SCREEN) {
                ivCallNote.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only type 1 gets the header layout; every other type gets a call row, including the 0
        // that getItemViewType returns for a null row.
        if (viewType == 1) {
            return new HeaderViewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_item, parent, false));
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.call_list_row_item_layout, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        if (rows != null && rows.get(position) != null) {
            // Each row's view_type picks its layout: 1 for a date header, 2 for a call row.
            return rows.get(position).getView_type();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CallListTitleVO row = rows.get(position);
        if (row == null) {
            return;
        }
        // Headers inside the list take their title from the row itself, not from headerRows.
        if (holder instanceof HeaderViewholder) {
            ((HeaderViewholder) holder).textView.setText(row.getCategoryTitle());
            return;
        }
        // A call-type row whose call is missing is left unbound.
        if (!(holder instanceof ItemViewHolder) || row.getCall() == null) {
            return;
        }
        final ItemViewHolder item = (ItemViewHolder) holder;
        final GetCallDetailVO.CallData call = row.getCall();

        // The call type appears twice, as the icon here and as text in the city field.
        item.ivStatus.setImageResource(callTypeIcon(call.getCall_type()));
        item.tvName.setText(call.getCaller_name());
        item.mobile.setText(call.getCaller_number());
        // Date and time are joined with one space on a single line.
        item.time.setText(call.getCall_date() + " " + call.getCall_time());
        item.city.setText(call.getCall_type());
        item.tvDuration.setText(call.getDuration());

        // Listeners are set again on every bind because holders are recycled; each one captures
        // this row's final call, so a tap always acts on the call currently shown.
        item.LLB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A caller without a name is titled by the number.
                String name = call.getCaller_name();
                if (name == null || name.trim().equalsIgnoreCase("")) {
                    name = call.getCaller_number();
                }
                Intent intent = new Intent(context, DashboardCallDetailListActivity.class);
                intent.putExtra(AppConstants.DASHBOARD_CALL_NAME, name);
                intent.putExtra(AppConstants.DASHBOARD_CALL_NUMBER, call.getCaller_number());
                context.startActivity(intent);
            }
        });
        item.ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is the raw caller number, without the prefix that shareData
                // adds.
                ClipData clip = ClipData.newPlainText("label", call.getCaller_number());
                if (clipboard == null || clip == null) return;
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, context.getResources().getString(R.string.cp), Toast.LENGTH_SHORT).show();
            }
        });
        item.ivMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An sms: URI with ACTION_VIEW opens a messaging app addressed to the number.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", call.getCaller_number(), null)));
            }
        });
        item.ivWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog(context, call.getCaller_number());
            }
        });
        item.ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the dialer with the number, so the user still places the
                // call and no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + call.getCaller_number()));
                context.startActivity(intent);
            }
        });
        item.ivCallNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode, row id and note go through AppConstants and are set before the start.
                AppConstants.CALL_NOTE_SCREEN_TYPE = AppConstants.CALL_NOTE_SCREEN_TYPE_DASHBOARD;
                // Appending "" turns the numeric id into the text the static field holds.
                AppConstants.DASHBOARD_ROW_ID = call.getId() + "";
                AppConstants.DASHBOARD_ROW_NOTE = call.getNotes();
                // The caller's details travel as intent extras, separate from the statics set
                // above.
                Intent callNoteIntent = new Intent(context, AddCallNoteActivity.class);
                callNoteIntent.putExtra(AppConstants.LAST_CALL_PERSON_NAME, call.getCaller_name());
                callNoteIntent.putExtra(AppConstants.LAST_CALL_PERSON_NUMBER, call.getCaller_number());
                callNoteIntent.putExtra(AppConstants.LAST_CALL_PERSON_CALL_TYPE, call.getCall_type());
                callNoteIntent.putExtra(AppConstants.LAST_CALL_PERSON_CALL_DURATION, call.getDuration());
                callNoteIntent.putExtra(AppConstants.LAST_CALL_PERSON_CALL_TIME, call.getCall_date());
                context.startActivity(callNoteIntent);
            }
        });
    }

    /**
     * Sheet offering WhatsApp or WhatsApp Business for the number.
     */
    private void bottomDialog(Context mContext, final String mobileNo) {
        // Inflated without a parent because the bottom sheet becomes its parent once
        // setContentView is called.
        View sheetView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_whatsapp, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        mBottomSheetDialog.setContentView(sheetView);
        // Looked up on the dialog only after setContentView, since the views exist only once the
        // content is set.
        ImageView iv_close = mBottomSheetDialog.findViewById(R.id.iv_close);
        ImageView ivWhatsApp = mBottomSheetDialog.findViewById(R.id.ivWhatsApp);
        ImageView ivWhatsAppBusiness = mBottomSheetDialog.findViewById(R.id.ivWhatsAppBusiness);

        ivWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareData(mobileNo, true);
                mBottomSheetDialog.dismiss();
            }
        });
        ivWhatsAppBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareData(mobileNo, false);
                mBottomSheetDialog.dismiss();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        // A new sheet is built for every tap, so no dialog state carries over from one row to
        // another.
        mBottomSheetDialog.show();
    }

    /**
     * Opens a chat with the number (+91 added when it has no "+") in WhatsApp (isWhatsApp true) or
     * WhatsApp Business.
     */
    public void shareData(String moNo, boolean isWhatsApp) {
        // A null number does nothing; an empty one would still get the prefix.
        if (moNo == null) return;
        // For example, "12345" becomes "+9112345", while "+12345" is kept as it is.
        String number = moNo.startsWith("+") ? moNo : "+91" + moNo;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // setPackage limits the intent to that one app; when the app is not installed,
            // startActivity throws and the catch shows the not-installed toast naming the chosen
            // app.
            i.setPackage(isWhatsApp ? "com.whatsapp" : "com.whatsapp.w4b");
            // The greeting is URL-encoded so it can sit in the text query parameter.
            i.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode("hello ", "UTF-8")));
            context.startActivity(i);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.app_not_installed, context.getString(isWhatsApp ? R.string.whatsapp : R.string.whatsapp_business)), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts headers and calls together, since both live in rows.
        return rows.size();
    }
}
