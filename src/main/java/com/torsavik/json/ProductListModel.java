/*
 * Parses a paged product response held in original: parse reads resCode and resDesc from "res",
 * builds product from the "product" array, then reads PageNo, TotalPage and Count. Keys come from
 * statustext, restext and producttext by index, so the arrays and the reads must stay in step.
 * Only the initial JSON parse throws out of parse; every later section logs its own JSONException
 * and keeps going.
 */
package com.torsavik.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListModel {

    public String original="",resCode="",resDesc="";

    /**
     * These are what callers see when a key is missing: totalpage and countlist start at 0, and
     * pageno is 0 as an unset int.
     */
    public int totalpage=0,pageno,countlist=0;

    public ArrayList<ProductModel> product;

    public String statustext[] = {"res","product","PageNo",
            "TotalPage","Count"};
    public String restext[] = {"resCode","resDesc"};
    /**
     * Thirteen element keys, consumed in this order by the loop below; ProductModel's quantity and
     * bundlesetid have no key here.
     */
    public String producttext[] =
            {"no","id",
                    "name","code",
                    "stock","availablestock",
                    "purchaseprice",
                    "sellprice",
                    "havelogo",
                    "isfav",
                    "unittext",
                    "imagepath",
                    "producttype"};


public void parse() throws Exception {
    JSONObject mainobject = new JSONObject(original);
        try{

            JSONObject object = mainobject.getJSONObject(statustext[0]);
            try {
                resCode = object.getString(restext[0]);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                resDesc = object.getString(restext[1]);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            JSONArray arr = mainobject.optJSONArray(statustext[1]);
            // A new list per call; empty rather than null when "product" is missing or not an
            // array.
            product = new ArrayList<ProductModel>();

            if (arr!=null) {


                for (int i=0;i<arr.length();i++) {

                    // Any element field that is absent or of the wrong type, for example a
                    // non-boolean havelogo, jumps to the handler below: that element and every
                    // later one are dropped, while earlier ones stay in product.
                    JSONObject element = arr.getJSONObject(i);


                    int no = element.getInt(producttext[0]);
                    int id = element.getInt(producttext[1]);

                    String name = element.getString(producttext[2]);
                    String code = element.getString(producttext[3]);

                    double stock = element.getDouble(producttext[4]);
                    double availablestock = element.getDouble(producttext[5]);

                    double purchaseprice = element.getDouble(producttext[6]);
                    double sellprice = element.getDouble(producttext[7]);

                    boolean havelogo = element.getBoolean(producttext[8]);
                    // isfav is read as an int, not a boolean, so a JSON true here throws and ends
                    // the loop.
                    int isfav = element.getInt(producttext[9]);

                    String unittext = element.getString(producttext[10]);

                    String imagepath = element.getString(producttext[11]);

                    int producttype = element.getInt(producttext[12]);

                    ProductModel item = new ProductModel();
                    item.no = no;
                    item.id = id;
                    item.name = name;
                    item.code = code;
                    item.stock = stock;
                    item.availablestock = availablestock;
                    item.purchaseprice = purchaseprice;
                    item.sellprice = sellprice;
                    item.havelogo = havelogo;
                    item.isfav = isfav;
                    item.unittext = unittext;
                    item.imagepath = imagepath;
                    item.producttype = producttype;
                    product.add(item);


                }

            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            // Page fields are read even after a list failure, since each sits in its own try
            // block.
            pageno = mainobject.getInt(statustext[2]);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            totalpage = mainobject.getInt(statustext[3]);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            countlist = mainobject.getInt(statustext[4]);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


    }
}
