/*
 * Describes one page of customer call history as a status, a list of date groups and two page
 * counters. Each group pairs a title with its calls. Each CallData records which staff member and
 * device made the call, with the date, time, duration, id and notes all kept as strings.
 */
package com.android.call.history.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the customer call logs: calls grouped under date titles, paged.
 */
public class GetCustomerCallVO {

    private String status;
    private List<Data> data;
    /**
     * Plain ints that read 0 when absent; comparing current_page against total_page tells a caller
     * whether another page exists.
     */
    private int total_page;
    private int current_page;

    public String getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    public int getTotal_page() {
        return total_page;
    }

    public int getCurrent_page() {
        return current_page;
    }

    /** One date group. */
    public static class Data {
        private String title;
        /**
         * Stays null if never filled, so a group without a calls list needs a null check before it
         * is iterated.
         */
        private List<CallData> callData;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<CallData> getCallData() {
            return callData;
        }

        /**
         * Accepts only an ArrayList, while the getter returns a List; the list is kept by
         * reference, not copied.
         */
        public void setCallData(ArrayList<CallData> callData) {
            this.callData = callData;
        }
    }

    /** One call made by a staff device. */
    public static class CallData {
        private String call_type;
        /**
         * Date and time arrive as separate strings; nothing here parses or validates either of
         * them.
         */
        private String call_date;
        private String call_time;
        /**
         * Identifies the staff member and the device that made the call, in place of the caller
         * fields of GetCallDetailVO.CallData.
         */
        private String staff_name;
        private String device_number;
        /**
         * Duration is text; parse it before any arithmetic.
         */
        private String duration;
        private String id;
        private String notes;

        public String getCall_type() {
            return call_type;
        }

        public void setCall_type(String call_type) {
            this.call_type = call_type;
        }

        public String getCall_date() {
            return call_date;
        }

        public void setCall_date(String call_date) {
            this.call_date = call_date;
        }

        public String getCall_time() {
            return call_time;
        }

        public void setCall_time(String call_time) {
            this.call_time = call_time;
        }

        public String getStaff_name() {
            return staff_name;
        }

        public void setStaff_name(String staff_name) {
            this.staff_name = staff_name;
        }

        public String getDevice_number() {
            return device_number;
        }

        public void setDevice_number(String device_number) {
            this.device_number = device_number;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNotes() {
            return notes;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }
    }
}
