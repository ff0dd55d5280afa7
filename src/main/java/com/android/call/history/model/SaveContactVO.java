package com.android.call.history.model;

/**
 * Reply of saving a caller as a lead (save_as_lead).
 */
public class SaveContactVO {

    private String status;

    public String getStatus() {
        return status;
    }
}
