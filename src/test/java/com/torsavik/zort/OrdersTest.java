/*
 * Drives the Sales and Purchases tabs end to end under Robolectric, from the tab's FAB through the
 * order form and the screens it opens, to the saved order in the list and the stock it moved. Each
 * test starts from a shop whose package is paid and active and which holds two products. Screens
 * never return by themselves: next() pops the start the caller just made and opens it, and back()
 * replays the finished screen's result into its caller. So every start must be consumed in order,
 * and every finished screen handed back, before the caller is checked. Outcomes are read from
 * rendered text through ZortRun.describe and from the stock counts of shop.server.
 */
package com.torsavik.zort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.torsavik.start.ZortRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sales and purchases: the order lists and creating an order, through the screens, behind the package check. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Built fresh for each test and closed after it; the tests reach the main screen and the
     * server through it.
     */
    private Shop shop;
    /**
     * Id of the Apple product, used by purchaseListPagesAndSearches to place orders of it
     * directly, without going through the screens.
     */
    private int apple;

    @Before
    public void setUp() throws Exception {
        shop = new Shop();
        // Runs before the products are added, so the tabs opened later show their lists rather
        // than the package check.
        shop.paidAndActive();
        // Apple, bought at 10 and sold at 15, carries the barcode the scanning test feeds in.
        // Banana, at 20 and 30, has none. pickAllProducts expects exactly these two rows.
        apple = shop.product("A1", "Apple", 10, 15, "8850000000011");
        shop.product("B1", "Banana", 20, 30);
    }

    @After
    public void tearDown() {
        shop.close();
    }

    @Test
    public void purchaseOfTwoProductsIntoTheWarehouseShowsInBuyListAndRaisesStock() {
        shop.tab("Purchases");
        AddTransactionActivity add = newOrder();
        pickAllProducts(add);
        // Index 1 is the dialog's second entry; the id is read back from the form so the stock
        // query asks about the same warehouse.
        choose(add, R.id.warehouseidtext, 1);
        int warehouse = add.warehouseid;
        save(add);

        String list = ZortRun.describe(shop.main);
        // One of each at purchase prices 10 + 20 gives the 30 ฿ total, and a purchase saved from
        // the form is listed as Completed.
        assertTrue(list, list.contains("PO-0001") && list.contains("30 ฿") && list.contains("Completed"));
        assertEquals(1.0, shop.server.stock(Shop.EMAIL, "A1", warehouse), 0);
        assertEquals(1.0, shop.server.stock(Shop.EMAIL, "B1", warehouse), 0);
    }

    @Test
    public void saleWithNewCustomerChannelsDiscountShippingAndRemarkShowsInSellListAndTakesStock() {
        shop.tab("Sales");
        AddTransactionActivity add = newOrder();
        pickAllProducts(add);
        // Apple x3 through the row editor; Banana removed.
        ListView rows = add.findViewById(R.id.transactionproductlist);
        // Row 0 is Apple; clicking it opens the row editor, whose quantity field shares the
        // numbertext id with the order number on the form.
        Activity edit = next(add, () -> rows.performItemClick(rows.getChildAt(0), 0, 0));
        ((EditText) edit.findViewById(R.id.numbertext)).setText("3");
        done(add, edit, R.id.btnEdit);
        // Row 1 is Banana, so only Apple x3 remains on the order.
        rows.getChildAt(1).findViewById(R.id.removebtn).performClick();

        // The customer field opens a contact list. A contact made from its menu comes back to that
        // list, and the list's own result then carries the choice to the form, where the check
        // below expects Somchai.
        Activity contacts = next(add, () -> add.findViewById(R.id.customernametext).performClick());
        Activity newContact = next(contacts, () -> shadowOf(contacts).clickMenuItem(R.id.action_addcontact));
        ((EditText) newContact.findViewById(R.id.contactnametext)).setText("Somchai");
        ((EditText) newContact.findViewById(R.id.phonetext)).setText("0811111111");
        done(contacts, newContact, R.id.btnAdd);
        back(add, contacts);

        Activity sales = next(add, () -> add.findViewById(R.id.saleschanneltext).performClick());
        Activity newSales = next(sales, () -> shadowOf(sales).clickMenuItem(R.id.action_addsaleschannel));
        text(newSales, R.id.edittext, "Facebook", R.id.btnAdd, sales);
        back(add, sales);

        Activity shipping = next(add, () -> add.findViewById(R.id.shippingchanneltext).performClick());
        Activity newShipping = next(shipping, () -> shadowOf(shipping).clickMenuItem(R.id.action_addshippingchannel));
        text(newShipping, R.id.edittext, "Kerry", R.id.btnAdd, shipping);
        back(add, shipping);

        // Each amount button opens a one-field form whose result lands back in the order form.
        text(next(add, () -> add.findViewById(R.id.adddiscountbtn).performClick()), R.id.discounttext, "5", R.id.btnAdd, add);
        text(next(add, () -> add.findViewById(R.id.addshippinamountbtn).performClick()), R.id.shippingamounttext, "40", R.id.btnAdd, add);
        text(next(add, () -> add.findViewById(R.id.addremarkbtn).performClick()), R.id.edittext, "Gift wrap", R.id.btnAdd, add);

        choose(add, R.id.warehouseidtext, 1);
        int warehouse = add.warehouseid;

        // 3 x 15 - 5 = 40 with VAT 7% included (2.62), plus 40 shipping.
        String form = ZortRun.describe(add);
        // The 40 already includes VAT, so the tax is 40 × 7 / 107 ≈ 2.617, shown as 2.62; adding
        // shipping gives 40 + 40 = 80.00.
        assertTrue(form, form.contains("Somchai") && form.contains("Facebook") && form.contains("Kerry")
                && form.contains("Gift wrap") && form.contains("2.62") && form.contains("80.00"));
        save(add);

        String list = ZortRun.describe(shop.main);
        // The list shows the total in whole baht, 80 ฿, where the form showed 80.00.
        assertTrue(list, list.contains("SO-0001") && list.contains("80 ฿") && list.contains("Somchai")
                && list.contains("Facebook"));
        // Nothing was bought in first, so selling three Apples takes the count from 0 to -3; the
        // sale is not refused for lack of stock.
        assertEquals(-3.0, shop.server.stock(Shop.EMAIL, "A1", warehouse), 0);

        // Each list answers a search sent before the previous one has answered with the later one's rows.
        assertEquals(1, Shop.searchTwice(shop.main, R.id.editsellsearch, R.id.transactionlist, "zzz", "SO-0001"));
        AddTransactionActivity again = newOrder();
        // Each triple is the field that opens a picker, that picker's search box and its list. An
        // empty second search lists everything: the one contact, sales channel or shipping channel
        // made above.
        int[][] pickers = {{R.id.customernametext, R.id.editcontactsearch, R.id.contactlist},
                {R.id.saleschanneltext, R.id.editsaleschannelsearch, R.id.saleschannellist},
                {R.id.shippingchanneltext, R.id.editshippingchannelsearch, R.id.shippingchannellist}};
        for (int[] picker : pickers) {
            Activity screen = next(again, () -> again.findViewById(picker[0]).performClick());
            assertEquals(1, Shop.searchTwice(screen, picker[1], picker[2], "zzz", ""));
        }
    }

    @Test
    public void scanningTheSameBarcodeTwiceCountsOneRowTwiceAtItsEditedPrice() {
        shop.tab("Purchases");
        AddTransactionActivity add = newOrder();
        // The first pass adds Apple by its barcode and sets its price to 12; the second pass scans
        // the same code again.
        for (int i = 0; i < 2; i++) {
            add.findViewById(R.id.action_barcode).performClick();
            // The scanner screen is never opened; the test answers its intent as if it had read
            // Apple's code.
            Intent scan = shadowOf(add).getNextStartedActivity();
            shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "8850000000011"));
            // Gives the form time to look up the code and add or raise the row before the next
            // step reads it.
            ZortRun.settle(1000);
            if (i == 0) {
                ListView rows = add.findViewById(R.id.transactionproductlist);
                Activity edit = next(add, () -> rows.performItemClick(rows.getChildAt(0), 0, 0));
                ((EditText) edit.findViewById(R.id.pricepernumbertext)).setText("12");
                done(add, edit, R.id.btnEdit);
            }
        }
        String form = ZortRun.describe(add);
        // Two scans at the edited price give x2 and 2 × 12 = 24.00. A single adapter row shows the
        // second scan raised the count instead of adding a row at the list price.
        assertTrue(form, form.contains("Apple") && form.contains("x2") && form.contains("24.00"));
        assertEquals(1, ((ListView) add.findViewById(R.id.transactionproductlist)).getAdapter().getCount());
    }

    @Test
    public void usedNumberIsOfferedTheFreeOneAndSavesUnderIt() {
        shop.tab("Purchases");
        // The first order is saved under the number the form proposes, PO-0001, as the list check
        // at the end confirms.
        AddTransactionActivity first = newOrder();
        pickAllProducts(first);
        save(first);

        AddTransactionActivity second = newOrder();
        pickAllProducts(second);
        ((EditText) second.findViewById(R.id.numbertext)).setText("PO-0001");
        second.findViewById(R.id.btnAdd).performClick();
        // ProgressDialog extends AlertDialog, so it is excluded by name; the wait ends once the
        // saving spinner has given way to the question, or fails after 10 s.
        assertTrue(ZortRun.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000));

        // The form already holds the free number, PO-0002, before the user answers.
        assertEquals("PO-0002", ((EditText) second.findViewById(R.id.numbertext)).getText().toString());
        // The dialog's "Yes" is its negative button.
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Only after Yes does the form save and finish.
        assertTrue(ZortRun.waitFor(second::isFinishing, 10000));
        back(shop.main, second);
        // Gives the list time to reload with both orders, hence Total 2.
        ZortRun.settle(1500);
        String list = ZortRun.describe(shop.main);
        assertTrue(list, list.contains("PO-0001") && list.contains("PO-0002") && list.contains("Total 2"));
    }

    @Test
    public void emptyNumberAndAmountsThatAreNoNumberAreRefusedOnTheScreen() {
        shop.tab("Sales");
        AddTransactionActivity add = newOrder();
        pickAllProducts(add);
        ((EditText) add.findViewById(R.id.numbertext)).setText("  ");
        // A number made only of spaces counts as empty: the save is refused with a toast and the
        // form stays open.
        add.findViewById(R.id.btnAdd).performClick();
        ZortRun.settle(1000);

        assertEquals(add.getString(R.string.pleaseinputdata), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // Both amount forms get the same check. '.' is accepted as text but is no number, so each
        // form refuses it with its toast and stays open.
        for (int[] form : new int[][]{{R.id.adddiscountbtn, R.id.discounttext}, {R.id.addshippinamountbtn, R.id.shippingamounttext}}) {
            Activity amount = next(add, () -> add.findViewById(form[0]).performClick());
            ((TextView) amount.findViewById(form[1])).setText(".");
            amount.findViewById(R.id.btnAdd).performClick();
            assertEquals(add.getString(R.string.pleaseinputcorrectdata), ShadowToast.getTextOfLatestToast());
            assertFalse(amount.isFinishing());
        }
    }

    @Test
    public void purchaseListPagesAndSearches() throws Exception {
        // %02d gives PX-01 to PX-21. So 'PX-07' matches one order, 'PX-1' matches PX-10 to PX-19
        // (ten), and 'PX-2' matches PX-20 and PX-21 (two), which is the 2 expected at the end.
        for (int i = 1; i <= 21; i++) {
            shop.order(1, 0, String.format("PX-%02d", i), apple, 1, 10);   // a pending purchase of one Apple
        }
        shop.tab("Purchases");
        ListView list = shop.main.findViewById(R.id.transactionlist);
        // A page holds 20 rows, so the 21st order waits for page two while the total already
        // counts all 21.
        assertEquals(20, list.getAdapter().getCount());
        assertTrue(ZortRun.describe(shop.main).contains("Total 21"));

        // Selecting index 19, the last loaded row, brings the end of the list into view and makes
        // it fetch the next page.
        list.setSelection(19);
        assertTrue(ZortRun.waitFor(() -> list.getAdapter().getCount() == 21, 10000));

        EditText search = shop.main.findViewById(R.id.editbuysearch);
        search.setText("PX-07");
        // Lets the text change take effect before the search action is sent.
        ZortRun.settle(200);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(ZortRun.waitFor(() -> list.getAdapter().getCount() == 1, 10000));
        assertTrue(ZortRun.describe(shop.main).contains("PX-07"));

        // A second search sent before the first one has answered is the one that shows.
        assertEquals(2, Shop.searchTwice(shop.main, R.id.editbuysearch, R.id.transactionlist, "PX-1", "PX-2"));
    }

    /** The tab's FAB opens the order form. */
    private AddTransactionActivity newOrder() {
        // The cast fails if the FAB starts anything other than the order form; the callers select
        // Sales or Purchases first.
        return (AddTransactionActivity) next(shop.main, () -> shop.main.findViewById(R.id.fab).performClick());
    }

    /** Opens the product picker, ticks every listed product and returns them to the form. */
    private void pickAllProducts(AddTransactionActivity add) {
        // The form's empty-list image opens the picker here; every caller uses it on a form with
        // no products yet.
        Activity picker = next(add, () -> add.findViewById(R.id.imagenodata).performClick());
        ListView rows = picker.findViewById(R.id.productlist);
        // Exactly the two products from setUp; adding one there breaks this check.
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).findViewById(R.id.checkboxitem).performClick();
        }
        done(add, picker, R.id.btnAdd);
    }

    /** Picks the item at this index in the single-choice dialog that the view opens. */
    private static void choose(Activity screen, int view, int index) {
        screen.findViewById(view).performClick();
        ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        // Lets the dialog lay out its rows; getChildAt returns null for a row that is not laid
        // out.
        ZortRun.settle(200);
        choices.performItemClick(choices.getChildAt(index), index, index);
        // Lets the form apply the choice, such as setting warehouseid, before the caller reads it.
        ZortRun.settle(200);
    }

    /** Saves the form and hands its result to the list, which reloads. */
    private void save(AddTransactionActivity add) {
        add.findViewById(R.id.btnAdd).performClick();
        // Saving goes through the server, so finishing is awaited for up to 10 s rather than
        // checked at once as in done().
        assertTrue(ZortRun.waitFor(add::isFinishing, 10000));
        back(shop.main, add);
        // Gives the list time to reload with the new order before the caller reads it.
        ZortRun.settle(1500);
    }

    /** Types into one field of a small form, presses its button and hands the result back. */
    private void text(Activity form, int field, String value, int button, Activity caller) {
        ((TextView) form.findViewById(field)).setText(value);
        done(caller, form, button);
    }

    /**
     * Only for buttons that finish their screen straight away: isFinishing is asserted right after
     * the click, with no waiting, before the result goes back.
     */
    private void done(Activity caller, Activity callee, int button) {
        callee.findViewById(button).performClick();
        assertTrue(callee.isFinishing());
        back(caller, callee);
    }

    /** Runs the action on the caller and opens the screen it started. */
    private static Activity next(Activity caller, Runnable action) {
        // The settle lets a start posted by the action reach the shadow's queue.
        // getNextStartedActivity then pops the oldest start recorded on the caller, so an earlier
        // start left unread would be opened instead.
        action.run();
        ZortRun.settle(200);
        return ZortRun.open(shadowOf(caller).getNextStartedActivity());
    }

    /** Hands the finished screen's result back to the screen that started it, as Android would. */
    private static void back(Activity caller, Activity callee) {
        // The callee's own start intent identifies the request, so Robolectric delivers the result
        // code and data to the caller's onActivityResult for that request.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        ZortRun.settle(300);
    }
}
