/*
 * Reads notification on/off flags from a JSON response in original: parse takes resCode and
 * resDesc from the nested "res" object, then each of the seven flags from top-level keys named in
 * statustext. Every read has its own handler, so a missing or non-boolean key only logs and keeps
 * that field's previous value, false on a new instance.
 */
package com.torsavik.json;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingModel {

    public boolean buy_add=false,buy_success=false,buy_edit=false,
            sell_add=false,sell_success=false,sell_edit=false,product_stock=false;

    public String original="",resCode="",resDesc="";

    /**
     * Index 0 is the status object; indexes 1 to 7 line up with the flag fields in their
     * declaration order.
     */
    public String statustext[] = {"res","buy_add","buy_success",
            "buy_edit","sell_add","sell_success","sell_edit",
            "product_stock"};

    public String restext[] = {"resCode","resDesc"};


    public void parse() throws Exception {

        // Not guarded: a malformed original throws JSONException out of parse before any field
        // changes.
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
                // getBoolean also takes the strings "true" and "false" in any case; numbers such
                // as 1 are rejected and leave the flag as it was.
                buy_add = mainobject.getBoolean(statustext[1]);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                buy_success = mainobject.getBoolean(statustext[2]);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                buy_edit = mainobject.getBoolean(statustext[3]);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                sell_add = mainobject.getBoolean(statustext[4]);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                sell_success = mainobject.getBoolean(statustext[5]);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                sell_edit = mainobject.getBoolean(statustext[6]);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                product_stock = mainobject.getBoolean(statustext[7]);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


    }

}
