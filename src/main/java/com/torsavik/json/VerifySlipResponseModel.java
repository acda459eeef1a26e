/*
 * Parses a JSON reply held in original into resCode and resDesc, read from the top level, and six
 * values from a nested "detail" object. Keys are looked up by index in statustext and detailtext,
 * so each array's order must match the reads in parse. Each field has its own try, so a missing or
 * mistyped key is printed and leaves that field at its previous value; only text that is not a
 * JSON object makes parse throw.
 */
package com.torsavik.json;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifySlipResponseModel 
{
    public String original = "";
    
    public String[] statustext = { "resCode", "resDesc", "detail" };
    /**
     * The "id" key fills verifyslipid; the other five keys fill fields of the same name.
     */
    public String[] detailtext = { "id", "amount", "recievedDate", "merchantPaymentBankName", "merchantPaymentName", "merchantPaymentChannelId" };
    
    public String resCode = "";
	public String resDesc = "";
	
	public int verifyslipid;
	public double amount;
	public String recievedDate;
	public String merchantPaymentBankName;
	public String merchantPaymentName;
	public int merchantPaymentChannelId;
    
    public void parse() throws Exception 
    {
		// Outside any try, so this constructor is the only place parse can throw.
		JSONObject rootobj = new JSONObject(original);
		
		try {
			resCode = rootobj.getString(statustext[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}	

		try {
			resDesc = rootobj.getString(statustext[1]);
		} catch (JSONException e) {
			e.printStackTrace();
		}	

		try {
			// If "detail" is missing or not an object, all six detail fields are skipped together.
			JSONObject obj = rootobj.getJSONObject(statustext[2]);
	
			try {
				verifyslipid = obj.getInt(detailtext[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				amount = obj.getDouble(detailtext[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				recievedDate = obj.getString(detailtext[2]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				merchantPaymentBankName = obj.getString(detailtext[3]);
			} catch (JSONException e) {
				e.printStackTrace();
			}	

			try {
				merchantPaymentName = obj.getString(detailtext[4]);
			} catch (JSONException e) {
				e.printStackTrace();
			}	

			try {
				merchantPaymentChannelId = obj.getInt(detailtext[5]);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
