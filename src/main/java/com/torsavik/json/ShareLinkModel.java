/*
 * Reads resCode, resDesc and linkUrl from the top level of the JSON text in original when parse is
 * called. Unparsable text throws, while each missing key is printed and leaves that field as it
 * was.
 */
package com.torsavik.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLinkModel {

	public String original = "";
	public String resCode = "";
	public String resDesc = "";
	public String linkUrl = "";

	public String[] statustext = { "resCode", "resDesc", "linkUrl" };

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
			this.linkUrl = root.getString(statustext[2]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

	}

}
