/*
 * Declares the Retrofit calls to the LMS server, each a form-encoded POST returning a typed Call
 * that the caller must execute or enqueue. One path often serves several methods: the "action"
 * field picks the server operation, and the other fields supply that operation's parameters. Most
 * lead and dashboard calls identify the user with warehouse_id, sales_id and auth_key, which the
 * app keeps in preferences after login. Paged lists take an int page, sent as its decimal text,
 * and reply with page counts in the VO.
 */
package com.android.call.history.api;

import com.android.call.history.core.Constant;
import com.android.call.history.model.AutoCallListVO;
import com.android.call.history.model.CallDetailVO;
import com.android.call.history.model.CallNoteVO;
import com.android.call.history.model.CallSummaryListVO;
import com.android.call.history.model.CustomerListVO;
import com.android.call.history.model.DashboardNewVO;
import com.android.call.history.model.GetCallDetailVO;
import com.android.call.history.model.GetCustomerCallVO;
import com.android.call.history.model.LMSDetailVO;
import com.android.call.history.model.LMSFilterVo;
import com.android.call.history.model.LMSListVO;
import com.android.call.history.model.LoginExecutiveVO;
import com.android.call.history.model.LoginWareHouseVO;
import com.android.call.history.model.SaveContactVO;
import com.android.call.history.model.SendCallRequestVO;
import com.android.call.history.model.StatusItemVo;
import com.android.call.history.model.WareHouseVo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The LMS server's calls, each a form post to the path that {@link Constant} names for it. The
 * "action" field tells the server which work to do on that path.
 */
public interface ApiListeners {

    /**
     * Takes only an action and returns the warehouses that the login screens offer.
     */
    @FormUrlEncoded
    @POST(Constant.WS_WAREHOUSE)
    Call<WareHouseVo> WareHouseList(@Field("action") String action);

    /**
     * Warehouse login: a type, a password and the chosen warehouse_id. It posts to the same path
     * as LoginExecutive but reads its reply as LoginWareHouseVO.
     */
    @FormUrlEncoded
    @POST(Constant.WS_LOGIN)
    Call<LoginWareHouseVO> Login(@Field("action") String action, @Field("type") String type,
                                 @Field("password") String password, @Field("warehouse_id") String warehouseId);

    /**
     * Executive login: the same path and type field as Login, with a mobile number added. The
     * reply is parsed as LoginExecutiveVO.
     */
    @FormUrlEncoded
    @POST(Constant.WS_LOGIN)
    Call<LoginExecutiveVO> LoginExecutive(@Field("action") String action, @Field("type") String type,
                                          @Field("mobile") String mobile, @Field("password") String password,
                                          @Field("warehouse_id") String warehouseId);

    @FormUrlEncoded
    @POST(Constant.WS_STATUS_LIST)
    Call<StatusItemVo> StatusList(@Field("action") String action);

    /**
     * Uploads one finished call with its device, SIM, lead, type, caller, duration, time, app
     * version and note. All values are sent as text, including duration and time.
     */
    @FormUrlEncoded
    @POST(Constant.WS_CALL_LOG)
    Call<SendCallRequestVO> SendCallRequest(@Field("action") String action, @Field("warehouse_id") String warehouseId,
                                            @Field("device_id") String deviceId, @Field("lead_no") String leadNo,
                                            @Field("sim_type") String simType, @Field("device_number") String deviceNumber,
                                            @Field("call_type") String callType, @Field("caller_number") String callerNumber,
                                            @Field("caller_name") String callerName, @Field("duration") String duration,
                                            @Field("time") String time, @Field("app_version") String appVersion,
                                            @Field("note") String note);

    /**
     * Saves a note against a call row identified by its server id.
     */
    @FormUrlEncoded
    @POST(Constant.WS_CALL_LOG)
    Call<CallNoteVO> CallNoteDashboard(@Field("action") String action, @Field("id") String id,
                                       @Field("note") String note);

    /**
     * Updates a lead on the leads path: new status_id, a comment, and a reminder given by
     * date_time and reminder_note.
     */
    @FormUrlEncoded
    @POST(Constant.WS_LEADS)
    Call<CallNoteVO> CallNoteLMSDetails(@Field("action") String action, @Field("warehouse_id") String warehouseId,
                                        @Field("sales_id") String salesId, @Field("auth_key") String authKey,
                                        @Field("lead_no") String leadNo, @Field("status_id") String statusId,
                                        @Field("comment") String comment, @Field("date_time") String dateTime,
                                        @Field("reminder_note") String reminderNote);

    /**
     * Stores a name for a mobile number against the logged-in executive and warehouse.
     */
    @FormUrlEncoded
    @POST(Constant.WS_LEADS)
    Call<SaveContactVO> SaveContact(@Field("action") String action, @Field("warehouse_id") String warehouseId,
                                    @Field("sales_id") String salesId, @Field("auth_key") String authKey,
                                    @Field("mobile") String mobile, @Field("name") String name);

    /**
     * Returns the lead list that the auto call feature dials through in order.
     */
    @FormUrlEncoded
    @POST(Constant.WS_AUTO_CALL_LIST)
    Call<AutoCallListVO> AutoCallList(@Field("action") String action, @Field("auth_key") String authKey,
                                      @Field("warehouse_id") String warehouseId, @Field("sales_id") String salesId);

    /**
     * A paged, filtered call log for a device_number. It can be narrowed by call_type, free-text
     * search and a date_title.
     */
    @FormUrlEncoded
    @POST(Constant.WS_CALL_LOG)
    Call<GetCallDetailVO> CallLog(@Field("action") String action, @Field("device_number") String deviceNumber,
                                  @Field("call_type") String callType, @Field("app_version") String appVersion,
                                  @Field("search") String search, @Field("date_title") String dateTitle,
                                  @Field("page") int page);

    /**
     * A paged list of one number's calls on this device, with a summary for each call type.
     */
    @FormUrlEncoded
    @POST(Constant.WS_CALL_LOG)
    Call<CallDetailVO> CallDetailLog(@Field("action") String action, @Field("device_number") String deviceNumber,
                                     @Field("call_number") String callNumber, @Field("page") int page);

    /**
     * Lead list without sales_id, narrowed by source and status. The overload below adds sales_id.
     * Retrofit tells them apart by their parameter lists.
     */
    @FormUrlEncoded
    @POST(Constant.WS_LEADS)
    Call<LMSListVO> LMS_List(@Field("action") String action, @Field("auth_key") String authKey,
                             @Field("warehouse_id") String warehouseId, @Field("source_id") String sourceId,
                             @Field("status_id") String statusId, @Field("page") int page);

    @FormUrlEncoded
    @POST(Constant.WS_LEADS)
    Call<LMSListVO> LMS_List(@Field("action") String action, @Field("auth_key") String authKey,
                             @Field("warehouse_id") String warehouseId, @Field("sales_id") String salesId,
                             @Field("source_id") String sourceId, @Field("status_id") String statusId,
                             @Field("page") int page);

    /**
     * Details of one lead, identified by lead_no. The reply is paged.
     */
    @FormUrlEncoded
    @POST(Constant.WS_LEADS)
    Call<LMSDetailVO> DetailList(@Field("action") String action, @Field("auth_key") String authKey,
                                 @Field("warehouse_id") String warehouseId, @Field("sales_id") String salesId,
                                 @Field("lead_no") String leadNo, @Field("device_number") String deviceNumber,
                                 @Field("page") int page);

    @FormUrlEncoded
    @POST(Constant.WS_CUSTOMER_LIST)
    Call<CustomerListVO> CustomerList(@Field("action") String action, @Field("auth_key") String authKey,
                                      @Field("warehouse_id") String warehouseId, @Field("sales_id") String salesId,
                                      @Field("page") int page);

    /**
     * A paged customer call log for a warehouse, narrowed by call_type and search.
     */
    @FormUrlEncoded
    @POST(Constant.WS_CALL_LOG)
    Call<GetCustomerCallVO> CallLogCustomerCallLog(@Field("action") String action, @Field("warehouse_id") String warehouseId,
                                                   @Field("call_type") String callType, @Field("search") String search,
                                                   @Field("page") int page);

    /**
     * Dashboard figures for the whole warehouse. The executive variant below also sends sales_id.
     */
    @FormUrlEncoded
    @POST(Constant.WS_CALL_SUMMARY)
    Call<DashboardNewVO> DashboardDetailWareHouse(@Field("action") String action, @Field("warehouse_id") String warehouseId,
                                                  @Field("auth_key") String authKey);

    @FormUrlEncoded
    @POST(Constant.WS_CALL_SUMMARY)
    Call<DashboardNewVO> DashboardDetailExecutive(@Field("action") String action, @Field("warehouse_id") String warehouseId,
                                                  @Field("sales_id") String salesId, @Field("auth_key") String authKey);

    /**
     * Totals for each call type for a device between start_date and end_date. Its rows feed
     * CallSummaryListAdapter.
     */
    @FormUrlEncoded
    @POST(Constant.WS_CALL_SUMMARY)
    Call<CallSummaryListVO> CallSummary(@Field("action") String action, @Field("device_number") String deviceNumber,
                                        @Field("start_date") String startDate, @Field("end_date") String endDate);

    /**
     * Returns the choices for the lead list filters.
     */
    @FormUrlEncoded
    @POST(Constant.WS_LMS_FILTER)
    Call<LMSFilterVo> LMSFilter(@Field("action") String action);
}
