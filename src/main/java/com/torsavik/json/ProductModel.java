package com.torsavik.json;

import java.io.Serializable;

/**
 * One product row, Serializable so instances can go through Java serialization; quantity and
 * bundlesetid are not filled by ProductListModel.parse.
 */
public class ProductModel implements Serializable{

    public int no,id;
    public String name,code;
    public double stock,availablestock,purchaseprice,sellprice;
    public boolean havelogo;
    public int isfav;
    public String unittext;
    public String imagepath;
    public int producttype;
    public double quantity;
    public int bundlesetid;

}
