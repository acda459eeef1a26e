/*
 * Parses a menu-settings reply into a status pair, boolean menu and action flags, display
 * settings, merchant name, default VAT percent, language and two extra flags, close to the keys
 * LoginModel reads but without user or merchant ids. Set original, then call parse; each key is
 * taken by its index in statustext inside its own try block, so a missing or mistyped key leaves
 * only that field at its initial value. As in LoginModel, the three display flags start true and
 * defaultvatpercent starts at 7, so omitting them keeps those values.
 */
package com.torsavik.json;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuModel {

	public String original = "";

	public String resCode = "";
	public String resDesc = "";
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

	public boolean devicestatus = false;
	public String merchantname = "";

	public double defaultvatpercent = 7;
	public String lang = "";
	public boolean showbundle = false;
	public boolean showverifyslip = false;

	/**
	 * The array has 21 entries and parse uses each index from 0 to 20 once; "packmenu" appears at
	 * both index 7 and index 20, and its position differs from LoginModel, where it is index 25.
	 */
	public String[] statustext = new String[] { "res", "dashboardmenu", "productmenu", "buymenu", "sellmenu",
			"warehousemenu", "auditstockmenu","packmenu", "addbuy", "addsell", "addproduct", "displaystockvalue",
			"showproductcost", "showproductoverview", "devicestatus", "merchantname", "defaultvatpercent",
			"lang", "showbundle", "showverifyslip", "packmenu" };
	public String[] restext = new String[] { "resCode", "resDesc" };

	/**
	 * Throws when original is not a JSON object, leaving every flag at its initial value.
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

		// Flags are read strictly by index, so inserting a key into statustext moves every later
		// read onto the wrong field unless parse changes with it.
		try {
			key = statustext[1];
			dashboardmenu = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[2];
			productmenu = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[3];
			buymenu = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[4];
			sellmenu = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[5];
			warehousemenu = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[6];
			auditstockmenu = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// First read of "packmenu"; the read at index 20 takes the same key from the same object
		// into the same field, so both give the same result.
		try {
			key = statustext[7];
			packmenu = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[8];
			addbuy = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[9];
			addsell = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[10];
			addproduct = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[11];
			displaystockvalue = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[12];
			showproductcost = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[13];
			showproductoverview = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// devicestatus and merchantname come after the flags here, whereas LoginModel places them
		// near the start of its statustext.
		try {
			key = statustext[14];
			devicestatus = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[15];
			merchantname = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Integer numbers in the reply are widened, so 10 gives 10.0; a missing key keeps 7.
		try {
			key = statustext[16];
			defaultvatpercent = jo.getDouble(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[17];
			lang = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[18];
			showbundle = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[19];
			showverifyslip = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Same key and field as the index 7 read, so packmenu ends with that same value or stays
		// false if the key is missing or not a boolean.
		try {
			key = statustext[20];
			packmenu = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
