/*
 * Holds an executive login reply: status, errors and one Data. Data carries the executive's id,
 * name and mobile, the warehouse's id and name, and the auth key. Every class here has getters
 * only, so values come in only by reflection.
 */
package com.android.call.history.model;

/**
 * Reply of an executive login: the sales executive, the warehouse and the auth key.
 */
public class LoginExecutiveVO {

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

    /** The logged-in executive. */
    public static class Data {
        private String id;
        private String warehouse_id;
        /**
         * The key is a plain string, held in memory for as long as this object lives.
         */
        private String executive_auth_key;
        private String name;
        private String mobile;
        private String warehouse_name;

        public String getId() {
            return id;
        }

        public String getWarehouse_id() {
            return warehouse_id;
        }

        public String getExecutive_auth_key() {
            return executive_auth_key;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getWarehouse_name() {
            return warehouse_name;
        }
    }
}
