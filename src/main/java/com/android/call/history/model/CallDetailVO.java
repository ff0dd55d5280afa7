/*
 * Holds the reply for one number's call history, parsed by field name: a page of calls, totals for
 * each call type, and the paging position. Renaming a field breaks the parsing of that key.
 */
package com.android.call.history.model;

import java.util.List;

/**
 * Reply of the calls of one number: the calls, paged, and a summary per call type.
 */
public class CallDetailVO {

    private String status;
    private List<Data_list> data_list;
    private List<Data_summary> data_summary;
    /**
     * Used with current_page to decide whether another page can be requested. Both stay 0 when the
     * keys are absent.
     */
    private int total_page;
    private int current_page;

    public String getStatus() {
        return status;
    }

    public List<Data_list> getData_list() {
        return data_list;
    }

    public List<Data_summary> getData_summary() {
        return data_summary;
    }

    public int getTotal_page() {
        return total_page;
    }

    public int getCurrent_page() {
        return current_page;
    }

    /** Count and duration of one call type. */
    public static class Data_summary {
        private String duration;
        /**
         * The only numeric value in the summary. duration stays text in whatever format the server
         * uses.
         */
        private int calls;
        private String type;

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public int getCalls() {
            return calls;
        }

        public void setCalls(int calls) {
            this.calls = calls;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /** One call. */
    public static class Data_list {
        private String call_type;
        /**
         * Date and time arrive as separate text fields, exactly as the server formats them.
         */
        private String call_date;
        private String call_time;
        private String duration;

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

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }
    }
}
