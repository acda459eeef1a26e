/*
 * Turns a paged JSON response of transactions into public fields. It takes resCode and resDesc
 * from the nested "res" object, builds one TransactionModel per element of "transaction", and
 * reads PageNo, TotalPage and Count from the top level. Set original, then call parse. Each record
 * is parsed in its own try block, so a record with a missing key or a non-numeric date is printed
 * and skipped while later records still load. Transaction dates become relative labels or
 * day-month-year text.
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

public class TransactionListModel {

	public String original = "";
	public String resCode = "";
	public String resDesc = "";
	public ArrayList<TransactionModel> transaction;
	public int totalpage = 0;
	public int pageno;
	public int countlist = 0;
	/**
	 * Indices: [0] is the status object, [1] the record array key, [2] PageNo, [3] TotalPage, and
	 * [4] Count, which is stored in countlist.
	 */
	public String[] statustext = { "res", "transaction", "PageNo", "TotalPage", "Count" };
	public String[] restext = { "resCode", "resDesc" };
	public String[] transactiontext = { "no", "id", "number", "transactiondate", "amount", "status", "customername", "paymentstatustext", "paymentamount", "advancepaymentamount", "saleschannel" ,"havestockmovement"};

	public void parse() throws Exception {

		// Unparsable or empty text throws JSONException here, outside every try, so parse exits
		// with all fields unchanged.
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
			// statustext is public. If entry 1 is set to null or empty, this block is skipped and
			// transaction keeps its previous value, which is null before the first parse.
			if (statustext[1] != null && !statustext[1].isEmpty()) {
				JSONArray jsonArray = root.optJSONArray(statustext[1]);

				// A fresh list on each call; a missing or non-array key leaves it empty.
				this.transaction = new ArrayList<TransactionModel>();
				if (jsonArray != null)
					for (int i = 0; i < jsonArray.length(); ++i) {
						JSONObject rec = jsonArray.getJSONObject(i);
						try {
							// Both no and id are read as ints here, so a non-numeric value skips
							// the whole record.
							int no = rec.getInt(transactiontext[0]);
							int id = rec.getInt(transactiontext[1]);
							String number = rec.getString(transactiontext[2]);
							String _transactiondate = rec.getString(transactiontext[3]);
							double amount = rec.getDouble(transactiontext[4]);
							int status = rec.getInt(transactiontext[5]);
							String customername = rec.getString(transactiontext[6]);
							String paymentstatustext = rec.getString(transactiontext[7]);
							double paymentamount = rec.getDouble(transactiontext[8]);
							double advancepaymentamount = rec.getDouble(transactiontext[9]);
							String saleschannel = rec.getString(transactiontext[10]);	
							boolean havestockmovement = rec.getBoolean(transactiontext[11]);

							TransactionModel model = new TransactionModel();
							model.no = no;
							model.id = id;
							model.number = number;
							// A null value, empty text or the literal text "null" all become "",
							// while any other channel name is kept as is.
							model.saleschannel = (saleschannel != null && !saleschannel.isEmpty()&&!"null".equals(saleschannel)) ? saleschannel : "";

							// dates arrive as "/Date(millis)/"
							String transactionDate = _transactiondate.replace("/Date(", "").replace(")/", "");

							Calendar calendar = Calendar.getInstance();
							// A non-numeric date throws NumberFormatException, and that transaction is
							// skipped like one with a missing key.
							calendar.setTimeInMillis(Long.valueOf(transactionDate));

							// Prints the day without padding, as in "5 Jan 2017", with the month
							// abbreviation taken from the default locale.
							SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy");

							// The checks run in the order today, yesterday, tomorrow. The English
							// label is used only when UserAuthen.lang equals "en" in any letter
							// case, otherwise a non-English label is used, and other dates fall
							// through to the formatter.
							if (Utils.isToday(calendar))
								model.transactiondate = (UserAuthen.lang.toLowerCase().equals("en") ? "Today" : "วันนี้");
							else if (Utils.isYesterday(calendar))
								model.transactiondate = (UserAuthen.lang.toLowerCase().equals("en") ? "Yesterday" : "เมื่อวานนี้");
							else if (Utils.isTomorrow(calendar))
								model.transactiondate = (UserAuthen.lang.toLowerCase().equals("en") ? "Tomorrow" : "พรุ่งนี้");
							else
								model.transactiondate = formatter.format(calendar.getTime());

							// The model is added only after every read and the date conversion
							// succeed, so a skipped record leaves nothing partial in the list.
							model.amount = amount;
							model.status = status;
							model.customername = customername;
							model.paymentstatustext = paymentstatustext;
							model.paymentamount = paymentamount;
							model.advancepaymentamount = advancepaymentamount;
							model.havestockmovement = havestockmovement;
							this.transaction.add(model);
						} catch (JSONException | NumberFormatException ex) {
							ex.printStackTrace();
						}
					}

			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		try {
			// Paging fields sit at the top level of root, and each missing one keeps its prior
			// value; pageno has no initializer, so it starts at 0.
			this.pageno = root.getInt(statustext[2]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		try {
			this.totalpage = root.getInt(statustext[3]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		try {
			this.countlist = root.getInt(statustext[4]);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

	}
}
