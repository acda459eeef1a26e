/*
 * Parses a JSON reply into a status pair, four slots each made of a name, a value string and an
 * int id, and a nested movement list. After original is set, parse reads each key by its position
 * in statustext, one try block per field, so a missing key leaves only its own field at the
 * initial empty string or 0. The movement list is handed whole to
 * MovementListModel.parseJSONObject.
 */
package com.torsavik.json;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardDetailModel {

	public String original = "";

	public String resCode = "";
	public String resDesc = "";
	public String name1 = "";
	public String name1value = "";
	public int name1id = 0;

	public String name2 = "";
	public String name2value = "";
	public int name2id = 0;

	public String name3 = "";
	public String name3value = "";
	public int name3id = 0;

	public String name4 = "";
	public String name4value = "";
	public int name4id = 0;
	public MovementListModel movementlist;

	public String[] statustext = new String[] { "res", "name1", "name1value", "name1id", "name2", "name2value",
			"name2id", "name3", "name3value", "name3id", "name4", "name4value", "name4id", "movementlist" };
	public String[] restext = new String[] { "resCode", "resDesc" };

	public String[] movementtext = new String[] { "no", "productid", "productname", "change", "remaining",
			"actiondate" };

	/**
	 * Throws when original is not a JSON object, leaving every field at its initial value.
	 */
	public void parse() throws Exception {

		JSONObject jo = new JSONObject(original);
		String key;
		JSONObject performance_data;

		try {
			key = statustext[0];
			performance_data = jo.getJSONObject(key);

			try {
				key = restext[0];
				resCode = performance_data.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				key = restext[1];
				resDesc = performance_data.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Slots are read as name, value, id, matching indices 1 to 12 of statustext in that order;
		// shifting an entry in the array moves every later read onto the wrong key.
		try {
			key = statustext[1];
			name1 = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[2];
			name1value = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[3];
			// Each slot id keeps 0 when its key is missing or not numeric, even if the slot's name
			// and value were read.
			name1id = jo.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[4];
			name2 = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[5];
			name2value = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[6];
			name2id = jo.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[7];
			name3 = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[8];
			name3value = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[9];
			name3id = jo.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[10];
			name4 = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[11];
			name4value = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[12];
			name4id = jo.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Unlike the fields above, any Exception here is ignored without printing, and
		// movementlist is set only after parseJSONObject returns, so it keeps its prior value
		// (null on first parse) when the object is absent or fails to parse.
		try {
			key = statustext[13];
			JSONObject jo2 = jo.getJSONObject(key);

			MovementListModel model = new MovementListModel();
			model.parseJSONObject(jo2);

			movementlist = model;
		} catch (Exception ignore) {
		}

	}

}
