/*
 * Parses a chart response in original into a list of slices plus a title: parse reads resCode and
 * resDesc from "res", then the "list" array, then "name". A malformed original throws out of
 * parse; each later section catches its own JSONException, so one bad section does not stop the
 * next.
 */
package com.torsavik.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PieChartModel {

    public String original="",resCode="",resDesc="",name="";

    public ArrayList<PieChartDetailModel> list;

    public String statustext[] = {"res","name","list"};

    public String restext[] = {"resCode","resDesc"};


    public String listtext[] = {"id","name","value"};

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
                JSONArray arr = mainobject.optJSONArray(statustext[2]);
                // Recreated per call and left empty when "list" is missing; a bad element ends the
                // loop at the handler below, keeping slices already added.
                list = new ArrayList<PieChartDetailModel>();

                if (arr!=null) {


                    for (int i=0;i<arr.length();i++) {

                        JSONObject element = arr.getJSONObject(i);

                        // A slice is added only after id, name and value all read, so no partly
                        // filled item reaches list.
                        int id = element.getInt(listtext[0]);
                        String name = element.getString(listtext[1]);
                        double value = element.getDouble(listtext[2]);

                        PieChartDetailModel item = new PieChartDetailModel();
                        item.id = id;
                        item.name = name;
                        item.value = value;
                        list.add(item);

                    }

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                name = mainobject.getString(statustext[1]);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


    }
}
