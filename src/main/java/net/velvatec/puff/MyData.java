/*
 * Lazily opens the database file "puff.db" once and hands the same AppDatabase to every caller.
 * Because getDB is synchronized, two threads cannot both build it.
 */
package net.velvatec.puff;

import android.arch.persistence.room.Room;
import android.content.Context;

/**
 * Holds the one AppDatabase of the process. Room finds AppDatabase_Impl by name.
 */
class MyData {
    private static AppDatabase db;

    static synchronized AppDatabase getDB(Context context) {
        if (db == null) {
            // The application context is used so the cached database does not reference a
            // short-lived caller context.
            db = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "puff.db").build();
        }
        return db;
    }
}
