/*
 * Mutable row holder that is filled through setters and read back through getters. Nothing ties
 * the filled fields to view_type, so whoever builds the rows decides which of categoryTitle and
 * call is set. sectionIndex is written directly as a public field rather than through a setter.
 */
package com.android.call.history.model;

/**
 * One row of a sticky-header call list (CallListAdapter): a date header (view type 1) or a call
 * (view type 2). sectionIndex holds the index of the row's date group, which is also the header's
 * index in the list of header rows.
 */
public class CallListTitleVO {

    /**
     * Left unset, it stays at the int default 0, so sectionPosition would report the first group.
     */
    public int sectionIndex;
    private int view_type;
    private String categoryTitle;
    private GetCallDetailVO.CallData call;

    public int getView_type() {
        return view_type;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public GetCallDetailVO.CallData getCall() {
        return call;
    }

    public void setCall(GetCallDetailVO.CallData call) {
        this.call = call;
    }

    /** The row's header position for the sticky header: its group index. */
    public int sectionPosition() {
        return sectionIndex;
    }
}
