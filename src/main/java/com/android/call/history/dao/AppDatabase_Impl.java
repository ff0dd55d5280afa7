/*
 * Supplies the Room database class for AppDatabase: how its single table is created, dropped,
 * checked and cleared, and how the TaskDao is obtained. On open, Room runs createAllTables for a
 * new file and onValidateSchema for an existing one. It then compares the identity hash stored in
 * room_master_table with the one passed in here. The CREATE statement, the column list in
 * onValidateSchema and the hashes must change together, or opening the database fails.
 */
package com.android.call.history.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomMasterTable;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Room implementation of AppDatabase, written by hand because no annotation processor runs.
 * Room.databaseBuilder finds it by name. Schema version 1: one table, OfflineAddCallVO, with the
 * columns TaskDao_Impl binds.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that taskDao's unlocked first read sees a fully built TaskDao_Impl published by
   * another thread.
   */
  private volatile TaskDao _taskDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. If it differs from the version on disk, Room looks for a
    // migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Ids is the autoincrement row key. Every other column is nullable TEXT, and
        // onValidateSchema lists the same names and types.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineAddCallVO` (`Ids` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Id` TEXT, `caller_name` TEXT, `action` TEXT, `api_auth_key` TEXT, `wh_id` TEXT, `sales_id` TEXT, `lead_no` TEXT, `device_number` TEXT, `call_type` TEXT, `caller_number` TEXT, `duration` TEXT, `time` TEXT)");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        // Records the identity hash in room_master_table. It must equal the first hash passed to
        // RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3eeae8ee6f2b740e81a5029ff6cd107e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on a destructive migration, after which Room recreates the table empty, so any
        // offline calls not yet sent are lost.
        _db.execSQL("DROP TABLE IF EXISTS `OfflineAddCallVO`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Assigned before the callbacks run, so listeners that run during open can already use the
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The table found on disk must match the one createAllTables makes.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(13);
        // Ids: notNull is true and primaryKeyPosition is 1, matching the INTEGER PRIMARY KEY NOT
        // NULL declaration.
        _columns.put("Ids", new TableInfo.Column("Ids", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final String[] _textColumns = {"Id", "caller_name", "action", "api_auth_key", "wh_id", "sales_id",
            "lead_no", "device_number", "call_type", "caller_number", "duration", "time"};
        for (String _name : _textColumns) {
          _columns.put(_name, new TableInfo.Column(_name, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        final TableInfo _info = new TableInfo("OfflineAddCallVO", _columns,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "OfflineAddCallVO");
        // A mismatch fails the open with a message showing both the expected and the found table.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineAddCallVO(com.android.call.history.model.OfflineAddCallVO).\n"
              + " Expected:\n" + _info + "\n"
              + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3eeae8ee6f2b740e81a5029ff6cd107e", "c8df0947cb20ac276f1a994200b37391");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the builder configuration decides the SQLite implementation. This method
    // only supplies the name and the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, java.util.Set<String>> _viewTables = new HashMap<String, java.util.Set<String>>(0);
    // Only OfflineAddCallVO is watched, so observers are told about writes to that table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "OfflineAddCallVO");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `OfflineAddCallVO`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even if the delete failed. It folds the WAL file into the main file before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped if the caller is still in one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    return Collections.<Class<?>, List<Class<?>>>emptyMap();
  }

  @Override
  public TaskDao taskDao() {
    // Double-checked creation: after the first call there is no locking, and the lock ensures only
    // one TaskDao_Impl is ever built.
    if (_taskDao != null) {
      return _taskDao;
    } else {
      synchronized(this) {
        if(_taskDao == null) {
          _taskDao = new TaskDao_Impl(this);
        }
        return _taskDao;
      }
    }
  }
}
