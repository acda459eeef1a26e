package com.torsavik.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers no screen calls yet, fed with server-shaped answers. */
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
        settings.original = "{\"res\":{\"resCode\":\"200\",\"resDesc\":\"OK\"},\"buy_add\":true,"
                + "\"buy_success\":false,\"buy_edit\":true,\"sell_add\":false,\"sell_success\":true,"
                + "\"sell_edit\":\"x\",\"product_stock\":true}";
        settings.parse();

        assertEquals("200", settings.resCode);
        assertTrue(settings.buy_add && settings.buy_edit && settings.sell_success && settings.product_stock);
        assertFalse(settings.buy_success || settings.sell_add || settings.sell_edit);
    }
}
