/*
 * Drives the executive's auto call: the lead list loaded into AppConstants.dataArrayListAutoCall,
 * the slider that opens a bottom sheet counting down to each call, skip, cancel, close and
 * refresh, the end-of-list alert, the feedback screen after a call, and the refusal for a
 * warehouse login. Time is moved by idling the main looper for set spans, so countdowns run
 * without real waiting. The list position and screen flags are static in AppConstants and carry
 * across screens. That is why each test logs in and opens the list through openAutoCall before
 * sliding.
 */
package com.android.call.history;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.android.call.history.constants.AppConstants;
import com.chinalwb.slidetoconfirmlib.SlideToConfirm;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AutoCallTest extends LmsScreensBase {

    /**
     * The default zone as the test class found it; afternoonZone changes it and restoreTimeZone
     * puts it back after each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Opens the auto call from the dashboard's navigation, as the executive does. */
    private AutoCallUpdateNoteActivity openAutoCall() throws Exception {
        // A fresh dashboard is built each time; its menu action starts the auto call screen, whose
        // intent is then launched.
        DashboardActivity dashboard = launch(DashboardActivity.class);
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_auto_call, 0);
        AutoCallUpdateNoteActivity auto = launch(AutoCallUpdateNoteActivity.class, started(dashboard));
        // The list counts as loaded once it holds the four leads the server sends.
        waitFor(() -> AppConstants.dataArrayListAutoCall.size() == 4);
        // getNextStartedActivity removes one intent per call, so the empty loop drains the queue
        // and later checks see only what the auto call screen starts afterwards.
        while (started(auto) != null) { // forget the screens started so far (login, dashboard)
        }
        return auto;
    }

    /** Drags the slider's thumb from the left to the right end and lifts. */
    private static void slide(SlideToConfirm slider) {
        // Starts one pixel inside the left padding at half height and ends at the full width; the
        // end point is given twice before the lift.
        float y = slider.getHeight() / 2f, end = slider.getWidth();
        drag(slider, new float[][]{{slider.getPaddingLeft() + 1, y}, {end, y}, {end, y}});
    }

    private static void advance(long millis) {
        // Moves the main looper's clock forward by the span, firing every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String sheetText(int id) {
        return ((android.widget.TextView) sheetView(id)).getText().toString();
    }

    private static View sheetView(int id) {
        // The bottom sheet is the latest dialog, so its views are looked up there.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void slidingShowsTheNextLeadCountsDownAndDials() throws Exception {
        loginAsExecutive();
        AutoCallUpdateNoteActivity auto = openAutoCall();
        assertEquals("4 calls in the list", auto.tvTotalCalls.getText().toString());
        assertEquals("Start Auto Call", text(auto, R.id.toolbar_title));

        slide(auto.slideToConfirm);
        assertEquals(View.GONE, auto.slideToConfirm.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        int[] rows = {R.id.tvMobile, R.id.tvName, R.id.tvLeadNO, R.id.tvSource, R.id.tvStatus, R.id.tvCity, R.id.tvPinCode, R.id.tvTotal};
        // Expected texts as the sheet shows them, with a leading space on all but the number.
        String[] shown = {"9825011111", " Meera Joshi", " 1001", " Website", " New", " Ahmedabad", " 380015", " 9720.00"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(shown[i], sheetText(rows[i]));
        }

        // The default countdown reads 5 half a second in; nothing is dialled at 4.5 s, and the
        // call has started by 5.5 s.
        advance(500);
        assertEquals("5", sheetText(R.id.tvSecond));
        advance(4000);
        assertNull(shadowOf(auto).peekNextStartedActivity());
        advance(1000);
        Intent call = started(auto);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9825011111", call.getData().toString());
        // The position has moved past the lead just dialled, from 0 to 1.
        assertEquals(1, AppConstants.positionAutoCall);
        // The auto call features stay on and the screen finishes while the call runs.
        assertTrue(AppConstants.IS_START_AUTO_FEATURES && auto.isFinishing());
    }

    @Test
    public void skipCancelStoredDelayRefreshAndTheEndAlert() throws Exception {
        loginAsExecutive();
        // Stored before the screen opens, so the two-second delay applies from the start; the
        // skips below come one second apart, inside it, so no call fires between them.
        Pref.setValue(app, AppConstants.AUTO_CALL_DELAY_SECOND, "2");
        AutoCallUpdateNoteActivity auto = openAutoCall();

        slide(auto.slideToConfirm);
        advance(500);
        sheetView(R.id.btnCancel).performClick(); // the slider comes back and nothing is dialled
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, auto.slideToConfirm.getVisibility());
        // Ten seconds is past any countdown here, so a pending call would have started by now.
        advance(10000);
        assertNull(shadowOf(auto).peekNextStartedActivity());

        slide(auto.slideToConfirm);
        advance(500);
        sheetView(R.id.btnSkips).performClick();
        advance(1000);
        assertEquals("9825022222", sheetText(R.id.tvMobile));
        assertEquals(1, AppConstants.positionAutoCall);
        sheetView(R.id.iv_close).performClick(); // closed during its countdown: no call either
        advance(10000);
        assertNull(shadowOf(auto).peekNextStartedActivity());

        // The refresh icon reloads the list from its start, without doubling it.
        auto.ivSyncData.performClick();
        assertEquals("Call List Refresh Successfully!!", ShadowToast.getTextOfLatestToast());
        // The position goes back to 0 at once; the reloaded list arrives later through the server.
        assertEquals(0, AppConstants.positionAutoCall);
        waitFor(() -> AppConstants.dataArrayListAutoCall.size() == 4);
        // One more idle after four leads are seen, so a second append would show as more than
        // four.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, AppConstants.dataArrayListAutoCall.size());

        auto.slideToConfirm.setVisibility(View.VISIBLE);
        slide(auto.slideToConfirm);
        // Four skips walk past every lead of the list, each within the two-second delay.
        for (int i = 0; i < 4; i++) {
            advance(1000);
            sheetView(R.id.btnSkips).performClick();
        }
        advance(500);
        // Half a second after the last skip, the end alert shows instead of another lead, and no
        // call follows it.
        assertEquals("Calls list completed", alertMessage());
        advance(10000);
        assertNull(shadowOf(auto).peekNextStartedActivity());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DashboardActivity.class.getName(), started(auto).getComponent().getClassName());
        assertTrue(auto.isFinishing());

        // The stored delay (2 s) replaces the default one.
        AutoCallUpdateNoteActivity again = openAutoCall();
        slide(again.slideToConfirm);
        advance(2600);
        assertEquals("tel:9825011111", started(again).getData().toString());
    }

    @After
    public void restoreTimeZone() {
        // The default zone is JVM-wide, so leaving the afternoon zone in place would shift the
        // clock of later tests.
        TimeZone.setDefault(zone);
    }

    /** A zone where it is now mid-afternoon, where a 12-hour clock's hour is not the day's hour. */
    private static TimeZone afternoonZone() {
        // Hours to add to UTC to reach 15:00 local time. For example, at 10 UTC this gives (15 -
        // 10 + 24) % 24 = 5; at 22 UTC it gives 17, which the next line turns into -7.
        int offset = (15 - LocalTime.now(ZoneOffset.UTC).getHour() + 24) % 24;
        // Offsets above 14 wrap to their negative, which keeps the range at -9 to 14 hours; all of
        // these exist as Etc zones.
        offset = offset > 14 ? offset - 24 : offset;
        // Etc zone names invert the sign: Etc/GMT-5 is five hours ahead of UTC, so an offset of 5
        // needs the minus name.
        return TimeZone.getTimeZone(offset >= 0 ? "Etc/GMT-" + offset : "Etc/GMT+" + -offset);
    }

    @Test
    public void afterTheCallTheFeedbackScreenSavesTheStatusAndOffersTheNextLead() throws Exception {
        // Set before login so that every screen reads the afternoon clock.
        TimeZone.setDefault(afternoonZone());
        loginAsExecutive();
        AutoCallUpdateNoteActivity auto = openAutoCall();
        slide(auto.slideToConfirm);
        // Six seconds passes the default countdown, so the first lead has been dialled.
        advance(6000);
        assertEquals(1, AppConstants.positionAutoCall);

        AppConstants.IS_OPEN_AUTO_START_CALL_DESIGN = false; // opened again once the call ends
        // Launched without extras: the screen shows the lead just dialled, the one before the
        // current position.
        AutoCallUpdateNoteActivity feedback = launch(AutoCallUpdateNoteActivity.class);
        assertEquals(View.VISIBLE, feedback.RLFeedbackScreen.getVisibility());
        assertEquals(View.GONE, feedback.RLStartCallDesign.getVisibility());
        assertEquals("Lead No.: 1001", feedback.tvLMSLeadNo.getText().toString());
        assertEquals("Meera Joshi", feedback.tvName.getText().toString());
        assertEquals("9825011111", feedback.tvCallNo.getText().toString());
        Spinner status = feedback.findViewById(R.id.spinner_status);
        // The selection below needs the status spinner's adapter, which comes once its list
        // arrives.
        waitFor(() -> status.getAdapter() != null);

        feedback.btnWhatsApp.performClick();
        // The sheet's WhatsApp choice opens a chat in the com.whatsapp package, with the lead's
        // number and an empty text.
        sheetView(R.id.ivWhatsApp).performClick();
        Intent chat = started(feedback);
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=+919825011111&text=", chat.getData().toString());

        feedback.onBackPressed(); // unsaved: asks first
        // With nothing saved, back shows a confirm alert; its negative button keeps the screen
        // open.
        assertEquals(feedback.getString(R.string.call_status_update), alertMessage());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(feedback.isFinishing());

        // Validation checks the comment first: an empty comment stops the submit before anything
        // else is checked.
        feedback.btnSubmit.performClick();
        assertEquals("Please enter comment", feedback.etComment.getError());
        // Index 5 is the NoReply status: it shows the date, time and reminder fields and is saved
        // as StatusID "6".
        status.setSelection(5); // NoReply
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, feedback.LLDateTimeNote.getVisibility());
        feedback.etComment.setText("No answer");
        feedback.btnSubmit.performClick();
        assertEquals("Please select date and time", feedback.etDateTime.getError());
        feedback.etDateTime.performClick();
        // The first positive button closes the date picker and opens the time picker; the second
        // accepts the time.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE); // the time picker starts at the hour of the day
        // Hour 15 or 16 on the 24-hour clock: in the afternoon zone it is 15, or 16 if the hour
        // turns during the test, where a 12-hour clock would give 3 or 4.
        assertTrue(feedback.etDateTime.getText().toString().matches("\\d+-\\d+-\\d{4} 1[56]:\\d+:00"));
        feedback.btnSubmit.performClick();
        assertEquals("Please enter reminder note", feedback.etReminderNote.getError());
        feedback.etReminderNote.setText("Try in the evening");
        feedback.btnSubmit.performClick();

        // isUpdateAPICall turns true once the server has taken the status.
        waitFor(() -> feedback.isUpdateAPICall);
        assertEquals(View.VISIBLE, feedback.RLStartCallDesign.getVisibility());
        assertEquals("", feedback.etComment.getText().toString());
        // After saving, the screen returns to the start-call layout and the sheet offers the
        // second lead.
        assertEquals("9825022222", sheetText(R.id.tvMobile));
        assertEquals("6", feedback.StatusID);
        feedback.onBackPressed(); // saved: leaves at once
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void onlyAnExecutiveRunsTheAutoCall() throws Exception {
        loginAsWarehouse();
        // The flag the auto call screen is opened with; the refusal clears it.
        AppConstants.IS_OPEN_AUTO_START_CALL_DESIGN = true;
        AutoCallUpdateNoteActivity auto = launch(AutoCallUpdateNoteActivity.class);
        assertEquals("Please login first", alertMessage());
        assertFalse(AppConstants.IS_OPEN_AUTO_START_CALL_DESIGN);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button sends the user to the login choice screen and finishes this one.
        assertEquals(LoginTitleActivity.class.getName(), started(auto).getComponent().getClassName());
        assertTrue(auto.isFinishing());
    }
}
