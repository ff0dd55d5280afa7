/*
 * Reply holder with getters only; with no setters or constructor, its three strings stay null
 * unless something fills them reflectively.
 */
package com.android.call.history.model;

/**
 * Reply of adding a note or updating a lead's status.
 */
public class CallNoteVO {

    private String status;
    private String msg;
    private String errors;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrors() {
        return errors;
    }
}
