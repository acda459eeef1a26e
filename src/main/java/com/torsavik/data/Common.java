/*
 * Holds app-wide values read through static fields: service and web page addresses, a timeout
 * value, device and version tags, the database name and version, response codes, preference key
 * names, notification ids and a few key strings. Most fields are public static but not final, so
 * any code can reassign them at run time and every reader sees the change.
 */
package com.torsavik.data;

public class Common {
    public static String DOCUMENTPAGE="https://secure.stockapp.example/Document/DocumentView";
    public static String SLIPPAGE="https://secure.stockapp.example/Document/SlipView";
    public static String PACKAGEPAGE="https://secure.stockapp.example/Setting/Package";

    public static String SHARE_URL="https://share.stockapp.example";
    public static String WEBSITEPAGE="https://secure.stockapp.example/Home/LogOnMobile";

    public static String ZORT_URL="https://www.stockapp.example";
    public static int TIMEOUT=100000;
    public static String LINK_URL="https://mobileservice.stockapp.example/api.aspx";
    public static String LINK_URL2="https://mobileapi.stockapp.example/v3";
    public static String WEB_URL="https://secure.stockapp.example";

    public static String registration="";
    /**
     * DEVICE is final but VERSION is not, so the version tag can change at run time while the
     * device tag cannot.
     */
    public static final String DEVICE="android2";
    public static String VERSION="4";


    public static final String APP_NAME = "STOCKAPP";

    public static final String DATABASE_NAME = "zort_reconcile.db";
    public static final int DATABASE_VERSION = 3;

    //Share preferences name
    public static String PREF_STRING="torsavik_data";

    //code
    public static String SUCCESS_CODE="200";
    /**
     * The codes are strings, so they are compared as text with equals, not as numbers.
     */
    public static String ERROR_CODE="100";
    public static String DUPLICATE_CODE="900";
    public static String EXPIRED_CODE="700";
    public static String OTHERPACKAGE_CODE="800";
    public static String PACKAGE_CODE="600";

    //share pref name
    public static String ZORT_MERCHANTID="torsavik_mi";
    public static String ZORT_USERID="torsavik_ui";
    public static String ZORT_UNIQUEID="torsavik_uq";
    public static String ZORT_LANG="torsavik_lang";
    public static String ZORT_MERCHANTNAME="torsavik_mn";
    public static String ZORT_USERNAME="torsavik_un";
    public static String ZORT_PASSWORD="torsavik_pw";

    public static String ZORT_SALESTYPE="torsavik_salestype";
    public static String ZORT_STOCKTYPE="torsavik_stocktype";
    public static String ZORT_MOVEMENTTYPE="torsavik_movementtype";
    public static String ZORT_PRODUCTDETAILSALESTYPE="torsavik_productdetailsalestype";
    /**
     * These two keys use a different prefix from the other preference keys above.
     */
    public static String ZORT_PRODUCTUPDATE="zortreconcile_productupdate";
    public static String ZORT_WAREHOUSEUPDATE="zortreconcile_warehouseupdate";

    //Google analytics
    public static String GA_TRACKINGID="YOUR_GA_TRACKING_ID";


    /**
     * Distinct ids 100 and 101 let the two notification kinds be shown or replaced independently.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;


    public static final String ZORT_token = "token";
    public static final String ZORT_regId = "regId";

    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String TOPIC_GLOBAL = "global";

    public static String WEBCLIENTID="YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
}
