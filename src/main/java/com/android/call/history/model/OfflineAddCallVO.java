/*
 * Queues a call for later sending as one mutable row. Besides the call's own number, name, type,
 * duration and time, each row stores the action name, the auth key, the warehouse and sales ids,
 * the lead number and the device number. Each row therefore carries its request context with it.
 */
package com.android.call.history.model;

/**
 * A call kept in the Room table OfflineAddCallVO while there is no network, sent later.
 * ids is the table's primary key (0 lets SQLite assign one); TaskDao_Impl maps the columns.
 */
public class OfflineAddCallVO {

    /**
     * An int row key, distinct from the string id field; one identifies the stored row, and the
     * other is just another stored value.
     */
    private int ids;
    private String id;
    private String caller_name;
    /**
     * Stored on each row, so rows with different actions can share one table.
     */
    private String action;
    /**
     * Stored per row, so a queued call keeps whatever key was set when it was queued, even if the
     * session changes later.
     */
    private String api_auth_key;
    private String wh_id;
    private String sales_id;
    private String lead_no;
    private String device_number;
    /**
     * Type, duration and time are strings copied as given; nothing here normalizes them.
     */
    private String call_type;
    private String caller_number;
    private String duration;
    private String time;

    public int getIds() {
        return ids;
    }

    public void setIds(int ids) {
        this.ids = ids;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaller_name() {
        return caller_name;
    }

    public void setCaller_name(String caller_name) {
        this.caller_name = caller_name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getApi_auth_key() {
        return api_auth_key;
    }

    public void setApi_auth_key(String api_auth_key) {
        this.api_auth_key = api_auth_key;
    }

    public String getWh_id() {
        return wh_id;
    }

    public void setWh_id(String wh_id) {
        this.wh_id = wh_id;
    }

    public String getSales_id() {
        return sales_id;
    }

    public void setSales_id(String sales_id) {
        this.sales_id = sales_id;
    }

    public String getLead_no() {
        return lead_no;
    }

    public void setLead_no(String lead_no) {
        this.lead_no = lead_no;
    }

    public String getDevice_number() {
        return device_number;
    }

    public void setDevice_number(String device_number) {
        this.device_number = device_number;
    }

    public String getCall_type() {
        return call_type;
    }

    public void setCall_type(String call_type) {
        this.call_type = call_type;
    }

    public String getCaller_number() {
        return caller_number;
    }

    public void setCaller_number(String caller_number) {
        this.caller_number = caller_number;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
