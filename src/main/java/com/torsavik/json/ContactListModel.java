/*
 * Parses a JSON reply into a status pair, one page of contacts and two paging values. After
 * original is set, parse reads each key by index from statustext and contacttext; each field and
 * each contact entry has its own try block, so bad data drops only the part it touches.
 */
package com.torsavik.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListModel {

	public String original = "";

	public String resCode = "";
	public String resDesc = "";
	public ArrayList<ContactModel> contact;
	public int pageno;
	public int totalpage = 0;

	public String[] statustext = new String[] { "res", "contact", "PageNo", "TotalPage" };
	public String[] restext = new String[] { "resCode", "resDesc" };

	public String[] contacttext = new String[] { "no", "id", "name", "code", "idnumber", "phone",
			"email", "address" };

	/**
	 * Throws when original is not a JSON object; contact then keeps its prior value, null on first
	 * parse.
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

			// A fresh empty list even when "contact" is absent.
			contact = new ArrayList<ContactModel>();

			if (ja != null) {
				// All eight fields are required; a contact with a missing field, such as email, is
				// skipped and the later contacts are still read.
				for (int i = 0; i < ja.length(); i++) {
					// Outside the per-contact try: an element that is not an object ends the loop
					// via the outer catch.
					JSONObject jb = ja.getJSONObject(i);
					try {
						// no is taken from each entry itself, not from its position in the array.
						int no = jb.getInt(contacttext[0]);
						int id = jb.getInt(contacttext[1]);
						String name = jb.getString(contacttext[2]);
						String code = jb.getString(contacttext[3]);
						String idnumber = jb.getString(contacttext[4]);
						String phone = jb.getString(contacttext[5]);
						String email = jb.getString(contacttext[6]);
						String address = jb.getString(contacttext[7]);

						ContactModel model = new ContactModel();
						model.no = no;
						model.id = id;
						model.name = name;
						model.code = code;
						model.idnumber = idnumber;
						model.phone = phone;
						model.email = email;
						model.address = address;

						contact.add(model);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// pageno has no initializer, so a missing "PageNo" leaves Java's default 0, the same as
		// totalpage.
		try {
			key = statustext[2];
			pageno = jo.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			key = statustext[3];
			totalpage = jo.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
