/*
 * Parses a JSON reply into a status pair, VAT types, a suggested number, a nested warehouse list,
 * a default VAT type id and a previousdate flag. Set original, then call parse; each key is read
 * by its index in statustext or vattypetext inside its own try block, so a missing or mistyped key
 * leaves that field at its initial value. The warehouse part is passed whole to
 * WarehouseListModel.parseJSONObject.
 */
package com.torsavik.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicListModel {

	public String original = "";

	public String resCode = "";
	public String resDesc = "";
	public String suggestednumber = "";
	public ArrayList<VatTypeModel> vattype;
	public WarehouseListModel warehouselist;
	public int defaultvattypeid = 0;
	public boolean previousdate = true;

	public String[] statustext = new String[] { "res", "vattype", "suggestednumber", "warehouselist",
			"defaultvattypeid", "previousdate" };
	public String[] restext = new String[] { "resCode", "resDesc" };

	public String[] vattypetext = new String[] { "id", "name", "percent", "calculatetype" };
	public String[] warehousetext = new String[] { "no", "id", "code", "name" };

	/**
	 * Throws if original is not a JSON object, before any field is touched.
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

			// Empty, not null, when "vattype" is absent.
			vattype = new ArrayList<VatTypeModel>();

			if (ja != null) {
				// A VAT entry lacking any of its four keys ends the loop through the outer catch;
				// entries added before it stay in vattype.
				for (int i = 0; i < ja.length(); i++) {

					JSONObject jb = ja.getJSONObject(i);

					int id = jb.getInt(vattypetext[0]);
					String name = jb.getString(vattypetext[1]);
					double percent = jb.getDouble(vattypetext[2]);
					int calculatetype = jb.getInt(vattypetext[3]);

					VatTypeModel model = new VatTypeModel();
					model.id = id;
					model.name = name;
					model.percent = percent;
					model.calculatetype = calculatetype;

					vattype.add(model);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			key = statustext[2];
			suggestednumber = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Any Exception here, including one raised inside parseJSONObject, is ignored without
		// printing, and warehouselist is assigned only after parsing returns, so it keeps its
		// prior value (null on first parse) instead of a half-filled model.
		try {
			key = statustext[3];
			JSONObject jo2 = jo.getJSONObject(key);

			WarehouseListModel model = new WarehouseListModel();
			model.parseJSONObject(jo2);

			warehouselist = model;
		} catch (Exception ignore) {
		}
		
		// defaultvattypeid keeps 0 when the key is missing or not numeric.
		try {
			key = statustext[4];
			defaultvattypeid = jo.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// previousdate starts true, so a reply without this key yields true.
		try {
			key = statustext[5];
			previousdate = jo.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
