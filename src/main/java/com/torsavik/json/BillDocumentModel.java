/*
 * Plain id and name pair with no parsing logic of its own.
 */
package com.torsavik.json;

public class BillDocumentModel {

	public int id;
	public String name;
	
}
