/*
 * Holds a warehouse login reply with status, errors and one Data carrying the warehouse id, label
 * and auth key; getters only, no setters.
 */
package com.android.call.history.model;

/**
 * Reply of a warehouse login: the session's warehouse and its auth key.
 */
public class LoginWareHouseVO {

    private String status;
    private String errors;
    private Data data;

    public String getStatus() {
        return status;
    }

    public String getErrors() {
        return errors;
    }

    public Data getData() {
        return data;
    }

    /** The logged-in warehouse. */
    public static class Data {
        private String id;
        /**
         * Separate from the executive's key in LoginExecutiveVO; each kind of login yields its own
         * key.
         */
        private String warehouse_auth_key;
        private String label;

        public String getId() {
            return id;
        }

        public String getWarehouse_auth_key() {
            return warehouse_auth_key;
        }

        public String getLabel() {
            return label;
        }
    }
}
