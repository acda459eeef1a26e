package com.torsavik.json;

/**
 * One stock movement row, filled from a list element by MovementListModel.
 */
public class MovementModel {

    public String no,actiondate;
    public int productid;
    public String productname;
    public double change,remaining;
    public int producttype;

}
