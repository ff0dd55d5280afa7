/*
 * Models the dashboard reply as a two-level tree. The top-level list holds one Data per lead
 * source, and each source owns a list of Status_list tiles, each with a status id, a name and a
 * lead count. Both nested classes are mutable holders, and all ids and counts are strings.
 */
package com.android.call.history.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the LMS dashboard: lead sources with their status tiles.
 */
public class DashboardNewVO {

    private String status;
    private String errors;
    private List<Data> data;

    public String getStatus() {
        return status;
    }

    public String getErrors() {
        return errors;
    }

    public List<Data> getData() {
        return data;
    }

    /** One lead source. */
    public static class Data {
        private String source_name;
        private String source_id;
        /**
         * Typed as List for reading, while the setter below accepts only an ArrayList.
         */
        private List<Status_list> status_list;

        public String getSource_name() {
            return source_name;
        }

        public void setSource_name(String source_name) {
            this.source_name = source_name;
        }

        public String getSource_id() {
            return source_id;
        }

        public void setSource_id(String source_id) {
            this.source_id = source_id;
        }

        public List<Status_list> getStatus_list() {
            return status_list;
        }

        /**
         * Stores the given list by reference, so later changes to the caller's list show up here
         * too.
         */
        public void setStatus_list(ArrayList<Status_list> status_list) {
            this.status_list = status_list;
        }
    }

    /** Lead count of one status in a source. */
    public static class Status_list {
        private String status_id;
        private String status_name;
        /**
         * A count kept as text; parse it before any arithmetic or numeric sorting.
         */
        private String total_leads;
        /**
         * Repeats the owning source's id on each tile, so a tile on its own can identify its
         * source.
         */
        private String source_id;

        public String getStatus_id() {
            return status_id;
        }

        public void setStatus_id(String status_id) {
            this.status_id = status_id;
        }

        public String getStatus_name() {
            return status_name;
        }

        public void setStatus_name(String status_name) {
            this.status_name = status_name;
        }

        public String getTotal_leads() {
            return total_leads;
        }

        public void setTotal_leads(String total_leads) {
            this.total_leads = total_leads;
        }

        public String getSource_id() {
            return source_id;
        }

        public void setSource_id(String source_id) {
            this.source_id = source_id;
        }
    }
}
