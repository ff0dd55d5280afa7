/*
 * Holds the status list reply; each Data pairs an id with a display name, both as read-only
 * strings.
 */
package com.android.call.history.model;

import java.util.List;

/**
 * Reply of the lead status list; its status is "" on success.
 */
public class StatusItemVo {

    /**
     * Compare with equals or isEmpty, not ==, when testing this against the empty success value.
     */
    private String status;
    private List<Data> data;

    public String getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    /** One lead status. */
    public static class Data {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
