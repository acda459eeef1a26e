/*
 * Holds an id, a name and seven userauthen integer fields, all starting at 0 or empty.
 */
package com.torsavik.json;

public class UserRoleModel 
{
	public int id = 0;
	public String name = "";
	
	public int userauthen1 = 0;
	public int userauthen2 = 0;
	public int userauthen3 = 0;
	public int userauthen4 = 0;
	public int userauthen5 = 0;
	public int userauthen6 = 0;
	public int userauthen7 = 0;
}
