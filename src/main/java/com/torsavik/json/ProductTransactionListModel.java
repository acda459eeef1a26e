/*
 * Turns a paged JSON response of product stock transactions into public fields. It takes resCode
 * and resDesc from the nested "res" object, builds one ProductTransactionModel per element of
 * "list", and reads Count, TotalPage, PageNo and PageSize from the top level. Callers either set
 * original and call parse, or hand an already parsed object to parseJSONObject, and both follow
 * the same steps in the same order. Each top-level field is read in its own try block, so a
 * missing or mistyped key is printed and leaves that field at its prior value while the rest still
 * load. Dates in each record become display text relative to today.
 */
package com.torsavik.json;

import com.torsavik.data.UserAuthen;
import com.torsavik.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductTransactionListModel {

	/**
	 * Raw response text that parse reads, so it must be set before parse is called.
	 */
	public String original = "";
	public String resCode = "";
	public String resDesc = "";
	public ArrayList<ProductTransactionModel> list;
	public int TotalPage = 0;
	/**
	 * It has no initializer, so like the other counts it is 0 until a parse finds the key.
	 */
	public int Count;
	public int PageNo = 0;
	public int PageSize = 0;

	/**
	 * Keys are looked up by index: [0] is the nested status object, [1] the record array, and [2]
	 * to [5] the paging counts. The array is public and mutable, so changing an entry changes
	 * which key both parse methods read.
	 */
	public String[] statustext = { "res", "list", "Count", "TotalPage", "PageNo" , "PageSize"};
	public String[] restext = { "resCode", "resDesc" };
	/**
	 * Record keys in the order the loop reads them; the loop reads every index from 0 to 16.
	 */
	public String[] producttransactiontext = { "no", "transactiontypename", "productid", "productname", "status", "statustext", "number", "fromwarehouseid", "fromwarehouse", "towarehouseid", "towarehouse", "reftype", "refid", "stock", "actiondate", "UpdatedDate", "havestockmovement" };

	public void parse() throws Exception {

		// Unparsable text, including an empty original, throws JSONException here, outside every
		// try, so parse exits before any field is touched.
		JSONObject root = new JSONObject(this.original);

		try {
			// If "res" is missing or not an object, resCode and resDesc both keep their previous
			// values.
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
			// optJSONArray gives null for a missing or non-array "list", so list ends up as a
			// fresh empty ArrayList rather than null.
			JSONArray jsonArray = root.optJSONArray(statustext[1]);

			// The list is replaced on every call, so records never build up across repeated
			// parses.
			this.list = new ArrayList<ProductTransactionModel>();
			if (jsonArray != null)
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject rec = jsonArray.getJSONObject(i);

					// Every key is required. The first missing or mistyped one throws
					// JSONException to the outer catch, which ends the loop and keeps only the
					// records already added.
					String no = rec.getString(producttransactiontext[0]);
					String transactiontypename = rec.getString(producttransactiontext[1]);
					int productid = rec.getInt(producttransactiontext[2]);
					String productname = rec.getString(producttransactiontext[3]);
					int status = rec.getInt(producttransactiontext[4]);
					// This local String shadows the field array for the rest of the loop body, and
					// no key lookup after it uses statustext.
					String statustext = rec.getString(producttransactiontext[5]);
					String number = rec.getString(producttransactiontext[6]);
					int fromwarehouseid = rec.getInt(producttransactiontext[7]);
					String fromwarehouse = rec.getString(producttransactiontext[8]);
					int towarehouseid = rec.getInt(producttransactiontext[9]);
					String towarehouse = rec.getString(producttransactiontext[10]);
					int reftype = rec.getInt(producttransactiontext[11]);
					int refid = rec.getInt(producttransactiontext[12]);
					double stock = rec.getDouble(producttransactiontext[13]);
					String _actiondate = rec.getString(producttransactiontext[14]);
					String updateddate = rec.getString(producttransactiontext[15]);
					boolean havestockmovement = rec.getBoolean(producttransactiontext[16]);

					ProductTransactionModel model = new ProductTransactionModel();
					model.no = no;
					model.transactiontypename = transactiontypename;
					model.productid = productid;
					model.productname = productname;
					model.status = status;
					model.statustext = statustext;
					model.number = number;
					model.fromwarehouseid = fromwarehouseid;
					model.fromwarehouse = fromwarehouse;
					model.towarehouseid = towarehouseid;
					model.towarehouse = towarehouse;
					model.reftype = reftype;
					model.refid = refid;
					model.stock = stock;
					model.havestockmovement = havestockmovement;

					// dates arrive as "/Date(millis)/"
					String actionaDate = _actiondate.replace("/Date(", "").replace(")/", "");

					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(Long.valueOf(actionaDate));

					// Prints the day without padding, as in "5 Jan 2017", with the month
					// abbreviation taken from the default locale.
					SimpleDateFormat formatter2 = new SimpleDateFormat("d MMM yyyy");

					// The checks run in the order today, yesterday, tomorrow. The English label is
					// used only when UserAuthen.lang equals "en" in any letter case, otherwise a
					// non-English label is used, and a date matching none of the three falls
					// through to the formatter.
					if (Utils.isToday(calendar))
						model.actiondate = (UserAuthen.lang.toLowerCase().equals("en") ? "Today" : "วันนี้");
					else if (Utils.isYesterday(calendar))
						model.actiondate = (UserAuthen.lang.toLowerCase().equals("en") ? "Yesterday" : "เมื่อวานนี้");
					else if (Utils.isTomorrow(calendar))
						model.actiondate = (UserAuthen.lang.toLowerCase().equals("en") ? "Tomorrow" : "พรุ่งนี้");
					else
						model.actiondate = formatter2.format(calendar.getTime());

					// The updated date goes through the same stripping and Long.valueOf, so a
					// non-numeric value throws here as well.
					String updatedDate = updateddate.replace("/Date(", "").replace(")/", "");

					calendar.setTimeInMillis(Long.valueOf(updatedDate));

					formatter2.format(calendar.getTime());

					// UpdatedDate keeps the raw "/Date(millis)/" text exactly as received.
					model.UpdatedDate = updateddate;

					this.list.add(model);
				}

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		try {
			// Counts sit at the top level of root, not under "res".
			this.Count = root.getInt(statustext[2]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		try {
			this.TotalPage = root.getInt(statustext[3]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		try {
			this.PageNo = root.getInt(statustext[4]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		try {
			this.PageSize = root.getInt(statustext[5]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Runs the same steps as parse on an already parsed root, so original is neither read nor
	 * needed here.
	 */
	public void parseJSONObject(JSONObject root) throws Exception {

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

			this.list = new ArrayList<ProductTransactionModel>();
			if (jsonArray != null)
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject rec = jsonArray.getJSONObject(i);

					String no = rec.getString(producttransactiontext[0]);
					String transactiontypename = rec.getString(producttransactiontext[1]);
					int productid = rec.getInt(producttransactiontext[2]);
					String productname = rec.getString(producttransactiontext[3]);
					int status = rec.getInt(producttransactiontext[4]);
					String statustext = rec.getString(producttransactiontext[5]);
					String number = rec.getString(producttransactiontext[6]);
					int fromwarehouseid = rec.getInt(producttransactiontext[7]);
					String fromwarehouse = rec.getString(producttransactiontext[8]);
					int towarehouseid = rec.getInt(producttransactiontext[9]);
					String towarehouse = rec.getString(producttransactiontext[10]);
					int reftype = rec.getInt(producttransactiontext[11]);
					int refid = rec.getInt(producttransactiontext[12]);
					double stock = rec.getDouble(producttransactiontext[13]);

					String _actiondate = rec.getString(producttransactiontext[14]);
					String updateddate = rec.getString(producttransactiontext[15]);

					ProductTransactionModel model = new ProductTransactionModel();
					model.no = no;
					model.transactiontypename = transactiontypename;
					model.productid = productid;
					model.productname = productname;
					model.status = status;
					model.statustext = statustext;
					model.number = number;
					model.fromwarehouseid = fromwarehouseid;
					model.fromwarehouse = fromwarehouse;
					model.towarehouseid = towarehouseid;
					model.towarehouse = towarehouse;
					model.reftype = reftype;
					model.refid = refid;
					model.stock = stock;

					// dates arrive as "/Date(millis)/"
					String actionaDate = _actiondate.replace("/Date(", "").replace(")/", "");

					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(Long.valueOf(actionaDate));

					// Unlike parse, this pads the day to two digits, so the 5th gives "05 Jan
					// 2017".
					SimpleDateFormat formatter2 = new SimpleDateFormat("dd MMM yyyy");

					if (Utils.isToday(calendar))
						model.actiondate = (UserAuthen.lang.toLowerCase().equals("en") ? "Today" : "วันนี้");
					else if (Utils.isYesterday(calendar))
						model.actiondate = (UserAuthen.lang.toLowerCase().equals("en") ? "Yesterday" : "เมื่อวานนี้");
					else if (Utils.isTomorrow(calendar))
						model.actiondate = (UserAuthen.lang.toLowerCase().equals("en") ? "Tomorrow" : "พรุ่งนี้");
					else
						model.actiondate = formatter2.format(calendar.getTime());

					String updatedDate = updateddate.replace("/Date(", "").replace(")/", "");

					calendar.setTimeInMillis(Long.valueOf(updatedDate));

					formatter2.format(calendar.getTime());

					model.UpdatedDate = updateddate;

					this.list.add(model);
				}

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		try {
			this.Count = root.getInt(statustext[2]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		try {
			this.TotalPage = root.getInt(statustext[3]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		try {
			this.PageNo = root.getInt(statustext[4]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		try {
			this.PageSize = root.getInt(statustext[5]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

	}
}
