/*
 * Holds one product record. ProductListModel fills it from JSON, and DBHelper fills it from local
 * rows, setting havestock from whether a stock row exists.
 */
package com.torsavik.jsonreconcile;

import com.torsavik.json.BarcodeListModel;

import java.io.Serializable;

public class ProductModel implements Serializable {

    public int id, no, bundlesetid;
    public String code;
    public String barcode;
    public String name;
    public double stock;
    public double availablestock;
    public double purchaseprice;
    public double sellprice;
    public boolean havelogo, havestock;
    public int isfav, latestIndex;
    public String unittext;
    public int producttype;
    public String imagepath;
    public double quantity;

    public BarcodeListModel barcodeList;

}
