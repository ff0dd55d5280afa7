/*
 * Abstract Room database type that hands out the TaskDao accessor.
 */
package com.android.call.history.dao;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    public abstract TaskDao taskDao();

}
