/*
 * Lists leads on a dashboard and gives each row actions on the lead's mobile number.
 * onBindViewHolder fills the row from LMSListVO.Data and attaches five listeners. Tapping the row
 * saves the lead number under PREF_LEAD_NO and opens LMSDetailActivity with the name and number as
 * extras. The icons copy the number, open an SMS app, open the dialer, or open a bottom sheet
 * whose buttons call shareData for one of two WhatsApp apps. The constructor's context is used for
 * every launch, dialog and toast, so it needs to be an Activity context for the bottom sheet to
 * show.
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

import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.LMSDetailActivity;
import com.android.call.history.Pref;
import com.android.call.history.R;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.model.LMSListVO;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

public class LMSDashboardListAdapter extends RecyclerView.Adapter<LMSDashboardListAdapter.MyViewHolder> {
    public Context context;

    /**
     * Looks up every child view once per inflated row, so binding during scrolling does no view
     * lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, desc, mobile, time, city;
        public LinearLayout LLB;
        public ImageView ivStatus, ivCall, ivCopy, ivWhatsApp, ivMessage;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.name);
            desc = view.findViewById(R.id.desc);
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
     * Kept by reference. getItemCount reads its size on each call, so changes made by the owner
     * take effect only after the adapter is notified.
     */
    private ArrayList<LMSListVO.Data> leads;

    public LMSDashboardListAdapter(Context context, ArrayList<LMSListVO.Data> leads) {
        this.context = context;
        this.leads = leads;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lms_dashboard_list_row_item_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the anonymous listeners below can capture it. Each bind replaces all
        // five listeners, so a recycled row always acts on the lead it now shows.
        final LMSListVO.Data lead = leads.get(position);

        // An empty name hides the view instead of leaving a blank line. Both branches set
        // visibility because a recycled row may carry the state left by its previous lead.
        if (!lead.getCustomer_name().equalsIgnoreCase("")) {
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(lead.getCustomer_name());
        } else {
            holder.tvName.setVisibility(View.GONE);
        }
        holder.mobile.setText(lead.getMobile());
        holder.time.setText(lead.getDate());
        // For example, a total of 1500 is shown as "Total: 1500".
        holder.desc.setText("Total: " + lead.getTotal());

        holder.LLB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LMSDetailActivity.class);
                // Concatenating with "" turns the lead number into text whatever its type, so 42
                // becomes "42". The same string then goes into the extra and into preferences.
                String ids = "" + lead.getLead_no();
                intent.putExtra("customer_name", lead.getCustomer_name());
                intent.putExtra("Lead_no", ids);
                // Saved in preferences as well as passed in the intent, so the lead number stays
                // available after this intent is gone.
                Pref.setValue(context, AppConstants.PREF_LEAD_NO, ids);
                context.startActivity(intent);


            }
        });
        holder.ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSystemService can return null, hence the check. The toast appears only after
                // the clip has actually been set.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", lead.getMobile());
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
                // Uri.fromParts builds an "sms:" URI with the number as its scheme-specific part.
                // ACTION_VIEW on it opens a messaging app addressed to that number, with no
                // message body.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts(
                        "sms", lead.getMobile(), null)));
            }
        });
        holder.ivWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice between WhatsApp and WhatsApp Business is made in the bottom sheet,
                // not here.
                bottomDialog(context, lead.getMobile());
            }
        });
        holder.ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDialActivity(lead.getMobile());
            }
        });

    }

    /**
     * Builds a new sheet on every tap. Each of its three buttons dismisses it; two of them first
     * call shareData with the number, passing true for WhatsApp or false for WhatsApp Business.
     */
    private void bottomDialog(Context ctx, String MobileNo) {
        View sheetView = LayoutInflater.from(ctx).inflate(R.layout.dialog_share_whatsapp, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(ctx, R.style.BottomSheetDialog);
        mBottomSheetDialog.setContentView(sheetView);
        // The views are found through the dialog after setContentView, because only then is the
        // inflated sheet part of the dialog's window.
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
            number = "+91"+number;
        }

        try {
            // URLEncoder.encode declares UnsupportedEncodingException, which is one reason for the
            // try. It turns the trailing space of the greeting into "+". For example, "12345"
            // gives phone=+9112345&text=hello+.
            String url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode("hello ", "UTF-8");

            if (isWhatsApp) {
                i.setPackage("com.whatsapp");
            } else {
                i.setPackage("com.whatsapp.w4b");
            }

            i.setData(Uri.parse(url));
            // If the chosen app is not installed, startActivity throws ActivityNotFoundException.
            // The catch below says so.
            context.startActivity(i);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.app_not_installed, context.getString(isWhatsApp ? R.string.whatsapp : R.string.whatsapp_business)), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is involved.
     */
    private void startDialActivity(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }


    @Override
    public int getItemCount() {
        // Reads the current size of the shared list on every call.
        return leads.size();
    }
}
