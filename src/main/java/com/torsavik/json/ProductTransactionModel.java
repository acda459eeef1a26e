/*
 * Plain holder for one product stock transaction, filled field by field by
 * ProductTransactionListModel; actiondate holds display text and UpdatedDate holds the raw date
 * string.
 */
package com.torsavik.json;

public class ProductTransactionModel {
	public String no;
	public String transactiontypename;
	public int productid;
	public String productname;
	public int status;
	public String statustext;
	public String number;
	public int fromwarehouseid;
	public String fromwarehouse;
	public int towarehouseid;
	public String towarehouse;
	public int reftype;
	public int refid;
	public double stock;
	public String actiondate;
	public String UpdatedDate ;
	public boolean havestockmovement ;
}
