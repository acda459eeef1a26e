/*
 * Checks the warehouse tab and its detail screen against a StubServer whose data the tests build
 * through Shop: a paid, active package, products, and purchase orders that book stock into
 * warehouses. Rows are compared as text. rows walks each adapter view, and texts collects visible
 * TextViews depth-first, so a row reads like "A1 Apple 15 5". detail taps a list row and opens the
 * activity that tap started. mainWarehouse looks up the main warehouse id by visiting the tab. An
 * unpaid merchant is checked for the expiry message and the extend button.
 */
package com.torsavik.zort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavik.data.Common;
import com.torsavik.json.WarehouseModel;
import com.torsavik.start.ZortRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WarehouseTest {
    private Shop shop;

    @Before
    public void setUp() {
        shop = new Shop();
    }

    @After
    public void tearDown() {
        shop.close();
    }

    @Test
    public void listShowsEachWarehouseStockValueAndEachDetailOnlyItsOwnStock() throws Exception {
        // Warehouse lists are shown only with a paid, active package; the unpaid case is covered
        // below.
        shop.paidAndActive();
        int branch = shop.server.addWarehouse(Shop.EMAIL, "WH02", "Branch store");
        int apple = shop.product("A1", "Apple", 10, 15);
        int pear = shop.product("B1", "Pear", 4, 6);
        // Transaction type 1 buys, so each order adds stock: 5 apples to main, and 3 apples and 10
        // pears to the branch.
        shop.order(1, mainWarehouse(), "PO-0001", apple, 5, 10);
        shop.order(1, branch, "PO-0002", apple, 3, 10);
        shop.order(1, branch, "PO-0003", pear, 10, 4);

        shop.tab("Warehouses");
        ListView list = shop.main.findViewById(R.id.warehouselist);
        // Stock value is quantity times purchase price: main 5×10 = 50, branch 3×10 + 10×4 = 70.
        assertEquals("Main warehouse 50 ฿\nBranch store 70 ฿\n", rows(list));

        // Rows read code, name, sell price and quantity; the main warehouse lists only its 5
        // apples.
        assertEquals("A1 Apple 15 5\n", rows(detail(list, 0).findViewById(R.id.productlist)));
        Activity second = detail(list, 1);
        assertEquals("Branch store", second.getTitle().toString());
        assertEquals("A1 Apple 15 3\nB1 Pear 6 10\n", rows(second.findViewById(R.id.productlist)));
        // A search sent before the previous one has answered is the one that shows.
        assertEquals(1, Shop.searchTwice(second, R.id.editproductsearch, R.id.productlist, "zzz", "pear"));
        // The same holds for the warehouse list itself: only Branch store matches "branch".
        assertEquals(1, Shop.searchTwice(shop.main, R.id.editwarehousesearch, R.id.warehouselist, "zzz", "branch"));
    }

    @Test
    public void detailSearchNarrowsAndMorePagesLoadAtTheEnd() throws Exception {
        shop.paidAndActive();
        int main = mainWarehouse();
        // Cups C01 to C21 plus the teapot make 22 products in the main warehouse, more than one
        // page.
        for (int i = 1; i <= 21; i++) {
            String n = String.format(Locale.ROOT, "%02d", i);
            shop.order(1, main, "PO-00" + n, shop.product("C" + n, "Cup " + n, 2, 3), 1, 2);
        }
        shop.order(1, main, "PO-0100", shop.product("T1", "Teapot", 20, 30), 4, 20);
        shop.tab("Warehouses");
        Activity detail = detail(shop.main.findViewById(R.id.warehouselist), 0);
        ListView products = detail.findViewById(R.id.productlist);
        TextView count = detail.findViewById(R.id.productwarehouseCount);

        // The first page holds 20 rows while the count already shows all 22.
        assertEquals(20, products.getAdapter().getCount());
        assertEquals("Total 22 items", count.getText().toString());
        // Selecting the last loaded row asks for the next page; waitFor then allows five seconds
        // for the two remaining rows.
        products.setSelection(19);
        ZortRun.waitFor(() -> products.getAdapter().getCount() == 22, 5000);
        assertEquals(22, products.getAdapter().getCount());

        EditText search = detail.findViewById(R.id.editproductsearch);
        search.setText("teapot");
        // Lets the text change be handled before the search is submitted.
        ZortRun.settle(100);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ZortRun.settle(1500);
        // Only the teapot matches, with its 4 units, and the total drops to 1.
        assertEquals("T1 Teapot 30 4\n", rows(products));
        assertEquals("Total 1 items", count.getText().toString());
    }

    @Test
    public void unpaidMerchantSeesTheServerMessageAndExtend() {
        shop.signIn();
        shop.tab("Warehouses");

        TextView message = shop.main.findViewById(R.id.emptyAuthText);
        // The server's expiry message is shown in place of the list; the message doubles as the
        // failure description.
        assertTrue(message.getText().toString(), message.getText().toString().contains("expired"));
        Button extend = shop.main.findViewById(R.id.packagebutton);
        assertEquals(View.VISIBLE, extend.getVisibility());
        extend.performClick();
        // The extend button passes the package page URL in the rturl extra.
        assertEquals(Common.PACKAGEPAGE, shadowOf(shop.main).getNextStartedActivity().getStringExtra("rturl"));
    }

    /** The main warehouse's id, as the warehouse tab lists it (then back to products, so the tab reloads). */
    private int mainWarehouse() {
        shop.tab("Warehouses");
        ListView list = shop.main.findViewById(R.id.warehouselist);
        // The first row is taken as the main warehouse.
        int id = ((WarehouseModel) list.getAdapter().getItem(0)).id;
        shop.tab("Products");
        return id;
    }

    /** Taps the warehouse row and opens the detail screen it starts. */
    private Activity detail(ListView list, int position) {
        // A freshly built row view stands in for the clicked view, and the position doubles as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return ZortRun.open(shadowOf(shop.main).getNextStartedActivity());
    }

    /** The visible texts of each row, one row a line. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's texts end with a space, and trimming removes it before the newline.
            out.append(texts(list.getAdapter().getView(i, null, list)).trim()).append('\n');
        }
        return out.toString();
    }

    private static String texts(View v) {
        // A hidden view drops its whole subtree, so hidden labels never appear in a row's text.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            // A TextView ends the walk on its branch; its text is followed by one space.
            return ((TextView) v).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        // Views that are neither TextViews nor groups contribute nothing.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
