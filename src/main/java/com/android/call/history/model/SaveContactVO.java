/*
 * Status and error strings behind getters only; without setters they stay null unless filled
 * reflectively.
 */
package com.android.call.history.model;

/**
 * Reply of saving a caller as a lead (save_as_lead).
 */
public class SaveContactVO {

    private String status;
    private String errors;

    public String getStatus() {
        return status;
    }

    public String getErrors() {
        return errors;
    }
}
