/*
 * Holds one page of leads: the reply status, the lead rows, and the current and total page
 * numbers. Each Data row is a mutable holder with the customer's name and mobile plus the lead
 * number, date and total, all as strings.
 */
package com.android.call.history.model;

import java.util.List;

/**
 * Reply of the leads of one source and status, paged.
 */
public class LMSListVO {

    private String status;
    private List<Data> data;
    /**
     * Plain ints that read 0 when absent; a caller can compare them to tell whether another page
     * exists.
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

    /** One lead. */
    public static class Data {
        private String customer_name;
        private String date;
        /**
         * The lead number is kept as a string, so any leading zeros or letters survive.
         */
        private String lead_no;
        private String mobile;
        /**
         * The total is text; parse it before summing or numeric sorting.
         */
        private String total;

        public String getCustomer_name() {
            return customer_name;
        }

        public void setCustomer_name(String customer_name) {
            this.customer_name = customer_name;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getLead_no() {
            return lead_no;
        }

        public void setLead_no(String lead_no) {
            this.lead_no = lead_no;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }
    }
}
