/*
 * Keeps the signed-in user's session as mutable static fields shared across the process: feature
 * toggles, user and merchant identity, language and device status, last update stamps, menu
 * permissions and a default VAT rate. The values given here are only starting defaults that other
 * code overwrites.
 */
package com.torsavik.data;

public class UserAuthen {
    public static boolean displaystockvalue=true;
    public static boolean merchanthavelogo=false;
    public static boolean showbundle=false;
    public static boolean showverifyslip=false;
    public static boolean showproductcost=true;
    public static boolean showproductoverview=true;

    public static int userid=0;
    public static String username="";
    public static String displayname="";
    public static String password="";
    public static int merchantid=0;
    public static String merchantname="";

    public static String lang="";
    public static String devicestatus="";
    public static String UniqueID="";
    public static long productupdate=0;

    public static long warehouseupdate=0;

    /**
     * These menu and add flags have no initializer, so they start false.
     */
    public static boolean dashboardmenu;
    public static boolean productmenu;
    public static boolean packmenu;
    public static boolean buymenu;
    public static boolean sellmenu;
    public static boolean warehousemenu;
    public static boolean auditstockmenu;
    public static boolean addproduct;
    public static boolean addbuy;
    public static boolean addsell;

    /**
     * Stored as a percent, so 7 means seven percent, not 0.07.
     */
    public static double defaultvatpercent=7;

}
