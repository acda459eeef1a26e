/*
 * Plain holder pairing a payment channel's numeric id with its name.
 */
package com.torsavik.json;

public class PaymentChannelModel {

    public int id;
    public String name;

    public PaymentChannelModel(){}

}
