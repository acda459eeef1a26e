/*
 * Plain record for one contact, filled field by field by ContactListModel.parse.
 */
package com.torsavik.json;

public class ContactModel {

	public int no;
	public int id;
	public String name;
	public String code;
	public String idnumber;
	public String phone;
	public String email;
	public String address;

}
