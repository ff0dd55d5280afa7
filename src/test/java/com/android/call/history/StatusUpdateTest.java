package com.android.call.history;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.android.call.history.constants.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatusUpdateTest extends LmsScreensBase {

    @Test
    public void executiveUpdatesALeadStatusWithReminderAndTheDetailShowsIt() throws Exception {
        loginAsExecutive();
        ActivityController<LMSDetailActivity> controller = Robolectric.buildActivity(LMSDetailActivity.class,
                new Intent(app, LMSDetailActivity.class).putExtra("Lead_no", "1003").putExtra("customer_name", "Sunita Rao")).setup();
        LMSDetailActivity detail = controller.get();
        waitFor(() -> detail.tvStatus.getText().toString().equals(": Follow Up"));
        assertEquals(View.VISIBLE, detail.ivCallNote.getVisibility());
        detail.ivCallNote.performClick();
        Intent open = started(detail);
        assertEquals(AddCallNoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(AppConstants.CALL_NOTE_SCREEN_TYPE_LMS_DETAIL, AppConstants.CALL_NOTE_SCREEN_TYPE);

        AddCallNoteActivity note = launch(AddCallNoteActivity.class, open);
        Spinner status = note.findViewById(R.id.spinner_status);
        waitFor(() -> status.getAdapter() != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(7, status.getCount());
        assertEquals("Follow Up", status.getSelectedItem());
        assertEquals("3", note.StatusID);
        assertEquals(View.VISIBLE, note.LLLMSDetail.getVisibility());
        assertEquals("Sunita Rao", note.tvName.getText().toString());
        assertEquals("9825033333", note.tvCallNo.getText().toString());
        assertEquals("Lead No.: 1003", note.tvLMSLeadNo.getText().toString());

        note.btnSubmit.performClick();
        assertEquals("Please enter comment", note.etComment.getError());

        status.setSelection(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("5", note.StatusID); // OnHold
        note.etComment.setText("Client travelling");
        note.btnSubmit.performClick();
        assertTrue(note.etReminderNote.getError() != null);
        note.etReminderNote.setText("Call after the trip");
        note.btnSubmit.performClick();
        assertEquals("Reminder date and time is required.", alertMessage());

        note.etDateTime.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE); // date
        clickDialogButton(DialogInterface.BUTTON_POSITIVE); // time
        assertTrue(note.etDateTime.getText().toString().matches("\\d{1,2}-\\d{1,2}-\\d{4} \\d{1,2}:\\d{1,2}:00"));
        note.btnSubmit.performClick();
        waitFor(note::isFinishing);
        assertEquals("Status updated successfully", ShadowToast.getTextOfLatestToast());

        controller.pause().resume();
        waitFor(() -> detail.tvStatus.getText().toString().equals(": OnHold"));
        assertFalse(AppConstants.IS_UPDATE_LMS_NOTE_AND_STATUS);
    }

    @Test
    public void aPlainStatusNeedsOnlyTheComment() throws Exception {
        loginAsExecutive();
        AppConstants.CALL_NOTE_SCREEN_TYPE = AppConstants.CALL_NOTE_SCREEN_TYPE_LMS_DETAIL;
        AddCallNoteActivity note = launch(AddCallNoteActivity.class, new Intent(app, AddCallNoteActivity.class)
                .putExtra(AppConstants.LMS_PERSON_LEAD_NO, "1001").putExtra(AppConstants.LMS_PERSON_STATUS, "New"));
        Spinner status = note.findViewById(R.id.spinner_status);
        waitFor(() -> status.getAdapter() != null);
        status.setSelection(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        note.etComment.setText("Order placed");
        note.btnSubmit.performClick();
        waitFor(note::isFinishing);
        assertEquals("1001", AppConstants.UPDATED_LEAD_NO);
    }
}
