/*
 * One pie slice: id, label and numeric value, filled by PieChartModel.parse.
 */
package com.torsavik.json;

public class PieChartDetailModel {

    public int id;
    public String name;
    public double value;

}
