/*
 * One bar value with its detail id and label, built by BarChartModel.parse.
 */
package com.torsavik.json;

public class BarChartValueModel {

	public int detailid;
	public String name;
	public double value;
}
