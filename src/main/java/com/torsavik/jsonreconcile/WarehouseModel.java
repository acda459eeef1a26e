/*
 * Holds one warehouse record, filled from JSON or from local rows.
 */
package com.torsavik.jsonreconcile;

public class WarehouseModel {

    public int id,no;
    public String code,name;
    public double stockvalue;
    public long lastupdatetime;
    public String image;
    public boolean havelogo;

}
