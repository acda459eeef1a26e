/*
 * Plain holder for one warehouse entry: row number, id, code, name and stockvalue.
 */
package com.torsavik.json;

public class WarehouseModel 
{
	public int no;
	public int id;
	public String code;
	public String name;
	public double stockvalue;
}
