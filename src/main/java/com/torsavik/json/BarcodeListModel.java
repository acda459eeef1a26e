/*
 * Serializable page of BarcodeModel records with page number, page size, total pages and count.
 */
package com.torsavik.json;

import java.io.Serializable;
import java.util.ArrayList;

public class BarcodeListModel implements Serializable {

	public int PageNo;
	public int PageSize;
	public int TotalPage;
	public int Count;

	public ArrayList<BarcodeModel> list;

}
