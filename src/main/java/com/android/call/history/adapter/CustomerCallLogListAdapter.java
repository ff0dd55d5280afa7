/*
 * Shows a call-history list in a RecyclerView with sticky section headers. rows mixes header
 * entries and call entries, and each entry's view type (1 for a header, 2 for a call) picks the
 * layout and holder. The sticky-header hooks map an item position to its header through the row's
 * sectionPosition, then bind that header's title from headerRows. Binding a call row sets a
 * direction icon with Picasso, fills in the text fields and wires buttons for copy, SMS, WhatsApp,
 * dial and call notes, each closing over the row bound at that time. The WhatsApp button opens a
 * bottom sheet whose two choices both go through shareData.
 */
package com.android.call.history.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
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
import com.android.call.history.R;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.model.CustomerCallListTitleVO;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shuhart.stickyheader.StickyAdapter;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;

public class CustomerCallLogListAdapter extends StickyAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {

    /**
     * Used by the Picasso loads, clipboard access, toasts, the bottom sheet and every
     * startActivity call made by the row buttons.
     */
    public Context context;
    /**
     * rows is indexed by adapter position. headerRows holds only the header entries
     * and is indexed by header position.
     */
    public ArrayList<CustomerCallListTitleVO> rows, headerRows;
    /**
     * Set to the holder's adapter position each time a non-null row is bound, so it holds the most
     * recently bound position, not the one that was clicked.
     */
    public int pos;

    /**
     * Returns the row's sectionPosition, which is an index into headerRows. A position past the
     * end of rows gets the fixed value 3 instead of throwing: with 10 rows, position 12 returns 3.
     */
    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        if (rows.size() > itemPosition) {
            Log.d("CustomerCallLogList", itemPosition + " - " + rows.get(itemPosition).sectionPosition());
            return rows.get(itemPosition).sectionPosition();
        }else {
            return 3;
        }

    }

    /**
     * headerPosition must be a headerRows index, not a rows index. An out-of-range position leaves
     * the holder's previous text in place.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int headerPosition) {
        if (headerRows.size() > headerPosition) {
            ((HeaderViewholder) holder).textView.setText(headerRows.get(headerPosition).getCategoryTitle());
        }
    }

    /**
     * createViewHolder passes view type 1 to onCreateViewHolder, so the sticky header uses the
     * same layout and holder class as in-list headers, which the cast in onBindHeaderViewHolder
     * relies on.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return createViewHolder(parent, 1);
    }


    public static class HeaderViewholder extends RecyclerView.ViewHolder {
        TextView textView;

        HeaderViewholder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_view);
        }
    }


    /**
     * Holder for call rows. Views are looked up once here, so binding only sets content and
     * listeners.
     */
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

            // The flag is read when the holder is built, not at bind time, so a recycled holder
            // keeps the note-button state it was created with. When the flag is true, the button
            // keeps the visibility set in the layout.
            if (!AppConstants.IS_OPEN_LMS_SCREEN) {
                ivCallNote.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Type 1 inflates a header and type 2 a call row, matching the values getItemViewType reads
     * from each row. Any other type returns null.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_item, parent, false);
                return new HeaderViewholder(view);

            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_list_row_item_layout, parent, false);
                return new ItemViewHolder(view);

        }
        return null;
    }


    /**
     * Keeps references to the given lists without copying them, so outside changes appear only
     * after the adapter is notified.
     */
    public CustomerCallLogListAdapter(Context mContext, ArrayList<CustomerCallListTitleVO> rows, ArrayList<CustomerCallListTitleVO> headerRows) {
        this.context = mContext;
        this.rows = rows;
        this.headerRows = headerRows;
    }

    /**
     * The type comes from the row itself, so each row must carry 1 or 2 to get a holder. A null
     * rows list or a null entry yields 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (rows != null) {
            CustomerCallListTitleVO object = rows.get(position);
            if (object != null) {
                return rows.get(position).getView_type();
            }
        }
        return 0;
    }

    /**
     * Dispatches on the holder's class, so the row at this position must match the holder that was
     * created for it. A null row is skipped entirely.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        CustomerCallListTitleVO row = rows.get(position);

        if (row != null) {
            pos = holder.getAdapterPosition();
            if (holder instanceof HeaderViewholder) {

                ((HeaderViewholder) holder).textView.setText(row.getCategoryTitle());

            } else if (holder instanceof ItemViewHolder) {

                // Each branch compares the call type case-insensitively with one AppConstants type
                // and loads the matching drawable as image, placeholder and error image. A
                // non-empty type that matches none of them gets the generic call icon, and a null
                // or empty type loads nothing.
                if (row.getCall().getCall_type() != null && !row.getCall().getCall_type().equalsIgnoreCase("")) {

                    if (row.getCall().getCall_type().equalsIgnoreCase(AppConstants.CALL_TYPE_OUTGOING)) {
                        Picasso.with(context).load(R.drawable.ic_baseline_call_made_24)
                                .error(R.drawable.ic_baseline_call_made_24).placeholder(R.drawable.ic_baseline_call_made_24)
                                .into(((ItemViewHolder) holder).ivStatus);
                    } else if (row.getCall().getCall_type().equalsIgnoreCase(AppConstants.CALL_TYPE_INCOMING)) {
                        Picasso.with(context).load(R.drawable.ic_baseline_call_received_24)
                                .error(R.drawable.ic_baseline_call_received_24).placeholder(R.drawable.ic_baseline_call_received_24)
                                .into(((ItemViewHolder) holder).ivStatus);
                    } else if (row.getCall().getCall_type().equalsIgnoreCase(AppConstants.CALL_TYPE_MISSED)) {
                        Picasso.with(context).load(R.drawable.ic_baseline_call_missed_24)
                                .error(R.drawable.ic_baseline_call_missed_24).placeholder(R.drawable.ic_baseline_call_missed_24)
                                .into(((ItemViewHolder) holder).ivStatus);
                    } else if (row.getCall().getCall_type().equalsIgnoreCase(AppConstants.CALL_TYPE_REJECTED)) {
                        Picasso.with(context).load(R.drawable.ic_baseline_block_24)
                                .error(R.drawable.ic_baseline_block_24).placeholder(R.drawable.ic_baseline_block_24)
                                .into(((ItemViewHolder) holder).ivStatus);
                    } else if (row.getCall().getCall_type().equalsIgnoreCase(AppConstants.CALL_TYPE_NEVER_ATTENDED)) {
                        Picasso.with(context).load(R.drawable.ic_baseline_call_end_24)
                                .error(R.drawable.ic_baseline_call_end_24).placeholder(R.drawable.ic_baseline_call_end_24)
                                .into(((ItemViewHolder) holder).ivStatus);
                    } else if (row.getCall().getCall_type().equalsIgnoreCase(AppConstants.CALL_TYPE_NOT_PICK_BY_CLIENT)) {
                        Picasso.with(context).load(R.drawable.ic_baseline_phone_disabled_24)
                                .error(R.drawable.ic_baseline_phone_disabled_24).placeholder(R.drawable.ic_baseline_phone_disabled_24)
                                .into(((ItemViewHolder) holder).ivStatus);
                    } else {
                        Picasso.with(context).load(R.drawable.ic_baseline_call_24)
                                .error(R.drawable.ic_baseline_call_24).placeholder(R.drawable.ic_baseline_call_24)
                                .into(((ItemViewHolder) holder).ivStatus);
                    }
                }

                ((ItemViewHolder) holder).tvName.setText(row.getCall().getStaff_name());
                ((ItemViewHolder) holder).mobile.setText(row.getCall().getDevice_number());
                ((ItemViewHolder) holder).time.setText(row.getCall().getCall_date() + " " + row.getCall().getCall_time());
                ((ItemViewHolder) holder).city.setText(row.getCall().getCall_type());
                ((ItemViewHolder) holder).tvDuration.setText(row.getCall().getDuration());

                ((ItemViewHolder) holder).LLB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
             //Do nothing
                    }
                });
                ((ItemViewHolder) holder).ivCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getSystemService can return null, which is why the check runs before
                        // setPrimaryClip. Only the device number becomes the clip text; "label" is
                        // just the clip's description.
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", row.getCall().getDevice_number());
                        if (clipboard == null || clip == null) return;
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, context.getResources().getString(R.string.cp), Toast.LENGTH_SHORT).show();
                    }
                });
                ((ItemViewHolder) holder).ivMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uri.fromParts builds an sms: URI with the number as its scheme-specific
                        // part, and ACTION_VIEW opens messaging on that number.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", row.getCall().getDevice_number(), null)));
                    }
                });
                ((ItemViewHolder) holder).ivWhatsApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the raw device number; shareData adds the country prefix later.
                        bottomDialog(context, row.getCall().getDevice_number());
                    }
                });
                ((ItemViewHolder) holder).ivCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDialActivity(row.getCall().getDevice_number());
                    }
                });
                ((ItemViewHolder) holder).ivCallNote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The screen type, row id and existing note go through static AppConstants
                        // fields, not extras, so they must be set before startActivity, and a tap
                        // on another row overwrites them. The id becomes a String by appending "",
                        // and the call-time extra carries the call date.
                        AppConstants.CALL_NOTE_SCREEN_TYPE = AppConstants.CALL_NOTE_SCREEN_TYPE_DASHBOARD;
                        Intent callNoteIntent = new Intent(context, AddCallNoteActivity.class);
                        AppConstants.DASHBOARD_ROW_ID = row.getCall().getId() + "";
                        AppConstants.DASHBOARD_ROW_NOTE = row.getCall().getNotes();
                        callNoteIntent.putExtra(AppConstants.LAST_CALL_PERSON_NAME, row.getCall().getStaff_name());
                        callNoteIntent.putExtra(AppConstants.LAST_CALL_PERSON_NUMBER, row.getCall().getDevice_number());
                        callNoteIntent.putExtra(AppConstants.LAST_CALL_PERSON_CALL_TYPE, row.getCall().getCall_type());
                        callNoteIntent.putExtra(AppConstants.LAST_CALL_PERSON_CALL_DURATION, row.getCall().getDuration());
                        callNoteIntent.putExtra(AppConstants.LAST_CALL_PERSON_CALL_TIME, row.getCall().getCall_date());
                        context.startActivity(callNoteIntent);
                    }
                });
            }
        }
    }

    /**
     * The buttons are found through the dialog, which works only after setContentView. Each
     * WhatsApp choice calls shareData with its app flag and then dismisses the sheet.
     */
    private void bottomDialog(Context mContext, String MobileNo) {
        View sheetView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_whatsapp, null);

        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        mBottomSheetDialog.setContentView(sheetView);
        ImageView iv_close = mBottomSheetDialog.findViewById(R.id.iv_close);
        ImageView ivWhatsApp = mBottomSheetDialog.findViewById(R.id.ivWhatsApp);
        ImageView ivWhatsAppBusiness = mBottomSheetDialog.findViewById(R.id.ivWhatsAppBusiness);

        ivWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareData(MobileNo, true);
                mBottomSheetDialog.dismiss();
            }
        });
        ivWhatsAppBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareData(MobileNo, false);
                mBottomSheetDialog.dismiss();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
    }

    /**
     * isWhatsApp picks the app: true targets the com.whatsapp package, false targets com.whatsapp.w4b.
     */
    public void shareData(String moNo, boolean isWhatsApp) {
        final Intent i = new Intent(Intent.ACTION_VIEW);
        String url;
        String number = moNo;

        // A number without a leading "+" gets "+91" in front: "9876543210" becomes
        // "+919876543210", while "+14155550100" stays as it is. moNo must be non-null because
        // startsWith runs before the try.
        if (number.startsWith("+")) {
        } else {
            number = "+91" + moNo;
        }
        try {
            // URLEncoder turns the message "hello " into "hello+", so for the number above the
            // query ends phone=+919876543210&text=hello+.
            url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode("hello ", "UTF-8");
            if (isWhatsApp) {
                // Pinning the package means only that app can take the intent. If it is not
                // installed, startActivity throws and the catch below says so.
                i.setPackage("com.whatsapp");
            } else {
                i.setPackage("com.whatsapp.w4b");
            }
            i.setData(Uri.parse(url));

            context.startActivity(i);
        } catch (Exception e) {
            // The catch covers both an unsupported encoding and a missing app. The toast fills
            // app_not_installed with the name of the app chosen in the sheet.
            Toast.makeText(context, context.getString(R.string.app_not_installed, context.getString(isWhatsApp ? R.string.whatsapp : R.string.whatsapp_business)), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * matches() requires the whole string to fit the platform phone pattern, not just contain a
     * number.
     */
    public boolean validCellPhone(String number) {
        return android.util.Patterns.PHONE.matcher(number).matches();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     */
    private void startDialActivity(String CallTo) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + CallTo));
        context.startActivity(intent);
    }

    /**
     * The count includes header and call rows alike, since both live in rows.
     */
    @Override
    public int getItemCount() {
        // rows must not be null here.
        return rows.size();
    }

}
