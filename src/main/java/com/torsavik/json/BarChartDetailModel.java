/*
 * One named bar chart series, built by BarChartModel.parse from a "list" entry.
 */
package com.torsavik.json;

import java.util.ArrayList;

public class BarChartDetailModel {

	public String name;
	public ArrayList<BarChartValueModel> valuelist;

}
