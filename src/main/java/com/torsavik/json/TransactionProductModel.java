/*
 * Holds one line item of a transaction: product, quantity, price, bundle and image data plus its
 * serial numbers and barcodes. TransactionModel.parse fills it from each "transactionproduct"
 * element; quanity, description, latestIndex and unittext are not set there.
 */
package com.torsavik.json;

import java.util.ArrayList;

public class TransactionProductModel 
{
	public ArrayList<SerialNoModel> serialnolist;
	public ArrayList<BarcodeModel> barcodeList;
	public double quanity;
	
	public String description;
	public int latestIndex;
	
	public int no;
	public int id;
	public int productid;
	public String code;
	public String name;
	public double number;
	public String unittext;
	public double pricepernumber;
	public String discounttext;
	public double totalprice;
	public double stocknumber;
	public String imagepath;
	public boolean havelogo;
	
	public String bundlessetcode;
	public String bundlessetname;
	public int bundlessetid;
	public double bundlessetnumber;
	public int transactionbundleid;
	public String bundlessetimagepath;
	public String barcode;
}
