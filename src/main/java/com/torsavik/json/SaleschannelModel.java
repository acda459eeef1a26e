/*
 * Holds one sales channel's id and name as read by SaleschannelListModel.
 */
package com.torsavik.json;

public class SaleschannelModel {
	public int id;
	public String name;
}
