/*
 * Each test sets a com.torsavik.json model's original field to a JSON string shaped like a server
 * answer, calls parse(), and checks the public fields it fills. Together they cover MenuModel
 * flags and the defaults it keeps for absent keys, NotificationSettingModel switches, Java
 * serialization of BarcodeListModel, TransactionModel dates that do not convert,
 * VerifySlipResponseModel's raw date string, and list parsers that drop an entry when one of its
 * keys is missing. They run under Robolectric.
 */
package com.torsavik.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers, fed with server-shaped answers. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void menuModelReadsFlagsAndSettingsAndKeepsDefaultsForMissingKeys() throws Exception {
        MenuModel menu = new MenuModel();
        menu.original = "{\"res\":{\"resCode\":\"200\",\"resDesc\":\"OK\"},\"dashboardmenu\":true,"
                + "\"productmenu\":true,\"buymenu\":false,\"sellmenu\":true,\"warehousemenu\":true,"
                + "\"auditstockmenu\":true,\"packmenu\":true,\"addbuy\":false,\"addsell\":true,\"addproduct\":true,"
                + "\"showproductcost\":false,\"showproductoverview\":true,\"devicestatus\":true,"
                + "\"merchantname\":\"Shop\",\"lang\":\"th\",\"showbundle\":true,\"showverifyslip\":false}";
        menu.parse();

        // resCode and resDesc are read from the nested "res" object, not from the top level.
        assertEquals("200", menu.resCode);
        assertEquals("OK", menu.resDesc);
        assertTrue(menu.dashboardmenu && menu.productmenu && menu.sellmenu && menu.warehousemenu);
        assertTrue(menu.auditstockmenu && menu.packmenu && menu.addsell && menu.addproduct);
        assertTrue(menu.devicestatus && menu.showbundle && menu.showproductoverview);
        assertFalse(menu.buymenu || menu.addbuy || menu.showproductcost || menu.showverifyslip);
        assertEquals("Shop", menu.merchantname);
        assertEquals("th", menu.lang);
        assertTrue(menu.displaystockvalue);
        assertEquals(7, menu.defaultvatpercent, 0);
    }

    @Test
    public void notificationSettingModelReadsEachSwitch() throws Exception {
        NotificationSettingModel settings = new NotificationSettingModel();
        // "sell_edit" holds the string "x" instead of a boolean, and the assertFalse below
        // requires it to come out false.
        settings.original = "{\"res\":{\"resCode\":\"200\",\"resDesc\":\"OK\"},\"buy_add\":true,"
                + "\"buy_success\":false,\"buy_edit\":true,\"sell_add\":false,\"sell_success\":true,"
                + "\"sell_edit\":\"x\",\"product_stock\":true}";
        settings.parse();

        assertEquals("200", settings.resCode);
        assertTrue(settings.buy_add && settings.buy_edit && settings.sell_success && settings.product_stock);
        assertFalse(settings.buy_success || settings.sell_add || settings.sell_edit);
    }

    /**
     * Passes as long as writeObject throws nothing, which needs both BarcodeListModel and the
     * BarcodeModel in its list to be serializable.
     */
    @Test
    public void aBarcodeListWithEntriesSerializes() throws Exception {
        BarcodeListModel barcodes = new BarcodeListModel();
        barcodes.list = new ArrayList<>();
        barcodes.list.add(new BarcodeModel());
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(barcodes);
    }

    @Test
    public void transactionDatesThatDoNotConvertLeaveTheLaterFieldsParsed() throws Exception {
        TransactionModel order = new TransactionModel();
        // "shippingdate" is null and "transactiondate" uses the /Date(...)/ form. Only fields
        // after them are checked, so a date that fails to convert must not stop the parse before
        // paymentamount, warehouseid and candelete.
        order.original = "{\"res\":{\"resCode\":\"200\",\"resDesc\":\"\"},\"shippingdate\":null,"
                + "\"transactiondate\":\"/Date(1717977600000+0700)/\",\"paymentamount\":50,"
                + "\"warehouseid\":11,\"candelete\":true}";
        order.parse();

        assertEquals(50, order.paymentamount, 0);
        assertEquals(11, order.warehouseid);
        assertTrue(order.candelete);
    }

    @Test
    public void verifySlipResponseKeepsTheReceivedDate() throws Exception {
        VerifySlipResponseModel slip = new VerifySlipResponseModel();
        // In this answer resCode sits at the top level rather than inside "res", and the slip
        // fields are nested under "detail".
        slip.original = "{\"resCode\":\"200\",\"resDesc\":\"\",\"detail\":{\"id\":9,\"amount\":535.0,"
                + "\"recievedDate\":\"/Date(1718000000000)/\",\"merchantPaymentName\":\"Cash\"}}";
        slip.parse();

        // recievedDate keeps the raw string exactly as received and is spelled like the JSON key.
        assertEquals("/Date(1718000000000)/", slip.recievedDate);
    }

    @Test
    public void listEntriesWithAMissingFieldAreSkippedAndTheRestKept() throws Exception {
        ContactListModel contacts = new ContactListModel();
        // The first contact has no "email" key. Out of two entries, only "Ann" must survive.
        contacts.original = "{\"contact\":[{\"no\":1,\"id\":7,\"name\":\"No mail\",\"code\":\"C1\","
                + "\"idnumber\":\"\",\"phone\":\"\",\"address\":\"\"},{\"no\":2,\"id\":8,\"name\":\"Ann\","
                + "\"code\":\"C2\",\"idnumber\":\"\",\"phone\":\"\",\"email\":\"a@b.c\",\"address\":\"\"}]}";
        contacts.parse();
        assertEquals(1, contacts.contact.size());
        assertEquals("Ann", contacts.contact.get(0).name);

        BundleListModel bundles = new BundleListModel();
        // The first bundle has no "imagepath" key, so only "Set" is kept, even though "count" says
        // 2.
        bundles.original = "{\"list\":[{\"id\":1,\"name\":\"Box\",\"sku\":\"B1\",\"stock\":1,"
                + "\"availablestock\":1,\"sellprice\":9},{\"id\":2,\"name\":\"Set\",\"sku\":\"B2\","
                + "\"stock\":3,\"availablestock\":3,\"sellprice\":20,\"imagepath\":\"\"}],\"count\":2}";
        bundles.parse();
        assertEquals(1, bundles.list.size());
        assertEquals("Set", bundles.list.get(0).name);
    }
}
