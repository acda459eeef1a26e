/*
 * Groups three int values: a text id, a background color and a text color.
 */
package com.torsavik.model;

public class TransactionStatus {

    public int textid;
    public int backgroundcolor;
    public int textcolor;

}
