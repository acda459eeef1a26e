/*
 * Turns a JSON response text into status codes, a list of ProductModel entries and paging numbers.
 * Set original, then call parse. It reads the "res" object, the product array, PageNo and
 * TotalPage, each in its own try block, so a missing or mistyped part is printed and skipped while
 * the other parts are still read. Results land in the public fields. Those fields keep their
 * previous values when their part is missing, except product, which each parse rebuilds from
 * scratch.
 */
package com.torsavik.jsonreconcile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListModel {

    /**
     * Raw JSON text that parse reads. It must hold a JSON object, or parse throws before any field
     * changes.
     */
    public String original = "";
    public String resCode = "";
    public String resDesc = "";

    /**
     * Both start at 0. Each is overwritten only when the response holds a usable integer under
     * PageNo or TotalPage.
     */
    public int pageno, totalpage = 0;

    public ArrayList<ProductModel> product;

    /**
     * Keys by index: 0 is the status object, 1 is the product array, 2 is the page number and 3 is
     * the total page count. parse looks keys up through these arrays, so editing an entry changes
     * which key is read.
     */
    public String[] statustext = {"res", "product", "PageNo", "TotalPage"};
    public String[] restext = {"resCode", "resDesc"};

    /**
     * Item keys in the order parse reads them, from index 0 (no) to index 13 (producttype).
     */
    public String[] producttext = {"no", "id", "name", "code", "barcode", "stock", "availablestock", "purchaseprice", "sellprice", "havelogo", "isfav", "unittext", "imagepath", "producttype"};

    public void parse() throws Exception {

        // Malformed or non-object text throws here and escapes parse, because this line sits
        // outside every try block.
        JSONObject root = new JSONObject(original);

        JSONObject status;
        try {
            // Without a "res" object, the catch below skips both reads, so resCode and resDesc
            // keep their previous values.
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
            // optJSONArray gives null for a missing or non-array value. That leaves product as an
            // empty list instead of throwing.
            array_transaction = root.optJSONArray(statustext[1]);
            product = new ArrayList<ProductModel>();

            if (array_transaction != null) {

                for (int i = 0; i < array_transaction.length(); i++) {

                    // Every key is required. One item that lacks a key or holds the wrong type
                    // throws, the outer catch ends the loop, and product keeps only the items
                    // before it. Example: with five items where the third lacks barcode, product
                    // ends with two entries.
                    JSONObject c_transaction = array_transaction.getJSONObject(i);

                    int no = c_transaction.getInt(producttext[0]);
                    int id = c_transaction.getInt(producttext[1]);
                    String name = c_transaction.getString(producttext[2]);
                    String code = c_transaction.getString(producttext[3]);
                    String barcode = c_transaction.getString(producttext[4]);
                    double stock = c_transaction.getDouble(producttext[5]);
                    double availablestock = c_transaction.getDouble(producttext[6]);
                    double purchaseprice = c_transaction.getDouble(producttext[7]);
                    double sellprice = c_transaction.getDouble(producttext[8]);
                    boolean havelogo = c_transaction.getBoolean(producttext[9]);
                    int isfav = c_transaction.getInt(producttext[10]);
                    String unittext = c_transaction.getString(producttext[11]);
                    String imagepath = c_transaction.getString(producttext[12]);
                    int producttype = c_transaction.getInt(producttext[13]);

                    ProductModel model = new ProductModel();
                    model.no = no;
                    model.id = id;
                    model.name = name;
                    model.code = code;
                    model.barcode = barcode;
                    model.stock = stock;
                    model.availablestock = availablestock;
                    model.purchaseprice = purchaseprice;
                    model.sellprice = sellprice;
                    model.havelogo = havelogo;
                    model.isfav = isfav;
                    model.unittext = unittext;
                    model.imagepath = imagepath;
                    model.producttype = producttype;

                    product.add(model);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // PageNo and TotalPage are read at the top level beside "res", not inside it.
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
