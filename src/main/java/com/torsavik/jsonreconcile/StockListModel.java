/*
 * Holds a list of per-product stock entries.
 */
package com.torsavik.jsonreconcile;

import java.util.ArrayList;

public class StockListModel {

    public ArrayList<StockModel> stocks;

}
