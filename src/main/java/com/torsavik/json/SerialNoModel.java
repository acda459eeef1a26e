/*
 * Plain holder pairing an id and a name with a productid.
 */
package com.torsavik.json;

public class SerialNoModel {
	public int id;
	public String name;
	public int productid;
}
