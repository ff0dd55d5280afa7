/*
 * Holds the string keys and values that screens, preferences and the server must agree on, plus a
 * few mutable static fields. Those statics pass state between screens for the life of the process.
 * Nothing synchronizes them, and they reset to their initial values whenever the process restarts.
 */
package com.android.call.history.constants;

import android.widget.ImageView;

import com.android.call.history.BuildConfig;
import com.android.call.history.model.AutoCallListVO;

import java.util.ArrayList;

/**
 * Shared keys, fixed values and the little process-wide state the screens hand to each other.
 */
public class AppConstants {

    // Server values: the API takes these strings as they are.
    public static final String APP_VERSION_CODE = String.valueOf(BuildConfig.VERSION_CODE);
    /**
     * An action value posted in the "action" field of ApiListeners calls.
     */
    public static final String FRAGMENT_API_CALL_ACTION = "get_device_call_logs_v2";

    /**
     * DeviceCallLogFragment.callType only ever returns INCOMING, OUTGOING, MISSED or REJECTED. ALL
     * and the last two types come from other sources.
     */
    public static final String CALL_TYPE_ALL = "ALL";
    public static final String CALL_TYPE_INCOMING = "INCOMING";
    public static final String CALL_TYPE_OUTGOING = "OUTGOING";
    public static final String CALL_TYPE_MISSED = "MISSED";
    public static final String CALL_TYPE_REJECTED = "REJECTED";
    public static final String CALL_TYPE_NEVER_ATTENDED = "NEVER_ATTENDED";
    /**
     * The server receives the value "NOT_PICKED_BY_CLIENT". The constant's name is only used in
     * Java.
     */
    public static final String CALL_TYPE_NOT_PICK_BY_CLIENT = "NOT_PICKED_BY_CLIENT";

    // Values stored under LOGIN_TYPE.
    public static final String LOGIN_AS_A_WARE_HOUSE = "warehouse";
    /**
     * Matches stored or compared under LOGIN_TYPE must use these exact strings.
     */
    public static final String LOGIN_AS_A_EXECUTIVE = "executive";
    public static final String LOGIN_SKIP = "skip";

    // Modes of AddCallNoteActivity.
    public static String CALL_NOTE_SCREEN_TYPE = "";
    public static final String CALL_NOTE_SCREEN_TYPE_CALL_END = "call_end";
    public static final String CALL_NOTE_SCREEN_TYPE_DASHBOARD = "dashboard";
    public static final String CALL_NOTE_SCREEN_TYPE_LMS_DETAIL = "lms_detail";

    // Whole seconds before the auto call dials, when AUTO_CALL_DELAY_SECOND is not set.
    public static final String DEFAULT_CALL_DELAY_SECOND = "5";

    // Preference keys.
    public static final String SERVER_URL = "server_url";
    /**
     * These are storage keys. Renaming one leaves any value saved under the old key unread.
     */
    public static final String ISLOGGEDIN = "is_logged_in";
    public static final String LOGIN_TYPE = "login_type";
    public static final String AUTH_KEY = "auth_key";
    public static final String SALES_ID = "sales_id";
    public static final String LOGIN_WH_WAREHOUSE_ID = "login_wh_warehouse_id";
    public static final String LOGIN_WH_WAREHOUSE_LABEL = "login_wh_warehouse_label";
    public static final String LOGIN_EXEC_WAREHOUSE_ID = "login_exec_warehouse_id";
    public static final String LOGIN_EXEC_WAREHOUSE_NAME = "login_exec_warehouse_name";
    public static final String LOGIN_EXEC_NAME = "login_exec_name";
    public static final String LOGIN_EXEC_MOBILE = "login_exec_mobile";
    public static final String REGISTER_WH_ID = "register_wh_id";
    public static final String PREF_USER_MOBILE_NO_1 = "user_mobile_no_1";
    public static final String PREF_LEAD_NO = "pref_lead_no";
    public static final String SELECT_SIM = "select_sim";
    public static final String AUTO_CALL_DELAY_SECOND = "auto_call_delay_second";

    // Intent extra keys.
    public static final String CALL_SUMMARY_NAME = "call_summary_name";
    /**
     * CallSummaryListAdapter writes the call type under this key and the title under
     * CALL_SUMMARY_NAME.
     */
    public static final String CALL_SUMMARY_TYPE = "call_summary_type";
    public static final String DASHBOARD_CALL_NAME = "dashboard_call_name";
    public static final String DASHBOARD_CALL_NUMBER = "dashboard_call_number";
    public static final String LAST_CALL_PERSON_NAME = "last_call_person_name";
    public static final String LAST_CALL_PERSON_NUMBER = "last_call_person_number";
    public static final String LAST_CALL_PERSON_CALL_TYPE = "last_call_person_call_type";
    public static final String LAST_CALL_PERSON_CALL_DURATION = "last_call_person_call_duration";
    public static final String LAST_CALL_PERSON_CALL_TIME = "last_call_person_call_time";
    public static final String LAST_CALL_SIM_TYPE = "last_call_sim_type";
    public static final String LMS_PERSON_LEAD_NO = "lms_person_lead_no";
    public static final String LMS_PERSON_STATUS = "lms_person_status";
    public static final String LMS_PERSON_TOTAL = "lms_person_total";
    public static final String SOURCE_ID = "source_id";
    public static final String STATUS_ID = "status_id";
    public static final String STATUS_NAME = "status_name";

    // State shared between screens.
    public static String DASHBOARD_ROW_ID = "";
    /**
     * Set by one screen and read by another. A screen that reads it without a prior write sees ""
     * or a stale value.
     */
    public static String DASHBOARD_ROW_NOTE = "";
    public static String UPDATED_LEAD_NO = "";
    public static String DEVICE_NAME = "";
    /**
     * Process-wide switches. Each one stays as set until some code resets it or the process ends.
     */
    public static boolean IS_OPEN_AUTO_START_CALL_DESIGN = false;
    public static boolean IS_OPEN_LMS_SCREEN = false;
    public static boolean IS_START_AUTO_FEATURES = false;
    public static boolean IS_UPDATE_LMS_NOTE_AND_STATUS = false;

    // Auto call: the executive's lead list and the index of the next lead to dial.
    public static ArrayList<AutoCallListVO.Data> dataArrayListAutoCall = new ArrayList<>();
    /**
     * The index into dataArrayListAutoCall. It can only be used while it is below that list's
     * size.
     */
    public static int positionAutoCall = 0;

    // Toolbar icons of the dashboard; null until DashboardActivity sets them.
    public static ImageView ivSyncDataGlobal;
    /**
     * Static references. Every user must handle null before DashboardActivity has assigned them.
     */
    public static ImageView ivLocalSyncData;
}
