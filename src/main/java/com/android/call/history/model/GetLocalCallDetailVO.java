/*
 * The outer class has no members of its own and only serves as a namespace for Data. Data is a
 * mutable holder for one device call-log entry, whose name, number, type, time, duration and SIM
 * all arrive as strings.
 */
package com.android.call.history.model;

/**
 * Calls read from the device's own call log (not a server reply); only its Data is used.
 */
public class GetLocalCallDetailVO {

    /** One call of the device's call log. */
    public static class Data {
        private String name;
        private String num;
        private String callType;
        /**
         * Time and duration are strings, so any formatting or sorting depends on how the code that
         * fills them renders the values.
         */
        private String time;
        private String callDuration;
        /**
         * Holds the SIM as text; nothing here constrains its values.
         */
        private String simType;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getCallType() {
            return callType;
        }

        public void setCallType(String callType) {
            this.callType = callType;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getCallDuration() {
            return callDuration;
        }

        public void setCallDuration(String callDuration) {
            this.callDuration = callDuration;
        }

        public String getSimType() {
            return simType;
        }

        public void setSimType(String simType) {
            this.simType = simType;
        }
    }
}
