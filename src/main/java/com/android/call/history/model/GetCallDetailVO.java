/*
 * Describes one page of call history as a status, a list of date groups and two page counters.
 * Each group pairs a title with its calls. Each CallData is a mutable holder whose date, time,
 * duration, id and notes are all strings.
 */
package com.android.call.history.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the device call logs: calls grouped under date titles, paged.
 */
public class GetCallDetailVO {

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

    /** One call. */
    public static class CallData {
        private String call_type;
        /**
         * Date and time arrive as separate strings; nothing here parses or validates either of
         * them.
         */
        private String call_date;
        private String call_time;
        private String caller_name;
        private String caller_number;
        /**
         * Duration is text in whatever form the reply uses; parse it before any arithmetic.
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

        public String getCaller_name() {
            return caller_name;
        }

        public void setCaller_name(String caller_name) {
            this.caller_name = caller_name;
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
