/*
 * Carries one page of customers: a status string, the customer rows and two page counters. Each
 * Data row is a mutable holder of the customer's id, name, code and mobile, all kept as strings.
 */
package com.android.call.history.model;

import java.util.List;

/**
 * Reply of the customer list, paged.
 */
public class CustomerListVO {

    private String status;
    private List<Data> data;
    /**
     * Plain ints, so an absent value reads as 0; a caller comparing current_page with total_page
     * sees equal values when both are absent.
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

    /** One customer. */
    public static class Data {
        private String cust_id;
        private String customer_name;
        private String customer_code;
        /**
         * Kept as free text; nothing here checks its length or digits, unlike validContactNumber.
         */
        private String mobile;

        public String getCust_id() {
            return cust_id;
        }

        public void setCust_id(String cust_id) {
            this.cust_id = cust_id;
        }

        public String getCustomer_name() {
            return customer_name;
        }

        public void setCustomer_name(String customer_name) {
            this.customer_name = customer_name;
        }

        public String getCustomer_code() {
            return customer_code;
        }

        public void setCustomer_code(String customer_code) {
            this.customer_code = customer_code;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
