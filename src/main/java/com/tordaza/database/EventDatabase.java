/*
 * Stores captured event rows and per-session JSON rows in one SQLite file. Every public read or
 * write opens the database, runs one statement and closes it again inside a synchronized method,
 * so the db field is non-null only during such a call. EVENT rows come back per session key in
 * insertion order, which RecordingManager uses to assemble a segment's JSON.
 */
package com.tordaza.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The SDK's event store: table EVENT (one row per captured screen event) and table EVENTS_JSON (the
 * events of a session key as one JSON). Callers use the instance as the lock around open/close.
 */
public final class EventDatabase {
    /**
     * Non-null only between open() and close().
     */
    public SQLiteDatabase db;
    private final SQLiteOpenHelper helper;

    public EventDatabase(Context context) {
        // Version 1 with an empty onUpgrade: raising the version number would leave the existing
        // tables as they are.
        helper = new SQLiteOpenHelper(context, "tordaza_events.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                // The AUTOINCREMENT id gives the insertion order that getEvents sorts by.
                database.execSQL("CREATE TABLE EVENT (EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, EVENT_SESSION_KEY TEXT, EVENT_DATA TEXT)");
                // No key or uniqueness: calling putEventsJson twice for one session key leaves two
                // rows, and deleteSession removes both.
                database.execSQL("CREATE TABLE EVENTS_JSON (EVENTS_JSON_SESSION_KEY TEXT, EVENTS_JSON_STRING TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        if (db != null) {
            // Closing the helper closes the database; the next open() reopens it from the file.
            helper.close();
            db = null;
        }
    }

    /** Ends the open transaction, if there is one. */
    public void endTransaction() {
        if (db != null && db.inTransaction()) {
            db.endTransaction();
        }
    }

    public synchronized void insertEvent(String sessionKey, String data) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("EVENT_SESSION_KEY", sessionKey);
            values.put("EVENT_DATA", data);
            db.insert("EVENT", null, values);
        } finally {
            close();
        }
    }

    public synchronized ArrayList<String> getEvents(String sessionKey) {
        ArrayList<String> events = new ArrayList<>();
        try {
            open();
            // Ordered by EVENT_ID so events come back as inserted; an unknown key yields an empty
            // list.
            Cursor cursor = db.query("EVENT", new String[]{"EVENT_DATA"}, "EVENT_SESSION_KEY=?",
                    new String[]{sessionKey}, null, null, "EVENT_ID");
            while (cursor.moveToNext()) {
                events.add(cursor.getString(0));
            }
            cursor.close();
        } finally {
            close();
        }
        return events;
    }

    public synchronized void putEventsJson(String sessionKey, String json) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("EVENTS_JSON_SESSION_KEY", sessionKey);
            values.put("EVENTS_JSON_STRING", json);
            db.insert("EVENTS_JSON", null, values);
        } finally {
            close();
        }
    }

    /** Removes the session's EVENTS_JSON row. */
    public synchronized void deleteSession(String sessionKey) {
        try {
            open();
            // EVENT rows with this key are left in place, and errors are printed instead of
            // thrown, unlike the other methods.
            db.delete("EVENTS_JSON", "EVENTS_JSON_SESSION_KEY=?", new String[]{sessionKey});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }
}
