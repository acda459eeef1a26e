/*
 * Serializable record of one barcode linked to a product id.
 */
package com.torsavik.json;

import java.io.Serializable;

public class BarcodeModel implements Serializable {

	public String barcode;
	public int id;
	public int productid;
	public String isValidate;
	public int ismain;
}
