/*
 * Contract for batch insert, delete and update of OfflineAddCallVO lists, plus a read of every
 * stored row.
 */
package com.android.call.history.dao;

import com.android.call.history.model.OfflineAddCallVO;

import java.util.List;

public interface TaskDao {

    public void insert(List<OfflineAddCallVO> task);

    public void delete(List<OfflineAddCallVO> task);

    public void update(List<OfflineAddCallVO> task);

    public List<OfflineAddCallVO> getAll();


}
