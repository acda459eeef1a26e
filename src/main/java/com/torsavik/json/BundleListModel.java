/*
 * Parses a JSON reply into a status pair, a list of bundle items and a total count. Set original
 * first, then call parse; the list section guards each item separately, so one malformed item is
 * dropped while the rest are read, and a failed count read leaves count at 0.
 */
package com.torsavik.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleListModel {

	public String original = "";

	public String resCode = "";
	public String resDesc = "";
	public int count = 0;
	public ArrayList<BundleModel> list;

	public String[] statustext = new String[] { "res", "list", "count" };
	public String[] restext = new String[] { "resCode", "resDesc" };

	public String[] producttext = new String[] { "id", "name", "sku", "stock", "availablestock", "sellprice",
			"imagepath" };

	/**
	 * Throws when original is not a JSON object; list then keeps its prior value.
	 */
	public void parse() throws Exception {

		JSONObject jo = new JSONObject(original);
		String key;
		JSONObject performance_data;
		JSONArray ja;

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

		try {
			key = statustext[1];
			ja = jo.optJSONArray(key);

			// Replaced by a new list on every parse that gets this far, so a second parse does not
			// append to the first.
			list = new ArrayList<BundleModel>();

			if (ja != null) {
				// Every field is required per item; an item with a missing field is skipped and the
				// later items are still read.
				for (int i = 0; i < ja.length(); i++) {
					// Fetched outside the per-item try, so an element that is not an object ends
					// the loop through the outer catch instead of being skipped.
					JSONObject jb = ja.getJSONObject(i);
					try {
						int id = jb.getInt(producttext[0]);
						String name = jb.getString(producttext[1]);
						String sku = jb.getString(producttext[2]);
						double stock = jb.getDouble(producttext[3]);
						double availablestock = jb.getDouble(producttext[4]);
						double sellprice = jb.getDouble(producttext[5]);
						String imagepath = jb.getString(producttext[6]);

						BundleModel model = new BundleModel();
						model.id = id;
						model.name = name;
						model.sku = sku;
						model.stock = stock;
						model.availablestock = availablestock;
						model.sellprice = sellprice;
						model.imagepath = imagepath;

						list.add(model);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// count comes from the reply, not from list.size(), so it can differ from the number of
		// items kept.
		try {
			key = statustext[2];
			count = jo.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
