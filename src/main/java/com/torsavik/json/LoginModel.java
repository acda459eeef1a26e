/*
 * Parses a login reply into a status pair, user and merchant ids and names, boolean menu and
 * action flags, display settings, a default VAT percent, pw and a language code. After original is
 * set, parse reads each key by its index in statustext, each inside its own try block, so a
 * missing or mistyped key leaves only that field at its initial value. The initial values matter:
 * menu and add flags start false, while displaystockvalue, showproductcost and showproductoverview
 * start true and defaultvatpercent starts at 7, so a reply that omits them leaves those values in
 * place.
 */
package com.torsavik.json;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel {

	public String original = "";

	public String resCode = "";
	public String resDesc = "";
	public int userid = 0;
	public int merchantid = 0;
	public String displayname = "";
	public String merchantname = "";
	public boolean merchanthavelogo = false;
	public boolean devicestatus = false;
	public UserRoleModel userrole;
	public boolean dashboardmenu = false;
	public boolean productmenu = false;
	public boolean buymenu = false;
	public boolean sellmenu = false;
	public boolean warehousemenu = false;
	public boolean auditstockmenu = false;
	public boolean packmenu = false;
	public boolean addbuy = false;
	public boolean addsell = false;
	public boolean addproduct = false;
	public boolean displaystockvalue = true;
	public boolean showproductcost = true;
	public boolean showproductoverview = true;
	public double defaultvatpercent = 7;
	public String pw = "";
	public String lang = "";
	public boolean showbundle = false;
	public boolean showverifyslip = false;

	/**
	 * Indices must stay aligned with the reads in parse; packmenu sits last at index 25 although
	 * its field is declared among the menu flags, so the order here differs from MenuModel and
	 * indices cannot be copied between the two.
	 */
	public String[] statustext = new String[] { "res", "userid", "merchantid", "displayname",
			"merchantname", "merchanthavelogo", "devicestatus", "userrole", "dashboardmenu",
			"productmenu", "buymenu", "sellmenu", "warehousemenu", "auditstockmenu", "addbuy",
			"addsell", "addproduct", "displaystockvalue", "showproductcost", "showproductoverview",
			"defaultvatpercent", "pw", "lang", "showbundle", "showverifyslip", "packmenu" };
	public String[] restext = new String[] { "resCode", "resDesc" };

	/**
	 * Throws when original is not a JSON object; no field is assigned in that case.
	 */
	public void parse() throws Exception {

		JSONObject jo = new JSONObject(original);
		String key;
		JSONObject performance_data;

		// resCode and resDesc sit under a nested "res" object; a missing "res" skips both and
		// keeps their empty defaults.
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

		// userid and merchantid keep 0 when their keys are missing or not numeric.
		try {
			key = statustext[1];
			userid = jo.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[2];
			merchantid = jo.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[3];
			displayname = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[4];
			merchantname = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[5];
			merchanthavelogo = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[6];
			devicestatus = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Menu flags are read from indices 8 to 13 and action flags from 14 to 16, each in
		// statustext order; inserting a key into the array shifts every later read.
		try {
			key = statustext[8];
			dashboardmenu = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[9];
			productmenu = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[10];
			buymenu = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[11];
			sellmenu = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[12];
			warehousemenu = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[13];
			auditstockmenu = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[14];
			addbuy = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[15];
			addsell = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[16];
			addproduct = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// These three start true, so when the reply lacks them they stay on; only an explicit
		// false turns them off.
		try {
			key = statustext[17];
			displaystockvalue = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[18];
			showproductcost = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[19];
			showproductoverview = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// getDouble also accepts integer JSON numbers, so a reply value of 10 gives 10.0; when the
		// key is missing the initial 7 stays.
		try {
			key = statustext[20];
			defaultvatpercent = jo.getDouble(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// pw is stored as the reply sends it; an absent key leaves the empty string.
		try {
			key = statustext[21];
			pw = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[22];
			lang = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[23];
			showbundle = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			key = statustext[24];
			showverifyslip = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Read last, matching its index 25; a failure here comes after every other field has
		// already been set.
		try {
			key = statustext[25];
			packmenu = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
