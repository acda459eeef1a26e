/*
 * Handles a successful events upload. It reports the session to the Uploader, deletes every EVENT
 * row with this session key inside a transaction, and then deletes the session itself.
 */
package com.tordaza.network;

import com.android.volley.Response;
import com.tordaza.database.EventDatabase;
import com.tordaza.utilities.LogUtils;

import java.util.logging.Level;

public final class EventsUploadSuccessListener implements Response.Listener<Object>
{
    public final  Uploader uploader;
    public final  String sessionId;
    public final EventDatabase database;
    public final String sessionKey;

    public EventsUploadSuccessListener(Uploader uploader, String sessionId, EventDatabase database, String sessionKey)
    {
        this.uploader = uploader;
        this.sessionId = sessionId;
        this.database = database;
        this.sessionKey = sessionKey;
    }

    @Override
    public final void onResponse(Object response)
    {
        LogUtils.logger.log(Level.INFO, "<<< SUS >>>");
        Uploader.onSessionSuccess(uploader, sessionId);
        // remove the uploaded events of this session
        synchronized (database) {
            // Locking on the database instance, which ZipUploadRequest also locks while reading
            // the events JSON, keeps their open and close calls from interleaving.
            try {
                database.open();
                database.db.beginTransaction();
                database.db.delete("EVENT", "EVENT_SESSION_KEY=?", new String[]{sessionKey});
                database.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
                database.close();
            }
        }
        // Runs outside the lock, and still runs when the event delete threw, because that
        // exception is caught and only printed.
        database.deleteSession(sessionKey);
    }
}
