/*
 * Parses a single-product report in original: parse takes resCode and resDesc from "res", hands
 * the "productTransactionList" object to a ProductTransactionListModel, then reads the product's
 * scalar fields from the top level. The transaction step is the one required part: if that key is
 * missing or its parsing throws, the exception leaves parse and none of the later fields are set.
 * Each scalar after it is read in its own try, so a missing one only logs and keeps its default.
 */
package com.torsavik.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductReportModel {

	public int id;
	public String code="",description="",name="",unittext="";
	public double sellprice=0,purchaseprice=0,
			stock=0,availablestock=0,
	salesvolumn=0;
	public boolean havelogo=false;
	public int producttype=0;
	public String imagepath="",
			original="";
	public String resCode="";
	public String resDesc="";
	public ProductTransactionListModel productTransactionList;

	public String restext[] = {"resCode","resDesc"};

	public String productTransactiontext[] = {"no","id","name","stock","availablestock"};


	/**
	 * Keys read by index from the top-level object; index 1 names the nested transaction object,
	 * and the others map to the scalar fields.
	 */
	public String statustext[] = {"res","productTransactionList",
	"id",
	"code","description","name","unittext","sellprice","purchaseprice",
	"stock","availablestock",
	"salesvolumn","havelogo","productTransactionList","imagepath","producttype"};


public void parse() throws Exception {
JSONObject mainobject = new JSONObject(original);
	
		try{
			//res
			JSONObject object = mainobject.getJSONObject(statustext[0]);
			try {
			resCode = object.getString(restext[0]);
			} catch (JSONException e1) {
			e1.printStackTrace();
			}
			try {
			resDesc = object.getString(restext[1]);
			} catch (JSONException e1) {
			e1.printStackTrace();
			}
			} catch (JSONException e1) {
			e1.printStackTrace();
			}
			// Outside any try: a missing or non-object key throws JSONException out of parse here,
			// before id and the other scalars are read.
			JSONObject jObject = mainobject.getJSONObject(statustext[1]);
			ProductTransactionListModel productreport = new ProductTransactionListModel();
			productreport.parseJSONObject(jObject);
			// Assigned only after parseJSONObject returns, so a failure there leaves the previous
			// productTransactionList in place.
			this.productTransactionList = productreport;




			try{
			id = mainobject.getInt(statustext[2]);
			} catch (JSONException e1) { e1.printStackTrace();
			}
			
			try{
			code = mainobject.getString(statustext[3]);
			} catch (JSONException e1) { e1.printStackTrace();
			}
			try{
			description = mainobject.getString(statustext[4]);
			} catch (JSONException e1) { e1.printStackTrace();
			}
			
			try{
			name = mainobject.getString(statustext[5]);
			} catch (JSONException e1) { e1.printStackTrace();
			}
			try{
			unittext = mainobject.getString(statustext[6]);
			} catch (JSONException e1) { e1.printStackTrace();
			}
			try{
			// getDouble accepts a number or a numeric string, so both 12.5 and "12.5" set
			// sellprice to 12.5.
			sellprice = mainobject.getDouble(statustext[7]);
			} catch (JSONException e1) { e1.printStackTrace();
			}
			try{
			purchaseprice = mainobject.getDouble(statustext[8]);
			} catch (JSONException e1) { e1.printStackTrace();
			}
			try{
			stock = mainobject.getDouble(statustext[9]);
			} catch (JSONException e1) { e1.printStackTrace();
			}
			try{
			availablestock = mainobject.getDouble(statustext[10]);
			} catch (JSONException e1) { e1.printStackTrace();
			}
			
			try{
			salesvolumn = mainobject.getDouble(statustext[11]);
			} catch (JSONException e1) { e1.printStackTrace();
			}
			
			try{
			havelogo = mainobject.getBoolean(statustext[12]);
			} catch (JSONException e1) { e1.printStackTrace();
			}
			
			try{
			imagepath = mainobject.getString(statustext[14]);
			} catch (JSONException e1) { e1.printStackTrace();
			}

			try{
			producttype = mainobject.getInt(statustext[15]);
			} catch (JSONException e1) { e1.printStackTrace();
			}
	
}
	
	
}
