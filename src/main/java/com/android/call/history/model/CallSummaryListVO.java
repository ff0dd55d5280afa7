/*
 * Wraps a status string and a list of totals, one per call type. Each Data row is a mutable holder
 * whose counts and durations arrive as text rather than as numbers.
 */
package com.android.call.history.model;

import java.util.List;

/**
 * Reply of the call summary: totals per call type.
 */
public class CallSummaryListVO {

    private String status;
    /**
     * Stays null if never filled; getData returns the stored list itself, not a copy.
     */
    private List<Data> data;

    public String getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    /** Totals of one call type. */
    public static class Data {
        private String call_type;
        private String call_type_title;
        /**
         * Counts and durations are strings, so summing or sorting them needs parsing, and a
         * non-numeric value fails only at that point.
         */
        private String total_calls;
        private String total_duration;

        public String getCall_type() {
            return call_type;
        }

        public void setCall_type(String call_type) {
            this.call_type = call_type;
        }

        public String getCall_type_title() {
            return call_type_title;
        }

        public void setCall_type_title(String call_type_title) {
            this.call_type_title = call_type_title;
        }

        public String getTotal_calls() {
            return total_calls;
        }

        public void setTotal_calls(String total_calls) {
            this.total_calls = total_calls;
        }

        public String getTotal_duration() {
            return total_duration;
        }

        public void setTotal_duration(String total_duration) {
            this.total_duration = total_duration;
        }
    }
}
