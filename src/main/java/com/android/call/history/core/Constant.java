/*
 * Central string constants for the app. They cover a web-service base URL with endpoint names, a
 * key string, two database names and a table name.
 */
package com.android.call.history.core;

public class Constant {

    /**
     * Ends in a slash, and the endpoint values below have no leading slash, so one can be
     * concatenated straight onto this base.
     */
    public static final String WS_BASE_URL = "https://lms-host.example/api/lms/";
    public static final String WS_STATUS_LIST = "datas.php";
    public static final String WS_LOGIN = "login.php";
    public static final String WS_AUTO_CALL_LIST = "auto-call-list.php";
    public static final String WS_CUSTOMER_LIST = "customers.php";
    public static final String WS_CALL_LOG = "calls.php";
    public static final String WS_CALL_SUMMARY = "dashboard.php";
    public static final String WS_WAREHOUSE = "warehouse.php";
    public static final String WS_REGISTER = "register.php";
    /**
     * Holds the same path as WS_STATUS_LIST, so both constants name the one endpoint.
     */
    public static final String WS_LMS_FILTER = "datas.php";
    public static final String WS_CHECK_VERSION = "app.php";
    /**
     * The api.php entries already carry a query string, so any further parameter must be joined
     * with '&' rather than '?'.
     */
    public static final String WS_GET_CALL = "api.php?method=getdata";
    public static final String WS_ADD_CALL = "api.php?method=save";
    public static final String WS_GET_CITIES = "api.php?method=getcity";
    public static final String WS_SMS = "api.php?method=endcall_send_sms";
    public static final String WS_GET_FEEDBACK = "api.php?method=getfeedback";
    public static final String WS_LEADS = "leads.php";

    public static String IS_SEND_LOCAL_MSG= "IsSendMsgLocal";

    public static final String DB_NAME_OLD_GINNERS = "oldCallMonitorUser";
    public static final String DB_NAME = "newCallMonitorUser";

    public static final String TABLE_NAME_NOTE = "task";
}
