/*
 * Same shape as SaveContactVO: status and errors, getters only, and null unless filled
 * reflectively.
 */
package com.android.call.history.model;

/**
 * Reply of saving a call with its note (save_log).
 */
public class SendCallRequestVO {

    private String status;
    private String errors;

    public String getStatus() {
        return status;
    }

    public String getErrors() {
        return errors;
    }
}
