/*
 * Mutable row holder for a flattened dashboard list. A title row and a tiles row for the same
 * source are separate objects, and tilesData holds the tiles list by reference.
 */
package com.android.call.history.model;

import java.util.List;

/**
 * One row of the LMS dashboard list (MainAdapter): a source title (view type 1) or the source's
 * status tiles (view type 2).
 */
public class DashboardTitleVO {

    private int view_type;
    private String categoryTitle;
    /**
     * Has a setter but no getter, so the id can be stored here but not read back through this
     * class.
     */
    private String categoryId;
    private List<DashboardNewVO.Status_list> tilesData;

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

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public List<DashboardNewVO.Status_list> getTilesData() {
        return tilesData;
    }

    public void setTilesData(List<DashboardNewVO.Status_list> tilesData) {
        this.tilesData = tilesData;
    }
}
