/*
 * Holds a status and the list of warehouses; each Data is a read-only pair of id and label.
 */
package com.android.call.history.model;

import java.util.List;

/**
 * Reply of the warehouse list (WareHouseList): the warehouses to log in to.
 */
public class WareHouseVo {

    private String status;
    private List<Data> data;

    public String getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    /** One warehouse. */
    public static class Data {
        /**
         * Getters only, so both values come in reflectively and stay null otherwise.
         */
        private String id;
        private String label;

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }
    }
}
