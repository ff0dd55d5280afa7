/*
 * Bundles static helpers that screens call directly, with no setup and no required order between
 * them. Dialog helpers run through canShow first, so nothing is shown over a finishing activity.
 * Field checks trim the text, then either set an error and take focus or clear the error, and
 * return the verdict. The only shared state is one Random behind getRandomColorCode. The date and
 * contact helpers report failure by returning an empty string or false rather than throwing.
 */
package com.android.call.history.utils;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.call.history.LoginTitleActivity;
import com.android.call.history.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Small helpers shared by the screens: network check, alerts, transitions and field checks.
 */
public class CommonUtils {

    /**
     * Intent extra keys that different dialers read to pick the SIM slot of an outgoing call.
     */
    public static final String[] simSlotName = {
            "extra_asus_dial_use_dualsim",
            "com.android.phone.extra.slot",
            "slot",
            "simslot",
            "sim_slot",
            "subscription",
            "Subscription",
            "phone",
            "com.android.phone.DialingMode",
            "simSlot",
            "slot_id",
            "simId",
            "simnum",
            "phone_type",
            "slotId",
            "slotIdx"
    };

    /**
     * One instance for the class, so rapid calls draw from one sequence instead of creating a new
     * generator each time.
     */
    private static final Random RANDOM = new Random();

    public static boolean isNetConnected(Context context) {
        if (context == null) {
            return false;
        }
        // Either lookup can yield null, and each null case answers false rather than throwing.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, NetworkInfo is null, so offline reads as false. A true result
        // says a network is up, not that the server can be reached.
        return info != null && info.isConnected();
    }

    /**
     * A dialog can only be shown on a live activity; any other context is let through.
     */
    private static boolean canShow(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            return !((Activity) context).isFinishing();
        }
        return true;
    }

    public static void showAlertNoInternetConnection(Context context) {
        showAlertDialog(context, "No internet connection");
    }

    public static void showAlertDialog(Context context, String msg) {
        if (!canShow(context)) {
            return;
        }
        // Cancelable by default, so back or an outside touch also closes it; OK only dismisses.
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void showAlertDialogTemp(Activity activity, String msg) {
        showAlertDialog(activity, msg);
    }

    /**
     * Shows msg; OK opens cls and, when finish is true, closes the activity.
     */
    public static void showAlertDialogIntent(final Activity activity, String msg, final boolean finish, final Class<?> cls) {
        if (!canShow(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The new screen starts before finish, so it launches from a still-live
                        // activity and the current one closes behind it.
                        activity.startActivity(new Intent(activity, cls));
                        if (finish) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Login prompt for a screen that cannot work without a session. When closeScreen is true the
     * activity finishes after either button, since nothing was built behind the prompt.
     */
    public static void showAlertLogin(Activity context, final Activity activity, final boolean closeScreen) {
        // The guard checks activity while the dialog is built on context; both are passed in, and
        // the buttons act on activity.
        if (!canShow(activity)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("Please login first")
                .setCancelable(false)
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Finishing depends on closeScreen, so with false the prompting screen
                        // stays in the back stack under the login screen.
                        activity.startActivity(new Intent(activity, LoginTitleActivity.class));
                        if (closeScreen) {
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (closeScreen) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Login prompt over a fragment. The host (the dashboard) stays open; cancelable says whether
     * back or an outside touch may dismiss the prompt.
     */
    public static void showAlertLoginFragment(FragmentActivity context, final FragmentActivity activity, boolean cancelable) {
        if (!canShow(activity)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("Please login first")
                .setCancelable(cancelable)
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // No finish here, so the host stays underneath the login screen and shows
                        // again on return.
                        activity.startActivity(new Intent(activity, LoginTitleActivity.class));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void LeftAnimation(Activity activity) {
        // Android applies the override to the transition just started or finished, so call this
        // right after startActivity or finish.
        activity.overridePendingTransition(R.anim.slide_left, R.anim.slide_out_left);
    }

    public static void RightAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_right, R.anim.slide_out_right);
    }

    public static void SwipeRefreshColor(SwipeRefreshLayout swipeRefreshLayout) {
        // The refresh spinner cycles through these four colors in order.
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * multiLine true: a wrapping text box of 3 to 6 lines that scrolls; false: one line.
     */
    public static void addressMultiLine(EditText editText, boolean multiLine) {
        if (multiLine) {
            // setInputType runs after setSingleLine so these explicit flags become the final input
            // type; in the reverse order, setSingleLine would rewrite them.
            editText.setSingleLine(false);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setMinLines(3);
            editText.setMaxLines(6);
            // Top-start gravity puts the first line at the top of the three-line box instead of
            // centering it vertically.
            editText.setGravity(Gravity.TOP | Gravity.START);
            editText.setVerticalScrollBarEnabled(true);
        } else {
            // Only the single-line flag and the input type change here; minLines, maxLines,
            // gravity and the scrollbar left by an earlier multi-line call stay as they were.
            editText.setSingleLine(true);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }
    }

    public static int getRandomColorCode() {
        // nextInt(256) yields 0 to 255 for each channel, and alpha is fixed at 255, so the color
        // is always opaque; for example, draws of 12, 200 and 7 give an opaque, mostly green
        // color.
        return Color.argb(255, RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256));
    }

    /**
     * "d/M/yyyy" to "yyyy-MM-dd"; "" when the text is not such a date.
     */
    public static String parseDateToyyyyMMdd(String date) {
        // Fresh formatters are made on each call, since SimpleDateFormat keeps mutable state and
        // cannot be shared across threads; Locale.US keeps the digits ASCII.
        SimpleDateFormat in = new SimpleDateFormat("d/M/yyyy", Locale.US);
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Strict parsing rejects impossible dates such as 31/2/2024 instead of rolling them into
        // March; for example, 5/3/2024 becomes 2024-03-05.
        in.setLenient(false);
        try {
            // parse reads from the start and may ignore trailing text, so 5/3/2024xyz also yields
            // 2024-03-05.
            Date d = in.parse(date);
            return out.format(d);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /**
     * Adds a device contact with a mobile number. Returns whether the contact was written.
     */
    public static boolean savePhone(Activity activity, String name, String number, String email) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The first insert creates the raw contact; a null account type and name make it a local
        // device contact not tied to any sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        try {
            // The three inserts go to the contacts provider as one batch. A missing contacts
            // permission or a provider failure lands in the catch, and the method then reports
            // false.
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Field checks: an invalid field gets an error and the focus, and the check returns false.

    private static boolean fail(EditText editText, String message) {
        // Focus moves to the field so that its error popup shows and the user lands on the
        // problem.
        editText.setError(message);
        editText.requestFocus();
        return false;
    }

    private static boolean pass(EditText editText) {
        // Clearing the error removes a message left by an earlier failed check once the field is
        // valid.
        editText.setError(null);
        return true;
    }

    private static String text(EditText editText) {
        // Trimming makes whitespace-only input count as empty, and a null Editable reads as empty
        // rather than throwing.
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    public static boolean validName(EditText editText, Activity activity) {
        // Any non-blank text passes; there is no length or character rule.
        return text(editText).isEmpty() ? fail(editText, "Please enter name") : pass(editText);
    }

    public static boolean validContactNumber(EditText editText, Activity activity) {
        // matches needs the whole trimmed text to be exactly ten ASCII digits: " 9876543210 "
        // passes, while "98765 43210", "+919876543210" or nine digits fail.
        return text(editText).matches("\\d{10}")
                ? pass(editText) : fail(editText, "Please enter a valid 10 digit mobile number");
    }

    public static boolean validPassword(EditText editText, Activity activity) {
        return text(editText).isEmpty() ? fail(editText, "Please enter password") : pass(editText);
    }

    public static boolean validNote(EditText editText, Activity activity) {
        return text(editText).isEmpty() ? fail(editText, "Please enter note") : pass(editText);
    }

    public static boolean validNotes(EditText editText, Activity activity) {
        return text(editText).isEmpty() ? fail(editText, "Please enter reminder note") : pass(editText);
    }

    public static boolean validComment(EditText editText, Activity activity) {
        return text(editText).isEmpty() ? fail(editText, "Please enter comment") : pass(editText);
    }

    public static boolean validDateTime(EditText editText, Activity activity) {
        // Checks only that something was entered, not that it parses as a date or a time.
        return text(editText).isEmpty() ? fail(editText, "Please select date and time") : pass(editText);
    }
}
