/*
 * Checks the Pack tab, which turns a sale number, typed or scanned, into a started PackActivity
 * for that sale. setUp builds a paid shop with two sales, SO-0001 for Apple and SO-0002 for Pear,
 * and opens the tab; each test feeds a number in and inspects the started intents. assertPacking
 * waits for a start, checks its number extra and opens the screen to find the sale and product in
 * it. startedPack drains the main screen's start queue, skipping starts of other screens.
 */
package com.torsavik.zort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.torsavik.start.ZortRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PackTest {
    private Shop shop;
    /**
     * The tab's number box, looked up once after the tab opens; the tests type into it and read it
     * back.
     */
    private EditText number;

    @Before
    public void setUp() throws Exception {
        // Granted before the shop and its screens are created, so the tab's camera scanner can
        // start without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shop = new Shop();
        shop.paidAndActive();
        int apple = shop.product("A1", "Apple", 10, 15);
        int pear = shop.product("B1", "Pear", 4, 6);
        shop.order(2, 0, "SO-0001", apple, 2, 15);
        shop.order(2, 0, "SO-0002", pear, 3, 6);
        shop.tab("Pack");
        number = shop.main.findViewById(R.id.edittransactionnumber);
    }

    @After
    public void tearDown() {
        shop.close();
    }

    @Test
    public void typedSaleNumberOpensThatSaleForPacking() {
        number.setText("SO-0002");
        shop.main.findViewById(R.id.nextbutton).performClick();

        assertPacking("SO-0002", "Pear");
        // A number that opened a sale is cleared, ready for the next one.
        assertEquals("", number.getText().toString());
    }

    @Test
    public void scannedCodeOpensThatSaleForPacking() throws Exception {
        // The device can play the scanner's beep; the scanner hands each decoded frame to the callback
        // PackFragment gave decodeContinuous.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        BarcodeView scanner = ((DecoratedBarcodeView) shop.main.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // The scanner's private callback field is read by reflection, so the test can call what
        // the tab registered directly, with no camera frames.
        Field registered = BarcodeView.class.getDeclaredField("callback");
        registered.setAccessible(true);
        // Timed across the callback, which runs on this test thread: if the sale lookup ran inside
        // it, the call would take past a second.
        long start = System.currentTimeMillis();
        ((BarcodeCallback) registered.get(scanner)).barcodeResult(
                new BarcodeResult(new Result("SO-0002", null, null, BarcodeFormat.CODE_128), null));
        assertTrue("the scan held the main thread", System.currentTimeMillis() - start < 1000);

        assertPacking("SO-0002", "Pear");
    }

    @Test
    public void unknownBlankOrLeftNumberOpensNothing() {
        number.setText("SO-0099");
        shop.main.findViewById(R.id.nextbutton).performClick();
        // An unknown number needs the server's answer before its toast appears.
        ZortRun.settle(1500);
        assertEquals("Order SO-0099 was not found", ShadowToast.getTextOfLatestToast());
        assertNull(startedPack());

        // A blank number is refused at once; the toast is checked with no waiting.
        number.setText("  ");
        shop.main.findViewById(R.id.nextbutton).performClick();
        assertEquals(shop.main.getString(R.string.pleaseinputdata), ShadowToast.getTextOfLatestToast());
        assertNull(startedPack());

        // The user leaves the tab before the lookup answers: nothing opens.
        number.setText("SO-0002");
        shop.main.findViewById(R.id.nextbutton).performClick();
        ((TabLayout) shop.main.findViewById(R.id.tabs)).getTabAt(0).select();
        // Makes the tab switch take effect now, so the Pack tab is gone before the settle lets the
        // pending lookup answer.
        shop.main.getSupportFragmentManager().executePendingTransactions();
        ZortRun.settle(1500);
        assertNull(startedPack());
    }

    /**
     * A field rather than a local because the waitFor lambda assigns it, and a Java lambda cannot
     * assign a captured local.
     */
    private Intent started;

    /** PackActivity was started for this sale and shows it (loaded by the id it was given). */
    private void assertPacking(String sale, String product) {
        // The start follows the lookup's answer, so it is polled for up to 5 s; each poll drains
        // the queue through startedPack.
        ZortRun.waitFor(() -> (started = startedPack()) != null, 5000);
        assertEquals(sale, started.getStringExtra("transactionnumber"));
        String shown = ZortRun.describe(ZortRun.open(started));
        assertTrue(shown, shown.contains(sale) && shown.contains(product));
    }

    /** The next PackActivity start, passing over other starts (the dashboard's recording consent). */
    private Intent startedPack() {
        // Each call pops starts until one is for PackActivity, so starts of other screens are
        // dropped, and null means the queue ran dry.
        for (Intent i; (i = shadowOf(shop.main).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(PackActivity.class.getName())) {
                return i;
            }
        }
        return null;
    }
}
