/*
 * Uploads one session's zip archive as a multipart file part and carries the session's metadata in
 * headers. getUploadHeaders reads that session's events JSON from the EVENTS_JSON table under a
 * lock on the database object. It copies three optional fields into plain headers, then encrypts
 * the whole JSON with the given key and IV into requestJson. Success goes to
 * EventsUploadSuccessListener, which deletes that session's events, so the headers must be built
 * before it runs.
 */
package com.tordaza.network;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.tordaza.database.EventDatabase;
import com.tordaza.external.volley.toolbox.DataPart;
import com.tordaza.external.volley.toolbox.MultipartRequest;
import com.tordaza.networkmodels.upload.ScreenUploadInfo;
import com.tordaza.utilities.AppLaunchTracker;
import com.tordaza.utilities.EncryptionUtils;
import com.tordaza.utilities.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZipUploadRequest extends MultipartRequest
{

	public final String fileName;
	public final byte[] fileData;
	public final ScreenUploadInfo screenInfo;
	public final Context context;
	public final EventDatabase database;
	public final String sessionKey;
	public final byte[] encryptionKey;
	public final byte[] encryptionIv;

	public ZipUploadRequest(String url, EventsUploadSuccessListener listener, EventsUploadFailureListener errorListener,
					 String fileName, byte[] fileData, ScreenUploadInfo screenInfo, Application context, EventDatabase database,
					 String sessionKey, byte[] encryptionKey, byte[] encryptionIv)
	{
		super(url, listener, errorListener);
		this.fileName = fileName;
		this.fileData = fileData;
		this.screenInfo = screenInfo;
		this.context = context;
		this.database = database;
		this.sessionKey = sessionKey;
		this.encryptionKey = encryptionKey;
		this.encryptionIv = encryptionIv;
	}

	@Override
	public final HashMap<String, DataPart> getDataParts()
	{
		HashMap<String, DataPart> params = new HashMap<>();
		params.put("zipMultipartFile", new DataPart(fileName, fileData, "application/zip"));
		return params;
	}

	@Override
	public final HashMap<String, String> getExtraHeaders()
	{
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Content-Encoding", "gzip,deflate,br");
		return headers;
	}

	@Override
	public final HashMap<String, String> getUploadHeaders()
	{
		HashMap<String, String> headers = new HashMap<>();
		headers.put("screenDescription", screenInfo.screenDescription);
		headers.put("screenLengthSeconds", screenInfo.screenLengthSeconds);
		headers.put("deviceId", screenInfo.deviceId);
		headers.put("appSessionId", AppLaunchTracker.getSessionId(context));
		headers.put("platform", "1");
		headers.put("zipFileName", fileName);
		headers.put("appPackage", context.getPackageName());
		// Reads the previous session id from the app's private TordaZa preferences. When the key
		// is absent, pAsi is put with a null value, which HashMap allows.
		SharedPreferences sp = context.getSharedPreferences("TordaZa", Context.MODE_PRIVATE);
		// Stays null when the cursor is null, no row matches, or the column is missing; that is
		// the case that leads to an empty requestJson.
		String jsonData = null;
		headers.put("pAsi", sp.getString("prevAppSessionID", null));
		headers.put("rv", "1.5.5");
		headers.put("uploadTime", String.valueOf(System.currentTimeMillis()));
		// read the stored events JSON of this session
		synchronized (database) {
			try {
				database.open();
				// Only the first matching row is read. Any further rows with the same session key
				// are ignored.
				Cursor cursor = database.db.query("EVENTS_JSON", new String[]{"EVENTS_JSON_STRING"},
						"EVENTS_JSON_SESSION_KEY=? ", new String[]{sessionKey}, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex("EVENTS_JSON_STRING");
						if (columnIndex != -1) {
							jsonData = cursor.getString(columnIndex);
						}
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The upload fails rather than go without the events that its success deletes.
				throw new IllegalStateException(e);
			} finally {
				database.close();
			}
		}
		if(jsonData != null)
		{
			try {
				// Each of the three fields is copied only when present, and getString turns
				// non-string values into text. Malformed JSON is only logged, and the raw string
				// is still encrypted and sent below.
				JSONObject eventsJson = new JSONObject(jsonData);
				if (eventsJson.has("validRuleIds"))
					headers.put("validRuleIds", eventsJson.getString("validRuleIds"));
				if (eventsJson.has("validBIds"))
					headers.put("validBIds", eventsJson.getString("validBIds"));
				if (eventsJson.has("rulesAppliedOn"))
					headers.put("rulesAppliedOn", eventsJson.getString("rulesAppliedOn"));
			}
			catch(JSONException e)
			{
				LogUtils.logger.log(Level.INFO, "VNM: " + e.getMessage());
			}
			// the events JSON is sent encrypted, Base64 encoded and URL encoded
			String encryptedJson = Base64.encodeToString(EncryptionUtils.encrypt(encryptionKey, encryptionIv, jsonData.
					getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
			// Uri.encode percent-escapes the Base64 characters +, / and = so the value can travel
			// as a header.
			headers.put("requestJson", Uri.encode(encryptedJson.replaceAll("[\\n\\s]", "")));
		}
		else
		{
			// With no stored JSON, requestJson is still sent as an empty string, so every returned
			// map carries that header.
			headers.put("requestJson", "");
		}
		return headers;
	}
}
