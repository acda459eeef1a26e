/*
 * Holds one shipping channel's id and name as read by ShippingchannelListModel.
 */
package com.torsavik.json;

public class ShippingchannelModel {
	public int id;
	public String name;
}
