/*
 * Names the stock table and its columns. DBHelper builds its stock SQL from these constants.
 */
package com.torsavik.model;

public class Stock {
    public static final String TABLE = "stock";

    // Table column names
    public class Column {
        public static final String ID = "id";
        public static final String WAREHOUSEID = "warehouseid";
        public static final String PRODUCTID = "productid";
        public static final String STOCK = "stock";
    }
}
