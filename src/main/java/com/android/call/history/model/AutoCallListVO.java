/*
 * Holds the auto call list reply, parsed from the server's JSON by field name. There are no
 * setters and the field names follow the server's keys, so renaming one leaves it null after
 * parsing.
 */
package com.android.call.history.model;

import java.util.List;

/**
 * Reply of the executive's auto-call lead list.
 */
public class AutoCallListVO {

    private String status;
    /**
     * Null if the server omits the list. AppConstants.dataArrayListAutoCall holds the working copy
     * that the dialler walks through.
     */
    private List<Data> data;

    public String getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    /** One lead to call. */
    public static class Data {
        private String phone;
        private String customer;
        private String lead_no;
        private String source_name;
        private String status_name;
        private String city;
        private String pincode;
        /**
         * Kept as text, as the server sends it.
         */
        private String total;

        public String getPhone() {
            return phone;
        }

        public String getCustomer() {
            return customer;
        }

        public String getLead_no() {
            return lead_no;
        }

        public String getSource_name() {
            return source_name;
        }

        public String getStatus_name() {
            return status_name;
        }

        public String getCity() {
            return city;
        }

        public String getPincode() {
            return pincode;
        }

        public String getTotal() {
            return total;
        }
    }
}
