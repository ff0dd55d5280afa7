/*
 * Lists call records (GetLocalCallDetailVO.Data) as rows with name, number, time, call type,
 * duration and SIM type. onBindViewHolder sets the texts, chooses a status icon from the call type
 * through Picasso, and attaches copy, SMS, WhatsApp and dial actions to the number. The WhatsApp
 * icon opens a bottom sheet whose buttons pass the number to shareData, which builds a send link
 * for one of two apps. The context given to the constructor is used for every launch, toast,
 * dialog and Picasso load.
 */
package com.android.call.history.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.R;
import com.android.call.history.model.GetLocalCallDetailVO;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;

public class LocalCallListAdapter extends RecyclerView.Adapter<LocalCallListAdapter.MyViewHolder> {
    public Context context;

    /**
     * Finds each child view once per inflated row, so binding on scroll does no lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvDuration, tvSimType, mobile, time, city;
        public LinearLayout LLB;
        public ImageView ivStatus, ivCall, ivCopy, ivWhatsApp, ivMessage;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.name);
            tvDuration = view.findViewById(R.id.tvDuration);
            tvSimType = view.findViewById(R.id.tvSimType);
            // Made visible once per created row. Binding never hides it, so every row of this
            // adapter shows the SIM text.
            tvSimType.setVisibility(View.VISIBLE);
            mobile = view.findViewById(R.id.mobile);
            time = view.findViewById(R.id.time);
            city = view.findViewById(R.id.city);
            LLB = view.findViewById(R.id.LLB);
            ivStatus = view.findViewById(R.id.ivStatus);
            ivCopy = view.findViewById(R.id.ivCopy);
            ivMessage = view.findViewById(R.id.ivMessage);
            ivWhatsApp = view.findViewById(R.id.ivWhatsApp);
            ivCall = view.findViewById(R.id.ivCall);
        }

    }

    /**
     * Kept by reference. getItemCount reads its size each time, so the owner must notify the
     * adapter after changing it.
     */
    private ArrayList<GetLocalCallDetailVO.Data> calls;

    public LocalCallListAdapter(Context context, ArrayList<GetLocalCallDetailVO.Data> calls) {
        this.context = context;
        this.calls = calls;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.call_list_row_item_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Final so the listeners below can capture it. Every bind replaces them, so a recycled row
        // acts on its current call.
        final GetLocalCallDetailVO.Data call = calls.get(position);
        // An empty name hides the view. The else branch resets a recycled row that may have been
        // visible for a named call.
        if (!call.getName().equalsIgnoreCase("")){
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(call.getName());
        } else {
            holder.tvName.setVisibility(View.GONE);

        }
            // Set on every bind so a recycled row never keeps the previous call's SIM text.
            holder.tvSimType.setText(call.getSimType());

        // A null or empty call type gets the generic call icon, as the layout starts with, so a
        // recycled row does not keep the icon of the call it showed before. Matching ignores
        // case, so "outgoing" and "OUTGOING" pick the same icon.
        if (call.getCallType() != null && !call.getCallType().equalsIgnoreCase("")) {
            // Loads a drawable resource through Picasso. The error and placeholder images are the
            // same drawable, so the icon looks the same while loading and on failure.
            if (call.getCallType().equalsIgnoreCase("OUTGOING")){
                Picasso.with(context)
                        .load(R.drawable.ic_baseline_call_made_24)
                        .error(R.drawable.ic_baseline_call_made_24)
                        .placeholder(R.drawable.ic_baseline_call_made_24)
                        .into(holder.ivStatus);
            }
            else if (call.getCallType().equalsIgnoreCase("INCOMING")){
                Picasso.with(context)
                        .load(R.drawable.ic_baseline_call_received_24)
                        .error(R.drawable.ic_baseline_call_received_24)
                        .placeholder(R.drawable.ic_baseline_call_received_24)
                        .into(holder.ivStatus);
            }
            else if (call.getCallType().equalsIgnoreCase("MISSED")) {
                Picasso.with(context)
                        .load(R.drawable.ic_baseline_call_missed_24)
                        .error(R.drawable.ic_baseline_call_missed_24)
                        .placeholder(R.drawable.ic_baseline_call_missed_24)
                        .into(holder.ivStatus);
            }
            else if (call.getCallType().equalsIgnoreCase("REJECTED")){
                Picasso.with(context)
                        .load(R.drawable.ic_baseline_block_24)
                        .error(R.drawable.ic_baseline_block_24)
                        .placeholder(R.drawable.ic_baseline_block_24)
                        .into(holder.ivStatus);
            }

            else {
                // Any other non-empty type, for example "VOICEMAIL", falls through to the generic
                // call icon.
                Picasso.with(context)
                        .load(R.drawable.ic_baseline_call_24)
                        .error(R.drawable.ic_baseline_call_24)
                        .placeholder(R.drawable.ic_baseline_call_24)
                        .into(holder.ivStatus);
            }
        } else {
            Picasso.with(context)
                    .load(R.drawable.ic_baseline_call_24)
                    .error(R.drawable.ic_baseline_call_24)
                    .placeholder(R.drawable.ic_baseline_call_24)
                    .into(holder.ivStatus);
        }

        holder.mobile.setText(call.getNum());
        holder.time.setText(call.getTime());
        // The city view shows the raw call type text, for example "MISSED", next to its icon.
        holder.city.setText(call.getCallType());
        // The duration string is shown exactly as the model holds it.
        holder.tvDuration.setText(call.getCallDuration());
        holder.LLB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // getSystemService may return null, so the clip is set and the toast shown only when both
        // objects exist.
        holder.ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", call.getNum());
                if (clipboard != null && clip != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context,
                            context.getResources().getString(R.string.cp), Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.ivMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an "sms:" URI with the number as its scheme-specific part. ACTION_VIEW
                // opens a messaging app addressed to it, with an empty body.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts(
                        "sms", call.getNum(), null)));
            }
        });
        holder.ivWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sheet that lets the user pick WhatsApp or WhatsApp Business for this
                // number.
                bottomDialog(context, call.getNum());
            }
        });
        holder.ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDialActivity(call.getNum());
            }
        });
    }

    /**
     * Creates a new bottom sheet on every tap. Each of its three buttons dismisses it, and two of
     * them first call shareData, passing true for WhatsApp or false for WhatsApp Business.
     */
    private void bottomDialog(Context ctx, String MobileNo) {
        View sheetView = LayoutInflater.from(ctx).inflate(R.layout.dialog_share_whatsapp, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(ctx, R.style.BottomSheetDialog);
        mBottomSheetDialog.setContentView(sheetView);
        // These lookups go through the dialog after setContentView, since the sheet's views become
        // part of its window only then.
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

    public void shareData(String moNo, boolean isWhatsApp) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        String number;
        number = moNo;

        // Numbers without a country code get the Indian prefix
        if (!number.startsWith("+")) {
            number = "+91" + number;
        }

        try {
            // URLEncoder.encode declares UnsupportedEncodingException, so the call must sit in a
            // try. The trailing space of the greeting becomes "+", so "12345" yields
            // phone=+9112345&text=hello+.
            String url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode("hello ", "UTF-8");

            if (isWhatsApp) {
                // setPackage sends the link only to the chosen app. If that app is missing,
                // startActivity throws ActivityNotFoundException, and the catch below says so.
                i.setPackage("com.whatsapp");
            } else {
                i.setPackage("com.whatsapp.w4b");
            }

            i.setData(Uri.parse(url));
            // Launched inside the try, so a missing target app ends in the toast rather than an
            // exception escaping the click.
            context.startActivity(i);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.app_not_installed, context.getString(isWhatsApp ? R.string.whatsapp : R.string.whatsapp_business)), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * matches() requires the whole string, not a substring, to fit Android's Patterns.PHONE. A
     * null argument would throw when the matcher is built.
     */
    public boolean validCellPhone(String number) {
        return Patterns.PHONE.matcher(number).matches();
    }

    /**
     * ACTION_DIAL fills the number into the dialer without placing the call, so no call permission
     * is needed.
     */
    private void startDialActivity(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }


    @Override
    public int getItemCount() {
        // Reflects the current size of the list passed to the constructor.
        return calls.size();
    }
}
