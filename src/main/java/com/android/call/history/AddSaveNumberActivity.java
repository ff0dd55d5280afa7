/*
 * Collects a name and a phone number, saves them as a device contact and sends them to the server
 * as a lead. onCreate binds the views, sets up the toolbar and reads the number passed in by the
 * launching intent. The submit button then checks the name, shows the spinner and runs callAPI,
 * which writes the contact on the device before CAllApiSaveCall posts it. A server "ok" closes the
 * whole task, and every other outcome leaves the form open. getContactIds and deleteContact remove
 * device contacts that match a number and run callAPI again for each one removed.
 */
package com.android.call.history;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.call.history.constants.AppConstants;
import com.android.call.history.model.SaveContactVO;
import com.android.call.history.utils.CommonUtils;
import com.github.ybq.android.spinkit.SpinKitView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * apiListeners, the request credentials, closeKeyboard and the connectivity check used below come
 * from BaseActivity and are not declared in this class.
 */
public class AddSaveNumberActivity extends BaseActivity {

    public FrameLayout mHeaderLayout;
    private Toolbar mToolbar;
    private TextView mTvTitle;
    public Button btnSubmit;
    public EditText etName;
    public EditText etMobile;
    /**
     * Both stay empty strings unless the launching intent has extras. A key missing from those
     * extras gives null.
     */
    public String getName = "";
    public String getNumber = "";
    /**
     * Sent as the first argument of SaveContact and never changed in this class.
     */
    public String action = "save_as_lead";

    SpinKitView progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_save_number);
        findViews();
        setupToolbar();
        init();

    }

    public void init() {
        Intent intent = getIntent();
        // Only the number goes into a field; the name field is left for the user to fill.
        if (intent.getExtras() != null) {
            getName = intent.getExtras().getString(AppConstants.LAST_CALL_PERSON_NAME);
            getNumber = intent.getExtras().getString(AppConstants.LAST_CALL_PERSON_NUMBER);
            etMobile.setText(getNumber);

        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                submitForm();
            }
        });
    }

    private void findViews() {
        progress = findViewById(R.id.spin_kit);
        mHeaderLayout = findViewById(R.id.toolbar);
        mToolbar = mHeaderLayout.findViewById(R.id.tl_toolbar);
        mTvTitle = findViewById(R.id.toolbar_title);

        btnSubmit = findViewById(R.id.btnSubmit);
        etName = findViewById(R.id.etName);
        etMobile = findViewById(R.id.etMobile);

    }

    private void setupToolbar() {
        mTvTitle.setText(R.string.save_number);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home runs the same Back logic as the back key, then still passes the item on to the
        // superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            Back();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        Back();
    }

    public void Back() {
        // The shared static screen type is read at the moment of leaving. When it equals the
        // call-end type, finishAffinity closes this screen and the activities below it in the
        // task; otherwise only this screen closes.
        if (AppConstants.CALL_NOTE_SCREEN_TYPE.equalsIgnoreCase(AppConstants.CALL_NOTE_SCREEN_TYPE_CALL_END)) {
            finishAffinity();
        } else {
            finish();
        }

    }

    private void submitForm() {

        // A name that fails CommonUtils.validName stops here, before the spinner shows or anything
        // is saved.
        if (!CommonUtils.validName(etName, AddSaveNumberActivity.this)) {
            return;
        }
        progress.setVisibility(View.VISIBLE);
        callAPI();

    }


    public void callAPI() {
        // The device contact is written first, whatever the server call later does. Like the
        // server call, it uses the current text of the mobile field.
        CommonUtils.savePhone(AddSaveNumberActivity.this, etName.getText().toString().trim(), etMobile.getText().toString(), "");

        CAllApiSaveCall();
    }


    private void CAllApiSaveCall() {
        // The request is only sent when connected; the local save above has already happened
        // either way. Offline, the spinner is hidden and an alert says so.
        if (isNetConnected(AddSaveNumberActivity.this)) {
            // The name is trimmed but the number is sent exactly as typed, which matches what
            // savePhone stored.
            Call<SaveContactVO> saveContactCall = apiListeners.SaveContact(action, register_warehouse_id, sales_id, auth_key, etMobile.getText().toString(), etName.getText().toString().trim());
            saveContactCall.enqueue(new Callback<SaveContactVO>() {
                @Override
                public void onResponse(Call<SaveContactVO> call, Response<SaveContactVO> response) {
                    // Only an "ok" status shows the toast and closes the task. Any other status,
                    // an empty body or a failure hides the spinner and leaves the screen open; a
                    // refusal or a failure shows its message.
                    if (response.body() != null) {
                        if (response.body().getStatus().equalsIgnoreCase("ok")) {
                            Toast.makeText(AddSaveNumberActivity.this, getResources().getString(R.string.save_number_successfully), Toast.LENGTH_SHORT).show();
                            finishAffinity();
                        } else {
                            CommonUtils.showAlertDialog(AddSaveNumberActivity.this, response.body().getErrors());
                        }
                    }
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<SaveContactVO> call, Throwable t) {
                    progress.setVisibility(View.GONE);
                    // The throwable's message is shown as it is, then the stack trace is printed.
                    CommonUtils.showAlertDialog(AddSaveNumberActivity.this, t.getMessage());
                    t.printStackTrace();
                }
            });
        } else {
            progress.setVisibility(View.GONE);
            CommonUtils.showAlertNoInternetConnection(this);
        }
    }

    /**
     * Finds device contacts whose phone number matches Number through the PhoneLookup filter URI.
     * The number is URI-encoded so that characters such as a plus sign or spaces survive in the
     * path. Each match's name and id are logged and the contact is removed through deleteContact.
     * A null cursor means nothing is done.
     */
    public void getContactIds(Context context, String Number) {

        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(Number));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
        Cursor cursor =
                cr.query(uri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String contactName =
                        cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                String contactId =
                        cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                Log.d("AddSaveNumber", "contactMatch name: " + contactName);
                Log.d("AddSaveNumber", "contactMatch id: " + contactId);
                // deleteContact also runs callAPI after each removal. Two matching contacts
                // therefore lead to two device saves and two server requests, both built from the
                // current form.
                deleteContact(context, contactId);
            }
            cursor.close();
        }
    }

    /**
     * Looks the contact up by _ID to read its lookup key, then deletes it through the lookup URI.
     * An exception on a row, such as a missing column, is printed and the loop moves on to the
     * next row.
     */
    public void deleteContact(Context context, String localContactId) {
        ContentResolver cr = context.getContentResolver();
        String where = ContactsContract.Contacts._ID + " = ? ";
        String[] params = new String[]{localContactId};
        final Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, where, params, null);
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                try {
                    String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                    cr.delete(uri, null, null);
                    // Unlike submitForm, this path does not show the spinner before calling
                    // callAPI.
                    callAPI();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (cur != null) {
            cur.close();
        }
    }

}
