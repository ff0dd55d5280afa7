/*
 * Models one lead's detail reply as nested holders. The top level carries the status, the paging
 * counters and a single Data. Data holds one Lead_detail, one Client_detail and the lead's call
 * and item lists. Lead_detail, Client_detail and Data have getters only, so their fields can only
 * be filled reflectively, while Call_list and Item_list also have setters. Every value below the
 * top level is a string.
 */
package com.android.call.history.model;

import java.util.List;

/**
 * Reply of a lead's detail: the lead, its client, its calls and its items (items paged).
 */
public class LMSDetailVO {

    private String status;
    /**
     * Named for item pages. Both counters are plain ints and read 0 when absent, so a caller
     * comparing them sees equal values in that case.
     */
    private int total_item_pages;
    private int current_page;
    /**
     * A single object rather than a list. It stays null if the reply carried no data, so reading
     * nested parts through it needs a null check.
     */
    private Data data;

    public String getStatus() {
        return status;
    }

    public int getTotal_item_pages() {
        return total_item_pages;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public Data getData() {
        return data;
    }

    /** The lead with its client, calls and items. */
    public static class Data {
        private Lead_detail lead_detail;
        private Client_detail client_detail;
        /**
         * Either list stays null if never filled; the getters return the stored list itself.
         */
        private List<Call_list> call_list;
        private List<Item_list> item_list;

        public Lead_detail getLead_detail() {
            return lead_detail;
        }

        public Client_detail getClient_detail() {
            return client_detail;
        }

        public List<Call_list> getCall_list() {
            return call_list;
        }

        public List<Item_list> getItem_list() {
            return item_list;
        }
    }

    /** The lead itself. */
    public static class Lead_detail {
        /**
         * Names rather than ids: the source, status and warehouse arrive as display text.
         */
        private String source_name;
        private String status_name;
        private String warehouse_name;
        private String sales_person;
        /**
         * The lead total is text; parse it before any arithmetic or comparison.
         */
        private String total;
        private String date;

        public String getSource_name() {
            return source_name;
        }

        public String getStatus_name() {
            return status_name;
        }

        public String getWarehouse_name() {
            return warehouse_name;
        }

        public String getSales_person() {
            return sales_person;
        }

        public String getTotal() {
            return total;
        }

        public String getDate() {
            return date;
        }
    }

    /** The lead's client. */
    public static class Client_detail {
        private String name;
        private String mobile;
        private String address;
        /**
         * The pincode is kept as a string, so any leading zeros survive.
         */
        private String pincode;
        private String city;
        private String state;

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        public String getPincode() {
            return pincode;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }
    }

    /** One call with the lead's client. */
    public static class Call_list {
        private String call_type;
        /**
         * Date and time are separate strings here, and nothing parses them.
         */
        private String date;
        private String caller_name;
        /**
         * The number field is named caller_no here, while the other call holders use
         * caller_number; any name-based mapping follows the field name.
         */
        private String caller_no;
        private String duration;
        private String time;

        public String getCall_type() {
            return call_type;
        }

        public void setCall_type(String call_type) {
            this.call_type = call_type;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getCaller_name() {
            return caller_name;
        }

        public void setCaller_name(String caller_name) {
            this.caller_name = caller_name;
        }

        public String getCaller_no() {
            return caller_no;
        }

        public void setCaller_no(String caller_no) {
            this.caller_no = caller_no;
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

    /** One item of the lead's order. */
    public static class Item_list {
        private String sku;
        /**
         * Quantity, rate, weight and total are all text. Any check that total equals qty times
         * rate needs parsing, and nothing here does that.
         */
        private String qty;
        private String rate;
        private String weight;
        private String total;

        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public String getQty() {
            return qty;
        }

        public void setQty(String qty) {
            this.qty = qty;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }
    }
}
