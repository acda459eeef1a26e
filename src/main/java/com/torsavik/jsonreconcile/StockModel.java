/*
 * Pairs a product id with its stock quantity.
 */
package com.torsavik.jsonreconcile;

public class StockModel {

    public int productid;
    public double stock;

}
