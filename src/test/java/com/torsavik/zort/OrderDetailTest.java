/*
 * Drives TransactionDetailActivity the way a user reaches it. setUp creates a paid merchant with
 * product P0001 ("Green tea") and a purchase of 10 units into warehouse 1. Each test then adds its
 * own order, opens it from the Sales or Purchases tab, and works through its menu, dialogs and
 * payment screens, checking stock on shop.server and the status texts. payScreen stores the intent
 * it starts in the field started, and save needs that intent to hand the payment result back, so
 * save must follow payScreen. Menu contents are read by rebuilding the options menu into a
 * RoboMenu and listing each item's resource name without "action_".
 */
package com.torsavik.zort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavik.data.UserAuthen;
import com.torsavik.start.ZortRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
    /**
     * The merchant's first warehouse id, also used as the order warehouse in order().
     */
    private static final int MAIN = 1;
    private Shop shop;
    /**
     * Id of the Green tea product, which is used by every order here.
     */
    private int tea;

    @Before
    public void setUp() throws Exception {
        shop = new Shop();
        shop.paidAndActive();
        tea = shop.product("P0001", "Green tea", 10, 100);
        // The purchase of 10 units into MAIN sets the starting stock of 10 that the stock asserts
        // count from.
        order(1, MAIN, 10, 10);
    }

    @After
    public void tearDown() {
        shop.close();
    }

    @Test
    public void waitingSaleIsCompletedFromItsMenu() throws Exception {
        // Warehouse 0 means the sale takes no stock yet, so stock stays 10 until the update
        // dialog's first entry (MAIN) is picked, which brings it down to 7.
        TransactionDetailActivity d = open("Sales", order(2, 0, 3, 100));
        assertEquals("[payment, sharepaymentlink, update, delete]", items(d));
        assertEquals(10, stock(MAIN), 0);
        menu(d, R.id.action_update);
        pick(0);
        assertEquals(7, stock(MAIN), 0);
        assertEquals(d.getString(R.string.txstatus_completed), text(d, R.id.statusheadertext));
        // Once the sale is completed, update and delete leave the menu and void appears.
        assertEquals("[payment, sharepaymentlink, void]", items(d));
    }

    @Test
    public void partPaymentThenRestShowPartialThenPaidAndEmptyOrNoNumberAmountIsRefused() throws Exception {
        TransactionDetailActivity d = open("Sales", order(2, MAIN, 2, 100));
        Activity p = payScreen(d);
        // The proposed amount is the outstanding total, 2 × 100 = 200.00.
        assertEquals("200.00", text(p, R.id.paymentamounttext));
        ((TextView) p.findViewById(R.id.paymentamounttext)).setText("");
        p.findViewById(R.id.btnAdd).performClick();
        ZortRun.settle(500);
        assertEquals(p.getString(R.string.pleaseinputdata), ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        ((TextView) p.findViewById(R.id.paymentamounttext)).setText(".");
        p.findViewById(R.id.btnAdd).performClick();
        assertEquals(p.getString(R.string.pleaseinputpaymentamount), ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        ((TextView) p.findViewById(R.id.paymentamounttext)).setText("50");
        // 50 out of 200 leaves the order partly paid. The next pay screen proposes the rest, and
        // saving that marks it paid, after which only void remains and the make-payment text is
        // disabled.
        save(d, p);
        assertEquals(d.getString(R.string.paystatus_partial), text(d, R.id.paymentstatusheadertext));
        save(d, payScreen(d));
        assertEquals(d.getString(R.string.paystatus_paid), text(d, R.id.paymentstatusheadertext));
        assertEquals("[void]", items(d));
        assertFalse(d.findViewById(R.id.makepaymenttext).isEnabled());
    }

    @Test
    public void voidPutsStockBack() throws Exception {
        // A sale placed on MAIN takes its 4 units right away (10 becomes 6); voiding returns them
        // and empties the menu.
        TransactionDetailActivity d = open("Sales", order(2, MAIN, 4, 100));
        assertEquals(6, stock(MAIN), 0);
        menu(d, R.id.action_void);
        confirm();
        assertEquals(10, stock(MAIN), 0);
        assertEquals(d.getString(R.string.txstatus_void), text(d, R.id.statusheadertext));
        assertEquals("[]", items(d));
    }

    @Test
    public void deleteRemovesTheOrderFromTheList() throws Exception {
        // Two sales are created so that the list check can tell the deleted one is gone while the
        // other is still present.
        String kept = order(2, 0, 1, 100);
        String number = order(2, 0, 1, 100);
        TransactionDetailActivity d = open("Sales", number);
        menu(d, R.id.action_delete);
        confirm();
        assertTrue(d.isFinishing());
        // Hands the detail's result to shop.main as if shop.main had started it.
        // getNextStartedActivity here consumes the intent that open() only peeked at.
        shadowOf(shop.main).receiveResult(shadowOf(shop.main).getNextStartedActivity(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        assertTrue(ZortRun.waitFor(() -> row(number) == null && row(kept) != null, 5000));
    }

    @Test
    public void transferMovesStockToTheChosenWarehouse() throws Exception {
        int second = shop.server.addWarehouse(Shop.EMAIL, "WH02", "Shop front");
        // A purchase with warehouse 0 has no stock yet. Picking the dialog's second entry sends
        // all 5 units to the new warehouse and leaves MAIN at 10.
        TransactionDetailActivity d = open("Purchases", order(1, 0, 5, 10));
        menu(d, R.id.action_update);
        pick(1);
        assertEquals(5, stock(second), 0);
        assertEquals(10, stock(MAIN), 0);
    }

    /** Once stock has moved the picker shows only the current warehouse; that one is sent. */
    @Test
    public void narrowedTransferListSendsTheCurrentWarehouse() throws Exception {
        int second = shop.server.addWarehouse(Shop.EMAIL, "WH02", "Shop front");
        TransactionDetailActivity d = open("Purchases", order(1, 0, 5, 10));
        // A partly transferred answer (the stand-in never produces one): status 6 from the second warehouse.
        d.status = 6;
        d.havestockmovement = true;
        d.currentwarehouseid = second;
        menu(d, R.id.action_update);
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        pick(0);
        assertEquals(5, stock(second), 0);
    }

    @Test
    public void purchaseAmountsNeedTheCostRight() throws Exception {
        // With the cost right turned off, purchase amounts show as "-".
        UserAuthen.showproductcost = false;
        TransactionDetailActivity d = open("Purchases", order(1, MAIN, 2, 10));
        assertEquals("-", text(d, R.id.amounttext));
        assertEquals("-", text(d, R.id.subtotaltext));
    }

    @Test
    public void paymentAndDocumentLinksArePages() throws Exception {
        String number = order(2, MAIN, 1, 100);
        TransactionDetailActivity d = open("Sales", number);
        menu(d, R.id.action_sharepaymentlink);
        // Index 2 of the share dialog copies the link to the clipboard, which is read back and
        // fetched.
        pick(2);
        String link = clipboard(d);
        assertTrue(link, link.startsWith(shop.server.base() + "/pay/") && page(link).contains(number));

        d.findViewById(R.id.printdocumenttext).performClick();
        Activity docs = ZortRun.open(shadowOf(d).getNextStartedActivity());
        ListView list = docs.findViewById(R.id.documentist);
        // The document screen lists three entries. Entry 1 opens the same share dialog, this time
        // for a /share/ link, and entry 0 opens a web screen loading a page from the server.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        pick(2);
        link = clipboard(docs);
        assertTrue(link, link.startsWith(shop.server.base() + "/share/") && page(link).contains(number));
        list.performItemClick(null, 0, 0);
        Activity web = ZortRun.open(shadowOf(docs).getNextStartedActivity());
        String slips = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(slips, slips.startsWith(shop.server.base()) && page(slips).contains(number));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void verifiedSlipPaysTheOrder() throws Exception {
        TransactionDetailActivity d = open("Sales", order(2, MAIN, 2, 100));
        d.findViewById(R.id.verifysliptext).performClick();
        Intent started = shadowOf(d).getNextStartedActivity();
        VerifySlipActivity v = (VerifySlipActivity) ZortRun.open(started);
        // Empty permission and result arrays stand for a permission request that was interrupted;
        // the screen must still carry on.
        v.onRequestPermissionsResult(VerifySlipActivity.ACTIVITY_PERMISSIONACCPET, new String[0], new int[0]); // interrupted
        v.findViewById(R.id.slipImage).performClick();
        pick(1);
        // Entry 1 of the image source dialog starts a gallery pick on EXTERNAL_CONTENT_URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(v).peekNextStartedActivity().getData());
        // A 40×60 PNG written to a temp file is returned as the picked slip.
        File png = File.createTempFile("slip", ".png");
        BufferedImage img = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
        img.setRGB(5, 5, 0x336699);
        ImageIO.write(img, "png", png);
        shadowOf(v).receiveResult(shadowOf(v).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        v.findViewById(R.id.btnVerify).performClick();
        assertTrue(ZortRun.waitFor(() -> v.findViewById(R.id.paymentArea).getVisibility() == View.VISIBLE, 5000));
        // The verify answer fills the payment with the order total, 2 × 100, and the payment name
        // "Bank transfer".
        assertEquals("200.0", text(v, R.id.paymentamounttext));
        assertEquals("Bank transfer", text(v, R.id.paymentnametext));
        // The amount takes at most 9 digits before the point; one more is refused and the field stays editable.
        EditText amount = v.findViewById(R.id.paymentamounttext);
        amount.setText("123456789");
        amount.getText().append("1");
        assertEquals("123456789", amount.getText().toString());
        amount.setText(".");
        v.findViewById(R.id.btnAdd).performClick();
        assertEquals(v.getString(R.string.pleaseinputpaymentamount), ShadowToast.getTextOfLatestToast());
        amount.setText("200.0");
        v.findViewById(R.id.btnAdd).performClick();
        ZortRun.waitFor(v::isFinishing, 5000);
        // Uses the local started intent, not the field, because this payment screen was launched
        // from the verify link rather than from payScreen.
        shadowOf(d).receiveResult(started, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
        ZortRun.settle(1500);
        assertEquals(d.getString(R.string.paystatus_paid), text(d, R.id.paymentstatusheadertext));
    }

    // --- setup and screen helpers ----------------------------------------------------------

    private static int seq;

    /** A one-line order of P0001 (Shop.order); returns its number. */
    private String order(int type, int warehouseid, double qty, double price) throws Exception {
        String number = (type == 2 ? "S-" : "B-") + (++seq);
        shop.order(type, warehouseid, number, tea, qty, price);
        return number;
    }

    private double stock(int warehouse) {
        return shop.server.stock(Shop.EMAIL, "P0001", warehouse);
    }

    /** The list row of the current tab whose number is shown, or null. */
    private Integer row(String number) {
        ListView list = shop.main.findViewById(R.id.transactionlist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are TransactionModel objects, matched here by their number.
            if (number.equals(((com.torsavik.json.TransactionModel) list.getAdapter().getItem(i)).number)) {
                return i;
            }
        }
        return null;
    }

    /** Opens the tab and taps the order's row, as the user would. */
    private TransactionDetailActivity open(String tab, String number) {
        shop.tab(tab);
        ZortRun.waitFor(() -> row(number) != null, 5000);
        ListView list = shop.main.findViewById(R.id.transactionlist);
        int i = row(number);
        // Clicks with the drawn row view so the list's item listener fires as it would for a tap.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // Peek leaves the intent queued, so the delete test can still take it later with
        // getNextStartedActivity.
        Intent intent = shadowOf(shop.main).peekNextStartedActivity();
        TransactionDetailActivity d = (TransactionDetailActivity) ZortRun.open(intent);
        // Waits until the loaded order's number is shown, so callers see a filled screen.
        ZortRun.waitFor(() -> number.equals(text(d, R.id.transactionnumbertext)), 5000);
        return d;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RoboMenu shown(Activity a) {
        // The menu is rebuilt into a new RoboMenu on each call, so it reflects the screen's
        // current state.
        RoboMenu shown = new RoboMenu(a);
        a.onCreateOptionsMenu(shown);
        return shown;
    }

    /** The options menu the screen builds now, by item. */
    private static String items(Activity a) {
        RoboMenu m = shown(a);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < m.size(); i++) {
            out.add(a.getResources().getResourceEntryName(m.getItem(i).getItemId()).replace("action_", ""));
        }
        return out.toString();
    }

    private static String clipboard(Activity a) {
        return ((android.text.ClipboardManager) a.getSystemService(Activity.CLIPBOARD_SERVICE)).getText().toString();
    }

    /** A page the stand-in serves (HTTP 200), as text. */
    private static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails the test, with the URL as the message.
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void menu(Activity a, int id) {
        // Checks that the item is in the current menu before selecting it, so a hidden action
        // fails here instead of running anyway.
        assertNotNull("menu item", shown(a).findItem(id));
        a.onOptionsItemSelected(new RoboMenuItem(id));
        ZortRun.settle(100);
    }

    /** Picks an entry of the list dialog just shown and lets the call answer. */
    private static void pick(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        // The long settle gives the server call started by the pick time to answer.
        ZortRun.settle(1500);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ZortRun.settle(1500);
    }

    /**
     * Set by payScreen and read by save to route the pay screen's result back to the detail.
     */
    private Intent started;

    /** The payment screen from the detail's menu, with the outstanding amount it proposes. */
    private Activity payScreen(TransactionDetailActivity d) {
        menu(d, R.id.action_payment);
        started = shadowOf(d).getNextStartedActivity();
        return ZortRun.open(started);
    }

    /** Saves the payment screen and hands its result back to the detail. */
    private void save(TransactionDetailActivity d, Activity p) {
        p.findViewById(R.id.btnAdd).performClick();
        ZortRun.waitFor(p::isFinishing, 5000);
        shadowOf(d).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        ZortRun.settle(1500);
    }
}
