/*
 * Serializable record for one bundle item, filled from a "list" entry by BundleListModel.parse.
 */
package com.torsavik.json;

import java.io.Serializable;

public class BundleModel implements Serializable {

	public int id;
	public String name;
	public String sku;
	public double stock;
	public double availablestock;
	public double sellprice;
	public String imagepath;

}
