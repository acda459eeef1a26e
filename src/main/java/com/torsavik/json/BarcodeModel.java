package com.torsavik.json;

/**
 * One barcode entry that belongs to a product.
 */
public class BarcodeModel {

	public String barcode;
	public int id;
	public int productid;
	public String isValidate;
	public int ismain;
}
