/*
 * Turns a paged JSON response of shipping channels into public fields. It takes resCode and
 * resDesc from the nested "res" object, an id and name per element of "list", and PageNo and
 * TotalPage from the top level. Set original, then call parse: invalid JSON throws, while a
 * missing key is printed and leaves only that field at its prior value. A record missing id or
 * name ends the loop, keeping the records already added.
 */
package com.torsavik.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingchannelListModel {

	public String original = "";
	public String resCode = "";
	public String resDesc = "";
	public ArrayList<ShippingchannelModel> shippingchannel;
	public int totalpage = 0;
	public int pageno;

	public String[] statustext = { "res", "list", "PageNo", "TotalPage" };
	public String[] restext = { "resCode", "resDesc" };
	public String[] shippingchanneltext = { "id", "name" };

	public void parse() throws Exception {

		JSONObject root = new JSONObject(this.original);

		try {
			JSONObject serviceobj = root.getJSONObject(statustext[0]);

			// extract response data
			try {
				this.resCode = serviceobj.getString(restext[0]);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			try {
				this.resDesc = serviceobj.getString(restext[1]);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		try {
			JSONArray jsonArray = root.optJSONArray(statustext[1]);

			// Replaced on each call, and left empty rather than null when "list" is missing or not
			// an array.
			this.shippingchannel = new ArrayList<ShippingchannelModel>();
			if (jsonArray != null)
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject rec = jsonArray.getJSONObject(i);

					int id = rec.getInt(shippingchanneltext[0]);
					String name = rec.getString(shippingchanneltext[1]);

					ShippingchannelModel model = new ShippingchannelModel();
					model.id = id;
					model.name = name;

					this.shippingchannel.add(model);
				}

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		try {
			this.pageno = root.getInt(statustext[2]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		try {
			this.totalpage = root.getInt(statustext[3]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

	}
}
