/*
 * Stores serialized records as blobs in one SQLite table keyed by (tableId, recordKey), with a
 * single instance opened from the first CrashUploader's context. save writes one row, replacing or
 * keeping an existing row according to its flag. It reports the outcome to an optional listener
 * and returns it; errors are logged and count as not saved.
 */
package com.dravovik.crashsight.proguard;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key-value records in SQLite, one row per (table, key).
 */
public final class DatabaseManager {
    public interface Listener {
        void onSaved(boolean saved);
    }

    private static DatabaseManager instance;

    private final SQLiteOpenHelper helper;

    private DatabaseManager(Context context) {
        // Version 1 with an empty onUpgrade means the schema is made only once, in onCreate, when
        // the database file is first created.
        helper = new SQLiteOpenHelper(context, "crashsight_records.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE records (tableId INTEGER NOT NULL, recordKey TEXT NOT NULL, data BLOB, PRIMARY KEY (tableId, recordKey))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    static synchronized void open(Context context) {
        if (instance == null) {
            // The application context is kept, so the open helper does not hold on to an activity.
            instance = new DatabaseManager(context.getApplicationContext());
        }
    }

    /**
     * Null until a CrashUploader has been created with a context.
     */
    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    /**
     * Stores the bytes under (table, key); an existing row is kept unless replace is set.
     */
    public synchronized boolean save(int table, String key, byte[] data, Listener listener, boolean replace) {
        boolean saved;
        try {
            ContentValues values = new ContentValues();
            values.put("tableId", table);
            values.put("recordKey", key);
            values.put("data", data);
            // A result of -1 from insertWithOnConflict is read as not saved.
            saved = helper.getWritableDatabase().insertWithOnConflict("records", null, values,
                    replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE) != -1;
        } catch (RuntimeException e) {
            CrashLog.printError(e);
            saved = false;
        }
        if (listener != null) {
            listener.onSaved(saved);
        }
        return saved;
    }
}
