/*
 * Parses a paged warehouse list reply: resCode and resDesc from the nested "res" object,
 * WarehouseModel entries from "warehouse", and the page number, total page count and item count.
 * parse starts from the JSON text in original, while parseJSONObject takes an already parsed
 * object and runs the same steps except that it does not read "stockvalue". Both read keys by
 * index from the three String arrays and wrap each read in its own try, so a missing key is
 * printed and leaves that field unchanged.
 */
package com.torsavik.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarehouseListModel 
{
    /**
     * Must hold a JSON object before parse is called; parseJSONObject ignores it.
     */
    public String original = "";
    
    /**
     * Top-level keys by index: 0 is the status object, 1 the list, then PageNo, TotalPage and
     * Count.
     */
    public String[] statustext = { "res", "warehouse", "PageNo", "TotalPage", "Count" };
    public String[] restext = { "resCode", "resDesc" };
    public String[] transactiontext = { "no", "id", "code", "name", "stockvalue" };
    
    public String resCode = "";
	public String resDesc = "";
	
	public ArrayList<WarehouseModel> warehouse;
    /**
     * totalpage and countlist start at 0 and stay 0 when their keys are missing; pageno defaults
     * to 0 as an int field.
     */
    public int totalpage = 0;
    public int countlist = 0;
    public int pageno;
    
    public void parse() throws Exception 
    {
		// Outside any try, so text that is not a JSON object is what makes parse throw.
		JSONObject rootobj = new JSONObject(original);
    	
		try {
			JSONObject serviceobj = rootobj.getJSONObject(statustext[0]);
	
			try {
				resCode = serviceobj.getString(restext[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			try {
				resDesc = serviceobj.getString(restext[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			JSONArray arr = rootobj.optJSONArray(statustext[1]);
			// Created before the loop, so warehouse is non-null after parsing even when the array
			// is absent or an element fails.
			warehouse = new ArrayList<WarehouseModel>();
			
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
	
					JSONObject obj = arr.getJSONObject(i);
				    int no = obj.getInt(transactiontext[0]);
				    int id = obj.getInt(transactiontext[1]);
				    String code = obj.getString(transactiontext[2]);
				    String name = obj.getString(transactiontext[3]);
				    // Here stockvalue is required: an element without it throws out of the loop,
				    // dropping that element and every one after it.
				    double stockvalue = obj.getDouble(transactiontext[4]);

				    WarehouseModel warehousemodel = new WarehouseModel();
				    warehousemodel.no = no;
				    warehousemodel.id = id;
				    warehousemodel.code = code;
				    warehousemodel.name = name;
				    warehousemodel.stockvalue = stockvalue;

				    warehouse.add(warehousemodel);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			pageno = rootobj.getInt(statustext[2]);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		try {
			totalpage = rootobj.getInt(statustext[3]);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		try {
			countlist = rootobj.getInt(statustext[4]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }    
    
    /**
     * Gives the same result as parse for an object parsed elsewhere, except that stockvalue stays
     * 0 on every entry; every read is inside a try, so no JSONException leaves this method.
     */
    public void parseJSONObject(JSONObject rootobj) throws Exception 
    {
		try {
			JSONObject serviceobj = rootobj.getJSONObject(statustext[0]);
	
			try {
				resCode = serviceobj.getString(restext[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			try {
				resDesc = serviceobj.getString(restext[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			JSONArray arr = rootobj.optJSONArray(statustext[1]);
			warehouse = new ArrayList<WarehouseModel>();
			
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
	
					JSONObject obj = arr.getJSONObject(i);
				    // Only four keys are read here, so a missing stockvalue does not stop the loop
				    // as it does in parse.
				    int no = obj.getInt(transactiontext[0]);
				    int id = obj.getInt(transactiontext[1]);
				    String code = obj.getString(transactiontext[2]);
				    String name = obj.getString(transactiontext[3]);

				    WarehouseModel warehousemodel = new WarehouseModel();
				    warehousemodel.no = no;
				    warehousemodel.id = id;
				    warehousemodel.code = code;
				    warehousemodel.name = name;

				    warehouse.add(warehousemodel);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			pageno = rootobj.getInt(statustext[2]);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		try {
			totalpage = rootobj.getInt(statustext[3]);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		try {
			countlist = rootobj.getInt(statustext[4]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    } 
}
