/*
 * Loads the stored session and the device id into public fields during onCreate, then builds the
 * Retrofit client whose ApiListeners proxy subclasses use for every server call. Subclasses must
 * call super.onCreate before they touch these fields or apiListeners, because both are filled
 * there and nowhere else. closeKeyboard and isNetConnected are small helpers the screens share.
 */
package com.android.call.history;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.android.call.history.api.ApiListeners;
import com.android.call.history.constants.AppConstants;
import com.android.call.history.core.Constant;
import com.android.call.history.utils.CommonUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Parent of the app's activities: loads the session from preferences and builds the server API
 * once per screen. Every field is non-null after onCreate, so subclasses may call
 * equalsIgnoreCase on them right after super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Retrofit proxy for the server; it is null until onCreate has run.
     */
    public ApiListeners apiListeners;
    public String auth_key = "";
    public String sales_id = "";
    public String register_warehouse_id = "";
    public String register_device_id = "";
    public String mobileNoSelect = "";
    public String login_wh_warehouse_id = "";
    public String login_exec_warehouse_id = "";
    public String login_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every key falls back to "", so a setting that was never stored reads as an empty string
        // rather than null.
        login_type = Pref.getValue(this, AppConstants.LOGIN_TYPE, "");
        sales_id = Pref.getValue(this, AppConstants.SALES_ID, "");
        login_wh_warehouse_id = Pref.getValue(this, AppConstants.LOGIN_WH_WAREHOUSE_ID, "");
        login_exec_warehouse_id = Pref.getValue(this, AppConstants.LOGIN_EXEC_WAREHOUSE_ID, "");
        auth_key = Pref.getValue(this, AppConstants.AUTH_KEY, "");
        mobileNoSelect = Pref.getValue(this, AppConstants.PREF_USER_MOBILE_NO_1, "");
        register_warehouse_id = Pref.getValue(this, AppConstants.REGISTER_WH_ID, "");

        // ANDROID_ID can be null, so "" is stored in its place to keep the field non-null.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        register_device_id = androidId != null ? androidId : "";

        // The server address is a setting, so tests and the start point can aim it elsewhere.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Pref.getValue(this, AppConstants.SERVER_URL, Constant.WS_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Retrofit's baseUrl rejects a URL whose path does not end in "/", so a stored SERVER_URL
        // must keep that form or onCreate throws while building the client.
        apiListeners = retrofit.create(ApiListeners.class);
    }

    /**
     * Hides the soft keyboard from the focused view; does nothing when no view has focus.
     */
    public void closeKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard on screen when it was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Instance wrapper so subclasses and their fragments can check the network through the
     * activity; the check itself is done in CommonUtils.
     */
    public boolean isNetConnected(Context context) {
        return CommonUtils.isNetConnected(context);
    }
}
