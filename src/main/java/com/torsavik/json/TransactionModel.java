/*
 * Turns a JSON transaction reply held in original into public fields when parse is called. It
 * reads a status block under "res", top-level scalars and two dates rewritten from
 * "/Date(millis)/" form. It also builds lists of TransactionProductModel, PaymentChannelModel,
 * BillDocumentModel and WarehouseModel objects, each line item carrying nested SerialNoModel and
 * BarcodeModel lists. JSON keys come from the String arrays by index, so each array's order must
 * stay in step with the index used in parse. Every scalar and every list is read in its own try
 * block, so a failed read leaves that field as it was and parsing continues with the next one.
 */
package com.torsavik.json;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionModel 
{
    /**
     * JSON text that parse reads; it must hold a JSON object before parse is called, because the
     * constructor at the start of parse throws on anything else.
     */
    public String original = "";
    
    /**
     * Top-level keys read by index in parse: 0 is the status object, 1 and 22 to 24 are arrays and
     * the rest are scalars. Inserting or reordering an entry shifts every later index and sends
     * keys into the wrong fields.
     */
    public String[] statustexttmp = { "res", "transactionproduct", "no", "id", "number", "contactid" , "customername"
    		, "customeremail", "customerphone", "customeraddress", "status", "statustext", "paymentstatustext", "amount"
    		, "vatamount", "shippingdate", "shippingaddress", "transactiontype", "transactiontypetext", "transactiondate"
    		, "paymentamount", "advancepaymentamount", "paymentchannellist", "billdocumentlist", "warehouse"
    		, "description", "havestockmovement", "warehouseid", "transferauth", "userauthenstatus", "trackingno"
    		, "candelete", "canpayment", "discounttext", "shippingamount", "saleschannel", "vatpercent", "isshippingvat"
            , "voucheramount", "hideauth", "voidauth", "shippingchannel"};
    
    /**
     * Keys looked up inside the "res" object for resCode and resDesc.
     */
    public String[] restext = { "resCode", "resDesc" };
    
    /**
     * Start empty and stay so when "res" or its keys are missing.
     */
    public String resCode = "";
	public String resDesc = "";
    
	/**
	 * Scalars keep their Java defaults (0, null, false) when their key is missing; on a second
	 * parse call they keep the previous value instead, since nothing resets them.
	 */
	public int no;
    public String number;
	public int contactid;
	public String customername;
	/**
	 * customercode, customeridnumber and vattypeid are never assigned by parse.
	 */
	public String customercode;
	public String customeremail;
	public String customeridnumber;
	public String customerphone;
	public String customeraddress;
	public int status;
	public String statustext;
	public String paymentstatustext;
	public int id;
	public double amount;
	public double vatamount;
	public int vattypeid;
    /**
     * Per-item keys read by index in the product loop; index 17, "productbarcode", goes into the
     * item's barcode field, and 19 and 20 name optional nested arrays.
     */
    public String[] transactionproducttext = { "id", "no", "productid", "code", "name", "number", "pricepernumber", "discounttext", "totalprice"
    		, "productimagepath", "producthavelogo", "bundlessetcode", "bundlessetname", "bundlessetid", "bundlessetnumber", "transactionbundleid"
    		, "bundlessetimagepath", "productbarcode", "stocknumber", "serialnolist", "barcodeList" };
	/**
	 * Replaced with a new list on every parse, so it is non-null afterwards even when the array is
	 * absent.
	 */
	public ArrayList<TransactionProductModel> transactionproduct;
    public String shippingdate;
	public String shippingaddress;
    public int transactiontype;
	public String transactiontypetext;
	public String transactiondate;
	public double paymentamount;
	public double advancepaymentamount;
	public double shippingamount;
	public int warehouseid;
    /**
     * Keys for each "paymentchannellist" element; both are required, and an element missing either
     * ends the loop.
     */
    public String[] paymentchanneltext = { "id", "name" };
	public ArrayList<PaymentChannelModel> paymentchannel;
    public String[] billdocumenttext = { "id", "name" };
	public ArrayList<BillDocumentModel> billdocument;
    /**
     * Keys for each "warehouse" element; there is no stockvalue key here, so
     * WarehouseModel.stockvalue stays 0 for these entries.
     */
    public String[] warehousetext = { "no", "id", "code", "name" };
	public ArrayList<WarehouseModel> warehouse;
    public String[] serialnotext = { "id", "name", "productid" };
    /**
     * Only the first three barcode keys are read; "ismain" and "isValidate" are not used by parse.
     */
    public String[] barcodetext = { "id", "productid", "barcode", "ismain", "isValidate" };
	public String description;
	public String remark;
	public boolean havestockmovement;
	public boolean transferauth;
	public boolean userauthenstatus;
	public String trackingno;
	public boolean candelete;
	public boolean canpayment;
	public boolean hideauth;
	public boolean voidauth;
	public String discounttext;
	public String shippingchannel;
	public String saleschannel;
	public double vatpercent;
	public int isshippingvat;
	public double voucheramount;

    /**
     * Only invalid JSON in original escapes as an exception. Every other JSONException, and a date
     * that does not convert, is printed and skipped, so parsing goes on with the next field.
     */
    public void parse() throws Exception 
    {
		// The one read outside a try block, which is why malformed JSON here is what makes parse
		// throw.
		JSONObject rootobj = new JSONObject(original);
		
		try {
			// If "res" is absent or not an object, both inner reads are skipped and resCode and
			// resDesc keep their values.
			JSONObject serviceobj = rootobj.getJSONObject(statustexttmp[0]);
	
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
			// optJSONArray returns null for a missing or non-array value, which leaves the list
			// empty instead of throwing.
			JSONArray arr = rootobj.optJSONArray(statustexttmp[1]);
			transactionproduct = new ArrayList<TransactionProductModel>();
			
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
	
					// Every key up to index 18 is required: one missing or mistyped value throws
					// out of the whole loop, so this item and all later ones are dropped while
					// earlier ones stay. For example, if item 2 of 4 lacks "stocknumber", the list
					// ends with one item.
					JSONObject obj = arr.getJSONObject(i);
				    int id = obj.getInt(transactionproducttext[0]);
				    int no = obj.getInt(transactionproducttext[1]);
				    int productid = obj.getInt(transactionproducttext[2]);
				    String code = obj.getString(transactionproducttext[3]);
				    String thaiName = obj.getString(transactionproducttext[4]);
				    double number = obj.getDouble(transactionproducttext[5]);
				    double pricepernumber = obj.getDouble(transactionproducttext[6]);
				    String discounttext = obj.getString(transactionproducttext[7]);
				    double totalprice = obj.getDouble(transactionproducttext[8]);
				    String productimagepath = obj.getString(transactionproducttext[9]);
				    boolean producthavelogo = obj.getBoolean(transactionproducttext[10]);
				    String bundlessetcode = obj.getString(transactionproducttext[11]);
				    String bundlessetname = obj.getString(transactionproducttext[12]);
				    int bundlessetid = obj.getInt(transactionproducttext[13]);
				    double bundlessetnumber = obj.getDouble(transactionproducttext[14]);
				    int transactionbundleid = obj.getInt(transactionproducttext[15]);
				    String bundlessetimagepath = obj.getString(transactionproducttext[16]);
				    String barcode = obj.getString(transactionproducttext[17]);
				    double stocknumber = obj.getDouble(transactionproducttext[18]);
				    // The nested arrays use optJSONArray, so an absent one yields an empty list
				    // rather than aborting the item.
				    JSONArray arrserialno = obj.optJSONArray(transactionproducttext[19]);
				    JSONArray arrbarcode = obj.optJSONArray(transactionproducttext[20]);

				    TransactionProductModel productmodel = new TransactionProductModel();
				    productmodel.id = id;
				    productmodel.no = no;
				    productmodel.productid = productid;
				    productmodel.code = code;
				    productmodel.name = thaiName;
				    productmodel.number = number;
				    productmodel.pricepernumber = pricepernumber;
				    productmodel.discounttext = discounttext;
				    productmodel.totalprice = totalprice;
				    productmodel.havelogo = producthavelogo;
				    productmodel.imagepath = productimagepath;
				    productmodel.bundlessetcode = bundlessetcode;
				    productmodel.bundlessetname = bundlessetname;
				    productmodel.bundlessetid = bundlessetid;
				    productmodel.bundlessetnumber = bundlessetnumber;
				    productmodel.transactionbundleid = transactionbundleid;
				    productmodel.bundlessetimagepath = bundlessetimagepath;
				    productmodel.barcode = barcode;
				    productmodel.stocknumber = stocknumber;
				    
				    ArrayList<SerialNoModel> serialnolist = new ArrayList<SerialNoModel>();
				    if(arrserialno!=null)
				    {
						for (int j = 0; j < arrserialno.length(); j++) {
							
							// A bad serial-number or barcode entry also throws out of the product
							// loop, so the item being built is never added.
							JSONObject objserialno = arrserialno.getJSONObject(j);
						    // This reuses the outer id and productid locals. They have already
						    // been copied into productmodel, so the product's own values are not affected.
						    id = objserialno.getInt(this.serialnotext[0]);
						    String name = objserialno.getString(this.serialnotext[1]);
						    productid = objserialno.getInt(this.serialnotext[2]);
	
						    SerialNoModel serialnomodel = new SerialNoModel();
						    serialnomodel.id = id;
						    serialnomodel.name = name;
						    serialnomodel.productid = productid;
						    
						    serialnolist.add(serialnomodel);
						}
				    }
					// Assigned even when the array was absent, so parsed items never carry a null
					// serialnolist or barcodeList.
					productmodel.serialnolist = serialnolist;
					
				    ArrayList<BarcodeModel> barcodelist = new ArrayList<BarcodeModel>();
				    if(arrbarcode!=null)
				    {
						for (int j = 0; j < arrbarcode.length(); j++) {
							
							JSONObject objbarcode = arrbarcode.getJSONObject(j);
						    id = objbarcode.getInt(this.barcodetext[0]);
						    productid = objbarcode.getInt(this.barcodetext[1]);
						    // This overwrites the barcode local after productmodel.barcode was set, so the
						    // product keeps its own "productbarcode" value.
						    barcode = objbarcode.getString(this.barcodetext[2]);
	
						    BarcodeModel barcodemodel = new BarcodeModel();
						    barcodemodel.id = id;
						    barcodemodel.productid = productid;
						    barcodemodel.barcode = barcode;
						    
						    barcodelist.add(barcodemodel);
						}
				    }
					productmodel.barcodeList = barcodelist;
				    
				    transactionproduct.add(productmodel);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
		try {
			// Each scalar below follows one pattern: read it, and on JSONException print the trace
			// and move on, so one bad key never blocks the others.
			no = rootobj.getInt(statustexttmp[2]);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		try {
			id = rootobj.getInt(statustexttmp[3]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			number = rootobj.getString(statustexttmp[4]);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		try {
			contactid = rootobj.getInt(statustexttmp[5]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			customername = rootobj.getString(statustexttmp[6]);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		try {
			customeremail = rootobj.getString(statustexttmp[7]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			customerphone = rootobj.getString(statustexttmp[8]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			customeraddress = rootobj.getString(statustexttmp[9]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			status = rootobj.getInt(statustexttmp[10]);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		try {
			statustext = rootobj.getString(statustexttmp[11]);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		try {
			paymentstatustext = rootobj.getString(statustexttmp[12]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			amount = rootobj.getDouble(statustexttmp[13]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			vatamount = rootobj.getDouble(statustexttmp[14]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			shippingdate = rootobj.getString(statustexttmp[15]);
			// the server sends dates as "/Date(millis)/"
		    Calendar cal = Calendar.getInstance();
		    // A value without that wrapper, such as a JSON null or a timezone suffix like "+0700",
		    // makes Long.valueOf throw NumberFormatException; the text is then kept as it came and
		    // parsing goes on with the next field.
		    cal.setTimeInMillis(Long.valueOf(shippingdate.replace("/Date(", "").replace(")/", "")));
		    // SimpleDateFormat uses the default locale and time zone, so the month abbreviation
		    // and the calendar day shown depend on the device settings.
		    SimpleDateFormat datetimeFormatter = new SimpleDateFormat("d MMM yyyy");
		    shippingdate = datetimeFormatter.format(cal.getTime());
		    
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		
		try {
			shippingaddress = rootobj.getString(statustexttmp[16]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		try {
			transactiontype = rootobj.getInt(statustexttmp[17]);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		try {
			transactiontypetext = rootobj.getString(statustexttmp[18]);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		// Same "/Date(millis)/" conversion as shippingdate, which keeps other formats as they
		// came.
		try {
			// If the key is missing, transactiondate keeps its previous value (null on a first
			// parse), not a formatted date.
			transactiondate = rootobj.getString(statustexttmp[19]);
		    Calendar cal = Calendar.getInstance();
		    cal.setTimeInMillis(Long.valueOf(transactiondate.replace("/Date(", "").replace(")/", "")));
		    SimpleDateFormat datetimeFormatter = new SimpleDateFormat("d MMM yyyy");
		    transactiondate = datetimeFormatter.format(cal.getTime());
		    
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		
		try {
			paymentamount = rootobj.getDouble(statustexttmp[20]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			advancepaymentamount = rootobj.getDouble(statustexttmp[21]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// Same empty-list rule as the product array; a failing element stops the loop and
			// keeps the entries parsed before it.
			JSONArray arr = rootobj.optJSONArray(statustexttmp[22]);
			paymentchannel = new ArrayList<PaymentChannelModel>();
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
	
					JSONObject obj = arr.getJSONObject(i);
				    int id = obj.getInt(paymentchanneltext[0]);
				    String name = obj.getString(paymentchanneltext[1]);
	
				    PaymentChannelModel paymentchannelmodel = new PaymentChannelModel();
				    paymentchannelmodel.id = id;
				    paymentchannelmodel.name = name;
				    
				    paymentchannel.add(paymentchannelmodel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			JSONArray arr = rootobj.optJSONArray(statustexttmp[23]);
			// Rebuilt on every call like the other lists, so entries from an earlier parse never
			// carry over.
			billdocument = new ArrayList<BillDocumentModel>();
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
	
					JSONObject obj = arr.getJSONObject(i);
				    int id = obj.getInt(billdocumenttext[0]);
				    String name = obj.getString(billdocumenttext[1]);
	
				    BillDocumentModel billdocumentmodel = new BillDocumentModel();
				    billdocumentmodel.id = id;
				    billdocumentmodel.name = name;
				    
				    billdocument.add(billdocumentmodel);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			JSONArray arr = rootobj.optJSONArray(statustexttmp[24]);
			warehouse = new ArrayList<WarehouseModel>();
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
	
					JSONObject obj = arr.getJSONObject(i);
				    int no = obj.getInt(warehousetext[0]);
				    int id = obj.getInt(warehousetext[1]);
				    String code = obj.getString(warehousetext[2]);
				    String name = obj.getString(warehousetext[3]);
	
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
			// The "description" key is stored in remark; the description field itself is left
			// unassigned.
			remark = rootobj.getString(statustexttmp[25]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// org.json's getBoolean accepts JSON booleans and the strings "true" or "false" in any
			// letter case; anything else throws and leaves the flag unchanged.
			havestockmovement = rootobj.getBoolean(statustexttmp[26]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			warehouseid = rootobj.getInt(statustexttmp[27]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			transferauth = rootobj.getBoolean(statustexttmp[28]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			userauthenstatus = rootobj.getBoolean(statustexttmp[29]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			trackingno = rootobj.getString(statustexttmp[30]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			candelete = rootobj.getBoolean(statustexttmp[31]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			canpayment = rootobj.getBoolean(statustexttmp[32]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			discounttext = rootobj.getString(statustexttmp[33]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			shippingamount = rootobj.getDouble(statustexttmp[34]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			saleschannel = rootobj.getString(statustexttmp[35]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			vatpercent = rootobj.getDouble(statustexttmp[36]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// Read as an int, unlike the boolean flags around it, so a JSON true or false here
			// throws and the field keeps its previous value.
			isshippingvat = rootobj.getInt(statustexttmp[37]);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			voucheramount = rootobj.getDouble(statustexttmp[38]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			hideauth = rootobj.getBoolean(statustexttmp[39]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			voidauth = rootobj.getBoolean(statustexttmp[40]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// The last read; parse returns normally after it whatever fields failed, and the
			// printed traces are the only sign of what was skipped.
			shippingchannel = rootobj.getString(statustexttmp[41]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
    }    
}
