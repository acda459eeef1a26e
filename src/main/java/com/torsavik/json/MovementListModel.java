/*
 * Turns a JSON response held in original into paged movement records: parse reads the text itself,
 * while parseJSONObject takes an already parsed object. Both fill the public fields in place,
 * first resCode and resDesc from the nested "res" object, then the movement list, then the page
 * numbers; parse also reads name. Every key comes from the statustext, restext and movementtext
 * arrays by index, so reordering an array changes which key each field reads. parse logs and
 * swallows JSON errors, while parseJSONObject lets errors from list elements escape.
 */
package com.torsavik.json;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovementListModel {

    /**
     * Outputs of parsing; each keeps its previous value when its key is missing or has the wrong
     * type, so these defaults are what a caller sees for absent fields.
     */
    public String original="",resCode="",resDesc="",name="";
    /**
     * pageno has no initializer, so it reads 0 until a response supplies PageNo.
     */
    public int totalpage=0,pageno;
    /**
     * Stays null until a parse method gets past the JSON text check; after that it is a fresh list
     * on each call, empty when the response has no "list" array.
     */
    public ArrayList<MovementModel> movement;

    /**
     * Top-level keys: index 0 is the status object, 1 the movement array, 2 and 3 the page
     * numbers, 4 the name.
     */
    public String statustext[] = {"res","list","PageNo",
            "TotalPage","name"};
    public String restext[] = {"resCode","resDesc"};
    /**
     * Keys of one list element, read by index in this order inside the element loops.
     */
    public String movementtext[] = {"no","productid","productname","change",
            "remaining","actiondate","producttype"};

    /**
     * A list element with a malformed field is skipped; the rest of the list is still read.
     */
    public void parse()throws IOException {
        try {
            // A malformed original is caught by the outermost handler, so nothing else is read and
            // every field keeps its prior value.
            JSONObject mainobject = new JSONObject(original);

            try{

                // A missing or non-object "res" skips both status codes, but parsing still goes on
                // to the list.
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
                // optJSONArray gives null instead of throwing when "list" is absent or not an
                // array, hence the null check below.
                JSONArray arr = mainobject.optJSONArray(statustext[1]);

                // Replaced on every call, so a second parse does not append to the first result.
                movement = new ArrayList<MovementModel>();

                if (arr!=null) {


                    for (int i=0;i<arr.length();i++) {
                        // This lookup sits outside the per-element try: an entry that is not an
                        // object ends the whole loop at the handler below, keeping the records
                        // already added, and the page fields are still read.
                        JSONObject element = arr.getJSONObject(i);
                        try {
                            String no = element.getString(movementtext[0]);
                            int productid = element.getInt(movementtext[1]);
                            String productname = element.getString(movementtext[2]);
                            double change = element.getDouble(movementtext[3]);
                            double remaining = element.getDouble(movementtext[4]);
                            String actiondate = element.getString(movementtext[5]);
                            int producttype = element.getInt(movementtext[6]);

                            // A record is added only after all seven fields and the date read
                            // cleanly, so a skipped element never leaves a half-filled entry in
                            // movement.
                            MovementModel model = new MovementModel();
                            model.no = no;
                            model.productid = productid;
                            model.productname = productname;
                            model.change = change;
                            model.remaining = remaining;
                            model.producttype = producttype;

                            // actiondate arrives as "/Date(millis)/"
                            Calendar cal= Calendar.getInstance();
                            // Strips the wrapper so "/Date(1500000000000)/" becomes "1500000000000";
                            // any other shape makes Long.valueOf throw NumberFormatException, and that
                            // element is skipped.
                            cal.setTimeInMillis(Long.valueOf(actiondate.replace("/Date(", "").replace(")/", "")));
                            // Day padded to two digits plus short month name, in the default
                            // locale and time zone, for example "05 Mar".
                            SimpleDateFormat df = new SimpleDateFormat("dd MMM");
                            model.actiondate = df.format(cal.getTime());

                            movement.add(model);
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Read after the list in its own try, so a list failure does not stop the page
                // numbers from being set.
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
                name = mainobject.getString(statustext[4]);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reading as parse on an already built object, except that a bad field or date in any
     * list element throws out of this method, leaving movement holding the records added so far
     * and the page fields unread.
     */
    public void parseJSONObject(JSONObject mainobject)throws Exception {

        try{

            // A missing or non-object "res" is swallowed silently by the outer catch, leaving
            // resCode and resDesc unchanged.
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
        }
        catch (Exception e){

        }

        JSONArray arr = mainobject.optJSONArray(statustext[1]);

        movement = new ArrayList<MovementModel>();

        if (arr!=null) {


            for (int i=0;i<arr.length();i++) {

                JSONObject element = arr.getJSONObject(i);

                String no = element.getString(movementtext[0]);
                int productid = element.getInt(movementtext[1]);
                String productname = element.getString(movementtext[2]);
                double change = element.getDouble(movementtext[3]);
                double remaining = element.getDouble(movementtext[4]);
                String actiondate = element.getString(movementtext[5]);

                MovementModel model = new MovementModel();
                model.no = no;
                model.productid = productid;
                model.productname = productname;
                model.change = change;
                model.remaining = remaining;

                Calendar cal= Calendar.getInstance();
                cal.setTimeInMillis(Long.valueOf(actiondate.replace("/Date(", "").replace(")/", "")));
                // Unlike parse, the day is not padded, giving "5 Mar" rather than "05 Mar".
                SimpleDateFormat df = new SimpleDateFormat("d MMM");
                model.actiondate = df.format(cal.getTime());

                movement.add(model);


            }

        }

        try {
            pageno = mainobject.getInt(statustext[2]);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            totalpage = mainobject.getInt(statustext[3]);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

}
