/*
 * Plain holder for an id, name, percent and calculatetype value.
 */
package com.torsavik.json;

public class VatTypeModel 
{
	public int id;
	public String name;
	public double percent;
	public int calculatetype;
}
