/*
 * Creates one Room AppDatabase lazily, on the first getInstance call, and returns that same
 * instance on every later call. getInstance is synchronized so that two threads cannot build two
 * databases.
 */
package com.android.call.history.dao;

import android.content.Context;

import androidx.room.Room;

import com.android.call.history.core.Constant;

/**
 * One Room database for the whole process, holding the calls kept while offline.
 */
public class DatabaseClient {

    private static DatabaseClient mInstance;

    private final AppDatabase appDatabase;

    private DatabaseClient(Context context) {
        // Uses the application context, so the singleton never keeps the caller's screen context.
        // Only the first caller's context is used.
        appDatabase = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, Constant.DB_NAME).build();
    }

    public static synchronized DatabaseClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseClient(context);
        }
        return mInstance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}
