/*
 * Reads resCode, resDesc and resDesc2 from the top level of the JSON text in original when parse
 * is called. Unparsable text throws, while each missing key is printed and leaves that field
 * unchanged.
 */
package com.torsavik.json;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestModel {

	public String original = "";
	public String resCode = "";
	public String resDesc = "";
	public String resDesc2 = "";

	public String[] statustext = { "resCode", "resDesc", "resDesc2" };

	public void parse() throws Exception {

		JSONObject root = new JSONObject(this.original);

		// extract response data
		try {
			this.resCode = root.getString(statustext[0]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		try {
			this.resDesc = root.getString(statustext[1]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		try {
			this.resDesc2 = root.getString(statustext[2]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

	}

}
