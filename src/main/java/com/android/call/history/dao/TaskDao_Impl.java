/*
 * Implements TaskDao over a Room database, mapping OfflineAddCallVO objects to rows of the
 * OfflineAddCallVO table. The constructor builds three adapters, each pairing an SQL statement
 * with a bind method that copies the entity's thirteen fields into positional parameters. The
 * insert, delete and update methods wrap their adapter in one transaction, so a whole list is
 * applied or none of it is. getAll runs a plain SELECT and turns each cursor row back into an
 * entity through the private converter. Ids is the row key used by every WHERE clause.
 */
package com.android.call.history.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.android.call.history.model.OfflineAddCallVO;

import java.util.ArrayList;
import java.util.List;

public final class TaskDao_Impl implements TaskDao {
  /**
   * Database that opens the transactions around each batch write and runs the read query in
   * getAll.
   */
  private final RoomDatabase __db;

  /**
   * Insert statement for the Ids, Id and eleven data columns; its SQL and bind method are set up
   * in the constructor.
   */
  private final EntityInsertionAdapter __insertionAdapterOfOfflineAddCallVO;

  /**
   * Keyed on Ids alone, so only that field of each entity matters when deleting.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfOfflineAddCallVO;

  /**
   * Rewrites all thirteen columns of the row whose Ids matches the entity.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfOfflineAddCallVO;

  public TaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each adapter takes the database so that it can compile its createQuery SQL against it.
    this.__insertionAdapterOfOfflineAddCallVO = new EntityInsertionAdapter<OfflineAddCallVO>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes SQLite delete any existing row that clashes on a unique key and write
        // this one instead, so re-inserting the same Ids overwrites the row rather than failing.
        // nullif(?, 0) turns an Ids of 0 into NULL, so a record that has no key yet is not stored
        // under key 0.
        return "INSERT OR REPLACE INTO `OfflineAddCallVO`(`Ids`,`Id`,`caller_name`,`action`,`api_auth_key`,`wh_id`,`sales_id`,`lead_no`,`device_number`,`call_type`,`caller_number`,`duration`,`time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineAddCallVO value) {
        // Parameter positions 1 to 13 follow the column list in createQuery, so adding or
        // reordering a column means changing both places together.
        stmt.bindLong(1, value.getIds());
        // Android statements reject a null string in bindString, so each nullable text field goes
        // through bindNull instead; the same pattern repeats for every column below.
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getCaller_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCaller_name());
        }
        if (value.getAction() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAction());
        }
        if (value.getApi_auth_key() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getApi_auth_key());
        }
        if (value.getWh_id() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWh_id());
        }
        if (value.getSales_id() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSales_id());
        }
        if (value.getLead_no() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLead_no());
        }
        if (value.getDevice_number() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDevice_number());
        }
        if (value.getCall_type() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCall_type());
        }
        if (value.getCaller_number() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCaller_number());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDuration());
        }
        if (value.getTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTime());
        }
      }
    };
    this.__deletionAdapterOfOfflineAddCallVO = new EntityDeletionOrUpdateAdapter<OfflineAddCallVO>(__db) {
      @Override
      public String createQuery() {
        // A list entry whose Ids matches no row deletes nothing and raises no error.
        return "DELETE FROM `OfflineAddCallVO` WHERE `Ids` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineAddCallVO value) {
        stmt.bindLong(1, value.getIds());
      }
    };
    this.__updateAdapterOfOfflineAddCallVO = new EntityDeletionOrUpdateAdapter<OfflineAddCallVO>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, and update() then ends its transaction
        // without marking it successful, which rolls back every row of the batch. Rows with no
        // matching Ids are skipped silently.
        return "UPDATE OR ABORT `OfflineAddCallVO` SET `Ids` = ?,`Id` = ?,`caller_name` = ?,`action` = ?,`api_auth_key` = ?,`wh_id` = ?,`sales_id` = ?,`lead_no` = ?,`device_number` = ?,`call_type` = ?,`caller_number` = ?,`duration` = ?,`time` = ? WHERE `Ids` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineAddCallVO value) {
        stmt.bindLong(1, value.getIds());
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getCaller_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCaller_name());
        }
        if (value.getAction() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAction());
        }
        if (value.getApi_auth_key() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getApi_auth_key());
        }
        if (value.getWh_id() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWh_id());
        }
        if (value.getSales_id() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSales_id());
        }
        if (value.getLead_no() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLead_no());
        }
        if (value.getDevice_number() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDevice_number());
        }
        if (value.getCall_type() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCall_type());
        }
        if (value.getCaller_number() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCaller_number());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDuration());
        }
        if (value.getTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTime());
        }
        // Parameter 14 is the WHERE key and gets the same Ids as the SET clause, so this path can
        // never move a record to a different key.
        stmt.bindLong(14, value.getIds());
      }
    };
  }

  @Override
  public void insert(List<OfflineAddCallVO> task) {
    // setTransactionSuccessful is reached only when no exception is thrown, and endTransaction in
    // finally then commits or rolls back. For example, if the second entity of three fails, the
    // first is undone as well.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineAddCallVO.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<OfflineAddCallVO> task) {
    __db.beginTransaction();
    try {
      // Runs the delete statement once per entity in the list; the count of affected rows it
      // produces is not used here.
      __deletionAdapterOfOfflineAddCallVO.handleMultiple(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<OfflineAddCallVO> task) {
    __db.beginTransaction();
    try {
      // Same transaction pattern as delete, so a failing UPDATE OR ABORT leaves every row of the
      // list unchanged.
      __updateAdapterOfOfflineAddCallVO.handleMultiple(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<OfflineAddCallVO> getAll() {
    final String _sql = "SELECT * FROM OfflineAddCallVO";
    // The query has no placeholders, hence a bind count of 0; the pooled statement is handed back
    // by release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Sized from the cursor's row count; an empty table yields an empty list, not null.
      final List<OfflineAddCallVO> _result = new ArrayList<OfflineAddCallVO>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineAddCallVO _item;
        _item = __entityCursorConverter_comAndroidCallHistoryModelOfflineAddCallVO(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when the conversion throws.
      _cursor.close();
      _statement.release();
    }
  }

  private OfflineAddCallVO __entityCursorConverter_comAndroidCallHistoryModelOfflineAddCallVO(
      Cursor cursor) {
    // getColumnIndex returns -1 for a column missing from the result, and each guard below then
    // leaves that field at the value the new entity starts with.
    final int _cursorIndexOfIds = cursor.getColumnIndex("Ids");
    final int _cursorIndexOfId = cursor.getColumnIndex("Id");
    final int _cursorIndexOfCallerName = cursor.getColumnIndex("caller_name");
    final int _cursorIndexOfAction = cursor.getColumnIndex("action");
    final int _cursorIndexOfApiAuthKey = cursor.getColumnIndex("api_auth_key");
    final int _cursorIndexOfWhId = cursor.getColumnIndex("wh_id");
    final int _cursorIndexOfSalesId = cursor.getColumnIndex("sales_id");
    final int _cursorIndexOfLeadNo = cursor.getColumnIndex("lead_no");
    final int _cursorIndexOfDeviceNumber = cursor.getColumnIndex("device_number");
    final int _cursorIndexOfCallType = cursor.getColumnIndex("call_type");
    final int _cursorIndexOfCallerNumber = cursor.getColumnIndex("caller_number");
    final int _cursorIndexOfDuration = cursor.getColumnIndex("duration");
    final int _cursorIndexOfTime = cursor.getColumnIndex("time");
    final OfflineAddCallVO _entity = new OfflineAddCallVO();
    if (_cursorIndexOfIds != -1) {
      final int _tmpIds;
      // The key is read with getInt, matching the int taken by setIds.
      _tmpIds = cursor.getInt(_cursorIndexOfIds);
      _entity.setIds(_tmpIds);
    }
    if (_cursorIndexOfId != -1) {
      final String _tmpId;
      // For a SQLite cursor a NULL column reads back as null, mirroring the bindNull used when
      // writing.
      _tmpId = cursor.getString(_cursorIndexOfId);
      _entity.setId(_tmpId);
    }
    if (_cursorIndexOfCallerName != -1) {
      final String _tmpCaller_name;
      _tmpCaller_name = cursor.getString(_cursorIndexOfCallerName);
      _entity.setCaller_name(_tmpCaller_name);
    }
    if (_cursorIndexOfAction != -1) {
      final String _tmpAction;
      _tmpAction = cursor.getString(_cursorIndexOfAction);
      _entity.setAction(_tmpAction);
    }
    if (_cursorIndexOfApiAuthKey != -1) {
      final String _tmpApi_auth_key;
      _tmpApi_auth_key = cursor.getString(_cursorIndexOfApiAuthKey);
      _entity.setApi_auth_key(_tmpApi_auth_key);
    }
    if (_cursorIndexOfWhId != -1) {
      final String _tmpWh_id;
      _tmpWh_id = cursor.getString(_cursorIndexOfWhId);
      _entity.setWh_id(_tmpWh_id);
    }
    if (_cursorIndexOfSalesId != -1) {
      final String _tmpSales_id;
      _tmpSales_id = cursor.getString(_cursorIndexOfSalesId);
      _entity.setSales_id(_tmpSales_id);
    }
    if (_cursorIndexOfLeadNo != -1) {
      final String _tmpLead_no;
      _tmpLead_no = cursor.getString(_cursorIndexOfLeadNo);
      _entity.setLead_no(_tmpLead_no);
    }
    if (_cursorIndexOfDeviceNumber != -1) {
      final String _tmpDevice_number;
      _tmpDevice_number = cursor.getString(_cursorIndexOfDeviceNumber);
      _entity.setDevice_number(_tmpDevice_number);
    }
    if (_cursorIndexOfCallType != -1) {
      final String _tmpCall_type;
      _tmpCall_type = cursor.getString(_cursorIndexOfCallType);
      _entity.setCall_type(_tmpCall_type);
    }
    if (_cursorIndexOfCallerNumber != -1) {
      final String _tmpCaller_number;
      _tmpCaller_number = cursor.getString(_cursorIndexOfCallerNumber);
      _entity.setCaller_number(_tmpCaller_number);
    }
    if (_cursorIndexOfDuration != -1) {
      final String _tmpDuration;
      _tmpDuration = cursor.getString(_cursorIndexOfDuration);
      _entity.setDuration(_tmpDuration);
    }
    if (_cursorIndexOfTime != -1) {
      final String _tmpTime;
      _tmpTime = cursor.getString(_cursorIndexOfTime);
      _entity.setTime(_tmpTime);
    }
    return _entity;
  }
}
