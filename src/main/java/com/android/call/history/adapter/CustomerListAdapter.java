/*
 * Shows a customer list in a RecyclerView, one row per entry, with the name, a prefixed customer
 * code and the mobile number. Each row's buttons copy the number, open SMS, open a WhatsApp choice
 * sheet or open the dialer, and every listener closes over the customer bound at that time. The
 * sheet's two options call shareData, which adds a country prefix when needed and opens the chosen
 * WhatsApp app.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.call.history.R;
import com.android.call.history.model.CustomerListVO;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

public class CustomerListAdapter extends RecyclerView.Adapter<CustomerListAdapter.MyViewHolder> {

    public Context context;
    /**
     * Kept by reference and read by position at bind time.
     */
    private ArrayList<CustomerListVO.Data> customers;


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName, tvCustomerCode, mobile;
        public ImageView ivStatus, ivMessage, ivCall, ivCopy, ivWhatsApp;


        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.name);
            tvCustomerCode = view.findViewById(R.id.tvCustomerCode);
            mobile = view.findViewById(R.id.mobile);

            ivCall = view.findViewById(R.id.ivCall);
            ivStatus = view.findViewById(R.id.ivStatus);
            ivCopy = view.findViewById(R.id.ivCopy);
            ivMessage = view.findViewById(R.id.ivMessage);
            ivWhatsApp = view.findViewById(R.id.ivWhatsApp);
        }
    }


    public CustomerListAdapter(Context mContext, ArrayList<CustomerListVO.Data> customers) {
        this.context = mContext;
        this.customers = customers;
    }

    @Override
    public CustomerListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.customer_list_row_item_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * An empty name or code hides its view with GONE rather than leaving a blank line. Both
     * getters must return non-null, since equalsIgnoreCase is called on them. Visibility is set in
     * both branches because a recycled holder keeps the previous customer's state.
     */
    @Override
    public void onBindViewHolder(final CustomerListAdapter.MyViewHolder holder, final int position) {
        final CustomerListVO.Data customer = customers.get(position);

        if (!customer.getCustomer_name().equalsIgnoreCase("")) {
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(customer.getCustomer_name());
        } else {
            holder.tvName.setVisibility(View.GONE);
        }

        if (!customer.getCustomer_code().equalsIgnoreCase("")) {
            holder.tvCustomerCode.setVisibility(View.VISIBLE);
            // A code of "C102" shows as "Code: C102".
            holder.tvCustomerCode.setText("Code: " + customer.getCustomer_code());
        } else {
            holder.tvCustomerCode.setVisibility(View.GONE);
        }
        holder.mobile.setText(customer.getMobile());


        holder.ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSystemService can return null, hence the check before the clip is set. The
                // mobile number is the clip text, and a toast confirms the copy.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", customer.getMobile());
                if (clipboard == null || clip == null) return;
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, context.getResources().getString(R.string.cp), Toast.LENGTH_SHORT).show();
            }
        });
        holder.ivMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.fromParts builds an sms: URI from the mobile number, and ACTION_VIEW opens
                // messaging on it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", customer.getMobile(), null)));
            }
        });
        holder.ivWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog(context, customer.getMobile());
            }
        });
        holder.ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDialActivity(customer.getMobile());
            }
        });
    }

    /**
     * Buttons are found through the dialog only after setContentView. Each WhatsApp choice shares
     * and then dismisses the sheet, and the close icon just dismisses it.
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
     * Adds "+91" to a number lacking a leading "+", so "9876543210" becomes "+919876543210", and
     * sends "hello " encoded as "hello+". moNo must be non-null because startsWith runs outside
     * the try.
     */
    public void shareData(String moNo, boolean isWhatsApp) {
        final Intent i = new Intent(Intent.ACTION_VIEW);
        String url;
        String number = moNo;

        if (number.startsWith("+")) {
        } else {
            number = "+91" + moNo;
        }
        try {
            url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode("hello ", "UTF-8");
            // true targets com.whatsapp and false targets com.whatsapp.w4b. If the chosen app is
            // missing, startActivity throws and the catch says so.
            if (isWhatsApp) {
                i.setPackage("com.whatsapp");
            } else {
                i.setPackage("com.whatsapp.w4b");
            }
            i.setData(Uri.parse(url));
            context.startActivity(i);
        } catch (Exception e) {
            // Reached when encoding fails or the pinned app is not installed. The toast names the
            // app picked in the sheet.
            Toast.makeText(context, context.getString(R.string.app_not_installed, context.getString(isWhatsApp ? R.string.whatsapp : R.string.whatsapp_business)), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * ACTION_DIAL fills in the number without placing the call.
     */
    private void startDialActivity(String CallTo) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + CallTo));
        context.startActivity(intent);
    }


    /**
     * customers must be non-null here.
     */
    @Override
    public int getItemCount() {
        return customers.size();
    }
}
