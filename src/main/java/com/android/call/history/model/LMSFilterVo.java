/*
 * Lists named date ranges as mutable Data rows, next to the reply's status. Each row has a title,
 * a start date, an end date and a separate printable date string.
 */
package com.android.call.history.model;

import java.util.List;

/**
 * Reply of the summary date filters.
 */
public class LMSFilterVo {

    private String status;
    private List<Data> data;

    public String getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    /** One named date range. */
    public static class Data {
        private String title;
        /**
         * Start and end are strings; nothing here parses them or checks that the start comes
         * before the end.
         */
        private String start_date;
        private String end_date;
        /**
         * A display form kept apart from the two range bounds, so showing it needs no date
         * formatting.
         */
        private String print_date;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getStart_date() {
            return start_date;
        }

        public void setStart_date(String start_date) {
            this.start_date = start_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public String getPrint_date() {
            return print_date;
        }

        public void setPrint_date(String print_date) {
            this.print_date = print_date;
        }
    }
}
