/*
 * Turns a warehouse list response into status codes, WarehouseModel entries and paging numbers.
 * parse reads the original text, while parseJSONObject takes an object the caller has already
 * parsed and ignores original. Both read "res", the warehouse array, PageNo and TotalPage in
 * separate try blocks, so a missing part is printed and skipped. parseJSONObject does not read
 * stockvalue, so the entries it builds keep 0.0 there.
 */
package com.torsavik.jsonreconcile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a paged warehouse list response.
 */
public class WarehouseListModel {

    /**
     * Raw JSON text; only parse reads it.
     */
    public String original = "";
    public String resCode = "";
    public String resDesc = "";

    /**
     * Both start at 0 and change only when the matching top-level key holds a usable integer.
     */
    public int pageno, totalpage = 0;

    public ArrayList<WarehouseModel> warehouse;

    /**
     * Keys by index: 0 is the status object, 1 is the warehouse array, 2 is the page number and 3
     * is the total page count. Both parse methods look keys up through these arrays.
     */
    public String[] statustext = {"res", "warehouse", "PageNo", "TotalPage"};
    public String[] restext = {"resCode", "resDesc"};
    /**
     * Item keys in read order. parseJSONObject uses only the first four.
     */
    public String[] transactiontext = {"no", "id", "code", "name", "stockvalue"};

    public void parse() throws Exception {

        // Malformed or non-object text throws here and escapes parse, since no try block covers
        // this line.
        JSONObject root = new JSONObject(original);

        JSONObject status;
        try {
            // When "res" is absent, resCode and resDesc keep whatever they held before.
            status = root.getJSONObject(statustext[0]);

            try {
                resCode = status.getString(restext[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                resDesc = status.getString(restext[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray array_transaction;

        try {
            // A missing or non-array value gives null here, which leaves warehouse as an empty
            // list.
            array_transaction = root.optJSONArray(statustext[1]);
            warehouse = new ArrayList<WarehouseModel>();

            if (array_transaction != null) {

                for (int i = 0; i < array_transaction.length(); i++) {

                    // A failing item ends the loop through the outer catch. Example: with four
                    // items where the second lacks code, warehouse holds only the first.
                    JSONObject c_transaction = array_transaction.getJSONObject(i);

                    int no = c_transaction.getInt(transactiontext[0]);
                    int id = c_transaction.getInt(transactiontext[1]);
                    String code = c_transaction.getString(transactiontext[2]);
                    String name = c_transaction.getString(transactiontext[3]);
                    // parse requires stockvalue, so an item without it cuts the list at that
                    // point, unlike in parseJSONObject.
                    double stockvalue = c_transaction.getDouble(transactiontext[4]);

                    WarehouseModel model = new WarehouseModel();
                    model.no = no;
                    model.id = id;
                    model.code = code;
                    model.name = name;
                    model.stockvalue = stockvalue;

                    warehouse.add(model);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            pageno = root.getInt(statustext[2]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            totalpage = root.getInt(statustext[3]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * root must not be null, because only JSONException is caught. The steps match parse, but no
     * text is parsed here.
     */
    public void parseJSONObject(JSONObject root) throws Exception {

        JSONObject status;
        try {
            status = root.getJSONObject(statustext[0]);

            try {
                resCode = status.getString(restext[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                resDesc = status.getString(restext[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray array_transaction;

        try {
            // A fresh list replaces any earlier result even when the array is absent.
            array_transaction = root.optJSONArray(statustext[1]);
            warehouse = new ArrayList<WarehouseModel>();

            if (array_transaction != null) {

                for (int i = 0; i < array_transaction.length(); i++) {

                    // Each item still needs no, id, code and name; a failure keeps only the items
                    // before it.
                    JSONObject c_transaction = array_transaction.getJSONObject(i);

                    int no = c_transaction.getInt(transactiontext[0]);
                    int id = c_transaction.getInt(transactiontext[1]);
                    String code = c_transaction.getString(transactiontext[2]);
                    String name = c_transaction.getString(transactiontext[3]);

                    // stockvalue is left at its default 0.0 for every entry built here.
                    WarehouseModel model = new WarehouseModel();
                    model.no = no;
                    model.id = id;
                    model.code = code;
                    model.name = name;

                    warehouse.add(model);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Read at the top level of root, the same as in parse.
        try {
            pageno = root.getInt(statustext[2]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            totalpage = root.getInt(statustext[3]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
