/*
 * Turns a JSON reply string into a status pair, a top-level name and a list of named series, each
 * holding id, label and numeric value entries. The caller sets original and then calls parse,
 * which takes every key by its position in the string arrays, so reordering an array changes which
 * key each step reads. Each section catches its own JSONException and prints it, so a missing key
 * leaves only that field at its default while later sections still run.
 */
package com.torsavik.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarChartModel {

	public String original = "";

	public String resCode = "";
	public String resDesc = "";

	public String name = "";
	public ArrayList<BarChartDetailModel> list;

	public String[] statustext = new String[] { "res", "name", "list" };
	public String[] restext = new String[] { "resCode", "resDesc" };

	public String[] listtext = new String[] { "name", "valuelist" };
	public String[] valuetext = new String[] { "detailid", "name", "value" };

	/**
	 * Throws when original is not a JSON object, such as the empty default; list then keeps its
	 * prior value, null on first use.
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
			key = statustext[2];
			ja = jo.optJSONArray(key);

			// Created before the null check, so a reply without a "list" array still yields an
			// empty, non-null list.
			list = new ArrayList<BarChartDetailModel>();

			if (ja != null) {

				// There is no per-series guard: one series missing "name", or one bad value entry,
				// ends the loop through the outer catch, and only the series added before it are
				// kept.
				for (int i = 0; i < ja.length(); i++) {

					JSONObject jb = ja.getJSONObject(i);

					// This local name shadows the field; the field gets the top-level "name" only
					// in the last block.
					String name = jb.getString(listtext[0]);

					JSONArray ja2 = jb.optJSONArray(listtext[1]);

					ArrayList<BarChartValueModel> valuelist = new ArrayList<BarChartValueModel>();

					if (ja2 != null) {

						for (int j = 0; j < ja2.length(); j++) {

							JSONObject jb2 = ja2.getJSONObject(j);

							int detailid = jb2.getInt(valuetext[0]);
							String valuename = jb2.getString(valuetext[1]);
							double value = jb2.getDouble(valuetext[2]);

							BarChartValueModel valuemodel = new BarChartValueModel();

							valuemodel.detailid = detailid;
							valuemodel.name = valuename;
							valuemodel.value = value;

							valuelist.add(valuemodel);

						}
					}

					BarChartDetailModel detailmodel = new BarChartDetailModel();
					detailmodel.name = name;
					detailmodel.valuelist = valuelist;

					list.add(detailmodel);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[1];
			name = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
